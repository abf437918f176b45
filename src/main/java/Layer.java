/**
 * A sound layer of the game; GameCanvas holds the music in primaryLayer and secondaryLayer.
 */
public interface Layer {
    public void start();

    /**
     * resume continues only playback that pause stopped.
     */
    public void pause();

    public void resume();

    /** Level 0..100. */
    public void setVolume(int level);

    public boolean isPlaying();

    /** Called once per update after the layer has played out. */
    public void advance();

    /**
     * GameMIDlet.destroyApp calls it on primaryLayer at exit.
     */
    public void close();
}
