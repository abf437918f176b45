/*
 * Loads the menu art, reads the saved settings record into the MainMenu and GameScreen statics,
 * and lets the player cycle through six items. Confirming an item blinks its label for 12 frames,
 * then switches screen or requests exit. writeSave is also called from other screens to persist
 * settings, and it needs saved to have been created by loadSave first.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu implements GameScreen2 {
    /**
     * 128-byte settings record; null until loadSave runs.
     */
    public static byte saved[];

    public static int musicVolume = 100;
    public static int soundVolume = 100;

    public int areaX = GameCanvas.viewX;
    public int areaY = GameCanvas.viewY;
    public int areaWidth = GameCanvas.gameWidth;
    public int areaHeight = GameCanvas.gameHeight;

    public static int item = 0;
    public static int itemCount = 6;

    public Atlas menuBackground;
    public Atlas menuText;

    public boolean confirming = false;
    public int blinkTimer = 0;

    private void loadResources() {
        menuBackground = new Atlas(null, 1);
        menuBackground.appendImage(ResourceLoader.loadImage("/ui.pak", "menu.png"));
        menuBackground.build();

        menuText = new Atlas(null, ResourceLoader.readPak("/menutext.pak").length);
        menuText.load("/menutext.pak");
        menuText.build();

        ResourceLoader.release();
    }

    public void update() {
        if (!confirming) {
            if (GameCanvas.isKeyPressed(327680)) {
                // Starts the confirm blink; item keys are ignored until the switch.
                blinkTimer = 11;
                confirming = true;
            }
            if (GameCanvas.isKeyPressed(16384)) {
                // Items wrap both ways, so moving up from 0 selects 5.
                item--;
                if (item < 0) {
                    item = itemCount - 1;
                }
            }
            if (GameCanvas.isKeyPressed(32768)) {
                item++;
                item %= itemCount;
            }
        } else {
            // The post-decrement from 11 reads 11 down to 0, so the switch happens on the 12th
            // frame of confirming.
            if (blinkTimer-- < 1) {
                switch (item) {
                case 0:
                    GameCanvas.switchScreen(10);
                    break;
                case 1:
                    GameCanvas.switchScreen(9);
                    break;
                case 2:
                    GameCanvas.switchScreen(8);
                    break;
                case 3:
                    GameCanvas.switchScreen(3);
                    break;
                case 4:
                    GameCanvas.switchScreen(5);
                    break;
                case 5:
                    GameMIDlet.exitRequested = true;
                    break;
                // Reached only when item is outside 0..5.
                default:
                    GameCanvas.switchScreen(2);
                }
            }
        }
    }

    public void render(Graphics g) {
        menuBackground.drawFrame(g, 0, areaX, areaY);
        // Item labels start at frame 2; frames 0 and 1 are the arrows drawn beside the label.
        int currentItem = item + 2;

        // While confirming, the label is drawn only on even timer values, so it flashes. At rest
        // the timer is 0 and the label stays visible.
        if (blinkTimer % 2 == 0) {
            menuText.drawFrame(g, currentItem,
                    areaX + ((areaWidth - menuText.widthOf(currentItem)) / 2),
                    areaY + areaHeight - (menuText.heightOf(currentItem) + 8));
        }
        // The two arrows sit 8 pixels to either side of the label and move in opposite directions
        // by the same wave offset.
        menuText.drawFrame(g, 0,
                areaX + ((areaWidth - menuText.widthOf(currentItem)) / 2) - menuText.widthOf(0) - 8 - (MathUtil.wave(10 * GameCanvas.frameCount)) / 72,
                areaY + areaHeight - (menuText.heightOf(0) + 8));
        menuText.drawFrame(g, 1,
                areaX + ((areaWidth + menuText.widthOf(currentItem)) / 2) + 8 + (MathUtil.wave(10 * GameCanvas.frameCount)) / 72,
                areaY + areaHeight - (menuText.heightOf(1) + 8));
    }

    private static void loadSave() {
        saved = ResourceLoader.readRecord();
        // A missing record, or one that is not 128 bytes, is replaced by defaults and written
        // back.
        if (saved == null || saved.length != 128) {
            System.out.println("RMS Data Init ");
            saved = new byte[128];

            for (int i = 0; i < 128; ++i) {
                saved[i] = 0;
            }
            // Layout: 0 music volume, 1 sound volume, 10-14 laneKeys per lane, 20 speedLevel, 21
            // keyMode, 22 hideHints. writeSave uses the same offsets.
            saved[0] = 100;
            saved[1] = 100;
            saved[10] = 4;
            saved[11] = 1;
            saved[12] = 5;
            saved[13] = 3;
            saved[14] = 6;
            saved[20] = 5;
            saved[21] = 3;
            saved[22] = 0;

            ResourceLoader.writeRecord(saved);
        }
        // Only the lane keys are range-checked (0-9, the values GameScreen maps to masks); the
        // other values are taken as stored.
        musicVolume = saved[0];
        soundVolume = saved[1];
        for (int i = 0; i < 5; ++i) {
            if (saved[10 + i] >= 0 && saved[10 + i] < 10) {
                GameScreen.laneKeys[i] = saved[10 + i];
            }
        }
        GameScreen.speedLevel = saved[20];
        GameScreen.keyMode = saved[21];
        GameScreen.hideHints = saved[22];
        System.out.println("Save Loaded ");
    }

    public static void writeSave() {
        // Uses the same offsets as loadSave, narrowing each value to a byte.
        saved[0] = (byte) musicVolume;
        saved[1] = (byte) soundVolume;
        saved[10] = (byte) GameScreen.laneKeys[0];
        saved[11] = (byte) GameScreen.laneKeys[1];
        saved[12] = (byte) GameScreen.laneKeys[2];
        saved[13] = (byte) GameScreen.laneKeys[3];
        saved[14] = (byte) GameScreen.laneKeys[4];
        saved[20] = (byte) GameScreen.speedLevel;
        saved[21] = (byte) GameScreen.keyMode;
        saved[22] = (byte) GameScreen.hideHints;

        ResourceLoader.writeRecord(saved);
    }

    /**
     * loadSave runs on every construction, so each return to the menu reloads the record into the
     * statics.
     */
    public MainMenu() {
        loadResources();
        GameMIDlet.frameDelay = 50;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
        loadSave();
    }
}
