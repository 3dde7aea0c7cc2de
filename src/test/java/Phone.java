import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Starts the MIDlet once in MicroEmulator, headless, and drives its screens the way the emulator's
 * event thread does. file:///c:/other/ lies under user.home, which the build points at target/.
 */
class Phone {
    static final File OTHER = new File(System.getProperty("user.home"), ".microemulator/filesystem/c:/other");

    static synchronized void start() throws Exception {
        if (Main.men != null) return;
        OTHER.mkdirs();
        new Thread(() -> org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "Main"})).start();
        for (int i = 0; i < 300 && (Main.men == null || Main.dsp.getCurrent() != Main.men); i++) Thread.sleep(100);
        if (Main.men == null || Main.dsp.getCurrent() != Main.men) throw new IllegalStateException("the menu is not shown");
    }

    /** Goes back to the menu, moves the cursor to item with keys 8 and 2, and opens it with 5. */
    static void open(int item) throws Exception {
        if (Main.dsp.getCurrent() != Main.men) press("Назад");
        while (Main.men.cu < item) Main.men.keyPressed(Canvas.KEY_NUM8);
        while (Main.men.cu > item) Main.men.keyPressed(Canvas.KEY_NUM2);
        Main.men.keyPressed(Canvas.KEY_NUM5);
        sync();
    }

    /** Waits until the emulator's event thread has done what is queued on it, screen changes included. */
    static void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Main.dsp.callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /** A new folder under c:/other for one test; returns its file:/// address. */
    static String folder(String name) throws Exception {
        File dir = new File(OTHER, name);
        if (dir.exists()) for (File f : dir.listFiles()) f.delete();
        dir.mkdirs();
        return "file:///c:/other/" + name + "/";
    }

    static void write(String path, byte[] data) throws Exception {
        Files.write(new File(OTHER, path).toPath(), data);
    }

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(OTHER, path).toPath());
    }

    /** The bytes that a DataOutputStream writes for values: Integer, Short, String (as UTF), byte[]. */
    static byte[] data(Object... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object v : values) {
            if (v instanceof Integer) out.writeInt((Integer) v);
            else if (v instanceof Short) out.writeShort((Short) v);
            else if (v instanceof String) out.writeUTF((String) v);
            else out.write((byte[]) v);
        }
        return bytes.toByteArray();
    }

    static byte[] cp1251(String text) throws Exception {
        return text.getBytes("windows-1251");
    }

    /** Opens Создать пак, types the standard path, the pak name and the count, then each file name. */
    static void create(String dir, String pak, String... files) throws Exception {
        open(0);
        type(0, dir);
        type(1, pak);
        type(2, String.valueOf(files.length));
        press("Ok");
        for (String f : files) {
            type(0, f);
            press("Ok");
        }
    }

    /** Opens Фильтр, fills both paths, picks the type and the action in its list, and presses Ok. */
    static void filter(String in, String out, int type, int action) throws Exception {
        open(1);
        type(0, in);
        type(1, out);
        ChoiceGroup types = (ChoiceGroup) form().get(2);
        types.setSelectedIndex(type, true);
        ((ItemStateListener) listener()).itemStateChanged(types);
        ((ChoiceGroup) form().get(3)).setSelectedIndex(action, true);
        press("Ok");
    }

    static Form form() {
        return (Form) Main.dsp.getCurrent();
    }

    static void type(int field, String text) throws Exception {
        ((TextField) form().get(field)).setString(text);
    }

    /** Presses the command with this label on the current screen, through its listener. */
    static void press(String label) throws Exception {
        Displayable d = Main.dsp.getCurrent();
        for (Object c : (Vector) call(d, "getCommands"))
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                sync();
                return;
            }
        throw new IllegalStateException("no command " + label);
    }

    static Object listener() throws Exception {
        return call(Main.dsp.getCurrent(), "getCommandListener");
    }

    /** The text of the StringItems on the current form. */
    static String text() throws Exception {
        Form f = form();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            if (item instanceof StringItem) sb.append(((StringItem) item).getText());
        }
        return sb.toString();
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
