/*
 * Parses a chart resource into note times in ms for each column. Each update then moves a clock
 * forward, retires notes that went unhit and rebuilds the pixel distances the renderer reads from
 * notes. press and judge compare that clock with the column's next unretired note, so update must
 * run before them in a frame. Every hit or miss is reported back to the GameScreen given.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Turns a song's chart into falling notes and judges the keys. A chart is plain text: its first
 * line is the tempo in beats per minute, each further line one row of the bar grid, a row of five
 * characters where 'x' is a note in that screen lane. A round of fewer lanes plays the notes under
 * the centre of each of its lanes: lanes 1, 3 and 5 for three.
 */
public final class ChartPlayer {
    /** A press this far from the note, in ms, is judged; a note this far past unhit is missed. */
    private static final int JUDGE_WINDOW = 300;
    private static final int MISS_AFTER = 150;

    public boolean autoPlay;
    /** Pixels per 500 ms. */
    public int scrollSpeed = 100;
    /** Per column, the distances in pixels of the notes still to come; 0 is on the line. */
    public int[][] notes;
    /** The chart's length in ms. */
    public int length;

    private final GameScreen game;
    private final int lanes;
    /**
     * Per column, note times in ms, ascending because rows are scanned in order; next[column]
     * indexes the first note not yet hit or missed.
     */
    private int[][] times;
    private int[] next;
    private long now;

    /** rowsPerBar rows make one bar of four beats. */
    public ChartPlayer(GameScreen game, String chartPath, int lanes, int rowsPerBar) {
        this.game = game;
        this.lanes = lanes;
        String[] lines = readLines(chartPath);
        // A bar is four beats of 60000 ms: at 120 bpm barMs is 2000, and with 16 rowsPerBar row 4
        // falls at 500 ms. Long arithmetic keeps barMs * row from overflowing int.
        long barMs = 240000L / Integer.parseInt(lines[0].trim());
        int rows = lines.length - 1;
        length = (int) (barMs * rows / rowsPerBar);
        times = new int[lanes][];
        next = new int[lanes];
        notes = new int[lanes][];
        for (int column = 0; column < lanes; column++) {
            // Centre of the column's slice of the five screen lanes: for three lanes, columns 0, 1
            // and 2 give 5/6, 15/6 and 25/6, truncated to 0, 2 and 4. For five lanes each column
            // is its own lane.
            int lane = (2 * column + 1) * 5 / (2 * lanes);
            int[] found = new int[rows];
            int count = 0;
            for (int row = 0; row < rows; row++) {
                // A row shorter than the lane counts as empty there.
                if (lines[row + 1].length() > lane && lines[row + 1].charAt(lane) == 'x') {
                    found[count++] = (int) (barMs * row / rowsPerBar);
                }
            }
            times[column] = new int[count];
            System.arraycopy(found, 0, times[column], 0, count);
            notes[column] = new int[0];
        }
    }

    private static String[] readLines(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = ChartPlayer.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            text.append(new String(bytes.toByteArray()));
        } catch (Exception e) {
            System.out.println("chart " + path + ": " + e);
        }
        // Trimming first keeps a final newline from adding a row; split trims each line, which
        // drops a carriage return.
        return SpriteConfig.split(text.toString().trim(), '\n');
    }

    /** Moves the notes to elapsedMs; each note passed unhit is handed to onMiss. */
    public void update(long elapsedMs) {
        now = elapsedMs;
        for (int column = 0; column < lanes; column++) {
            int[] columnTimes = times[column];
            // Notes more than MISS_AFTER ms in the past are retired as misses in time order,
            // possibly several in one call.
            while (next[column] < columnTimes.length && columnTimes[next[column]] < now - MISS_AFTER) {
                next[column]++;
                game.onMiss(column);
            }
            int[] distances = new int[columnTimes.length - next[column]];
            for (int i = 0; i < distances.length; i++) {
                // A note 250 ms ahead at scrollSpeed 100 sits 50 px from the line; a note already
                // past gives a negative distance.
                distances[i] = (int) ((columnTimes[next[column] + i] - now) * scrollSpeed / 500);
            }
            notes[column] = distances;
        }
    }

    /** Judges a press of a column against its next note; a column of lanes or more has none. */
    public void press(int column) {
        if (column < lanes && next[column] < times[column].length) {
            // Outside the window the press is ignored, and the note stays for a later press or a
            // miss.
            if (Math.abs(now - times[column][next[column]]) < JUDGE_WINDOW) {
                hit(column);
            }
        }
    }

    /** Autoplay: hits the column's note once it has reached the line and returns its error, else -1. */
    public int judge(int column) {
        // Fires once the note time has been reached, so the error is never negative.
        if (column < lanes && next[column] < times[column].length && times[column][next[column]] <= now) {
            return hit(column);
        }
        return -1;
    }

    /** Hands the column's next note to onHit with its signed error, which it returns. */
    private int hit(int column) {
        // A positive error means late; the index advances so each note is judged once.
        int error = (int) (now - times[column][next[column]++]);
        game.onHit(column, error);
        return error;
    }
}
