/*
 * Runs each menu job end to end through the Phone helpers. Every test fills a screen, presses a
 * command, then compares the status text on the resulting form and the files written under
 * c:/other with bytes built by Phone.data or Phone.cp1251. The emulator is started once and
 * shared: Phone.start returns at once once Main.men exists, so the MIDlet and its menu cursor
 * carry over between tests. Phone.open moves the cursor to the wanted item, so no test depends on
 * the order the tests run in. Each test works in its own folder, which Phone.folder empties first,
 * so files from earlier runs do not change the results.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** One test for each job in shared/jobs.md but the exit, which ExitTest runs in a JVM of its own. */
public class JobsTest {
    /**
     * Status text the filter form shows after a job that writes one file; the leading line break
     * is part of it, and RulesTest compares against this constant too.
     */
    static final String DONE_1 = "\nГотово: 1 файлов";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before the tests in this class; if another class in the same JVM already
        // started the emulator, this call returns at once.
        Phone.start();
    }

    @Test
    public void menuShowsFiveItemsAndTheCursorMoves() throws Exception {
        // Opens item 0 and backs out, so the test starts on the menu whatever screen an earlier
        // test left open.
        Phone.open(0);
        Phone.press("Назад");
        assertSame(Main.men, Main.dsp.getCurrent());
        assertEquals(Arrays.asList("Создать пак", "Фильтр", "Помощь", "О программе", "Выход"), Arrays.asList(Main.men.items));
        // Key code -1 at item 0 leaves the cursor at 0, so moving up does not wrap to the last
        // item.
        Main.men.keyPressed(-1);
        assertEquals(0, Main.men.cu);
        // Key code -2 and key 8 each move the cursor down one item, from 0 to 2.
        Main.men.keyPressed(-2);
        Main.men.keyPressed(Canvas.KEY_NUM8);
        assertEquals(2, Main.men.cu);
        // Key code -1 and key 2 each move the cursor up one item, from 2 back to 0.
        Main.men.keyPressed(-1);
        Main.men.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, Main.men.cu);
        // Six downward presses from 0 stop at 4, the last of the five items, so the cursor does
        // not wrap at the bottom either.
        for (int i = 0; i < 6; i++) Main.men.keyPressed(-2);
        assertEquals(4, Main.men.cu);
    }

    @Test
    public void createPakFromFilesTypedOneByOne() throws Exception {
        String dir = Phone.folder("create");
        Phone.write("create/a.txt", "hello".getBytes());
        Phone.write("create/b", new byte[] {1, 2, 3});
        // The count typed is 3 and "sub/" is one of the names, but the expected pak below holds
        // only a.txt and b.
        Phone.create(dir, "x.pak", "a.txt", "sub/", "b");
        assertEquals("Готово", Phone.text());
        // Expected pak: an int, the entry count 2, then for each entry its UTF name, an int length
        // and the raw bytes, and a closing int.
        assertArrayEquals(Phone.data(1348561728, 2, "a.txt", 5, "hello".getBytes(), "b", 3, new byte[] {1, 2, 3}, 4542288),
                Phone.read("create/x.pak"));
        // A Pakker run directly on this thread with interrupt already set; the run is expected to
        // end with the IOException message stored in error.
        Pakker interrupted = new Pakker(dir + "y.pak", new Vector<Object>(Arrays.asList(dir + "a.txt")));
        interrupted.interrupt = true;
        // razr is set just before the run, so the last assertion shows that an interrupted run
        // leaves it as it was.
        Create.razr = 'r';
        interrupted.run();
        assertEquals("java.io.IOException: Упаковка прервана", interrupted.error);
        assertEquals('r', Create.razr);
    }

    @Test
    public void unpackPak() throws Exception {
        String dir = Phone.folder("unpak");
        Phone.write("unpak/in.pak", Phone.data(1348561728, 2, "a.txt", 2, "hi".getBytes(), "b", 1, new byte[] {7}, 4542288));
        // Filter type 0, action 0 unpacks the pak into the output folder, writing one file under
        // each entry name.
        Phone.filter(dir + "in.pak", dir, 0, 0);
        assertEquals("\nГотово: 2 файлов", Phone.text());
        assertArrayEquals("hi".getBytes(), Phone.read("unpak/a.txt"));
        assertArrayEquals(new byte[] {7}, Phone.read("unpak/b"));
    }

    @Test
    public void cutEveryPng() throws Exception {
        byte[] iend = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
        byte[] sig = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        // png2 has a tEXt chunk between the signature and IEND, and the test expects that chunk
        // kept whole in the second output file.
        byte[] png1 = Phone.data(sig, iend), png2 = Phone.data(sig, new byte[] {0, 0, 0, 5, 't', 'E', 'X', 't', 'A', 0x60, (byte) 0x82, 0x42, 0x60, 1, 2, 3, 4}, iend);
        // Junk bytes before, between and after the two images must not appear in either output
        // file.
        cut("png", Phone.data("junk".getBytes(), png1, "xx".getBytes(), png2, "end".getBytes()), png1, png2, 1);
    }

    @Test
    public void cutEveryGif() throws Exception {
        // The two images use the signatures GIF89a and GIF87a, so the cut is expected to find both
        // kinds.
        byte[] gif1 = Phone.data("GIF89a".getBytes(), new byte[] {1, 0, 1, 0, 0x2C, 0, 0, 0x3B});
        byte[] gif2 = Phone.data("GIF87a".getBytes(), new byte[] {2, 0, 2, 0, 0x2C, 1, 0, 0x3B});
        cut("gif", Phone.data("ab".getBytes(), gif1, "cd".getBytes(), gif2, "e".getBytes()), gif1, gif2, 2);
    }

    /**
     * Used by the PNG and GIF tests: runs filter type 0 with the given action and expects files
     * named 1 and 2 with the extension added, each equal byte for byte to one input image.
     */
    private void cut(String ext, byte[] in, byte[] first, byte[] second, int action) throws Exception {
        String dir = Phone.folder(ext);
        Phone.write(ext + "/in", in);
        Phone.filter(dir + "in", dir, 0, action);
        assertEquals("\nГотово: 2 файлов", Phone.text());
        assertArrayEquals(first, Phone.read(ext + "/1." + ext));
        assertArrayEquals(second, Phone.read(ext + "/2." + ext));
    }

    @Test
    public void byteSwapConverter() throws Exception {
        byte[] in = new byte[30];
        for (int i = 0; i < 30; i++) in[i] = (byte) i;
        String dir = Phone.folder("fishin");
        Phone.write("fishin/data", in);
        // Fishlabs type 1, action 0, writes its output into a separate folder under the input's
        // file name.
        Phone.filter(dir + "data", Phone.folder("fishout"), 1, 0);
        assertEquals(DONE_1, Phone.text());
        byte[] out = new byte[30];
        // Bytes 10..19 stay in place, and the outer twenty come out in reverse: out[0] is 29,
        // out[9] is 20, out[20] is 9 and out[29] is 0.
        for (int i = 0; i < 30; i++) out[i] = (byte) (i < 10 || i >= 20 ? 29 - i : i);
        assertArrayEquals(out, Phone.read("fishout/data"));
    }

    @Test
    public void langToText() throws Exception {
        String dir = Phone.folder("lang");
        // The lang file is a run of UTF strings with no count in front.
        Phone.write("lang/lang", Phone.data("Привет", "a\nb"));
        Phone.filter(dir + "lang", dir, 1, 1);
        assertEquals(DONE_1, Phone.text());
        // Each string goes on its own line in cp1251, and the line break inside the second string
        // is written as \r.
        assertArrayEquals(Phone.cp1251("Привет\na\rb\n"), Phone.read("lang/lang.txt"));
    }

    @Test
    public void textToLang() throws Exception {
        String dir = Phone.folder("text");
        Phone.write("text/t.txt", Phone.cp1251("Мир\nc\rd\n"));
        Phone.filter(dir + "t.txt", dir, 1, 2);
        assertEquals(DONE_1, Phone.text());
        // Going back, each line becomes one UTF string and the \r inside a line becomes \n again;
        // the output name adds .lang.
        assertArrayEquals(Phone.data("Мир", "c\nd"), Phone.read("text/t.txt.lang"));
    }

    @Test
    public void binToText() throws Exception {
        String dir = Phone.folder("bin");
        // A names table: an int count, then the UTF strings.
        Phone.write("bin/names.bin", Phone.data(2, "Ива", "Bob"));
        Phone.filter(dir + "names.bin", dir, 1, 3);
        assertEquals(DONE_1, Phone.text());
        // Every value, the count included, is followed by a comma and a line break.
        assertArrayEquals(Phone.cp1251("2,\nИва,\nBob,\n"), Phone.read("bin/names.bin.txt"));
    }

    @Test
    public void textToBin() throws Exception {
        String dir = Phone.folder("ttb");
        Phone.write("ttb/item.txt", Phone.cp1251("1,5,0,2,6,7,\r\n0,0,0,\r\n"));
        Phone.filter(dir + "item.txt", dir, 1, 4);
        assertEquals(DONE_1, Phone.text());
        // The comma-separated numbers are read across \r\n line ends and each one is written as an
        // int; the output name adds .bin.
        assertArrayEquals(Phone.data(1, 5, 0, 2, 6, 7, 0, 0, 0), Phone.read("ttb/item.txt.bin"));
    }

    @Test
    public void unpackMacrospacePak() throws Exception {
        String dir = Phone.folder("mpak");
        // Two shorts, then for each of the 2 entries a UTF name, an int offset and a short size,
        // then the data: a.png takes 3 bytes from offset 0 (1, 2, 3) and b takes 1 byte from
        // offset 3 (9).
        Phone.write("mpak/res", Phone.data((short) 0, (short) 2, "a.png", 0, (short) 3, "b", 3, (short) 1, new byte[] {1, 2, 3, 9}));
        Phone.filter(dir + "res", dir, 2, 0);
        assertEquals("\nГотово: 2 файлов", Phone.text());
        assertArrayEquals(new byte[] {1, 2, 3}, Phone.read("mpak/a.png"));
        assertArrayEquals(new byte[] {9}, Phone.read("mpak/b"));
    }

    @Test
    public void macrospaceLangToText() throws Exception {
        String dir = Phone.folder("mlang");
        List<Object> in = new Vector<Object>();
        // The int count comes first, then the 65 UTF strings, each of which is expected on its own
        // line in the text.
        in.add(65);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 65; i++) {
            in.add("Я" + i);
            text.append("Я" + i + "\n");
        }
        Phone.write("mlang/lang.dat", Phone.data(in.toArray()));
        Phone.filter(dir + "lang.dat", dir, 2, 1);
        assertEquals(DONE_1, Phone.text());
        assertArrayEquals(Phone.cp1251(text.toString()), Phone.read("mlang/lang.dat.txt"));
    }

    @Test
    public void textToMacrospaceLang() throws Exception {
        String dir = Phone.folder("tmlang");
        Phone.write("tmlang/m.txt", Phone.cp1251("один\nдва\rтри\n"));
        Phone.filter(dir + "m.txt", dir, 2, 2);
        assertEquals(DONE_1, Phone.text());
        // The line count goes first, then one UTF string per line, with the \r inside a line
        // turned into \n; the output name adds _lang.dat.
        assertArrayEquals(Phone.data(2, "один", "два\nтри"), Phone.read("tmlang/m.txt_lang.dat"));
        Phone.write("tmlang/m.txt", Phone.cp1251("один\nдва"));
        Phone.filter(dir + "m.txt", dir, 2, 2);
        // Without a final line break the last line is still written, and the file from the first
        // run is replaced.
        assertArrayEquals(Phone.data(2, "один", "два"), Phone.read("tmlang/m.txt_lang.dat"));
    }

    @Test
    public void decodeFirstGame() throws Exception {
        decode(0);
    }

    @Test
    public void decodeSecondGame() throws Exception {
        decode(1);
    }

    /** Bytes 50..61 after the size, the one at position 9 skipped, less 45 and in reverse order. */
    private void decode(int action) throws Exception {
        String dir = Phone.folder("hs" + action);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(Phone.data(11));
        // The int 11 comes first, then the twelve bytes 50..61.
        for (int p = 0; p < 12; p++) in.write(50 + p);
        Phone.write("hs" + action + "/m", in.toByteArray());
        Phone.filter(dir + "m", dir, 3, action);
        assertEquals(DONE_1, Phone.text());
        // Byte 59 at position 9 is dropped; the other eleven less 45 give 5..13, 15 and 16, which
        // are written last first into a file named after the input with _ in front.
        assertArrayEquals(new byte[] {16, 15, 13, 12, 11, 10, 9, 8, 7, 6, 5}, Phone.read("hs" + action + "/_m"));
    }

    @Test
    public void filterShowsTheListOfTheTypePicked() throws Exception {
        Phone.open(1);
        Form f = Phone.form();
        ChoiceGroup types = (ChoiceGroup) f.get(2);
        String[] lists = {"Действие", "Fishlabs", "Macrospace", "Прочее"};
        // Choosing each type from last to first must replace the fourth item with that type's
        // action list while the form keeps four items.
        for (int i = 3; i >= 0; i--) {
            types.setSelectedIndex(i, true);
            ((ItemStateListener) Phone.listener()).itemStateChanged(types);
            assertEquals(4, f.size());
            assertEquals(lists[i], f.get(3).getLabel());
        }
    }

    @Test
    public void helpShowsItsTextAndWritesTheSource() throws Exception {
        // The source file is deleted first, so the read below passes only if pressing Исходник
        // writes it anew.
        Phone.OTHER.toPath().resolve("Pak_Creator.java").toFile().delete();
        Phone.open(2);
        String help = Phone.text();
        assertTrue(help, help.startsWith("PakCreator 2.0\n") && help.contains("Команда Исходник пишет"));
        Phone.press("Исходник");
        // Read as ISO-8859-1 so that each byte becomes one char; inside the text lines end in \r
        // and the file ends in \n.
        String src = new String(Phone.read("Pak_Creator.java"), "ISO-8859-1");
        assertTrue(src, src.startsWith("protected int ResCoderUNPAK(DataInputStream dis, String dir) throws IOException {\rdis.readInt();\r"));
        assertTrue(src, src.endsWith("fout.close();\r}\n"));
    }

    @Test
    public void aboutShowsItsTextAndHandsTheSiteToThePhone() throws Exception {
        List<String> messages = new Vector<String>();
        // Collects the text of every emulator message; the test expects the site address to arrive
        // in one of them after the press.
        Message.addListener((level, title, text, error) -> messages.add(text));
        Phone.open(3);
        assertEquals("PakCreator 2.0\nby Pak Author\n\nСайт: http://pakcreator.example/\n", Phone.text());
        Form about = Phone.form();
        Phone.press("На сайт");
        // Waits up to about five seconds, 100 times 50 ms, because the message arrives on another
        // thread.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) Thread.sleep(50);
        assertTrue(messages.toString(), messages.get(0).endsWith("http://pakcreator.example/"));
        // The About form must still be on screen after the press.
        assertSame(about, Main.dsp.getCurrent());
    }
}
