/*
 * Tests editing, removing and copying ID3v1 and ID3v2 tags by driving the phone UI through the
 * helpers inherited from Phone. It then checks the form fields and the raw file bytes. Each test
 * creates a fresh song and reopens the music list before using the Tegi menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Edit, remove and copy tags (jobs 10, 11, 12). */
public class TagsTest extends Phone {

    @Before
    public void intoMusic() throws Exception {
        app.chunkSize = 1000;
        openMusic();
    }

    /** Opens the tag form and returns its artist, title and album. */
    private static String[] tagForm(String name, String choice) throws Exception {
        // Assumes the form's first three items are TextFields in artist, title, album order; any
        // other item makes the cast fail.
        choose(name, "Tegi");
        choose(choice, "Ok");
        Form form = (Form) screen();
        String[] fields = new String[3];
        for (int i = 0; i < 3; i++)
            fields[i] = ((TextField) form.get(i)).getString();
        return fields;
    }

    /**
     * Needs at least three values, written to the same three fields; dismiss clears the alert
     * shown after saving.
     */
    private static void save(String... fields) throws Exception {
        Form form = (Form) screen();
        for (int i = 0; i < 3; i++)
            ((TextField) form.get(i)).setString(fields[i]);
        press("Saqlash");
        dismiss();
    }

    /**
     * length must not exceed b.length, or the start index goes negative and copyOfRange throws.
     */
    private static byte[] tail(byte[] b, int length) {
        return Arrays.copyOfRange(b, b.length - length, b.length);
    }

    @Test
    public void savedTagsAreReadBack() throws Exception {
        byte[] old = song("edit.mp3", 3);
        reopenMusic();
        // A fresh file's ID3v1 tag holds artist "Artist", title "Old <name>" and an empty album.
        assertArrayEquals(new String[] {"Artist", "Old edit.mp3", ""}, tagForm("edit.mp3", "ID3v1 tegni sozlash"));
        save("Yulduz", "Qo'shiq", "Albom");
        assertArrayEquals(new String[] {"Yulduz", "Qo'shiq", "Albom"}, tagForm("edit.mp3", "ID3v1 tegni sozlash"));
        press("Bekor qilish");
        byte[] now = bytes("c/music/edit.mp3");
        // ID3v1 is the fixed 128-byte block at the file's end, so everything before it must be
        // unchanged.
        assertArrayEquals(Arrays.copyOf(old, old.length - 128), Arrays.copyOf(now, now.length - 128));

        assertArrayEquals(new String[] {"", "Title edit.mp3", ""}, tagForm("edit.mp3", "ID3v2 tegni sozlash"));
        // Cyrillic text checks that non-Latin characters survive the ID3v2 round trip.
        save("Юлдуз", "Qo'shiq nomi", "Albom");
        assertArrayEquals(new String[] {"Юлдуз", "Qo'shiq nomi", "Albom"}, tagForm("edit.mp3", "ID3v2 tegni sozlash"));
        press("Bekor qilish");
        // An ID3v2 rewrite may change the front and the length of the file, so only the trailing
        // audio and the ID3v1 tag are compared.
        assertArrayEquals(tail(now, 128 + 3 * 417), tail(bytes("c/music/edit.mp3"), 128 + 3 * 417));
    }

    @Test
    public void removedTagsLeaveTheAudio() throws Exception {
        song("remove.mp3", 3);
        reopenMusic();
        choose("remove.mp3", "Tegi");
        choose("ID3v1 tegini o'chirish", "Ok");
        assertEquals("Tugadi", dismiss());
        choose("remove.mp3", "Tegi");
        choose("ID3v2 tegini o'chirish", "Ok");
        assertEquals("Tugadi", dismiss());
        // With both tags removed, only the three bare audio frames should remain.
        assertArrayEquals(frames(3), bytes("c/music/remove.mp3"));

        choose("remove.mp3", "Tegi");
        choose("ID3v1 tegini o'chirish", "Ok");
        // Removing an absent tag shows an alert instead and leaves the file as it was.
        assertEquals("ID3v1 tegi yo'q", ((javax.microedition.lcdui.Alert) screen()).getString());
        dismiss();
        assertArrayEquals(frames(3), bytes("c/music/remove.mp3"));
    }

    @Test
    public void copiedTagsAreReadBack() throws Exception {
        song("copy.mp3", 3);
        reopenMusic();
        choose("copy.mp3", "Tegi");
        choose("ID3v1 -> ID3v2", "Ok");
        dismiss();
        assertArrayEquals(new String[] {"Artist", "Old copy.mp3", ""}, tagForm("copy.mp3", "ID3v2 tegni sozlash"));
        press("Bekor qilish");

        song("copy2.mp3", 3);
        reopenMusic();
        choose("copy2.mp3", "Tegi");
        choose("ID3v2 -> ID3v1", "Ok");
        dismiss();
        // The copied ID3v1 tag takes the source title, and the empty artist and album carry over.
        assertArrayEquals(new String[] {"", "Title copy2.mp3", ""}, tagForm("copy2.mp3", "ID3v1 tegni sozlash"));
    }
}
