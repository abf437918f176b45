/*
 * Runs one play session of a lane-based rhythm game. The constructor turns saved key settings into
 * input masks and calls resetGame, which opens the selected song's MIDI player and ChartPlayer.
 * Each frame, update handles the volume keys, starts the music once the two-second lead-in ends,
 * and calls updateNotes. updateNotes feeds key presses to the chart, advances it by wall-clock
 * time and copies its note columns into five screen lanes for render. onHit and onMiss belong to
 * the object handed to ChartPlayer; they change the static score and life counters, which
 * syncStats pushes to RhythmGame.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements GameScreen2 {
    /**
     * The clip starts 6 pixels above the view and is 6 pixels taller, so its bottom edge stays at
     * viewY + gameHeight.
     */
    private final int clipX = GameCanvas.viewX;
    private final int clipY = GameCanvas.viewY - 6;
    private final int clipWidth = GameCanvas.gameWidth;
    private final int clipHeight = GameCanvas.gameHeight + 6;

    private int laneCount = 5;

    /**
     * Key index (0-9) per screen lane. The constructor turns each into the bit mask 1 << value, so
     * the default 4 becomes 0x10; MainMenu loads and saves these.
     */
    public static int[] laneKeys = { 4, 1, 5, 3, 6 };
    public int[] keyMasks = new int[5];

    /**
     * resetGame uses 3 chart columns when this is 2 or 3, and 5 for any other value.
     */
    public static int keyMode = 0;
    /**
     * Index into speedTable (0-10), and also a score multiplier in tenths in onHit.
     */
    public static int speedLevel = 5;
    public static int hideHints = 0;
    /**
     * Chart scroll speed indexed by speedLevel; the default level 5 gives 100.
     */
    private static final int[] speedTable = { 5, 20, 40, 60, 80, 100, 200, 400, 600, 800, 1000 };

    /**
     * Parallel arrays filled by loadSongs, one entry per song, indexed by selectedSong.
     */
    public static int[] songStartBeats;
    public static int[] songEndBeats;
    public static String[] songTitles;
    public static String[] songCovers;
    public static String[] songMidiFiles;
    public static String[] songChartFiles;
    public static String[] songTitleImages;
    public static int selectedSong = 0;
    public static int songCount;
    public long startTime;
    public long elapsedTime;
    public long now;
    public long lastTime;
    public int[][] currentNotes;
    /**
     * Note arrays per screen lane (0-4), rebuilt every frame by updateNotes. A lane with no chart
     * column points at a one-entry placeholder.
     */
    public int[][] laneNotes = new int[5][];

    /**
     * Set to 100 on a perfect and 60 on a good, then decayed in updateNotes; syncStats copies it
     * to RhythmGame.rhythmValue.
     */
    public static int hitEffectTimer;
    public static int combo;
    /**
     * Starts at 60, gains 1 per hit and loses 2 per miss; only the upper bound of 100 is applied,
     * in syncStats.
     */
    public static int life;
    public static int maxCombo;
    public static int goodCount;
    public static int perfectCount;
    public static int missCount;
    public static int score;
    public static int musicVolume;
    /**
     * Frames to keep running after the music stops; see update.
     */
    public int exitTimer = 20;

    public ChartPlayer chart;
    public boolean started = false;
    public Random random = new Random();
    public Image buffer;

    public static Atlas backgroundSprite;
    public static Atlas noteSprite;
    public static int backgroundFrames;
    public int backgroundIndex = 0;

    /**
     * Needs backgroundFrames from loadStage(2); a value of 0 makes the modulo throw
     * ArithmeticException.
     */
    public void pickBackground() {
        backgroundIndex = Math.abs(random.nextInt()) % backgroundFrames;
    }

    /**
     * lane is a chart column; laneTargets turns it into the screen lane that shows feedback type
     * 3.
     */
    public void onMiss(int lane) {
        combo = 0;
        missCount++;
        life -= 2;
        RhythmGame.startFeedback(3, laneTargets[laneCount - 1][lane]);
    }

    /**
     * Grades by absolute timing error: under 50 is a perfect, under 150 a good, and anything else
     * is a miss with the same effects as onMiss. combo rises before scoring, so at speedLevel 5 a
     * perfect that brings combo to 10 adds 5 * 12 * 5 / 10 = 30.
     */
    public void onHit(int lane, int timingError) {
        if (Math.abs(timingError) < 50) {
            combo++;
            perfectCount++;
            life++;
            // The bonus is added only if the total stays below 99999999; otherwise score is left
            // as it was.
            if (score + 5 * (combo + 2) * speedLevel / 10 < 99999999) {
                score += 5 * (combo + 2) * speedLevel / 10;
            }
            RhythmGame.startFeedback(4, laneTargets[laneCount - 1][lane]);
            hitEffectTimer = 100;
        } else if (Math.abs(timingError) < 150) {
            combo++;
            goodCount++;
            life++;
            // A good uses combo + 1 instead of combo + 2, so the same case adds 5 * 11 * 5 / 10 =
            // 27.
            if (score + 5 * (combo + 1) * speedLevel / 10 < 99999999) {
                score += 5 * (combo + 1) * speedLevel / 10;
            }
            RhythmGame.startFeedback(1, laneTargets[laneCount - 1][lane]);
            hitEffectTimer = 60;
        } else {
            combo = 0;
            missCount++;
            life -= 2;
            RhythmGame.startFeedback(3, laneTargets[laneCount - 1][lane]);
        }
    }

    public void render(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        backgroundSprite.drawFrame(g, backgroundIndex, clipX + 76, clipY);

        // laneNotes must already hold this frame's per-lane arrays from updateNotes.
        RhythmGame.drawScene(g, laneNotes);

        // Lane hints show only when hideHints is 0, for the first 180 frames, toggling every 10
        // frames. Each hint is centred on its lane using frame 0's size.
        if (hideHints == 0 && GameCanvas.frameCount < 180) {
            if (GameCanvas.frameCount % 10 == 0) {
                blinkOn = !blinkOn;
            }
            if (blinkOn) {
                for (int i = 0; i < 5; ++i) {
                    // laneKeys[i] doubles as the frame index, so each hint draws the sprite for
                    // that lane's key.
                    noteSprite.drawFrame(g, laneKeys[i],
                            clipX + RhythmGame.getLaneX(i) - (noteSprite.widthOf(0) >> 1),
                            clipY + RhythmGame.getLaneY(i) - (noteSprite.heightOf(0) >> 1));
                }
            }
        }
    }

    /**
     * Input is handed to the chart before chart.update advances the clock. The chart's columns are
     * then mapped onto the screen lanes.
     */
    private void updateNotes() {
        // Shared placeholder holding a single Integer.MAX_VALUE entry, used for every lane with no
        // chart column.
        int[] offscreenLane = { Integer.MAX_VALUE };

        for (int lane = 0; lane < 5; ++lane) {
            if (chart.autoPlay) {
                if (chart.judge(lane) != -1) {
                    RhythmGame.startLane(laneTargets[laneCount - 1][lane]);
                }
            } else {
                // Key slots are screen lanes, so the raw slot is lit. The press goes to the chart
                // column from keyColumns, where 5 marks a slot with no column.
                if (GameCanvas.isKeyHeld(keyMasks[lane])) {
                    RhythmGame.startLane(lane);
                }
                if (GameCanvas.isKeyPressed(keyMasks[lane])) {
                    chart.press(keyColumns[laneCount - 1][lane]);
                }
            }
        }

        // elapsedTime adds up wall-clock deltas from the -2000 set in resetGame, so the chart sees
        // negative time during the lead-in.
        now = System.currentTimeMillis();
        elapsedTime += now - lastTime;
        lastTime = now;
        chart.update(elapsedTime);
        currentNotes = chart.notes;
        // Every lane is reset to the placeholder first, so the lanes a 3-column chart leaves
        // unused (1 and 3) show no notes.
        for (int i = laneNotes.length - 1; i >= 0; --i) {
            laneNotes[i] = offscreenLane;
        }
        // Chart column i goes to screen lane laneTargets[laneCount - 1][i]; with 3 columns, column
        // 1 lands on lane 2.
        for (int i = laneCount - 1; i >= 0; --i) {
            laneNotes[laneTargets[laneCount - 1][i]] = currentNotes[i];
        }
        // syncStats sets RhythmGame's fields before RhythmGame.update, so the update works from
        // this frame's counters.
        syncStats();
        RhythmGame.update();

        // Drops by 4 per frame and stops once it is 4 or below; from 100 or 60 it settles at 4.
        if (hitEffectTimer > 4) {
            hitEffectTimer -= 4;
        }
    }

    /**
     * The music starts once elapsedTime reaches 0, and the end-of-song and exit checks run before
     * input. An exit requested by key press is handled on the next frame, after this frame's
     * updateNotes.
     */
    public void update() {
        try {
            // Held keys 16384 and 32768 move the volume by 1 per frame within 0..100.
            if (GameCanvas.isKeyHeld(16384) && musicVolume > 0) {
                --musicVolume;
                GameCanvas.primaryLayer.setVolume(musicVolume);
            }
            if (GameCanvas.isKeyHeld(32768) && musicVolume < 100) {
                ++musicVolume;
                GameCanvas.primaryLayer.setVolume(musicVolume);
            }
            if (!started && elapsedTime >= 0) {
                startMusic();
            }
            if (!GameCanvas.primaryLayer.isPlaying() && started) {
                GameCanvas.primaryLayer.advance();
                // The post-decrement from 20 reads 20 down to -1, so the exit fires on the 22nd
                // frame after playback stops.
                if (exitTimer-- < 0) {
                    GameCanvas.paused = true;
                }
            }
            // paused works as the exit signal here: the session volume is saved through MainMenu,
            // the player is closed and the screen switches to 7.
            if (GameCanvas.paused) {
                GameCanvas.paused = false;
                MainMenu.musicVolume = musicVolume;
                MainMenu.writeSave();
                GameCanvas.primaryLayer.close();
                GameCanvas.primaryLayer = null;
                GameCanvas.switchScreenWithMessage(7, "统计成绩中...");
                return;
            }
            if (GameCanvas.isKeyPressed(458752)) {
                GameCanvas.paused = true;
            }
            updateNotes();
        } catch (RuntimeException e) {
            e.printStackTrace();
            GameCanvas.primaryLayer.close();
            GameCanvas.primaryLayer = null;
            GameCanvas.switchScreenWithMessage(7, "");
        }
    }

    // Screen lane of each chart column, by lane count
    private static final int[][] laneTargets = {
            { 2 },
            { 1, 3 },
            { 0, 2, 4 },
            { 0, 1, 3, 4 },
            { 0, 1, 2, 3, 4 }
    };

    // Chart column pressed by each key slot, by lane count
    private static final int[][] keyColumns = {
            { 5, 5, 0, 5, 5 },
            { 5, 0, 5, 1, 5 },
            { 0, 5, 1, 5, 2 },
            { 0, 1, 5, 2, 3 },
            { 0, 1, 2, 3, 4 }
    };

    /**
     * Blink state of the lane hints, flipped by render.
     */
    public boolean blinkOn = true;

    /**
     * The song arrays and backgroundFrames must be loaded first, because resetGame reads the
     * former and pickBackground divides by the latter.
     */
    public GameScreen() {
        GameMIDlet.frameDelay = 30;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
        GameCanvas.frameCount = 0;
        exitTimer = 20;
        RhythmGame.setOffset(clipX, clipY);
        // laneKeys always has 5 entries, so this is 5 whatever keyMode is.
        RhythmGame.setLaneCount(laneKeys.length);
        buffer = Image.createImage(clipWidth, clipHeight);
        buffer.getGraphics();
        started = false;
        // laneKeys values outside 0..9 leave that lane's mask at 0.
        for (int i = 0; i < 5; ++i) {
            // Key index k maps to mask 1 << k; for example, 5 gives 0x20.
            switch (laneKeys[i]) {
            case 0:
                keyMasks[i] = 0x1;
                break;
            case 1:
                keyMasks[i] = 0x2;
                break;
            case 2:
                keyMasks[i] = 0x4;
                break;
            case 3:
                keyMasks[i] = 0x8;

                break;
            case 4:
                keyMasks[i] = 0x10;

                break;
            case 5:
                keyMasks[i] = 0x20;
                break;
            case 6:
                keyMasks[i] = 0x40;
                break;
            case 7:
                keyMasks[i] = 0x80;
                break;
            case 8:
                keyMasks[i] = 0x100;
                break;
            case 9:
                keyMasks[i] = 0x200;
                break;
            }
        }
        // resetGame sets laneCount and builds the players and the chart before RhythmGame is
        // reset.
        resetGame();
        RhythmGame.reset();
        pickBackground();
    }

    /**
     * timeValue is elapsedTime * 100 / chart.length in long arithmetic, so it is negative during
     * the lead-in. For example, elapsed 30000 with length 120000 gives 25.
     */
    private void syncStats() {
        if (maxCombo < combo) {
            maxCombo = combo;
        }
        RhythmGame.rhythmValue = hitEffectTimer;
        RhythmGame.comboCount = combo;
        if (life > 100) {
            life = 100;
        }
        RhythmGame.maxValue = life;
        RhythmGame.timeValue = (int) ((elapsedTime * 100L) / chart.length);
    }

    /**
     * Zeroes the counters, picks 3 or 5 columns from keyMode and opens the song's MIDI and chart
     * files under /song/. elapsedTime starts at -2000, so update waits that long before starting
     * the music. selectedSong must index the loadSongs arrays, and speedLevel must be 0..10.
     */
    private void resetGame() {
        combo = hitEffectTimer = goodCount = maxCombo = missCount = perfectCount = score = 0;
        life = 60;
        if (keyMode == 3 || keyMode == 2) {
            laneCount = 3;
        } else {
            laneCount = 5;
        }
        GameCanvas.primaryLayer = new MidiPlayer("/song/" + songMidiFiles[selectedSong], "audio/midi", 1);
        GameCanvas.secondaryLayer = new MidiPlayer();
        musicVolume = MainMenu.musicVolume;
        GameCanvas.primaryLayer.setVolume(musicVolume);
        // 0x10000 >> 12 evaluates to 16.
        chart = new ChartPlayer(this, "/song/" + songChartFiles[selectedSong], laneCount, 0x10000 >> 12);
        chart.autoPlay = false;
        chart.scrollSpeed = speedTable[speedLevel];
        startTime = System.currentTimeMillis();
        elapsedTime = -2000L;
        lastTime = startTime;
        now = startTime;
    }

    private void startMusic() {
        GameCanvas.primaryLayer.start();
        started = true;
    }

    /**
     * Loads up to 12 song entries from the XML into Sprite slots keyed "djz0" to "djz11". Slots
     * whose tag starts with "djz" are kept in slot order and copied into the parallel song arrays.
     * If slots 0, 2 and 5 qualify, songCount is 3 and song begins {0, 2, 5}.
     */
    private static void loadSongs(String path) {
        Sprite[] levels;
        int[] song = new int[12];
        int sortCount = 0;
        int i = 0;
        Hashtable map = new Hashtable();
        levels = new Sprite[12];
        for (int k = 0; k < 12; k++) {
            song[k] = -1;
            levels[k] = new Sprite();
            map.put("djz" + k, String.valueOf(k));
        }
        new SpriteConfig().load(path, levels, map);
        SpriteConfig.finish();

        for (i = 0; i < 12; i++) {
            if (levels[i].tag == null || !levels[i].tag.startsWith("djz")) {
                continue;
            }
            song[sortCount] = i;
            sortCount++;
        }
        songCount = sortCount;
        songStartBeats = new int[songCount];
        songEndBeats = new int[songCount];
        songTitles = new String[songCount];
        songCovers = new String[songCount];
        songMidiFiles = new String[songCount];
        songChartFiles = new String[songCount];
        songTitleImages = new String[songCount];

        for (i = 0; i < songCount; ++i) {
            songStartBeats[i] = levels[song[i]].startBeat;
            songEndBeats[i] = levels[song[i]].endBeat;
            songTitles[i] = levels[song[i]].title;
            songMidiFiles[i] = levels[song[i]].midiFile;
            songCovers[i] = levels[song[i]].cover;
            songChartFiles[i] = levels[song[i]].chartFile;
            songTitleImages[i] = levels[song[i]].titleImage;
        }
    }

    /**
     * Loads one resource group per call: 0 the songs, 1 the RhythmGame skin, 2 the background
     * frames, 3 the note and hint sprites. Other values match no case.
     */
    public static void loadStage(int stage) {
        switch (stage) {
        case 0:
            loadSongs("/song/song.xml");
            break;
        case 1:
            RhythmGame.init("/skin.pak", "/skin.xml");
            break;
        case 2:
            // The pak entry count becomes backgroundFrames, the modulus later used in
            // pickBackground.
            backgroundFrames = ResourceLoader.readPak("/bga.pak").length;
            backgroundSprite = new Atlas(null, backgroundFrames);
            backgroundSprite.load("/bga.pak");
            break;
        case 3:
            noteSprite = new Atlas(null, ResourceLoader.readPak("/maintext.pak").length);
            noteSprite.load("/maintext.pak");
            noteSprite.build();
            break;
        }
    }
}
