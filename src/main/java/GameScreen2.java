/*
 * Contract for one screen: update advances its state, and render draws it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game: GameCanvas updates and renders the current one once per frame.
 */
public interface GameScreen2 {
    public void update();

    public void render(Graphics g);
}
