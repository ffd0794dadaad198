/*
 * Drives the game from its menu through new game, continue and the stage map, writing saved
 * progress straight into the score arrays of GameScreen.gameInstance. The tests share one running
 * game and run in name order, so each starts where the one before stopped: a and b return to the
 * menu, c leaves the map open for d, d enters a stage, and e continues from that stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, continue and the stage map, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageMapTest {
    /**
     * Hero positions at map nodes 0 to 3, checked against the runner's posX and posY and tapped
     * with a 10-pixel offset.
     */
    private static final int[][] NODES = {{30, 265}, {77, 257}, {113, 252}, {137, 242}};

    @BeforeClass
    public static void toMenu() {
        Phone.startToMenu(Phone.SOFT_RIGHT);
    }

    private static void backToMenu() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        Phone.waitForMenu();
    }

    private static void assertHeroAt(int node) {
        // Gives the hero time to finish walking before its position is read.
        Phone.frames(30);
        LevelState hero = GameScreen.gameInstance.resourceLoader.runner;
        assertEquals(NODES[node][0], hero.posX);
        assertEquals(NODES[node][1], hero.posY);
    }

    private static void walk(int key, int legs) {
        for (int i = 0; i < legs; i++) {
            Phone.press(key);
            Phone.frames(25);
        }
    }

    /** From a stage back to the menu, then Continue into the node at a row and column. */
    private static void continueInto(int row, int col) {
        Phone.waitForStartBanner();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(4);
        // Written once state 4 is reached, so Continue enters row 3, column 2 when called as
        // continueInto(3, 2).
        GameScreen.gameInstance.currentScores[0] = (byte) row;
        GameScreen.gameInstance.currentScores[1] = (byte) col;
        Phone.continueIntoStage();
    }

    @Test
    public void a_newGameWithoutProgressPlaysTheIntroOnceAndIgnoresKeys() {
        Phone.press(Phone.FIRE);
        Phone.waitForState(20);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("keys do nothing during the intro", 20, GameScreen.gameState);
        Phone.waitFor("the intro to end", new Phone.Condition() {
            public boolean holds() {
                return StageSelectScreen.animTime > 200;
            }
        });
        backToMenu();
    }

    @Test
    public void b_newGameWithProgressAsksBeforeWipingIt() {
        // A nonzero best score counts as progress, so FIRE opens dialog kind 3: SOFT_RIGHT keeps
        // the 2, SOFT_LEFT wipes it to 0.
        GameScreen.gameInstance.bestScores[1] = 2;
        Phone.press(Phone.FIRE);
        Phone.waitForState(17);
        assertEquals(3, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
        assertEquals(2, GameScreen.gameInstance.bestScores[1]);
        Phone.frames(15);
        Phone.press(Phone.FIRE);
        Phone.waitForState(17);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(20);
        assertEquals(0, GameScreen.gameInstance.bestScores[1]);
        // The intro has already played in test a, so its animation time is still past 200.
        assertTrue("the intro does not play again", StageSelectScreen.animTime > 200);
        backToMenu();
    }

    @Test
    public void c_continueOpensAtTheSavedNodeAndWalksOnlyWhereUnlocked() {
        GameScreen.gameInstance.bestScores[1] = 2;
        // Node 1 is saved and nodes up to 2 are unlocked, so three legs up stop at 2 and three
        // down stop at 0.
        GameScreen.gameInstance.currentScores[1] = 1;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(20);
        assertHeroAt(1);
        walk(Phone.UP, 3);
        assertHeroAt(2);
        walk(Phone.DOWN, 3);
        assertHeroAt(0);
    }

    @Test
    public void d_tapsWalkToUnlockedNodesAndEnterTheNodeUnderTheHero() {
        // Node 3 is locked, so the hero stays at node 0, where test c left it.
        Phone.tap(NODES[3][0] + 10, NODES[3][1] + 10);
        assertHeroAt(0);
        Phone.tap(NODES[2][0] + 10, NODES[2][1] + 10);
        Phone.frames(45);
        assertHeroAt(2);
        // Tapping the node under the hero enters it as row 0, column 2.
        Phone.tap(NODES[2][0] + 10, NODES[2][1] + 10);
        assertEquals(0, GameScreen.gameInstance.currentScores[0]);
        assertEquals(2, GameScreen.gameInstance.currentScores[1]);
        assertEquals(0, GameScreen.sceneId);
        Phone.waitForState(1);
    }

    @Test
    public void e_theFourthRowIsSceneThreeButForItsLastTwoNodes() {
        continueInto(3, 0);
        assertEquals(3, GameScreen.sceneId);
        continueInto(3, 2);
        assertEquals(4, GameScreen.sceneId);
    }
}
