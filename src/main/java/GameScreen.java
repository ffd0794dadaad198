/*
 * Runs a grid-based bomb game on a MIDP canvas. run loops on its own thread, applies the single
 * buffered key, advances play through updateGameplay and paints synchronously, while gameState
 * decides what paint, keyPressed and pointerPressed do. loadLevel reads a stage file into three
 * structures: actors (player at slot 0, then enemies, then blocks and pickups), the depth-sorted
 * copy actorsByOrder, and tileGrid, the per-cell occupancy that movement, enemy routing and blasts
 * all read and write. Bombs live in spawnedActors; paint counts their fuses down and starts the
 * blast arms, and updateCollisions applies the arms to blocks, characters and other bombs. Stage
 * progress and the five-entry score table are kept in a RecordStorage, and releaseLevelResources
 * frees whatever the current gameState used.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas for drawing and input and implements Runnable so run can drive the game loop on
 * gameThread; the constructor stores the instance in gameInstance so static helpers and other
 * screens can reach it.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * Name of the last entry point reached (key handlers, game start or stop); paint prints it
     * after an exception and the debug screen, state 8, draws it.
     */
    static String lastAction = null;
    /**
     * State to return to when leaving the pause screen, state 5. keyPressed in play and hideNotify
     * store it, and paint only draws the frozen level behind the pause image when it is 1.
     */
    byte previousState = 0;
    /**
     * Single buffered key kept as a byte, with 100 meaning none. keyPressed writes it, keyReleased
     * and a bomb drop reset it, and run rereads it every frame, so a held direction keeps being
     * applied until the release arrives.
     */
    static byte pendingKey = 100;
    private Thread gameThread;
    GameMIDlet midlet;
    /**
     * Persistent store opened in the constructor under the name "bomber"; loadHiScores and
     * saveHiScores read and write the score table and progress bytes through it, and the new-game
     * dialog deletes it.
     */
    private static RecordStorage hiScoreStore;
    static SoundPlayer soundManager;
    /**
     * Loop condition of run: the loop ends at the first frame after this becomes true.
     */
    public boolean stopped = false;
    /**
     * Frame counter for the lose screen: it cycles 0..5 and paint shows lose image animFrame / 3,
     * so each of the two images stays up for three frames.
     */
    private int animFrame;
    /**
     * Table slot taken by a new high score, or -1 when the total did not qualify; name entry
     * writes the edited name into hiScoreNames at this slot.
     */
    private int hiScoreRank;
    /**
     * Index of the letter being edited in nameChars, kept between 0 and nameChars.length - 1 by
     * the key handlers; a tap can also move it to any letter of the ranked name.
     */
    private int nameCursor;
    private Image pauseImage;
    private Image menuItemImage;
    private Image selectorImage;
    /**
     * Gate for checkHiScoreEntry, which returns at once unless it is true. The lose screen sets it
     * on confirm, loadLevel and the sound prompt clear it, and paint sets it in state 13.
     */
    boolean ready = false;
    /**
     * Furthest progress ever reached, as [group, sub-stage]; saveHiScores raises it from
     * currentScores by comparing index 0 first and index 1 only on a tie.
     */
    public byte[] bestScores = new byte[2];
    /**
     * Progress of the current run as [group, sub-stage]. Clearing a stage counts index 1 up and
     * rolls it into index 0 after 3, index 0 stops at 4, and progress goes back to (0, 0) when a
     * full run ends.
     */
    public byte[] currentScores = new byte[2];
    /**
     * Level passed to soundManager.play. The sound prompt sets 1 on accept and 0 on decline, and
     * row 2 of the pause menu moves it between 0 and 4.
     */
    public byte settingLevel = 1;
    /**
     * Score table in descending order, parallel to hiScoreNames. A new entry overwrites the last
     * slot and RecordStorage.sortRecords reorders both arrays together, so the two must keep the
     * same length.
     */
    public static int[] hiScoreValues = new int[]{500, 400, 300, 200, 0};
    public static String[] hiScoreNames = new String[]{"FAN", "FAN", "FAN", "FAN", "FAN"};
    /**
     * Three letters edited during name entry; up and down step each one through 'A'..'Z' with
     * wrap-around, and confirming joins them into the name stored at hiScoreRank.
     */
    public static char[] nameChars = new char[]{'A', 'A', 'A'};
    Image hiScoreNumImage;
    Image hiScoreCharImage;
    /**
     * Texts for the help screen, state 21: index 0 is wrapped with Utility.wrapText to the dialog
     * width and scrolled there.
     */
    String[] helpTexts = new String[]{"左软键：确定/暂停|右软键:返回/菜单|2/上方向键:上移|8/下方向键:下移|4/左方向键:左移|6/右方向键:右移|5/中间键:放水球|;游戏有中国.亚洲.欧洲.美洲.非洲.场景。在每关指定的时间内把对手消灭掉为过关。主人公有3次机会挑战敌人.|主菜单无音效|", "发行商|示例游戏公司||客服电话|000-00000000||客服邮箱|service@publisher.example|"};
    /**
     * Stage position as [group, sub-stage]. loadLevel opens stage{[0] % 10}_{[1]}.bin and the
     * enemy sprite npc{[0] % 3}; for example (12, 0) loads stage2_0.bin with npc0.
     */
    byte[] stageCoords = new byte[2];
    /**
     * Sub-stages per group: stageCoords[1] counts up to this and then resets, so with 1 every
     * cleared stage moves stageCoords[0] on.
     */
    private byte tickLimit = 1;
    /**
     * stageCoords[0] is taken modulo this value after each advance, so groups wrap from 9 back to
     * 0.
     */
    private byte cycleLength = 10;
    /**
     * Current screen mode that paint, keyPressed, pointerPressed and run switch on. Values handled
     * here include 0 title, 1 play, 3 and 18 name entry, 4 the aboutScreen menu, 5 pause, 8 debug,
     * 9 result, 11 loading, 12 pause menu, 15 sound prompt, 17 dialogs, 20 stage select and 21
     * help.
     */
    static byte gameState = 0;
    /**
     * Score summed over the stages of a run. Each result screen adds the coin score plus the
     * remaining seconds, the total is raised to at least 200 when the last group is cleared, and a
     * new game zeroes it.
     */
    private int totalScore;
    String gameName;
    private TitleScreen titleScreen;
    public MenuScreen aboutScreen;
    public StageSelectScreen mainMenu;
    /**
     * Target frame length in milliseconds. run sleeps only the part of it the frame did not use,
     * so a slow frame is never shortened and the game runs at most about 20 frames per second.
     */
    private static byte frameDelay = 50;
    /**
     * Default canvas size used for layout; nearly every screen position in paint and
     * pointerPressed is computed from these two values.
     */
    public static short screenWidth = 240;
    public static short screenHeight = 320;
    Image[] borderImages;
    private Image arrowImage;
    private String[] systemProps = new String[5];
    static GameScreen gameInstance;
    /**
     * Largest overlap, in pixels, that the player's corner may have with a blocking cell and still
     * be nudged around it: four horizontal walk steps.
     */
    private int maxSlide = 4 * LevelState.walkStepX;
    /**
     * Graphics of the paint call in progress. The static helpers drawSoftKeyLabels and
     * drawOutlinedText draw through it, so they only work inside paint.
     */
    static Graphics currentGraphics;
    static byte defaultMode = (byte)0;
    /**
     * Frame index passed to drawArrow for the downward arrow; frame 0 is the upward one.
     */
    static byte downArrow = 1;
    /**
     * Top of the pause menu frame, a quarter of the screen height: 80 pixels at 320.
     */
    private int menuTop = screenHeight / 4;
    /**
     * Entries in the pause menu. Rows are 15 pixels high, so the frame is 15 * 5 + 15 = 90 pixels
     * tall.
     */
    private int optionCount = 5;
    /**
     * Highlighted pause menu row, 0..optionCount - 1; the loading paths reset it to 0.
     */
    private int selectedIndex;
    private Image[] loseFrames;
    /**
     * Motion values for the lose banner, advanced by Utility.updateMotion. paint draws the banner
     * at y [4] and keeps animating while [7] is 0; run and pointerPressed accept the confirm only
     * when [7] is 1.
     */
    private int[] dialogPositions = new int[]{0, 110, 0, 4, 0, 0, 0, 0};
    /**
     * Starting values copied into dialogPositions by showLoseAnimation, so the banner restarts its
     * motion each time the player loses.
     */
    private int[] defaultDialogPositions = new int[]{0, 110, 0, 4, 0, 0, 0, 0};
    private String continueText = "按5键继续";
    private Image[] transitionImages;
    /**
     * Banner overlay mode: -1 none, 0 stage start, 1 stage complete. While it is not -1, enemies
     * are neither updated nor drawn, updateCollisions does not run and play input is ignored.
     */
    private byte transitionType;
    /**
     * Horizontal banner position. It starts at screenWidth and moves by transitionSpeed each frame
     * until it reaches half the width; then the last image is held for transitionSteps frames.
     * With 240 and -20 the slide takes 6 frames and the hold 14.
     */
    private int transitionX;
    private int transitionY;
    private int transitionSpeed;
    private int transitionStep;
    private int transitionSteps;
    /**
     * Top row and left column of the tile window. Collision checks and the drawing of idle blocks
     * only consider cells inside this window, which the scroll code shifts one row or column at a
     * time.
     */
    private int viewRowTop;
    private int viewColLeft;
    /**
     * Window size in cells: 11 columns of 24 pixels cover 264 pixels and 14 rows cover 336, a
     * little more than the 240 by 320 screen.
     */
    private int viewColCount = 11;
    private int viewRowCount = 14;
    private int extraOffsetX = 0;
    private int extraOffsetY = 0;
    /**
     * Map pixel shown at the screen's top-left corner. Every world-to-screen conversion subtracts
     * these, and the scroll code keeps them between 0 and the map size minus the view size.
     */
    private int scrollX;
    private int scrollY;
    private int viewWidth = screenWidth;
    private int viewHeight = screenHeight;
    /**
     * Map size in cells, read from the stage file; these are also the bounds for every tileGrid
     * index check in routing, blasts and scrolling.
     */
    private int mapCols;
    private int mapRows;
    private byte[][] mapData;
    /**
     * Player sprite. loadLevel takes it from resourceLoader.runnerSprite, so the loading runner
     * and the player share one sprite.
     */
    private Sprite heroLayer;
    private Sprite npcLayer;
    /**
     * Time left in the stage. It drops by one every 21 frames while the player lives, shows as
     * minutes and seconds in the HUD and is added to the score on the result screen.
     */
    private int remainingSeconds;
    private int timerTicks;
    /**
     * Result-screen images, loaded by the names in estimateNames in the same order: top, time,
     * frame, total, estimate, skip and level.
     */
    private Image[] estimateImages;
    private String[] estimateNames = new String[]{"top", "time", "frame", "total", "estimate", "skip", "level"};
    private LevelState[] coinActors;
    private Sprite[] coinLayers;
    private Image timeDigitImage;
    /**
     * Frame of the "level" image shown as the stage rating, 0..4.
     */
    private byte ratingIndex;
    Image logoImage;
    /**
     * Which dialog state 17 shows: 0..3 index dialogMessages, while 4 and 5 are the logo screens
     * drawn without a message.
     */
    public byte dialogKind;
    private String[] dialogMessages = new String[]{"确认退出游戏吗", "确定退出游戏吗", "确定要返回主菜单？", "开始新游戏将清除之前记录，确定要开始新游戏吗？"};
    /**
     * Set when progress is already at the last group and another stage is cleared; the result
     * screen then ends the run through finishLevel instead of returning to stage select.
     */
    private boolean allStagesCleared = false;
    /**
     * Help dialog frame geometry: margins of 20 and 40, and a height of 320 - 40 - 20 - 20 = 240
     * at the default size.
     */
    private int dialogMarginX = 20;
    private int dialogMarginY = 40;
    private int dialogHeight = screenHeight - dialogMarginY - 20 - 20;
    private Image mapBackground;
    /**
     * Sprites for the tile kinds of the stage, indexed by a block actor's spriteIndex; itemSprites
     * plays the same role for pickups, types 14..20.
     */
    private Sprite[] tileSprites;
    private Sprite[] itemSprites;
    /**
     * Level actors in a fixed layout: the player at 0, enemies from npcStart, blocks and pickups
     * from staticStart, and actorTotal slots in use. Each actor's index field equals its slot
     * here, which removeActor and the insert code keep up to date.
     */
    private LevelState[] actors;
    /**
     * Sprite used for every bomb and its four blast arms; a bomb is drawn from its current frame,
     * and the sprite is advanced once per bomb drawn.
     */
    private Sprite bombLayer;
    /**
     * Bombs that have been placed. They are kept apart from actors and drawn with bombLayer.
     */
    private Vector spawnedActors;
    /**
     * The same actor objects as actors, reordered by posY for drawing. Because positions differ,
     * removal and replacement find an actor here by its index field, not by its slot.
     */
    private LevelState[] actorsByOrder;
    /**
     * Length of actors and actorsByOrder: 120 at load, grown by 10 in updateCollisions when a
     * pickup has to be appended to a full array.
     */
    private int actorCapacity;
    /**
     * Region sizes and starts within actors. actorTotal is playerCount + npcCount + staticCount,
     * and removeActor moves the starts down when an earlier region shrinks.
     */
    private int spareCount;
    private int playerCount;
    private int npcStart;
    private int npcCount;
    private int staticStart;
    private int staticCount;
    private int actorTotal;
    /**
     * What occupies each cell: 0 free, a block type, a pickup type 14..20, or 35 for a bomb.
     * Movement, routing and blasts read it; path search marks visited cells -1 and restores them
     * before returning.
     */
    private byte[][] tileGrid;
    /**
     * Destruction animation drawn in place of a block whose state is not 0. Its end sets the
     * block's animDone, which updateCollisions uses to remove or convert the block.
     */
    private Sprite smokeLayer;
    private Image hudImage;
    private Image timeDigits;
    private Image lifeDigits;
    private Image lifeIcon;
    private Image speedIcon;
    private Image powerIcon;
    private Image bulletIcon;
    /**
     * HUD slide values: [0] current y (the HUD's top), [1] per-frame change, [2] shown position
     * screenHeight - 33, [3] hidden position screenHeight, [4] speed 5. Once the player's screenY
     * reaches [2], the HUD slides down out of sight at 5 pixels a frame.
     */
    private int[] hudY = new int[]{screenHeight, 0, screenHeight - 33, screenHeight, 5};
    /**
     * Scene used for the background and tile images; it also picks the row of sceneTileKinds and
     * sceneVariantCounts in loadLevel.
     */
    static byte sceneId = 3;
    /**
     * The four neighbour offsets tracePath tries, as {row, col}, reordered on each call so the one
     * pointing towards the destination comes first.
     */
    private int[][] pathSteps = new int[4][2];
    /**
     * Neighbour offsets as {row, col}, read by tracePath in this order: left, up, right, down.
     */
    private int[][] directionDeltas = new int[][]{new int[]{0, -1}, new int[]{-1, 0}, new int[]{0, 1}, new int[]{1, 0}};
    /**
     * Route cells pushed by tracePath, with the destination ending on top; planRoute empties it
     * into the actor's path.
     */
    private Stack pathStack = new Stack();
    /**
     * Undo log for path search, one {row, col, old value} per cell marked -1. planRoute sizes it
     * mapRows * mapCols, which is enough because a cell is only recorded while it is not already
     * -1.
     */
    private byte[][] changedTiles;
    private int changedCount = 0;
    /**
     * Cell the search started from; tracePath returns to it when backtracking empties pathStack.
     */
    private byte[] startCell = new byte[2];
    /**
     * Holds the runner actor and sprite shown on the loading screen, plus the thread
     * beginLoadScreen starts; initResources must create it before any loading screen is used.
     */
    MoveThread resourceLoader;
    /**
     * False from beginLoadScreen until the caller has finished loading the next screen's
     * resources.
     */
    static boolean stageReady = false;
    /**
     * Wrapped text lines shared by the loading tips, dialogs and help screen; reset to null
     * whenever a new text is to be shown.
     */
    static String[] wrappedLines;

    /**
     * Loads the images shared by the pause, high-score and help screens; the five border images
     * are named kuang_0 to kuang_4.
     */
    final void loadCommonImages() {
        Utility.createImage("/Image/gray.png");
        this.pauseImage = Utility.createImage("/Image/pause.png");
        this.hiScoreNumImage = Utility.createImage("/Image/hiscoreNum.png");
        this.hiScoreCharImage = Utility.createImage("/Image/hiscoreChars.png");
        this.arrowImage = Utility.createImage("/Image/arrow.png");
        this.borderImages = new Image[5];
        for (int i = 0; i < this.borderImages.length; i++) {
            this.borderImages[i] = Utility.createImage("/Image/kuang_" + i + ".png");
        }
    }

    /**
     * Sets up the canvas in full-screen mode, publishes it as gameInstance for static callers,
     * records five platform properties and starts on the title screen.
     */
    public GameScreen(GameMIDlet midlet, String gameName) {
        setFullScreenMode(true);
        gameInstance = this;
        // System.getProperty returns null for a property the device does not define, so these
        // entries may be null.
        this.systemProps[0] = System.getProperty("microedition.configuration");
        this.systemProps[1] = System.getProperty("microedition.profiles");
        this.systemProps[2] = System.getProperty("microedition.platform");
        this.systemProps[3] = System.getProperty("microedition.locale");
        this.systemProps[4] = System.getProperty("microedition.encoding");
        soundManager = new SoundPlayer();
        this.titleScreen = new TitleScreen(screenWidth, screenHeight, this);
        this.midlet = midlet;
        gameState = 0;
        // gameName is set to "example"; resuming from pause loads gameName + ".mid", that is
        // "example.mid".
        this.gameName = "example";
        // The store must exist before loadHiScores, which fills the score table and progress from
        // it.
        hiScoreStore = new RecordStorage("bomber");
        loadHiScores();
    }

    /**
     * Advances one play frame when gameState is 1: the clock, the player's movement, collisions
     * and scrolling, the player's state changes and the HUD slide. When no banner is showing, it
     * then runs every enemy's AI and the blast checks in updateCollisions.
     */
    private void updateGameplay() {
        switch (gameState) {
            case 1: {
                LevelState playerActor;
                // The clock only runs while the player is alive. timerTicks is compared before it
                // is incremented, so it goes 0..20 and resets on the frame it equals 20, and a
                // second passes every 21 frames.
                if ((playerActor = this.actors[0]).state != -1 && this.timerTicks++ == 20) {
                    this.timerTicks = 0;
                    this.remainingSeconds--;
                    // Running out of time ends the game the same way as losing the last life, with
                    // the clock held at zero.
                    if (this.remainingSeconds < 0) {
                        this.remainingSeconds = 0;
                        showLoseAnimation();
                    }
                }
                // Player state switch: 1 and 5 move, 2 waits for the hit animation, 3 for the
                // shield-loss animation and 8 for the respawn animation; each of the last three
                // then starts the next animation.
                switch (playerActor.state) {
                    case 1:
                    case 5: {
                        // Start from the full velocity. A blocking cell below can shorten one axis
                        // so the player stops just before it.
                        int moveX = playerActor.velX;
                        int moveY = playerActor.velY;
                        // Walks the block and pickup actors and then the bombs as one range, with
                        // indexes past staticStart + staticCount mapping into spawnedActors. With
                        // staticStart 4, staticCount 10 and 2 bombs, other runs 4..15, and 14 and
                        // 15 are bombs 0 and 1.
                        for (int other = this.staticStart; other < this.staticStart + this.staticCount + this.spawnedActors.size(); other++) {
                            LevelState otherActor;
                            Sprite anim;
                            // Pick the sprite whose body boxes give this actor's collision box:
                            // bombLayer for bombs, tileSprites for blocks below 14, itemSprites
                            // for pickups.
                            if (other >= this.staticStart + this.staticCount) {
                                otherActor = (LevelState) this.spawnedActors.elementAt(other - (this.staticStart + this.staticCount));
                                anim = this.bombLayer;
                            } else if ((otherActor = this.actors[other]).type < 14) {
                                anim = this.tileSprites[otherActor.spriteIndex];
                            } else {
                                anim = this.itemSprites[otherActor.spriteIndex];
                            }
                            // Only idle actors inside the tile window are tested, so blocks
                            // already turning to smoke no longer block.
                            if (otherActor.state == 0 && otherActor.row >= this.viewRowTop && otherActor.row <= this.viewRowTop + this.viewRowCount
                                    && otherActor.col >= this.viewColLeft && otherActor.col <= this.viewColLeft + this.viewColCount) {
                                // The player's box is taken at the position after this frame's
                                // velocity, so a hit is found before the player enters the cell.
                                int playerLeft = this.heroLayer.bodyBoxes[playerActor.animState[0]][0] + playerActor.posX + playerActor.velX;
                                int playerTop = this.heroLayer.bodyBoxes[playerActor.animState[0]][1] + playerActor.posY + playerActor.velY;
                                int playerRight = this.heroLayer.bodyBoxes[playerActor.animState[0]][2] + playerActor.posX + playerActor.velX;
                                int playerBottom = this.heroLayer.bodyBoxes[playerActor.animState[0]][3] + playerActor.posY + playerActor.velY;
                                int tileLeft;
                                int tileTop;
                                int tileRight;
                                int tileBottom;
                                // A bomb blocks its whole 24-pixel cell: col 3 and row 2 give x
                                // 72..96 and y 48..72.
                                if (otherActor.type == 35) {
                                    tileLeft = otherActor.col * 24;
                                    tileTop = otherActor.row * 24;
                                    tileRight = tileLeft + 24;
                                    tileBottom = tileTop + 24;
                                } else {
                                    // Other actors use their sprite's body box for the current
                                    // frame, moved to the cell origin col * 24, row * 24.
                                    tileLeft = anim.bodyBoxes[otherActor.animState[0]][0] + otherActor.col * 24;
                                    tileTop = anim.bodyBoxes[otherActor.animState[0]][1] + otherActor.row * 24;
                                    tileRight = anim.bodyBoxes[otherActor.animState[0]][2] + otherActor.col * 24;
                                    tileBottom = anim.bodyBoxes[otherActor.animState[0]][3] + otherActor.row * 24;
                                }
                                if (rectsOverlap(tileLeft, tileTop, tileRight, tileBottom, playerLeft, playerTop, playerRight, playerBottom)) {
                                    // Pickups, types 14..20, are applied and removed. Any other
                                    // overlap blocks, except a bomb the player already overlapped
                                    // before this step, so a freshly dropped bomb can be walked
                                    // off. Blast range stops at 3, speed-up sets base speed 2, and
                                    // type 20 gives shield 4 with speed 1 until the shield is
                                    // lost.
                                    if (otherActor.type >= 14 && otherActor.type != 35) {
                                        switch (otherActor.type) {
                                            case 14:
                                                if (playerActor.blastRange < 3) {
                                                    playerActor.blastRange++;
                                                }
                                                break;
                                            case 15:
                                                playerActor.bombCapacity++;
                                                break;
                                            case 16:
                                                // Speed 2 only takes effect at once when no shield
                                                // is active; otherwise state 3 copies baseSpeed into
                                                // speed later.
                                                if (playerActor.baseSpeed < 2) {
                                                    playerActor.baseSpeed = 2;
                                                    if (playerActor.shield == 0) {
                                                        playerActor.speed = 2;
                                                    }
                                                }
                                                break;
                                            case 17:
                                                // Coin pickups 17, 18 and 19 count into
                                                // coinCounts[0], [1] and [2]; the result screen
                                                // weights them 300, 150 and 100 points.
                                                playerActor.coinCounts[0]++;
                                                System.out.println("gold_coin++ = " + playerActor.coinCounts[0]);
                                                break;
                                            case 18:
                                                playerActor.coinCounts[1]++;
                                                System.out.println("silver_coin++ = " + playerActor.coinCounts[1]);
                                                break;
                                            case 19:
                                                playerActor.coinCounts[2]++;
                                                System.out.println("copper_coin++ = " + playerActor.coinCounts[2]);
                                                break;
                                            case 20:
                                                // A second shield pickup while a shield is active is
                                                // removed without effect.
                                                if (playerActor.shield == 0) {
                                                    playerActor.shield = 4;
                                                    playerActor.speed = 1;
                                                    playerActor.setFrame(playerActor.state, playerActor.direction);
                                                    this.heroLayer.startAnimation(playerActor.animIndex, true, playerActor.animState, false);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // removeActor shifts later actors down one slot, so
                                        // decrementing other makes the loop test the actor that
                                        // moved into this slot.
                                        removeActor(other--);
                                    } else if (otherActor.type != 35
                                            || !rectsOverlap(tileLeft, tileTop, tileRight, tileBottom, playerLeft - playerActor.velX, playerTop - playerActor.velY, playerRight - playerActor.velX, playerBottom - playerActor.velY)) {
                                        // blocked: try to slide around the corner of the obstacle
                                        switch (playerActor.direction) {
                                            // Direction 0 is down. The step is cut so the player's
                                            // bottom stops one pixel above the tile. If the tile's
                                            // left or right neighbour is free and the overlap is
                                            // at most maxSlide, the player is nudged around the
                                            // corner instead. A free neighbour is not a bomb and
                                            // not in noSlideTypeMin..noSlideTypeMax.
                                            case 0:
                                                // Worked case: velY 4, predicted bottom 50 and
                                                // tileTop 48 give moveY = 4 + 48 - 1 - 50 = 1, so
                                                // the bottom, at 46 before the step, ends at 47.
                                                moveY = playerActor.velY + tileTop - 1 - playerBottom;
                                                if (otherActor.col > 0 && this.tileGrid[otherActor.row][otherActor.col - 1] != 35
                                                        && (this.tileGrid[otherActor.row][otherActor.col - 1] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row][otherActor.col - 1] > LevelState.noSlideTypeMax)
                                                        && playerRight - tileLeft >= 0 && playerRight - tileLeft <= this.maxSlide) {
                                                    // Within one step of the corner, the player is moved
                                                    // fully past it (overlap + 1) and keeps the full
                                                    // vertical step. A larger overlap, up to maxSlide,
                                                    // moves the player one step sideways this frame and
                                                    // leaves the vertical step cut.
                                                    if (playerRight - tileLeft <= LevelState.walkStepX * playerActor.speed) {
                                                        playerActor.posX -= playerRight - tileLeft + 1;
                                                        moveY = playerActor.velY;
                                                        break;
                                                    }
                                                    playerActor.posX -= LevelState.walkStepX * playerActor.speed;
                                                    break;
                                                }
                                                // Only tried when the left side offered no slide, so
                                                // the left corner wins when both qualify.
                                                if (otherActor.col < this.mapCols - 1 && this.tileGrid[otherActor.row][otherActor.col + 1] != 35
                                                        && (this.tileGrid[otherActor.row][otherActor.col + 1] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row][otherActor.col + 1] > LevelState.noSlideTypeMax)
                                                        && tileRight - playerLeft >= 0 && tileRight - playerLeft <= this.maxSlide) {
                                                    if (tileRight - playerLeft <= LevelState.walkStepX * playerActor.speed) {
                                                        playerActor.posX += tileRight - playerLeft + 1;
                                                        moveY = playerActor.velY;
                                                    } else {
                                                        playerActor.posX += LevelState.walkStepX * playerActor.speed;
                                                    }
                                                }
                                                break;
                                            // Direction 1 is up: the step is cut so the top stops
                                            // one pixel below the tile. With velY -4, predicted
                                            // top 70 and tileBottom 72, moveY = -4 + 72 + 1 - 70 =
                                            // -1 and the top goes from 74 to 73. Sliding uses
                                            // walkStepY here.
                                            case 1:
                                                moveY = playerActor.velY + tileBottom + 1 - playerTop;
                                                if (otherActor.col > 0 && this.tileGrid[otherActor.row][otherActor.col - 1] != 35
                                                        && (this.tileGrid[otherActor.row][otherActor.col - 1] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row][otherActor.col - 1] > LevelState.noSlideTypeMax)
                                                        && playerRight - tileLeft >= 0 && playerRight - tileLeft <= this.maxSlide) {
                                                    if (playerRight - tileLeft <= LevelState.walkStepY * playerActor.speed) {
                                                        playerActor.posX -= playerRight - tileLeft + 1;
                                                        moveY = playerActor.velY;
                                                        break;
                                                    }
                                                    playerActor.posX -= LevelState.walkStepY * playerActor.speed;
                                                    break;
                                                }
                                                if (otherActor.col < this.mapCols - 1 && this.tileGrid[otherActor.row][otherActor.col + 1] != 35
                                                        && (this.tileGrid[otherActor.row][otherActor.col + 1] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row][otherActor.col + 1] > LevelState.noSlideTypeMax)
                                                        && tileRight - playerLeft >= 0 && tileRight - playerLeft <= this.maxSlide) {
                                                    if (tileRight - playerLeft <= LevelState.walkStepY * playerActor.speed) {
                                                        playerActor.posX += tileRight - playerLeft + 1;
                                                        moveY = playerActor.velY;
                                                    } else {
                                                        playerActor.posX += LevelState.walkStepY * playerActor.speed;
                                                    }
                                                }
                                                break;
                                            // Direction 2 is left: moveX is cut so the left edge
                                            // stops one pixel right of the tile. With velX -4,
                                            // predicted left 94 and tileRight 96, moveX = -1 and
                                            // the left edge goes from 98 to 97. Sliding moves
                                            // vertically instead.
                                            case 2:
                                                moveX = playerActor.velX + tileRight + 1 - playerLeft;
                                                if (otherActor.row > 0 && this.tileGrid[otherActor.row - 1][otherActor.col] != 35
                                                        && (this.tileGrid[otherActor.row - 1][otherActor.col] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row - 1][otherActor.col] > LevelState.noSlideTypeMax)
                                                        && playerBottom - tileTop >= 0 && playerBottom - tileTop <= this.maxSlide) {
                                                    if (playerBottom - tileTop <= LevelState.walkStepY * playerActor.speed) {
                                                        moveY = -(playerBottom - tileTop + 1);
                                                        moveX = playerActor.velX;
                                                    } else {
                                                        moveY = -LevelState.walkStepY * playerActor.speed;
                                                    }
                                                    // An upward slide goes through moveY, so
                                                    // slideDirection 1 makes the up pass below apply it
                                                    // even though the player faces left.
                                                    playerActor.slideDirection = 1;
                                                    break;
                                                }
                                                // The downward slide changes posY directly, so no
                                                // pass below needs to apply it.
                                                if (otherActor.row < this.mapRows - 1 && this.tileGrid[otherActor.row + 1][otherActor.col] != 35
                                                        && (this.tileGrid[otherActor.row + 1][otherActor.col] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row + 1][otherActor.col] > LevelState.noSlideTypeMax)
                                                        && tileBottom - playerTop >= 0 && tileBottom - playerTop <= this.maxSlide) {
                                                    if (tileBottom - playerTop <= LevelState.walkStepY * playerActor.speed) {
                                                        playerActor.posY += tileBottom - playerTop + 1;
                                                        moveX = playerActor.velX;
                                                    } else {
                                                        playerActor.posY += LevelState.walkStepY * playerActor.speed;
                                                    }
                                                }
                                                break;
                                            // Direction 3 is right: with velX 4, predicted right
                                            // 50 and tileLeft 48, moveX = 4 + 48 - 1 - 50 = 1 and
                                            // the right edge goes from 46 to 47.
                                            case 3:
                                                moveX = playerActor.velX + tileLeft - 1 - playerRight;
                                                if (otherActor.row > 0 && this.tileGrid[otherActor.row - 1][otherActor.col] != 35
                                                        && (this.tileGrid[otherActor.row - 1][otherActor.col] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row - 1][otherActor.col] > LevelState.noSlideTypeMax)
                                                        && playerBottom - tileTop >= 0 && playerBottom - tileTop <= this.maxSlide) {
                                                    if (playerBottom - tileTop <= LevelState.walkStepY * playerActor.speed) {
                                                        playerActor.posY -= playerBottom - tileTop + 1;
                                                        moveX = playerActor.velX;
                                                        break;
                                                    }
                                                    playerActor.posY -= LevelState.walkStepY * playerActor.speed;
                                                    break;
                                                }
                                                if (otherActor.row < this.mapRows - 1 && this.tileGrid[otherActor.row + 1][otherActor.col] != 35
                                                        && (this.tileGrid[otherActor.row + 1][otherActor.col] < LevelState.noSlideTypeMin
                                                        || this.tileGrid[otherActor.row + 1][otherActor.col] > LevelState.noSlideTypeMax)
                                                        && tileBottom - playerTop >= 0 && tileBottom - playerTop <= this.maxSlide) {
                                                    if (tileBottom - playerTop <= LevelState.walkStepY * playerActor.speed) {
                                                        playerActor.posY += tileBottom - playerTop + 1;
                                                        moveX = playerActor.velX;
                                                    } else {
                                                        playerActor.posY += LevelState.walkStepY * playerActor.speed;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Only the first blocking actor is resolved per frame;
                                        // pickups do not stop the scan.
                                        break;
                                    }
                                }
                            }
                        }
                        // Each of the four passes applies the step on one axis and scrolls the
                        // view. A pass runs when it matches either the facing or the slide
                        // direction; the non-short-circuit | evaluates both tests.
                        if (playerActor.direction == 0 | playerActor.slideDirection == 0) {
                            playerActor.posY += moveY;
                            // The player may not move below the bottom of the view.
                            if (playerActor.posY > this.scrollY + this.viewHeight) {
                                playerActor.posY = this.scrollY + this.viewHeight;
                            }
                            // Scroll down while the map's bottom is not yet on screen: past 4/5 of
                            // the view height, 256 of 320, the view follows. With scrollY 0 and
                            // posY 260, scrollY becomes 4 and posY stays 260, which is 256 on
                            // screen.
                            if (this.scrollY + this.viewHeight < this.mapRows * 24) {
                                if (playerActor.posY > this.scrollY + (this.viewHeight << 2) / 5) {
                                    this.scrollY += playerActor.posY - (this.scrollY + (this.viewHeight << 2) / 5);
                                    playerActor.posY = this.scrollY + (this.viewHeight << 2) / 5;
                                    // The tile window moves one row down once the view passes its
                                    // bottom edge, here once scrollY exceeds 16. At the map end it
                                    // is pulled back and scrollY is pinned to the last full
                                    // screen.
                                    if (this.scrollY + this.viewHeight > (this.viewRowTop + this.viewRowCount) * 24) {
                                        this.viewRowTop++;
                                        if (this.viewRowTop + this.viewRowCount > this.mapRows) {
                                            this.viewRowTop--;
                                            this.scrollY = this.mapRows * 24 - this.viewHeight;
                                        }
                                    }
                                }
                            } else {
                                // Map bottom reached: keep the view pinned to it.
                                this.scrollY = this.mapRows * 24 - this.viewHeight;
                            }
                        }
                        // Upward pass: the body box's top edge is kept at or below the view top,
                        // and the view follows once that edge rises above 1/5 of the view height,
                        // 64 of 320. The tile window moves up a row when scrollY passes its top.
                        if (playerActor.direction == 1 | playerActor.slideDirection == 1) {
                            playerActor.posY += moveY;
                            if (playerActor.posY + this.heroLayer.bodyBoxes[playerActor.animState[0]][1] < this.scrollY) {
                                playerActor.posY = this.scrollY - this.heroLayer.bodyBoxes[playerActor.animState[0]][1];
                            }
                            if (this.scrollY > 0) {
                                if (playerActor.posY + this.heroLayer.bodyBoxes[playerActor.animState[0]][1] < this.scrollY + this.viewHeight / 5) {
                                    this.scrollY += playerActor.posY + this.heroLayer.bodyBoxes[playerActor.animState[0]][1] - (this.scrollY + this.viewHeight / 5);
                                    playerActor.posY = this.scrollY + this.viewHeight / 5 - this.heroLayer.bodyBoxes[playerActor.animState[0]][1];
                                    if (this.scrollY < this.viewRowTop * 24) {
                                        this.viewRowTop--;
                                        if (this.viewRowTop < 0) {
                                            this.viewRowTop++;
                                            this.scrollY = 0;
                                        }
                                    }
                                }
                            } else {
                                this.scrollY = 0;
                            }
                        }
                        // Leftward pass: the body box's left edge is kept inside the view, and the
                        // view follows once it passes 1/5 of the width, 48 of 240.
                        if (playerActor.direction == 2 | playerActor.slideDirection == 2) {
                            playerActor.posX += moveX;
                            if (playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][0] < this.scrollX) {
                                playerActor.posX = this.scrollX - this.heroLayer.bodyBoxes[playerActor.animState[0]][0];
                            }
                            if (this.scrollX > 0) {
                                if (playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][0] < this.scrollX + this.viewWidth / 5) {
                                    this.scrollX += playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][0] - (this.scrollX + this.viewWidth / 5);
                                    playerActor.posX = this.scrollX + this.viewWidth / 5 - this.heroLayer.bodyBoxes[playerActor.animState[0]][0];
                                    if (this.scrollX < this.viewColLeft * 24) {
                                        this.viewColLeft--;
                                        if (this.viewColLeft < 0) {
                                            this.viewColLeft++;
                                            this.scrollX = 0;
                                        }
                                    }
                                }
                            } else {
                                this.scrollX = 0;
                            }
                        }
                        // Rightward pass: the body box's right edge is kept inside the view, and
                        // the view follows once it passes 4/5 of the width, 192 of 240, moving the
                        // tile window a column right when needed.
                        if (playerActor.direction == 3 | playerActor.slideDirection == 3) {
                            playerActor.posX += moveX;
                            if (playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][2] > this.scrollX + this.viewWidth) {
                                playerActor.posX = this.scrollX + this.viewWidth - this.heroLayer.bodyBoxes[playerActor.animState[0]][2];
                            }
                            if (this.scrollX + this.viewWidth < this.mapCols * 24) {
                                if (playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][2] > this.scrollX + (this.viewWidth << 2) / 5) {
                                    this.scrollX += playerActor.posX + this.heroLayer.bodyBoxes[playerActor.animState[0]][2] - (this.scrollX + (this.viewWidth << 2) / 5);
                                    playerActor.posX = this.scrollX + (this.viewWidth << 2) / 5 - this.heroLayer.bodyBoxes[playerActor.animState[0]][2];
                                    if (this.scrollX + this.viewWidth > (this.viewColLeft + this.viewColCount) * 24) {
                                        this.viewColLeft++;
                                        if (this.viewColLeft + this.viewColCount > this.mapCols) {
                                            this.viewColLeft--;
                                            this.scrollX = this.mapCols * 24 - this.viewWidth;
                                        }
                                    }
                                }
                            } else {
                                this.scrollX = this.mapCols * 24 - this.viewWidth;
                            }
                        }
                        break;
                    }
                    // After the hit animation a life is spent. The game is lost only when lives
                    // drops below zero, so lives 0 still allows one more respawn.
                    case 2:
                        if (playerActor.animDone) {
                            playerActor.lives--;
                            if (playerActor.lives < 0) {
                                showLoseAnimation();
                                return;
                            }
                            playerActor.setFrame(8, 0);
                            this.heroLayer.startAnimation(playerActor.animIndex, true, playerActor.animState, false);
                        }
                        break;
                    case 3:
                        // Shield loss ends by restoring the speed the pickups earned.
                        if (playerActor.animDone) {
                            playerActor.speed = playerActor.baseSpeed;
                            playerActor.setFrame(0, playerActor.direction);
                            this.heroLayer.startAnimation(playerActor.animIndex, true, playerActor.animState, false);
                        }
                        break;
                    case 8:
                        // A respawn drops every power-up back to its starting value of 1.
                        if (playerActor.animDone) {
                            playerActor.blastRange = 1;
                            playerActor.bombCapacity = 1;
                            playerActor.baseSpeed = 1;
                            playerActor.speed = 1;
                            playerActor.setFrame(0, 0);
                            this.heroLayer.startAnimation(playerActor.animIndex, true, playerActor.animState, false);
                        }
                        break;
                    default:
                        break;
                }
                // Screen position is recomputed every frame from the map position and scroll;
                // drawing and the tap-to-bomb box in pointerPressed use it.
                playerActor.screenX = playerActor.posX - this.scrollX;
                playerActor.screenY = playerActor.posY - this.scrollY;
                // When the player reaches the HUD's shown position near the bottom, the HUD slides
                // away; otherwise it slides back up.
                if (playerActor.screenY >= this.hudY[2]) {
                    this.hudY[1] = this.hudY[4];
                } else {
                    this.hudY[1] = -this.hudY[4];
                }
                if (this.transitionType == -1) {
                    // Enemies only act when no banner is showing.
                    for (int npc = this.npcStart; npc < this.npcStart + this.npcCount; npc++) {
                        LevelState enemyActor = this.actors[npc];
                        // The player's row is taken at posY+rowOffsetY and not posY. Bomb
                        // placement uses the same offset.
                        this.actors[0].row = (byte) ((this.actors[0].posY + LevelState.rowOffsetY) / 24);
                        this.actors[0].col = (byte) (this.actors[0].posX / 24);
                        // Enemies use plain posY / 24 for their row.
                        enemyActor.row = (byte) (enemyActor.posY / 24);
                        enemyActor.col = (byte) (enemyActor.posX / 24);
                        switch (enemyActor.state) {
                            case 0:
                                // An idle enemy waits out thinkDelay and then picks a goal in this
                                // order: the newest pickup, a free cell beside a destructible
                                // block within two cells, then the player. If none of them has a
                                // route, it waits another 20 frames.
                                if (--enemyActor.thinkDelay <= 0) {
                                    boolean canMove = false;
                                    // updateCollisions appends pickups at the end of actors, so
                                    // the last actor is the newest pickup whenever its type is 14
                                    // or more.
                                    if (this.actors[this.actorTotal - 1].type >= 14
                                            && planRoute(enemyActor, this.actors[this.actorTotal - 1].row, this.actors[this.actorTotal - 1].col)) {
                                        stepAlongPath(enemyActor);
                                        canMove = true;
                                        enemyActor.chasingItem = true;
                                    }
                                    if (!canMove) {
                                        // look for a free cell next to a breakable block nearby
                                        for (int row = enemyActor.row - 2; row < enemyActor.row + 3; row++) {
                                            for (int col = enemyActor.col - 2; col < enemyActor.col + 3; col++) {
                                                // Cells sharing the enemy's row or column are
                                                // skipped, so only 16 of the 25 cells in the 5 by 5
                                                // square are tried. A block qualifies when it is not
                                                // a bomb and solidTiles marks its kind, which is the
                                                // same test blasts use to destroy blocks.
                                                if (row >= 0 && row < this.mapRows && col >= 0 && col < this.mapCols && row != enemyActor.row
                                                        && col != enemyActor.col && this.tileGrid[row][col] >= LevelState.firstBlockType
                                                        && this.tileGrid[row][col] != 35
                                                        && LevelState.solidTiles[this.tileGrid[row][col] - LevelState.firstBlockType]) {
                                                    // The else-if chain tries only the first free side
                                                    // of each block, in the order above, below, left,
                                                    // right. If that route fails, the other sides of the
                                                    // same block are not tried.
                                                    if (row - 1 >= 0 && this.tileGrid[row - 1][col] == 0) {
                                                        if (planRoute(enemyActor, (byte) (row - 1), (byte) col)) {
                                                            stepAlongPath(enemyActor);
                                                            canMove = true;
                                                            // Setting row past the scan's end and breaking ends
                                                            // both loops once a route is found.
                                                            row = enemyActor.row + 3;
                                                            break;
                                                        }
                                                    } else if (row + 1 <= this.mapRows - 1 && this.tileGrid[row + 1][col] == 0) {
                                                        if (planRoute(enemyActor, (byte) (row + 1), (byte) col)) {
                                                            stepAlongPath(enemyActor);
                                                            canMove = true;
                                                            row = enemyActor.row + 3;
                                                            break;
                                                        }
                                                    } else if (col - 1 >= 0 && this.tileGrid[row][col - 1] == 0) {
                                                        if (planRoute(enemyActor, (byte) row, (byte) (col - 1))) {
                                                            stepAlongPath(enemyActor);
                                                            canMove = true;
                                                            row = enemyActor.row + 3;
                                                            break;
                                                        }
                                                    } else if (col + 1 <= this.mapCols - 1 && this.tileGrid[row][col + 1] == 0
                                                            && planRoute(enemyActor, (byte) row, (byte) (col + 1))) {
                                                        stepAlongPath(enemyActor);
                                                        canMove = true;
                                                        row = enemyActor.row + 3;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The last resort is chasing the player. A found route breaks
                                    // out before thinkDelay is reset, so the enemy keeps moving.
                                    if (!canMove && playerActor.state != -1) {
                                        if (planRoute(enemyActor, this.actors[0].row, this.actors[0].col)) {
                                            stepAlongPath(enemyActor);
                                            break;
                                        }
                                        enemyActor.thinkDelay = 20;
                                    }
                                }
                                break;
                            case 1:
                                // A moving enemy steps by velocity times speed. When the step
                                // would reach or pass the next cell's target point, it snaps there
                                // and takes the next path step. The target y is the cell's bottom
                                // pixel, (row + 1) * 24 - 1, and the target x its centre, col * 24
                                // + 12: column 3 gives 84.
                                switch (enemyActor.direction) {
                                    case 0:
                                        if (enemyActor.posY + enemyActor.velY * enemyActor.speed >= (enemyActor.nextCell[0] + 1) * 24 - 1) {
                                            enemyActor.posY = (enemyActor.nextCell[0] + 1) * 24 - 1;
                                            stepAlongPath(enemyActor);
                                            break;
                                        }
                                        enemyActor.posY += enemyActor.velY * enemyActor.speed;
                                        break;
                                    case 1:
                                        if (enemyActor.posY + enemyActor.velY * enemyActor.speed <= (enemyActor.nextCell[0] + 1) * 24 - 1) {
                                            enemyActor.posY = (enemyActor.nextCell[0] + 1) * 24 - 1;
                                            stepAlongPath(enemyActor);
                                            break;
                                        }
                                        enemyActor.posY += enemyActor.velY * enemyActor.speed;
                                        break;
                                    case 2:
                                        if (enemyActor.posX + enemyActor.velX * enemyActor.speed <= enemyActor.nextCell[1] * 24 + 12) {
                                            enemyActor.posX = enemyActor.nextCell[1] * 24 + 12;
                                            stepAlongPath(enemyActor);
                                            break;
                                        }
                                        enemyActor.posX += enemyActor.velX * enemyActor.speed;
                                        break;
                                    case 3:
                                        if (enemyActor.posX + enemyActor.velX * enemyActor.speed >= enemyActor.nextCell[1] * 24 + 12) {
                                            enemyActor.posX = enemyActor.nextCell[1] * 24 + 12;
                                            stepAlongPath(enemyActor);
                                            break;
                                        }
                                        enemyActor.posX += enemyActor.velX * enemyActor.speed;
                                        break;
                                    default:
                                        break;
                                }
                                // Scans pickups from the end of actors downward while the type is
                                // 14 or more, which relies on pickups forming the tail of the
                                // array.
                                for (int i2 = this.actorTotal - 1; i2 >= 0 && this.actors[i2].type >= 14; i2--) {
                                    LevelState item = this.actors[i2];
                                    // Tests the pickup's box in cell coordinates against the
                                    // enemy's body box at its current position.
                                    if (rectsOverlap(this.itemSprites[item.spriteIndex].bodyBoxes[item.animState[0]][0] + item.col * 24,
                                            this.itemSprites[item.spriteIndex].bodyBoxes[item.animState[0]][1] + item.row * 24,
                                            this.itemSprites[item.spriteIndex].bodyBoxes[item.animState[0]][2] + item.col * 24,
                                            this.itemSprites[item.spriteIndex].bodyBoxes[item.animState[0]][3] + item.row * 24,
                                            this.npcLayer.bodyBoxes[enemyActor.animState[0]][0] + enemyActor.posX,
                                            this.npcLayer.bodyBoxes[enemyActor.animState[0]][1] + enemyActor.posY,
                                            this.npcLayer.bodyBoxes[enemyActor.animState[0]][2] + enemyActor.posX,
                                            this.npcLayer.bodyBoxes[enemyActor.animState[0]][3] + enemyActor.posY)) {
                                        // Enemies gain the same effects as the player, without the
                                        // console output.
                                        switch (item.type) {
                                            case 14:
                                                if (enemyActor.blastRange < 3) {
                                                    enemyActor.blastRange++;
                                                }
                                                break;
                                            case 15:
                                                enemyActor.bombCapacity++;
                                                break;
                                            case 16:
                                                if (enemyActor.baseSpeed < 2) {
                                                    enemyActor.baseSpeed = 2;
                                                    if (enemyActor.shield == 0) {
                                                        enemyActor.speed = 2;
                                                    }
                                                }
                                                break;
                                            case 17:
                                                enemyActor.coinCounts[0]++;
                                                break;
                                            case 18:
                                                enemyActor.coinCounts[1]++;
                                                break;
                                            case 19:
                                                enemyActor.coinCounts[2]++;
                                                break;
                                            case 20:
                                                if (enemyActor.shield == 0) {
                                                    enemyActor.shield = 4;
                                                    enemyActor.speed = 1;
                                                    enemyActor.setFrame(enemyActor.state, enemyActor.direction);
                                                    this.npcLayer.startAnimation(enemyActor.animIndex, true, enemyActor.animState, false);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Removing shifts only later slots, and the scan moves
                                        // downward, so the next index is unaffected.
                                        removeActor(i2);
                                    }
                                }
                                break;
                            case 2:
                                // An enemy whose hit animation is over loses a life. At zero it is
                                // removed; otherwise it reappears elsewhere.
                                if (enemyActor.animDone) {
                                    enemyActor.lives--;
                                    if (enemyActor.lives == 0) {
                                        removeActor(npc--);
                                        // When the last enemy is removed while the player lives,
                                        // the stage is cleared: progress advances and the complete
                                        // banner starts.
                                        if (this.npcCount == 0 && this.actors[0].state != -1) {
                                            // Progress example: currentScores (0, 3) becomes (1,
                                            // 0). At group 4 it is pinned to (4, 0),
                                            // allStagesCleared is set and the total is raised to
                                            // at least 200.
                                            this.stageCoords[1]++;
                                            if (this.stageCoords[1] == this.tickLimit) {
                                                this.stageCoords[0] = (byte) (++this.stageCoords[0] % this.cycleLength);
                                                this.stageCoords[1] = 0;
                                                if (this.currentScores[0] < 4) {
                                                    this.currentScores[1]++;
                                                    if (this.currentScores[1] > 3) {
                                                        this.currentScores[1] = 0;
                                                        this.currentScores[0]++;
                                                    }
                                                } else {
                                                    this.currentScores[0] = 4;
                                                    this.currentScores[1] = 0;
                                                    this.allStagesCleared = true;
                                                    if (this.totalScore < 200) {
                                                        this.totalScore = 200;
                                                    }
                                                }
                                            }
                                            this.transitionType = 1;
                                            startTransition();
                                        }
                                        break;
                                    }
                                    // respawn the enemy on a random free cell
                                    byte[] temp = new byte[6];
                                    // Random cells are drawn until a free one (tileGrid 0) turns
                                    // up.
                                    int tempRow;
                                    int tempCol;
                                    do {
                                        tempRow = Utility.getRandom(0, this.mapRows - 1);
                                        tempCol = Utility.getRandom(0, this.mapCols - 1);
                                    } while (this.tileGrid[tempRow][tempCol] != 0);
                                    // The new enemy is built from the same 6-byte record layout
                                    // the stage file uses: type, two zero bytes, row, column and
                                    // remaining lives.
                                    temp[0] = enemyActor.type;
                                    temp[1] = 0;
                                    temp[2] = 0;
                                    temp[3] = (byte) tempRow;
                                    temp[4] = (byte) tempCol;
                                    temp[5] = enemyActor.lives;
                                    (enemyActor = new LevelState()).load(temp);
                                    // The replacement keeps the slot index so replaceActor can
                                    // find the old actor in actorsByOrder and swap it there too.
                                    enemyActor.index = npc;
                                    replaceActor(npc, enemyActor);
                                    // The respawned enemy starts with frame set 8, whose end case
                                    // 8 below handles.
                                    enemyActor.setFrame(8, 0);
                                    this.npcLayer.startAnimation(enemyActor.animIndex, true, enemyActor.animState, false);
                                }
                                break;
                            case 3:
                                // Shield loss ends by restoring the enemy's earned speed.
                                if (enemyActor.animDone) {
                                    enemyActor.speed = enemyActor.baseSpeed;
                                    enemyActor.setFrame(0, enemyActor.direction);
                                    this.npcLayer.startAnimation(enemyActor.animIndex, true, enemyActor.animState, false);
                                }
                                break;
                            case 8:
                                if (enemyActor.animDone) {
                                    enemyActor.setFrame(0, enemyActor.direction);
                                    this.npcLayer.startAnimation(enemyActor.animIndex, true, enemyActor.animState, false);
                                }
                                break;
                            default:
                                break;
                        }
                        // Screen position for drawing, from the map position and the current
                        // scroll.
                        enemyActor.screenX = enemyActor.posX - this.scrollX;
                        enemyActor.screenY = enemyActor.posY - this.scrollY;
                    }
                    // Blasts are checked after every actor has moved this frame.
                    updateCollisions();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies blast results in two passes. First, every block whose smoke animation has finished
     * either becomes a pickup or disappears. Then every bomb's four arms are tested against
     * blocks, characters and other bombs.
     */
    private void updateCollisions() {
        for (int i = this.staticStart; i < this.staticStart + this.staticCount; i++) {
            // drawWorld sets a block's animDone when its smoke animation ends.
            if (this.actors[i].animDone) {
                // Half of the destroyed blocks (type below 14) leave a pickup; the rest, and any
                // finished pickups, are removed.
                if (Utility.getRandom(0, 1) == 0 && this.actors[i].type < 14) {
                    // the destroyed block turns into a pickup
                    int kind;
                    // kind is 0..9, giving each of five outcomes a 20% chance: 0-1 a random coin
                    // 17..19 (sprites 3..5), 2-3 type 20 (sprite 6), 4-5 type 14 (sprite 0), 6-7
                    // type 15 (sprite 1), 8-9 type 16 (sprite 2).
                    if ((kind = Utility.getRandom(0, 9)) >= 0 && kind < 2) {
                        Utility.getRandom(0, 2);
                        this.actors[i].type = (byte) Utility.getRandom(17, 19);
                        this.actors[i].spriteIndex = 3 + (this.actors[i].type - 17);
                    } else if (kind >= 2 && kind < 4) {
                        this.actors[i].type = 20;
                        this.actors[i].spriteIndex = 6;
                    } else if (kind >= 4 && kind < 6) {
                        this.actors[i].type = 14;
                        this.actors[i].spriteIndex = 0;
                    } else if (kind >= 6 && kind < 8) {
                        this.actors[i].type = 15;
                        this.actors[i].spriteIndex = 1;
                    } else {
                        this.actors[i].type = 16;
                        this.actors[i].spriteIndex = 2;
                    }
                    this.actors[i].setFrame(0, 0);
                    this.itemSprites[this.actors[i].spriteIndex].startAnimation(this.actors[i].animIndex, true, this.actors[i].animState, false);
                    this.actors[i].animDone = false;
                    // The cell now holds the pickup's type, so routing treats it as passable and
                    // the player's scan sees it.
                    this.tileGrid[this.actors[i].row][this.actors[i].col] = this.actors[i].type;
                    LevelState tempActor = this.actors[i];
                    // The actor leaves its block slot and is appended at the tail below; i--
                    // retests the slot the shift refilled.
                    removeActor(i--);
                    // Before appending, both arrays grow by 10 and keep their contents.
                    if (this.actorTotal + 1 > this.actorCapacity) {
                        this.actorCapacity += 10;
                        LevelState[] tempActors = new LevelState[this.actorCapacity];
                        System.arraycopy(this.actors, 0, tempActors, 0, this.actorTotal);
                        this.actors = null;
                        this.actors = new LevelState[this.actorCapacity];
                        System.arraycopy(tempActors, 0, this.actors, 0, this.actorCapacity);
                        System.arraycopy(this.actorsByOrder, 0, tempActors, 0, this.actorTotal);
                        this.actorsByOrder = null;
                        this.actorsByOrder = new LevelState[this.actorCapacity];
                        System.arraycopy(tempActors, 0, this.actorsByOrder, 0, this.actorCapacity);
                    }
                    switch (tempActor.type) {
                        case 1:
                        case 2: {
                            LevelState[] tempActors = new LevelState[this.actorTotal - this.npcStart];
                            this.actors[this.npcStart] = tempActor;
                            System.arraycopy(tempActors, 0, this.actors, this.npcStart + 1, tempActors.length);
                            this.npcCount++;
                            this.staticStart++;
                            this.actorTotal++;
                            break;
                        }
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            // Pickups always land at the end of actors, the position the enemy AI
                            // and the pickup scans depend on.
                            this.staticCount++;
                            this.actorTotal++;
                            this.actors[this.actorTotal - 1] = tempActor;
                            this.tileGrid[tempActor.row][tempActor.col] = tempActor.type;
                            break;
                        default:
                            break;
                    }
                    // Reindex so every actor's index matches its slot after the shift and the
                    // append.
                    for (int j = 0; j < this.actorTotal; j++) {
                        this.actors[j].index = j;
                    }
                    // The pickup also goes to the end of the draw list; drawWorld re-sorts it by
                    // posY.
                    this.actorsByOrder[this.actorTotal - 1] = tempActor;
                } else {
                    removeActor(i--);
                }
            }
        }
        // The bomb count is taken once. Bombs are only removed from the vector in paint, so the
        // count stays valid here.
        int count = this.spawnedActors.size();
        for (int i = 0; i < count; i++) {
            LevelState bomb = (LevelState) this.spawnedActors.elementAt(i);
            int blastBottom = 0;
            int blastRight = 0;
            int blastTop = 0;
            int blastLeft = 0;
            // Each arm's box comes from bombLayer.leftBoxes for the arm's current frame, moved to
            // the bomb's cell origin. If the lookup throws, the trace is printed and the previous
            // box is reused.
            for (byte dir = 0; dir < 4; dir++) {
                try {
                    blastLeft = this.bombLayer.leftBoxes[bomb.blastStates[dir][0]][0] + bomb.col * 24;
                    blastTop = this.bombLayer.leftBoxes[bomb.blastStates[dir][0]][1] + bomb.row * 24;
                    blastRight = this.bombLayer.leftBoxes[bomb.blastStates[dir][0]][2] + bomb.col * 24;
                    blastBottom = this.bombLayer.leftBoxes[bomb.blastStates[dir][0]][3] + bomb.row * 24;
                } catch (Exception tempException) {
                    tempException.printStackTrace();
                }
                // Tests every actor up to the end of the block and pickup region, which covers the
                // player, enemies, blocks and pickups.
                for (int j = 0; j < this.staticStart + this.staticCount; j++) {
                    // Non-character actors, and characters already in states 2, 3 or 8, take this
                    // branch, where only idle destructible blocks can be hit, which starts their
                    // smoke. A character in one of those states is therefore not hit again until
                    // its animation ends.
                    if (this.actors[j].type != 0 && this.actors[j].type != 1 && this.actors[j].type != 2 || this.actors[j].state == 2
                            || this.actors[j].state == 8 || this.actors[j].state == 3) {
                        if (this.actors[j].state == 0 && LevelState.solidTiles[this.actors[j].type - LevelState.firstBlockType]
                                && rectsOverlap(blastLeft, blastTop, blastRight, blastBottom,
                                this.tileSprites[this.actors[j].spriteIndex].bodyBoxes[this.actors[j].animState[0]][0] + this.actors[j].col * 24,
                                this.tileSprites[this.actors[j].spriteIndex].bodyBoxes[this.actors[j].animState[0]][1] + this.actors[j].row * 24,
                                this.tileSprites[this.actors[j].spriteIndex].bodyBoxes[this.actors[j].animState[0]][2] + this.actors[j].col * 24,
                                this.tileSprites[this.actors[j].spriteIndex].bodyBoxes[this.actors[j].animState[0]][3] + this.actors[j].row * 24)) {
                            this.actors[j].state = 1;
                            this.smokeLayer.startAnimation(0, true, this.actors[j].animState, false);
                        }
                    } else {
                        int left;
                        int top;
                        int right;
                        int bottom;
                        if (this.actors[j].type == 0) {
                            left = this.heroLayer.bodyBoxes[this.actors[j].animState[0]][0] + this.actors[j].posX + this.actors[j].velX;
                            top = this.heroLayer.bodyBoxes[this.actors[j].animState[0]][1] + this.actors[j].posY + this.actors[j].velY;
                            right = this.heroLayer.bodyBoxes[this.actors[j].animState[0]][2] + this.actors[j].posX + this.actors[j].velX;
                            bottom = this.heroLayer.bodyBoxes[this.actors[j].animState[0]][3] + this.actors[j].posY + this.actors[j].velY;
                        } else {
                            left = this.npcLayer.bodyBoxes[this.actors[j].animState[0]][0] + this.actors[j].posX + this.actors[j].velX;
                            top = this.npcLayer.bodyBoxes[this.actors[j].animState[0]][1] + this.actors[j].posY + this.actors[j].velY;
                            right = this.npcLayer.bodyBoxes[this.actors[j].animState[0]][2] + this.actors[j].posX + this.actors[j].velX;
                            bottom = this.npcLayer.bodyBoxes[this.actors[j].animState[0]][3] + this.actors[j].posY + this.actors[j].velY;
                        }
                        // A live character inside an arm either loses a shield of 4 (frame set 3)
                        // or, when unshielded, starts the hit animation (frame set 2).
                        if (rectsOverlap(blastLeft, blastTop, blastRight, blastBottom, left, top, right, bottom) && this.actors[j].state != -1) {
                            if (this.actors[j].shield == 4) {
                                this.actors[j].shield = 0;
                                this.actors[j].setFrame(3, this.actors[j].direction);
                            } else {
                                this.actors[j].setFrame(2, this.actors[j].direction);
                            }
                            (this.actors[j].type == 0 ? this.heroLayer : this.npcLayer).startAnimation(this.actors[j].animIndex, true, this.actors[j].animState, false);
                        }
                    }
                }
                // Chain reaction: any other idle bomb still counting down whose cell overlaps this
                // arm gets fuse 0, so it explodes when paint next reaches it.
                for (int k = 0; k < count; k++) {
                    if (k != i) {
                        LevelState tempc = (LevelState) this.spawnedActors.elementAt(k);
                        int left = tempc.col * 24;
                        int top = tempc.row * 24;
                        int right = (tempc.col + 1) * 24;
                        int bottom = (tempc.row + 1) * 24;
                        if (tempc.state == 0 && tempc.fuse != 0 && rectsOverlap(blastLeft, blastTop, blastRight, blastBottom, left, top, right, bottom)) {
                            tempc.fuse = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the screen for gameState. In play it also drives the bomb fuses, blast animations, HUD
     * slide and banners, so these advance once per painted frame. Any exception is printed along
     * with lastAction, and the rest of the frame is skipped.
     */
    public final void paint(Graphics g) {
        currentGraphics = g;
        try {
            switch (gameState) {
                case 0:
                    this.titleScreen.draw(currentGraphics);
                    return;
                case 1:
                case 2: {
                    // Play and state 2 share one drawing path: background, bombs, actors sorted by
                    // depth, HUD, banner and the lose overlay.
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawBackground(currentGraphics);
                    for (int i = 0; i < this.spawnedActors.size(); i++) {
                        LevelState bomb;
                        switch ((bomb = (LevelState) this.spawnedActors.elementAt(i)).state) {
                            case 0:
                                // A bomb counts down one per painted frame and shows its fuse
                                // animation at its cell.
                                this.bombLayer.paintCurrent(currentGraphics, bomb.col * 24 - this.scrollX, bomb.row * 24 - this.scrollY, 0);
                                this.bombLayer.advance();
                                // At fuse 0 the bomb explodes. All four arms first start at full
                                // length with animation (blastRange << 2) + dir + 1, so range 2
                                // starts arms 9, 10, 11 and 12.
                                if (bomb.fuse == 0) {
                                    bomb.state = 1;
                                    for (byte dir = 0; dir < bomb.blastStates.length; dir++) {
                                        this.bombLayer.startAnimation((bomb.owner.blastRange << 2) + dir + 1, true, bomb.blastStates[dir], false);
                                    }
                                    // shorten each blast arm at the first block in its way
                                    byte up = 1;
                                    // Each arm walks outward until the first block, skipping free
                                    // cells, bombs and cells past the edge. A destructible block
                                    // is reached, (up << 2) + 1; any other block stops the arm one
                                    // cell short. Range 3 with a solid wall at distance 2 restarts
                                    // the up arm as (1 << 2) + 1 = 5.
                                    while (up < bomb.owner.blastRange + 1) {
                                        if (bomb.row - up < 0 || this.tileGrid[bomb.row - up][bomb.col] < LevelState.firstBlockType
                                                || this.tileGrid[bomb.row - up][bomb.col] == 35) {
                                            up++;
                                            continue;
                                        }
                                        if (LevelState.solidTiles[this.tileGrid[bomb.row - up][bomb.col] - LevelState.firstBlockType]) {
                                            this.bombLayer.startAnimation((up << 2) + 1, true, bomb.blastStates[0], false);
                                        } else {
                                            this.bombLayer.startAnimation((up - 1 << 2) + 1, true, bomb.blastStates[0], false);
                                        }
                                        break;
                                    }
                                    byte down = 1;
                                    // Down arm, animation (down << 2) + 2, with the same stopping
                                    // rule.
                                    while (down < bomb.owner.blastRange + 1) {
                                        if (bomb.row + down > this.mapRows - 1 || this.tileGrid[bomb.row + down][bomb.col] < LevelState.firstBlockType
                                                || this.tileGrid[bomb.row + down][bomb.col] == 35) {
                                            down++;
                                            continue;
                                        }
                                        if (LevelState.solidTiles[this.tileGrid[bomb.row + down][bomb.col] - LevelState.firstBlockType]) {
                                            this.bombLayer.startAnimation((down << 2) + 2, true, bomb.blastStates[1], false);
                                        } else {
                                            this.bombLayer.startAnimation((down - 1 << 2) + 2, true, bomb.blastStates[1], false);
                                        }
                                        break;
                                    }
                                    byte left = 1;
                                    // Left arm, animation (left << 2) + 3, with the same stopping
                                    // rule.
                                    while (left < bomb.owner.blastRange + 1) {
                                        if (bomb.col - left < 0 || this.tileGrid[bomb.row][bomb.col - left] < LevelState.firstBlockType
                                                || this.tileGrid[bomb.row][bomb.col - left] == 35) {
                                            left++;
                                            continue;
                                        }
                                        if (LevelState.solidTiles[this.tileGrid[bomb.row][bomb.col - left] - LevelState.firstBlockType]) {
                                            this.bombLayer.startAnimation((left << 2) + 3, true, bomb.blastStates[2], false);
                                        } else {
                                            this.bombLayer.startAnimation((left - 1 << 2) + 3, true, bomb.blastStates[2], false);
                                        }
                                        break;
                                    }
                                    // Right arm, animation (right << 2) + 4, written as a for loop
                                    // but stopping the same way.
                                    for (byte right = 1; right < bomb.owner.blastRange + 1; right++) {
                                        if (bomb.col + right <= this.mapCols - 1 && this.tileGrid[bomb.row][bomb.col + right] >= LevelState.firstBlockType
                                                && this.tileGrid[bomb.row][bomb.col + right] != 35) {
                                            if (LevelState.solidTiles[this.tileGrid[bomb.row][bomb.col + right] - LevelState.firstBlockType]) {
                                                this.bombLayer.startAnimation((right << 2) + 4, true, bomb.blastStates[3], false);
                                                break;
                                            }
                                            this.bombLayer.startAnimation((right - 1 << 2) + 4, true, bomb.blastStates[3], false);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                // The fuse only counts down while it is not yet zero.
                                bomb.fuse--;
                                break;
                            case 1:
                                // During the blast each arm is drawn and advanced. When an arm's
                                // animation finishes, the bomb is removed, its owner may place
                                // another and the cell is freed; i-- keeps the loop on the element
                                // that moved into this index.
                                for (byte dir = 0; dir < bomb.blastStates.length; dir++) {
                                    this.bombLayer.paint(currentGraphics, bomb.col * 24 - this.scrollX, bomb.row * 24 - this.scrollY, bomb.blastStates[dir][0]);
                                    bomb.animDone = this.bombLayer.update(bomb.blastStates[dir]);
                                    if (bomb.animDone) {
                                        bomb.owner.bombsPlaced--;
                                        this.tileGrid[bomb.row][bomb.col] = 0;
                                        this.spawnedActors.removeElementAt(i--);
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Actors are drawn after bombs so they appear on top of them.
                    drawWorld(currentGraphics);
                    // Reset the clip, which the sprite drawing may have narrowed, before drawing
                    // the HUD.
                    currentGraphics.setClip(0, 0, screenWidth, screenHeight);
                    // The HUD image is drawn with its top at hudY[0], then lives and the clock:
                    // remainingSeconds / 60 and % 60 with frame 10 of timeDigits between them, so
                    // 125 seconds draws 2 and 5, two digits each.
                    currentGraphics.drawImage(this.hudImage, screenWidth >> 1, this.hudY[0], 17);
                    currentGraphics.drawImage(this.lifeIcon, 37, this.hudY[0] + 23 + 8, 36);
                    Utility.drawNum(this.actors[0].lives, 1, 10, this.lifeDigits, 37 + this.lifeIcon.getWidth() + 3, this.hudY[0] + 22 + 8, 36, currentGraphics);
                    Utility.drawNum(this.remainingSeconds / 60, 2, 11, this.timeDigits, 167, this.hudY[0] + 21 + 8, 36, currentGraphics);
                    Utility.drawClipImg(10, 11, 0, this.timeDigits, 182, this.hudY[0] + 21 + 8, 36, currentGraphics);
                    Utility.drawNum(this.remainingSeconds % 60, 2, 11, this.timeDigits, 190, this.hudY[0] + 21 + 8, 36, currentGraphics);
                    // Power-up icons appear only while the player is above the starting value.
                    if (this.actors[0].blastRange > 1) {
                        currentGraphics.drawImage(this.powerIcon, 101, this.hudY[0] + 21 + 8, 33);
                    }
                    if (this.actors[0].baseSpeed == 2) {
                        currentGraphics.drawImage(this.speedIcon, 120, this.hudY[0] + 15 + 8, 33);
                    }
                    if (this.actors[0].bombCapacity > 1) {
                        currentGraphics.drawImage(this.bulletIcon, 139, this.hudY[0] + 21 + 8, 33);
                    }
                    // Slide the HUD by hudY[1] and clamp it at the hidden or shown position.
                    this.hudY[0] += this.hudY[1];
                    if (this.hudY[1] > 0 && this.hudY[0] >= this.hudY[3]) {
                        this.hudY[0] = this.hudY[3];
                    } else if (this.hudY[1] < 0 && this.hudY[0] <= this.hudY[2]) {
                        this.hudY[0] = this.hudY[2];
                    }
                    if (this.transitionType != -1) {
                        // The banner slides in until it passes half the width; then the last image
                        // is held for transitionSteps frames before the banner is cleared.
                        if (this.transitionX <= screenWidth >> 1) {
                            if (this.transitionStep < this.transitionSteps) {
                                this.transitionStep++;
                                currentGraphics.drawImage(this.transitionImages[this.transitionImages.length - 1], screenWidth >> 1, this.transitionY, 3);
                            } else {
                                if (this.transitionType == 1) {
                                    // stage cleared: build the result screen
                                    System.arraycopy(this.actors[0].coinCounts, 0, this.resourceLoader.runner.coinCounts, 0, 3);
                                    releaseLevelResources();
                                    SoundPlayer.stop();
                                    this.coinActors = new LevelState[3];
                                    this.coinLayers = new Sprite[3];
                                    byte[] coinData = new byte[6];
                                    String[] words = {"gold", "silver", "copper"};
                                    // Three coin displays for the result screen, each built from
                                    // type 17 + k with sprite names goldCoin, silverCoin and
                                    // copperCoin.
                                    for (int k = 0; k < this.coinActors.length; k++) {
                                        this.coinActors[k] = new LevelState();
                                        coinData[0] = (byte) (17 + k);
                                        coinData[5] = (byte) k;
                                        this.coinActors[k].load(coinData);
                                        this.coinLayers[k] = new Sprite(screenWidth, screenHeight);
                                        this.coinLayers[k].load(words[k] + "Coin", 2);
                                        this.coinLayers[k].startAnimation(this.coinActors[k].animIndex, true, this.coinActors[k].animState, false);
                                        this.coinLayers[k].loadAnimation(words[k] + "Coin", 4, 5);
                                    }
                                    // Result images load by name, so index k is the image named
                                    // estimateNames[k].
                                    this.estimateImages = new Image[7];
                                    for (int k = 0; k < this.estimateImages.length; k++) {
                                        this.estimateImages[k] = Utility.createImage("/Image/Game/Estimate/" + this.estimateNames[k] + ".png");
                                    }
                                    this.timeDigitImage = Utility.createImage("/Image/Game/UI/timeNum.png");
                                    // Each coin scores 300 / (k + 1): 300 for gold, 150 for
                                    // silver, 100 for copper. Two gold, one silver, no copper and
                                    // 50 seconds give 600 + 150 + 50 = 800, and the rating is (800
                                    // >> 1) / 100 % 5 = 4.
                                    int coinScore = 0;
                                    for (int k = 0; k < this.resourceLoader.runner.coinCounts.length; k++) {
                                        coinScore += this.resourceLoader.runner.coinCounts[k] * 300 / (k + 1);
                                    }
                                    int score = coinScore + this.remainingSeconds;
                                    this.ratingIndex = (byte) ((score >> 1) / 100 % 5);
                                    this.totalScore += score;
                                    // The runner switches to frame set 6 for the result screen.
                                    this.resourceLoader.runner.setFrame(6, 0);
                                    this.resourceLoader.runnerSprite.startAnimation(this.resourceLoader.runner.animIndex, true, this.resourceLoader.runner.animState, false);
                                    // The result screen takes over once the banner is cleared
                                    // below.
                                    gameState = 9;
                                }
                                clearTransition();
                            }
                        } else {
                            // Start banner: image 0 is anchored on its right edge and image 1 on
                            // its left edge, and they move from opposite sides towards the middle.
                            // The complete banner slides image 0 in from the right.
                            switch (this.transitionType) {
                                case 0:
                                    currentGraphics.drawImage(this.transitionImages[0], screenWidth - this.transitionX, this.transitionY, 10);
                                    currentGraphics.drawImage(this.transitionImages[1], this.transitionX, this.transitionY, 6);
                                    break;
                                case 1:
                                    currentGraphics.drawImage(this.transitionImages[0], this.transitionX, this.transitionY, 6);
                                    break;
                                default:
                                    break;
                            }
                            this.transitionX += this.transitionSpeed;
                        }
                    }
                    // While the player is dead, the lose banner first moves into place with image
                    // 0, then alternates its two images every three frames under the continue
                    // prompt.
                    if (gameState == 1 && this.actors[0].state == -1) {
                        if (this.dialogPositions[7] == 0) {
                            Utility.updateMotion(this.dialogPositions);
                            currentGraphics.drawImage(this.loseFrames[0], screenWidth >> 1, this.dialogPositions[4], 33);
                            return;
                        }
                        if (this.animFrame < 5) {
                            this.animFrame++;
                        } else {
                            this.animFrame = 0;
                        }
                        currentGraphics.drawImage(this.loseFrames[this.animFrame / 3], screenWidth >> 1, this.dialogPositions[4], 33);
                        currentGraphics.setColor(0);
                        currentGraphics.setFont(Utility.defaultFont);
                        // The prompt sits 45 pixels plus one font height above the bottom edge.
                        currentGraphics.drawString(this.continueText, screenWidth >> 1, screenHeight - Utility.defaultFont.getHeight() - 45, 17);
                        return;
                    }
                    break;
                }
                // Name entry after a lost game, drawn over the frozen level.
                case 3:
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawBackground(currentGraphics);
                    drawWorld(currentGraphics);
                    // Centred frame 200 pixels wide, from y 70 to 30 pixels above the bottom.
                    Utility.drawFrame(screenWidth - 200 >> 1, 70, 200, screenHeight - 100, null, -2010626956);
                    Utility.paintHiscore(this.hiScoreRank, this.nameCursor, this.hiScoreNumImage, this.hiScoreCharImage, currentGraphics);
                    drawSoftKeyLabels("确定", "", true);
                    return;
                case 4:
                    this.aboutScreen.paint();
                    return;
                case 5:
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    // The level is drawn behind the pause sign only when play was paused; the sign
                    // falls back to text if its image is missing.
                    if (this.previousState == 1) {
                        drawBackground(currentGraphics);
                        drawWorld(currentGraphics);
                    }
                    if (this.pauseImage != null) {
                        currentGraphics.drawImage(this.pauseImage, screenWidth >> 1, screenHeight >> 1, 3);
                    } else {
                        currentGraphics.setColor(16777215);
                        currentGraphics.setFont(Utility.defaultFont);
                        currentGraphics.drawString("暂停", screenWidth >> 1, (screenHeight >> 1) - Utility.lineHeight, 17);
                    }
                    drawSoftKeyLabels("", "返回", true);
                    return;
                // Debug screen entered when run's loop throws: it shows the last entry point and
                // the state.
                case 8:
                    currentGraphics.setColor(0);
                    currentGraphics.drawString(String.valueOf(lastAction), 50, 50, 20);
                    currentGraphics.drawString(String.valueOf(gameState), 50, 70, 20);
                    return;
                // Result screen: clock, one coin row per kind 27 pixels apart, the total, the
                // rating frame and the runner animation.
                case 9: {
                    currentGraphics.setColor(41214);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(10681);
                    currentGraphics.drawRect(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(550125);
                    currentGraphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
                    currentGraphics.drawImage(this.estimateImages[0], 0, 0, 20);
                    currentGraphics.drawImage(this.estimateImages[1], 70, 96, 17);
                    currentGraphics.drawImage(this.estimateImages[2], 160, 96, 24);
                    Utility.drawNum(this.remainingSeconds / 60, 2, 11, this.timeDigitImage, 133, 99, 24, currentGraphics);
                    Utility.drawClipImg(10, 11, 0, this.timeDigitImage, 142, 99, 24, currentGraphics);
                    Utility.drawNum(this.remainingSeconds % 60, 2, 11, this.timeDigitImage, 157, 99, 24, currentGraphics);
                    for (int j = 0; j < this.coinActors.length; j++) {
                        this.coinLayers[j].paintCurrent(currentGraphics, 57, 95 + (j + 1) * 27, 0);
                        this.coinLayers[j].advance();
                        currentGraphics.drawImage(this.estimateImages[2], 160, 94 + (j + 1) * 27, 24);
                        Utility.drawNum(this.resourceLoader.runner.coinCounts[j], -1, 11, this.timeDigitImage, 157, 96 + (j + 1) * 27 + 3, 24, currentGraphics);
                    }
                    // The total row sits one row below the coins: 96 + 4 * 27 = 204.
                    int totalY = 96 + (this.coinActors.length + 1) * 27;
                    currentGraphics.drawImage(this.estimateImages[3], 160, totalY, 24);
                    Utility.drawNum(this.totalScore, -1, 11, this.timeDigitImage, 157, totalY + 3, 24, currentGraphics);
                    currentGraphics.drawImage(this.estimateImages[4], 120, 240, 24);
                    Utility.drawClipImg(this.ratingIndex, 5, 0, this.estimateImages[6], 117, 238, 24, currentGraphics);
                    currentGraphics.drawImage(this.estimateImages[5], screenWidth, screenHeight, 40);
                    this.resourceLoader.runnerSprite.paint(currentGraphics, 25, 155, this.resourceLoader.runner.animState[0]);
                    this.resourceLoader.runnerSprite.update(this.resourceLoader.runner.animState);
                    return;
                }
                // Loading screen: a random tip, and the runner crossing the bottom with its x
                // wrapped modulo the screen width and moved by speed each frame.
                case 11: {
                    MoveThread temporaryLoadingAnimation = this.resourceLoader;
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    // The tip index is picked at random by beginLoadScreen.
                    String tipText = StringTables.primaryTexts[temporaryLoadingAnimation.tipIndex];
                    Utility.drawMessage(wrappedLines, tipText, 10, 30, screenWidth - 20, screenHeight - 20 - 30, 4303615);
                    temporaryLoadingAnimation.runnerSprite.paint(currentGraphics, temporaryLoadingAnimation.runner.posX % screenWidth, temporaryLoadingAnimation.runner.posY, temporaryLoadingAnimation.runner.animState[0]);
                    temporaryLoadingAnimation.runnerSprite.update(temporaryLoadingAnimation.runner.animState);
                    temporaryLoadingAnimation.runner.posX += temporaryLoadingAnimation.speed;
                    return;
                }
                // Pause menu over the level: five 15-pixel rows, the level marker on row 2 and the
                // selector on the chosen row.
                case 12: {
                    drawBackground(currentGraphics);
                    drawWorld(currentGraphics);
                    // Centred frame 110 pixels wide and 15 * optionCount + 15 tall.
                    Utility.drawFrame(screenWidth - 110 >> 1, this.menuTop, 110, 15 * this.optionCount + 15, null, -2010626956);
                    Utility.drawClipImg(0, this.optionCount, 1, this.menuItemImage, screenWidth >> 1, this.menuTop + 5, 17, currentGraphics);
                    Utility.drawClipImg(1, this.optionCount, 1, this.menuItemImage, screenWidth >> 1, this.menuTop + 5 + 15, 17, currentGraphics);
                    Utility.drawClipImg(2, this.optionCount, 1, this.menuItemImage, screenWidth >> 1, this.menuTop + 5 + 30, 17, currentGraphics);
                    Utility.drawClipImg(4, this.optionCount, 1, this.menuItemImage, screenWidth >> 1, this.menuTop + 5 + 60, 17, currentGraphics);
                    Utility.drawClipImg(3, this.optionCount, 1, this.menuItemImage, screenWidth >> 1, this.menuTop + 5 + 45, 17, currentGraphics);
                    // The level marker is a filled circle placed 7 pixels further right per level,
                    // so levels 0..4 span 28 pixels from levelX.
                    int levelX = (screenWidth >> 1) - (this.menuItemImage.getWidth() >> 1) + 29;
                    int levelY = this.menuTop + 5 + 30;
                    currentGraphics.setColor(0);
                    currentGraphics.fillArc(levelX + gameInstance.settingLevel * 7, levelY + 2 + 1, 10, 10, 0, 360);
                    currentGraphics.setColor(16514198);
                    currentGraphics.fillArc(levelX + gameInstance.settingLevel * 7 + 1, levelY + 2 + 1 + 1, 8, 8, 0, 360);
                    currentGraphics.drawImage(this.selectorImage, screenWidth - 100 >> 1, this.menuTop + 5 + this.selectedIndex * 15, 20);
                    drawSoftKeyLabels("确定", "返回", true);
                    return;
                }
                // State 13 only sets ready; nothing is drawn.
                case 13:
                    this.ready = true;
                    return;
                case 15:
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    currentGraphics.setColor(Utility.textColor);
                    currentGraphics.setFont(Utility.defaultFont);
                    currentGraphics.drawString("是否开启音效？", screenWidth >> 1, screenHeight >> 1, 17);
                    drawSoftKeyLabels("是", "否", true);
                    return;
                // Dialogs: kinds 0 and 1 show a message with plain labels, 2 and 3 a message with
                // styled confirm and back labels, and 4 and 5 the logo with three text lines.
                case 17:
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    switch (this.dialogKind) {
                        case 0:
                        case 1:
                            Utility.drawScrollableText(wrappedLines, this.dialogMessages[this.dialogKind], 5, (screenHeight >> 1) - (Utility.lineHeight << 1) - 20, screenWidth - 10, (screenHeight >> 1) + 20 + Utility.lineHeight, Utility.textColor, true, true, 0, false, false);
                            drawSoftKeyLabels("否", "是", false);
                            return;
                        case 2:
                        case 3:
                            Utility.drawScrollableText(wrappedLines, this.dialogMessages[this.dialogKind], 5, (screenHeight >> 1) - (Utility.lineHeight << 1) - 20, screenWidth - 10, (screenHeight >> 1) + 20 + Utility.lineHeight, Utility.textColor, true, true, 0, false, false);
                            drawSoftKeyLabels("确定", "返回", true);
                            return;
                        case 4:
                            currentGraphics.setColor(0);
                            currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                            if (this.logoImage != null) {
                                if (screenHeight > 200) {
                                    currentGraphics.drawImage(this.logoImage, screenWidth >> 1, (screenHeight >> 1) - 20, 3);
                                } else {
                                    currentGraphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                            }
                            currentGraphics.setColor(Utility.textColor);
                            currentGraphics.setFont(Utility.defaultFont);
                            currentGraphics.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 35, 17);
                            currentGraphics.drawString("尽在游戏频道", screenWidth >> 1, (screenHeight >> 1) - 10, 17);
                            currentGraphics.drawString("wap.gamechannel.example", screenWidth >> 1, (screenHeight >> 1) + 15, 17);
                            drawSoftKeyLabels("确认", "退出", false);
                            return;
                        case 5:
                            currentGraphics.setColor(0);
                            currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                            if (this.logoImage != null) {
                                if (screenHeight > 200) {
                                    currentGraphics.drawImage(this.logoImage, screenWidth >> 1, (screenHeight >> 1) - 20, 3);
                                } else {
                                    currentGraphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                                }
                            }
                            currentGraphics.setColor(Utility.textColor);
                            currentGraphics.setFont(Utility.defaultFont);
                            currentGraphics.drawString("你确定要访问", screenWidth >> 1, (screenHeight >> 1) - 35, 17);
                            currentGraphics.drawString("游戏频道并", screenWidth >> 1, (screenHeight >> 1) - 10, 17);
                            currentGraphics.drawString("退出游戏吗", screenWidth >> 1, (screenHeight >> 1) + 15, 17);
                            drawSoftKeyLabels("确认", "返回", false);
                            break;
                        default:
                            break;
                    }
                    return;
                // Name entry after the last group is cleared, without the level behind it.
                case 18:
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    Utility.drawFrame(screenWidth - 200 >> 1, 70, 200, screenHeight - 100, null, -2010626956);
                    Utility.paintHiscore(this.hiScoreRank, this.nameCursor, this.hiScoreNumImage, this.hiScoreCharImage, currentGraphics);
                    drawSoftKeyLabels("确定", "", true);
                    return;
                case 20:
                    this.mainMenu.paint();
                    return;
                // Help: the text scrolls inside the frame, with an up arrow when lines are hidden
                // above and a down arrow when more remain below; (dialogHeight - 20) / lineHeight
                // lines fit.
                case 21:
                    drawBackground(currentGraphics);
                    drawWorld(currentGraphics);
                    Utility.drawFrame(this.dialogMarginX, this.dialogMarginY, screenWidth - (this.dialogMarginX << 1), this.dialogHeight, null, -2010626956);
                    Utility.drawScrollText(wrappedLines, this.helpTexts[0], this.dialogMarginX + 5, this.dialogMarginY + 10, screenWidth - (this.dialogMarginX << 1) - 10, this.dialogHeight - 20, Utility.textColor, false);
                    if (Utility.scrollIndex > 0) {
                        gameInstance.drawArrow(0, screenWidth >> 1, this.dialogMarginY + 5);
                    }
                    if (wrappedLines != null && Utility.scrollIndex + (this.dialogHeight - 20) / Utility.lineHeight < wrappedLines.length) {
                        gameInstance.drawArrow(downArrow, screenWidth >> 1, this.dialogMarginY + this.dialogHeight - 5);
                    }
                    drawSoftKeyLabels("", "返回", true);
                    return;
                default:
                    return;
            }
        } catch (Exception tempException) {
            tempException.printStackTrace();
            System.out.println(lastAction);
        }
    }

    /**
     * Frees resources according to the current gameState: 1, 2 and 3 drop the level, with 2 also
     * dropping the lose images, and 9 drops the result screen. Callers set gameState first when
     * they need a particular branch, as the return-to-menu dialog does with 2.
     */
    private void releaseLevelResources() {
        try {
            switch (gameState) {
                case 1:
                case 3:
                    break;
                case 2:
                    if (this.loseFrames != null) {
                        for (int i = 0; i < this.loseFrames.length; i++) {
                            this.loseFrames[i] = null;
                        }
                        this.loseFrames = null;
                    }
                    break;
                // The result-screen branch returns, so the level resources, already freed when
                // that screen was built, are not touched again.
                case 9:
                    for (int i = 0; i < this.coinActors.length; i++) {
                        this.coinLayers[i].release();
                        this.coinLayers[i] = null;
                        this.coinActors[i] = null;
                    }
                    this.coinActors = null;
                    this.coinLayers = null;
                    for (int i = 0; i < this.estimateImages.length; i++) {
                        this.estimateImages[i] = null;
                    }
                    this.estimateImages = null;
                    this.timeDigitImage = null;
                    this.hiScoreCharImage = null;
                    this.hiScoreNumImage = null;
                    return;
                // Other states free nothing.
                default:
                    return;
            }
            // Reached from states 1, 2 and 3 through break.
            this.hudImage = null;
            this.timeDigits = null;
            this.lifeDigits = null;
            this.speedIcon = null;
            this.powerIcon = null;
            this.bulletIcon = null;
            this.lifeIcon = null;
            this.smokeLayer.release();
            this.smokeLayer = null;
            for (int i = 0; i < this.actors.length; i++) {
                this.actors[i] = null;
            }
            for (int i = 0; i < this.itemSprites.length; i++) {
                this.itemSprites[i].release();
                this.itemSprites[i] = null;
            }
            this.npcLayer.release();
            this.npcLayer = null;
            this.mapBackground = null;
            this.mapData = null;
            for (int i = 0; i < this.tileSprites.length; i++) {
                this.tileSprites[i].release();
                this.tileSprites[i] = null;
            }
            this.tileSprites = null;
            this.tileGrid = null;
            this.actors = null;
            this.menuItemImage = null;
            this.selectorImage = null;
            this.hiScoreCharImage = null;
            this.hiScoreNumImage = null;
        } catch (Exception tempException) {
            tempException.printStackTrace();
        } finally {
            // Garbage collection is requested whether or not freeing failed.
            System.gc();
        }
    }

    /**
     * Draws one of the two frames of the arrow strip: callers pass 0 above the help text and
     * downArrow below it.
     */
    public final void drawArrow(int dir, int x, int y) {
        Utility.drawClipImg(dir, 2, 0, this.arrowImage, x, y, 20, currentGraphics);
    }

    /**
     * Game loop: applies the pending key in play, runs one update, paints synchronously through
     * repaint and serviceRepaints, then sleeps out the rest of frameDelay. Any exception ends the
     * loop and switches to the debug screen, state 8.
     */
    public final void run() {
        try {
            while (!this.stopped) {
                long millisBefore = System.currentTimeMillis();
                lastAction = "keyProcess";
                if (pendingKey != 100) {
                    switch (gameState) {
                        case 1:
                            Utility.printLine("runrunrunrunrun" + pendingKey + "runrunrunrunrunrun");
                            // No play input while a banner shows.
                            if (this.transitionType == -1) {
                                // Dead player: only the 5 key, once the lose banner has settled,
                                // continues to the high-score check.
                                if (this.actors[0].state == -1) {
                                    if (this.dialogPositions[7] == 1 && pendingKey == 53) {
                                        this.ready = true;
                                        checkHiScoreEntry();
                                    }
                                    break;
                                }
                                LevelState mainActor;
                                // Keys only start an action from state 0 or 6. Once the player is
                                // walking this is skipped, and the velocity set here stays until
                                // keyReleased zeroes it.
                                if ((mainActor = this.actors[0]).state != 0 && mainActor.state != 6) {
                                    break;
                                }
                                switch (pendingKey) {
                                    // Codes 1..5 are what keyPressed stores for key codes -1..-5
                                    // and what pointerPressed sends for taps; 50, 56, 52, 54 and
                                    // 53 are Canvas.KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and
                                    // KEY_NUM5.
                                    case 1:
                                    case 50:
                                        if (mainActor.direction == 1 && mainActor.state == 1) {
                                            break;
                                        }
                                        // Up: frame set 1 facing 1 and a velocity of walkStepY
                                        // times speed; slideDirection -1 cancels any slide pass
                                        // left from the previous frame.
                                        mainActor.setFrame(1, 1);
                                        this.heroLayer.startAnimation(mainActor.animIndex, false, mainActor.animState, false);
                                        mainActor.velX = 0;
                                        mainActor.velY = -LevelState.walkStepY * mainActor.speed;
                                        mainActor.slideDirection = -1;
                                        break;
                                    case 2:
                                    case 56:
                                        if (mainActor.direction == 0 && mainActor.state == 1) {
                                            break;
                                        }
                                        // Down: facing 0 with a positive velY.
                                        mainActor.setFrame(1, 0);
                                        this.heroLayer.startAnimation(mainActor.animIndex, false, mainActor.animState, false);
                                        mainActor.velX = 0;
                                        mainActor.velY = LevelState.walkStepY * mainActor.speed;
                                        mainActor.slideDirection = -1;
                                        break;
                                    case 3:
                                    case 52:
                                        System.out.println("left run");
                                        if (mainActor.direction == 2 && mainActor.state == 1) {
                                            break;
                                        }
                                        // Left: facing 2 with a negative velX.
                                        mainActor.setFrame(1, 2);
                                        this.heroLayer.startAnimation(mainActor.animIndex, false, mainActor.animState, false);
                                        mainActor.velX = -LevelState.walkStepX * mainActor.speed;
                                        mainActor.velY = 0;
                                        mainActor.slideDirection = -1;
                                        break;
                                    case 4:
                                    case 54:
                                        System.out.println("right run");
                                        if (mainActor.direction == 3 && mainActor.state == 1) {
                                            break;
                                        }
                                        // Right: facing 3 with a positive velX.
                                        mainActor.setFrame(1, 3);
                                        this.heroLayer.startAnimation(mainActor.animIndex, false, mainActor.animState, false);
                                        mainActor.velX = LevelState.walkStepX * mainActor.speed;
                                        mainActor.velY = 0;
                                        mainActor.slideDirection = -1;
                                        break;
                                    case 5:
                                    case 53:
                                        // Clearing the key after the drop makes one press place
                                        // one bomb even if the key stays down.
                                        placeBomb(mainActor);
                                        pendingKey = 100;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                updateGameplay();
                repaint();
                serviceRepaints();
                long loopDelta;
                // Frame pacing: if the frame took 18 ms, the thread sleeps 32 more; a frame of 50
                // ms or more gets no sleep.
                if ((loopDelta = System.currentTimeMillis() - millisBefore) < frameDelay) {
                    Thread.sleep(frameDelay - loopDelta);
                }
            }
        } catch (Exception tempException) {
            tempException.printStackTrace();
            gameState = 8;
        }
    }

    /**
     * Stores the key as the pending key and handles it for the current screen at once; movement in
     * play is applied by run on the next frame.
     */
    protected final void keyPressed(int keyCode) {
        // Negative codes are folded to positive ones, and the byte cast keeps only the low 8 bits.
        pendingKey = (byte) Math.abs(keyCode);
        Utility.printLine("***************" + pendingKey + "******************");
        // The star key (Canvas.KEY_STAR, 42) becomes 6 and the pound key (KEY_POUND, 35) becomes
        // 7, the codes the screens below treat as the left and right soft keys.
        if (pendingKey == 42) {
            pendingKey = 6;
        } else if (pendingKey == 35) {
            pendingKey = 7;
        }
        lastAction = "keyPressed";
        switch (gameState) {
            case 0:
                this.titleScreen.handleKeys();
                return;
            case 1:
                // In play, 7 opens the pause menu and 6 pauses. Both stop the music, and pausing
                // also records the state to return to.
                if (pendingKey != 7 && pendingKey != 35) {
                    if (pendingKey != 6 && pendingKey != 42) {
                        break;
                    }
                    SoundPlayer.stop();
                    this.previousState = gameState;
                    gameState = 5;
                    return;
                }
                SoundPlayer.stop();
                gameState = 12;
                return;
            case 3:
                // Name entry after a loss: up and down cycle the current letter with wrap-around,
                // left and right move the cursor, and confirm saves the name and goes through the
                // loading screen to state 4.
                switch (pendingKey) {
                    case 1:
                    case 50:
                        if (nameChars[this.nameCursor] == 'A') {
                            nameChars[this.nameCursor] = 'Z';
                            return;
                        }
                        nameChars[this.nameCursor]--;
                        return;
                    case 2:
                    case 56:
                        if (nameChars[this.nameCursor] == 'Z') {
                            nameChars[this.nameCursor] = 'A';
                            return;
                        }
                        nameChars[this.nameCursor]++;
                        break;
                    case 3:
                    case 52:
                        if (this.nameCursor > 0) {
                            this.nameCursor--;
                            return;
                        }
                        break;
                    case 4:
                    case 54:
                        if (this.nameCursor < nameChars.length - 1) {
                            this.nameCursor++;
                            return;
                        }
                        break;
                    case 5:
                    case 6:
                    case 42:
                    case 53: {
                        StringBuffer name = new StringBuffer();
                        for (int i = 0; i < nameChars.length; i++) {
                            name.append(nameChars[i]);
                        }
                        // The edited name replaces the placeholder at the ranked slot before the
                        // table is saved.
                        hiScoreNames[this.hiScoreRank] = new String(name);
                        saveHiScores();
                        releaseLevelResources();
                        beginLoadScreen((byte) 4);
                        this.aboutScreen.loadImages();
                        stageReady = true;
                        this.selectedIndex = 0;
                        return;
                    }
                    default:
                        break;
                }
                break;
            case 4:
                this.aboutScreen.handleKeys();
                return;
            case 5:
                // Pause: 7 returns to the saved state; returning to play reloads the music file
                // and starts it at settingLevel.
                switch (pendingKey) {
                    case 7:
                    case 35:
                        if ((gameState = this.previousState) == 1) {
                            soundManager.loadSound(this.gameName + ".mid", "audio/midi", -1);
                            soundManager.play(this.settingLevel);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                // Result screen: 7 continues. After the last group it ends the run through
                // finishLevel; otherwise it goes back to stage select.
                if (pendingKey != 7 && pendingKey != 35) {
                    break;
                }
                if (this.allStagesCleared) {
                    releaseLevelResources();
                    finishLevel();
                    return;
                }
                releaseLevelResources();
                this.mainMenu.load();
                gameState = 20;
                return;
            case 12:
                // Pause menu: up and down move the selection, left and right change settingLevel
                // only on row 2, 7 resumes, and 5 or 6 act on the selected row.
                if (pendingKey == 50 || pendingKey == 1) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                } else if (pendingKey == 56 || pendingKey == 2) {
                    if (this.selectedIndex < this.optionCount - 1) {
                        this.selectedIndex++;
                    }
                } else if (pendingKey == 52 || pendingKey == 3) {
                    if (this.selectedIndex == 2) {
                        // Decrement, then clamp: 0 becomes -1 and is set back to 0. The increment
                        // below stops at 4 the same way.
                        gameInstance.settingLevel = --gameInstance.settingLevel < 0 ? (byte) 0 : gameInstance.settingLevel;
                    }
                } else if (pendingKey == 54 || pendingKey == 4) {
                    if (this.selectedIndex == 2) {
                        gameInstance.settingLevel = ++gameInstance.settingLevel > 4 ? (byte) 4 : gameInstance.settingLevel;
                    }
                } else if (pendingKey == 7 || pendingKey == 11 || pendingKey == 35) {
                    soundManager.play(this.settingLevel);
                    gameState = 1;
                    this.selectedIndex = 0;
                } else if (pendingKey == 6 || pendingKey == 53 || pendingKey == 42 || pendingKey == 5) {
                    // Row 0 resumes, 1 asks to return to the menu (dialog 2), 2 only resets the
                    // selection, 3 opens help with the text wrapped to the dialog width, and 4
                    // asks to exit (dialog 1).
                    switch (this.selectedIndex) {
                        case 0:
                            soundManager.play(this.settingLevel);
                            gameState = 1;
                            this.selectedIndex = 0;
                            return;
                        case 1:
                            this.dialogKind = 2;
                            gameState = 17;
                            return;
                        case 2:
                            this.selectedIndex = 0;
                            return;
                        case 3:
                            Utility.scrollIndex = 0;
                            wrappedLines = Utility.wrapText(this.helpTexts[0], screenWidth - (this.dialogMarginX << 1) - 10, Utility.defaultFont, Utility.separator);
                            gameState = 21;
                            Utility.resetAnimation();
                            return;
                        case 4:
                            this.dialogKind = 1;
                            gameState = 17;
                            break;
                        default:
                            break;
                    }
                }
                return;
            case 15:
                // Sound prompt: 6 accepts with settingLevel 1 and 7 declines with 0. Both create
                // the menu screen if needed and load it through the loading screen.
                if (pendingKey != 6 && pendingKey != 6 && pendingKey != 42) {
                    if (pendingKey != 7 && pendingKey != 35) {
                        break;
                    }
                    this.settingLevel = 0;
                    this.ready = false;
                    if (this.aboutScreen == null) {
                        this.aboutScreen = new MenuScreen();
                    }
                    beginLoadScreen((byte) 4);
                    this.aboutScreen.loadImages();
                    stageReady = true;
                    return;
                }
                this.settingLevel = 1;
                this.ready = false;
                if (this.aboutScreen == null) {
                    this.aboutScreen = new MenuScreen();
                }
                beginLoadScreen((byte) 4);
                this.aboutScreen.loadImages();
                stageReady = true;
                return;
            case 16:
                this.midlet.exit();
                return;
            case 17:
                // Keys 6 (left soft key) and 7 (right soft key) are tested through
                // Utility.isKeyPending, with 7 checked first. For dialogs 2 and 3 the left key
                // confirms; for 0 and 1 the right key does.
                if (!Utility.isKeyPending((byte) 7) && !Utility.isKeyPending((byte) 35)) {
                    if (Utility.isKeyPending((byte) 6) || Utility.isKeyPending((byte) 42)) {
                        switch (this.dialogKind) {
                            case 0:
                                // Left key on dialog 0 goes back to the menu screen, on dialog 1
                                // back to the pause menu.
                                gameState = 4;
                                MenuScreen.state = 0;
                                Utility.resetAnimation();
                                return;
                            case 1:
                                gameState = 12;
                                return;
                            case 2:
                                // Returning to the menu: gameState 2 is set before
                                // releaseLevelResources so that its state-2 branch frees the level
                                // and the lose images.
                                gameState = 2;
                                releaseLevelResources();
                                beginLoadScreen((byte) 4);
                                this.aboutScreen.loadImages();
                                stageReady = true;
                                this.selectedIndex = 0;
                                return;
                            case 3: {
                                // new game: wipe saved records and go to stage selection
                                GameScreen screen = gameInstance;
                                // New game: the store is deleted, the score is zeroed, and
                                // loadHiScores refills the table and progress from the emptied
                                // store before stage select opens.
                                hiScoreStore.deleteStore();
                                screen.totalScore = 0;
                                screen.loadHiScores();
                                gameInstance.mainMenu = new StageSelectScreen(currentGraphics, screenWidth, screenHeight, gameInstance);
                                gameState = 20;
                                releaseLevelResources();
                                return;
                            }
                            case 4:
                            case 5:
                                // Dialogs 4 and 5: the left key starts UrlOpenThread.
                                new UrlOpenThread(this).start();
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Right key: dialogs 0 and 1 switch to the logo screen as dialog 4, loading the
                // logo once; 2 returns to the pause menu; 3 and 5 return to the menu screen, 5
                // also dropping the logo; 4 exits.
                switch (this.dialogKind) {
                    case 0:
                    case 1:
                        gameState = 17;
                        if (this.logoImage == null) {
                            this.logoImage = Utility.createImage("/logo/last.png");
                        }
                        this.dialogKind = 4;
                        break;
                    case 2:
                        gameState = 12;
                        break;
                    case 3:
                        gameState = 4;
                        MenuScreen.state = 0;
                        Utility.resetAnimation();
                        break;
                    case 4:
                        gameInstance.midlet.exit();
                        break;
                    case 5:
                        gameState = 4;
                        MenuScreen.state = 0;
                        Utility.resetAnimation();
                        this.logoImage = null;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                // Name entry after the last group goes through handleNameEntry, which also resets
                // progress.
                handleNameEntry();
                return;
            case 20:
                this.mainMenu.onKey(pendingKey);
                return;
            case 21:
                // Help closes with the right soft key and clears its wrapped text.
                if (Utility.isKeyPending((byte) 7)) {
                    Utility.scrollIndex = 0;
                    wrappedLines = null;
                    gameState = 12;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Turns taps into key codes and calls keyPressed, so touch input follows the same paths as
     * keys. After the per-state handling, the bottom corners act as the soft keys in every state.
     */
    public final void pointerPressed(int x, int y) {
        switch (gameState) {
            case 1: {
                LevelState mainActor;
                // Screen position from the last update, used for the tap-to-bomb box.
                int mX = (mainActor = this.actors[0]).screenX;
                int mY = mainActor.screenY;
                if (this.transitionType == -1) {
                    if (this.actors[0].state == -1) {
                        // On the lose screen, any tap above the bottom 40 pixels confirms once the
                        // banner has settled.
                        if (this.dialogPositions[7] == 1 && Utility.containsPoint(x, y, 0, 0, screenWidth, screenHeight - 40)) {
                            this.ready = true;
                            checkHiScoreEntry();
                        }
                        break;
                    }
                    // Zones are tested in order: a 20 by 40 box around the player drops a bomb,
                    // then come the left and right 20-pixel strips, the top 20 pixels, and the
                    // bottom band between the corners.
                    if (Utility.containsPoint(x, y, mX - 10, mY - 20, 20, 40)) {
                        keyPressed(5);
                        break;
                    }
                    if (Utility.containsPoint(x, y, 0, 0, 20, screenHeight - 40)) {
                        keyPressed(3);
                        break;
                    }
                    if (Utility.containsPoint(x, y, screenWidth - 20, 0, 20, screenHeight - 40)) {
                        keyPressed(4);
                        break;
                    }
                    if (Utility.containsPoint(x, y, 0, 0, screenWidth, 20)) {
                        keyPressed(1);
                        break;
                    }
                    if (Utility.containsPoint(x, y, 40, screenHeight - 40, screenWidth - 80, 40)) {
                        keyPressed(2);
                    }
                }
                break;
            }
            case 3:
            case 18:
                // Each letter of the ranked name is a 15 by 12 box starting at x 32, in the row
                // for hiScoreRank: rank 2 at height 320 gives y = 100 + 2 * 200 / 5 = 180. Tapping
                // the current letter steps it forward with wrap-around; tapping another letter
                // moves the cursor there.
                if (gameInstance.hiScoreRank >= 0) {
                    int rowY = 100 + gameInstance.hiScoreRank * (screenHeight - 120) / hiScoreNames.length;
                    for (byte j = 0; j < hiScoreNames[gameInstance.hiScoreRank].length(); j++) {
                        if (Utility.containsPoint(x, y, 32 + j * 15, rowY, 15, 12)) {
                            if (gameInstance.nameCursor == j) {
                                if (nameChars[gameInstance.nameCursor] == 'Z') {
                                    nameChars[gameInstance.nameCursor] = 'A';
                                } else {
                                    nameChars[gameInstance.nameCursor]++;
                                }
                            } else {
                                gameInstance.nameCursor = j;
                            }
                        }
                    }
                }
                break;
            case 4:
                this.aboutScreen.handlePointer(x, y);
                break;
            case 12: {
                // Menu rows are 15 pixels tall and as wide as the item image. Tapping the selected
                // row activates it through keyPressed(5); tapping another row selects it.
                int top = this.menuTop + 5;
                int left = screenWidth - this.menuItemImage.getWidth() >> 1;
                int width = this.menuItemImage.getWidth();
                for (byte option = 0; option < this.optionCount; option++) {
                    if (Utility.containsPoint(x, y, left, top + option * 15, width, 15)) {
                        if (option == this.selectedIndex) {
                            if (this.selectedIndex == 2) {
                                // Level boxes are 35 pixels wide but start only 7 apart, so
                                // several can match and the highest one wins: a tap 46 pixels
                                // right of left hits levels 0, 1 and 2, leaving level 2.
                                for (byte level = 0; level < 5; level++) {
                                    if (Utility.containsPoint(x, y, left + 30 + level * 7, top + option * 15, 35, 15)) {
                                        gameInstance.settingLevel = level;
                                    }
                                }
                                // The level row never activates on tap.
                                continue;
                            }
                            gameInstance.keyPressed(5);
                        } else {
                            this.selectedIndex = option;
                        }
                    }
                }
                break;
            }
            case 20:
                this.mainMenu.onPointer(x, y);
                break;
            case 21:
                // Help: the strips at the top and bottom of the frame scroll up and down.
                if (Utility.containsPoint(x, y, 20, this.dialogMarginY, screenWidth - 40, 20)) {
                    keyPressed(1);
                    break;
                }
                if (Utility.containsPoint(x, y, 20, this.dialogMarginY + this.dialogHeight - 20, screenWidth - 40, 20)) {
                    keyPressed(2);
                }
                break;
            default:
                break;
        }
        // Soft-key corners, applied after the state handling: bottom-left sends 6 and bottom-right
        // sends 7.
        if (Utility.containsPoint(x, y, 0, screenHeight - 40, 40, 40)) {
            keyPressed(6);
            return;
        }
        if (Utility.containsPoint(x, y, screenWidth - 20, screenHeight - 40, 40, 40)) {
            keyPressed(7);
        }
    }

    /**
     * Ends a tap as the release of whatever key the tap set, which stops walking.
     */
    protected final void pointerReleased(int x, int y) {
        keyReleased(pendingKey);
    }

    /**
     * Called when the player confirms the lose screen. It stops the music and, once ready is set,
     * either opens name entry with the new score ranked in the table or returns to the menu
     * screen.
     */
    private void checkHiScoreEntry() {
        SoundPlayer.stop();
        if (!this.ready) {
            return;
        }
        this.hiScoreRank = -1;
        // Rank is the first slot whose score the total beats, or the last slot when it equals it,
        // which is where the sort below puts it. With 500,400,300,200,0 a total of 350 ranks 2,
        // and a total of 400 ranks 2 too. The last slot holds 0, so any total of 0 or more
        // qualifies.
        for (byte i = 0; i < hiScoreValues.length; i++) {
            if (this.totalScore > hiScoreValues[i] || this.totalScore == hiScoreValues[i] && i == hiScoreValues.length - 1) {
                this.hiScoreRank = i;
                break;
            }
        }
        if (this.hiScoreRank > -1) {
            // The new total replaces the lowest entry under the placeholder name AAA, so the table
            // still has five entries after sorting.
            hiScoreValues[hiScoreValues.length - 1] = this.totalScore;
            hiScoreNames[hiScoreNames.length - 1] = "AAA";
            RecordStorage.sortRecords(hiScoreValues, hiScoreNames);
            // The high-score images are loaded again because releaseLevelResources clears them.
            this.hiScoreCharImage = Utility.createImage("/Image/hiscoreChars.png");
            this.hiScoreNumImage = Utility.createImage("/Image/hiscoreNum.png");
            this.nameCursor = 0;
            gameState = 3;
            return;
        }
        // No rank: drop the level and load the menu screen.
        releaseLevelResources();
        beginLoadScreen((byte) 4);
        this.aboutScreen.loadImages();
        stageReady = true;
    }

    /**
     * Stops the player's walk when a key goes up during play, and clears the pending key.
     */
    protected final void keyReleased(int keyCode) {
        byte localKeyCode = (byte) Math.abs(keyCode);
        lastAction = "keyReleased";
        if (pendingKey != 100) {
            switch (gameState) {
                case 1: {
                    LevelState mainActor;
                    // A walking player returns to the idle frame and stops.
                    switch ((mainActor = this.actors[0]).state) {
                        case 1:
                            mainActor.setFrame(0, mainActor.direction);
                            this.heroLayer.startAnimation(mainActor.animIndex, false, mainActor.animState, false);
                            mainActor.velX = 0;
                            mainActor.velY = 0;
                            break;
                        default:
                            break;
                    }
                    // In play, the pending key is only cleared when the released key is the
                    // pending one, so letting go of an older key keeps a newer direction held.
                    // Outside play any release clears it.
                    if (localKeyCode == pendingKey) {
                        break;
                    }
                    return;
                }
                default:
                    break;
            }
            pendingKey = 100;
        }
    }

    /**
     * Marks the player dead with state -1, which stops the clock, hides the player, blocks play
     * input and shows the lose overlay. It also loads the two lose images and restarts the banner
     * motion.
     */
    private void showLoseAnimation() {
        this.actors[0].state = -1;
        this.loseFrames = new Image[2];
        for (int i = 0; i < this.loseFrames.length; i++) {
            this.loseFrames[i] = Utility.createImage("/Image/lose" + i + ".png");
        }
        System.arraycopy(this.defaultDialogPositions, 0, this.dialogPositions, 0, this.dialogPositions.length);
        this.animFrame = 0;
    }

    /**
     * Starts a banner from the right edge at -20 pixels a frame with a 14-frame hold. Type 0 loads
     * the three start images; type 1 loads the two complete images and also saves progress.
     */
    private void startTransition() {
        this.transitionX = screenWidth;
        this.transitionY = screenHeight >> 1;
        this.transitionSpeed = -20;
        this.transitionStep = 0;
        this.transitionSteps = 14;
        switch (this.transitionType) {
            case 0:
                this.transitionImages = new Image[3];
                for (byte i = 0; i < this.transitionImages.length; i++) {
                    this.transitionImages[i] = Utility.createImage("/Image/start" + i + ".png");
                }
                return;
            case 1:
                this.transitionImages = new Image[2];
                for (byte i = 0; i < this.transitionImages.length; i++) {
                    this.transitionImages[i] = Utility.createImage("/Image/complete" + i + ".png");
                }
                saveHiScores();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the banner images and sets transitionType to -1, which lets enemies move and input
     * resume.
     */
    private void clearTransition() {
        for (byte i = 0; i < this.transitionImages.length; i++) {
            this.transitionImages[i] = null;
        }
        this.transitionImages = null;
        this.transitionType = -1;
        System.gc();
    }

    /**
     * Draws the actors in order of posY, so lower ones cover higher ones. Blocks and pickups get
     * their screen positions from their cell here, and anything more than 48 pixels off screen is
     * skipped.
     */
    private void drawWorld(Graphics g) {
        sortActorsByY(this.actorsByOrder, this.actorTotal);
        for (int i = 0; i < this.actorTotal; i++) {
            LevelState actor;
            switch ((actor = this.actorsByOrder[i]).type) {
                case 0:
                    // A dead player (state -1) is not drawn.
                    if (actor.state != -1) {
                        this.heroLayer.paint(g, actor.screenX, actor.screenY, actor.animState[0]);
                        actor.animDone = this.heroLayer.update(actor.animState);
                    }
                    break;
                case 1:
                case 2:
                    // Enemies are hidden while a banner shows.
                    if (this.transitionType == -1 && actor.screenX >= -48 && actor.screenX <= screenWidth + 48 && actor.screenY >= -48 && actor.screenY <= screenHeight + 48) {
                        this.npcLayer.paint(g, actor.screenX, actor.screenY, actor.animState[0]);
                        actor.animDone = this.npcLayer.update(actor.animState);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    actor.screenX = actor.col * 24 - this.scrollX;
                    actor.screenY = actor.row * 24 - this.scrollY;
                    if (actor.screenX >= -48 && actor.screenX <= screenWidth + 48 && actor.screenY >= -48 && actor.screenY <= screenHeight + 48) {
                        // Idle blocks are drawn only inside the tile window. A block in any other
                        // state draws smoke instead, and the end of the smoke sets animDone for
                        // updateCollisions.
                        if (actor.state == 0) {
                            if (actor.row >= this.viewRowTop && actor.row <= this.viewRowTop + this.viewRowCount && actor.col >= this.viewColLeft && actor.col <= this.viewColLeft + this.viewColCount) {
                                this.tileSprites[actor.spriteIndex].paint(g, actor.screenX, actor.screenY, actor.animState[0]);
                                this.tileSprites[actor.spriteIndex].update(actor.animState);
                            }
                            break;
                        }
                        this.smokeLayer.paint(g, actor.screenX, actor.screenY, actor.animState[0]);
                        actor.animDone = this.smokeLayer.update(actor.animState);
                    }
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    actor.screenX = actor.col * 24 - this.scrollX;
                    actor.screenY = actor.row * 24 - this.scrollY;
                    if (actor.screenX >= -48 && actor.screenX <= screenWidth + 48 && actor.screenY >= -48 && actor.screenY <= screenHeight + 48) {
                        // Pickups draw the current frame of their kind's shared sprite and advance
                        // it.
                        this.itemSprites[actor.spriteIndex].paintCurrent(g, actor.screenX, actor.screenY, 0);
                        this.itemSprites[actor.spriteIndex].advance();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tiles the background image over the screen, offset by the scroll modulo the image size. With
     * a 100-pixel-wide image and scrollX 250, startPosX is 50 and columns are drawn at -50, 50 and
     * 150.
     */
    private void drawBackground(Graphics g) {
        int startPosX = this.scrollX % this.mapBackground.getWidth();
        int startPosY = this.scrollY % this.mapBackground.getHeight();
        int row = 0;
        while (row * this.mapBackground.getHeight() - startPosY <= screenHeight) {
            int column = 0;
            while (column * this.mapBackground.getWidth() - startPosX <= screenWidth) {
                g.drawImage(this.mapBackground, column * this.mapBackground.getWidth() - startPosX, row * this.mapBackground.getHeight() - startPosY, 0);
                column++;
            }
            row++;
        }
        // Restores the full-screen clip for the drawing that follows.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Ends a run after the last group's result screen. It ranks totalScore with the same rule as
     * checkHiScoreEntry, then either opens name entry (state 18) or resets progress to (0, 0) and
     * loads the menu screen.
     */
    private void finishLevel() {
        this.allStagesCleared = false;
        this.hiScoreRank = -1;
        for (byte i = 0; i < hiScoreValues.length; i++) {
            if (this.totalScore > hiScoreValues[i] || this.totalScore == hiScoreValues[i] && i == hiScoreValues.length - 1) {
                this.hiScoreRank = i;
                break;
            }
        }
        if (this.hiScoreRank > -1) {
            hiScoreValues[hiScoreValues.length - 1] = this.totalScore;
            hiScoreNames[hiScoreNames.length - 1] = "AAA";
            RecordStorage.sortRecords(hiScoreValues, hiScoreNames);
            this.hiScoreCharImage = Utility.createImage("/Image/hiscoreChars.png");
            this.hiScoreNumImage = Utility.createImage("/Image/hiscoreNum.png");
            this.nameCursor = 0;
            gameState = 18;
            return;
        }
        this.currentScores[1] = 0;
        this.currentScores[0] = 0;
        releaseLevelResources();
        beginLoadScreen((byte) 4);
        this.aboutScreen.loadImages();
        stageReady = true;
    }

    /**
     * Name entry keys for state 18: the same editing as keyPressed's state 3, but confirming also
     * resets progress to (0, 0), so the next run starts from the first group.
     */
    private void handleNameEntry() {
        switch (pendingKey) {
            case 1:
            case 50:
                if (nameChars[this.nameCursor] == 'A') {
                    nameChars[this.nameCursor] = 'Z';
                    return;
                }
                nameChars[this.nameCursor]--;
                return;
            case 2:
            case 56:
                if (nameChars[this.nameCursor] == 'Z') {
                    nameChars[this.nameCursor] = 'A';
                    return;
                }
                nameChars[this.nameCursor]++;
                break;
            case 3:
            case 52:
                if (this.nameCursor > 0) {
                    this.nameCursor--;
                    return;
                }
                break;
            case 4:
            case 54:
                if (this.nameCursor < nameChars.length - 1) {
                    this.nameCursor++;
                    return;
                }
                break;
            case 5:
            case 6:
            case 53: {
                StringBuffer name = new StringBuffer();
                for (int i = 0; i < nameChars.length; i++) {
                    name.append(nameChars[i]);
                }
                hiScoreNames[this.hiScoreRank] = new String(name);
                saveHiScores();
                this.currentScores[1] = 0;
                this.currentScores[0] = 0;
                releaseLevelResources();
                beginLoadScreen((byte) 4);
                this.aboutScreen.loadImages();
                stageReady = true;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Reads the stage file in this fixed order: 5-byte player, enemy count and 6 bytes per enemy,
     * rows, columns, the cell bytes, noSlideTypeMin, noSlideTypeMax, a short tile-kind count and its bytes, a
     * short block count and 6 bytes per block, and a short time limit in seconds. Any change to
     * the file format must keep this order.
     */
    public final void loadLevel() {
        // The loading screen is shown first, with result code 1.
        beginLoadScreen((byte) 1);
        if (this.mainMenu != null) {
            this.mainMenu.release();
        }
        // Pause menu and HUD images load first; releaseLevelResources drops the same set when play
        // ends.
        this.menuItemImage = Utility.createImage("/Image/MainMenu/pauseMenuItem.png");
        this.selectorImage = Utility.createImage("/Image/MainMenu/selector.png");
        this.hudImage = Utility.createImage("/Image/Game/UI/ui.png");
        this.timeDigits = Utility.createImage("/Image/Game/UI/timeNum.png");
        this.lifeDigits = Utility.createImage("/Image/Game/UI/lifeNum.png");
        this.speedIcon = Utility.createImage("/Image/Game/UI/speedup.png");
        this.powerIcon = Utility.createImage("/Image/Game/UI/powerup.png");
        this.bulletIcon = Utility.createImage("/Image/Game/UI/bulletup.png");
        this.lifeIcon = Utility.createImage("/Image/Game/UI/life.png");
        // Room for 120 actors; updateCollisions grows the arrays if pickups need more.
        this.actorCapacity = 120;
        this.actors = new LevelState[this.actorCapacity];
        this.smokeLayer = new Sprite(screenWidth, screenHeight);
        this.smokeLayer.load("smoke", 0);
        // One sprite per pickup kind, in the order updateCollisions uses for spriteIndex 0..6.
        this.itemSprites = new Sprite[LevelState.itemNames.length];
        for (int i = 0; i < this.itemSprites.length; i++) {
            this.itemSprites[i] = new Sprite(screenWidth, screenHeight);
            this.itemSprites[i].load(LevelState.itemNames[i], 2);
            this.itemSprites[i].loadAnimation(LevelState.itemAnimations[i], LevelState.itemFrameCounts[i], 5);
        }
        try {
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/Image/Game/stage" + this.stageCoords[0] % 10 + "_" + this.stageCoords[1] + ".bin"));
            // The player shares the loading runner's sprite.
            this.heroLayer = this.resourceLoader.runnerSprite;
            byte[] temp = new byte[5];
            readBytes(input, temp);
            LevelState mainActor = new LevelState();
            mainActor.load(temp);
            this.heroLayer.startAnimation(mainActor.animIndex, true, mainActor.animState, false);
            // actorSlot fills actors in file order, giving the player, enemies, blocks layout that
            // the counters describe.
            int actorSlot = 0;
            this.spareCount = 0;
            this.playerCount = 1;
            this.actors[actorSlot++] = mainActor;
            // Bombs get a fresh list and sprite for each stage.
            this.bombLayer = new Sprite(screenWidth, screenHeight);
            this.bombLayer.load("bomber", 1);
            this.bombLayer.loadAnimation("bombers", 3, 5);
            this.spawnedActors = new Vector();
            this.npcLayer = new Sprite(screenWidth, screenHeight);
            this.npcLayer.load("npc" + this.stageCoords[0] % 3, 2);
            this.npcStart = 1;
            // The enemy count is one signed byte, followed by one 6-byte record per enemy.
            this.npcCount = input.readByte();
            for (int i = 0; i < this.npcCount; i++) {
                byte[] temp2 = new byte[6];
                readBytes(input, temp2);
                LevelState npcActor = new LevelState();
                npcActor.load(temp2);
                this.npcLayer.startAnimation(npcActor.animIndex, true, npcActor.animState, false);
                this.actors[actorSlot++] = npcActor;
            }
            this.mapBackground = Utility.createImage("/Image/Game/scene_" + sceneId + "/map.png");
            // Rows and columns are single signed bytes, so one map holds at most 127 by 127 cells.
            this.mapRows = input.readByte();
            this.mapCols = input.readByte();
            this.mapData = new byte[this.mapRows][this.mapCols];
            for (byte i = 0; i < this.mapData.length; i++) {
                for (byte j = 0; j < this.mapData[i].length; j++) {
                    this.mapData[i][j] = input.readByte();
                }
            }
            // The view starts at the map's top-left corner, with the screen size as the view size.
            this.viewRowTop = 0;
            this.viewColLeft = 0;
            this.scrollX = 0;
            this.scrollY = 0;
            this.viewWidth = screenWidth;
            this.viewHeight = screenHeight;
            // The slide limits are static on LevelState, so they apply to every actor until the
            // next stage load.
            LevelState.noSlideTypeMin = input.readByte();
            LevelState.noSlideTypeMax = input.readByte();
            // The tile-kind list is randomised: six kinds are sampled from the scene's list, and
            // every entry other than 3 and 6 takes the next sample in turn.
            short tileKindCount = input.readShort();
            byte[] tempData = new byte[tileKindCount];
            readBytes(input, tempData);
            int pickIndex = 0;
            int[][] sceneTileKinds = new int[][]{{1, 2, 4, 8, 9, 10, 11, 12, 13}, {1, 2, 4, 8, 9, 10, 11, 12, 13, 14, 15}, {1, 2, 4, 8, 9, 10, 11, 12}, {1, 2, 4, 8, 9, 10}, {1, 2, 4, 8, 9, 10, 12}};
            int[] result = Utility.randomSample(sceneTileKinds[sceneId], 6);
            for (int i = 0; i < tempData.length; i++) {
                if (tempData[i] != 3 && tempData[i] != 6) {
                    tempData[i] = (byte) result[pickIndex++];
                }
            }
            // Prints the chosen kinds to the console.
            Utility.printText("ANIMATION:", false);
            for (int i = 0; i < tempData.length; i++) {
                Utility.printText(tempData[i] + ",", false);
            }
            Utility.printLine("");
            int[] sceneVariantCounts = new int[]{3, 2, 2, 3, 2};
            // Kinds 3 and 6 get a random variant suffix, picked once per stage from
            // 0..sceneVariantCounts[sceneId].
            byte tileVariant = (byte) Utility.getRandom(0, sceneVariantCounts[sceneId]);
            // One sprite per tile-kind slot, selected by a block's spriteIndex; its name is the
            // scene folder plus LevelState.tileNames for the kind.
            this.tileSprites = new Sprite[tileKindCount];
            for (int i = 0; i < this.tileSprites.length; i++) {
                this.tileSprites[i] = new Sprite(screenWidth, screenHeight);
                String url = "scene_" + sceneId + "/" + LevelState.tileNames[tempData[i]];
                if (tempData[i] == 3 || tempData[i] == 6) {
                    url = url + "_" + tileVariant;
                }
                System.out.println("url = " + url);
                this.tileSprites[i].load(url, 2);
            }
            short staticTotal = input.readShort();
            // Blocks follow the enemies in actors.
            this.staticStart = this.npcStart + this.npcCount;
            this.staticCount = staticTotal;
            // tileGrid has the map's size and starts all free. Each block record then writes its
            // type (byte 0) at its row (byte 3) and column (byte 4).
            this.tileGrid = new byte[this.mapData.length][this.mapData[0].length];
            for (int i = 0; i < this.tileGrid.length; i++) {
                for (int j = 0; j < this.tileGrid[i].length; j++) {
                    this.tileGrid[i][j] = 0;
                }
            }
            for (int i = 0; i < staticTotal; i++) {
                byte[] tempList = new byte[6];
                readBytes(input, tempList);
                LevelState staticActor = new LevelState();
                staticActor.load(tempList);
                this.tileSprites[staticActor.spriteIndex].startAnimation(staticActor.animIndex, false, staticActor.animState, false);
                this.actors[actorSlot++] = staticActor;
                this.tileGrid[tempList[3]][tempList[4]] = tempList[0];
            }
            this.actorTotal = this.playerCount + this.npcCount + this.staticCount;
            // The draw list starts as a full copy of actors; drawWorld sorts its first actorTotal
            // entries each frame.
            this.actorsByOrder = new LevelState[this.actors.length];
            System.arraycopy(this.actors, 0, this.actorsByOrder, 0, this.actorsByOrder.length);
            // Index fields start equal to the slots.
            for (int i = 0; i < this.actorTotal; i++) {
                this.actors[i].index = i;
            }
            // The stage's time limit in seconds.
            this.remainingSeconds = input.readShort();
            input.close();
            stageReady = true;
        } catch (Exception tempException) {
            tempException.printStackTrace();
        }
        // After loading, the start banner begins, progress is saved and the music starts at
        // settingLevel.
        this.ready = false;
        this.animFrame = 0;
        System.gc();
        this.transitionType = 0;
        startTransition();
        saveHiScores();
        soundManager.play(this.settingLevel);
    }

    /**
     * Fills the whole array one byte at a time. DataInputStream.readByte throws EOFException if
     * the file ends first, which ends loadLevel's read.
     */
    private static void readBytes(DataInputStream input, byte[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = input.readByte();
        }
    }

    // merge sort by vertical position so that lower actors are drawn on top
    private void sortActorsByY(LevelState[] sprites, int size) {
        // Each call splits the list in halves, sorts them recursively in new arrays and merges
        // them back into sprites, so it allocates on every frame.
        if (size > 1) {
            LevelState[] left = new LevelState[size >> 1];
            LevelState[] right = new LevelState[size - (size >> 1)];
            for (int i = 0; i < size >> 1; i++) {
                left[i] = sprites[i];
            }
            for (int i2 = size >> 1; i2 < size; i2++) {
                right[i2 - (size >> 1)] = sprites[i2];
            }
            sortActorsByY(left, size >> 1);
            sortActorsByY(right, size - (size >> 1));
            int rightSize = size - (size >> 1);
            int leftSize = size >> 1;
            int i = 0;
            int j = 0;
            for (int k = 0; k < leftSize + rightSize; k++) {
                // Ties take the left element first, so actors with equal posY keep their previous
                // order.
                if (i < leftSize && j < rightSize && left[i].posY <= right[j].posY) {
                    sprites[k] = left[i];
                    i++;
                } else if (i < leftSize && j < rightSize && left[i].posY > right[j].posY) {
                    sprites[k] = right[j];
                    j++;
                } else if (i >= leftSize) {
                    sprites[k] = right[j];
                    j++;
                } else if (j >= rightSize) {
                    sprites[k] = left[i];
                    i++;
                }
            }
        }
    }

    /**
     * Removes the actor at slot id from both arrays. The region counters move according to its
     * type, a block or pickup frees its tileGrid cell, and the indexes are renumbered afterwards
     * so each index equals its slot again.
     */
    private void removeActor(int id) {
        switch (this.actors[id].type) {
            case 0:
                this.playerCount--;
                this.npcStart--;
                this.staticStart--;
                break;
            case 1:
            case 2:
                this.npcCount--;
                this.staticStart--;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                this.tileGrid[this.actors[id].row][this.actors[id].col] = 0;
                this.staticCount--;
                break;
            default:
                break;
        }
        int internalId = -1;
        try {
            // actorsByOrder is searched for the entry whose index is id, since its order differs
            // from actors.
            while (this.actorsByOrder[++internalId].index != id) {
            }
        } catch (Exception tempException) {
            tempException.printStackTrace();
        }
        // Removal by shifting: with actorTotal 10 and id 3, the six entries from slot 4 move to
        // slots 3..8. The old last slot keeps its reference but lies outside actorTotal.
        LevelState[] copied = new LevelState[this.actorTotal - internalId - 1];
        System.arraycopy(this.actorsByOrder, internalId + 1, copied, 0, copied.length);
        System.arraycopy(copied, 0, this.actorsByOrder, internalId, copied.length);
        copied = new LevelState[this.actorTotal - id - 1];
        System.arraycopy(this.actors, id + 1, copied, 0, copied.length);
        System.arraycopy(copied, 0, this.actors, id, copied.length);
        this.actorTotal--;
        for (int i = 0; i < this.actorTotal; i++) {
            this.actors[i].index = i;
        }
    }

    /**
     * Puts the new actor in slot id of actors and in the draw list where the old one was found;
     * the new actor's index must already be id for later lookups.
     */
    private void replaceActor(int id, LevelState actor) {
        this.actors[id] = actor;
        int i = -1;
        try {
            while (this.actorsByOrder[++i].index != id) {
            }
        } catch (Exception tempException) {
            tempException.printStackTrace();
        }
        this.actorsByOrder[i] = actor;
    }

    // depth-first walk towards the destination; visited cells are marked -1 and restored afterwards
    private void tracePath(byte row, byte col, byte destRow, byte destCol) {
        // Destination reached: pathStack now holds the route, with the destination on top.
        if (row == destRow && col == destCol) {
            return;
        }
        // dir holds the four offsets twice in a row so that any three consecutive entries can be
        // copied. arraycopy on int[][] copies row references, so those pathSteps rows then share
        // arrays with dir.
        int[][] dir = new int[this.directionDeltas.length << 1][2];
        for (int i = 0; i < this.directionDeltas.length; i++) {
            dir[i + 4][0] = dir[i][0] = this.directionDeltas[i][0];
            dir[i + 4][1] = dir[i][1] = this.directionDeltas[i][1];
        }
        // Preference order as {row, col}: destination left and below gives down, left, up, right;
        // left and not below gives left, up, right, down; not left and not below gives up, right,
        // down, left; not left and below gives right, down, left, up.
        if (destCol < col) {
            if (destRow > row) {
                this.pathSteps[0][0] = 1;
                this.pathSteps[0][1] = 0;
                System.arraycopy(dir, 4, this.pathSteps, 1, 3);
            } else {
                this.pathSteps[0][0] = 0;
                this.pathSteps[0][1] = -1;
                System.arraycopy(dir, 1, this.pathSteps, 1, 3);
            }
        } else if (destRow <= row) {
            this.pathSteps[0][0] = -1;
            this.pathSteps[0][1] = 0;
            for (int i = 0; i < 3; i++) {
                this.pathSteps[i + 1][0] = dir[i + 2][0];
                this.pathSteps[i + 1][1] = dir[i + 2][1];
            }
        } else {
            this.pathSteps[0][0] = 0;
            this.pathSteps[0][1] = 1;
            System.arraycopy(dir, 3, this.pathSteps, 1, 3);
        }
        byte[] tempCell = null;
        // Takes the first neighbour, in preference order, that is on the map and either free or a
        // pickup (not a bomb); cells marked -1 were already visited and never match.
        for (int i = 0; i < this.pathSteps.length; i++) {
            byte nextRow = (byte) (row + this.pathSteps[i][0]);
            byte nextCol = (byte) (col + this.pathSteps[i][1]);
            if (nextRow >= 0 && nextRow <= this.mapRows - 1 && nextCol >= 0 && nextCol <= this.mapCols - 1
                    && (this.tileGrid[nextRow][nextCol] == 0 || this.tileGrid[nextRow][nextCol] >= 14 && this.tileGrid[nextRow][nextCol] != 35)) {
                tempCell = new byte[2];
                tempCell[0] = nextRow;
                tempCell[1] = nextCol;
                break;
            }
        }
        // The current cell is logged once with its old value and marked visited.
        if (this.tileGrid[row][col] != -1) {
            this.changedTiles[this.changedCount][2] = this.tileGrid[row][col];
            this.tileGrid[row][col] = -1;
            this.changedTiles[this.changedCount][0] = row;
            this.changedTiles[this.changedCount][1] = col;
            this.changedCount++;
        }
        // Advance to the neighbour, or backtrack: pop the dead end and continue from the new top,
        // or from startCell when the stack empties. With no move from the start itself, the search
        // ends with an empty stack.
        if (tempCell != null) {
            this.pathStack.push(tempCell);
        } else {
            if (this.pathStack.size() <= 0) {
                return;
            }
            this.pathStack.pop();
            if (this.pathStack.empty()) {
                tempCell = this.startCell;
            } else {
                tempCell = (byte[]) this.pathStack.peek();
            }
        }
        // Each move or backtrack is one more recursive call, so the call depth grows with the
        // number of steps searched.
        tracePath(tempCell[0], tempCell[1], destRow, destCol);
    }

    private boolean placeBomb(LevelState actor) {
        // A bomb request at the end of a route to a pickup only clears the chase flag and sets the
        // actor idle, so the AI plans again.
        if (actor.chasingItem) {
            actor.chasingItem = false;
            actor.state = 0;
            return false;
        }
        // The bomb is built from a 5-byte record: type 35, row at index 3 and column at index 4.
        byte[] tempCell = new byte[5];
        tempCell[0] = 35;
        // The cell uses the same rowOffsetY offset as the player's row.
        tempCell[3] = (byte) ((actor.posY + LevelState.rowOffsetY) / 24);
        tempCell[4] = (byte) (actor.posX / 24);
        // A bomb is placed only while fewer than bombCapacity are out and the cell has no bomb.
        // Marking the cell 35 then blocks movement, routing and further bombs until the blast
        // ends.
        if (actor.bombsPlaced != actor.bombCapacity && this.tileGrid[tempCell[3]][tempCell[4]] != 35) {
            LevelState bomb = new LevelState();
            bomb.load(tempCell);
            bomb.owner = actor;
            this.bombLayer.startAnimation(bomb.animIndex, false, bomb.animState, false);
            this.spawnedActors.addElement(bomb);
            actor.bombsPlaced++;
            this.tileGrid[tempCell[3]][tempCell[4]] = 35;
            return true;
        }
        return false;
    }

    private void stepAlongPath(LevelState actor) {
        // At the end of its path an enemy tries to drop a bomb. If it can, it looks for a cell to
        // flee to; otherwise it goes idle.
        if (actor.path.size() == 0) {
            if (placeBomb(actor)) {
                // after dropping a bomb, run to a cell outside its blast
                actor.row = (byte) (actor.posY / 24);
                actor.col = (byte) (actor.posX / 24);
                boolean farEnough = false;
                // The search covers the square of side 2 * blastRange + 3 around the enemy. Cells
                // on its outer ring qualify, as do inner cells on neither the enemy's row nor its
                // column: with range 1, (row - 1, col - 1) qualifies but (row - 1, col) does not.
                for (int m = actor.row - actor.blastRange - 1; m <= actor.row + actor.blastRange + 1; m++) {
                    for (int n = actor.col - actor.blastRange - 1; n <= actor.col + actor.blastRange + 1; n++) {
                        farEnough = false;
                        if (m >= 0 && m < this.mapRows && n >= 0 && n < this.mapCols) {
                            if (m != actor.row - actor.blastRange - 1 && m != actor.row + actor.blastRange + 1
                                    && n != actor.col - actor.blastRange - 1 && n != actor.col + actor.blastRange + 1) {
                                if (m != actor.row && n != actor.col) {
                                    farEnough = true;
                                }
                            } else {
                                farEnough = true;
                            }
                            // The first free cell with a route is taken and the enemy starts
                            // towards it; the assignment and break end both loops.
                            if (farEnough && this.tileGrid[m][n] == 0 && planRoute(actor, (byte) m, (byte) n)) {
                                stepAlongPath(actor);
                                m = actor.row + actor.blastRange + 2;
                                break;
                            }
                        }
                    }
                }
                return;
            }
            actor.setFrame(0, actor.direction);
            this.npcLayer.startAnimation(actor.animIndex, false, actor.animState, false);
            return;
        }
        // Otherwise the next path cell becomes the target; if it holds a bomb, the enemy stops and
        // idles until it plans again.
        actor.prevCell[0] = actor.nextCell[0];
        actor.prevCell[1] = actor.nextCell[1];
        actor.nextCell = (byte[]) actor.path.pop();
        if (this.tileGrid[actor.nextCell[0]][actor.nextCell[1]] == 35) {
            actor.setFrame(0, actor.direction);
            this.npcLayer.startAnimation(actor.animIndex, true, actor.animState, false);
            return;
        }
        // Facing and velocity follow from the step: a larger row gives facing 0 with positive
        // velY, a smaller row facing 1, a larger column facing 3 with positive velX, a smaller
        // column facing 2. Only the axis matching the facing is used when moving, so the other
        // velocity is left as it was.
        if (actor.nextCell[0] != actor.prevCell[0]) {
            actor.direction = actor.nextCell[0] > actor.prevCell[0] ? (byte) 0 : (byte) 1;
            actor.velY = actor.nextCell[0] > actor.prevCell[0] ? LevelState.walkStepY : -LevelState.walkStepY;
        } else {
            actor.direction = actor.nextCell[1] > actor.prevCell[1] ? (byte) 3 : (byte) 2;
            actor.velX = actor.nextCell[1] > actor.prevCell[1] ? LevelState.walkStepX : -LevelState.walkStepX;
        }
        actor.setFrame(1, actor.direction);
        this.npcLayer.startAnimation(actor.animIndex, false, actor.animState, false);
    }

    /**
     * Plans a route from the actor's cell to the destination and stores it in actor.path, first
     * step on top. Returns false when no step was found, including when the actor already stands
     * on the destination.
     */
    private boolean planRoute(LevelState actor, byte destRow, byte destCol) {
        actor.path.removeAllElements();
        // A fresh undo log big enough for every cell of the map.
        this.changedTiles = new byte[this.mapRows * this.mapCols][3];
        this.changedCount = 0;
        actor.prevCell[0] = actor.row;
        actor.prevCell[1] = actor.col;
        this.startCell[0] = actor.prevCell[0];
        this.startCell[1] = actor.prevCell[1];
        tracePath(actor.row, actor.col, destRow, destCol);
        // Every cell tracePath marked -1 gets its old value back, leaving tileGrid as it was
        // before the search.
        for (int i = 0; i < this.changedCount; i++) {
            this.tileGrid[this.changedTiles[i][0]][this.changedTiles[i][1]] = this.changedTiles[i][2];
        }
        this.changedCount = 0;
        this.changedTiles = null;
        // Popping pathStack onto path reverses it: a stack A, B, C with destination C on top
        // becomes a path with A on top, so path.pop() yields the first step.
        while (!this.pathStack.empty()) {
            actor.path.push(this.pathStack.pop());
        }
        // nextCell starts at the current cell, so stepAlongPath takes it as the previous cell of
        // the first step.
        actor.nextCell[0] = actor.row;
        actor.nextCell[1] = actor.col;
        if (actor.path.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Boxes are (x1, y1, x2, y2). They count as overlapping only if they share at least 2 pixels
     * on both axes: with A spanning x 0..24, B starting at 22 overlaps and B starting at 23 does
     * not. A box whose two corners coincide never overlaps.
     */
    private static boolean rectsOverlap(int rectA_x1, int rectA_y1, int rectA_x2, int rectA_y2, int rectB_x1, int rectB_y1, int rectB_x2, int rectB_y2) {
        if (rectB_x1 + 1 > rectA_x2 - 1) {
            return false;
        }
        if (rectA_x1 + 1 > rectB_x2 - 1) {
            return false;
        }
        if (rectB_y1 + 1 > rectA_y2 - 1) {
            return false;
        }
        if (rectA_y1 + 1 > rectB_y2 - 1) {
            return false;
        }
        if (rectA_x1 == rectA_x2 && rectA_y1 == rectA_y2) {
            return false;
        }
        if (rectB_x1 == rectB_x2 && rectB_y1 == rectB_y2) {
            return false;
        }
        return true;
    }

    /**
     * Creates a new MoveThread for the loading screen; this must happen before beginLoadScreen is
     * called.
     */
    public final void initResources() {
        stageReady = false;
        this.resourceLoader = null;
        this.resourceLoader = new MoveThread(this);
        System.out.println("ResLoading success");
    }

    /**
     * Shows the loading screen (state 11) with a random tip and the runner starting at x 10, 20
     * pixels above the bottom, moving 2 pixels a frame. It then starts the loader's thread with
     * nextState as its result code. Most callers load the next screen's images right after and set
     * stageReady.
     */
    final void beginLoadScreen(byte nextState) {
        MoveThread temporaryLoadingAnimation = this.resourceLoader;
        wrappedLines = null;
        temporaryLoadingAnimation.tipIndex = (byte) Utility.getRandom(0, StringTables.primaryTexts.length - 1);
        temporaryLoadingAnimation.runner.posY = screenHeight - 20;
        temporaryLoadingAnimation.speed = 2;
        temporaryLoadingAnimation.runner.posX = 10;
        temporaryLoadingAnimation.runner.setFrame(1, 3);
        temporaryLoadingAnimation.runnerSprite.startAnimation(temporaryLoadingAnimation.runner.animIndex, true, temporaryLoadingAnimation.runner.animState, false);
        gameState = 11;
        stageReady = false;
        temporaryLoadingAnimation.resultCode = nextState;
        temporaryLoadingAnimation.thread = new Thread(temporaryLoadingAnimation);
        temporaryLoadingAnimation.thread.start();
    }

    /**
     * Reads the score table into hiScoreNames and hiScoreValues, plus four progress bytes: best
     * group and sub-stage, then current group and sub-stage.
     */
    private void loadHiScores() {
        byte[] raw = new byte[4];
        hiScoreStore.loadStore(raw, hiScoreNames, hiScoreValues);
        this.bestScores[0] = raw[0];
        this.bestScores[1] = raw[1];
        this.currentScores[0] = raw[2];
        this.currentScores[1] = raw[3];
    }

    /**
     * Raises the best progress if the current one is further, then writes the table and progress.
     * Best (2, 3) with current (3, 0) becomes (3, 0); best (2, 1) with current (2, 3) becomes (2,
     * 3).
     */
    private void saveHiScores() {
        if (this.currentScores[0] > this.bestScores[0]) {
            this.bestScores[0] = this.currentScores[0];
            this.bestScores[1] = this.currentScores[1];
        } else if (this.currentScores[0] == this.bestScores[0] && this.currentScores[1] > this.bestScores[1]) {
            this.bestScores[1] = this.currentScores[1];
        }
        byte[] raw = new byte[]{this.bestScores[0], this.bestScores[1], this.currentScores[0], this.currentScores[1]};
        hiScoreStore.saveStore(raw, hiScoreNames, hiScoreValues);
    }

    /**
     * Pauses whenever the canvas is hidden. The check stops an existing pause from overwriting
     * previousState with 5, which would make resume return to the pause screen.
     */
    protected final void hideNotify() {
        if (gameState != 5) {
            this.previousState = gameState;
            SoundPlayer.stop();
            gameState = 5;
        }
    }

    /**
     * Nothing happens on show, so the game stays paused until the player resumes.
     */
    protected final void showNotify() {
    }

    /**
     * Starts run on a new thread; run loops until stopped is set.
     */
    public final void startGameThread() {
        lastAction = "gameStart()";
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Stops the music and drops the thread reference.
     */
    public final void stopGameThread() {
        lastAction = "gameStop()";
        SoundPlayer.stop();
        this.gameThread = null;
    }

    /**
     * Public entry point for styled soft-key labels.
     */
    public static void drawSoftKeys(String leftText, String rightText) {
        drawSoftKeyLabels(leftText, rightText, true);
    }

    /**
     * Draws the soft-key labels one line above the bottom edge: the left one at x 2 and the right
     * one anchored on its right edge at screenWidth - 2. Null or empty labels are skipped, and
     * styled selects the outlined form.
     */
    private static void drawSoftKeyLabels(String leftText, String rightText, boolean styled) {
        currentGraphics.setColor(Utility.textColor);
        currentGraphics.setFont(Utility.defaultFont);
        if (leftText != null && !leftText.equals("")) {
            if (!styled) {
                currentGraphics.drawString(leftText, 2, screenHeight - 2 - Utility.lineHeight, 20);
            } else {
                drawOutlinedText(leftText, 2, screenHeight - 2 - Utility.lineHeight, 16514198, 4008467, Utility.defaultFont, 4);
            }
        }
        if (rightText != null && !rightText.equals("")) {
            if (!styled) {
                currentGraphics.drawString(rightText, screenWidth - 2, screenHeight - 2 - Utility.lineHeight, 24);
                return;
            }
            drawOutlinedText(rightText, screenWidth - 2, screenHeight - 2 - Utility.lineHeight, 16514198, 4008467, Utility.defaultFont, 8);
        }
    }

    /**
     * Draws the text four times, shifted one pixel left, up, right and down, in the outline
     * colour, then once on top in the fill colour. Graphics.TOP (0x10) is added to the anchor, so
     * callers pass only LEFT or RIGHT.
     */
    private static void drawOutlinedText(String text, int x, int y, int fillColor, int outlineColor, Font font, int anchor) {
        currentGraphics.setFont(font);
        currentGraphics.setColor(outlineColor);
        currentGraphics.drawString(text, x - 1, y, anchor | 0x10);
        currentGraphics.drawString(text, x, y - 1, anchor | 0x10);
        currentGraphics.drawString(text, x + 1, y, anchor | 0x10);
        currentGraphics.drawString(text, x, y + 1, anchor | 0x10);
        currentGraphics.setColor(fillColor);
        currentGraphics.drawString(text, x, y, anchor | 0x10);
    }
}
