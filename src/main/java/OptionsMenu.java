/*
 * Edits copies of the volume, speed, key mode and hint setting taken in the constructor. Key
 * 327680 writes the copies back to the GameScreen and MainMenu statics and saves them through
 * MainMenu.writeSave. Key 131072 leaves without changing anything. render rebuilds the value
 * strings from the copies every frame.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu implements GameScreen2 {
    public int originX = GameCanvas.viewX;
    public int originY = GameCanvas.viewY;
    public int areaWidth = GameCanvas.gameWidth;
    public int areaHeight = GameCanvas.gameHeight;

    /**
     * These four hold the values being edited. They are copied from the statics in the constructor
     * and written back only on confirm.
     */
    public int originalKeyMode;
    public int originalSpeed;
    public int volume;
    public int originalHintHidden;

    public int selectedRow = 0;
    public String[] labels = { "音量：", "速度：", "模式：", "提示:" };
    /**
     * render overwrites these starting strings before drawing them.
     */
    public String[] values = { "" + MainMenu.musicVolume, "" + GameScreen.speedLevel, ""
            + GameScreen.keyMode, "" + GameScreen.hideHints };

    public void update() {
        if (GameCanvas.isKeyPressed(327680)) {
            GameScreen.keyMode = originalKeyMode;
            GameScreen.speedLevel = originalSpeed;
            GameScreen.hideHints = originalHintHidden;
            MainMenu.musicVolume = volume;

            MainMenu.writeSave();
            GameCanvas.switchScreenWithMessage(2, "读取中...");
        }
        if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.switchScreenWithMessage(2, "读取中...");
        }
        if (GameCanvas.isKeyPressed(0x2000)) {
            selectedRow++;
            // Rows wrap in both directions.
            selectedRow %= labels.length;
        }
        if (GameCanvas.isKeyPressed(0x1000)) {
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = labels.length - 1;
            }
        }

        switch (selectedRow) {
        case 0:
            // Volume follows held keys, so it changes by 1 per frame; the other rows react only to
            // presses.
            if (GameCanvas.isKeyHeld(0x4000) && volume > 0) {
                volume--;
            }
            if (GameCanvas.isKeyHeld(0x8000) && volume < 100) {
                volume++;
            }
            break;

        case 1:
            // Speed stays within 1..10, inside the indices 0..10 of speedTable.
            if (GameCanvas.isKeyPressed(0x4000) && originalSpeed > 1) {
                originalSpeed--;
            }
            if (GameCanvas.isKeyPressed(0x8000) && originalSpeed < 10) {
                originalSpeed++;
            }
            break;

        case 2:
            // Either horizontal key flips between a 3-column mode (2 or 3) and a 5-column mode (0
            // or 1), with 3 swapping with 1 and 2 with 0. Values outside 0..3 are left unchanged.
            if (GameCanvas.isKeyPressed(0x4000 | 0x8000)) {
                if (originalKeyMode == 3) {
                    originalKeyMode = 1;
                } else if (originalKeyMode == 1) {
                    originalKeyMode = 3;

                } else if (originalKeyMode == 2) {
                    originalKeyMode = 0;
                } else if (originalKeyMode == 0) {
                    originalKeyMode = 2;
                }
            }
            break;

        case 3:
            if (GameCanvas.isKeyPressed(0x4000 | 0x8000)) {
                // 1 hides the lane hints and 0 shows them; GameScreen draws hints only when
                // hideHints is 0.
                if (originalHintHidden == 1) {
                    originalHintHidden = 0;
                } else {
                    originalHintHidden = 1;
                }
            }
            break;
        }
    }

    public void render(Graphics g) {
        GameCanvas.fillScreen(0xFF0000FF);
        for (int i = 0; i < labels.length; ++i) {
            Painter.drawText(GameCanvas.graphics, labels[i],
                    originX + 8,
                    originY + 8 + (Painter.lineHeight + 2) * i,
                    0xFF00FF00, 0xFF000000, 253456);
            switch (i) {
            case 0:
                values[i] = "" + volume;
                break;

            case 1:
                values[i] = "" + originalSpeed;
                break;
            case 2:
                // Modes 2 and 3 share one label and all others use the second, matching
                // resetGame's split between 3 and 5 columns.
                values[i] = ((originalKeyMode == 3) || (originalKeyMode == 2)) ? "三键模式" : "五键模式";
                break;
            case 3:
                values[i] = (originalHintHidden == 1) ? "不显示" : "显示";
                break;
            }
            Painter.drawText(GameCanvas.graphics, values[i],
                    originX + 32 + Painter.textWidth(labels[i]),
                    originY + 8 + (Painter.lineHeight + 2) * i,
                    0xFF00FF00, 0xFF000000, 253456);
        }

        // The arrows bracket the selected value and sway in opposite directions by the same wave
        // offset. The right arrow is placed after the combined width of label and value.
        Painter.drawText(GameCanvas.graphics, "<",
                originX + 24 + (Painter.textWidth(labels[selectedRow])) - (MathUtil.wave(11 * GameCanvas.frameCount)) / 64,
                originY + 8 + (Painter.lineHeight + 2) * selectedRow,
                0xFF00FF00, 0xFF000000, 253456);
        Painter.drawText(GameCanvas.graphics, ">",
                originX + 24 + (Painter.textWidth(labels[selectedRow] + values[selectedRow])) + 10 + (MathUtil.wave(11 * GameCanvas.frameCount)) / 64,
                originY + 8 + (Painter.lineHeight + 2) * selectedRow,
                0xFF00FF00, 0xFF000000, 253456);

        Painter.drawText(GameCanvas.graphics, "确定",
                originX, originY + areaHeight - Painter.lineHeight,
                0xFFFFFFFF, 0xFF000000, 253456);
        Painter.drawText(GameCanvas.graphics, "取消",
                originX + areaWidth - Painter.textWidth("取消"), originY + areaHeight - Painter.lineHeight,
                0xFFFFFFFF, 0xFF000000, 253456);
    }

    public OptionsMenu() {
        GameMIDlet.frameDelay = 10;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
        originalKeyMode = GameScreen.keyMode;
        originalSpeed = GameScreen.speedLevel;
        volume = MainMenu.musicVolume;
        originalHintHidden = GameScreen.hideHints;
    }
}
