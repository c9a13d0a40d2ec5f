import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The tests' host: runs MP3Tools in MicroEmulator with no window, on a file system in a temporary
 * folder whose c/ is the phone's root "/c/", and presses its commands as the phone would.
 */
public abstract class Phone {
    protected static File root;
    protected static MP3Tools app;

    @BeforeClass
    public static void startPhone() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        root = new File(home, ".microemulator/filesystem");
        new File(root, "c/music").mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    /** Starts MP3Tools as the phone does, with settings kept in files between starts. */
    @Before
    public void start() {
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
                "--appclassloader", "system", "MP3Tools"});
        app = (MP3Tools) MIDletBridge.getCurrentMIDlet();
    }

    /** The current screen, once the phone has handled what it was asked before. */
    protected static Displayable screen() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MP3Tools.display.callSerially(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return MP3Tools.display.getCurrent();
    }

    protected static Object field(String name) throws Exception {
        Field f = MP3Tools.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    /** Presses the command with this label on the current screen. */
    protected static void press(String label) throws Exception {
        Displayable s = screen();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(s))
            if (((Command) c).getLabel().equals(label)) {
                app.commandAction((Command) c, s);
                return;
            }
        fail("No " + label + " on " + s.getTitle());
    }

    /** Presses a key of the phone's keypad. */
    protected static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().keyPressed(keyCode);
        screen();
    }

    /** Dismisses the alert on screen as its timeout would, and returns its title. */
    protected static String dismiss() throws Exception {
        Alert alert = (Alert) screen();
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(alert)).commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getTitle();
    }

    /** Selects the entry of the current list, then presses label. */
    protected static void choose(String entry, String label) throws Exception {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                press(label);
                return;
            }
        fail("No " + entry + " in " + list.getTitle());
    }

    protected static String[] entries() throws InterruptedException {
        screen();
        List list = MP3Tools.fileList;
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = list.getString(i);
        return names;
    }

    /** Goes from the roots list into /c/music/. */
    protected static void openMusic() throws Exception {
        choose("/c/", "Ochish");
        choose("music/", "Ochish");
    }

    /** Goes up from /c/music/ and back in, so that the list shows new files. */
    protected static void reopenMusic() throws Exception {
        press("Orqaga");
        choose("music/", "Ochish");
    }

    protected static File file(String path) {
        return new File(root, path);
    }

    protected static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(file(path).toPath());
    }

    /** Silent MPEG-1 Layer III frames at 128 kbps and 44.1 kHz, 417 bytes (26 ms) each, numbered. */
    protected static byte[] frames(int count) {
        byte[] b = new byte[417 * count];
        for (int i = 0; i < count; i++) {
            b[417 * i] = (byte) 0xFF;
            b[417 * i + 1] = (byte) 0xFB;
            b[417 * i + 2] = (byte) 0x90;
            b[417 * i + 5] = (byte) i;
        }
        return b;
    }

    /** An ID3v2.3 tag with the title in ISO-8859-1. */
    protected static byte[] v2Tag(String title) {
        int size = 11 + title.length();
        return join(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) size,
                'T', 'I', 'T', '2', 0, 0, 0, (byte) (size - 10), 0, 0, 0}, title.getBytes());
    }

    /** An ID3v1 trailer with the title and artist. */
    protected static byte[] v1Tag(String title, String artist) {
        byte[] b = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, b, 0, 3);
        System.arraycopy(title.getBytes(), 0, b, 3, title.length());
        System.arraycopy(artist.getBytes(), 0, b, 33, artist.length());
        return b;
    }

    protected static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** Writes an MP3 with both tags into /c/music/ and returns its bytes. */
    protected static byte[] song(String name, int frameCount) throws IOException {
        byte[] b = join(v2Tag("Title " + name), frames(frameCount), v1Tag("Old " + name, "Artist"));
        Files.write(file("c/music/" + name).toPath(), b);
        return b;
    }

    protected static void waitFor(Thread worker) throws InterruptedException {
        worker.join(20000);
        assertTrue(!worker.isAlive());
    }
}
