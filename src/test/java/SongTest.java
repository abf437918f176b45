/*
 * Loads the song list and the play-field skin through GameScreen.loadStage and checks what they
 * fill in. The song list gives each slot its cover, title image, MIDI file, chart file and end
 * beat. The skin fills the shared RhythmGame sprites and atlas. The song select test reads the
 * cover's pixels, cycles the choice and starts a round.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The song list, the play-field skin and the song select screen. */
public class SongTest {
    @Test
    public void theSongListKeepsItsDjzEntriesInSlotOrder() {
        // Stage 0 fills the per-song arrays, indexed by slot.
        GameScreen.loadStage(0);
        assertEquals(2, GameScreen.songCount);
        assertEquals("cover0.png", GameScreen.songCovers[0]);
        assertEquals("title1.png", GameScreen.songTitleImages[1]);
        assertEquals("song1.mid", GameScreen.songMidiFiles[1]);
        assertEquals("song0.txt", GameScreen.songChartFiles[0]);
        assertEquals(60, GameScreen.songEndBeats[0]);
        assertEquals(40, GameScreen.songEndBeats[1]);
    }

    @Test
    public void theSkinGivesEverySpriteItsFramesSharingTheImagesItNamesTwice() {
        Phone.boot();
        GameScreen.loadStage(1);
        int active = 0;
        for (int i = 0; i < RhythmGame.elements.length; i++) {
            Sprite sprite = RhythmGame.elements[i];
            if (sprite.active) {
                active++;
                for (int j = 0; j < sprite.names.length; j++) {
                    // Each active sprite's stored widths must match the atlas frames it points to.
                    assertEquals(sprite.tag, RhythmGame.atlas.widthOf(sprite.frameIndices[j]), sprite.widths[j]);
                }
            }
        }
        assertEquals(35, active);
        Sprite[] lanes = { RhythmGame.elements[RhythmGame.SPRITE_POS_1], RhythmGame.elements[RhythmGame.SPRITE_POS_1 + 2] };
        // Lanes 1 and 3 name the same image, so they share one atlas frame.
        assertEquals(lanes[0].frameIndices[0], lanes[1].frameIndices[0]);
        assertEquals(176, RhythmGame.getLaneY(0));
        Sprite digits = RhythmGame.elements[RhythmGame.SPRITE_NUM_TEXT];
        for (int d = 0; d < 10; d++) {
            // The ten digits are consecutive atlas frames from the first one, each 10 by 12.
            assertEquals(10, RhythmGame.atlas.widthOf(digits.frameIndices[0] + d));
            assertEquals(12, RhythmGame.atlas.heightOf(digits.frameIndices[0] + d));
        }
    }

    @Test
    public void songSelectCyclesTheSongsAndStartsTheRound() {
        Phone phone = new Phone();
        phone.toMainMenu();
        GameScreen.selectedSong = 0;
        phone.open(0, MenuScreen.class);
        // The pixel at 40,40 falls inside the shown cover.
        assertEquals("cover of song 1", 0xDC78A0, phone.pixel(40, 40));
        phone.press(Phone.RIGHT);
        assertEquals(0x78C8DC, phone.pixel(40, 40));
        // A second RIGHT wraps from the last song back to 0, and LEFT from 0 wraps to 1.
        phone.press(Phone.RIGHT);
        assertEquals(0, GameScreen.selectedSong);
        phone.press(Phone.LEFT);
        assertEquals(1, GameScreen.selectedSong);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(MainMenu.class, 100);
        // Reopening song select keeps song 1 chosen, so FIRE starts the second song.
        phone.open(0, MenuScreen.class);
        phone.press(Phone.FIRE);
        GameScreen round = (GameScreen) phone.waitFor(GameScreen.class, 100);
        assertEquals("song 2 lasts 24 s", 24000, round.chart.length);
    }
}
