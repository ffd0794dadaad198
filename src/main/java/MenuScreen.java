/*
 * Drives the main menu and its panels for high scores, the sound setting, help and about, all
 * through the static state byte that paint, handleKeys and handlePointer read. handleKeys changes
 * selectedIndex or the setting level, or clears Utility.animationReset. paint keeps redrawing the
 * framed box through Utility.animateFrame and draws content only when animationReset and
 * animationDone are both true. At that point a boxWidth of 0 switches state: to selectedIndex from
 * the menu, or back to 0 from a panel. loadImages must run before paint, because every state draws
 * images it loads; releaseImages drops them when the menu leaves for stage selection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    private Image background;
    private Image highlight;
    private Image setSoundTitle;
    private Image soundTitle;
    private Image helpTitle;
    private Image aboutTitle;
    private Image selector;
    private Image listTitle;
    private Image optionTitle;
    /**
     * Row 0 to 7 of the eight-row highlight image. When the menu frame reports a zero width, paint
     * copies this value into state, so rows 3 to 6 open the panels with those numbers.
     */
    private byte selectedIndex;
    /**
     * Menu frame size and top in pixels. The frame is centred horizontally, so its left edge is
     * (screenWidth - 106) / 2, for example 67 on a 240-pixel screen.
     */
    private int menuWidth;
    private int menuHeight;
    private int menuTop;
    /**
     * Panel frame size and top for states 3 to 6, also centred horizontally: (240 - 170) / 2 = 35
     * on a 240-pixel screen.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelTop;
    /**
     * Holds up to the first four key codes typed since the last clear, for the code check at the
     * top of handleKeys.
     */
    private int[] keyStack;
    private int keyCount;
    private Graphics graphics;
    /**
     * Static, so the value outlives any one MenuScreen. States 0 and 1 show the menu and 3 to 6
     * show a panel.
     */
    static byte state;

    public MenuScreen() {
        selectedIndex = 0;
        menuWidth = 106;
        menuHeight = 140;
        menuTop = 168;
        panelWidth = 170;
        panelHeight = 194;
        panelTop = 102;
        keyStack = new int[4];
        keyCount = 0;
        // Captured once, so a later change to GameScreen.currentGraphics is not seen by this
        // instance.
        graphics = GameScreen.currentGraphics;
    }

    final void loadImages() {
        selectedIndex = 0;
        // Resets the selection and Utility's animation. Each image is loaded only if its field is
        // null, so a call after releaseImages reloads just what was dropped.
        Utility.resetAnimation();
        final String path = "/Image/MainMenu/";
        if (GameScreen.gameInstance.hiScoreCharImage == null) {
            GameScreen.gameInstance.hiScoreCharImage = Utility.createImage("/Image/hiscoreChars.png");
        }
        if (GameScreen.gameInstance.hiScoreNumImage == null) {
            GameScreen.gameInstance.hiScoreNumImage = Utility.createImage("/Image/hiscoreNum.png");
        }
        if (background == null) {
            background = Utility.createImage(String.valueOf(path) + "mainmenu_0.png");
        }
        if (highlight == null) {
            highlight = Utility.createImage(String.valueOf(path) + "mainmenu_1.png");
        }
        if (highlight == null) {
            highlight = Utility.createImage(String.valueOf(path) + "mainmenu_1.png");
        }
        if (listTitle == null) {
            listTitle = Utility.createImage(String.valueOf(path) + "list.png");
        }
        if (optionTitle == null) {
            optionTitle = Utility.createImage(String.valueOf(path) + "option.png");
        }
        if (setSoundTitle == null) {
            setSoundTitle = Utility.createImage(String.valueOf(path) + "setsound.png");
        }
        if (soundTitle == null) {
            soundTitle = Utility.createImage(String.valueOf(path) + "sound.png");
        }
        if (helpTitle == null) {
            helpTitle = Utility.createImage(String.valueOf(path) + "help.png");
        }
        if (aboutTitle == null) {
            aboutTitle = Utility.createImage(String.valueOf(path) + "about.png");
        }
        if (selector == null) {
            selector = Utility.createImage(String.valueOf(path) + "selector.png");
        }
    }

    /**
     * Drops every menu image, including the shared high-score glyph images on the game instance,
     * so loadImages reloads them all next time.
     */
    private void releaseImages() {
        background = null;
        highlight = null;
        listTitle = null;
        optionTitle = null;
        setSoundTitle = null;
        soundTitle = null;
        helpTitle = null;
        aboutTitle = null;
        selector = null;
        GameScreen.gameInstance.hiScoreCharImage = null;
        GameScreen.gameInstance.hiScoreNumImage = null;
    }

    final void paint() {
        switch (state) {
        case 0: 
        case 1: {
            drawBackground();
            Utility.animateFrame(GameScreen.screenWidth - menuWidth >> 1, menuTop, menuWidth, menuHeight, null, -2010626956);
            // While the frame is still animating, only the background and frame are drawn. Once it
            // is done, a boxWidth of 0 makes the highlighted row the new state and resets the text
            // scroll position for the panels.
            if (Utility.animationReset && Utility.animationDone) {
                if (Utility.animationReset && Utility.boxWidth == 0) {
                    MenuScreen.state = selectedIndex;
                    Utility.scrollIndex = 0;
                }
                else {
                    // Centres the highlight image vertically in the menu box. With menuTop 168 and
                    // a 160-pixel image, top = 168 + 70 - 80 = 158.
                    final int top = menuTop + (menuHeight >> 1) - (highlight.getHeight() >> 1);
                    // The highlight holds eight equal rows. The selector is anchored left and
                    // vertically centred (anchor 6) on row selectedIndex; with 20-pixel rows, row
                    // 3 is drawn at top + 70.
                    final int n = highlight.getHeight() / 8;
                    graphics.drawImage(highlight, GameScreen.screenWidth >> 1, top, 17);
                    graphics.drawImage(selector, (GameScreen.screenWidth - menuWidth >> 1) + 4, top + n * selectedIndex + (n >> 1), 6);
                }
            }
            break;
        }
        case 3: {
            drawBackground();
            Utility.animateFrame(GameScreen.screenWidth - panelWidth >> 1, panelTop, panelWidth, panelHeight, null, -2010626956);
            if (Utility.animationReset && Utility.animationDone) {
                if (Utility.animationReset && Utility.boxWidth == 0) {
                    MenuScreen.state = 0;
                    GameScreen.wrappedLines = null;
                }
                else {
                    graphics.drawImage(listTitle, GameScreen.screenWidth >> 1, panelTop + 10, 17);
                    // The score list fills the panel below the title, with a 10-pixel margin on
                    // each side and 30 pixels left for the title.
                    Utility.paintHiscoreArea(-1, -1, GameScreen.gameInstance.hiScoreNumImage, GameScreen.gameInstance.hiScoreCharImage, graphics, (GameScreen.screenWidth - panelWidth >> 1) + 10, panelTop + 30, panelWidth - 20, panelHeight - 30);
                    GameScreen.drawSoftKeys("", "返回");
                }
            }
            break;
        }
        case 4: {
            drawBackground();
            Utility.animateFrame(GameScreen.screenWidth - panelWidth >> 1, panelTop, panelWidth, panelHeight, null, -2010626956);
            if (Utility.animationReset && Utility.animationDone) {
                if (Utility.animationReset && Utility.boxWidth == 0) {
                    MenuScreen.state = 0;
                    GameScreen.wrappedLines = null;
                }
                else {
                    graphics.drawImage(optionTitle, GameScreen.screenWidth >> 1, panelTop + 10, 17);
                    graphics.drawImage(setSoundTitle, GameScreen.screenWidth >> 1, panelTop + 30, 17);
                    final int width = GameScreen.gameInstance.borderImages[0].getWidth();
                    // Four tiles start two tile widths left of centre, so the track spans the
                    // middle four widths. Level 0 sits at its left end and level 4 at its right
                    // end.
                    final int n2 = (GameScreen.screenWidth >> 1) - width * 2;
                    for (int i = 0; i < 4; ++i) {
                        graphics.drawImage(GameScreen.gameInstance.borderImages[0], n2 + i * width, panelTop + 60, 0);
                    }
                    graphics.setColor(0);
                    // The knob is a 10-pixel black disc with an 8-pixel coloured disc inside. It
                    // is centred on the boundary for the current level, two pixels below the track
                    // top.
                    graphics.fillArc(n2 + GameScreen.gameInstance.settingLevel * width - 5, panelTop + 60 + 2 - 5, 10, 10, 0, 360);
                    graphics.setColor(16691226);
                    graphics.fillArc(n2 + GameScreen.gameInstance.settingLevel * width - 4, panelTop + 60 + 2 - 4, 8, 8, 0, 360);
                    GameScreen.drawSoftKeys("", "返回");
                }
            }
            break;
        }
        case 5: {
            drawBackground();
            Utility.animateFrame(GameScreen.screenWidth - panelWidth >> 1, panelTop, panelWidth, panelHeight, null, -2010626956);
            if (Utility.animationReset && Utility.animationDone) {
                if (Utility.animationReset && Utility.boxWidth == 0) {
                    MenuScreen.state = 0;
                    GameScreen.wrappedLines = null;
                }
                else {
                    graphics.drawImage(helpTitle, GameScreen.screenWidth >> 1, panelTop + 10, 17);
                    // GameScreen.wrappedLines is filled by handleKeys when this panel is chosen.
                    // It must not be null here, because the arrow test below reads its length.
                    Utility.drawScrollText(GameScreen.wrappedLines, GameScreen.gameInstance.helpTexts[0], (GameScreen.screenWidth - panelWidth >> 1) + 5, panelTop + 30 + 10, panelWidth - 10, panelHeight - 35 - 10, Utility.textColor, true);
                    if (Utility.scrollIndex > 0) {
                        GameScreen.gameInstance.drawArrow(0, GameScreen.screenWidth >> 1, panelTop + 30 + 5);
                    }
                    // The number of visible lines is (194 - 35) / lineHeight, for example 9 at 16
                    // pixels per line. The down arrow shows while lines remain past that window.
                    if (Utility.scrollIndex + (panelHeight - 35) / Utility.lineHeight < GameScreen.wrappedLines.length) {
                        GameScreen.gameInstance.drawArrow(GameScreen.downArrow, GameScreen.screenWidth >> 1, panelTop + panelHeight - 10);
                    }
                    GameScreen.drawSoftKeys("", "返回");
                }
            }
            break;
        }
        case 6: {
            drawBackground();
            Utility.animateFrame(GameScreen.screenWidth - panelWidth >> 1, panelTop, panelWidth, panelHeight, null, -2010626956);
            // This panel returns early instead of nesting its drawing; the effect is the same as
            // in the other panels.
            if (!Utility.animationReset || !Utility.animationDone) {
                return;
            }
            if (Utility.animationReset && Utility.boxWidth == 0) {
                MenuScreen.state = 0;
                GameScreen.wrappedLines = null;
            }
            else {
                graphics.drawImage(aboutTitle, GameScreen.screenWidth >> 1, panelTop + 10, 17);
                Utility.drawScrollText(GameScreen.wrappedLines, GameScreen.gameInstance.helpTexts[1], (GameScreen.screenWidth - panelWidth >> 1) + 5, panelTop + 30 + 10, panelWidth - 10, panelHeight - 35 - 10, Utility.textColor, true);
                if (Utility.scrollIndex > 0) {
                    GameScreen.gameInstance.drawArrow(0, GameScreen.screenWidth >> 1, panelTop + 30 + 5);
                }
                if (Utility.scrollIndex + (panelHeight - 35) / Utility.lineHeight < GameScreen.wrappedLines.length) {
                    GameScreen.gameInstance.drawArrow(GameScreen.downArrow, GameScreen.screenWidth >> 1, panelTop + panelHeight - 10);
                }
                GameScreen.drawSoftKeys("", "返回");
                break;
            }
            break;
        }
        }
    }

    private void drawBackground() {
        graphics.drawImage(background, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 3);
    }

    final void handleKeys() {
        // Key code 7 empties keyStack. Any other key is appended until four are stored, and later
        // keys are ignored until code 7 clears the stack again.
        if (Utility.isKeyPending((byte) 7)) {
            if (keyStack != null) {
                for (byte b = 0; b < keyStack.length; ++b) {
                    keyStack[b] = 0;
                }
            }
            keyCount = 0;
            System.out.println("qinglin");
        }
        else {
            if (keyCount < keyStack.length) {
                keyStack[keyCount] = GameScreen.pendingKey;
                System.out.println("cunchu: tmp_keyStack[" + keyCount + "] =" + GameScreen.pendingKey);
                ++keyCount;
            }
            // Typing 1, 3, 7, 9 unlocks all stages
            if (keyStack[0] == 49 && keyStack[1] == 51 && keyStack[2] == 55 && keyStack[3] == 57) {
                // Setting bestScores[0] to 4 also sends the start entry to dialog 3 instead of
                // straight to stage selection, since that entry checks both scores for zero.
                GameScreen.gameInstance.bestScores[0] = 4;
                GameScreen.gameInstance.bestScores[1] = 0;
                System.out.println("关卡全开");
            }
        }
        switch (MenuScreen.state) {
        case 4: {
            // Codes 7 and 11 and the '#' key (35) leave the panel. Clearing animationReset makes
            // paint wait for the frame animation again before it can return to state 0.
            if (Utility.isKeyPending((byte) 7) || Utility.isKeyPending((byte) 11) || Utility.isKeyPending((byte) 35)) {
                Utility.animationReset = false;
                Utility.animationDone = true;
                return;
            }
            // Code 3 or the '4' key lowers the level, and code 4 or the '6' key raises it. Both
            // clamp to 0..4, so lowering at 0 leaves 0.
            if (Utility.isKeyPending((byte) 3) || Utility.isKeyPending((byte) 52)) {
                GameScreen.gameInstance.settingLevel--;
                GameScreen.gameInstance.settingLevel = ((GameScreen.gameInstance.settingLevel < 0) ? 0 : GameScreen.gameInstance.settingLevel);
                return;
            }
            if (Utility.isKeyPending((byte) 4) || Utility.isKeyPending((byte) 54)) {
                GameScreen.gameInstance.settingLevel++;
                GameScreen.gameInstance.settingLevel = ((GameScreen.gameInstance.settingLevel > 4) ? 4 : GameScreen.gameInstance.settingLevel);
                return;
            }
            break;
        }
        case 3:
        case 5:
        case 6: {
            // In these panels only the leave keys are acted on; every other key returns without
            // effect.
            if (Utility.isKeyPending((byte) 7) || Utility.isKeyPending((byte) 11) || Utility.isKeyPending((byte) 35)) {
                Utility.animationReset = false;
            }
            return;
        }
        case 0: {
            // Code 1 or the '2' key moves up, and code 2 or the '8' key moves down, wrapping over
            // eight rows. From 0, up gives (-1 + 8) % 8 = 7; from 7, down gives 8 % 8 = 0.
            if (Utility.isKeyPending((byte) 1) || Utility.isKeyPending((byte) 50)) {
                selectedIndex = (byte)((--selectedIndex + 8) % 8);
                return;
            }
            if (Utility.isKeyPending((byte) 2) || Utility.isKeyPending((byte) 56)) {
                selectedIndex = (byte)((++selectedIndex + 8) % 8);
                return;
            }
            // Codes 6 and 5, the '5' key and the '*' key (42) confirm the highlighted row.
            if (Utility.isKeyPending((byte) 6) || Utility.isKeyPending((byte) 53) || Utility.isKeyPending((byte) 5) || Utility.isKeyPending((byte) 42)) {
                switch (selectedIndex) {
                case 0: {
                    // If both best scores are zero, the player goes straight to stage selection;
                    // otherwise dialog 3 is shown first.
                    if (GameScreen.gameInstance.bestScores[0] == 0 && GameScreen.gameInstance.bestScores[1] == 0) {
                        GameScreen.gameInstance.mainMenu = new StageSelectScreen(GameScreen.currentGraphics, GameScreen.screenWidth, GameScreen.screenHeight, GameScreen.gameInstance);
                        GameScreen.gameState = 20;
                        // Images are released because the game moves to stage-selection state 20.
                        // loadImages must run before this screen is painted again.
                        releaseImages();
                        break;
                    }
                    GameScreen.gameInstance.dialogKind = 3;
                    GameScreen.gameState = 17;
                    break;
                }
                case 1: {
                    GameScreen.gameInstance.mainMenu = new StageSelectScreen(GameScreen.currentGraphics, GameScreen.screenWidth, GameScreen.screenHeight, GameScreen.gameInstance);
                    GameScreen.gameState = 20;
                    releaseImages();
                    break;
                }
                case 2: {
                    GameScreen.gameState = 17;
                    GameScreen.gameInstance.dialogKind = 5;
                    if (GameScreen.gameInstance.logoImage == null) {
                        GameScreen.gameInstance.logoImage = Utility.createImage("/logo/last.png");
                    }
                    
                    break;
                }
                case 5:
                    // Text is wrapped to 15 pixels less than the panel width and kept in
                    // GameScreen.wrappedLines for paint. paint sets it back to null when the panel
                    // closes.
                    GameScreen.wrappedLines = Utility.wrapText(GameScreen.gameInstance.helpTexts[0], panelWidth - 15, Utility.defaultFont, Utility.separator);
                    for (int i = 0; i < GameScreen.wrappedLines.length; ++i) {
                        System.out.println(GameScreen.wrappedLines[i]);
                    }
                    break;
                case 6:
                    GameScreen.wrappedLines = Utility.wrapText(GameScreen.gameInstance.helpTexts[1], panelWidth - 15, Utility.defaultFont, Utility.separator);
                    for (int i = 0; i < GameScreen.wrappedLines.length; ++i) {
                        System.out.println(GameScreen.wrappedLines[i]);
                    }
                    break;
                case 7: {
                    GameScreen.gameInstance.dialogKind = 0;
                    GameScreen.gameState = 17;
                    break;
                }
                }
                // Every confirmed row clears animationReset, so paint waits for the frame
                // animation and then switches state to selectedIndex.
                Utility.animationReset = false;
                Utility.animationDone = true;
            }
            break;
        }
        }
    }

    public final void handlePointer(final int n, final int n2) {
        // Taps are ignored while the frame animation runs. n and n2 are the pointer's x and y.
        if (Utility.animationReset && Utility.animationDone) {
            switch (MenuScreen.state) {
            case 0:
                // The hit rows match what paint draws: eight equal bands of the horizontally
                // centred highlight image. Tapping the selected row confirms it, and tapping any
                // other row only selects it.
                final int top = menuTop + (menuHeight >> 1) - (highlight.getHeight() >> 1);
                final int n3 = highlight.getHeight() / 8;
                final int n4 = GameScreen.screenWidth - highlight.getWidth() >> 1;
                final int width = highlight.getWidth();
                for (byte b = 0; b < 8; ++b) {
                    if (Utility.containsPoint(n, n2, n4, top + b * n3, width, n3)) {
                        if (b == selectedIndex) {
                            // Code 5 is one of the confirm codes that handleKeys checks in state
                            // 0.
                            GameScreen.gameInstance.keyPressed(5);
                        }
                        else {
                            selectedIndex = b;
                        }
                    }
                }
                break;
            case 4:
                // Five 10-by-10 targets are centred on the level positions of the track. A tile
                // width of 20 on a 240-pixel screen puts the centres at 80, 100, 120, 140 and 160.
                final int n5 = panelTop + 60;
                final int width2 = GameScreen.gameInstance.borderImages[0].getWidth();
                final int n6 = (GameScreen.screenWidth >> 1) - width2 * 2;
                for (byte b2 = 0; b2 < 5; ++b2) {
                    if (Utility.containsPoint(n, n2, n6 + b2 * width2 - 5, n5 - 5, 10, 10)) {
                        GameScreen.gameInstance.settingLevel = b2;
                    }
                }
                break;
            case 5:
            case 6: {
                // Fixed bands sit over the scroll arrows. With panelTop 102, the up arrow is drawn
                // at y 137 and the down arrow at y 286, inside the bands starting at 135 and 280,
                // which send codes 1 and 2 through keyPressed.
                if (Utility.containsPoint(n, n2, (GameScreen.screenWidth >> 1) - 20, 135, 40, 20)) {
                    GameScreen.gameInstance.keyPressed(1);
                    break;
                }
                if (Utility.containsPoint(n, n2, (GameScreen.screenWidth >> 1) - 20, 280, 40, 20)) {
                    GameScreen.gameInstance.keyPressed(2);
                    return;
                }
                break;
            }
            }
        }
    }

    static {
        final String[] array = {"开始游戏", "设置", "排行榜", "帮助", "关于", "退出游戏"};
    }
}
