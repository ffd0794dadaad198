/**
 * Moves a hero sprite rightward along the bottom of the screen on its own thread, then switches
 * the game to resultCode, or to state 5 with resultCode saved as previousState when coming from
 * state 11.
 */
final class MoveThread implements Runnable {
	LevelState runner;
	byte tipIndex;
	int speed;
	byte resultCode;
	private GameScreen game;
	Sprite runnerSprite;
	Thread thread;
	private byte[] frames;

	public MoveThread(GameScreen gameScreen) {
		this.game = gameScreen;
		this.tipIndex = 0;
		this.resultCode = -1;
		this.frames = new byte[] { 0, 1, 3, 1, 0 };
		this.runner = new LevelState();
		this.runner.load(this.frames);
		// Puts the runner 20 pixels above the bottom edge.
		this.runner.posY = GameScreen.screenHeight - 20;
		this.speed = 2;
		this.runnerSprite = new Sprite(GameScreen.screenWidth,
				GameScreen.screenHeight);
		this.runnerSprite.load("hero", 2);
	}

	public void run() {
		try {
			// Advances speed pixels every 50 ms (40 per second at speed 2) until the stage is
			// ready and posX reaches screenWidth - 10.
			while (!GameScreen.stageReady
					|| this.runner.posX < GameScreen.screenWidth - 10) {
				this.runner.posX += this.speed;
				Thread.sleep(50L);
			}
			this.runner.posX += this.speed;
			// Leaving state 11 also stops the sound.
			if (this.game.previousState == 11) {
				SoundPlayer.stop();
				this.game.previousState = this.resultCode;
				GameScreen.gameState = 5;
			} else {
				GameScreen.gameState = this.resultCode;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
