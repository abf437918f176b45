import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Drives the game as GameMIDlet does, without a window: the emulated device set up in this JVM
 * and a GameCanvas of the handset's full-screen size, painted into an image frame by frame.
 */
final class Phone {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
    private static boolean booted;
    final GameCanvas canvas;
    final Image image = Image.createImage(176, 220);
    private final Graphics graphics = image.getGraphics();

    static void boot() {
        if (!booted) {
            booted = true;
            org.microemu.app.Headless.main(new String[] { "--rms", "memory" });
        }
    }

    static {
        boot();
    }

    Phone() {
        canvas = new GameCanvas();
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

    static Object screen() {
        try {
            Field field = GameCanvas.class.getDeclaredField("currentScreen");
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs frames until the screen shown is of that class and its opening grid has ended. */
    Object waitFor(Class screenClass, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (screenClass.isInstance(screen()) && !GameCanvas.transitioning) {
                return screen();
            }
            frame();
        }
        Assert.fail("no " + screenClass.getName() + " after " + maxFrames + " frames, but " + screen());
        return null;
    }

    /** From the splash, through the loading screen, to the main menu. */
    MainMenu toMainMenu() {
        waitFor(SplashScreen.class, 20);
        press(FIRE);
        waitFor(SplashScreen.class, 40);
        press(FIRE);
        return (MainMenu) waitFor(MainMenu.class, 400);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
