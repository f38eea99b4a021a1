/*
 * Checks GameUtil's helpers one at a time: random ranges, one saved record, digit writing, partial
 * sorting, and clipped and tiled drawing onto mutable images, which start white. Each test starts
 * its own Phone, and leave ends the game afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class GameUtilTest {
    private final Phone phone = new Phone();

    @After
    public void leave() {
        phone.midlet.exitGame();
    }

    @Test
    public void randomInRangeKeepsToItsEndsInEitherOrder() {
        boolean[] seen = new boolean[8];
        for (int i = 0; i < 400; i++) {
            int a = GameUtil.randomInRange(3, 7);
            int b = GameUtil.randomInRange(7, 3);
            assertTrue(a + " " + b, a >= 3 && a <= 7 && b >= 3 && b <= 7);
            seen[a] = seen[b] = true;
        }
        // Over 400 draws both ends should turn up, showing they are inclusive whichever order they
        // are given in.
        assertTrue(seen[3] && seen[7]);
        assertEquals(5, GameUtil.randomInRange(5, 5));
    }

    @Test
    public void saveDataKeepsOneRecordThatLoadDataReads() throws Exception {
        int[] data = new int[2];
        // Nothing is saved yet, so loading fails; the second save replaces the first, keeping one
        // record.
        assertFalse(GameUtil.loadData(data));
        GameUtil.saveData(new int[] {7, -1, 9});
        GameUtil.saveData(new int[] {4, 5});
        assertTrue(GameUtil.loadData(data));
        assertArrayEquals(new int[] {4, 5}, data);
        assertEquals(1, RecordStore.openRecordStore("data", false).getNumRecords());
    }

    @Test
    public void digitsAreWrittenPaddedOrCountedFirst() {
        int[] fixed = new int[4];
        GameUtil.writeDigits(42, fixed);
        assertArrayEquals(new int[] {0, 0, 4, 2}, fixed);
        GameUtil.writeDigits(12345, fixed);
        // Five digits into four slots keeps the last four.
        assertArrayEquals(new int[] {2, 3, 4, 5}, fixed);

        int[] counted = new int[5];
        GameUtil.writeDigitsReversed(305, counted);
        // Slot 0 takes the digit count and the digits follow in reading order; slots past them
        // keep old values, so writing 0 (one digit) leaves the 5.
        assertArrayEquals(new int[] {3, 3, 0, 5, 0}, counted);
        GameUtil.writeDigitsReversed(0, counted);
        assertArrayEquals(new int[] {1, 0, 0, 5, 0}, counted);
    }

    @Test
    public void sortArraySortsTheFirstCountEitherWay() {
        int[] array = {3, 1, 2, 5, 4};
        GameUtil.sortArray(array, 4, false);
        // Only the first four entries are sorted; index 4 stays put both ways.
        assertArrayEquals(new int[] {1, 2, 3, 5, 4}, array);
        GameUtil.sortArray(array, 4, true);
        assertArrayEquals(new int[] {5, 3, 2, 1, 4}, array);
    }

    @Test
    public void drawingHelpersClipAndTile() {
        Image tile = Image.createImage(16, 16);
        Graphics t = tile.getGraphics();
        t.setColor(0x00ff00);
        t.fillRect(0, 0, 16, 16);
        t.setColor(0xff0000);
        t.fillRect(8, 0, 8, 16);

        Image screen = Image.createImage(176, 208);
        Graphics g = screen.getGraphics();
        GameUtil.drawImageClipped(g, tile, 8, 0, 8, 16, 100, 100);
        // Copies the tile's red right half to 100,100; the pixels either side stay white, and the
        // clip ends as the full 176x208 area.
        assertEquals(0xff0000, Phone.pixel(screen, 100, 100));
        assertEquals(0xffffff, Phone.pixel(screen, 99, 100));
        assertEquals(0xffffff, Phone.pixel(screen, 108, 100));
        assertEquals(176, g.getClipWidth());
        assertEquals(208, g.getClipHeight());

        GameUtil.tileImage(g, tile, 0, 0, 30, 20);
        // Whole 16-pixel tiles cover the 30x20 area, two by two, so drawing reaches 31,31 in a red
        // half but stops at 32.
        assertEquals(0x00ff00, Phone.pixel(screen, 16, 16));
        assertEquals(0xff0000, Phone.pixel(screen, 31, 31));
        assertEquals(0xffffff, Phone.pixel(screen, 32, 0));
        assertEquals(0xffffff, Phone.pixel(screen, 0, 32));
    }
}
