import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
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
    @BeforeClass
    public static void enterStage() {
        Phone.startStage(Phone.SOFT_LEFT);
    }

    private static Vector bombs() {
        return (Vector) Phone.field("spawnedActors");
    }

    private static int musicState() {
        try {
            java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("player");
            f.setAccessible(true);
            return ((Player) f.get(null)).getState();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The next draws of the game's random numbers give n: 4 range, 6 capacity, 8 speed, 2 shield, 0 gold. */
    private static void nextPickup(final int n, final int draws) {
        Phone.setStatic(Utility.class, "random", new Random() {
            int left = draws;

            public int nextInt() {
                return left-- > 0 ? n : super.nextInt();
            }
        });
    }

    /** A bomb at one cell while the player waits at a safe one, until the blast is over. */
    private static LevelState bomb(int row, int col, int safeRow, int safeCol) {
        Phone.placePlayer(row, col);
        int before = bombs().size();
        Phone.press(Phone.FIRE);
        assertEquals(before + 1, bombs().size());
        final LevelState bomb = (LevelState) bombs().lastElement();
        Phone.placePlayer(safeRow, safeCol);
        Phone.waitFor("the blast", new Phone.Condition() {
            public boolean holds() {
                return bomb.state == 1;
            }
        });
        Phone.waitFor("the blast to end", new Phone.Condition() {
            public boolean holds() {
                return !bombs().contains(bomb);
            }
        });
        return bomb;
    }

    private static void waitForPickup(final int row, final int col) {
        Phone.waitFor("a pickup at " + row + "," + col, new Phone.Condition() {
            public boolean holds() {
                return Phone.cell(row, col) >= 14;
            }
        });
    }

    /** Walks from the cell beside a pickup into it. */
    private static void take(int fromRow, int fromCol, int key, int row, int col) {
        Phone.placePlayer(fromRow, fromCol);
        Phone.hold(key, 6);
        assertEquals("taken", 0, Phone.cell(row, col));
    }

    private static void waitForPlayerState(final int state) {
        Phone.waitFor("player state " + state, new Phone.Condition() {
            public boolean holds() {
                return Phone.actor(0).state == state;
            }
        });
    }

    @Test
    public void a_musicPlaysWithTheStageAndStopsOnPause() {
        assertEquals(Player.STARTED, musicState());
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
        nextPickup(4, 2);
        LevelState bomb = bomb(2, 1, 0, 0);
        assertEquals("up: cut before the pillar", 1, bomb.blastStates[0][1]);
        assertEquals("down: cut before the pillar", 2, bomb.blastStates[1][1]);
        assertEquals("left: the full range", 7, bomb.blastStates[2][1]);
        assertEquals("right: over the breakable block", 8, bomb.blastStates[3][1]);
        waitForPickup(2, 2);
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
        nextPickup(6, 2);
        bomb(2, 6, 0, 6);
        waitForPickup(2, 7);
        take(2, 6, Phone.RIGHT, 2, 7);
        assertEquals(2, player.bombCapacity);
        nextPickup(8, 2);
        bomb(4, 3, 2, 3);
        waitForPickup(4, 4);
        take(4, 3, Phone.RIGHT, 4, 4);
        assertEquals(2, player.baseSpeed);
        assertEquals(2, player.speed);
        nextPickup(0, 4);
        bomb(6, 5, 4, 5);
        waitForPickup(6, 6);
        take(6, 5, Phone.RIGHT, 6, 6);
        assertEquals("a gold coin", 1, player.coinCounts[0]);
        player.blastRange = 3;
        take(2, 1, Phone.RIGHT, 2, 2);
        assertEquals("range stops at 3", 3, player.blastRange);
    }

    @Test
    public void d_bombsAreLimitedToTheCapacity() {
        Phone.placePlayer(0, 2);
        Phone.press(Phone.FIRE);
        Phone.placePlayer(0, 4);
        Phone.press(Phone.FIRE);
        Phone.placePlayer(0, 6);
        Phone.press(Phone.FIRE);
        assertEquals(2, bombs().size());
        assertEquals(0, Phone.cell(0, 6));
        Phone.placePlayer(2, 3);
        Phone.waitFor("both blasts to end", new Phone.Condition() {
            public boolean holds() {
                return bombs().isEmpty();
            }
        });
        assertEquals(0, Phone.actor(0).state);
    }

    @Test
    public void e_aShieldTakesOneHit() {
        nextPickup(2, 2);
        bomb(2, 8, 0, 6);
        waitForPickup(3, 8);
        take(2, 8, Phone.DOWN, 3, 8);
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
        waitForPlayerState(0);
        assertEquals(2, player.lives);
        assertEquals("speed comes back", 2, player.speed);
    }

    @Test
    public void f_aHitWithoutShieldCostsALifeAndThePowerUps() {
        Phone.waitFor("the last blast to end", new Phone.Condition() {
            public boolean holds() {
                return bombs().isEmpty();
            }
        });
        Phone.press(Phone.FIRE);
        waitForPlayerState(2);
        waitForPlayerState(8);
        LevelState player = Phone.actor(0);
        assertEquals(1, player.lives);
        waitForPlayerState(0);
        assertEquals(1, player.blastRange);
        assertEquals(1, player.bombCapacity);
        assertEquals(1, player.baseSpeed);
    }

    @Test
    public void g_anEnemyHitComesBackUntilItsLivesRunOut() {
        final int npcCount = ((Integer) Phone.field("npcCount")).intValue();
        for (int hit = 1; hit <= 2; hit++) {
            final LevelState enemy = Phone.actor(2);
            enemy.thinkDelay = 1000000;
            enemy.posX = 3 * 24 + 12;
            enemy.posY = 23;
            bomb(0, 2, 2, 1);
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
        LevelState enemy = Phone.actor(1);
        enemy.posX = 12;
        enemy.posY = 47;
        Phone.frames(2);
        Class[] types = {LevelState.class, byte.class, byte.class};
        assertTrue((Boolean) Phone.call("planRoute", types, new Object[] {enemy, (byte) 1, (byte) 2}));
        Stack path = (Stack) enemy.path.clone();
        byte[] last = (byte[]) path.firstElement();
        assertEquals(1, last[0]);
        assertEquals(2, last[1]);
        for (int i = 0; i < path.size(); i++) {
            byte[] step = (byte[]) path.elementAt(i);
            assertEquals("only free cells", 0, Phone.cell(step[0], step[1]));
        }
        byte[][] grid = (byte[][]) Phone.field("tileGrid");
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
        enemy.thinkDelay = 0;
        Phone.waitFor("an enemy bomb", new Phone.Condition() {
            public boolean holds() {
                Vector bombs = bombs();
                for (int i = 0; i < bombs.size(); i++) {
                    if (((LevelState) bombs.elementAt(i)).ownerIndex == enemy.index) {
                        return true;
                    }
                }
                return false;
            }
        });
        enemy.thinkDelay = 1000000;
        Phone.waitFor("the enemy bomb to go off", new Phone.Condition() {
            public boolean holds() {
                return bombs().isEmpty() && Phone.actor(0).state == 0;
            }
        });
    }

    @Test
    public void j_keysWalkStopAtBlocksSlideRoundCornersAndScroll() {
        LevelState player = Phone.actor(0);
        Phone.actor(1).posX = 14 * 24 + 12;
        Phone.actor(1).posY = 19 * 24 - 1;
        Phone.placePlayer(2, 0);
        player.posX += 8;
        Phone.hold(Phone.UP, 14);
        assertTrue("round the pillar's corner to the top row", player.posY < 24);
        assertTrue(player.posX < 20);
        Phone.placePlayer(0, 0);
        Phone.hold(Phone.DOWN, 80);
        assertTrue("the camera follows", ((Integer) Phone.field("scrollY")).intValue() > 0);
        Phone.placePlayer(12, 0);
        Phone.hold(Phone.RIGHT, 12);
        assertEquals("stopped at the block at (12,2)", 2 * 24 - 1 - 8, player.posX);
    }

    @Test
    public void y_inGameMenuRows() {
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
        Phone.frames(30);
        assertTrue("the clock counts down", ((Integer) Phone.field("remainingSeconds")).intValue() < seconds);
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField("remainingSeconds");
            f.setAccessible(true);
            f.setInt(GameScreen.gameInstance, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        waitForPlayerState(-1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameScreen.gameInstance.dialogKind);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(4);
    }
}
