/*
 * Shows the counters that GameScreen holds in static fields as labelled rows, and on the tested
 * key leaves for screen 2 with a loading message. Its constructor sets the frame delay and turns
 * input, update and render back on.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The last round's statistics: perfect, good and miss counts, max combo and score.
 */
public final class StatsScreen implements GameScreen2 {
    /**
     * Field initialisers copy the game area once, when the screen is constructed.
     */
    public int originX = GameCanvas.viewX;
    public int originY = GameCanvas.viewY;
    public int areaWidth = GameCanvas.gameWidth;
    public int areaHeight = GameCanvas.gameHeight;
    public String[] labels = { "完美：", "良好：", "失误：", "最大连击：", "分数：" };

    public void update() {
        if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.switchScreenWithMessage(2, "读取中...");
        }
    }

    public void render(Graphics g) {
        GameCanvas.fillScreen(0xFF0000FF);
        // Values pair with labels by index, so both arrays must keep the same order.
        int[] values = { GameScreen.perfectCount, GameScreen.goodCount, GameScreen.missCount, GameScreen.maxCombo,
                GameScreen.score };
        for (int i = 0; i < labels.length; ++i) {
            Painter.drawText(GameCanvas.graphics, labels[i] + values[i],
                    originX + 8, originY + 8 + (Painter.lineHeight + 2) * i,
                    0xFF00FF00, 0xFF000000, 253456);
        }
        // Placed at the bottom right of the area by subtracting its width and one line height.
        Painter.drawText(GameCanvas.graphics, "返回",
                originX + areaWidth - Painter.textWidth("返回"), originY + areaHeight - Painter.lineHeight,
                0xFFFFFFFF, 0xFF000000, 253456);
    }

    public StatsScreen() {
        GameMIDlet.frameDelay = 10;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
    }
}
