import static org.junit.Assert.assertEquals;

import java.util.Random;
import java.util.Vector;

/** Actions inside a stage: bombs, pickups and hits, through the game's own code. */
final class Stage {
    /**
     * The list is read anew on each call, so callers always see the live contents.
     */
    static Vector bombs() {
        return (Vector) Phone.field("spawnedActors");
    }

    /** The next draws of the game's random numbers give n: 4 range, 6 capacity, 8 speed, 2 shield, 0 gold. */
    static void nextPickup(final int n, final int draws) {
        // Only the no-argument nextInt() is steered; other Random calls keep their own sequence,
        // and the substitute stays installed once the draws run out.
        Phone.setStatic(Utility.class, "random", new Random() {
            int left = draws;

            public int nextInt() {
                // Post-decrement gives exactly `draws` answers of n; with zero draws, none.
                return left-- > 0 ? n : super.nextInt();
            }
        });
    }

    /** A bomb at one cell while the player waits at a safe one, until the blast is over. */
    static LevelState bomb(int row, int col, int safeRow, int safeCol) {
        Phone.placePlayer(row, col);
        int before = bombs().size();
        Phone.press(Phone.FIRE);
        // Fire must add exactly one bomb, so the last element is the one just laid.
        assertEquals(before + 1, bombs().size());
        final LevelState bomb = (LevelState) bombs().lastElement();
        // The player moves only after firing, so the bomb stays at the first cell.
        Phone.placePlayer(safeRow, safeCol);
        // Waiting for state 1 first proves the bomb went off before its removal is taken as the
        // end.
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

    static void waitForNoBombs() {
        Phone.waitFor("every blast to end", new Phone.Condition() {
            public boolean holds() {
                return bombs().isEmpty();
            }
        });
    }

    static void waitForPickup(final int row, final int col) {
        Phone.waitFor("a pickup at " + row + "," + col, new Phone.Condition() {
            public boolean holds() {
                // Any cell value of 14 or more counts as a pickup.
                return Phone.cell(row, col) >= 14;
            }
        });
    }

    /** Walks from the cell beside a pickup into it. */
    static void take(int fromRow, int fromCol, int key, int row, int col) {
        Phone.placePlayer(fromRow, fromCol);
        Phone.hold(key, 6);
        // The cell reads 0 once the pickup has been taken.
        assertEquals("taken", 0, Phone.cell(row, col));
    }

    static void waitForPlayerState(final int state) {
        Phone.waitFor("player state " + state, new Phone.Condition() {
            public boolean holds() {
                return Phone.actor(0).state == state;
            }
        });
    }

    /** The first enemy, with one life, stands beside a bomb until it is gone from its slot. */
    static void hitFirstEnemy() {
        final LevelState enemy = Phone.actor(1);
        enemy.thinkDelay = 1000000;
        enemy.lives = 1;
        // 3 * 24 + 12 gives posX 84, beside the bomb laid at row 0, column 2.
        enemy.posX = 3 * 24 + 12;
        enemy.posY = 23;
        bomb(0, 2, 2, 1);
        Phone.waitFor("the enemy to be gone", new Phone.Condition() {
            public boolean holds() {
                // Compared by identity: any other actor in slot 1 means the enemy is gone.
                return Phone.actor(1) != enemy;
            }
        });
    }

    /** Each enemy left is hit until it is gone; the stage is then cleared. */
    static void clearOfEnemies() {
        while (((Integer) Phone.field("npcCount")).intValue() > 0) {
            hitFirstEnemy();
        }
    }
}
