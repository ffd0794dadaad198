final class UrlOpenThread extends Thread {
	UrlOpenThread(final GameScreen raw) {
		
	}

	/**
	 * Opens the game URL and then exits the MIDlet.
	 */
	public final void run() {
		try {
			GameMIDlet.instance.platformRequest(GameMIDlet.gameUrl);
			GameScreen.gameInstance.midlet.exit();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
