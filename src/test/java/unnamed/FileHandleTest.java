/*
 * Exercises the file handles that FileHandle.openFile returns, on a real folder under
 * target/files. Device.type picks the kind of handle: the asserts show type 2 gives a
 * FileConnectionHandle. Class setup starts the program, wipes the root, recreates its folder c and
 * registers MicroEmulator's FileSystem with that root as fsRoot. The round-trip test later
 * registers SiemensFiles with the same parameters. Device.type is static and shared with the
 * running program, so each test sets it and @After puts back the value saved when the instance was
 * built.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

import emu.SiemensFiles;

public class FileHandleTest {
    private static final File ROOT = new File("target/files");
    private static final Map<String, String> PARAMS = new HashMap<>();
    private final int type = Device.type;

    @BeforeClass
    public static void roots() throws Exception {
        Emulator.start();
        // Wiping first removes files left by earlier runs, so the first exists() checks start out
        // false.
        delete(ROOT);
        new File(ROOT, "c").mkdirs();
        PARAMS.put("fsRoot", ROOT.getAbsolutePath());
        new FileSystem().registerImplementation(PARAMS);
    }

    @After
    public void restore() {
        Device.type = type;
    }

    @Test
    public void javaAndSiemensHandlesWriteReadListRenameDelete() throws Exception {
        roundTrip(0);
        // For the type 2 run, SiemensFiles is registered with the same root, so both runs write
        // into the same c folder.
        new SiemensFiles().registerImplementation(PARAMS);
        roundTrip(2);
    }

    private static void roundTrip(int type) throws Exception {
        Device.type = type;
        FileHandle f = FileHandle.openFile("c/a" + type + ".txt", 3);
        assertEquals(type == 2, f instanceof FileConnectionHandle);
        assertFalse(f.exists());
        f.create();
        write(f, "hello");
        // "hello" is written as 5 bytes, so getSize returns 5.
        assertEquals(5, f.getSize());
        assertEquals("hello", read(f));
        FileHandle dir = FileHandle.openFile("c/", 1);
        assertTrue(dir.isDirectory());
        assertTrue(Arrays.asList(dir.listEntries()).contains("a" + type + ".txt"));
        dir.close();
        // rename takes a bare name and keeps the folder, as the checks on c/b and c/a below show.
        f.rename("b" + type + ".txt");
        f.close();
        assertTrue(new File(ROOT, "c/b" + type + ".txt").isFile());
        assertFalse(new File(ROOT, "c/a" + type + ".txt").exists());
        f = FileHandle.openFile("c/b" + type + ".txt", 3);
        f.delete();
        assertFalse(f.exists());
        f.close();
        // The only root listed is "c/", the single folder made in setup.
        assertArrayEquals(new String[] { "c/" }, f.listRoots());
    }

    @Test
    public void streamHandleWritesReadsAndFailsWhatStreamsCannotDo() throws Exception {
        // With type 1 the handle reads and writes, but rename and writing at an offset throw
        // IOException. The file still ends up on disk.
        Device.type = 1;
        FileHandle f = FileHandle.openFile("c/s.txt", 3);
        assertFalse(f.exists());
        f.create();
        assertTrue(f.exists());
        write(f, "stream");
        assertEquals("stream", read(f));
        assertEquals(6, f.getSize());
        try {
            f.rename("t.txt");
            fail();
        } catch (IOException expected) {
        }
        try {
            f.openOutputStreamAt(2);
            fail();
        } catch (IOException expected) {
        }
        assertTrue(new File(ROOT, "c/s.txt").isFile());
        f.close();
        assertTrue(f.isClosed());
    }

    @Test
    public void saveWithBackupRenamesATakenNameOrRefusesIt() throws Exception {
        Device.type = 0;
        new File(ROOT, "c/song.mp3").createNewFile();
        FileHolder holder = new FileHolder();
        // song.mp3 already exists, so the name gains [1]. With a holder, the new file is created
        // and its handle is left open in holder.handle.
        assertEquals("song[1].mp3", FileHandle.saveWithBackup("c/", "song.mp3", true, true, holder));
        assertTrue(holder.handle.exists());
        holder.handle.close();
        assertTrue(new File(ROOT, "c/song[1].mp3").isFile());
        // This call passes false and no holder. It returns the next free name, song[2].mp3, but
        // creates nothing there.
        assertEquals("song[2].mp3", FileHandle.saveWithBackup("c/", "song.mp3", false, true, null));
        assertFalse(new File(ROOT, "c/song[2].mp3").exists());
        assertEquals("free.mp3", FileHandle.saveWithBackup("c/", "free.mp3", true, false, null));
        try {
            // With the fourth argument false, a free name comes back unchanged, and a taken one
            // throws an exception whose message is "exist".
            FileHandle.saveWithBackup("c/", "song.mp3", true, false, null);
            fail();
        } catch (Exception e) {
            assertEquals("exist", e.getMessage());
        }
    }

    private static void write(FileHandle f, String s) throws IOException {
        OutputStream out = f.openOutputStream();
        out.write(s.getBytes());
        out.close();
    }

    private static String read(FileHandle f) throws IOException {
        InputStream in = f.openInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies bytes one at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        in.close();
        return out.toString();
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        // listFiles returns null for a plain file, which ends the recursion there.
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        f.delete();
    }
}
