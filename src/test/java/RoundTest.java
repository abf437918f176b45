/*
 * Plays one round through the Phone harness, starting from the main menu with song 0 and
 * three-lane mode chosen and pressing fire on song select. The tests then call chart.update with
 * chosen song times and chart.press or judge on columns. They read the judgement counters, combo,
 * life and score that GameScreen keeps in static fields, and call phone.frame to run the screen
 * itself.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * A round of the first song in three-lane mode, built as the game builds it. Its chart (120 beats a
 * minute, a row each 125 ms) has notes in column 2 at 1000 and 2500 ms and in column 0 at 2250
 * and 2750 ms.
 */
public class RoundTest {
    private Phone phone;
    private GameScreen round;

    @Before
    public void startRound() {
        phone = new Phone();
        phone.toMainMenu();
        // These statics are set before song select opens, so both that screen and the round it
        // starts read them.
        GameScreen.selectedSong = 0;
        GameScreen.keyMode = 3;
        phone.open(0, MenuScreen.class);
        phone.press(Phone.FIRE);
        // waitFor returns the screen once it has become a GameScreen, within the limit of 100.
        round = (GameScreen) phone.waitFor(GameScreen.class, 100);
    }

    @Test
    public void pressesAreJudgedPerfectGoodOrMiss() {
        // At 1000 ms the column-2 note is due right now, so the press is 0 ms off.
        round.chart.update(1000);
        round.chart.press(2);
        assertEquals(1, GameScreen.perfectCount);
        assertEquals(1, GameScreen.combo);
        assertEquals(61, GameScreen.life);
        assertEquals(7, GameScreen.score);
        // At 2350 ms the column-0 note at 2250 is 100 ms late and the next one, at 2750, is 400 ms
        // early; the press is judged good.
        round.chart.update(2350);
        round.chart.press(0);
        assertEquals(1, GameScreen.goodCount);
        assertEquals(2, GameScreen.combo);
        // The total checked at the end is three, so this press on column 5 adds no judgement.
        round.chart.press(5);
        // At 2550 ms the column-0 note at 2750 is 200 ms early; the press is judged a miss and
        // breaks the combo.
        round.chart.update(2550);
        round.chart.press(0);
        assertEquals(1, GameScreen.missCount);
        assertEquals(0, GameScreen.combo);
        assertEquals(60, GameScreen.life);
        assertEquals(3, GameScreen.perfectCount + GameScreen.goodCount + GameScreen.missCount);
    }

    @Test
    public void anIdleKeyLoopPlaysOnAfterTheReset() {
        Sprite key = RhythmGame.elements[RhythmGame.SPRITE_KEY_1];
        // Three loop steps, of which only the middle one moves the key 1 pixel down, so over three
        // frames it must sit at baseY + 1 once if the loop runs.
        key.loopFrames = new int[] { 0, 0, 0 };
        key.loopX = new int[] { 0, 0, 0 };
        key.loopY = new int[] { 0, 1, 0 };
        boolean keyDown = false;
        for (int i = 0; i < 3; i++) {
            phone.frame();
            keyDown |= key.y == key.baseY + 1;
        }
        assertTrue(keyDown);
    }

    @Test
    public void aNoteLeftUnhitIsMissed() {
        // The note at 1000 ms can still be hit at 150 ms late, and at 151 ms it counts as missed
        // without any press.
        round.chart.update(1150);
        assertEquals(0, GameScreen.missCount);
        round.chart.update(1151);
        assertEquals(1, GameScreen.missCount);
        assertEquals(58, GameScreen.life);
    }

    @Test
    public void notesFallToTheLineAsTheRoundGoes() {
        round.chart.scrollSpeed = 100;
        round.chart.update(600);
        // 400 ms before its time, the column-2 note is 80 above the line at this scroll speed.
        assertEquals(80, round.chart.notes[2][0]);
        round.elapsedTime = 1000;
        // The frame moves the chart to elapsedTime, so the note due at 1000 ms reaches or passes
        // the line.
        phone.frame();
        assertTrue(round.chart.notes[2][0] <= 0);
        assertTrue(GameCanvas.primaryLayer.isPlaying());
        phone.canvas.keyPressed(Phone.LEFT);
        phone.frames(3);
        assertEquals(97, GameScreen.musicVolume);
    }

    @Test
    public void theResultsFollowWhenTheMusicStopsAndCountUpToTheRound() {
        // Stepping one 125 ms row at a time and judging all five columns meets each note at its
        // exact time; 60 end beats at 120 beats a minute make 30000 ms.
        for (int time = 0; time <= 30000; time += 125) {
            round.chart.update(time);
            for (int column = 0; column < 5; column++) {
                round.chart.judge(column);
            }
        }
        assertEquals(0, GameScreen.missCount);
        int score = GameScreen.score;
        round.elapsedTime = 0;
        phone.frame();
        // Stopping the music is what moves the round on to the results.
        GameCanvas.primaryLayer.close();
        ResultScreen results = (ResultScreen) phone.waitFor(ResultScreen.class, 100);
        // The results count up, so on first show the score is part way.
        assertTrue(results.shownScore > 0 && results.shownScore < score);
        // DOWN skips the count-up to the final numbers.
        phone.press(Phone.DOWN);
        assertEquals(score, results.shownScore);
        assertEquals(GameScreen.perfectCount, results.shownPerfect);
        // Every note was perfect, so the longest combo equals the perfect count.
        assertEquals(GameScreen.perfectCount, results.shownMaxCombo);
        phone.press(Phone.FIRE);
        phone.waitFor(MenuScreen.class, 100);
    }

    @Test
    public void hidingTheGamePausesTheMusicAndEndsTheRound() {
        round.elapsedTime = 0;
        phone.frame();
        // Hiding the canvas pauses the music and showing it again resumes it, yet the round still
        // goes on to the results.
        phone.canvas.hideNotify();
        assertFalse(GameCanvas.primaryLayer.isPlaying());
        phone.canvas.showNotify();
        assertTrue(GameCanvas.primaryLayer.isPlaying());
        ResultScreen results = (ResultScreen) phone.waitFor(ResultScreen.class, 100);
        phone.frame();
        // The first right soft key and the frames after it are needed before the second one
        // reaches the main menu.
        phone.press(Phone.SOFT_RIGHT);
        phone.frames(5);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
    }
}
