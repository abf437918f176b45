/*
 * Shows credits as pages of centred text lines, one page at a time, with a page counter and two
 * labels along the bottom edge; update turns pages or leaves the screen on key presses, and render
 * redraws the current page each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen implements GameScreen2 {
   public int originX;
   public int originY;
   public int width;
   public int height;
   public int pageIndex;
   public String[][] pages;

   public CreditsScreen() {
      this.originX = GameCanvas.viewX;
      this.originY = GameCanvas.viewY;
      this.width = GameCanvas.gameWidth;
      this.height = GameCanvas.gameHeight;
      this.pageIndex = 0;
      this.pages = new String[][]{{"《我的乌鸦男友》", "演唱：某歌手", "词曲：某作者", "版权支持：示例唱片", "示例传媒", "有限公司"}, {"示例工作室荣誉出品", "策划：NOVA　　　", "程序：DEV_ONE　　　", "美术：NOVA　　　", "技术支持：NOVA　", "www.studio.example", "www.portal.example"}};
      GameMIDlet.frameDelay = 10;
      GameCanvas.inputEnabled = true;
      GameCanvas.updateEnabled = true;
      GameCanvas.renderEnabled = true;
      GameCanvas.frameCount = 0;
   }

   public final void update() {
      if (GameCanvas.isKeyPressed(327680)) {
         // 327680 is the union of the 262144 and 65536 flags from GameCanvas.keyToFlag, so either
         // key turns the page; the modulo wraps the last page back to the first, e.g. index 1 of 2
         // pages becomes 0.
         ++this.pageIndex;
         this.pageIndex %= this.pages.length;
      }

      // 131072 is the flag keyToFlag gives for key codes 22 and -22; it queues screen 2.
      if (GameCanvas.isKeyPressed(131072)) {
         GameCanvas.switchScreenWithMessage(2, "读取中...");
      }

   }

   public final void render(Graphics graphics) {
      GameCanvas.fillScreen(0xFF0000FF);

      for(int line = 0; line < this.pages[this.pageIndex].length; ++line) {
         // Each line is centred by adding half the leftover width, and lines step down by
         // lineHeight + 2 from 8 pixels below the top.
         Painter.drawText(GameCanvas.graphics, this.pages[this.pageIndex][line], this.originX + (this.width - Painter.textWidth(this.pages[this.pageIndex][line])) / 2, this.originY + 8 + (Painter.lineHeight + 2) * line, 0xFF00FF00, 0xFF000000, 253456);
      }

      Painter.drawText(GameCanvas.graphics, "翻页", this.originX, this.originY + this.height - Painter.lineHeight, 0xFFFFFFFF, 0xFF000000, 253456);
      // The counter is one-based, e.g. "1/2" on the first of two pages, and is centred between the
      // two labels.
      Painter.drawText(GameCanvas.graphics, (this.pageIndex + 1) + "/" + this.pages.length, this.originX + (this.width - Painter.textWidth((this.pageIndex + 1) + "/" + this.pages.length)) / 2, this.originY + this.height - Painter.lineHeight, 0xFF00FF00, 0xFF000000, 253456);
      Painter.drawText(GameCanvas.graphics, "返回", this.originX + this.width - Painter.textWidth("返回"), this.originY + this.height - Painter.lineHeight, 0xFFFFFFFF, 0xFF000000, 253456);
   }
}
