/*
 * Starts at the menu and wraps up from the top row to exit. The first dialog (kind 0) leads to a
 * second (kind 4), and the right soft key there stops the game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitRowConfirmsThenLastScreenExits() {
        Phone.startToMenu(Phone.SOFT_RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForState(17);
        assertEquals(0, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue("the game loop stops when the MIDlet exits", GameScreen.gameInstance.stopped);
    }
}
