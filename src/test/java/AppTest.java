import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Start, settings, about and exit (jobs 1, 13, 14, 16). */
public class AppTest extends Phone {

    @Test
    public void startShowsTheRootsWithTheDiskIcon() throws Exception {
        assertEquals("MP3 usta", screen().getTitle());
        assertEquals("/c/", entries()[0]);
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
        System.out.println(screen());
        Form form = (Form) screen();
        ((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("4096");
        press("Saqlash");
        System.out.println(screen() + " " + screen().getTitle());
        app.notifyDestroyed();
        start();
        assertEquals(4096, app.chunkSize);
        assertEquals(2, app.phoneModel[0]);
    }

    @Test
    public void aboutNamesTheProgram() throws Exception {
        press("Dastur haqida");
        Form form = (Form) screen();
        assertEquals("Dastur haqida", form.getTitle());
        assertEquals("MP3 Tools v2.0 ", ((StringItem) form.get(0)).getLabel());
        press("Bekor qilish");
        assertEquals("MP3 usta", screen().getTitle());
    }
}
