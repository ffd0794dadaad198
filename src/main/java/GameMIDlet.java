/*
 * Entry point of the MIDlet. The constructor stores itself in instance, then builds the GameScreen
 * canvas, shows it and starts its game thread, so startApp has nothing left to do. Pausing and
 * shutdown are handed on to that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private GameScreen canvas;
    public static MIDlet instance = null;
    private boolean started;
    static String gameUrl = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
    private Object screen;

    public final void pauseApp() {
        canvas.hideNotify();
    }

    public final void startApp() {
    }

    public final void exit() {
        // Marks the shared game instance as stopped before the game thread is stopped and the
        // MIDlet is destroyed.
        GameScreen.gameInstance.stopped = true;
        destroyApp(true);
    }

    public final void destroyApp(boolean unconditional) {
        // The game thread is stopped before notifyDestroyed tells the platform the MIDlet is
        // finished.
        canvas.stopGameThread();
        notifyDestroyed();
    }

    public final void startGame(String startParams) {
        screen = null;
        canvas = new GameScreen(this, startParams);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startGameThread();
    }

    public GameMIDlet() {
        
        started = false;
        instance = this;
        startGame("");
        
    }
}
