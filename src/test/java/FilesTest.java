/*
 * Checks browsing with icons, the file info form, delete with its question, rename and move on
 * songs in /c/music/, each test starting in that folder. Files are written straight into the
 * temporary file system, and reopenMusic makes the list show them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/** Browse, file info, delete, rename and move (jobs 2, 6, 7, 8, 9). */
public class FilesTest extends Phone {

    @Before
    public void intoMusic() throws Exception {
        openMusic();
    }

    @Test
    public void browseShowsFoldersAndSongsWithTheirIcons() throws Exception {
        file("c/music/albums").mkdir();
        song("a.mp3", 2);
        // The .mp3x ending is the one Id3Helper gives its output before the rename, and it gets
        // its own icon.
        song("b.mp3x", 2);
        reopenMusic();
        assertEquals("/c/music/", screen().getTitle());
        java.util.List<String> names = Arrays.asList(entries());
        assertSame(field("folderIcon"), app.itemIcons[names.indexOf("albums/")]);
        assertSame(field("audioIcon"), app.itemIcons[names.indexOf("a.mp3")]);
        assertSame(field("audioTmpIcon"), app.itemIcons[names.indexOf("b.mp3x")]);
        choose("albums/", "Ochish");
        assertEquals("/c/music/albums/", screen().getTitle());
        press("Orqaga");
        assertEquals("/c/music/", screen().getTitle());
        // From /c/music/, Orqaga goes up one folder to /c/, not to the roots list.
        press("Orqaga");
        assertEquals("/c/", screen().getTitle());
    }

    @Test
    public void infoShowsTheFrameHeaderAndSize() throws Exception {
        song("info.mp3", 10);
        reopenMusic();
        choose("info.mp3", "Fayl");
        choose("Xajm", "Ok");
        Form form = (Form) screen();
        // The header bytes FB and 90 select MPEG v1, Layer III and row 9 of column 2, which is
        // 128000 bit/s; the zero fourth byte is channel mode 0, Stereo.
        assertEquals("128 Кбит в сек.", ((StringItem) form.get(0)).getText());
        assertEquals("MPEG v1", ((StringItem) form.get(1)).getText());
        assertEquals("Layer III", ((StringItem) form.get(2)).getText());
        assertEquals("Stereo", ((StringItem) form.get(3)).getText());
        // The file is 35 bytes of tag, 4170 of frames and a 128-byte trailer, 4333 in all, shown
        // as 4.
        assertEquals("4 \u041ab", ((StringItem) form.get(4)).getText());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        song("del.mp3", 2);
        reopenMusic();
        choose("del.mp3", "Fayl");
        choose("O'chirish", "Ok");
        // Answering Yo'q must leave the file in place.
        press("Yo'q");
        assertTrue(file("c/music/del.mp3").exists());
        choose("del.mp3", "Fayl");
        choose("O'chirish", "Ok");
        press("Xa");
        assertFalse(file("c/music/del.mp3").exists());
        assertFalse(Arrays.asList(entries()).contains("del.mp3"));
    }

    @Test
    public void renameKeepsTheFileInItsFolder() throws Exception {
        byte[] b = song("old.mp3", 2);
        reopenMusic();
        choose("old.mp3", "Fayl");
        choose("Ismni o'zgartirish", "Ok");
        ((TextBox) screen()).setString("new.mp3");
        press("Ok");
        // The new name is taken in the same folder, and the bytes must match the old file.
        assertFalse(file("c/music/old.mp3").exists());
        assertArrayEquals(b, bytes("c/music/new.mp3"));
        assertTrue(Arrays.asList(entries()).contains("new.mp3"));
    }

    @Test
    public void moveCopiesThenDeletesAndAFailedMoveKeepsTheFile() throws Exception {
        file("c/mobile/audio").mkdirs();
        byte[] b = song("move.mp3", 300);
        reopenMusic();
        app.chunkSize = 1000;
        choose("move.mp3", "Fayl");
        choose("Ko'chirish a/mobile/audio/", "Ok");
        // No folder a/ exists in the file system, so the move fails with an alert and the song
        // stays whole and listed.
        assertEquals("Davom etmadi", dismiss());
        assertTrue(Arrays.asList(entries()).contains("move.mp3"));
        assertArrayEquals(b, bytes("c/music/move.mp3"));
        choose("move.mp3", "Fayl");
        choose("Ko'chirish c/mobile/audio/", "Ok");
        // The move must leave an identical copy and no source.
        assertArrayEquals(b, bytes("c/mobile/audio/move.mp3"));
        assertFalse(file("c/music/move.mp3").exists());
        assertFalse(Arrays.asList(entries()).contains("move.mp3"));
    }
}
