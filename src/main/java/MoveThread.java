final class MoveThread implements Runnable {
	LevelState position;
	byte mode;
	int speed;
	byte resultCode;
	private GameScreen game;
	Sprite sprite;
	Thread worker;
	private byte[] frames;

	public MoveThread(GameScreen gameScreen) {
		this.game = gameScreen;
		this.mode = 0;
		this.resultCode = -1;
		this.frames = new byte[] { 0, 1, 3, 1, 0 };
		this.position = new LevelState();
		this.position.loadState(this.frames);
		this.position.bottomY = GameScreen.screenHeight - 20;
		this.speed = 2;
		this.sprite = new Sprite(GameScreen.screenWidth,
				GameScreen.screenHeight);
		this.sprite.load("hero", 2);
	}

	public void run() {
		try {
			// Advances speed pixels every 50 ms (40 per second at speed 2) until the stage is
			// ready and centerX reaches screenWidth - 10.
			while (!GameScreen.stageReady
					|| this.position.centerX < GameScreen.screenWidth - 10) {
				this.position.centerX += this.speed;
				Thread.sleep(50L);
			}
			this.position.centerX += this.speed;
			// From state 11, resultCode is stored in previousState and the game switches to state
			// 5 instead.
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
