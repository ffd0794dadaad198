/*
 * Plays audio resources through the Mobile Media API using one static Player shared by all
 * instances. The two load methods close any current player, then create and realize a new one from
 * a resource under "/Sound/" or "/logo/" and set this instance's loop count. play stops the
 * player, sets its volume and starts it; stop acts only on a started player. Each method records
 * its name in GameScreen.lastAction and, on any exception, sets GameScreen.gameState to 8.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    /**
     * Static, so loading through any instance replaces the sound every instance plays, while
     * loopCount stays per instance.
     */
    private static Player player = null;
    private int loopCount;

    public final void loadSound(String fileName, String contentType, int loops)
    {
        GameScreen.lastAction = "Sound.createMusic";
        try
        {
            if (player != null)
            {
                player.close();
            }
            // Cleared first so that if creation fails, player stays null and play and stop return
            // early.
            player = null;
            InputStream inputStream = getClass().getResourceAsStream("/Sound/" + fileName);
            player = Manager.createPlayer(inputStream, contentType);
            player.realize();
            // A loop count of -1 repeats the sound indefinitely.
            loopCount = -1;
            System.out.println("over");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            GameScreen.gameState = 8;
        }
    }

    public final void loadLogoSound(String fileName, String contentType, int loops)
    {
        GameScreen.lastAction = "Sound.createMusic";
        try
        {
            if (player != null)
            {
                player.close();
            }
            player = null;
            InputStream inputStream = getClass().getResourceAsStream("/logo/" + fileName);
            player = Manager.createPlayer(inputStream, contentType);
            player.realize();
            // The logo sound plays once.
            loopCount = 1;
            System.out.println("over");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            GameScreen.gameState = 8;
        }
    }

    public final void play(byte volume)
    {
        GameScreen.lastAction = "Sound.play";
        try
        {
            // A volume of zero or less returns without stopping, so any sound already playing
            // continues.
            if (player == null || volume <= 0)
            {
                return;
            }
            // Stopping first matters because setLoopCount throws IllegalStateException on a
            // started player.
            stop();
            VolumeControl volumecontrol = (VolumeControl)player.getControl("VolumeControl");
            // Volume steps of 25, so volume 4 gives level 100.
            volumecontrol.setLevel(25 * volume);
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            GameScreen.gameState = 8;
        }
    }

    public static void stop()
    {
        GameScreen.lastAction = "Sound.stop";
        try
        {
            if (player == null || player.getState() != Player.STARTED)
            {
                return;
            }
            player.stop();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            GameScreen.gameState = 8;
        }
    }
}
