/*
 * Takes the place of GameMIDlet's frame thread: each frame call runs one requestFrame and then
 * paints the canvas into a 176 x 220 offscreen image, which pixel reads back. Keys go straight to
 * the canvas's key handlers before the next frame. Screen state is read from GameCanvas's private
 * statics by reflection. The wait helpers run frames until a screen is settled, or fail the test
 * after a frame limit.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Drives the game as GameMIDlet does, without a window: the emulated device set up in this JVM
 * and a GameCanvas of the handset's full-screen size, painted into an image frame by frame.
 */
final class Phone {
    /**
     * Key codes as the canvas receives them for this handset's keys.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    private static boolean booted;
    final GameCanvas canvas;

    static void boot() {
        if (!booted) {
            booted = true;
            // The emulator starts once per JVM, and later tests reuse it.
            org.microemu.app.Headless.main(new String[] { "--rms", "memory" });
        }
    }

    final Image image;
    private final Graphics graphics;

    Phone() {
        boot();
        image = Image.createImage(176, 220);
        graphics = image.getGraphics();
        canvas = new GameCanvas();
        // Sets the game area before the first frame, as GameMIDlet.startApp does.
        canvas.sizeChanged(176, 220);
    }

    void frame() {
        canvas.requestFrame();
        canvas.paint(graphics);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A key pressed and released within one frame. */
    void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frame();
    }

    private static Object canvasField(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so the test errors out.
            throw new RuntimeException(e);
        }
    }

    static Object screen() {
        return canvasField("currentScreen");
    }

    /** The screen shown, once no change is pending and its opening grid has ended; else null. */
    static Object settledScreen() {
        boolean pending = ((Boolean) canvasField("screenChangePending")).booleanValue();
        return pending || GameCanvas.transitioning ? null : screen();
    }

    /** Runs frames until the screen shown is of that class and its opening grid has ended. */
    Object waitFor(Class screenClass, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            // Checked before each frame, so a screen that is already settled returns without
            // running one.
            if (screenClass.isInstance(settledScreen())) {
                return screen();
            }
            frame();
        }
        // Assert.fail throws, so the return below never runs.
        Assert.fail("no " + screenClass.getName() + " after " + maxFrames + " frames, but " + screen());
        return null;
    }

    /** From the splash (its logos skipped by a key), through the loading screen, to the main menu. */
    MainMenu toMainMenu() {
        for (int i = 0; i < 600; i++) {
            if (settledScreen() instanceof MainMenu) {
                return (MainMenu) screen();
            }
            // Keys are sent only while a splash logo is up and input is on, which skips each logo.
            if (screen() instanceof SplashScreen && SplashScreen.splashStage < 3 && GameCanvas.inputEnabled) {
                canvas.keyPressed(FIRE);
                canvas.keyReleased(FIRE);
            }
            frame();
        }
        Assert.fail("no main menu, but " + screen());
        return null;
    }

    /** From the main menu, confirms an item and waits for the screen it opens. */
    Object open(int item, Class screenClass) {
        // Sets the item directly instead of navigating to it.
        MainMenu.item = item;
        press(FIRE);
        return waitFor(screenClass, 100);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so that results compare with plain RGB constants.
        return rgb[0] & 0xFFFFFF;
    }
}
