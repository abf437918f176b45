/*
 * Plays the menus through Phone and checks them by static game state and by pixels of the painted
 * frame. Statics such as SplashScreen.splashStage and MainMenu.item keep their values between
 * tests in one JVM, so tests that depend on them set them first. The pixel at (88, 198) identifies
 * the menu item by the colour of its label, or shows the background while the label blinks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The splash, the loading screen, the main menu and the screens it opens. */
public class MenuTest {
    /** The colours of the six item labels of menutext.pak, and of the menu's background. */
    private static final int[] LABELS = { 0xE65A5A, 0x5AC878, 0x5A8CE6, 0xDCC850, 0xB464DC, 0x969696 };
    private static final int MENU = 0x461E6E;

    @Test
    public void eachSplashLogoStaysSixtyFramesOrUntilAKey() {
        SplashScreen.splashStage = 1;
        Phone phone = new Phone();
        phone.frames(50);
        assertEquals(1, SplashScreen.splashStage);
        phone.press(Phone.FIRE);
        assertEquals(2, SplashScreen.splashStage);
        // After the press frame and these 60 frames, stage 2 is still showing; 30 more frames move
        // it on.
        phone.frames(60);
        assertEquals(2, SplashScreen.splashStage);
        phone.frames(30);
        assertEquals(3, SplashScreen.splashStage);
    }

    @Test
    public void loadingRunsEveryStageThenOpensTheMainMenu() {
        new Phone().toMainMenu();
        assertEquals(10, GameScreen.noteSprite.images.length);
        assertEquals(3, GameScreen.backgroundFrames);
        assertNotNull(RhythmGame.atlas.images[RhythmGame.elements[RhythmGame.SPRITE_MAIN].frameIndices[0]]);
        assertEquals(2, GameScreen.songCount);
    }

    @Test
    public void theMainMenuCyclesSixItemsAndOpensEach() {
        MainMenu.item = 0;
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.frame();
        assertEquals(LABELS[0], phone.pixel(88, 198));
        phone.press(Phone.LEFT);
        // LEFT from item 0 wraps to the last of the six items.
        assertEquals(LABELS[5], phone.pixel(88, 198));
        phone.press(Phone.RIGHT);
        assertEquals(LABELS[0], phone.pixel(88, 198));
        Class[] opens = { MenuScreen.class, StatsScreen.class, OptionsMenu.class, HelpScreen.class, CreditsScreen.class };
        for (int item = 0; item < opens.length; item++) {
            assertEquals(item, MainMenu.item);
            // Confirms with FIRE on even items and with SOFT_LEFT on odd ones, so both keys are
            // covered.
            phone.press(item % 2 == 0 ? Phone.FIRE : Phone.SOFT_LEFT);
            assertEquals("the label blinks", MENU, phone.pixel(88, 198));
            phone.waitFor(opens[item], 100);
            phone.press(Phone.SOFT_RIGHT);
            phone.waitFor(MainMenu.class, 100);
            phone.press(Phone.RIGHT);
        }
        // After the five screens, the loop has moved to item 5, which exits the game.
        phone.press(Phone.FIRE);
        phone.frames(12);
        assertTrue(GameMIDlet.exitRequested);
    }

    @Test
    public void keysPressedDuringAScreenChangeAreDropped() {
        Phone phone = new Phone();
        phone.toMainMenu();
        phone.open(3, HelpScreen.class);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals("读取中...", GameCanvas.loadingMessage);
        for (int i = 0; i < 12; i++) {
            // Twelve RIGHT presses while the loading message shows; the menu's item must not move.
            phone.press(Phone.RIGHT);
        }
        phone.waitFor(MainMenu.class, 100);
        assertEquals(3, MainMenu.item);
    }

    @Test
    public void helpTurnsItsPagesAndGoesBack() {
        Phone phone = new Phone();
        phone.toMainMenu();
        HelpScreen help = (HelpScreen) phone.open(3, HelpScreen.class);
        phone.press(Phone.FIRE);
        assertEquals(1, help.pageIndex);
        // SOFT_LEFT turns help back one page.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(0, help.pageIndex);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
    }

    @Test
    public void creditsTurnItsPagesAndGoBack() {
        Phone phone = new Phone();
        phone.toMainMenu();
        CreditsScreen credits = (CreditsScreen) phone.open(4, CreditsScreen.class);
        phone.press(Phone.FIRE);
        assertEquals(1, credits.pageIndex);
        // A second FIRE wraps back to page 0.
        phone.press(Phone.FIRE);
        assertEquals(0, credits.pageIndex);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
    }
}
