/*
 * Opens the third menu row and checks that its dialog is kind 5. It then accepts with the left
 * soft key and waits, up to Phone's timeout, for the game loop to stop.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesOpensTheGameUrlThenExits() {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(17);
        assertEquals(5, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to exit", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameInstance.stopped;
            }
        });
    }
}
