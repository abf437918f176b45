/*
 * Shows logo screens and then a loading screen whose progress rises by random steps and triggers
 * GameScreen.loadStage at set thresholds. splashStage is static and read by the constructor to
 * pick the image, so update advances it and asks for screen 1 again. At stage 3, after 10 frames,
 * each frame adds 0-9 to the progress and may fire one loadStage call. At 100 the game moves to
 * screen 2.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScreen2 {
    // 0-2: logo screens, 3: loading screen
    public static int splashStage = 1;
    private Image splashImage;

    private int loadProgress = 0;
    /**
     * One flag per loadStage call, so each call fires once.
     */
    private boolean[] milestoneReached = new boolean[9];
    public Random random = new Random();

    public int loadBarX = GameCanvas.viewX + 8;
    /**
     * With y at halfHeight - 4 and height 8, the bar is centred vertically on halfHeight.
     */
    public int loadBarY = GameCanvas.halfHeight - 4;
    public int loadBarWidth = GameCanvas.gameWidth - 16;
    public int loadBarHeight = 8;

    public void update() {
        switch (splashStage) {
        case 0:
        case 1:
        case 2:
            // Moves on after 60 frames or on any pressed key, since the mask -1 has every bit set.
            if (GameCanvas.frameCount > 60 || GameCanvas.isKeyPressed(-1)) {
                splashStage++;
                GameCanvas.switchScreen(1);
            }
            break;

        case 3:
            if (GameCanvas.frameCount > 10) {
                try {
                    // The chain runs at most one load per frame, checking the highest threshold
                    // first. As progress rises, the calls come in the order 8, 7, ..., 0, with the
                    // song list last once progress is above 90. A frame adds at most 9 and the
                    // thresholds are 10 apart, so each stage loads on the frame its threshold is
                    // passed.
                    if (loadProgress > 99) {
                        GameCanvas.switchScreen(2);
                    } else if ((!milestoneReached[0]) && (loadProgress > 90)) {
                        milestoneReached[0] = true;
                        GameScreen.loadStage(0);
                    } else if ((!milestoneReached[1]) && (loadProgress > 80)) {
                        milestoneReached[1] = true;
                        GameScreen.loadStage(1);
                    } else if ((!milestoneReached[2]) && (loadProgress > 70)) {
                        milestoneReached[2] = true;
                        GameScreen.loadStage(2);
                    } else if ((!milestoneReached[3]) && (loadProgress > 60)) {
                        milestoneReached[3] = true;
                        GameScreen.loadStage(3);
                    } else if ((!milestoneReached[4]) && (loadProgress > 50)) {
                        milestoneReached[4] = true;
                        GameScreen.loadStage(4);
                    } else if ((!milestoneReached[5]) && (loadProgress > 40)) {
                        milestoneReached[5] = true;
                        GameScreen.loadStage(5);
                    } else if ((!milestoneReached[6]) && (loadProgress > 30)) {
                        milestoneReached[6] = true;
                        GameScreen.loadStage(6);
                    } else if ((!milestoneReached[7]) && (loadProgress > 20)) {
                        milestoneReached[7] = true;
                        GameScreen.loadStage(7);
                    } else if ((!milestoneReached[8]) && (loadProgress > 10)) {
                        milestoneReached[8] = true;
                        GameScreen.loadStage(8);
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // random.nextInt() % 10 is in -9..9, so its absolute value adds 0-9. The cap
                    // at 100 lets the > 99 check switch screens on the next frame.
                    loadProgress += Math.abs(random.nextInt() % 10);
                    if (loadProgress > 100) {
                        loadProgress = 100;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    GameCanvas.switchScreen(1);
                }
            }
            break;
        }
    }

    public void render(Graphics g) {
        GameCanvas.fillScreen(0xFFFFFFFF);
        switch (splashStage) {
        case 0:
        case 1:
        case 2:
            GameCanvas.fillScreen(0xFFFFFFFF);
            GameCanvas.graphics.drawImage(splashImage,
                    GameCanvas.halfWidth, GameCanvas.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
            break;

        case 3:
            GameCanvas.fillScreen(0x000000);
            Painter.drawText(g, "读取数据", GameCanvas.halfWidth - Painter.textWidth("读取数据") / 2,
                    GameCanvas.offsetY + 32,
                    0xFFFFFFFF, 0xFFFFFFFF, Graphics.TOP);
            Painter.drawText(g, (loadProgress + "%"),
                    GameCanvas.halfWidth - Painter.textWidth((loadProgress + "%")) / 2,
                    GameCanvas.halfHeight + 32,
                    0xFFFFFFFF, 0xFFFFFFFF, Graphics.TOP);

            g.setColor(0xFFFFFF);
            g.drawRect(loadBarX - 2, loadBarY - 2, loadBarWidth + 4, loadBarHeight + 4);
            // The fill width scales with progress; a 160-pixel bar at 45% fills 72 pixels.
            g.fillRect(loadBarX, loadBarY, (loadBarWidth * loadProgress) / 100, loadBarHeight);
            break;
        }
    }

    /**
     * Sets the small font used by the loading text and loads the logo for the current splashStage.
     * Stage 3 loads no image, and a failed load is only printed, leaving splashImage null.
     */
    public SplashScreen() {
        GameMIDlet.frameDelay = 50;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
        Painter.setFont(Font.SIZE_SMALL);
        try {
            switch (splashStage) {
            case 0:
                splashImage = Image.createImage("/splogo0.png");
                break;
            case 1:
                splashImage = Image.createImage("/splogo1.png");
                break;
            case 2:
                splashImage = Image.createImage("/cslogo.png");
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
