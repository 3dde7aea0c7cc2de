/*
 * Checks the edge cases the jobs rely on, using the same Phone helpers and the same shared
 * emulator as JobsTest. It covers pak entry names that climb out of the output folder, a missing
 * input file, a missing file while a pak is built, and round trips of the .bin tables and of
 * Cyrillic lang text. Each test works in its own folder and checks the status text and the bytes
 * written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules and error paths that the jobs rest on. */
public class RulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void pakEntryNamedWithDotDotIsRefused() throws Exception {
        String dir = Phone.folder("dots");
        File evil = new File(Phone.OTHER, "evil");
        evil.delete();
        // ok is written but ../evil is not, and the status still reports 0 files.
        Phone.write("dots/in.pak", Phone.data(1348561728, 2, "ok", 1, new byte[] {1}, "../evil", 1, new byte[] {2}, 4542288));
        Phone.filter(dir + "in.pak", dir, 0, 0);
        assertEquals("\nГотово: 0 файлов", Phone.text());
        assertArrayEquals(new byte[] {1}, Phone.read("dots/ok"));
        // The same check for a Macrospace pak with backslash separators; evil was deleted above,
        // so its absence shows nothing was written there.
        Phone.write("dots/ms.pak", Phone.data((short) 0, (short) 1, "sub\\..\\..\\evil", 0, (short) 1, new byte[] {3}));
        Phone.filter(dir + "ms.pak", dir, 2, 0);
        assertFalse(evil.exists());
    }

    @Test
    public void missingInputFileCountsNoFile() throws Exception {
        String dir = Phone.folder("missing");
        // The input none.pak is never written; the filter still finishes and reports 0 files.
        Phone.filter(dir + "none.pak", dir, 0, 0);
        assertEquals("\nГотово: 0 файлов", Phone.text());
    }

    /**
     * The timeout makes the test fail instead of hanging if the form never returns with a message.
     */
    @Test(timeout = 30000)
    public void createShowsPakkersMessageWhenAFileIsMissing() throws Exception {
        String dir = Phone.folder("nofile");
        Phone.write("nofile/a", new byte[] {1});
        Phone.create(dir, "x.pak", "a", "nope");
        String text = Phone.text();
        // The status must name the exception and the missing file.
        assertTrue(text, text.contains("Exception") && text.contains("nope"));
        Phone.press("Назад");
        assertSame(Main.men, Main.dsp.getCurrent());
    }

    /** Each kind of .bin table goes to text and back to the same bytes; system rows have empty lists. */
    @Test
    public void binTablesGoBothWays() throws Exception {
        String dir = Phone.folder("tables");
        List<Object> stations = new Vector<Object>(), ships = new Vector<Object>(), names = new Vector<Object>(),
                system = new Vector<Object>(), item = new Vector<Object>();
        // 100 rows of a UTF name and four ints.
        for (int r = 0; r < 100; r++) add(stations, "Станция" + r, r, -r, 2 * r, 3 * r);
        // 144 ints.
        for (int r = 0; r < 144; r++) ships.add(r * 7);
        add(names, 2, "Земля", "Mars");
        // 22 rows of a name, eight ints and four lists; a count of 0 gives an empty list.
        for (int r = 0; r < 22; r++) {
            add(system, "Sol" + r, 1, 2, 3, 4, 5, 6, 7, r);
            list(system, 1);
            list(system, 0);
            list(system, r % 2);
            list(system, r % 3 == 0 ? 0 : 2);
        }
        // 176 rows of three lists each.
        for (int r = 0; r < 176; r++) {
            list(item, r % 3);
            list(item, r % 2);
            list(item, 0);
        }
        List<?>[] tables = {stations, ships, names, system, item};
        String[] kinds = {"stations", "ships", "names", "system", "item"};
        // Each table goes from .bin to .bin.txt with action 3, then back to .bin.txt.bin with
        // action 4, and must equal the input byte for byte.
        for (int k = 0; k < 5; k++) {
            byte[] bin = Phone.data(tables[k].toArray());
            Phone.write("tables/" + kinds[k] + ".bin", bin);
            Phone.filter(dir + kinds[k] + ".bin", dir, 1, 3);
            assertEquals(kinds[k], JobsTest.DONE_1, Phone.text());
            Phone.filter(dir + kinds[k] + ".bin.txt", dir, 1, 4);
            assertEquals(kinds[k], JobsTest.DONE_1, Phone.text());
            assertArrayEquals(kinds[k], bin, Phone.read("tables/" + kinds[k] + ".bin.txt.bin"));
        }
    }

    /** Lang=>Text writes А..я as cp1251 bytes 192..255 and a line break inside a string as \r; Text=>Lang reads them back. */
    @Test
    public void textConversionsKeepCyrillicAndLineBreaks() throws Exception {
        String dir = Phone.folder("cyr");
        StringBuilder letters = new StringBuilder();
        byte[] codes = new byte[64];
        for (int c = 0; c < 64; c++) {
            // Chars 1040..1103 are А..я, which cp1251 codes as 192..255.
            letters.append((char) (1040 + c));
            codes[c] = (byte) (192 + c);
        }
        byte[] lang = Phone.data(letters.toString(), "x\ny");
        Phone.write("cyr/l", lang);
        Phone.filter(dir + "l", dir, 1, 1);
        // Expected: the 64 code bytes, a line break, then x, \r, y and a final line break.
        assertArrayEquals(Phone.data(codes, "\nx\ry\n".getBytes()), Phone.read("cyr/l.txt"));
        Phone.filter(dir + "l.txt", dir, 1, 2);
        assertArrayEquals(lang, Phone.read("cyr/l.txt.lang"));
    }

    private static void add(List<Object> list, Object... values) {
        for (Object v : values) list.add(v);
    }

    /** A list as the system and item tables hold it: its count, then that many values. */
    private static void list(List<Object> table, int count) {
        table.add(count);
        // Values 1, 6, 11 and so on, so every item in a list differs from the others.
        for (int i = 0; i < count; i++) table.add(i * 5 + 1);
    }
}
