import org.microemu.app.Headless;

/**
 * Runs GameMIDlet on MicroEmulator's headless phone in this JVM, so a test reaches the game's
 * statics, and presses keys and taps the screen the way the phone hands them to the canvas.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static void start() {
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
        waitFor("the menu box to open", new Condition() {
            public boolean holds() {
                return Utility.animationDone && MenuScreen.state == 0;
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
        GameScreen.gameInstance.keyReleased(keyCode);
        frames(1);
    }

    static void tap(int x, int y) {
        GameScreen.gameInstance.pointerPressed(x, y);
        GameScreen.gameInstance.pointerReleased(x, y);
        frames(2);
    }

    static void frames(int count) {
        try {
            Thread.sleep(60L * count);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitForState(final int state) {
        waitFor("game state " + state, new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state;
            }
        });
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (game state " + GameScreen.gameState + ")");
            }
            frames(1);
        }
    }
}
