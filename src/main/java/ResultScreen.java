/*
 * Shows the results of the finished round: the song cover, an end image, the chosen song's title
 * and five counts read from GameScreen's static results. Counts start at zero and rise by one per
 * update until each reaches its GameScreen value, while render draws whatever values have been
 * reached so far. Once every count has caught up, key presses leave for screen 10 or screen 2.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen implements GameScreen2 {
   private final int offsetX;
   private final int offsetY;
   public Atlas mainText;
   public Atlas endImage;
   public Atlas cover;
   public Atlas songs;
   /**
    * Values currently shown; each only climbs towards its GameScreen counterpart, starting from
    * the int default of zero.
    */
   public int shownPerfect;
   public int shownGood;
   public int shownMiss;
   public int shownMaxCombo;
   public int shownScore;
   /**
    * True once no shown value is below its target; until then the leave keys are ignored.
    */
   public boolean finished;

   // Counts tick up towards the round's results; any key skips to the final values.
   public final void update() {
      if (this.finished) {
         if (GameCanvas.isKeyPressed(327680)) {
            GameCanvas.switchScreenWithMessage(10, "读取中...");
         }

         if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.switchScreenWithMessage(2, "读取中...");
         }
      } else if (GameCanvas.isKeyPressed(-1)) {
         this.shownPerfect = GameScreen.perfectCount;
         this.shownGood = GameScreen.goodCount;
         this.shownMiss = GameScreen.missCount;
         this.shownMaxCombo = GameScreen.maxCombo;
         this.shownScore = GameScreen.score;
         this.finished = true;
      }

      // Recomputed each frame and kept true only if no count needed another step, so without a
      // skip a score of 1500 takes 1500 frames to show in full.
      this.finished = true;
      if (this.shownPerfect < GameScreen.perfectCount) {
         ++this.shownPerfect;
         this.finished = false;
      }

      if (this.shownGood < GameScreen.goodCount) {
         ++this.shownGood;
         this.finished = false;
      }

      if (this.shownMiss < GameScreen.missCount) {
         ++this.shownMiss;
         this.finished = false;
      }

      if (this.shownMaxCombo < GameScreen.maxCombo) {
         ++this.shownMaxCombo;
         this.finished = false;
      }

      if (this.shownScore < GameScreen.score) {
         ++this.shownScore;
         this.finished = false;
      }

   }

   /**
    * Later draws cover earlier ones: endImage goes over the cover image, and the song atlas is drawn last.
    */
   public final void render(Graphics graphics) {
      this.cover.drawFrame(graphics, 0, this.offsetX + 96, this.offsetY + 14);
      this.endImage.drawFrame(graphics, 0, this.offsetX, this.offsetY);
      // Rows are right-aligned to offsetX + 160 by the atlas text width, 17 pixels apart from
      // offsetY + 108.
      Painter.drawText(graphics, String.valueOf(this.shownPerfect), this.offsetX + 160 - Painter.atlasTextWidth(String.valueOf(this.shownPerfect)), this.offsetY + 108);
      Painter.drawText(graphics, String.valueOf(this.shownGood), this.offsetX + 160 - Painter.atlasTextWidth(String.valueOf(this.shownGood)), this.offsetY + 108 + 17);
      Painter.drawText(graphics, String.valueOf(this.shownMiss), this.offsetX + 160 - Painter.atlasTextWidth(String.valueOf(this.shownMiss)), this.offsetY + 108 + 34);
      Painter.drawText(graphics, String.valueOf(this.shownMaxCombo), this.offsetX + 160 - Painter.atlasTextWidth(String.valueOf(this.shownMaxCombo)), this.offsetY + 108 + 51);
      Painter.drawText(graphics, String.valueOf(this.shownScore), this.offsetX + 160 - Painter.atlasTextWidth(String.valueOf(this.shownScore)), this.offsetY + 108 + 68);
      // The frame index equals the song index, because initResources appends the title images in
      // song order.
      this.songs.drawFrame(graphics, GameScreen.selectedSong, this.offsetX + 67, this.offsetY + 92);
   }

   public ResultScreen() {
      this.offsetX = GameCanvas.viewX;
      // The whole layout sits 6 pixels above the game area's top.
      this.offsetY = GameCanvas.viewY - 6;
      this.finished = false;
      this.initResources();
      GameMIDlet.frameDelay = 10;
      GameCanvas.inputEnabled = true;
      GameCanvas.updateEnabled = true;
      GameCanvas.renderEnabled = true;
      GameCanvas.frameCount = 0;
   }

   private void initResources() {
      int songIndex = 0;
      this.endImage = new Atlas(null, 1);
      this.endImage.appendImage(ResourceLoader.loadImage("/ui.pak", "end.png"));
      this.endImage.build();
      this.cover = new Atlas(null, 1);
      this.cover.appendImage(ResourceLoader.loadImage("/song/" + GameScreen.songCovers[GameScreen.selectedSong]));
      this.cover.build();
      this.mainText = new Atlas(null, ResourceLoader.readPak("/maintext.pak").length);
      this.mainText.load("/maintext.pak");
      this.mainText.build();
      // This runs in the constructor, before the first render draws the counts with the atlas text
      // calls.
      Painter.selectFont(this.mainText, 2, 0);
      // Each atlas is sized to the number of images then added to it, and build follows the last
      // addition.
      this.songs = new Atlas(null, GameScreen.songCount);

      for(; songIndex < GameScreen.songCount; ++songIndex) {
         this.songs.appendImage(ResourceLoader.loadImage("/song/" + GameScreen.songTitleImages[songIndex]));
      }

      this.songs.build();
   }
}
