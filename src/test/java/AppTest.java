/*
 * Drives the start screen, settings, about form and exit through Phone, whose @Before starts a
 * fresh MP3Tools before each test, so every test begins on the roots list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, settings, about and exit (jobs 1, 13, 14, 16). */
public class AppTest extends Phone {

    @Test
    public void startShowsTheRootsWithTheDiskIcon() throws Exception {
        assertEquals("MP3 usta", screen().getTitle());
        assertEquals("/c/", entries()[0]);
        // itemIcons follows the list order, so index 0 is the icon of the "/c/" entry.
        assertSame(field("diskIcon"), app.itemIcons[0]);
        choose("/c/", "Ochish");
        assertEquals("/c/", screen().getTitle());
        assertEquals("music/", entries()[0]);
        press("Orqaga");
        assertEquals("MP3 usta", screen().getTitle());
    }

    @Test
    public void settingsAreReadBackAtTheNextStart() throws Exception {
        press("Sozlash ");
        Form form = (Form) screen();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
        ((TextField) form.get(1)).setString("4096");
        press("Saqlash");
        assertEquals("Tugadi", dismiss());
        press("Chiqish");
        // Chiqish ends the MIDlet, and start launches another that can only get the values from
        // the record store, which is kept in files.
        start();
        assertEquals(4096, app.chunkSize);
        assertEquals(2, app.phoneModel[0]);
    }

    @Test
    public void aboutNamesTheProgram() throws Exception {
        press("Dastur haqida");
        Form form = (Form) screen();
        assertEquals("Dastur haqida", form.getTitle());
        // The label is matched exactly, trailing space included.
        assertEquals("MP3 Tools v2.0 ", ((StringItem) form.get(0)).getLabel());
        press("Bekor qilish");
        assertEquals("MP3 usta", screen().getTitle());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press("Chiqish");
        assertNull(MIDletBridge.getMIDletContext(app));
    }
}
