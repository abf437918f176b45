import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingReachesTheMainMenu() {
        Phone phone = new Phone();
        phone.toMainMenu();
        assertEquals(2, GameScreen.songCount);
    }
}
