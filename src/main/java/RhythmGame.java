/*
 * Draws a rhythm game's playfield from a text config and an image pak. init maps config keys to 40
 * sprite slots, SpriteConfig fills those sprites, and buildAtlas loads each distinct image name
 * once into one shared atlas. Each frame, update copies the gauge values into their sprites, and
 * drawScene paints the background, gauges, lane keys, notes and hit feedback in that order.
 * startLane and startFeedback rewind counters that the draw methods advance once per drawn frame,
 * and reset parks them so nothing plays. All state is static, so one playfield exists at a time.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RhythmGame {
    /**
     * Incremented by update; while maxValue is 100 or more, its lowest bit alternates between the
     * two max-text frames.
     */
    public static int frameTick = 0;
    /**
     * Sprite slots are indexed by the SPRITE_ constants and created in init, so every other method
     * needs init to have run with non-null file names.
     */
    public static Sprite[] elements;
    /**
     * The atlas is shared by all sprites; a sprite's frameIndices hold positions in this atlas,
     * not in its own names list.
     */
    public static Atlas atlas;
    /**
     * The offset is added to every drawn position, so it moves the whole playfield without
     * changing any sprite coordinates.
     */
    public static int offsetX;
    public static int offsetY;
    public static final int SPRITE_MAIN = 0;
    public static final int SPRITE_MAX_GAUGE = 1;
    public static final int SPRITE_MAX_ELEMENT = 2;
    public static final int SPRITE_TIME_GAUGE = 3;
    public static final int SPRITE_TIME_ELEMENT = 4;
    public static final int SPRITE_RHYTHM_GAUGE = 5;
    public static final int SPRITE_RHYTHM_ELEMENT = 6;
    /**
     * The key, flash and pos groups each take five consecutive slots, one per lane: keys use 7 to
     * 11, flashes 12 to 16 and pos 17 to 21, so lane i of a group is the group's first slot plus
     * i. Slots 35 to 39 have no constant, but they are still created and scanned by buildAtlas.
     */
    public static final int SPRITE_KEY_1 = 7;
    public static final int SPRITE_FLASH_1 = 12;
    public static final int SPRITE_POS_1 = 17;
    public static final int SPRITE_MAX_TEXT = 22;
    public static final int SPRITE_COOL_TEXT = 23;
    public static final int SPRITE_GOOD_TEXT = 24;
    public static final int SPRITE_PERFECT_TEXT = 25;
    public static final int SPRITE_BAD_TEXT = 26;
    public static final int SPRITE_MISS_TEXT = 27;
    public static final int SPRITE_COMBO_TEXT = 28;
    public static final int SPRITE_NUM_TEXT = 29;
    public static final int SPRITE_SPARK_1 = 30;
    public static final int SPRITE_SPARK_2 = 31;
    public static final int SPRITE_SPARK_3 = 32;
    public static final int SPRITE_SPARK_4 = 33;
    public static final int SPRITE_SPARK_5 = 34;
    /**
     * These per-lane counters and flags have five entries each, so laneCount must stay at most 5.
     */
    public static int[] laneFrames = new int[5];
    public static int[] flashFrames = new int[5];
    public static int[] sparkFrames = new int[5];
    /**
     * The draw code clears these flags once their animation has shown its last frame, so each
     * animation stops itself.
     */
    public static boolean feedbackActive = false;
    public static boolean numberActive = false;
    public static boolean comboActive = false;
    public static boolean[] laneActive = new boolean[5];
    public static boolean[] flashActive = new boolean[5];
    public static boolean[] sparkActive = new boolean[5];
    /**
     * feedbackType picks the judgement sprite in drawFeedback: 0 cool, 1 good, 2 bad, 3 miss, 4
     * perfect.
     */
    public static int feedbackType;
    /**
     * update copies these gauge values into each sprite's percent, and drawGauge clamps them to
     * 0..100. A maxValue of 100 or more also makes the max text blink.
     */
    public static int maxValue;
    public static int rhythmValue;
    public static int comboCount;
    public static int timeValue;
    /**
     * This is the number of lanes drawn, cleared and wrapped by startLane's modulo, so it must be
     * between 1 and 5.
     */
    public static int laneCount = 5;
    /**
     * comboTick, feedbackTick and numberIndex are positions inside their animations. startFeedback
     * sets them to 0, and reset sets them to Integer.MAX_VALUE.
     */
    public static int comboTick;
    public static int feedbackTick;
    public static int numberIndex;

    /**
     * Must run after config.load, because it reads each sprite's names and active flag. It fills
     * widths, heights and frameIndices for active sprites only.
     */
    private static void buildAtlas(String atlasFile) {
        int total = 0;
        int i = 0;
        Sprite spr;
        Hashtable file = new Hashtable();
        // First pass: count the atlas slots needed for all distinct image names
        for (int i2 = 39; i2 >= 0; i2--) {
            spr = elements[i2];
            if (spr.names != null) {
                switch (i2) {
                    case SPRITE_NUM_TEXT:
                        // digit images are split into ten frames each
                        for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                            if (!file.containsKey(spr.names[i3])) {
                                file.put(spr.names[i3], new Integer(i));
                                i += 10;
                            }
                        }
                        break;
                    default:
                        for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                            if (!file.containsKey(spr.names[i3])) {
                                file.put(spr.names[i3], new Integer(i));
                                i++;
                            }
                        }
                        break;
                }
            }
        }
        atlas = new Atlas(null, i);
        Hashtable table = new Hashtable();
        // Second pass: load each distinct image once and share its slot between sprites
        for (int i2 = 39; i2 >= 0; i2--) {
            spr = elements[i2];
            // Inactive sprites are given no widths, heights or frame indices.
            if (spr.active) {
                spr.widths = new int[spr.names.length];
                spr.heights = new int[spr.names.length];
                // The text, spark and default branches load images in the same way, with each new
                // name taking one frame; only num_text differs. A name seen before reuses its
                // recorded index and reads its size back from the atlas, so sprites that share an
                // image share one frame.
                switch (i2) {
                    case SPRITE_COOL_TEXT:
                    case SPRITE_GOOD_TEXT:
                    case SPRITE_PERFECT_TEXT:
                    case SPRITE_BAD_TEXT:
                    case SPRITE_MISS_TEXT:
                    case SPRITE_COMBO_TEXT:
                            for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                                if (!table.containsKey(spr.names[i3])) {
                                    table.put(spr.names[i3], new Integer(total));
                                    atlas.appendImage(ResourceLoader.loadImage(atlasFile, spr.names[i3]));
                                    spr.heights[i3] = atlas.heightOf(total);
                                    spr.widths[i3] = atlas.widthOf(total);
                                    spr.frameIndices[i3] = total++;
                                } else {
                                    spr.frameIndices[i3] = ((Integer)table.get(spr.names[i3])).intValue();
                                    spr.heights[i3] = atlas.heightOf(spr.frameIndices[i3]);
                                    spr.widths[i3] = atlas.widthOf(spr.frameIndices[i3]);
                                }
                            }
                            break;
                    case SPRITE_NUM_TEXT:
                            for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                                if (!table.containsKey(spr.names[i3])) {
                                    table.put(spr.names[i3], new Integer(total));
                                    Image img12 = ResourceLoader.loadImage(atlasFile, spr.names[i3]);
                                    atlas.appendFrames(img12);
                                    // The digit strip is cut into ten equal regions across its
                                    // width, so a 100-pixel-wide image gives ten 10-pixel frames
                                    // of full height. The sprite records the first of the ten
                                    // indices, and total skips all ten.
                                    atlas.appendRegion(0, 0, img12.getWidth(), img12.getHeight(), img12.getWidth() / 10, img12.getHeight());
                                    spr.heights[i3] = atlas.heightOf(total);
                                    spr.widths[i3] = atlas.widthOf(total);
                                    spr.frameIndices[i3] = total;
                                    total += 10;
                                } else {
                                    spr.frameIndices[i3] = ((Integer)table.get(spr.names[i3])).intValue();
                                    spr.heights[i3] = atlas.heightOf(spr.frameIndices[i3]);
                                    spr.widths[i3] = atlas.widthOf(spr.frameIndices[i3]);
                                }
                            }
                            break;
                    case SPRITE_SPARK_1:
                    case SPRITE_SPARK_2:
                    case SPRITE_SPARK_3:
                    case SPRITE_SPARK_4:
                    case SPRITE_SPARK_5:
                            for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                                if (!table.containsKey(spr.names[i3])) {
                                    table.put(spr.names[i3], new Integer(total));
                                    atlas.appendImage(ResourceLoader.loadImage(atlasFile, spr.names[i3]));
                                    spr.heights[i3] = atlas.heightOf(total);
                                    spr.widths[i3] = atlas.widthOf(total);
                                    spr.frameIndices[i3] = total++;
                                } else {
                                    spr.frameIndices[i3] = ((Integer)table.get(spr.names[i3])).intValue();
                                    spr.heights[i3] = atlas.heightOf(spr.frameIndices[i3]);
                                    spr.widths[i3] = atlas.widthOf(spr.frameIndices[i3]);
                                }
                            }
                            break;
                    default:
                            for (int i3 = spr.names.length - 1; i3 >= 0; i3--) {
                                if (!table.containsKey(spr.names[i3])) {
                                    table.put(spr.names[i3], new Integer(total));
                                    atlas.appendImage(ResourceLoader.loadImage(atlasFile, spr.names[i3]));
                                    spr.heights[i3] = atlas.heightOf(total);
                                    spr.widths[i3] = atlas.widthOf(total);
                                    spr.frameIndices[i3] = total++;
                                } else {
                                    spr.frameIndices[i3] = ((Integer)table.get(spr.names[i3])).intValue();
                                    spr.heights[i3] = atlas.heightOf(spr.frameIndices[i3]);
                                    spr.widths[i3] = atlas.widthOf(spr.frameIndices[i3]);
                                }
                            }
                            break;
                }
            }
        }
        // build runs once, after every image has been appended and before any drawFrame.
        atlas.build();
    }

    /**
     * Returns without doing anything when either file name is null. The order matters: the sprites
     * must exist before config.load writes into them, and buildAtlas reads the names that load
     * set, after which SpriteConfig.finish is called.
     */
    public static void init(String atlasFile, String configFile) {
        Hashtable keyToSlot;
        SpriteConfig config;
        if (configFile == null || atlasFile == null) {
            return;
        }
        elements = new Sprite[40];
        keyToSlot = new Hashtable();
        for (int i = 0; i < 40; i++) {
            elements[i] = new Sprite();
        }
        // Maps each config key to its sprite slot, as a decimal string.
        keyToSlot.put("main", String.valueOf(SPRITE_MAIN));
        keyToSlot.put("bad_text", String.valueOf(SPRITE_BAD_TEXT));
        keyToSlot.put("cool_text", String.valueOf(SPRITE_COOL_TEXT));
        keyToSlot.put("combo_text", String.valueOf(SPRITE_COMBO_TEXT));
        keyToSlot.put("good_text", String.valueOf(SPRITE_GOOD_TEXT));
        // Numbered keys map to consecutive slots; for example, pos_3 maps to "19" (17 + 2).
        keyToSlot.put("pos_1", String.valueOf(SPRITE_POS_1));
        keyToSlot.put("pos_2", String.valueOf(SPRITE_POS_1 + 1));
        keyToSlot.put("pos_3", String.valueOf(SPRITE_POS_1 + 2));
        keyToSlot.put("pos_4", String.valueOf(SPRITE_POS_1 + 3));
        keyToSlot.put("pos_5", String.valueOf(SPRITE_POS_1 + 4));
        keyToSlot.put("spark_1", String.valueOf(SPRITE_SPARK_1));
        keyToSlot.put("spark_2", String.valueOf(SPRITE_SPARK_2));
        keyToSlot.put("spark_3", String.valueOf(SPRITE_SPARK_3));
        keyToSlot.put("spark_4", String.valueOf(SPRITE_SPARK_4));
        keyToSlot.put("spark_5", String.valueOf(SPRITE_SPARK_5));
        keyToSlot.put("flash_1", String.valueOf(SPRITE_FLASH_1));
        keyToSlot.put("flash_2", String.valueOf(SPRITE_FLASH_1 + 1));
        keyToSlot.put("flash_3", String.valueOf(SPRITE_FLASH_1 + 2));
        keyToSlot.put("flash_4", String.valueOf(SPRITE_FLASH_1 + 3));
        keyToSlot.put("flash_5", String.valueOf(SPRITE_FLASH_1 + 4));
        keyToSlot.put("key_1", String.valueOf(SPRITE_KEY_1));
        keyToSlot.put("key_2", String.valueOf(SPRITE_KEY_1 + 1));
        keyToSlot.put("key_3", String.valueOf(SPRITE_KEY_1 + 2));
        keyToSlot.put("key_4", String.valueOf(SPRITE_KEY_1 + 3));
        keyToSlot.put("key_5", String.valueOf(SPRITE_KEY_1 + 4));
        keyToSlot.put("max_gauge", String.valueOf(SPRITE_MAX_GAUGE));
        keyToSlot.put("max_element", String.valueOf(SPRITE_MAX_ELEMENT));
        keyToSlot.put("max_text", String.valueOf(SPRITE_MAX_TEXT));
        keyToSlot.put("miss_text", String.valueOf(SPRITE_MISS_TEXT));
        keyToSlot.put("num_text", String.valueOf(SPRITE_NUM_TEXT));
        keyToSlot.put("perfect_text", String.valueOf(SPRITE_PERFECT_TEXT));
        keyToSlot.put("rhythm_gauge", String.valueOf(SPRITE_RHYTHM_GAUGE));
        keyToSlot.put("rhythm_element", String.valueOf(SPRITE_RHYTHM_ELEMENT));
        keyToSlot.put("time_gauge", String.valueOf(SPRITE_TIME_GAUGE));
        keyToSlot.put("time_element", String.valueOf(SPRITE_TIME_ELEMENT));
        config = new SpriteConfig();
        config.load(configFile, elements, keyToSlot);
        buildAtlas(atlasFile);
        SpriteConfig.finish();
    }

    /**
     * Layers are painted back to front, so each call covers earlier ones: main image, gauge
     * backgrounds, max text, gauge fills, keys, notes, then feedback. distances holds, for each
     * lane, how far each note is from that lane's target. Call update first so the gauge percents
     * are current.
     */
    public static void drawScene(Graphics g, int[][] distances) {
        Sprite sprite = elements[SPRITE_MAIN];
        atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + offsetY);
        sprite = elements[SPRITE_MAX_GAUGE];
        atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + offsetY);
        sprite = elements[SPRITE_TIME_GAUGE];
        atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + offsetY);
        sprite = elements[SPRITE_RHYTHM_GAUGE];
        atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + offsetY);
        sprite = elements[SPRITE_MAX_TEXT];
        if (maxValue >= 100) {
            atlas.drawFrame(g, sprite.frameIndices[frameTick & 1], sprite.x + offsetX, sprite.y + offsetY);
        } else {
            atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + offsetY);
        }
        drawGauge(g, SPRITE_MAX_ELEMENT);
        drawGauge(g, SPRITE_TIME_ELEMENT);
        drawGauge(g, SPRITE_RHYTHM_ELEMENT);
        drawKeys(g);
        drawNotes(g, distances);
        drawFeedback(g);
    }

    /**
     * For each lane's pos sprite, current is the span from the sprite's start to its target, and a
     * note at distance d is drawn current − d along the lane. Shape 1 moves toward larger y, 2
     * toward smaller y, 3 toward larger x and 4 toward smaller x.
     */
    private static void drawNotes(Graphics g, int[][] distances) {
        Sprite sprite = null;
        int current = 0;
        int max = 0;
        for (int i = distances.length - 1; i >= 0; i--) {
            sprite = elements[SPRITE_POS_1 + i];
            for (int j = distances[i].length - 1; j >= 0; j--) {
                if (sprite.active) {
                    // shape gives the direction in which notes travel towards the target
                    switch (sprite.shape) {
                        default:
                            break;
                        case 1:
                            current = Math.abs(sprite.y - sprite.targetY);
                            max = distances[i][j];
                            // Worked example: y 20, targetY 180 and height 10 give current 160. A
                            // note at d 165 passes (160 + 10 − 165 = 5) and is drawn at 20 + 160 −
                            // 165 − 5 = 10; d 170 is skipped; d 0 is drawn centred on the target
                            // at 180. The second test fails for negative d.
                            if (current + sprite.heights[0] - max > 0 && current - max <= current) {
                                atlas.drawFrame(g, sprite.frameIndices[0], sprite.x - (sprite.widths[0] >> 1) + offsetX, sprite.y + current - max - (sprite.heights[0] >> 1) + offsetY);
                            }
                            break;
                        case 2:
                            current = Math.abs(sprite.y - sprite.targetY);
                            max = distances[i][j];
                            if (current + sprite.heights[0] - max > 0 && current - max <= current) {
                                atlas.drawFrame(g, sprite.frameIndices[0], sprite.x - (sprite.widths[0] >> 1) + offsetX, (sprite.y - current + max - (sprite.heights[0] >> 1)) + offsetY);
                            }
                            break;
                        case 3:
                            current = Math.abs(sprite.x - sprite.targetX);
                            max = distances[i][j];
                            if (current + sprite.widths[0] - max > 0 && current - max <= current) {
                                atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + current - max - (sprite.widths[0] >> 1) + offsetX, sprite.y - (sprite.heights[0] >> 1) + offsetY);
                            }
                            break;
                        case 4:
                            current = Math.abs(sprite.x - sprite.targetX);
                            max = distances[i][j];
                            if (current + sprite.widths[0] - max > 0 && current - max <= current) {
                                atlas.drawFrame(g, sprite.frameIndices[0], sprite.x - current + max - (sprite.widths[0] >> 1) + offsetX, sprite.y - (sprite.heights[0] >> 1) + offsetY);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clamps percent in place. Kind 1 then crops one image and kind 2 repeats it. Shape picks the
     * direction of growth: 1 from the top down, 2 from the bottom up, 3 from the left, 4 from the
     * right. Any other kind or shape draws nothing.
     */
    private static void drawGauge(Graphics g, int type) {
        Sprite sprite = elements[type];
        if (sprite.percent > 100) {
            sprite.percent = 100;
        } else if (sprite.percent < 0) {
            sprite.percent = 0;
        }
        switch (sprite.kind) {
            case 1:
                switch (sprite.shape) {
                    case 1:
                        Painter.drawRegion(g, atlas.images[sprite.frameIndices[0]], 0, 0, sprite.widths[0], sprite.heights[0] * sprite.percent / 100, sprite.x + offsetX, sprite.y + offsetY);
                        return;
                    case 2:
                        // Growing upward needs both the source and the destination shifted by the
                        // hidden part. For example, height 80 at 25 percent shows 20 pixels taken
                        // from source y 60 and drawn 60 pixels below sprite.y.
                        Painter.drawRegion(g, atlas.images[sprite.frameIndices[0]], 0, sprite.heights[0] - sprite.heights[0] * sprite.percent / 100, sprite.widths[0], sprite.heights[0] * sprite.percent / 100, sprite.x + offsetX, sprite.y + offsetY + (sprite.heights[0] - sprite.heights[0] * sprite.percent / 100));
                        return;
                    case 3:
                        Painter.drawRegion(g, atlas.images[sprite.frameIndices[0]], 0, 0, sprite.widths[0] * sprite.percent / 100, sprite.heights[0], sprite.x + offsetX, sprite.y + offsetY);
                        return;
                    case 4:
                        Painter.drawRegion(g, atlas.images[sprite.frameIndices[0]], sprite.widths[0] - sprite.widths[0] * sprite.percent / 100, 0, sprite.widths[0] * sprite.percent / 100, sprite.heights[0], sprite.x + offsetX + (sprite.widths[0] - sprite.widths[0] * sprite.percent / 100), sprite.y + offsetY);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (sprite.shape) {
                    case 1:
                        // The copy count truncates: count 10 at 55 percent draws 5 copies, each
                        // placed one image height plus stepY below the previous one.
                        int totalFrames = sprite.count * sprite.percent / 100;
                        for (int i = 0; i < totalFrames; i++) {
                            atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y + sprite.stepY[0] * i + atlas.images[sprite.frameIndices[0]].getHeight() * i + offsetY);
                        }
                        return;
                    case 2:
                        int totalFrames2 = sprite.count * sprite.percent / 100;
                        for (int i = 0; i < totalFrames2; i++) {
                            atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + offsetX, sprite.y - sprite.stepY[0] * i - atlas.images[sprite.frameIndices[0]].getHeight() * i + offsetY);
                        }
                        return;
                    case 3:
                        int totalFrames3 = sprite.count * sprite.percent / 100;
                        for (int i = 0; i < totalFrames3; i++) {
                            atlas.drawFrame(g, sprite.frameIndices[0], sprite.x + sprite.stepX[0] * i + atlas.images[sprite.frameIndices[0]].getWidth() * i + offsetX, sprite.y + offsetY);
                        }
                        return;
                    case 4:
                        int totalFrames4 = sprite.count * sprite.percent / 100;
                        for (int i = 0; i < totalFrames4; i++) {
                            atlas.drawFrame(g, sprite.frameIndices[0], sprite.x - sprite.stepX[0] * i - atlas.images[sprite.frameIndices[0]].getWidth() * i + offsetX, sprite.y + offsetY);
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * For each lane, a pressed key plays its intro frames once; otherwise its loop frames repeat.
     * Both are stepped by laneFrames, which advances on every drawn frame. The lane's flash then
     * plays once on its own counter.
     */
    private static void drawKeys(Graphics g) {
        int imageIndex = 0;
        int index = 0;
        for (int i = 0; i < laneCount; i++) {
            Sprite sprite = elements[SPRITE_KEY_1 + i];
            if (sprite.active) {
                if (laneActive[i]) {
                    if (sprite.introFrames != null) {
                        // When the intro runs out, the counter rewinds to 0 and the flag clears,
                        // but this frame still draws intro entry 0. From the next frame, the loop
                        // branch continues from counter 1.
                        if (laneFrames[i] >= sprite.introFrames.length) {
                            laneActive[i] = false;
                            laneFrames[i] = 0;
                        }
                        index = laneFrames[i] % sprite.introFrames.length;
                        // The modulo keeps a config frame number inside the sprite's image list:
                        // with three names, frame 4 shows image 1.
                        imageIndex = sprite.frameIndices[sprite.introFrames[index] % sprite.names.length];
                        // Mode 0 takes each entry as an absolute position. Mode 1 starts from
                        // baseX/baseY plus entry 0 and adds later entries as steps, so base y 50
                        // with steps 0, 2, 2 gives 50, 52, 54. Mode 1 therefore needs the entries
                        // visited in order from 0.
                        switch (sprite.mode) {
                            case 0:
                                sprite.y = sprite.introY[index];
                                sprite.x = sprite.introX[index];
                                break;
                            case 1:
                                if (index == 0) {
                                    sprite.y = sprite.baseY + sprite.introY[index];
                                    sprite.x = sprite.baseX + sprite.introX[index];
                                    break;
                                } else {
                                    sprite.y += sprite.introY[index];
                                    sprite.x += sprite.introX[index];
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                } else if (sprite.loopFrames != null) {
                    laneActive[i] = false;
                    // The loop index repeats: with four loop entries, counter 9 shows entry 1.
                    index = laneFrames[i] % sprite.loopFrames.length;
                    imageIndex = sprite.frameIndices[sprite.loopFrames[index] % sprite.names.length];
                    switch (sprite.mode) {
                        case 0:
                            sprite.y = sprite.loopY[index];
                            sprite.x = sprite.loopX[index];
                            break;
                        case 1:
                            if (index == 0) {
                                sprite.y = sprite.baseY + sprite.loopY[index];
                                sprite.x = sprite.baseX + sprite.loopX[index];
                                break;
                            } else {
                                sprite.y += sprite.loopY[index];
                                sprite.x += sprite.loopX[index];
                                break;
                            }
                        default:
                            break;
                    }
                }
                atlas.drawFrame(g, imageIndex, sprite.x + offsetX, sprite.y + offsetY);
                laneFrames[i]++;
            }
            Sprite flash = elements[SPRITE_FLASH_1 + i];
            if (flashActive[i] && flash.active && flash.loopFrames != null) {
                // The flash is one-shot: after its last frame it clears flashActive and rewinds
                // its counter.
                if (flashFrames[i] < flash.loopFrames.length) {
                    index = flashFrames[i] % flash.loopFrames.length;
                    imageIndex = flash.frameIndices[flash.loopFrames[index] % flash.names.length];
                    switch (flash.mode) {
                        case 0:
                            flash.y = flash.loopY[index];
                            flash.x = flash.loopX[index];
                            break;
                        case 1:
                            if (index == 0) {
                                flash.y = flash.baseY + flash.loopY[index];
                                flash.x = flash.baseX + flash.loopX[index];
                                break;
                            } else {
                                flash.y += flash.loopY[index];
                                flash.x += flash.loopX[index];
                                break;
                            }
                        default:
                            break;
                    }
                    atlas.drawFrame(g, imageIndex, flash.x + offsetX, flash.y + offsetY);
                    flashFrames[i]++;
                } else {
                    // Nothing is drawn on the frame that finds the counter at the end.
                    flashActive[i] = false;
                    flashFrames[i] = 0;
                }
            }
        }
    }

    /**
     * Draws the judgement text, per-lane sparks, the combo label and the combo number. The text,
     * sparks and label stop through drawSprite's result after their last frame, while the number
     * stops through numberIndex. The label and number appear only once comboCount exceeds 1.
     */
    private static void drawFeedback(Graphics g) {
        Sprite sprite = null;
        if (feedbackActive) {
            switch (feedbackType) {
                case 0:
                    sprite = elements[SPRITE_COOL_TEXT];
                    break;
                case 1:
                    sprite = elements[SPRITE_GOOD_TEXT];
                    break;
                case 2:
                    sprite = elements[SPRITE_BAD_TEXT];
                    break;
                case 3:
                    sprite = elements[SPRITE_MISS_TEXT];
                    break;
                case 4:
                    sprite = elements[SPRITE_PERFECT_TEXT];
                    break;
                default:
                    break;
            }
            // The post-increment gives drawSprite frames 0, 1, 2 and so on, on successive calls
            // after startFeedback.
            feedbackActive = drawSprite(g, sprite, feedbackTick++);
        }
        for (int i = 0; i < laneCount; i++) {
            if (sparkActive[i]) {
                sprite = elements[SPRITE_SPARK_1 + i];
                sparkActive[i] = drawSprite(g, sprite, sparkFrames[i]++);
            }
        }
        if (comboCount > 1 && comboActive) {
            sprite = elements[SPRITE_COMBO_TEXT];
            comboActive = drawSprite(g, sprite, comboTick++);
        }
        if (comboCount > 1 && numberActive) {
            sprite = elements[SPRITE_NUM_TEXT];
            // The digit frame comes from the loop entry at numberIndex, but the position comes
            // from entry 0 every frame, so the number changes images while staying in place.
            int renderId = sprite.frameIndices[sprite.loopFrames[numberIndex] % sprite.names.length];
            // digitCount is one less than the number of digits shown: combo 123 gives 2, and with
            // 10-pixel digits the text starts 10 pixels left of sprite.x.
            int digitCount = String.valueOf(comboCount).length() - 1;
            switch (sprite.mode) {
                case 0:
                    sprite.y = sprite.loopY[0];
                    sprite.x = sprite.loopX[0];
                    break;
                case 1:
                    sprite.y = sprite.baseY + sprite.loopY[0];
                    sprite.x = sprite.baseX + sprite.loopX[0];
                    break;
                default:
                    break;
            }
            // Painter.drawText uses the selected font, so the num_text digit frames built into
            // this atlas are selected before drawing.
            Painter.selectFont(atlas, 0, renderId);
            // centre the number on the sprite position
            Painter.drawText(g, String.valueOf(comboCount), sprite.x - (digitCount * atlas.widthOf(renderId) / 2) + offsetX, sprite.y + offsetY);
            // numberIndex advances one loop entry per frame, and numberActive clears on the last
            // entry.
            if (sprite.loopFrames != null && numberIndex < sprite.loopFrames.length - 1) {
                numberIndex++;
            } else {
                numberActive = false;
            }
        }
    }

    /**
     * Plays one frame of a loop animation and reports whether it is still running. It draws and
     * returns true while frameIndex is below the loop length. It returns false without drawing
     * once past the end, or when the sprite has no loop frames.
     */
    private static boolean drawSprite(Graphics g, Sprite sprite, int frameIndex) {
        boolean active = false;
        if (sprite.loopFrames != null && frameIndex < sprite.loopFrames.length) {
            active = true;
            int imageIndex = sprite.frameIndices[sprite.loopFrames[frameIndex] % sprite.names.length];
            switch (sprite.mode) {
                default:
                    break;
                case 0:
                    sprite.y = sprite.loopY[frameIndex];
                    sprite.x = sprite.loopX[frameIndex];
                    break;
                case 1:
                    if (frameIndex == 0) {
                        sprite.y = sprite.baseY + sprite.loopY[frameIndex];
                        sprite.x = sprite.baseX + sprite.loopX[frameIndex];
                    } else {
                        sprite.y += sprite.loopY[frameIndex];
                        sprite.x += sprite.loopX[frameIndex];
                    }
                    break;
            }
            atlas.drawFrame(g, imageIndex, sprite.x + offsetX, sprite.y + offsetY);
        }
        return active;
    }

    /**
     * Rewinds the judgement, combo and number animations and the lane's spark. Types 2 and 3 (bad
     * and miss in drawFeedback) show only the judgement text; other types also restart the combo
     * label, the number and the spark. lane must be 0..4, because it indexes the spark arrays
     * directly.
     */
    public static void startFeedback(int type, int lane) {
        feedbackType = type;
        feedbackTick = 0;
        comboTick = 0;
        numberIndex = 0;
        sparkFrames[lane] = 0;
        feedbackActive = true;
        if (type != 2 && type != 3) {
            comboActive = true;
            numberActive = true;
            sparkActive[lane] = true;
        }
    }

    /**
     * The lane wraps by laneCount: with 4 lanes, lane 6 restarts lane 2. Both the key intro and
     * the flash restart from their first frame.
     */
    public static void startLane(int lane) {
        int idx = lane % laneCount;
        laneFrames[idx] = 0;
        flashFrames[idx] = 0;
        flashActive[idx] = true;
        laneActive[idx] = true;
    }

    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public static void setLaneCount(int count) {
        laneCount = count;
    }

    /**
     * Returns the target of a lane's pos sprite, which is where drawNotes centres a note at
     * distance 0.
     */
    public static int getLaneX(int lane) {
        return elements[SPRITE_POS_1 + lane].targetX;
    }

    public static int getLaneY(int lane) {
        return elements[SPRITE_POS_1 + lane].targetY;
    }

    /**
     * Call once per frame before drawScene; values outside 0..100 are clamped later by drawGauge.
     */
    public static void update() {
        frameTick++;
        elements[SPRITE_MAX_ELEMENT].percent = maxValue;
        elements[SPRITE_TIME_ELEMENT].percent = timeValue;
        elements[SPRITE_RHYTHM_ELEMENT].percent = rhythmValue;
    }

    /**
     * Counters set to Integer.MAX_VALUE lie past the end of any animation, so drawSprite reports
     * them finished. The combo flags stay true but draw nothing while comboCount is 0. Only the
     * first laneCount lanes are cleared.
     */
    public static void reset() {
        maxValue = 0;
        rhythmValue = 0;
        comboCount = 0;
        timeValue = 0;
        comboTick = Integer.MAX_VALUE;
        feedbackTick = Integer.MAX_VALUE;
        numberIndex = Integer.MAX_VALUE;
        for (int i = 0; i < laneCount; i++) {
            // The key counter also steps the idle loop every frame, so it starts at 0.
            laneFrames[i] = 0;
            flashFrames[i] = Integer.MAX_VALUE;
            laneActive[i] = false;
            flashActive[i] = false;
            sparkActive[i] = false;
        }
        comboActive = true;
        numberActive = true;
        feedbackActive = false;
    }
}
