/**
 * Asks the platform to open GameMIDlet.gameUrl on its own thread, then exits the MIDlet; any
 * failure is only printed.
 */
final class UrlOpenThread extends Thread {
	UrlOpenThread(final GameScreen game) {
		
	}

	public final void run() {
		try {
			GameMIDlet.instance.platformRequest(GameMIDlet.gameUrl);
			GameScreen.gameInstance.midlet.exit();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
