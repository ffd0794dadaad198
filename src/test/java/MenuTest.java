import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's rows and panels, each test starting and ending on the open menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The menu opens once for all tests. Each test moves the selector back to the top row before
     * it ends.
     */
    @BeforeClass
    public static void toMenu() {
        Phone.startToMenu(Phone.SOFT_LEFT);
    }

    /** Moves the selector from the top row down to the given row and opens it. */
    private static void open(int row, int panelState) {
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        waitForPanel(panelState);
    }

    private static void waitForPanel(final int panelState) {
        Phone.waitFor("panel " + panelState, new Phone.Condition() {
            public boolean holds() {
                // The panel must have finished opening, not just reached its state, before the
                // next key goes to it.
                return MenuScreen.state == panelState && Utility.animationDone && Utility.boxWidth > 0;
            }
        });
    }

    /** Closes the open panel with the right soft key; the menu comes back with the selector on the row. */
    private static void closeAndReturnToTop(int row) {
        Phone.press(Phone.SOFT_RIGHT);
        waitForPanel(0);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.UP);
        }
    }

    @Test
    public void a_highScorePanelOpensAndClosesToItsRow() {
        open(3, 3);
        closeAndReturnToTop(3);
        // From the top row, this wraps to exit. The left soft key then answers the question, and
        // the menu comes back.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("up from the top row wraps to exit", 0, GameScreen.gameInstance.dialogKind);
        Phone.waitForState(17);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(4);
        waitForPanel(0);
        // The selector returns to the top row, which the later tests count from.
        Phone.press(Phone.DOWN);
    }

    @Test
    public void b_optionsVolumeStopsAtZeroAndFour() {
        open(4, 4);
        // Six presses are more than the range needs, to show the level stops at 4 and at 0.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(4, GameScreen.gameInstance.settingLevel);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, GameScreen.gameInstance.settingLevel);
        // a tap on the second knob position: the track starts at 120 - 2 * 20 = 80, at y 162
        Phone.tap(80 + 20, 162);
        assertEquals(1, GameScreen.gameInstance.settingLevel);
        closeAndReturnToTop(4);
    }

    @Test
    public void c_helpScrollsDownToItsEndAndBackUp() {
        // the shipped help fits its window with the emulator's font; twice the text does not
        String help = GameScreen.gameInstance.helpTexts[0];
        GameScreen.gameInstance.helpTexts[0] = help + help;
        open(5, 5);
        // The text is restored at once, because opening the panel has already wrapped the doubled
        // text.
        GameScreen.gameInstance.helpTexts[0] = help;
        // For example, with a line height of 15: 149 / 15 gives 9 rows.
        int rows = (194 - 35 - 10) / Utility.lineHeight;
        int lines = GameScreen.wrappedLines.length;
        assertTrue("the help text is longer than its window: " + lines + " lines, " + rows + " rows", lines > rows);
        // The key is held for more frames than there are lines, so the scroll is sure to reach its
        // end.
        Phone.hold(Phone.DOWN, lines + 10);
        // The last index leaves one spare row. For example, 30 lines in 9 rows stop at index 22.
        assertEquals(lines - rows + 1, Utility.scrollIndex);
        Phone.hold(Phone.UP, lines + 10);
        assertEquals(0, Utility.scrollIndex);
        closeAndReturnToTop(5);
    }

    @Test
    public void d_aboutPanelShowsTheSecondText() {
        open(6, 6);
        assertEquals(Utility.wrapText(GameScreen.gameInstance.helpTexts[1], 155, Utility.defaultFont, '|').length,
                GameScreen.wrappedLines.length);
        closeAndReturnToTop(6);
    }

    @Test
    public void e_moreGamesAsksAndGoesBack() {
        // This row opens no panel. The menu stays in state 0 while the game asks a question.
        open(2, 0);
        Phone.waitForState(17);
        assertEquals(5, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        waitForPanel(0);
        // Two presses up bring the selector from this row back to the top.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
    }

    @Test
    public void f_tapSelectsARowAndTapsAgainToOpenIt() {
        // rows of 16 pixels from y 174 (the 128-high highlight centred on the menu box)
        int rowY = 168 + 70 - 64 + 3 * 16 + 8;
        // y 230 is the middle of the fourth row, index 3. The first tap only selects it.
        Phone.tap(120, rowY);
        assertEquals(0, MenuScreen.state);
        Phone.tap(120, rowY);
        waitForPanel(3);
        closeAndReturnToTop(3);
    }

    @Test
    public void g_typing1379UnlocksAllStages() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press('1');
        Phone.press('3');
        Phone.press('7');
        Phone.press('9');
        // The code sets progress to the last stage.
        assertEquals(4, GameScreen.gameInstance.bestScores[0]);
        assertEquals(0, GameScreen.gameInstance.bestScores[1]);
    }
}
