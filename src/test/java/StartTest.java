/*
 * Runs the real MIDlet in the headless emulator with an in-memory record store until the splash
 * screen has painted five frames, then sets exitRequested and checks that painting stops.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    /** Job 1: the host starts GameMIDlet, whose thread paints frames through the screens until exitRequested. */
    @Test
    public void theMidletPaintsFramesUntilExitIsRequested() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        // Polls every 50 ms, giving up after 100 tries.
        for (int i = 0; i < 100 && GameCanvas.frameCount < 5; i++) {
            Thread.sleep(50);
        }
        assertTrue(GameCanvas.frameCount >= 5);
        assertTrue(Phone.screen() instanceof SplashScreen);
        assertEquals(176, GameCanvas.screenWidth);
        assertEquals(220, GameCanvas.screenHeight);
        GameMIDlet.exitRequested = true;
        // After 300 ms the thread has had time to stop, so the count must not change over the next
        // 300 ms.
        Thread.sleep(300);
        int frames = GameCanvas.frameCount;
        Thread.sleep(300);
        assertEquals(frames, GameCanvas.frameCount);
    }
}
