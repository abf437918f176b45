/*
 * Checks the 128-byte settings record that ResourceLoader stores. Reaching the main menu writes
 * the defaults when there is no record or one of the wrong size, and otherwise loads GameScreen's
 * and MainMenu's static settings from it. The options screen edits its own copies and saves them
 * only on the left soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The saved settings and the options screen that edits them. */
public class SettingsTest {
    @Test
    public void aMissingOrWrongSizedRecordIsReplacedByTheDefaults() {
        Phone phone = new Phone();
        // A fresh Phone has no record until the main menu is reached.
        assertNull(ResourceLoader.readRecord());
        phone.toMainMenu();
        assertEquals(128, ResourceLoader.readRecord().length);
        // A 5-byte record and changed statics; the next boot finds the wrong size and writes the
        // defaults back over both.
        ResourceLoader.writeRecord(new byte[5]);
        GameScreen.speedLevel = 9;
        GameScreen.laneKeys[0] = 7;
        new Phone().toMainMenu();
        byte[] saved = ResourceLoader.readRecord();
        assertEquals(128, saved.length);
        // Byte 20 holds the speed level, 5 by default.
        assertEquals(5, saved[20]);
        assertEquals(5, GameScreen.speedLevel);
        assertEquals(3, GameScreen.keyMode);
        assertEquals(0, GameScreen.hideHints);
        assertEquals(100, MainMenu.musicVolume);
        assertEquals(4, GameScreen.laneKeys[0]);
    }

    @Test
    public void confirmedOptionsAreSavedAndLoadedAgain() {
        Phone phone = new Phone();
        phone.toMainMenu();
        OptionsMenu options = (OptionsMenu) phone.open(2, OptionsMenu.class);
        // LEFT held over five frames lowers the volume one step a frame, from 100 to 95.
        phone.canvas.keyPressed(Phone.LEFT);
        phone.frames(5);
        phone.canvas.keyReleased(Phone.LEFT);
        phone.frame();
        assertEquals(95, options.volume);
        // UP from the volume row wraps to the last row, 3, which holds hint hiding.
        phone.press(Phone.UP);
        assertEquals(3, options.selectedRow);
        phone.press(Phone.RIGHT);
        assertEquals(1, options.originalHintHidden);
        phone.press(Phone.DOWN);
        // Two DOWNs from row 3 wrap round to the speed row; seven RIGHTs from 5 would reach 12 but
        // stop at 10.
        phone.press(Phone.DOWN);
        for (int i = 0; i < 7; i++) {
            phone.press(Phone.RIGHT);
        }
        assertEquals(10, options.originalSpeed);
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        assertEquals(1, options.originalKeyMode);
        // The change stays in the options copy and reaches GameScreen only once confirmed.
        assertEquals(3, GameScreen.keyMode);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor(MainMenu.class, 100);
        assertEquals(10, ResourceLoader.readRecord()[20]);

        // Zeroing the statics before the next boot shows their values come back from the saved
        // record.
        GameScreen.speedLevel = GameScreen.keyMode = GameScreen.hideHints = MainMenu.musicVolume = 0;
        new Phone().toMainMenu();
        assertEquals(10, GameScreen.speedLevel);
        assertEquals(1, GameScreen.keyMode);
        assertEquals(1, GameScreen.hideHints);
        assertEquals(95, MainMenu.musicVolume);
    }

    @Test
    public void theRightSoftKeyLeavesTheOptionsUnsaved() {
        Phone phone = new Phone();
        phone.toMainMenu();
        int speed = GameScreen.speedLevel;
        phone.open(2, OptionsMenu.class);
        // DOWN then LEFT lowers the speed, which the right soft key must discard both in memory
        // and in the record.
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
        assertEquals(speed, GameScreen.speedLevel);
        assertEquals(speed, ResourceLoader.readRecord()[20]);
    }
}
