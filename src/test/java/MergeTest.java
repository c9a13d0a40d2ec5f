/*
 * Checks the merge list: adding in order, removing an entry, joining the files, merging again onto
 * the same output, failing on a missing file and clearing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Merge (job 15). */
public class MergeTest extends Phone {

    @Test
    public void mergeJoinsTheFramesInListOrder() throws Exception {
        song("b.mp3", 7);
        song("a.mp3", 5);
        song("c.mp3", 3);
        openMusic();
        app.chunkSize = 1000;
        choose("b.mp3", "Ulash ro'yhatiga qo'shish");
        choose("a.mp3", "Ulash ro'yhatiga qo'shish");
        choose("c.mp3", "Ulash ro'yhatiga qo'shish");
        press("Ulash ro'yhati");
        // Removing c.mp3 must keep b.mp3 and a.mp3 in the order they were added.
        choose("/c/music/c.mp3", "Ro'yhatdan o'chirish");
        List mergeList = (List) screen();
        assertEquals(2, mergeList.size());
        assertEquals("/c/music/b.mp3", mergeList.getString(0));
        assertEquals("/c/music/a.mp3", mergeList.getString(1));

        press("Ulash");
        dismiss();
        press("Ulash ro'yhati");
        press("Ulash");
        dismiss();
        // The output holds only the frames of b.mp3 then a.mp3, without either file's tags, and
        // the second merge leaves it the same.
        assertArrayEquals(join(frames(7), frames(5)), bytes("c/music/mp3tools.example.mp3"));
        assertEquals(1, Collections.frequency(Arrays.asList(entries()), "mp3tools.example.mp3"));

        file("c/music/a.mp3").delete();
        press("Ulash ro'yhati");
        press("Ulash");
        // With a.mp3 deleted, the merge ends in the failure alert.
        assertEquals("Davom etmadi", dismiss());

        press("Ulash ro'yhati");
        press("Ro'yhatni tozalash");
        // mergeList is the List object shown earlier, so clearing empties it.
        assertEquals(0, mergeList.size());
    }
}
