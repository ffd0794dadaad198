import java.util.Stack;

/**
 * Holds one level object's position, animation frame and per-kind fields. Fields are filled by
 * loadState according to the kind byte.
 */
public final class LevelState
{
    int centerX;
    int bottomY;
    int savedX;
    int savedY;
    byte frameIndex;
    byte facing;
    int moveCounter;
    int moveLimit;
    byte stepSize;
    byte speed;
    byte mode;
    byte flag;
    byte stepped;
    int timer;
    static int spriteScale = 4;
    static int spriteSizeHint = 4;
    byte levelNumber;
    int itemIndex;
    byte row;
    byte col;
    byte[] bufferA = new byte[2];
    byte[] bufferB = new byte[2];
    int counter;
    boolean visible = false;
    int[] slots = 
    {
        -1, -1, -1, 0
    };
    static byte spawnRate;
    static byte lastHit;
    static byte defaultVolume = 3;
    static boolean[] solidTiles = 
    {
        false, false, false, false, true, true, false, false, 
        true, true, true, false, false, false, false, false,
        false, false
    };
    static String[] tileNames = 
    {
        "0", "1", "2", "left", "4", "5", "right", "7", 
        "8", "9", "10", "11", "12", "13", "14", "15"
    };
    static String[] itemNames = 
    {
        "powerup", "bulletup", "speedup", "goldCoin", "silverCoin", "copperCoin", "pig"
    };
    static String[] itemKinds = 
    {
        "powerup", "bulletup", "speedup", "goldCoin", "silverCoin", "copperCoin", "pig"
    };
    static int[] itemValues = 
    {
        3, 3, 3, 4, 4, 4, 3
    };
    byte phase;
    boolean paused;
    byte dir;
    byte state;
    byte kind;
    int score;
    int[] coinCounts;
    private static byte initialHeight = 30;
    static byte initialDepth = -8;
    Stack history;
    byte sub;
    int[][] grid;

    public LevelState()
    {
    }

    /**
     * Needs at least 5 bytes, and 6 for kinds 1 to 20, which also read data[5]. Kinds not listed
     * in the switch set only the five header fields and the frame.
     */
    public final void loadState(byte[] data)
    {
        kind = data[0];
        dir = data[1];
        facing = data[2];
        row = data[3];
        col = data[4];
        phase = 0;

        switch (kind)
        {
            case 0:
                // Centres on a 24-pixel tile. For example, col 3 gives 3*24+12 = 84.
                centerX = col * 24 + 12;
                // This is the last pixel row of the tile. For example, row 2 gives 3*24-1 = 71.
                bottomY = (row + 1) * 24 - 1;
                speed = 1;
                stepSize = 1;
                mode = 1;
                flag = 0;
                stepped = 1;
                state = -1;
                levelNumber = 2;
                coinCounts = new int[3];
                coinCounts[2] = 0;
                coinCounts[1] = 0;
                coinCounts[0] = 0;
                System.out.println("coin to zero");
                break;

            case 1:
            case 2:
                sub = 0;
                paused = false;
                history = new Stack();
                levelNumber = data[5];
                centerX = col * 24 + 12;
                bottomY = (row + 1) * 24 - 1;
                speed = 1;
                stepSize = 1;
                mode = 1;
                flag = 0;
                stepped = 1;
                state = -1;
                coinCounts = new int[3];
                coinCounts[2] = 0;
                coinCounts[1] = 0;
                coinCounts[0] = 0;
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
            case 17:
            case 18:
            case 19:
            case 20:
                itemIndex = data[5];
                // Items anchor on the tile's left edge rather than its centre, so col 3 gives 72.
                centerX = col * 24;
                bottomY = (row + 1) * 24 - 1;
                break;

            // Only this kind allocates grid. Other kinds leave it null.
            case 35: 
                score = initialHeight;
                grid = new int[4][4];
                break;
        }
        // Runs after the switch because setFrame reads stepSize, and kinds 0 to 2 set it here
        // first.
        setFrame(dir, facing);
    }

    public final void setFrame(int dir, int facing)
    {
        this.dir = (byte)dir;
        this.facing = (byte)facing;

        // Direction 1 with a larger step in phase 0 uses the dedicated frames starting at 28
        if (dir == 1 && stepSize > 1 && phase == 0)
        {
            frameIndex = (byte)(facing + 28);
            return;
        }
        else
        {
            // Addition binds tighter than the shift, so this is (dir + phase) * 4, giving four
            // facings per row. For example, dir 2, phase 0 and facing 1 give frame 9.
            frameIndex = (byte)(dir + phase << 2);
            frameIndex += facing;
            return;
        }
    }
}
