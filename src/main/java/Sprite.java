/**
 * One configured element, filled by SpriteConfig from an XML element: a play-field sprite
 * (RhythmGame) or a song entry (GameScreen.loadSongs).
 */
public final class Sprite {
    public String tag;
    /**
     * Set true by SpriteConfig.fill for every element it fills.
     */
    public boolean active;
    /** Image names; frameIndices, widths and heights hold the atlas frame and size of each. */
    public String[] names;
    /**
     * SpriteConfig.fill sizes this to names and leaves every entry at 0.
     */
    public int[] frameIndices;
    public int[] widths;
    public int[] heights;
    /**
     * The numeric fields from x to count, and startBeat and endBeat, are set from attributes of
     * the same name; unset ones stay 0.
     */
    public int x;
    public int y;
    public int baseX;
    public int baseY;
    public int targetX;
    public int targetY;
    public int shape;
    public int kind;
    public int mode;
    public int percent;
    public int count;
    /**
     * Comma-separated integer lists parsed by SpriteConfig.
     */
    public int[] stepX;
    public int[] stepY;
    /** Entries of names played once after a key press, and their positions. */
    public int[] introFrames;
    public int[] introX;
    public int[] introY;
    public int[] loopFrames;
    public int[] loopX;
    public int[] loopY;

    /**
     * title to chartFile take the attribute strings unchanged.
     */
    public String title;
    public String cover;
    public String titleImage;
    public String midiFile;
    public String chartFile;
    public int startBeat;
    public int endBeat;
}
