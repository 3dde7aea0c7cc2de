/*
 * Builds a form where the user enters an input file path and an output folder, picks an action
 * group and then an action, and presses Ok to run one conversion. commandAction dispatches on the
 * group index and the chosen item index to one worker method, which reads the input through
 * FileConnection streams, writes files under the output folder and leaves its result count in sct.
 * The image scanners share the pattern array mas and the running byte counter kol with their
 * ResCoder helpers, and both pack unpackers route entry names through entryPath. Text converters
 * come in pairs whose line format addText and the line-splitting loops keep reversible.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Acts as both the command and the item-state listener of its own form, so all user input on that
 * screen arrives here.
 */
public class Filter implements CommandListener, ItemStateListener {
    /**
     * Input file URL and output folder URL, copied from the two text fields when Ok is pressed;
     * the folder is used as a plain prefix, so it needs its trailing slash.
     */
    public String in, out;

    /**
     * tp holds the selected action index inside the chosen group; sct is the count shown in the
     * final message; kol counts bytes read by the ResCoder scanners and is never reset, so it
     * keeps growing across calls on one instance.
     */
    public int tp, progress = 0, sct = 0, kol = 0;

    public static int all = 1;

    private Form Filt;
    /**
     * Start and end byte pattern for the image scanners: indices 0 to 2 are the start bytes, the
     * rest are end bytes, and each scanner method refills it before every ResCoder call.
     */
    public int[] mas = new int[7];
    /**
     * Both fields start with the same folder URL, so the input field needs a file name added
     * before Ok is pressed.
     */
    private TextField InT = new TextField("Путь к паку", "file:///c:/other/", 100, TextField.ANY);
    private TextField OutT = new TextField("Папка для сохранения", "file:///c:/other/", 100, TextField.ANY);
    /**
     * type picks which of the four action groups is on the form; the group for index i is dei, fl,
     * ms, ot in that order, matching both switch statements.
     */
    private ChoiceGroup type = new ChoiceGroup("Тип", ChoiceGroup.EXCLUSIVE),
            dei = new ChoiceGroup("Действие", ChoiceGroup.POPUP),
            fl = new ChoiceGroup("Fishlabs", ChoiceGroup.POPUP),
            ms = new ChoiceGroup("Macrospace", ChoiceGroup.POPUP),
            ot = new ChoiceGroup("Прочее", ChoiceGroup.POPUP);
    private Command backCommand = new Command("Назад", Command.BACK, 0);
    private Command okCommand = new Command("Ok", Command.OK, 0);

    /**
     * Shows the form straight away, with the first group's actions visible, because type starts on
     * index 0.
     */
    public Filter() {
        Filt = new Form("Действия");
        Filt.append(InT);
        Filt.append(OutT);
        Filt.addCommand(okCommand);
        Filt.addCommand(backCommand);
        // The order of these four entries must match the case numbers in commandAction and
        // itemStateChanged.
        type.append("Действие", null);       //dei
        type.append("Fishlabs", null);       //fl
        type.append("Macrospace", null);     //ms
        type.append("Прочее", null);         //ot
        dei.append("Распаковать .pak", null);
        dei.append("Фильтр Png", null);
        dei.append("Фильтр Gif", null);
        fl.append("Конвертор", null);
        fl.append("Lang=>Text", null);
        fl.append("Text=>Lang", null);
        fl.append(".bin=>Text", null);
        fl.append("Text=>.bin", null);
        ms.append("Распаковать .pak (Macrospace)", null);
        ms.append("Macrospace Lang=>Text", null);
        ms.append("Text=>Macrospace Lang", null);
        ot.append("HighSpeed3dDemo", null);
        ot.append("HighSpeed3d", null);
        // Only dei is added here; itemStateChanged swaps in the other groups when the type
        // selection changes.
        Filt.append(type);
        Filt.append(dei);
        Filt.setCommandListener(this);
        Filt.setItemStateListener(this);
        // Main.dsp is used as the shared display for showing screens and for vibration feedback.
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Runs the chosen action synchronously inside the listener, so the screen does not update
     * until the worker returns.
     */
    public void commandAction(Command c, Displayable d) {
        // Back leaves this form; the second check below cannot match then, because the command is
        // not okCommand.
        if (c == backCommand) {
            Main.dsp.setCurrent(Main.men);
        }
        // Paths are read fresh on each Ok, so edits to the fields take effect on the next run.
        if (d == Filt && c == okCommand) {
            in = InT.getString();
            out = OutT.getString();
            // The group index selects which ChoiceGroup to read; for example type 2 with item 1
            // reads ms and calls MLangDatToText.
            int pl = type.getSelectedIndex();
            switch (pl) {
                case 0:
                    tp = dei.getSelectedIndex();
                    switch (tp) {
                        case 0:
                            UnPak(in, out, 1);
                            break;
                        case 1:
                            Png(in, out);
                            break;
                        case 2:
                            Gif(in, out);
                            break;
                    }
                    break;
                case 1:
                    tp = fl.getSelectedIndex();
                    switch (tp) {
                        case 0:
                            Fishlabs(in, out);
                            break;
                        case 1:
                            // The text converters return 1 on success and 0 when any exception was
                            // caught, so the final message shows 1 or 0 for them.
                            sct = FLangToText(in, out);
                            break;
                        case 2:
                            sct = TextToFLang(in, out);
                            break;
                        case 3:
                            sct = BinToText(in, out);
                            break;
                        case 4:
                            sct = TextToBin(in, out);
                            break;
                    }
                    break;
                case 2:
                    tp = ms.getSelectedIndex();
                    switch (tp) {
                        case 0:
                            UnPak(in, out, 2);
                            break;
                        case 1:
                            sct = MLangDatToText(in, out);
                            break;
                        case 2:
                            sct = TextToMLangDat(in, out);
                            break;
                    }
                    break;
                case 3:
                    tp = ot.getSelectedIndex();
                    switch (tp) {
                        case 0:
                            HighSpeedDemo(in, out);
                            break;
                        case 1:
                            HighSpeed(in, out);
                            break;
                    }
                    break;
            }
            // Clears every item, including the "wait" text the worker appended, and removes Ok so
            // the finished form cannot start a second run; only Back remains.
            Filt.deleteAll();
            Filt.removeCommand(okCommand);
            // sct is whatever the last worker left there: the image count for Png and Gif, the
            // entry count for UnPak, or the converter's return value.
            Filt.append("\nГотово: " + sct + " файлов");
            Main.dsp.setCurrent(Filt);
        }
    }

    /**
     * Splits one input file into separate image files by repeatedly calling ResCoderPNG until the
     * shared counter kol reaches the file size.
     */
    private void Png(String inn, String outn) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(inn, Connector.READ);
            // The file size bounds the loop; ResCoderPNG returns kol, the total bytes consumed so
            // far, which is compared with it.
            int ff = (int) fc.fileSize();
            DataInputStream dis = fc.openDataInputStream();
            int uu = 0;
            // kol only stops below ff when a read fails; each read that succeeds adds one, so the
            // final EOFException inside ResCoderPNG returns exactly ff and ends this loop.
            while (uu < ff) {
                mas[0] = 0x89;
                mas[1] = 0x50;
                mas[2] = 0x4E;
                mas[3] = 0x42;
                mas[4] = 0x60;
                mas[5] = 0x82;
                // mas is refilled before every call because the ResCoder helpers read it and the
                // same array is shared with the other scanners.
                uu = ResCoderPNG(dis, outn);
            }
            dis.close();
            fc.close();
            // A short vibration marks success; the catch below uses a long one to mark failure.
            Main.dsp.vibrate(200);
        } catch (Exception x) {
            x.printStackTrace();
            // Only closes the connection if open succeeded; errors from that close are ignored.
            if (fc != null) {
                try {
                    Main.dsp.vibrate(1500);
                    fc.close();
                } catch (Exception xx) {
                }
            }
        }
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Same scan loop as Png but with its own six pattern bytes in mas, and ResCoderGIF for the
     * per-image work.
     */
    private void Gif(String inn, String outn) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(inn, Connector.READ);
            int ff = (int) fc.fileSize();
            DataInputStream dis = fc.openDataInputStream();
            int uu = 0;
            // Ends once kol, advanced inside ResCoderGIF, reaches the input size ff.
            while (uu < ff) {
                mas[0] = 0x47;
                mas[1] = 0x49;
                mas[2] = 0x46;
                mas[3] = 0x38;
                mas[4] = 0x0;
                mas[5] = 0x3B;
                uu = ResCoderGIF(dis, outn);
            }
            dis.close();
            fc.close();
            Main.dsp.vibrate(200);
        } catch (Exception x) {
            x.printStackTrace();
            if (fc != null) {
                try {
                    Main.dsp.vibrate(1500);
                    fc.close();
                } catch (Exception xx) {
                }
            }
        }
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Same scan loop as Png, with five pattern bytes in mas: three start bytes and two end bytes,
     * and ResCoderJPG for the per-image work.
     */
    private void Jpg(String inn, String outn) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(inn, Connector.READ);
            int ff = (int) fc.fileSize();
            DataInputStream dis = fc.openDataInputStream();
            int uu = 0;
            // The loop ends when ResCoderJPG reports that kol has reached the input size.
            while (uu < ff) {
                mas[0] = 0xFF;
                mas[1] = 0xD8;
                mas[2] = 0xFF;
                mas[3] = 0xFF;
                mas[4] = 0xD9;
                uu = ResCoderJPG(dis, outn);
            }
            dis.close();
            fc.close();
            Main.dsp.vibrate(200);
        } catch (Exception x) {
            x.printStackTrace();
            if (fc != null) {
                try {
                    Main.dsp.vibrate(1500);
                    fc.close();
                } catch (Exception xx) {
                }
            }
        }
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Reads the whole input into memory, swaps a block at the start with the mirrored block at the
     * end, and saves the result under the output folder with the input's file name.
     */
    private void Fishlabs(String inn, String outn) {
        byte[] data = null;
        String name = null;
        int pos = 0;
        if ((pos = inn.lastIndexOf("/")) >= 0) {
            name = inn.substring(pos + 1);
        }
        // Cuts at a trailing colon if the file name holds one; names without a colon stay as they
        // are.
        pos = name.lastIndexOf(":");
        if (pos >= 0) {
            name = name.substring(0, pos);
        }
        try {
            FileConnection fc = (FileConnection) Connector.open(inn, Connector.READ);
            int i = (int) fc.fileSize();
            data = new byte[i];
            DataInputStream dis = fc.openDataInputStream();
            dis.readFully(data, 0, i);
            dis.close();
            fc.close();
            int j;
            // The swap length j depends on the size i; for example i = 150 gives j = 50 + 150 % 20
            // = 60.
            if (i < 100)
                j = 10 + i % 10;
            else if (i < 200)
                j = 50 + i % 20;
            else if (i < 300)
                j = 80 + i % 20;
            else
                j = 100 + i % 50;
            byte swap;
            // Swaps byte k with byte i - k - 1; with i = 150 and j = 60, bytes 0 to 59 trade
            // places with bytes 149 down to 90.
            for (int k = 0; k < j; k++) {
                swap = data[k];
                data[k] = data[i - k - 1];
                data[i - k - 1] = swap;
            }
        } catch (Exception ex) {
        }
        // Runs even when reading failed, since the catch above ignores the error; sct is then set
        // to 1 regardless.
        savebyte(data, outn + name);
        sct = 1;
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Copies one image from the stream: skips bytes until the three start bytes mas[0..2] appear
     * in a row, then writes them and every following byte to a new numbered file until the three
     * end bytes mas[3..5] have been written.
     */
    protected int ResCoderPNG(DataInputStream dis, String dir) {
        int k = 0, bt = 0;
        try {
            // k counts how many start bytes have matched in a row; any mismatch resets it to 0, so
            // only three consecutive matching bytes open a file.
            while (k < 3) { // поиск сигнатуры
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                if (bt != mas[k])
                    k = 0;
                else
                    k++;
            }
            // The file number is the running image count, so the first image found in a run is
            // named 1.png.
            sct++;
            FileConnection fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + ".png");
            // If that name is taken, an underscore is added once; the second name is not checked
            // again before create.
            if (fout.exists()) {
                fout.close();
                fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + "_.png");
            }
            fout.create();
            DataOutputStream dos = fout.openDataOutputStream();
            // вывод первых трех байт
            dos.writeByte(mas[0]);
            dos.writeByte(mas[1]);
            dos.writeByte(mas[2]);
            // Every byte read is written before being tested, so the end bytes land in the output
            // file too.
            while (k < 6) {
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                dos.write(bt);
                if (bt != mas[k])
                    k = (bt == mas[3]) ? 3 : 2;
                k++;
            }
            dos.close();
            fout.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return kol;
    }

    /**
     * Same search-then-copy scheme as ResCoderPNG, writing numbered .gif files and ending after
     * the end bytes in mas[3..5].
     */
    protected int ResCoderGIF(DataInputStream dis, String dir) {
        int k = 0, bt = 0;
        try {
            while (k < 3) { // поиск сигнатуры
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                if (bt != mas[k])
                    k = 0;
                else
                    k++;
            }
            sct++;
            FileConnection fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + ".gif");
            if (fout.exists()) {
                fout.close();
                fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + "_.gif");
            }
            fout.create();
            DataOutputStream dos = fout.openDataOutputStream();
            // вывод первых трех байт
            dos.writeByte(mas[0]);
            dos.writeByte(mas[1]);
            dos.writeByte(mas[2]);
            // k runs from 3 to 6 over the end bytes; reaching 6 means the copy is done.
            while (k < 6) {
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                dos.write(bt);
                if (bt != mas[k])
                    k = (bt == mas[4]) ? 4 : 3;
                k++;
            }
            dos.close();
            fout.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return kol;
    }

    /**
     * Same search-then-copy scheme as ResCoderPNG, writing numbered .jpg files; only two end
     * bytes, mas[3] and mas[4], are tracked.
     */
    protected int ResCoderJPG(DataInputStream dis, String dir) {
        int k = 0, bt = 0;
        try {
            while (k < 3) { // поиск сигнатуры
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                if (bt != mas[k])
                    k = 0;
                else
                    k++;
            }
            sct++;
            FileConnection fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + ".jpg");
            if (fout.exists()) {
                fout.close();
                fout = (FileConnection) Connector.open(dir + Integer.toString(sct) + "_.jpg");
            }
            fout.create();
            DataOutputStream dos = fout.openDataOutputStream();
            // вывод первых трех байт
            dos.writeByte(mas[0]);
            dos.writeByte(mas[1]);
            dos.writeByte(mas[2]);
            // The copy ends when k reaches 5, which happens after mas[4] matches at position 4.
            while (k < 5) {
                bt = dis.readUnsignedByte();
                kol++; // увеличиваем счетчик
                dos.write(bt);
                if (bt != mas[k])
                    k = 3;
                k++;
            }
            dos.close();
            fout.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return kol;
    }

    /**
     * Writes data to path, replacing any existing file; all errors are printed and otherwise
     * ignored.
     */
    public void savebyte(byte[] data, String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open(path);
            // A directory with the target name is deleted first so that a file can be created in
            // its place.
            if (fc.exists() && fc.isDirectory())
                fc.delete();
            if (!fc.exists())
                fc.create();
            // Truncating to 0 drops old content that would otherwise remain past the new data's
            // end.
            fc.truncate(0);
            OutputStream os = fc.openOutputStream();
            os.write(data);
            os.close();
            fc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a file of writeUTF strings into a text file with one line per string; the output name
     * is the input's name plus ".txt".
     */
    private int FLangToText(String inn, String outn) {
        int j = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        // For input "a.lang" the created file is "a.lang.txt" in the output folder.
        cs += ".txt";//получение имени создаваемого файла
        // Each string read is also kept here, so more than 10000 strings throws, which the outer
        // catch turns into a 0 result.
        String[] as = new String[10000];
        boolean end = true;
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();
            // Reading goes on until readUTF hits end of file; any other error leaves the loop
            // through the outer catch.
            while (end) {
                try {
                    as[i] = indis.readUTF();
                    addText(as[i], outdos);
                    i++;
                } catch (EOFException ex) {
                    // End of file is the normal exit, so it only clears the loop flag.
                    end = false;
                }
            }
            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            // Any failure, including a missing input file, makes the method return 0 instead of 1.
            j = 0;
        }
        return j;
    }

    /**
     * Rebuilds a file of writeUTF strings from a text file: each '\n'-ended line becomes one
     * string, and '\r' inside a line becomes '\n' in the string, undoing what addText wrote.
     */
    private int TextToFLang(String inn, String outn) {
        int j = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        cs += ".lang";//получение имени создаваемого файла
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            // The byte count bounds the outer loop, so no trailing empty string is written after a
            // final newline.
            int allfs = (int) infc.fileSize();
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();
            char c = 32;
            int r;
            String s;
            int av = 0;
            while (av < allfs) {
                s = "";
                // Reads one byte at a time, so each byte maps to one char; av counts them against
                // the file size.
                while ((r = indis.read()) != -1) {
                    c = (char) r;
                    av++;
                    // Bytes 192 to 255 become chars 1040 to 1103, the reverse of the minus 848
                    // step in addText; for example byte 192 becomes char 1040.
                    c = (char) ((c >= 192 && c <= 255) ? c + 848 : c);
                    if (c == '\n')
                        break;
                    // A text line "ab" followed by "\r\n" becomes the string "ab\n", which addText
                    // writes back as "ab\r\n".
                    if (c == '\r') {
                        s += "\n";
                    } else {
                        s += c;
                    }
                }
                // The string is written even if the file ends without a newline, so the last
                // partial line is not lost.
                outdos.writeUTF(s);
            }
            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            j = 0;
        }
        return j;
    }

    /**
     * Converts a file holding an int count followed by that many writeUTF strings into a text
     * file, one line per string, under the input's name plus ".txt".
     */
    private int MLangDatToText(String inn, String outn) {
        int jkk = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        cs += ".txt";//получение имени создаваемого файла
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();

            String[] lng = new String[64];
            // The count includes the first 64 strings; a count below 64 gives a negative array
            // size, which the catch turns into a 0 result.
            String[] lang = new String[indis.readInt() - 64];

            // The first 64 strings are read into lng, the rest into lang; both go to the same text
            // file in order, so the output is just count lines.
            for (int j = 0, k = lng.length; j < k; j++) {
                String line = indis.readUTF();
                lng[j] = line;
                addText(lng[j], outdos);
            }
            // Reading stops after exactly count strings; bytes after them are ignored.
            for (int j = 0, l = lang.length; j < l; j++) {
                lang[j] = indis.readUTF();
                addText(lang[j], outdos);
            }

            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            // Any read error, including running out of strings before count is reached, gives 0.
            jkk = 0;
        }
        return jkk;
    }

    /**
     * Builds the count-plus-strings file that MLangDatToText reads back: lines are split on '\n',
     * '\r' becomes '\n' inside a string, and the output name ends in "_lang.dat".
     */
    private int TextToMLangDat(String inn, String outn) {
        int j = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        cs += "_lang.dat";//получение имени создаваемого файла
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            int allfs = (int) infc.fileSize();
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();
            char c = 32;
            int r;
            // At most 5000 lines fit; more throws, and the catch returns 0.
            String[] s = new String[5000];
            int av = 0, yy = 0;
            while (av < allfs) {
                s[yy] = "";
                while ((r = indis.read()) != -1) {
                    c = (char) r;
                    av++;
                    c = (char) ((c >= 192 && c <= 255) ? c + 848 : c);
                    // yy counts lines closed by '\n'; a line still open at end of file is counted
                    // by the check after the loop.
                    if (c == '\n') {
                        yy++;
                        break;
                    }
                    if (c == '\r') {
                        s[yy] += "\n";
                    } else {
                        s[yy] += c;
                    }
                }
            }
            // s[yy] is set only if a line was started after the last newline, so a file ending
            // with "\n" adds no empty line while one without it keeps its last line.
            if (s[yy] != null)
                yy++;
            // The count is written before the strings, matching the readInt that MLangDatToText
            // starts with.
            outdos.writeInt(yy);
            for (int ii = 0; ii < yy; ii++) {
                outdos.writeUTF(s[ii]);
            }
            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            j = 0;
        }
        return j;
    }

// ----------------------------------------------UnPAK----------------------------------------------
    private void UnPak(String inn, String outn, int mode) {
        // Opens the pack and hands the stream to one of two layouts: mode 1 for the dei group and
        // 2 for the ms group; the entry count returned becomes sct.
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(inn, Connector.READ);
            DataInputStream dis = fc.openDataInputStream();
            if (mode == 1)
                sct = ResCoderUNPAK(dis, outn);
            else
                sct = ResCoderPAK(dis, outn);
            dis.close();
            fc.close();
            Main.dsp.vibrate(200);
        } catch (Exception x) {
            x.printStackTrace();
            if (fc != null) {
                try {
                    Main.dsp.vibrate(1500);
                    fc.close();
                } catch (Exception xx) {
                }
            }
        }
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Pack layout: one int that is skipped, an int entry count, then for each entry a writeUTF
     * name, an int size and that many bytes; each entry is written to its own file under dir.
     */
    protected int ResCoderUNPAK(DataInputStream dis, String dir) throws IOException {
        int i, size, maxf;
        String name;
        // The first int is read only to move past it.
        dis.readInt();
        maxf = dis.readInt();
        for (i = 0; i < maxf; i++) {
            name = dis.readUTF();
            // A name with a ".." segment makes entryPath throw, which stops the unpack; files
            // written before it stay on disk.
            FileConnection fout = (FileConnection) Connector.open(entryPath(dir, name));
            if (fout.exists()) {
                fout.delete();
            }
            fout.create();
            DataOutputStream dos = fout.openDataOutputStream();
            // A negative size makes the array allocation throw, and a size past the stream's end
            // makes readFully throw EOFException.
            size = dis.readInt();
            byte[] ba = new byte[size];
            dis.readFully(ba, 0, size);
            dos.write(ba);
            dos.close();
            fout.close();
        }
        return maxf;
    }

    /**
     * Pack layout: a short base, a short entry count, a table of name, int offset and short size
     * per entry, then the entry data read back to back in table order.
     */
    protected int ResCoderPAK(DataInputStream dis, String dir) throws IOException {
        int base, count, j, k;
        // readShort is signed, so counts and sizes above 32767 come out negative and the array
        // allocations throw.
        base = dis.readShort();
        count = dis.readShort();
        String[] aa = new String[count];
        int[] offsets = new int[count];
        int[] sizes = new int[count];
        for (j = 0; j < count; ++j) {
            aa[j] = dis.readUTF();
            // Each offset is stored as the table value plus base.
            offsets[j] = dis.readInt() + base;
            sizes[j] = dis.readShort();
        }
        byte[][] ba = new byte[aa.length][];
        // Data is read in table order directly after the table, so each entry's bytes must follow
        // the previous entry's with no gap.
        for (k = 0; k < aa.length; ++k) {
            ba[k] = new byte[sizes[k]];
            dis.readFully(ba[k]);
            sct++;
            // sct is the shared field, so the returned count is added to whatever sct held before
            // the call.
            FileConnection fout = (FileConnection) Connector.open(entryPath(dir, aa[k]));
            if (fout.exists()) {
                fout.delete();
            }
            fout.create();
            DataOutputStream dos = fout.openDataOutputStream();
            dos.write(ba[k]);
            dos.close();
        }
        return sct;
    }

    /**
     * Splits name on '/' and '\\' and throws IOException if any segment, compared in lower case,
     * is ".." or one of its percent-encoded spellings; otherwise returns dir followed by name
     * unchanged.
     */
    private static String entryPath(String dir, String name) throws IOException {
        int start = 0, len = name.length();
        // The <= bound also checks the empty segment after a trailing separator; for "a/../b" the
        // segments are "a", ".." and "b", and the second one throws.
        while (start <= len) {
            int end = start;
            while (end < len && name.charAt(end) != '/' && name.charAt(end) != '\\')
                end++;
            String seg = name.substring(start, end).toLowerCase();
            // Lowercasing first makes "%2E%2E" match the same check as "%2e%2e".
            if (seg.equals("..") || seg.equals("%2e%2e") || seg.equals(".%2e") || seg.equals("%2e."))
                throw new IOException("Invalid entry name: " + name);
            start = end + 1;
        }
        // The name is appended exactly as stored, separators included, so dir must end with a
        // separator.
        return dir + name;
    }

    /**
     * Writes one string as one byte per char followed by '\n': chars above 255 drop by 848, so
     * char 1040 becomes byte 192, and any '\n' inside the string becomes '\r' so it cannot end the
     * line early.
     */
    private void addText(String text, DataOutputStream dos) throws IOException {
        // One extra slot holds the line-ending '\n'.
        byte[] bytes = new byte[text.length() + 1];
        for (int i = 0; i < bytes.length - 1; i++) {
            // Chars above 1103 also drop by 848 and the byte cast keeps only their low 8 bits.
            char c = text.charAt(i);
            if (c > 255)
                bytes[i] = (byte) (c - 848);
            else
                bytes[i] = (byte) c;
            // The line reader in TextToFLang turns this '\r' back into '\n', so multi-line strings
            // survive a round trip.
            if (c == '\n')
                bytes[i] = '\r';
        }
        // Because the string's own newlines became '\r', a string ending in '\n' is written with a
        // closing "\r\n".
        bytes[text.length()] = '\n';
        dos.write(bytes, 0, bytes.length);
    }

    /**
     * Keeps the form showing only the action group that matches the selected type; commandAction
     * reads that same group by the same index.
     */
    public final void itemStateChanged(Item item) {
        if (item == type) {
            switch (type.getSelectedIndex()) {
                case (0): {
                    // The form is rebuilt from scratch each time so that only one action group is
                    // ever on it; the removed groups keep their selection.
                    Filt.deleteAll();
                    Filt.append(InT);
                    Filt.append(OutT);
                    Filt.append(type);
                    Filt.append(dei);
                    break;
                }
                case (1): {
                    Filt.deleteAll();
                    Filt.append(InT);
                    Filt.append(OutT);
                    Filt.append(type);
                    Filt.append(fl);
                    break;
                }
                case (2): {
                    Filt.deleteAll();
                    Filt.append(InT);
                    Filt.append(OutT);
                    Filt.append(type);
                    Filt.append(ms);
                    break;
                }
                case (3): {
                    Filt.deleteAll();
                    Filt.append(InT);
                    Filt.append(OutT);
                    Filt.append(type);
                    Filt.append(ot);
                    break;
                }
            }
        }
    }

    // -------------------------------------------bin-Txt-------------
    private int BinToText(String inn, String outn) {
        // Converts a binary record file to text: the record layout is chosen by the input file
        // name in readBin, and each record becomes one line of the ".txt" output.
        int j = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        // The name without ".txt" is what readBin matches against, for example "stations.bin"
        // starts with "stations".
        final String name = cs;
        cs += ".txt";//получение имени создаваемого файла
        boolean end = true;
        String[] rows;
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();
            // If readBin hits end of file, this empty array stays in rows and the text file is
            // created with no lines, yet the method still returns 1.
            rows = new String[400];

            try {
                // readBin returns null for a name it does not know; rows.length then throws, and
                // the outer catch returns 0.
                rows = readBin(indis, name);
                i++;
            } catch (EOFException ex) {
                end = false;
            }
            // Stops at the first null slot, since readBin fills its array from index 0 up and
            // leaves the rest empty.
            for (i = 0; i < rows.length && rows[i] != null; i++) {
                addText(rows[i], outdos);
            }
            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            j = 0;
        }

        return j;
    }

    /**
     * Converts a text file back to the binary record layout: each '\n'-ended line is passed to
     * writeBin, which picks the layout from the input file's name.
     */
    private int TextToBin(String inn, String outn) {
        int j = 1, i = 0, pos;
        String cs = inn;
        if ((pos = cs.lastIndexOf("/")) >= 0) {
            cs = cs.substring(pos + 1);
        }
        pos = cs.lastIndexOf(":");
        if (pos >= 0) {
            cs = cs.substring(0, pos);
        }
        final String name = cs; //input
        cs += ".bin";//получение имени создаваемого файла
        try {
            FileConnection infc = (FileConnection) Connector.open(inn, Connector.READ);
            FileConnection oufc = (FileConnection) Connector.open(outn + cs);
            if (oufc.exists() && oufc.isDirectory())
                oufc.delete();
            if (!oufc.exists())
                oufc.create();
            oufc.truncate(0);
            int allfs = (int) infc.fileSize();
            DataInputStream indis = infc.openDataInputStream();
            DataOutputStream outdos = oufc.openDataOutputStream();
            char c = 32;
            int r;
            String s;
            int av = 0;
            // Unlike TextToFLang, '\r' is kept in the line, but writeBin only keeps text that is
            // followed by a comma, so a trailing '\r' after the last comma is dropped.
            while (av < allfs) {
                s = "";
                while ((r = indis.read()) != -1) {
                    c = (char) r;
                    av++;
                    // Bytes 192 to 255 become chars 1040 to 1103 again, matching the minus 848
                    // step that addText used when the text was written.
                    c = (char) ((c >= 192 && c <= 255) ? c + 848 : c);
                    if (c == '\n')
                        break;
                    s += c;
                }
                // The name is the input file name with no extension change, so a file converted
                // back from "stations.bin.txt" still starts with "stations".
                writeBin(outdos, s, name);
            }
            outdos.close();
            oufc.close();
            indis.close();
            infc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            j = 0;
        }
        return j;
    }

    /**
     * Reads a fixed record layout chosen by the start of the lower-cased file name and returns one
     * comma-separated string per record; unknown names return null.
     */
    private String[] readBin(DataInputStream dis, String name) throws IOException {
        // 100 records of a writeUTF string and four ints, each line ending in ",\n".
        if (name.toLowerCase().startsWith("stations")) {
            String[] abu = null;
            abu = new String[100];
            int idx = 0;
            String s;
            int i, j, k, l;
            // The record count is fixed, so a shorter file throws EOFException, which BinToText
            // catches.
            for (int row = 0; row < 100; row++) {
                s = dis.readUTF();
                i = dis.readInt();
                j = dis.readInt();
                k = dis.readInt();
                l = dis.readInt();

                // Each line ends with a comma, which writeBin needs to split off the last field.
                abu[idx++] = s + "," + i + "," + j + "," + k + "," + l + ",\n";
            }
            return abu;
        }
        if (name.toLowerCase().startsWith("ships")) {
            String[] abu = null;
            abu = new String[100];
            int idx = 0;
            // The nine readInt calls are evaluated left to right, so fields appear in file order.
            for (int row = 0; row < 16; row++) {

                abu[idx++] = dis.readInt() + "," + dis.readInt() + "," + dis.readInt() + ","
                        + dis.readInt() + "," + dis.readInt() + "," + dis.readInt() + "," + dis.readInt()
                        + "," + dis.readInt() + "," + dis.readInt() + ",\n";
            }
            return abu;
        }
        // A leading int count, then that many writeUTF strings; the count line is written first as
        // "count,".
        if (name.toLowerCase().startsWith("name")) {
            String[] abu = null;
            abu = new String[100];
            int idx = 0;
            // At most 99 strings fit after the count line; a larger count throws
            // ArrayIndexOutOfBoundsException, which BinToText's outer catch turns into 0.
            int kk = dis.readInt();
            abu[0] = String.valueOf(kk) + ",";
            idx++;
            // Each string becomes its own line "text," with no newline of its own; addText adds
            // the line end.
            for (int row = 0; row < kk; row++) {

                abu[idx++] = dis.readUTF() + ",";
            }
            return abu;
        }
        // 22 records of a string, eight ints and four length-prefixed int lists.
        if (name.toLowerCase().startsWith("system")) {
            String[] abu = null;
            abu = new String[100];
            String p1, p2, p3, p4;
            int idx = 0;
            for (int row = 0; row < 22; row++) {
                p1 = "";
                p2 = "";
                p3 = "0,";
                p4 = "0,";

                String s = dis.readUTF();
                int j = dis.readInt();
                int k = dis.readInt();
                int l = dis.readInt();
                int m = dis.readInt();
                int n = dis.readInt();
                int i = dis.readInt();
                int o = dis.readInt();
                int p = dis.readInt();

                // Each list is written as its length then its values; a length of 2 with values 5
                // and 7 gives "2,5,7,".
                int temp1 = dis.readInt();
                int[] list1 = new int[temp1];

                p1 = String.valueOf(list1.length) + ",";

                for (int n1 = 0; n1 < list1.length; n1++) {
                    list1[n1] = dis.readInt();

                    p1 += list1[n1] + ",";
                }

                temp1 = dis.readInt();
                int[] list2 = new int[temp1];

                p2 = String.valueOf(list2.length) + ",";

                for (int n2 = 0; n2 < list2.length; n2++) {
                    list2[n2] = dis.readInt();
                    p2 += list2[n2] + ",";
                }

                // The third and fourth lists are read only when their length is positive and are
                // written as "0," otherwise, so a negative length also comes out as 0.
                temp1 = dis.readInt();

                int[] list3 = null;
                // A zero-length third list reads no ints and keeps p3 at "0,".
                if (temp1 > 0) {

                    list3 = new int[temp1];

                    p3 = String.valueOf(list3.length) + ",";

                    for (temp1 = 0; temp1 < list3.length; temp1++) {
                        list3[temp1] = dis.readInt();
                        p3 += list3[temp1] + ",";
                    }
                }

                temp1 = dis.readInt();
                int[] list4 = null;
                if (temp1 > 0) {
                    list4 = new int[temp1];
                    p4 = String.valueOf(list4.length) + ",";

                    for (int n3 = 0; n3 < list4.length; n3++) {
                        list4[n3] = dis.readInt();

                        p4 += list4[n3] + ",";
                    }
                }

                // The fields are written in read order: string, the eight ints, then the four list
                // parts, which writeBin reads back by the same positions.
                abu[idx++] = s + "," + j + "," + k + "," + l + "," + m + "," + n + "," + i
                        + "," + o + "," + p + "," + p1 + p2 + p3 + p4 + "\n";
            }

            return abu;
        }
        // 176 records, each made of three length-prefixed int lists in the same "length,values,"
        // form.
        if (name.toLowerCase().startsWith("item")) {
            String[] abu = null;
            String p1 = "";
            String p2 = "";
            String p3 = "";
            abu = new String[176];
            int idx = 0;
            int[] list1 = null;
            int[] list2 = null;
            int[] list3 = null;
            int i;
            // A non-positive length writes "0," and reads no values for that list.
            for (int j = 0; j < 176; j++) {

                if ((i = dis.readInt()) > 0) {

                    list1 = new int[i];

                    p1 = String.valueOf(list1.length) + ",";
                    for (int k = 0; k < i; k++) {
                        list1[k] = dis.readInt();
                        p1 += list1[k] + ",";
                    }
                } else {
                    p1 = "0,";
                }

                if ((i = dis.readInt()) > 0) {
                    list2 = new int[i];
                    p2 = String.valueOf(list2.length) + ",";

                    for (int k = 0; k < i; k++) {
                        list2[k] = dis.readInt();
                        p2 += list2[k] + ",";
                    }
                } else {
                    p2 = "0,";
                }

                if ((i = dis.readInt()) > 0) {
                    list3 = new int[i];
                    p3 = String.valueOf(list3.length) + ",";
                    for (int k = 0; k < i; k++) {
                        list3[k] = dis.readInt();

                        p3 += list3[k] + ",";
                    }
                } else {
                    p3 = "0,";
                }

                abu[idx++] = p1 + p2 + p3 + "\n";
            }
            return abu;
        }
        // Any other name prefix yields null, which makes BinToText return 0.
        return null;
    }

    /**
     * Splits one text line at commas and writes its fields in the binary layout chosen by the name
     * prefix; empty fields between commas are skipped, and text after the last comma is never
     * stored.
     */
    private void writeBin(DataOutputStream dos, String s, String name) throws IOException {
        // Expects a string then four ints, as readBin wrote them.
        if (name.toLowerCase().startsWith("stations")) {
            String[] abu = null;
            abu = new String[50];
            int i, p = 0, j = s.length();
            String s2 = "";
            // A field is kept only when a comma closes it, so "a,1,2,3,4," gives abu[0] "a" up to
            // abu[4] "4".
            for (int k = 0; k < j; k++) {
                i = s.charAt(k);
                if (i == ',') {
                    if (s2.length() > 0) {
                        abu[p] = s2;
                        p++;
                        s2 = "";
                    }
                } else s2 += String.valueOf((char) i);
            }
            // A line with fewer fields leaves null slots, and the parse or writeUTF on them
            // throws, which makes TextToBin return 0.
            dos.writeUTF(abu[0]);
            dos.writeInt(Integer.parseInt(abu[1]));
            dos.writeInt(Integer.parseInt(abu[2]));
            dos.writeInt(Integer.parseInt(abu[3]));
            dos.writeInt(Integer.parseInt(abu[4]));
        }
        // The count line "5," parses as an int and is written with writeInt; other lines fail to
        // parse and are written as strings.
        if (name.toLowerCase().startsWith("name")) {
            String[] abu = null;
            abu = new String[100];
            int i, p = 0, j = s.length();
            String s2 = "";
            for (int k = 0; k < j; k++) {
                i = s.charAt(k);
                if (i == ',') {
                    if (s2.length() > 0) {
                        abu[p] = s2;
                        p++;
                        s2 = "";
                    }
                } else s2 += String.valueOf((char) i);
            }

            // Any line whose first field parses as an int is written as an int, not as a string.
            try {
                dos.writeInt(Integer.parseInt(abu[0]));
            } catch (NumberFormatException nfe) {
                dos.writeUTF(abu[0]);
            }
        }
        // Nine int fields per line, matching the ships layout read by readBin.
        if (name.toLowerCase().startsWith("ships")) {
            String[] abu = null;
            abu = new String[50];
            int i, p = 0, j = s.length();
            String s2 = "";
            for (int k = 0; k < j; k++) {
                i = s.charAt(k);
                if (i == ',') {
                    if (s2.length() > 0) {
                        abu[p] = s2;
                        p++;
                        s2 = "";
                    }
                } else s2 += String.valueOf((char) i);
            }
            dos.writeInt(Integer.parseInt(abu[0]));
            dos.writeInt(Integer.parseInt(abu[1]));
            dos.writeInt(Integer.parseInt(abu[2]));
            dos.writeInt(Integer.parseInt(abu[3]));
            dos.writeInt(Integer.parseInt(abu[4]));
            dos.writeInt(Integer.parseInt(abu[5]));
            dos.writeInt(Integer.parseInt(abu[6]));
            dos.writeInt(Integer.parseInt(abu[7]));
            dos.writeInt(Integer.parseInt(abu[8]));
        }
        // Fixed fields come first: a string and eight ints in abu[0] to abu[8]; the four lists
        // follow, each as a length then its values.
        if (name.toLowerCase().startsWith("system")) {
            String[] abu = null;
            abu = new String[150];
            int i, p = 0, j = s.length();
            String s2 = "";
            for (int k = 0; k < j; k++) {
                i = s.charAt(k);
                if (i == ',') {
                    if (s2.length() > 0) {
                        abu[p] = s2;
                        p++;
                        s2 = "";
                    }
                } else s2 += String.valueOf((char) i);
            }
            dos.writeUTF(abu[0]);
            dos.writeInt(Integer.parseInt(abu[1]));
            dos.writeInt(Integer.parseInt(abu[2]));
            dos.writeInt(Integer.parseInt(abu[3]));
            dos.writeInt(Integer.parseInt(abu[4]));
            dos.writeInt(Integer.parseInt(abu[5]));
            dos.writeInt(Integer.parseInt(abu[6]));
            dos.writeInt(Integer.parseInt(abu[7]));
            dos.writeInt(Integer.parseInt(abu[8]));

            // List positions are found from the lengths; with lengths 2, 1, 0, 0 the values sit at
            // abu[10..11] and abu[13], and the later lengths at abu[12], abu[14] and abu[15].
            int temp0 = Integer.parseInt(abu[9]);
            dos.writeInt(temp0);

            for (i = 0; i < temp0; i++)
                dos.writeInt(Integer.parseInt(abu[10 + i]));

            // Each length field sits right after the previous list's last value.
            int temp1 = Integer.parseInt(abu[10 + temp0]);
            dos.writeInt(temp1);

            for (i = 0; i < temp1; i++)
                dos.writeInt(Integer.parseInt(abu[11 + temp0 + i]));

            // A third or fourth list of length 0 writes just the 0, matching readBin's "0,"
            // output.
            int k2 = Integer.parseInt(abu[11 + temp0 + temp1]);
            dos.writeInt(k2);

            if (k2 > 0)
                for (i = 0; i < k2; i++)
                    dos.writeInt(Integer.parseInt(abu[12 + temp0 + temp1 + i]));

            int k3 = Integer.parseInt(abu[12 + temp0 + temp1 + k2]);
            dos.writeInt(k3);

            if (k3 > 0)
                for (i = 0; i < k3; i++)
                    dos.writeInt(Integer.parseInt(abu[13 + temp0 + temp1 + k2 + i]));

        }
        // Three length-prefixed lists, with the same index arithmetic as the system case but
        // starting at abu[0].
        if (name.toLowerCase().startsWith("item")) {
            String[] abu = null;
            abu = new String[176];
            int i, p = 0, j = s.length();
            String s2 = "";
            for (int k = 0; k < j; k++) {
                i = s.charAt(k);
                if (i == ',') {
                    if (s2.length() > 0) {
                        abu[p] = s2;
                        p++;
                        s2 = "";
                    }
                } else s2 += String.valueOf((char) i);
            }

            // With "2,8,9,0,1,4," the first list is 8 and 9, the second is empty, and the third
            // holds 4.
            int temp0 = Integer.parseInt(abu[0]);
            dos.writeInt(temp0);
            if (temp0 > 0)
                for (i = 0; i < temp0; i++)
                    dos.writeInt(Integer.parseInt(abu[1 + i]));

            int temp1 = Integer.parseInt(abu[1 + temp0]);
            dos.writeInt(temp1);
            if (temp1 > 0)
                for (i = 0; i < temp1; i++)
                    dos.writeInt(Integer.parseInt(abu[2 + temp0 + i]));

            int tmp2 = Integer.parseInt(abu[2 + temp0 + temp1]);
            dos.writeInt(tmp2);
            if (tmp2 > 0)
                for (i = 0; i < tmp2; i++)
                    dos.writeInt(Integer.parseInt(abu[3 + temp0 + temp1 + i]));
        }
    }

    /**
     * Reads a leading int size k, then fills a k-byte array backwards from the remaining bytes,
     * each reduced by 45, skipping the bytes at positions 9, 151 and 246, and saves it under the
     * output folder with an underscore before the input name.
     */
    private void HighSpeedDemo(String inn, String outn) {
        byte[] data = null;
        String name = null;
        int pos = 0;
        if ((pos = inn.lastIndexOf("/")) >= 0) {
            name = inn.substring(pos + 1);
        }
        pos = name.lastIndexOf(":");
        if (pos >= 0) {
            name = name.substring(0, pos);
        }
        // The underscore prefix keeps the output name apart from the input when both folders are
        // the same.
        name = "_" + name;
        // Starting with an empty array means a failure before k is read still saves an empty file
        // rather than passing null.
        data = new byte[0];
        try {
            InputStream is;
            FileConnection fc = (FileConnection) Connector.open(inn, Connector.READ);
            is = fc.openInputStream();
            // The raw stream is read directly after readInt; the data stream reads exactly four
            // bytes for the int, so reading continues right after them.
            DataInputStream dis = new DataInputStream(is);
            int l,
                    k = dis.readInt();
            data = new byte[k];
            // idx starts at the last slot, so the first byte kept becomes the last byte of the
            // output.
            int idx = k - 1, row = 0;

            // row counts bytes read after the int, including the skipped ones.
            while ((l = is.read()) != -1) {
                // The skipped positions are counted in row but write nothing and do not move idx.
                if (row != 9 && row != 151 && row != 246) {
                    // The subtraction is done in int and then cut to a byte, so a read value of 40
                    // gives -5, stored as byte 0xFB.
                    l -= 45;
                    data[idx] = (byte) l;
                    idx--;
                }
                row++;
            }
            dis.close();
            fc.close();
        } catch (Exception ex) {
        }
        // Errors are swallowed, so whatever part of data was filled is saved and sct is still set
        // to 1.
        savebyte(data, outn + name);
        sct = 1;
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }

    /**
     * Does exactly what HighSpeedDemo does: reads an int size, fills a buffer backwards from the
     * remaining bytes minus 45, skipping positions 9, 151 and 246, and saves it with an underscore
     * before the input name.
     */
    private void HighSpeed(String inn, String outn) {
        byte[] data = null;
        String name = null;
        int pos = 0;
        if ((pos = inn.lastIndexOf("/")) >= 0) {
            name = inn.substring(pos + 1);
        }
        pos = name.lastIndexOf(":");
        if (pos >= 0) {
            name = name.substring(0, pos);
        }
        name = "_" + name;
        data = new byte[0];
        try {
            InputStream is;
            FileConnection fc = (FileConnection) Connector.open(inn, Connector.READ);
            is = fc.openInputStream();
            // Reading goes through the raw stream right after readInt takes its four bytes, so the
            // first data byte is row 0.
            DataInputStream dis = new DataInputStream(is);
            int l,
                    k = dis.readInt();
            data = new byte[k];
            int idx = k - 1, row = 0;

            // More kept bytes than k drives idx below 0; the exception is swallowed, so the buffer
            // already filled is still saved.
            while ((l = is.read()) != -1) {
                if (row != 9 && row != 151 && row != 246) {
                    l -= 45;
                    data[idx] = (byte) l;
                    idx--;
                }
                row++;
            }
            dis.close();
            fc.close();
        } catch (Exception ex) {
        }
        savebyte(data, outn + name);
        sct = 1;
        Filt.append("Подождите...");
        Main.dsp.setCurrent(Filt);
    }
}
