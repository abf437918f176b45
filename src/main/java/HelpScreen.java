/*
 * Shows a two-page help text with a page indicator. Key 327680 turns the pages in a loop, and key
 * 131072 goes back to screen 2.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements GameScreen2 {
    public int originX = GameCanvas.viewX;
    public int originY = GameCanvas.viewY;
    public int areaWidth = GameCanvas.gameWidth;
    public int areaHeight = GameCanvas.gameHeight;
    public int pageIndex = 0;
    /**
     * Each line is padded with ideographic spaces to a common length, so the lines stay aligned
     * when each is centred by its textWidth.
     */
    public String[][] pages = {
            { "游戏中，出现下落　", "的音符落到红线处，", "按下相应的按钮即　", "可按照乐谱演奏音　", "乐。　　　　　　　" },
            { "数字键：　　　　　", "　对应相应的音符。", "演奏过程中不能暂停", "左软键／右软键：　", "　停止并返回　　　" }
    };

    public void update() {
        if (GameCanvas.isKeyPressed(327680)) {
            pageIndex++;
            // Wraps from the last page back to the first.
            pageIndex %= pages.length;
        }
        if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.switchScreenWithMessage(2, "读取中...");
        }
    }

    public void render(Graphics g) {
        GameCanvas.fillScreen(0xFF0000FF);
        for (int i = 0; i < pages[pageIndex].length; ++i) {
            // Each line is centred across areaWidth; line i sits at originY + 8 + (lineHeight + 2)
            // * i.
            Painter.drawText(GameCanvas.graphics, pages[pageIndex][i],
                    originX + ((areaWidth - Painter.textWidth(pages[pageIndex][i])) / 2), originY + 8 + (Painter.lineHeight + 2) * i,
                    0xFF00FF00, 0xFF000000, 253456);
        }
        Painter.drawText(GameCanvas.graphics, "翻页",
                originX, originY + areaHeight - Painter.lineHeight,
                0xFFFFFFFF, 0xFF000000, 253456);
        // Page indicator such as "1/2", centred on the bottom row between the two corner labels.
        Painter.drawText(GameCanvas.graphics, (pageIndex + 1) + "/" + pages.length,
                originX + ((areaWidth - Painter.textWidth((pageIndex + 1) + "/" + pages.length)) / 2), originY + areaHeight - Painter.lineHeight,
                0xFF00FF00, 0xFF000000, 253456);
        Painter.drawText(GameCanvas.graphics, "返回",
                originX + areaWidth - Painter.textWidth("返回"), originY + areaHeight - Painter.lineHeight,
                0xFFFFFFFF, 0xFF000000, 253456);
    }

    public HelpScreen() {
        GameMIDlet.frameDelay = 10;
        GameCanvas.inputEnabled = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
    }
}
