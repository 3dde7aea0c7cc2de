/*
 * Collects a base path, a pak name and a file count on one form, then asks for each file name on
 * its own screen and stores it in a. After the last name it prefixes every name with the base
 * path, runs Pakker on a new thread and waits in OpenFiles until Pakker sets razr to 'o' or fills
 * in its error. razr is static and shared with Pakker, so NextFile sets it back to 'r' before each
 * wait.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Create implements CommandListener {

    public String sp, name, count;
    public String a[];
    /**
     * Set to 'r' before packing. Pakker.run sets it to 'o' only after the whole pak has been
     * written without an exception; on an exception it sets pp.error instead.
     */
    public static volatile char razr = 'r';
    public static volatile int prgrss = 0;
    private Vector buf;
    private Form Pak, PakOne; 
    /**
     * nf is the file count from the first form; sof is the 1-based index of the next name to ask
     * for.
     */
    public int nf, sof = 1;
    private Thread t = null;
    private Pakker pp;
    private TextField Standpath = new TextField("Стандартный путь", "file:///", 100, TextField.ANY);
    private TextField Namepak = new TextField("Имя pak файла", null, 16, TextField.ANY);
    private TextField NOF = new TextField("Кол-во файлов для pak", null, 2, TextField.NUMERIC);
    public TextField FO = new TextField("Открываем", String.valueOf(sof), 100, TextField.ANY);
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private Command okCommand = new Command("Ok", Command.OK, 0);

    public Create() {
        Pak = new Form("Создать pak");
        Pak.append(Standpath);
        Pak.append(Namepak);
        Pak.append(NOF);
        Pak.addCommand(backCommand);
        Pak.addCommand(okCommand);
        Pak.setCommandListener(this);
        PakOne = new Form("Создать pak");
        PakOne.addCommand(backCommand);
        PakOne.addCommand(okCommand);
        Main.dsp.setCurrent(Pak);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Main.dsp.setCurrent(Main.men);
        }

        if (d == Pak && c == okCommand) {
            sp = Standpath.getString();
            name = Namepak.getString();
            count = NOF.getString();
            // An empty or non-numeric count makes parseInt throw NumberFormatException.
            nf = Integer.parseInt(count);
            // Names go to a[1]..a[nf]; with nf = 3 the array has 5 slots.
            a = new String[nf + 2];
            NextFile();
        }
        if (d == PakOne && c == okCommand) {
            a[sof] = FO.getString();
            sof++;
            PakOne.deleteAll();
            NextFile();

        }
    }

    private void NextFile() {
        Create.razr = 'r';
        // A new field replaces FO on each call, and the Ok handler reads the one appended here.
        FO = new TextField("Открываем" + Integer.toString(sof) + " файл", null, 100, TextField.ANY);
        // With nf = 2 this prompts for files 1 and 2; the third call, with sof = 3, starts
        // packing.
        if (sof <= nf) {
            PakOne.append(FO);
            PakOne.setCommandListener(this);
            Main.dsp.setCurrent(PakOne);
        } else {
            sof = 0;
            PakOne.deleteAll();
            PakOne.append("Подождите");
            OpenFiles();
            PakOne.deleteAll();
            PakOne.append(pp.error == null ? "Готово" : pp.error);
            System.out.println("end");
        }

    }

    private void OpenFiles() {
        // Each entry is the base path plus the typed name, and the pak itself goes to the base
        // path plus the pak name.
        buf = new Vector(a.length);
        for (int i = 1; i <= nf; i++) {
            buf.addElement(sp + a[i]);
        }
        pp = new Pakker(sp + name, buf);
        t = new Thread(pp);
        t.start();
        PakOne.deleteAll();
        PakOne.append("Подождите...");
        Main.dsp.setCurrent(PakOne);
        // Ждём, пока поток упаковки не сменит razr или не сообщит об ошибке
        // This blocks the thread that delivered the command until Pakker changes razr or sets error.
        while (Create.razr == 'r' && pp.error == null) {
        }
        // A razr other than 'r' means Pakker finished; only then is Ok removed.
        if (Create.razr != 'r') {
            PakOne.removeCommand(okCommand);
            PakOne.append("Pak-файл успешно создан");
        }


    }
}
