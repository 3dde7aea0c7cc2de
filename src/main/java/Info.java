/*
 * Shows help and about screens whose text comes from bundled resources, turned from single bytes
 * into Cyrillic characters by getText. Both screens return to the menu on back. The help screen
 * can also write the embedded source text src to a file through addText, which turns the
 * characters back into single bytes. The about screen can ask the device to open a web address
 * through the MIDlet.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Info implements CommandListener {

	private Display display;
        private Form TForm;
	private Command back, site, source;
        private StringItem Text;
        private String src;
	public Info(Display dsp) {
		display = dsp;
                back = new Command("Назад", Command.SCREEN, 1);
                site = new Command("На сайт", Command.SCREEN, 2);
                source= new Command("Исходник", Command.SCREEN, 2);
                // src holds the text of an unpacking routine; it reads an int, a count, then a
                // name, a size and that many bytes per entry, the same layout Pakker writes.
                src = "protected int ResCoderUNPAK(DataInputStream dis, String dir) throws IOException {\n"+
               "dis.readInt();\n"+
		"int maxf = dis.readInt();\n"+
		"for (int i=0; i<maxf; i++) {\n"+
		"String name = dis.readUTF();\n"+
		"FileConnection fout = (FileConnection) Connector.open(dir+name);\n"+
		"if (fout.exists()) {\n"+
		"fout.delete();\n"+
		"}\n"+
		"fout.create();\n"+
		"DataOutputStream dos = fout.openDataOutputStream();\n"+
		"int off=0;\n"+
		"int size = dis.readInt();\n"+
		"byte[] ba = new byte[size];\n"+
		"dis.read(ba, off, size);\n"+
		"dos.write(ba);\n"+
		"dos.close();\n"+
		"fout.close();\n"+
		"}";
	}
        public void Help(){
            TForm = new Form("Помощь");
            TForm.addCommand(back);
            TForm.addCommand(source);
            TForm.setCommandListener(this);
            String str = getText("/help");
            Text =new StringItem(null, str);
            TForm.append(Text);
            display.setCurrent(TForm);
        }

        public void About(){
             TForm = new Form("О программе");
             TForm.addCommand(back);
             TForm.addCommand(site);
             TForm.setCommandListener(this);
             String str = getText("/about");
             Text =new StringItem(null, str);
             TForm.append(Text);
             display.setCurrent(TForm);
        }
        private String getText(String path) {
		DataInputStream dis =
		new DataInputStream(this.getClass().getResourceAsStream(path));
		StringBuffer strBuff = new StringBuffer();
		// байты 192..255 (cp1251) переводятся в кириллицу Unicode
		int ch = 0;
		try {
			while ((ch=dis.read())!=-1) {
				// Example: byte 192 becomes char 1040 and 255 becomes 1103; bytes below 192 stay
				// as they are.
				strBuff.append((char) (ch>=192&&ch<=255?ch+848:ch));
			}
			dis.close();
		} catch (Exception e) {
			System.err.println("ERROR in getText() "+e);
		}
		return strBuff.toString();
	}

        public void commandAction(Command c, Displayable d) {
            if (c == back)
            {
                display.setCurrent(Main.men);
            }
            if (c == site)
            {
                try {
                    Main.mdl.platformRequest("http://pakcreator.example/");
                } catch (ConnectionNotFoundException ex) {
                    display.setCurrent(Main.men);
                }
            }
            if (c == source)
            {
                try {
                FileConnection fout = (FileConnection) Connector.open("file:///c:/other/Pak_Creator.java");
                // An existing file at this fixed path is deleted and created again, so each write
                // starts from an empty file.
                if (fout.exists()) {
                fout.delete();
                }
                fout.create();
                DataOutputStream dos = fout.openDataOutputStream();
                addText(src,dos);
                dos.close();
                fout.close();
                } catch (IOException ex) {
                ex.printStackTrace();
                }
            }
        }
        private void addText(String text, DataOutputStream dos) {
		try {
			// One byte per character plus a closing '\n'; chars above 255 lose 848, the inverse of
			// getText, so 1040 goes back to 192.
			byte[] bytes = new byte[text.length()+1];
			for(int i=0; i<bytes.length-1; i++) {
				char c = text.charAt(i);
				if (c>255) bytes[i] = (byte)(c-848);
				else bytes[i] = (byte)c;
				// This check runs after the mapping, so every newline is stored as '\r'; with
				// "a\nb" the bytes are a, CR, b, LF.
				if (c=='\n') bytes[i] = '\r';
			}
			bytes[text.length()] = '\n';
			dos.write(bytes, 0, bytes.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
