/*
 * Opens the stats screen from the main menu and shows that what it draws follows GameScreen's
 * counters, which it reads again on each frame.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StatsScreenTest {
    private static int[] firstRow(Phone phone) {
        int[] row = new int[176 * 12];
        // Copies the top 12 rows of the 176-pixel-wide screen.
        phone.image.getRGB(row, 0, 176, 0, 12, 176, 12);
        return row;
    }

    @Test
    public void theSecondItemShowsTheLastRoundsNumbersAndTheRightSoftKeyReturns() {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.open(1, StatsScreen.class);
        int[] none = firstRow(phone);
        GameScreen.perfectCount = 1234;
        phone.frame();
        // Only the counter changed between the two frames, so a differing top band shows it is
        // drawn there.
        assertFalse(Arrays.equals(none, firstRow(phone)));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
    }
}
