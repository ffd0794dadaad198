/*
 * Runs the stage-select map: it loads the map art, draws locked and passed stages, blinks the
 * selected node and walks the shared runner character between nodes. Nodes are numbered row*4 +
 * column across 17 standing points, where column 0 is a zone drawn with zone sprites and columns 1
 * to 3 are small slots. The first 200 ticks of the static animTime play an intro with three NPCs,
 * the hero and tip text, and during that time key input is ignored. After the intro, onKey or
 * onPointer calls buildPath to fill a point path, and paint steps the runner one path entry per
 * frame. When the walk ends, paint commits the new node as the resting one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScreen {
    // ===== 基础上下文 =====
    private Graphics graphics;
    private GameScreen game;
    private short width;
    private short height;

    // ===== 数据数组 =====
    private static int[][] zone0Points = { { 18, 230 } };
    private static int[][] zone1Points = { { 191, 178 }, { 139, 207 }, { 185, 241 } };
    private static int[][] zone2Points = { { 6, 116 }, { 51, 152 } };
    private static int[][] zone3Points = { { 126, 33 }, { 161, 26 }, { 188, 69 } };
    private static int[][] zone4Points = { { 7, 25 } };
    private static int[][][] zonePoints = { zone0Points, zone1Points, zone2Points, zone3Points, zone4Points };
    /**
     * Twelve slot markers for the non-zone nodes in order; a node at row y, column x > 0 uses slot
     * 3*y + x - 1, e.g. node 5 (row 1, column 1) is slot 3 at (155,179), the same point as
     * heroPoints[5].
     */
    private static int[][] slotPoints = { { 77, 257 }, { 113, 252 }, { 137, 242 }, { 155, 179 }, { 141, 147 }, { 117, 133 }, { 101, 97 }, { 127, 84 }, { 136, 66 }, { 103, 53 }, { 81, 67 }, { 62, 61 } };
    /**
     * Zone label positions, one per row, used only while a column-0 node is selected.
     */
    private static int[][] markerPoints = { { 100, 295 }, { 160, 195 }, { 38, 166 }, { 200, 103 }, { 87, 67 } };

    // ===== 资源与动画 =====
    private Image mapImage;
    private Image[] animImages;
    private Image[][][] spriteFrames;
    private Image markerImage;
    private Sprite balloon;

    private int balloonX = 160, balloonY = 130;
    /**
     * frameTick counts 0 to framePeriod and wraps, driving the blink of the selected node.
     */
    private byte frameTick = 0;
    private byte framePeriod = 5;

    /**
     * Standing point of each of the 17 nodes, indexed row*4 + column; entries 0, 4, 8, 12 and 16
     * are the zones.
     */
    private static int[][] heroPoints = { { 30, 265 }, { 77, 257 }, { 113, 252 }, { 137, 242 }, { 190, 240 }, { 155, 179 }, { 141, 147 }, { 117, 133 }, { 72, 144 }, { 101, 97 }, { 127, 84 }, { 136, 66 }, { 170, 54 }, { 103, 53 }, { 81, 67 }, { 62, 61 }, { 30, 60 } };
    /**
     * Entry i is the hero direction for the step from node i to node i+1; walking backwards uses
     * entry i-1 with 0 and 1 swapped and 2 and 3 swapped.
     */
    private static byte[] directionTable = { 3, 3, 3, 3, 1, 1, 1, 2, 3, 3, 3, 3, 2, 0, 2, 2 };

    // ===== 移动与解锁状态 =====
    private int pathIndex = 0;
    private int pathX = 0;
    private int pathY = 0;
    /**
     * 0 means idle, 1 means walking along path, and 2 means arrived but not yet committed to lastX
     * and lastY.
     */
    private byte moveState = 0;
    private int[][] path = null;
    /**
     * Highest unlocked node as row and column, read from bestScores in load.
     */
    private byte unlockedRow = 0;
    private byte unlockedCol = 0;
    /**
     * xIndex and yIndex are the selected node; lastX and lastY are the node the hero rests on, and
     * they differ only while a walk is pending or running.
     */
    private byte xIndex = 0;
    private byte yIndex = 0;
    private byte lastX = 0;
    private byte lastY = 0;

    // NPC 初始移动参数
    private byte[] moveSettings = { 1, 8, 0, 2, 4, 3 };

    // ===== 角色与绘制器 =====
    private LevelState hero;
    private LevelState npc0;
    private LevelState npc1;
    private LevelState npc2;
    private Sprite heroPainter;
    private Sprite npc0Painter;
    private Sprite npc1Painter;
    private Sprite npc2Painter;

    /**
     * Intro tick counter; it is static, so it is shared by every instance and nothing shown resets
     * it, which means the intro and NPC setup run only while it is still 0 at load time.
     */
    static int animTime = 0;

    public StageSelectScreen(Graphics graphics, short width, short height, GameScreen game) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.game = game;
        load();
    }

    public final void load() {
        // The selected node starts equal to the resting node, so the hero stands still until input
        // arrives.
        unlockedRow = GameScreen.gameInstance.bestScores[0];
        lastY = yIndex = GameScreen.gameInstance.currentScores[0];
        unlockedCol = GameScreen.gameInstance.bestScores[1];
        lastX = xIndex = GameScreen.gameInstance.currentScores[1];
        moveState = 0;
        // 加载资源
        String base = "/Image/selectStage/";
        // Images are loaded only when null, so repeated load calls reuse them until release clears
        // them.
        if (mapImage == null) {
            mapImage = Utility.createImage(base + "ditu.png");
        }
        if (animImages == null) {
            animImages = new Image[3];
            for (int i = 0; i < animImages.length; i++) {
                animImages[i] = Utility.createImage(base + "an" + i + ".png");
            }
        }
        if (spriteFrames == null) {
            spriteFrames = new Image[zonePoints.length][][];
            for (int i = 0; i < spriteFrames.length; i++) {
                spriteFrames[i] = new Image[zonePoints[i].length][];
                for (int j = 0; j < spriteFrames[i].length; j++) {
                    spriteFrames[i][j] = new Image[2];
                    spriteFrames[i][j][0] = Utility.createImage(base + "s" + i + "_" + j + "_0.png");
                    spriteFrames[i][j][1] = Utility.createImage(base + "s" + i + "_" + j + "_1.png");
                }
            }
        }
        if (markerImage == null) {
            markerImage = Utility.createImage(base + "dituzi.png");
        }
        // Unlike the images, the balloon is rebuilt on every load, and release always calls
        // balloon.release, so release needs a prior load.
        balloon = new Sprite(GameScreen.screenWidth, GameScreen.screenHeight);
        balloon.loadAnimation("balloon", 3, 3);
        // 资源加载完成后根据当前选择更新角色位置和动画
        stepHero((byte) 0);
        GameScreen.gameInstance.resourceLoader.runner.posX = heroPoints[lastY * 4 + lastX][0];
        GameScreen.gameInstance.resourceLoader.runner.posY = heroPoints[lastY * 4 + lastX][1];
        Utility.printLine("selectstage loadRes completed");
        if (animTime == 0) {
            // The hero is the resource loader's runner itself, so the intro's position changes
            // apply to the shared runner until paint resets it from heroPoints.
            hero = GameScreen.gameInstance.resourceLoader.runner;
            heroPainter = GameScreen.gameInstance.resourceLoader.runnerSprite;
            npc0Painter = new Sprite(width, height);
            npc0Painter.load("npc0", 2);
            npc0 = new LevelState();
            npc0.load(moveSettings);
            npc1Painter = new Sprite(width, height);
            npc1Painter.load("npc1", 2);
            npc1 = new LevelState();
            npc1.load(moveSettings);
            npc2Painter = new Sprite(width, height);
            npc2Painter.load("npc2", 2);
            npc2 = new LevelState();
            npc2.load(moveSettings);
        }
    }

    /**
     * paint dereferences the images, balloon and path state cleared here, so load must run again
     * before the next paint.
     */
    public final void release() {
        mapImage = null;
        if (animImages != null) {
            for (int i = 0; i < animImages.length; i++)
                animImages[i] = null;
            animImages = null;
        }
        if (spriteFrames != null) {
            for (int i = 0; i < spriteFrames.length; i++)
                spriteFrames[i] = null;
            spriteFrames = null;
        }
        markerImage = null;
        balloon.release();
        balloon = null;
        path = null;
        hero = null;
        heroPainter = null;
        npc0 = null;
        if (npc0Painter != null) {
            npc0Painter.release();
        }
        npc0Painter = null;
        npc1 = null;
        if (npc1Painter != null) {
            npc1Painter.release();
        }
        npc1Painter = null;
        npc2 = null;
        if (npc2Painter != null) {
            npc2Painter.release();
        }
        npc2Painter = null;
        System.gc();
    }

    public final void paint() {
        // 绘制地图
        graphics.drawImage(mapImage, 0, 0, 0);
        // 绘制关卡底图
        for (int i = 0; i < spriteFrames.length; i++) {
            // Zones past the unlocked row get their second frame drawn over the map.
            if (i > unlockedRow) {
                for (int j = 0; j < spriteFrames[i].length; j++) {
                    graphics.drawImage(spriteFrames[i][j][1], zonePoints[i][j][0], zonePoints[i][j][1], 0);
                }
            }
        }
        // 绘制标记物
        for (int i = 0; i < slotPoints.length; i++) {
            int index = 0; // 默认第一个图
            // A slot is drawn as passed when its index is below unlockedRow*3 + unlockedCol, the
            // count of unlocked non-zone nodes; e.g. unlockedRow 1, unlockedCol 2 lights slots 0
            // to 4.
            if (i <= (((unlockedRow * 3) + unlockedCol) - 1)) {
                index = 1; // 第二个图
            }
            graphics.drawImage(animImages[index], slotPoints[i][0], slotPoints[i][1], 0);
        }
        // 绘制动态关卡图
        frameTick++;
        frameTick = (frameTick > framePeriod ? 0 : frameTick);
        if (xIndex == 0) {
            if (frameTick < (framePeriod >> 1)) {
                for (int i = 0; i < spriteFrames[yIndex].length; i++) {
                    graphics.drawImage(spriteFrames[yIndex][i][0], zonePoints[yIndex][i][0], zonePoints[yIndex][i][1], 0);
                }
            }
        } else {
            // Maps row and column to the slot index; e.g. yIndex 2, xIndex 3 gives slot 8.
            int index = ((3 * yIndex) + xIndex) - 1;
            if (frameTick < (framePeriod >> 1)) {
                graphics.drawImage(animImages[2], slotPoints[index][0], slotPoints[index][1], 0);
            }
        }
        // 绘制当前地图标记
        if (xIndex == 0 && animTime > 200) {
            int row = yIndex;
            int x = markerPoints[row][0];
            int y = markerPoints[row][1];
            // h is half of one fifth of markerImage's height, and the image is drawn at y - h; the
            // box around it spans 66 by 26 pixels centred on the marker point.
            int h = (markerImage.getHeight() / 5) / 2;
            Utility.fillTiled(x - 33, y - 13, 66, 26, null, 0x88284474);
            Utility.drawClipImg(4 - row, 5, 1, markerImage, x, y - h, Graphics.TOP | Graphics.HCENTER, graphics);
            GameScreen.currentGraphics.setColor(0xffffff);
            GameScreen.currentGraphics.drawRect(x - 33, y - 13, 66, 26);
        }
        // 绘制气球
        balloon.paintCurrent(graphics, balloonX, balloonY, 3);
        balloon.advance();
        // 绘制英雄角色
        if (moveState == 1 && path != null) {
            int start = 4 * lastY + lastX;
            int end = 4 * yIndex + xIndex;
            int dir = start;
            // The facing is chosen only at segment boundaries, every 20 entries, from the node the
            // segment leaves. Forward, from node 1 to 3 uses directionTable[1] then
            // directionTable[2]. Backward, from node 5 to 3 reads directionTable[4] = 1, which
            // becomes 0, and then directionTable[3] = 3, which becomes 2.
            if (pathIndex % 20 == 0 && pathIndex < path.length) {
                int delta = -1;
                if (dir < end) { // 从start 朝end 走
                    stepHero(directionTable[dir + (pathIndex) / 20]);
                } else {
                    // 从end 朝start 走
                    System.out.println(dir - pathIndex / 20);
                    byte d = directionTable[dir - pathIndex / 20 - 1];
                    switch (d) {
                        case 0:
                            delta = 1;
                            break;
                        case 1:
                            delta = 0;
                            break;
                        case 2:
                            delta = 3;
                            break;
                        case 3:
                            delta = 2;
                            break;
                    }
                    stepHero((byte) delta);
                }
            }
            // 跳过路径中重复点位
            while (pathIndex < (path.length - 1) && (path[pathIndex][0] == 0 && path[pathIndex][1] == 0 || path[pathIndex][0] == pathX && path[pathIndex][1] == pathY)) {
                System.out.println("跳过：" + path[pathIndex][0] + " " + path[pathIndex][1]);
                pathIndex++;
            }
            if (pathIndex < path.length) {
                pathX = path[pathIndex][0];
                pathY = path[pathIndex][1];
                // 绘制当前位置
                if (GameScreen.gameInstance.resourceLoader.runner == null) {
                    System.out.println("***********");
                }
                GameScreen.gameInstance.resourceLoader.runner.posX = pathX;
                GameScreen.gameInstance.resourceLoader.runner.posY = pathY;
                // The x coordinate is wrapped into the screen width before drawing.
                GameScreen.gameInstance.resourceLoader.runnerSprite.paint(graphics, GameScreen.gameInstance.resourceLoader.runner.posX % GameScreen.screenWidth, GameScreen.gameInstance.resourceLoader.runner.posY, GameScreen.gameInstance.resourceLoader.runner.animState[0]);
                GameScreen.gameInstance.resourceLoader.runnerSprite.update(GameScreen.gameInstance.resourceLoader.runner.animState);
            }
            // Reaching the last entry sets state 2; the block below then commits the node on the
            // next frame.
            if (pathIndex < (path.length - 1)) { // 没走完
                pathIndex++;
            } else { // 走完了
                moveState = 2;
            }
        }
        // 同步英雄位置
        if (animTime > 200) {
            // On the commit frame neither branch draws the hero; the resting node becomes the
            // selected one and input is accepted again.
            if (moveState == 2) { // 重新确定起始点
                lastX = xIndex;
                lastY = yIndex;
                moveState = 0;
            } else if (moveState == 0) {
                // Re-placing the runner on its node each idle frame undoes any position the intro
                // left on the shared runner.
                GameScreen.gameInstance.resourceLoader.runner.posX = heroPoints[lastY * 4 + lastX][0];
                GameScreen.gameInstance.resourceLoader.runner.posY = heroPoints[lastY * 4 + lastX][1];
                // 绘制当前位置
                GameScreen.gameInstance.resourceLoader.runnerSprite.paint(graphics, GameScreen.gameInstance.resourceLoader.runner.posX % GameScreen.screenWidth, GameScreen.gameInstance.resourceLoader.runner.posY, GameScreen.gameInstance.resourceLoader.runner.animState[0]);
                GameScreen.gameInstance.resourceLoader.runnerSprite.update(GameScreen.gameInstance.resourceLoader.runner.animState);
            }
            GameScreen.drawSoftKeys("确定", "返回");
            // Once the intro is over, paint ends here, so the overlay, the NPCs and the tips below
            // appear only while animTime is 200 or less.
            return;
        }
        // 绘制ＮＰＣ角色移出动画
        // 半透明遮罩
        Utility.fillTiled(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, null, 0x99000000);
        // NPC timeline by tick: up to 50 all three walk left 2 px per tick from the right edge,
        // offset by 0, 20 and 10 px; up to 60 NPC 3 keeps walking; up to 120 all stand; up to 130
        // they hold fixed x values; up to 200 they walk right 2 px per tick.
        if (animTime <= 50) {
            updateNpc(1, GameScreen.screenWidth - (animTime << 1), 200, (byte) 2, (byte) 1, true);
            updateNpc(2, GameScreen.screenWidth + 20 - (animTime << 1), 250, (byte) 2, (byte) 1, true);
            updateNpc(3, GameScreen.screenWidth + 10 - (animTime << 1), 300, (byte) 2, (byte) 1, true);
        } else if (animTime <= 60) {
            updateNpc(1, GameScreen.screenWidth - (animTime << 1), 200, (byte) 0, (byte) 0, false);
            updateNpc(2, GameScreen.screenWidth + 20 - (animTime << 1), 250, (byte) 0, (byte) 0, false);
            updateNpc(3, GameScreen.screenWidth + 10 - (animTime << 1), 300, (byte) 2, (byte) 1, true);
        } else if (animTime <= 120) {
            updateNpc(1, GameScreen.screenWidth - (animTime << 1), 200, (byte) 0, (byte) 0, false);
            updateNpc(2, GameScreen.screenWidth + 20 - (animTime << 1), 250, (byte) 0, (byte) 0, false);
            updateNpc(3, GameScreen.screenWidth + 10 - (animTime << 1), 300, (byte) 0, (byte) 0, false);
        } else if (animTime <= 130) {
            // These fixed x values equal where each walk stopped: NPC 1 at tick 50 is screenWidth
            // - 100, and NPC 3 at tick 60 is screenWidth + 10 - 120.
            updateNpc(1, GameScreen.screenWidth - 100, 200, (byte) 2, (byte) 0, false);
            updateNpc(2, GameScreen.screenWidth + 20 - 100, 250, (byte) 2, (byte) 0, false);
            updateNpc(3, GameScreen.screenWidth + 10 - 120, 300, (byte) 2, (byte) 0, false);
        } else if (animTime <= 200) {
            updateNpc(1, GameScreen.screenWidth - 100 + ((animTime - 130) << 1), 200, (byte) 3, (byte) 7, true);
            updateNpc(2, GameScreen.screenWidth + 20 - 100 + ((animTime - 130) << 1), 250, (byte) 3, (byte) 7, true);
            updateNpc(3, GameScreen.screenWidth + 10 - 120 + ((animTime - 130) << 1), 300, (byte) 3, (byte) 7, true);
        }
        // 主角出场
        if (animTime >= 60) {
            // The hero walks right 3 px per tick from x 0 during ticks 60 to 89, reaching 87.
            // Later calls pass updatePos false, so it stays there while its pose changes.
            if (animTime < 90) {
                updateNpc(0, 0 + (animTime - 60) * 3, 220, (byte) 3, (byte) 7, true);
            } else if (animTime < 120) {
                updateNpc(0, 0 + (animTime - 60) * 3, 220, (byte) 0, (byte) 0, false);
            } else if (animTime <= 130) {
                updateNpc(0, 0 + (animTime - 60) * 3, 220, (byte) 3, (byte) 0, false);
            } else if (animTime <= 200) {
                updateNpc(0, 0 + (animTime - 60) * 3, 220, (byte) 0, (byte) 0, false);
            }
        }
        // 提示文字
        animTime++;
        if (animTime < 10) {
            if (animTime == 0) {
                // GameScreen.wrappedLines is handed to drawMessage by showTip and is set to null
                // here on the last tick of each range.
                GameScreen.wrappedLines = null;
            }
            showTip(StringTables.secondaryTexts[0]);
        } else if (animTime <= 60) {
            if (animTime == 60) {
                GameScreen.wrappedLines = null;
            }
            showTip(StringTables.secondaryTexts[1]);
        } else if (animTime <= 90) {
            if (animTime == 90) {
                GameScreen.wrappedLines = null;
            }
            showTip(StringTables.secondaryTexts[2]);
        } else if (animTime <= 120) {
            if (animTime == 120) {
                GameScreen.wrappedLines = null;
            }
            showTip(StringTables.secondaryTexts[3]);
        } else if (animTime <= 130) {
            if (animTime == 130) {
                GameScreen.wrappedLines = null;
            }
            showTip(StringTables.secondaryTexts[3]);
        } else {
            showTip(StringTables.secondaryTexts[4]);
        }
    }

    /**
     * Fills path with 20 entries per node step between start and end, in either direction, and
     * then sets state 1 so that paint starts walking. E.g. start 1, end 3 gives 40 entries:
     * path[0] is node 1, path[19] and path[20] are node 2, and path[39] is node 3.
     */
    private void buildPath(int start, int end) {
        // Equal nodes leave path and moveState as they were, so selecting the resting node starts
        // no walk.
        if (start == end) {
            return;
        }
        moveState = 0;
        int len = Math.abs(end - start);
        int factor = 1;
        if (start > end) {
            factor = -1;
        }
        path = new int[len * 20][2];
        for (int i = 0; i < len; i++) {
            // 一条路径
            path[i * 20][0] = heroPoints[start + i * factor][0];
            path[i * 20][1] = heroPoints[start + i * factor][1];
            // The last entry of each segment is the next node; the following segment starts on the
            // same point, and paint skips it as a repeat.
            path[(((i * 20) + 20) - 1)][0] = heroPoints[start + i * factor + factor * 1][0];
            path[(((i * 20) + 20) - 1)][1] = heroPoints[start + i * factor + factor * 1][1];
            // 插值补全中间点
            smoothPath(i * 20, (((i * 20) + 20) - 1));
        }
        pathIndex = 0;
        // Clearing the last shown point keeps the first entry from being treated as a repeat,
        // unless that entry is (0,0).
        pathX = pathY = 0;
        moveState = 1;
        System.out.println("arrayHeroPath  len=" + path.length);
        // Debug dump of the path, with a line break after every 20 entries.
        for (int i = 0; i < path.length; i++) {
            System.out.print("<" + path[i][0] + "," + path[i][1] + ">  ");
            if (i % 20 == 0 && i != 0) {
                System.out.println();
            }
        }
    }

    /**
     * Acts on the shared runner: it sets state 1 with the given direction and restarts its
     * animation.
     */
    private static void stepHero(byte direction) {
        GameScreen.gameInstance.resourceLoader.runner.setFrame(1, direction);
        GameScreen.gameInstance.resourceLoader.runnerSprite.startAnimation(GameScreen.gameInstance.resourceLoader.runner.animIndex, true, GameScreen.gameInstance.resourceLoader.runner.animState, false);
    }

    /**
     * Recursively writes midpoints between two filled entries until their ends are closer than 5
     * px on both axes or the indices are adjacent. E.g. from (77,257) at 0 to (113,252) at 19:
     * index 9 gets (95,254), index 4 gets (86,255), and index 2 gets (81,256). Then (0,2) differ
     * by 4 and 1, so it stops, and entries 1 and 3 stay (0,0).
     */
    private void smoothPath(int startIdx, int endIdx) {
        if (Math.abs(path[startIdx][0] - path[endIdx][0]) >= 5 || Math.abs(path[startIdx][1] - path[endIdx][1]) >= 5) {
            if (Math.abs(startIdx - endIdx) <= 1) {
                return;
            }
            int centerX = (path[startIdx][0] + path[endIdx][0]) / 2;
            int centerY = (path[startIdx][1] + path[endIdx][1]) / 2;
            int midIdx = (startIdx + endIdx) / 2;
            path[midIdx][0] = centerX;
            path[midIdx][1] = centerY;
            smoothPath(startIdx, midIdx);
            smoothPath(midIdx, endIdx);
        }
    }

    /**
     * Keys are ignored until the intro ends, and moves are accepted only while the hero is idle,
     * so a walk cannot be redirected halfway.
     */
    public final void onKey(byte keycode) {
        if (animTime <= 200) {
            return;
        }
        switch (keycode) {
            case 2:
            case 56:
                // 退回上一关
                if (moveState == 0) {
                    // Going back from column 0 wraps to column 3 of the previous row, e.g. from
                    // (1,0) to (0,3), which is node 3; at row 0, column 0 it stays put.
                    xIndex--;
                    if (xIndex < 0) {
                        if (yIndex > 0) {
                            --yIndex;
                            xIndex = 3;
                        } else {
                            xIndex = yIndex = 0;
                        }
                    }
                    buildPath(lastY * 4 + lastX, yIndex * 4 + xIndex);
                }
                break;
            case 1:
            case 50:
                // 前进到下一关（不超过已解锁关卡）
                if (moveState == 0) {
                    // Node numbers are row*4 + column; moving forward is limited to the unlocked
                    // node unlockedRow*4 + unlockedCol, and column 4 wraps to column 0 of the next
                    // row.
                    xIndex = (byte) (yIndex * 4 + xIndex + 1 <= unlockedRow * 4 + unlockedCol ? xIndex + 1 : xIndex);
                    // E.g. from (0,3) with unlocked (1,2): 4 <= 6, so xIndex becomes 4 and wraps
                    // to row 1, column 0.
                    if (xIndex >= 4) {
                        yIndex++;
                        xIndex = 0;
                    }
                    buildPath(lastY * 4 + lastX, yIndex * 4 + xIndex);
                }
                break;
            case 5:
            case 6:
            case 42:
            case 53:
                // 确认进入关卡
                if (xIndex == lastX && yIndex == lastY && moveState == 0) {
                    lastX = xIndex;
                    lastY = yIndex;
                    // Row and column are written to currentScores on game; load reads the same
                    // indexes from GameScreen.gameInstance.
                    game.currentScores[0] = (byte) (yIndex % 5);
                    game.currentScores[1] = (byte) (xIndex % 4);
                    GameScreen.sceneId = (game.currentScores[0]);
                    // Row 3, columns 2 and 3, use scene 4 instead of the row number.
                    if (yIndex == 3 && (lastX == 2 || lastX == 3)) {
                        GameScreen.sceneId = 4;
                    }
                    // The first stage coordinate is random and the second always starts at 0
                    // before the level loads.
                    game.stageCoords[0] = (byte) Utility.getRandom(0, 8);
                    game.stageCoords[1] = 0;
                    game.loadLevel();
                }
                break;
            case 7:
            case 11:
            case 35:
                GameScreen.gameInstance.aboutScreen.loadImages();
                GameScreen.gameState = 4;
                break;

        }
        Utility.printLine("xNum = " + xIndex);
        Utility.printLine("yNum = " + yIndex);
    }

    public final void onPointer(int x, int y) {
        // Taps are dropped only while a walk is running after the intro.
        if (moveState != 0 && animTime > 200)
            return;
        for (int i = 0; i < heroPoints.length; i++) {
            boolean contain = false;
            switch (i) {
                // Zone nodes are hit through one to three rectangles placed near their zonePoints
                // sprites, e.g. node 4 uses three rectangles for the three zone1 sprites; other
                // nodes use a 20 by 20 area at their standing point.
                case 0:
                    contain = Utility.containsPoint(x, y, 24, 232, 45, 48);
                    break;
                case 4:
                    contain = Utility.containsPoint(x, y, 190, 175, 50, 45) || Utility.containsPoint(x, y, 140, 205, 54, 33) || Utility.containsPoint(x, y, 180, 245, 52, 35);
                    break;
                case 8:
                    contain = Utility.containsPoint(x, y, 5, 114, 44, 40) || Utility.containsPoint(x, y, 50, 156, 60, 24);
                    break;
                case 12:
                    contain = Utility.containsPoint(x, y, 125, 36, 33, 30) || Utility.containsPoint(x, y, 158, 27, 72, 42) || Utility.containsPoint(x, y, 158, 70, 72, 40);
                    break;
                case 16:
                    contain = Utility.containsPoint(x, y, 8, 27, 52, 35);
                    break;
                default:
                    // 其他缺省
                    contain = Utility.containsPoint(x, y, heroPoints[i][0], heroPoints[i][1], 20, 20);
                    break;
            }
            if (contain) {
                // A tap on a node past the unlocked one returns at once and ends the scan.
                if (i <= (unlockedRow * 4 + unlockedCol)) {
                    yIndex = (byte) (i / 4);
                    xIndex = (byte) (i % 4);
                    // 如果点击的是当前地图,直接进入关卡
                    if (lastY == yIndex && lastX == xIndex) {
                        // A tap on the resting node sends key code 5, the code onKey treats as
                        // confirm.
                        GameScreen.gameInstance.keyPressed(5);
                    } else {
                        buildPath(lastY * 4 + lastX, yIndex * 4 + xIndex);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * npcId 0 is the hero and 1 to 3 are the NPCs; any other id leaves levelEntity null. The
     * animation sequence is reset only when state or direction changes, so an unchanged pose keeps
     * playing.
     */
    private boolean updateNpc(int npcId, int targetX, int targetY, byte direction, byte state, boolean updatePos) {
        LevelState levelEntity = null;
        Sprite entitySprite = null;
        switch (npcId) {
            case 0:
                levelEntity = hero;
                entitySprite = heroPainter;
                break;
            case 1:
                levelEntity = npc0;
                entitySprite = npc0Painter;
                break;
            case 2:
                levelEntity = npc1;
                entitySprite = npc1Painter;
                break;
            case 3:
                levelEntity = npc2;
                entitySprite = npc2Painter;
                break;
        }
        // With updatePos false the entity keeps its last position and only its pose is updated.
        if (updatePos) {
            levelEntity.posX = targetX;
            levelEntity.posY = targetY;
        }
        if (levelEntity.state != state || levelEntity.direction != direction) {
            levelEntity.setFrame(state, direction);
            entitySprite.startAnimation(levelEntity.animIndex, true, levelEntity.animState, false);
        }
        entitySprite.paint(graphics, levelEntity.posX, levelEntity.posY, levelEntity.animState[0]);
        boolean animationDone = entitySprite.update(levelEntity.animState);
        // The finish flag is both stored on the entity and returned.
        levelEntity.animDone = animationDone;
        return animationDone;
    }

    private static void showTip(String tip) {
        // Tip text is drawn in a box starting at (10,50) that is screenWidth - 20 wide and
        // screenHeight - 50 tall.
        Utility.drawMessage(GameScreen.wrappedLines, tip, 10, 50, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, Utility.textColor);
    }

}
