/*
 * Checks that FIRE leaves the sound question open and that SOFT_RIGHT reaches the menu with
 * setting level 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesMenuWithChosenSoundSetting() {
        Phone.start();
        Phone.waitForState(15);
        Phone.press(Phone.FIRE);
        assertEquals("only a soft key answers the sound question", 15, GameScreen.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        assertEquals(0, GameScreen.gameInstance.settingLevel);
        assertEquals(0, MenuScreen.state);
    }
}
