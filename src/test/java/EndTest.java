/*
 * Plays out the end of a stage on one MIDlet started once for the class. The tests run in name
 * order and each starts where the last left off, so a ends on the map that b enters, and c and d
 * continue from the menu. Through Phone's helpers they check the result screen (state 9), carried
 * and saved progress, name entry (state 18 after a clear, 3 after a loss), the ordered high-score
 * table and the record store that keeps it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The end of a stage: cleared or lost, the result screen, high-score entry and saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {
    @BeforeClass
    public static void enterStage() {
        Phone.startStage(Phone.SOFT_RIGHT);
    }

    private static int totalScore() {
        return ((Integer) Phone.field("totalScore")).intValue();
    }

    /**
     * Index 7 of the dialog positions reaching 1 is taken as the lose banner having stopped; test
     * c shows that a key pressed earlier leaves the game in state 1.
     */
    private static void waitForBannerToStop() {
        Phone.waitFor("the lose banner to stop", new Phone.Condition() {
            public boolean holds() {
                return ((int[]) Phone.field("dialogPositions"))[7] == 1;
            }
        });
    }

    /**
     * With no lives left, a bomb dropped on the player's own cell ends the run, and player state
     * -1 marks that.
     */
    private static void loseByLives() {
        Phone.actor(0).lives = 0;
        Phone.placePlayer(0, 0);
        Phone.press(Phone.FIRE);
        Stage.waitForPlayerState(-1);
    }

    @Test
    public void a_clearingAStageShowsTheResultAndOpensTheNextNode() {
        // As PlayTest shows, the pickup chosen as (0, 4) is a gold coin; it is uncovered at (2, 2)
        // and taken here, which gives the 300 in the total.
        Stage.nextPickup(0, 4);
        Stage.bomb(2, 1, 0, 0);
        Stage.waitForPickup(2, 2);
        Stage.take(2, 1, Phone.RIGHT, 2, 2);
        GameScreen.gameInstance.currentScores[1] = 3;
        LevelState second = Phone.actor(2);
        second.posX = 10 * 24 + 12;
        second.posY = 23;
        // Slot 2's bomb, dropped from cell (0, 10) at x 252, is held unlit while its owner moves
        // to column 14 and an enemy is hit; only then is the fuse let go.
        Phone.call("placeBomb", new Class[] {LevelState.class}, new Object[] {second});
        LevelState held = (LevelState) Stage.bombs().lastElement();
        held.fuse = 1000000;
        second.posX = 14 * 24 + 12;
        Stage.hitFirstEnemy();
        held.fuse = 0;
        Stage.waitForNoBombs();
        assertEquals("a bomb that outlives the enemy before its owner still frees its owner's count", 0, second.bombsPlaced);
        Stage.clearOfEnemies();
        Phone.waitForState(9);
        assertArrayEquals("minor 3 carries into the major part", new byte[] {1, 0}, GameScreen.gameInstance.currentScores);
        assertArrayEquals("and is saved as the best", new byte[] {1, 0}, GameScreen.gameInstance.bestScores);
        int seconds = ((Integer) Phone.field("remainingSeconds")).intValue();
        assertEquals("a gold coin is 300, plus the seconds left", 300 + seconds, totalScore());
        // For example, with 150 seconds left: 450 / 2 = 225, 225 / 100 = 2, and 2 % 5 = 2.
        assertEquals((300 + seconds) / 2 / 100 % 5, ((Byte) Phone.field("ratingIndex")).intValue());
        assertEquals("the runner's win pose", 24, GameScreen.gameInstance.resourceLoader.runner.animIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(20);
        Phone.frames(10);
        LevelState hero = GameScreen.gameInstance.resourceLoader.runner;
        assertEquals("the map opens at the next node", 190, hero.posX);
        assertEquals(240, hero.posY);
    }

    @Test
    public void b_afterTheLastStageTheTotalEntersTheTable() {
        Phone.enterStageFromMap();
        GameScreen.gameInstance.currentScores[0] = 4;
        Phone.actor(2).type = 2;
        Stage.clearOfEnemies();
        Phone.waitForState(9);
        assertArrayEquals("progress stops at the last stage", new byte[] {4, 0}, GameScreen.gameInstance.currentScores);
        int total = totalScore();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(18);
        int rank = ((Integer) Phone.field("hiScoreRank")).intValue();
        assertEquals("the total stands where the rank says", total, GameScreen.hiScoreValues[rank]);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // letters are 15 pixels wide from x 32 on the rank's row; a tap selects, a second moves it on
        int rowY = 100 + rank * 40 + 5;
        // x 67 is the middle of the third letter, which covers pixels 62 to 76; at rank 0 the
        // row's y is 105.
        Phone.tap(32 + 2 * 15 + 5, rowY);
        Phone.tap(32 + 2 * 15 + 5, rowY);
        Phone.tap(32 + 2 * 15 + 5, rowY);
        assertEquals("ZBC", new String(GameScreen.nameChars));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(4);
        assertEquals("ZBC", GameScreen.hiScoreNames[rank]);
        for (int i = 1; i < GameScreen.hiScoreValues.length; i++) {
            assertTrue("the table stays in order", GameScreen.hiScoreValues[i - 1] >= GameScreen.hiScoreValues[i]);
        }
        // Fresh arrays, with placeholder names and zero values, are filled from the store, so a
        // match shows that the table and the progress were saved.
        String[] names = {"---", "---", "---", "---", "---"};
        int[] values = new int[5];
        byte[] progress = new byte[4];
        new RecordStorage("bomber").loadStore(progress, names, values);
        assertArrayEquals("the record store keeps the table", GameScreen.hiScoreNames, names);
        assertArrayEquals(GameScreen.hiScoreValues, values);
        assertArrayEquals(new byte[] {4, 0, 4, 0}, progress);
    }

    @Test
    public void c_aPlayerOutWithAQualifyingTotalEntersAName() {
        Phone.continueIntoStage();
        // 400 already stands at rank 1, so an equal total lands at rank 2, pushing 300 and 200
        // down and dropping 0 off the end.
        int[] table = {500, 400, 300, 200, 0};
        System.arraycopy(table, 0, GameScreen.hiScoreValues, 0, 5);
        String earlier = GameScreen.hiScoreNames[1];
        Phone.setField("totalScore", 400);
        loseByLives();
        Phone.press('5');
        assertEquals("the banner has to stop first", 1, GameScreen.gameState);
        waitForBannerToStop();
        Phone.press('5');
        assertEquals(3, GameScreen.gameState);
        int rank = ((Integer) Phone.field("hiScoreRank")).intValue();
        assertEquals("a total equal to one in the table goes below it", 2, rank);
        assertArrayEquals(new int[] {500, 400, 400, 300, 200}, GameScreen.hiScoreValues);
        // Name entry offers the ZBC that test b left behind; one DOWN turns its Z into A before
        // FIRE confirms.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(4);
        assertEquals("down from Z wraps to A", "ABC", GameScreen.hiScoreNames[rank]);
        assertEquals("the entry above keeps its name", earlier, GameScreen.hiScoreNames[1]);
    }

    @Test
    public void d_aPlayerOutBelowTheTableGoesBackToTheMenu() {
        Phone.continueIntoStage();
        // With every value at 1,000,000 no total can qualify, so a tap after the banner goes
        // straight to the menu.
        for (int i = 0; i < GameScreen.hiScoreValues.length; i++) {
            GameScreen.hiScoreValues[i] = 1000000;
        }
        loseByLives();
        waitForBannerToStop();
        Phone.tap(120, 150);
        Phone.waitForState(4);
    }
}
