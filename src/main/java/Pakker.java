import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes every entry of files into one pak file at filename. It is meant to run on its own thread.
 */
public class Pakker implements Runnable{
    
    protected String filename; // Архив, которое мы создаём
    protected Vector files; // Файлы и/или каталоги, которые мы должны упаковать
    // Любое сообщение об ошибке обнаруженнй
    public volatile String error;
    // Если установить в значение true, run() прервёт упаковку, и error сообщит об этом.
    public volatile boolean interrupt; 
    /**
     * Если file оканчивается на '/', он пропускается.
     * Иначе файл записывается в zos.
     * Path не используется.
     **/
    protected void pakDirOrFile(DataOutputStream zos, String file, String path)throws IOException{
        if (interrupt) return; 
        // An empty name throws StringIndexOutOfBoundsException here.
        if (file.charAt(file.length()-1) == '/') {
        // Каталоги пропускаются
        }
        else // Иначе, это обычный файл, поэтому мы записываем его
        pak_a_file(zos, file, path);
    }
    /**
     * Добавить в zos имя файла, его размер и содержимое.
     * Path не используется.
     **/
    protected void pak_a_file(DataOutputStream zos, String file, String path)
        throws IOException {
        
        if (interrupt) return; 
        
        FileConnection f= (FileConnection)Connector.open(file);
        InputStream is = f.openInputStream();
        // Мы начнём с удаления путей из имени File,
        // чтобы мы не назвали пак / MIDP2 / hi.txt, мы только назвали бы его hi.txt
        int slashIndex = 0;
        String Name;
        slashIndex = file.lastIndexOf('/');
        Name = file.substring(slashIndex + 1);
        byte[] buf= new byte[8192];
        // Затем копируем всё из фйала в пакет
        int len;
        zos.writeUTF(Name);
        // The size is read before copying and cast to int. The reader allocates exactly this many
        // bytes.
        zos.writeInt((int)f.fileSize());
        // read returns -1 at the end of the file, and interrupt can stop the copy between
        // 8192-byte blocks.
        while((len = is.read(buf)) >= 0 && !interrupt) {
        zos.write(buf, 0, len);
    }
    // Закрываем оба потока
    is.close();
    f.close();
    }
    /**
     * Конструктор просто сохраняет свои аргументы для последующего использования
     * run() во многом выполнит работу.
     **/
    public Pakker(String pakName,Vector buf){
        filename= pakName;
        files = buf;
        error = null;
        interrupt = false;
        }
    //Если происходит исключение, то переносим сообщение об исключение в строке.
    //Затем мы можем показать пользователю, что-то пошло не так при упаковке архива.
    public void run(){
        FileConnection fc = null;
        try {
        // Открываем файл пакета
        fc = (FileConnection) Connector.open(filename);
        // A directory with the pak name is removed so that a file can be created in its place.
        if (fc.exists() && fc.isDirectory()) fc.delete();
        
        if (!fc.exists()) fc.create();
        fc.truncate(0);
        
            DataOutputStream zos = fc.openDataOutputStream();
            // Обрабатываем каждый файл или каталог в списке
            zos.writeInt(1348561728);
            // Каталоги пропускаются, поэтому считаются только файлы
            int n = 0;
            for(int i = 0; i < files.size(); i++) if (!((String)files.elementAt(i)).endsWith("/")) n++;
            zos.writeInt(n);
		
            for(int i = 0; i < files.size()&&(!interrupt); i++) {
            // The index of the file being written, kept in Create.prgrss.
            Create.prgrss=i;
            pakDirOrFile(zos, (String)files.elementAt(i), "");
            }
            if (interrupt) throw new IOException("Упаковка прервана");
            // A closing int written after the last record.
            zos.writeInt(4542288);
            zos.close();
            fc.close();
            // Reached only when everything has been written. This ends the wait in
            // Create.OpenFiles.
            Create.razr='o';
            }
            catch(Exception x) {
                // On failure, error holds the exception class and message, and razr keeps its
                // value. Setting error ends the wait in Create.OpenFiles, which then shows it.
                error = x.getClass().getName() + ": " + x.getMessage();
                if (fc != null) try{ fc.close(); }catch(Exception xx){};
            }
        }
}
