/*
 * Checks the cut marks taken in the player and the cut by frames and by bytes, each starting in
 * /c/music/ on a song built by Phone with an ID3v2 tag, 417-byte frames of 26 ms and an ID3v1
 * trailer. Kesish on the cut form runs a cutter thread, which the tests read by reflection and
 * join before comparing the output bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Play, and the cut by frames and by bytes (jobs 3, 4, 5). */
public class CutTest extends Phone {

    @Before
    public void intoMusic() throws Exception {
        openMusic();
    }

    private static Form cutForm(String name, int start, int end, boolean frameMode) throws Exception {
        choose(name, "Kesish");
        Form form = (Form) screen();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, frameMode);
        ((TextField) form.get(2)).setString("" + start);
        ((TextField) form.get(3)).setString("" + end);
        return form;
    }

    /** Waits for the cutter that the form started, which shows the file list when it ends. */
    private static byte[] cut(String cutter, String output) throws Exception {
        // The cutter object is read from the MP3Tools field named by cutter, and its public worker
        // thread is joined for at most 20 s.
        Object worker = field(cutter).getClass().getField("worker").get(field(cutter));
        waitFor((Thread) worker);
        assertSame(MP3Tools.fileList, screen());
        assertTrue(Arrays.asList(entries()).contains(output));
        return bytes("c/music/" + output);
    }

    @Test
    public void playerMarksReachTheCutForm() throws Exception {
        // 400 frames of 26 ms make a file of about 10.4 s.
        song("play.mp3", 400);
        reopenMusic();
        choose("play.mp3", "Ochish");
        Mp3Player player = (Mp3Player) screen();
        // The stand-in speaker takes the sound at once: the media time jumps to the end of the
        // 10 s file and stays there until the emulator closes the finished player.
        for (int i = 0; i < 200 && player.startTime == 0; i++) {
            Thread.sleep(10);
            key(Canvas.KEY_NUM1);
        }
        key(Canvas.KEY_NUM3);
        assertTrue(player.startTime > 10000);
        assertEquals(player.startTime, player.endTime);
        press("Kesish");
        Form form = (Form) screen();
        // Item 1 shows the bitrate read from the frame header, 128 for these frames.
        assertEquals("128", ((TextField) form.get(1)).getString());
        assertEquals("" + player.startTime, ((TextField) form.get(2)).getString());
        assertEquals("" + player.endTime, ((TextField) form.get(3)).getString());
        press("Bekor qilish");

        choose("play.mp3", "Ochish");
        press("Bekor qilish");
        assertSame(MP3Tools.fileList, screen());
        // Cancelling the player screen leaves the player field null.
        assertNull(field("player"));
    }

    @Test
    public void frameCutKeepsTheTagsAroundTheMarkedFrames() throws Exception {
        byte[] b = song("frames.mp3", 40);
        reopenMusic();
        // Chunks of 418 bytes end on the first byte of a 417-byte frame.
        app.chunkSize = 418;
        cutForm("frames.mp3", 0, 99999, true);
        press("Kesish");
        assertArrayEquals(b, cut("syncCutter", "frames_uzb.mp3"));

        app.chunkSize = 100000;
        // At 26 ms a frame, 52 ms is frame 2 and 130 ms is frame 5, so the expected audio is
        // frames 2 to 4.
        cutForm("frames.mp3", 52, 130, true);
        press("Kesish");
        byte[] frames = frames(40);
        assertArrayEquals(join(v2Tag("Title frames.mp3"), Arrays.copyOfRange(frames, 2 * 417, 5 * 417),
                v1Tag("Old frames.mp3", "Artist")), cut("syncCutter", "frames_uzb.mp3"));
    }

    @Test
    public void cancelStopsTheFrameCut() throws Exception {
        byte[] b = song("long.mp3", 4000);
        reopenMusic();
        app.chunkSize = 100;
        cutForm("long.mp3", 0, 999999, true);
        press("Kesish");
        Mp3Cutter cutter = (Mp3Cutter) field("syncCutter");
        // Cancel comes while 4000 frames are copied 100 bytes at a time, so the output must end up
        // shorter than the source.
        press("Bekor qilish");
        waitFor(cutter.worker);
        assertSame(MP3Tools.fileList, screen());
        assertTrue(bytes("c/music/long_uzb.mp3").length < b.length);
    }

    @Test
    public void byteCutCopiesTheRangeBetweenTheTags() throws Exception {
        song("bytes.mp3", 100);
        reopenMusic();
        // With 1000-byte chunks, the 16000 bytes take 16 passes of the copy loop.
        app.chunkSize = 1000;
        cutForm("bytes.mp3", 1000, 2000, false);
        press("Kesish");
        // 1000 ms at 128 kbps is 16000 bytes.
        assertArrayEquals(join(v2Tag("Title bytes.mp3"), Arrays.copyOfRange(frames(100), 16000, 32000),
                v1Tag("Old bytes.mp3", "Artist")), cut("byteCutter", "bytes_uzb.mp3"));
    }
}
