/*
 * Runs the song-select screen. The constructor loads every menu image into atlases and then turns
 * on updating and drawing. update reads keys to leave the screen or to move the song choice, and
 * render draws the cover, title, settings and song details for GameScreen.selectedSong. The choice
 * and the settings live in static GameScreen fields; this screen only reads them, except
 * selectedSong, which it changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen2 {

    // Menu assets and layout state
    public int originX = GameCanvas.viewX;
    public int originY = GameCanvas.viewY - 6;

    public Atlas titleAtlas;
    public Atlas textAtlas;
    public Atlas modeAtlas;
    public Atlas coverAtlas;
    public Atlas titleTextAtlas;

    /**
     * Assets are loaded before updating and drawing are enabled, so the first frame finds built
     * atlases. frameCount restarts at 0, so the arrow sway in render starts from the same phase
     * each time.
     */
    public MenuScreen() {
        loadAssets();
        GameMIDlet.state = 10;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
    }

    @Override
    public final void update() {
        if (GameCanvas.isKeyPressed(327680)) {
            GameCanvas.switchScreenWithMessage(128, "\u8bfb\u53d6\u4e2d...");
        }
        if (GameCanvas.isKeyPressed(131072)) {
            GameCanvas.switchScreenWithMessage(2, "\u8bfb\u53d6\u4e2d...");
        }

        // The choice wraps at both ends of songTitles: with four titles, stepping back from 0
        // gives 3 and stepping forward from 3 gives 0.
        if (GameCanvas.isKeyPressed(16384)) {
            if (GameScreen.selectedSong > 0) {
                GameScreen.selectedSong--;
            } else {
                GameScreen.selectedSong = GameScreen.songTitles.length - 1;
            }
        }
        if (GameCanvas.isKeyPressed(32768)) {
            if (GameScreen.selectedSong < GameScreen.songTitles.length - 1) {
                GameScreen.selectedSong++;
            } else {
                GameScreen.selectedSong = 0;
            }
        }
    }

    @Override
    public final void render(Graphics g) {
        // The cover is drawn before title frame 0, so the title frame is painted over it.
        coverAtlas.drawFrame(g, GameScreen.selectedSong, originX + 13, originY + 10);
        titleAtlas.drawFrame(g, 0, originX, originY);

        Painter.drawText(g, String.valueOf(GameScreen.speedLevel), originX + 38, originY + 102);
        // keyMode is read as two separate flags: 3 picks mode frames 0 and 2, 2 picks 0 and 3, 1
        // picks 1 and 2, and any other value picks 1 and 3. Frame numbers follow the append order
        // in loadAssets.
        if (GameScreen.keyMode == 3 || GameScreen.keyMode == 2) {
            modeAtlas.drawFrame(g, 0, originX + 38, originY + 119);
        } else {
            modeAtlas.drawFrame(g, 1, originX + 38, originY + 119);
        }
        if (GameScreen.keyMode == 3 || GameScreen.keyMode == 1) {
            modeAtlas.drawFrame(g, 2, originX + 38, originY + 138);
        } else {
            modeAtlas.drawFrame(g, 3, originX + 38, originY + 138);
        }
        Painter.drawText(g, String.valueOf(GameScreen.songEndBeats[GameScreen.selectedSong]), originX + 38, originY + 153);

        titleTextAtlas.drawFrame(g, GameScreen.selectedSong, originX + 8, originY + 86);
        // The two arrow frames shift in opposite directions by the same wave value, so they sway
        // toward and away from each other. They are drawn only when there is more than one song.
        if (GameScreen.songCount > 1) {
            titleAtlas.drawFrame(g, 1, originX + 6 + MathUtil.wave(GameCanvas.frameCount * 10) / 64, originY + 40);
            titleAtlas.drawFrame(g, 2, originX + 86 - MathUtil.wave(GameCanvas.frameCount * 10) / 64, originY + 41);
        }
    }

    /**
     * Each atlas is filled and then built before any drawFrame. The cover and title-text atlases
     * take one image per song in songCount order, so frame n belongs to song n, which is the
     * selectedSong index render uses.
     */
    private void loadAssets() {
        titleAtlas = new Atlas(ResourceLoader.loadImage("/ui.pak", "title.png"), 3);
        titleAtlas.prepare();
        titleAtlas.appendImage(ResourceLoader.loadImage("/ui.pak", "bit_l.png"));
        titleAtlas.appendImage(ResourceLoader.loadImage("/ui.pak", "bit_r.png"));
        titleAtlas.build();

        String[] entries = ResourceLoader.readPak("/maintext.pak");
        textAtlas = new Atlas(null, entries.length);
        textAtlas.load("/maintext.pak");
        textAtlas.build();
        // Painter.drawText in render uses the font chosen here; RhythmGame also calls
        // Painter.selectFont with its own atlas.
        Painter.selectFont(textAtlas, 2, 0);

        entries = ResourceLoader.readPak("/modetext.pak");
        modeAtlas = new Atlas(null, entries.length);
        modeAtlas.appendImage(ResourceLoader.loadImage("/modetext.pak", "zKey3.png"));
        modeAtlas.appendImage(ResourceLoader.loadImage("/modetext.pak", "zKey5.png"));
        modeAtlas.appendImage(ResourceLoader.loadImage("/modetext.pak", "zLEZ.png"));
        modeAtlas.appendImage(ResourceLoader.loadImage("/modetext.pak", "zLHD.png"));
        modeAtlas.build();

        coverAtlas = new Atlas(null, GameScreen.songCount);
        for (int i = 0; i < GameScreen.songCount; i++) {
            Image img = ResourceLoader.loadImage("/song/" + GameScreen.songCovers[i]);
            coverAtlas.appendImage(img);
        }
        coverAtlas.build();

        titleTextAtlas = new Atlas(null, GameScreen.songCount);
        for (int i = 0; i < GameScreen.songCount; i++) {
            titleTextAtlas.appendImage(ResourceLoader.loadImage("/song/" + GameScreen.songTitleImages[i]));
        }
        titleTextAtlas.build();
    }
}
