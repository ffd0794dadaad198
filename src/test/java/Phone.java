import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet on MicroEmulator's headless phone in this JVM, so a test reaches the game's
 * statics, and presses keys and taps the screen the way the phone hands them to the canvas.
 */
final class Phone {
    /**
     * These are the negative codes the canvas gets for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static void start() {
        // Using the system class loader makes the MIDlet's classes the same ones the test reads.
        // Record stores are kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        waitFor("the game screen", new Condition() {
            public boolean holds() {
                return GameScreen.gameInstance != null;
            }
        });
    }

    /** Starts the MIDlet and answers the sound question, as a player does, up to the main menu. */
    static void startToMenu(int soundKey) {
        start();
        waitForState(15);
        press(soundKey);
        waitForState(4);
        waitForMenu();
    }

    static void waitForMenu() {
        waitFor("the menu box to open", new Condition() {
            public boolean holds() {
                return Utility.animationDone && MenuScreen.state == 0 && Utility.boxWidth > 0;
            }
        });
    }

    /** A key held for two frames, as a finger does, so the game loop sees it too. */
    static void press(int keyCode) {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int frameCount) {
        GameScreen.gameInstance.keyPressed(keyCode);
        frames(frameCount);
        // After the release, one more frame passes, so the next press arrives as a new press.
        GameScreen.gameInstance.keyReleased(keyCode);
        frames(1);
    }

    static void tap(int x, int y) {
        touch(x, y, 2);
    }

    /** A finger on the screen for some frames; the game walks while an edge is held. */
    static void touch(int x, int y, int frameCount) {
        GameScreen.gameInstance.pointerPressed(x, y);
        frames(frameCount);
        GameScreen.gameInstance.pointerReleased(x, y);
        frames(1);
    }

    static void frames(int count) {
        try {
            // A frame here is 60 ms, a little longer than the game's 50 ms frame, so a count of
            // frames covers at least that many game frames.
            Thread.sleep(60L * count);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads one of the game screen's own fields, for tests that look inside a stage. */
    static Object field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            // The fields are private to GameScreen, so access has to be opened first.
            f.setAccessible(true);
            return f.get(GameScreen.gameInstance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void setField(String name, int value) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(GameScreen.gameInstance, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void setStatic(Class type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // A null target sets a static field.
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name, Class[] types, Object[] args) {
        try {
            Method m = GameScreen.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(GameScreen.gameInstance, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** New game from the menu, through the map's intro, into the stage at node 0, once its banner is gone. */
    static void startStage(int soundKey) {
        startToMenu(soundKey);
        press(FIRE);
        waitForState(20);
        waitFor("the map intro to end", new Condition() {
            public boolean holds() {
                return StageSelectScreen.animTime > 200;
            }
        });
        enterStageFromMap();
    }

    /** Enters the node the hero stands on and waits for the start banner to go. */
    static void enterStageFromMap() {
        waitForState(20);
        press(FIRE);
        waitForState(1);
        // the enemies think only once the banner is gone; until a test lets them, they wait
        for (int i = 1; i <= 2; i++) {
            actor(i).thinkDelay = 1000000;
        }
        waitForStartBanner();
    }

    static void waitForStartBanner() {
        waitFor("the start banner", new Condition() {
            public boolean holds() {
                // A transitionType of -1 means no banner is showing.
                return ((Byte) field("transitionType")).byteValue() == -1;
            }
        });
    }

    /** From the open menu, continue into the stage at the saved node. */
    static void continueIntoStage() {
        waitForMenu();
        // Continue is the second menu row.
        press(DOWN);
        press(FIRE);
        enterStageFromMap();
    }

    static LevelState actor(int slot) {
        return ((LevelState[]) field("actors"))[slot];
    }

    /** Puts the player in the middle of a cell. */
    static void placePlayer(int row, int col) {
        LevelState player = actor(0);
        // Cells are 24 pixels. x is the cell's centre and y is its bottom pixel: row 0, column 0
        // gives (12, 23).
        player.posX = col * 24 + 12;
        player.posY = (row + 1) * 24 - 1;
        // Two frames pass so the game runs with the new position before the caller acts.
        frames(2);
    }

    static byte cell(int row, int col) {
        return ((byte[][]) field("tileGrid"))[row][col];
    }

    static void waitForState(final int state) {
        waitFor("game state " + state, new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state;
            }
        });
    }

    static void waitFor(String what, Condition condition) {
        // The wait fails after 20 seconds and reports the game state it got stuck in.
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (game state " + GameScreen.gameState + ")");
            }
            // The condition is checked once per frame.
            frames(1);
        }
    }
}
