/*
 * Compares images by their top-left pixel, since Image has no content equality. The first test
 * checks that loadStage(2) filled backgroundSprite in bga.pak's order, and that the first two
 * frames differ so the order can be seen. The second test checks lookups of a missing entry and of
 * a missing pak.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Images read from the resource paks. */
public class PakTest {
    private static int pixel(Image image) {
        int[] rgb = new int[1];
        // Reads one ARGB pixel at (0, 0).
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void anAtlasLoadedFromAPakHoldsItsEntriesInPakOrder() {
        Phone.boot();
        GameScreen.loadStage(2);
        String[] names = ResourceLoader.readPak("/bga.pak");
        assertEquals(3, names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(pixel(ResourceLoader.loadImage("/bga.pak", names[i])), pixel(GameScreen.backgroundSprite.images[i]));
        }
        assertTrue(pixel(GameScreen.backgroundSprite.images[0]) != pixel(GameScreen.backgroundSprite.images[1]));
    }

    @Test
    public void anEntryThePakLacksGivesNoImageAndTheOthersStillLoad() {
        Phone.boot();
        assertNull(ResourceLoader.loadImage("/ui.pak", "none.png"));
        assertEquals(176, ResourceLoader.loadImage("/ui.pak", "menu.png").getWidth());
        assertEquals(0, ResourceLoader.readPak("/none.pak").length);
    }
}
