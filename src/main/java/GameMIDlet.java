/*
 * Starts the game only once: a later startApp, after a pause, finds the canvas and keeps it. A
 * worker thread then asks the canvas for a frame and sleeps frameDelay ms in a loop, so a frame
 * lasts its own work plus that delay. When exitRequested turns true, the thread destroys the app,
 * which closes GameCanvas.primaryLayer, and tells the platform it has finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the GameCanvas and drives it one frame every frameDelay
 * ms until exitRequested is set.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    /** ms per frame; every screen's constructor sets it. */
    public static int frameDelay = 50;
    /** The id of the menu screen last shown. */
    public static int state;
    public static boolean exitRequested = false;

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            // The screens read the game area in their field initialisers, so it is set before the
            // first frame builds the splash.
            canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
            new Thread(this).start();
        }
    }

    public void run() {
        while (!exitRequested) {
            canvas.requestFrame();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
        destroyApp(true);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Also set here so that the frame loop stops when the platform destroys the app.
        exitRequested = true;
        if (GameCanvas.primaryLayer != null) {
            GameCanvas.primaryLayer.close();
        }
    }
}
