/*
 * Plays one stage on a single MIDlet started once for the class, with the tests run in name order.
 * Each test inherits the board, power-ups, lives and bombs the earlier ones left: pickups
 * uncovered in b are taken in c, e and f spend lives in turn, and z ends the run. Tests drive the
 * game through Phone's key, tap and reflection helpers and the Stage helpers, often pinning
 * enemies with a huge think delay so that only the player acts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One stage from the committed files, played in order: music and pause, bombs and blocks,
 * pickups, hits, enemies, walking, the in-game menu and the timer. The stage's top row and left
 * column are free; pillars stand on odd rows and columns; breakable blocks at (2,2), (2,7),
 * (4,4), (6,6), (3,8) and (12,2) among others.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Answering the sound question with the left soft key leaves the music on, which test a relies
     * on.
     */
    @BeforeClass
    public static void enterStage() {
        Phone.startStage(Phone.SOFT_LEFT);
    }

    /**
     * The shared player sits in a static field of SoundPlayer, so it is read with a null target;
     * its MIDP state shows whether music is running.
     */
    private static int musicState() {
        try {
            java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("player");
            f.setAccessible(true);
            return ((Player) f.get(null)).getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void a_musicPlaysWithTheStageAndStopsOnPause() {
        assertEquals(Player.STARTED, musicState());
        // The left soft key pauses into state 5 and the right one resumes; pauseApp, called as the
        // system would call it, must reach the same pause and stop the music too.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5, GameScreen.gameState);
        assertFalse(Player.STARTED == musicState());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
        assertEquals(Player.STARTED, musicState());
        ((GameMIDlet) GameMIDlet.instance).pauseApp();
        assertEquals(5, GameScreen.gameState);
        assertFalse(Player.STARTED == musicState());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.gameState);
    }

    @Test
    public void b_armsStopAtBlocksAndABrokenBlockTurnsIntoAPickup() {
        // Arm lengths are read from blastStates in the order up, down, left, right; the right arm
        // runs over the breakable block at (2, 2), which then becomes pickup tile 14.
        Stage.nextPickup(4, 2);
        LevelState bomb = Stage.bomb(2, 1, 0, 0);
        assertEquals("up: cut before the pillar", 1, bomb.blastStates[0][1]);
        assertEquals("down: cut before the pillar", 2, bomb.blastStates[1][1]);
        assertEquals("left: the full range", 7, bomb.blastStates[2][1]);
        assertEquals("right: over the breakable block", 8, bomb.blastStates[3][1]);
        Stage.waitForPickup(2, 2);
        assertEquals(14, Phone.cell(2, 2));
        assertEquals("the pillar stays", 4, Phone.cell(1, 1));
        int total = ((Integer) Phone.field("actorTotal")).intValue();
        LevelState[] actors = (LevelState[]) Phone.field("actors");
        assertEquals("the pickup moves to the end", 14, actors[total - 1].type);
        for (int i = 0; i < total; i++) {
            assertEquals("every actor's index is its slot", i, actors[i].index);
        }
    }

    @Test
    public void c_pickupsTakeEffectUpToTheirCaps() {
        LevelState player = Phone.actor(0);
        // Each pickup kind is chosen before its block is bombed: (6, 2) raises the bomb capacity,
        // (8, 2) the speed, and (0, 4) gives a gold coin.
        Stage.nextPickup(6, 2);
        Stage.bomb(2, 6, 0, 6);
        Stage.waitForPickup(2, 7);
        Stage.take(2, 6, Phone.RIGHT, 2, 7);
        assertEquals(2, player.bombCapacity);
        Stage.nextPickup(8, 2);
        Stage.bomb(4, 3, 2, 3);
        Stage.waitForPickup(4, 4);
        Stage.take(4, 3, Phone.RIGHT, 4, 4);
        assertEquals(2, player.baseSpeed);
        assertEquals(2, player.speed);
        Stage.nextPickup(0, 4);
        Stage.bomb(6, 5, 4, 5);
        Stage.waitForPickup(6, 6);
        Stage.take(6, 5, Phone.RIGHT, 6, 6);
        assertEquals("a gold coin", 1, player.coinCounts[0]);
        // With range already at its cap of 3, the pickup that test b left at (2, 2) is taken and
        // must not raise it further.
        player.blastRange = 3;
        Stage.take(2, 1, Phone.RIGHT, 2, 2);
        assertEquals("range stops at 3", 3, player.blastRange);
    }

    @Test
    public void d_bombsAreLimitedToTheCapacity() {
        // Capacity 2 from test c lets only the first two presses place bombs, so the third leaves
        // cell (0, 6) empty; the player then waits at (2, 3) and must still be standing.
        Phone.placePlayer(0, 2);
        Phone.press(Phone.FIRE);
        Phone.placePlayer(0, 4);
        Phone.press(Phone.FIRE);
        Phone.placePlayer(0, 6);
        Phone.press(Phone.FIRE);
        assertEquals(2, Stage.bombs().size());
        assertEquals(0, Phone.cell(0, 6));
        Phone.placePlayer(2, 3);
        Stage.waitForNoBombs();
        assertEquals(0, Phone.actor(0).state);
    }

    @Test
    public void e_aShieldTakesOneHit() {
        // The pickup chosen as (2, 2) gives a shield of 4 and drops speed to 1 while worn; a bomb
        // at the player's feet then breaks the shield in state 3 without costing a life.
        Stage.nextPickup(2, 2);
        Stage.bomb(2, 8, 0, 6);
        Stage.waitForPickup(3, 8);
        Stage.take(2, 8, Phone.DOWN, 3, 8);
        LevelState player = Phone.actor(0);
        assertEquals(4, player.shield);
        assertEquals(1, player.speed);
        Phone.placePlayer(2, 8);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the hit", new Phone.Condition() {
            public boolean holds() {
                return Phone.actor(0).shield == 0;
            }
        });
        assertEquals("the shield breaks instead", 3, player.state);
        Stage.waitForPlayerState(0);
        assertEquals(2, player.lives);
        assertEquals("speed comes back", 2, player.speed);
    }

    @Test
    public void f_aHitWithoutShieldCostsALifeAndThePowerUps() {
        // Without the shield, a bomb at the feet goes through states 2 and 8, takes a life and
        // resets range, capacity and base speed to 1.
        Stage.waitForNoBombs();
        Phone.press(Phone.FIRE);
        Stage.waitForPlayerState(2);
        Stage.waitForPlayerState(8);
        LevelState player = Phone.actor(0);
        assertEquals(1, player.lives);
        Stage.waitForPlayerState(0);
        assertEquals(1, player.blastRange);
        assertEquals(1, player.bombCapacity);
        assertEquals(1, player.baseSpeed);
    }

    @Test
    public void g_anEnemyHitComesBackUntilItsLivesRunOut() {
        // The enemy is pinned at cell (0, 3), x 84, each round; the first hit shows as a different
        // object in slot 2 with one life, on a free cell, and the second shows as npcCount
        // dropping.
        final int npcCount = ((Integer) Phone.field("npcCount")).intValue();
        for (int hit = 1; hit <= 2; hit++) {
            final LevelState enemy = Phone.actor(2);
            enemy.thinkDelay = 1000000;
            enemy.posX = 3 * 24 + 12;
            enemy.posY = 23;
            Stage.bomb(0, 2, 2, 1);
            Phone.waitFor("the enemy to be gone from its slot", new Phone.Condition() {
                public boolean holds() {
                    return Phone.actor(2) != enemy || ((Integer) Phone.field("npcCount")).intValue() < npcCount;
                }
            });
            if (hit == 1) {
                LevelState back = Phone.actor(2);
                assertEquals(1, back.lives);
                assertEquals("back on a free cell", 0, Phone.cell(back.posY / 24, back.posX / 24));
                back.thinkDelay = 1000000;
                back.posX = 3 * 24 + 12;
                back.posY = 23;
                Phone.waitFor("the enemy to stand up", new Phone.Condition() {
                    public boolean holds() {
                        return Phone.actor(2).state == 0;
                    }
                });
            }
        }
        assertEquals(npcCount - 1, ((Integer) Phone.field("npcCount")).intValue());
    }

    @Test
    public void h_routesGoRoundPillarsAndBombs() {
        // From (1, 0) the enemy plans a route to (1, 2), and the pillar at (1, 1) forces a detour
        // through row 0 or row 2.
        LevelState enemy = Phone.actor(1);
        enemy.posX = 12;
        enemy.posY = 47;
        Phone.frames(2);
        Class[] types = {LevelState.class, byte.class, byte.class};
        assertTrue((Boolean) Phone.call("planRoute", types, new Object[] {enemy, (byte) 1, (byte) 2}));
        // The route is a Stack whose first element, at the bottom, is the goal; it is cloned so
        // the checks leave the enemy's route as it was.
        Stack path = (Stack) enemy.path.clone();
        byte[] last = (byte[]) path.firstElement();
        assertEquals(1, last[0]);
        assertEquals(2, last[1]);
        for (int i = 0; i < path.size(); i++) {
            byte[] step = (byte[]) path.elementAt(i);
            assertEquals("only free cells", 0, Phone.cell(step[0], step[1]));
        }
        byte[][] grid = (byte[][]) Phone.field("tileGrid");
        // Tile 35 at (0, 1), set for one planning call, stands for a bomb, so the route must go
        // round through row 2; the path is cleared afterwards so the enemy does not walk it.
        grid[0][1] = 35;
        assertTrue((Boolean) Phone.call("planRoute", types, new Object[] {enemy, (byte) 1, (byte) 2}));
        grid[0][1] = 0;
        for (int i = 0; i < enemy.path.size(); i++) {
            byte[] step = (byte[]) enemy.path.elementAt(i);
            assertFalse("not over the bomb", step[0] == 0 && step[1] == 1);
        }
        enemy.path.removeAllElements();
    }

    @Test
    public void i_anEnemyPlacesABomb() {
        final LevelState enemy = Phone.actor(1);
        Phone.placePlayer(0, 0);
        // A zero think delay lets slot 1's enemy act; once its bomb appears the enemy is pinned
        // again, and the player at (0, 0) must still be standing after the blast.
        enemy.thinkDelay = 0;
        Phone.waitFor("an enemy bomb", new Phone.Condition() {
            public boolean holds() {
                Vector bombs = Stage.bombs();
                for (int i = 0; i < bombs.size(); i++) {
                    if (((LevelState) bombs.elementAt(i)).owner == enemy) {
                        return true;
                    }
                }
                return false;
            }
        });
        enemy.thinkDelay = 1000000;
        Phone.waitFor("the enemy bomb to go off", new Phone.Condition() {
            public boolean holds() {
                return Stage.bombs().isEmpty() && Phone.actor(0).state == 0;
            }
        });
    }

    @Test
    public void ia_anEnemyRunsFromItsBombToACellOutOfTheBlast() {
        final LevelState enemy = Phone.actor(1);
        enemy.thinkDelay = 1000000;
        Phone.waitFor("the enemy to stand", new Phone.Condition() {
            public boolean holds() {
                return enemy.state == 0 && enemy.path.isEmpty();
            }
        });
        Stage.waitForNoBombs();
        Phone.placePlayer(10, 0);
        // The goal (the route's bottom, or the next cell if the route is empty) must lie outside
        // row 0, columns 3 to 5, and outside column 4, rows 0 and 1.
        enemy.posX = 4 * 24 + 12;
        enemy.posY = 23;
        byte[][] grid = (byte[][]) Phone.field("tileGrid");
        // with the cell past the blast on the bomb's row taken, the search goes on beside the bomb
        grid[0][2] = 4;
        Phone.call("stepAlongPath", new Class[] {LevelState.class}, new Object[] {enemy});
        grid[0][2] = 0;
        byte[] goal = enemy.path.isEmpty() ? enemy.nextCell : (byte[]) enemy.path.firstElement();
        assertFalse("not on the blast's row", goal[0] == 0 && Math.abs(goal[1] - 4) <= 1);
        assertFalse("not on the blast's column", goal[1] == 4 && goal[0] <= 1);
        Stage.waitForNoBombs();
    }

    @Test
    public void j_keysWalkStopAtBlocksSlideRoundCornersAndScroll() {
        LevelState player = Phone.actor(0);
        Phone.actor(1).posX = 14 * 24 + 12;
        Phone.actor(1).posY = 19 * 24 - 1;
        Phone.placePlayer(2, 0);
        // At x 20, 8 pixels right of the cell centre, UP meets the pillar's corner, and the player
        // slides left and up into row 0.
        player.posX += 8;
        Phone.hold(Phone.UP, 14);
        assertTrue("round the pillar's corner to the top row", player.posY < 24);
        assertTrue(player.posX < 20);
        Phone.placePlayer(0, 0);
        Phone.hold(Phone.DOWN, 120);
        assertTrue("the camera follows", ((Integer) Phone.field("scrollY")).intValue() > 0);
        assertEquals("the HUD slides away from the player under it", 320, ((int[]) Phone.field("hudY"))[0]);
        Phone.placePlayer(12, 0);
        Phone.hold(Phone.RIGHT, 12);
        // After 12 frames of RIGHT the player halts at posX 39; 39 + 8 = 47, the last pixel before
        // the block's column starts at x 48.
        assertEquals("stopped at the block at (12,2)", 2 * 24 - 1 - 8, player.posX);
    }

    @Test
    public void k_tapsOnThePlayerPlaceABombAndOnTheEdgesWalk() {
        LevelState player = Phone.actor(0);
        int x = player.posX;
        // A tap 10 pixels above the player's screen point places a bomb, and a 5-frame touch near
        // the left edge walks left.
        Phone.tap(player.screenX, player.screenY - 10);
        assertEquals(1, Stage.bombs().size());
        Phone.touch(10, 150, 5);
        assertTrue("walked left", player.posX < x);
        Phone.placePlayer(10, 0);
        Stage.waitForNoBombs();
    }

    @Test
    public void y_inGameMenuRows() {
        // The in-game menu is state 12: two rows down is the volume, capped at 4; the next row
        // opens help (state 21), and the row after that asks to exit (dialog 1). The left soft key
        // returns from that dialog to the menu, and four UPs reach continue.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(12, GameScreen.gameState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(4, GameScreen.gameInstance.settingLevel);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("help", 21, GameScreen.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(12, GameScreen.gameState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(17, GameScreen.gameState);
        assertEquals("exit asks first", 1, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(12, GameScreen.gameState);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        assertEquals("continue", 1, GameScreen.gameState);
    }

    @Test
    public void z_runningOutOfTimeEndsTheRunAndTheMenuLeadsHome() {
        int seconds = ((Integer) Phone.field("remainingSeconds")).intValue();
        // 30 frames sleep about 1.8 s, enough for the clock to tick; forcing it to 0 ends the run,
        // the menu's second row then asks with dialog 2, and the left soft key leads to the main
        // menu.
        Phone.frames(30);
        assertTrue("the clock counts down", ((Integer) Phone.field("remainingSeconds")).intValue() < seconds);
        Phone.setField("remainingSeconds", 0);
        Stage.waitForPlayerState(-1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(4);
    }
}
