import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen (game state 0). It loads what every later screen needs, shows the logo while
 * the logo sound plays once, then loads the game music and asks whether to turn sound on (state
 * 15). A key press skips the logo.
 */
public final class TitleScreen
{
    private short width;
    private short height;
    private GameScreen game;
    private Image logo;
    private int ticks;

    /**
     * The logo shows for this many frames, about three seconds at the 50 ms frame delay.
     */
    private static final int LOGO_FRAMES = 60;

    public TitleScreen(short width, short height, GameScreen game) {
        this.width = width;
        this.height = height;
        this.game = game;
        this.ticks = 0;
        game.loadCommonImages();
        game.initResources();
        logo = Utility.createImage("/logo/logo.png");
        GameScreen.soundManager.loadLogoSound("logo.mid", "audio/midi", 1);
    }

    final void draw(Graphics g) {
        // Only the first frame starts the logo sound. Nothing resets ticks, so the sound plays
        // once per screen.
        if (ticks == 0) {
            GameScreen.soundManager.play(game.settingLevel);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (logo != null) {
            g.drawImage(logo, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The count goes up before the comparison, so finish runs on the 61st drawn frame.
        if (++ticks > LOGO_FRAMES) {
            finish();
        }
    }

    final void handleKeys() {
        finish();
    }

    /**
     * Loading the music closes the logo sound's player, since all sounds share one player.
     */
    private void finish() {
        // A key press and the frame count can both get here. Only the first call, made while still
        // in state 0, loads the music and moves on.
        if (GameScreen.gameState != 0) {
            return;
        }
        // draw skips a null logo, so the screen stays white for any frame drawn after this.
        logo = null;
        GameScreen.soundManager.loadSound(game.gameName + ".mid", "audio/midi", -1);
        GameScreen.gameState = 15;
    }
}
