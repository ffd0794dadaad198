/*
 * Stores the state of one object placed on a 24-pixel tile grid, decoded from a byte record by
 * load. load reads the common header, then picks which fields to fill by the type byte, and ends
 * by calling setFrame so animIndex matches the loaded state, direction and phase. Types 0 to 2 get
 * movement, bomb and coin fields, the block types get a sprite index, and type 35 gets a fuse and
 * blast table. The static tables are shared by every instance.
 */
import java.util.Stack;

/**
 * Holds one level object's position, animation frame and per-type fields. Fields are filled by
 * load according to the type byte.
 */
public final class LevelState
{
    int posX;
    int posY;
    int screenX;
    int screenY;
    byte animIndex;
    byte direction;
    int velX;
    int velY;
    byte baseSpeed;
    byte speed;
    byte blastRange;
    byte shield;
    byte bombCapacity;
    int thinkDelay;
    static int walkStepX = 4;
    static int walkStepY = 4;
    byte lives;
    int spriteIndex;
    byte row;
    byte col;
    byte[] nextCell = new byte[2];
    byte[] prevCell = new byte[2];
    int index;
    LevelState owner;
    boolean animDone = false;
    int[] animState = 
    {
        -1, -1, -1, 0
    };
    static byte noSlideTypeMin;
    static byte noSlideTypeMax;
    static byte firstBlockType = 3;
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
    static String[] itemAnimations = 
    {
        "powerup", "bulletup", "speedup", "goldCoin", "silverCoin", "copperCoin", "pig"
    };
    /**
     * Seven entries, as in itemNames and itemAnimations.
     */
    static int[] itemFrameCounts = 
    {
        3, 3, 3, 4, 4, 4, 3
    };
    byte phase;
    boolean chasingItem;
    byte state;
    byte slideDirection;
    byte type;
    int fuse;
    int[] coinCounts;
    /**
     * Copied into fuse by load for type 35.
     */
    private static byte fuseLength = 30;
    static byte rowOffsetY = -8;
    Stack path;
    byte bombsPlaced;
    int[][] blastStates;

    public LevelState()
    {
    }

    public final void load(byte[] data)
    {
        // The record needs at least five bytes, and a sixth for types 1 to 20 apart from 16, or an
        // ArrayIndexOutOfBoundsException follows. Each case sets only its own fields, so a reused
        // instance keeps older values in the rest.
        type = data[0];
        state = data[1];
        direction = data[2];
        row = data[3];
        col = data[4];
        // Reset before setFrame so the initial frame is always computed for phase 0.
        phase = 0;

        switch (type)
        {
            case 0:
                // Horizontal centre and bottom pixel row of the cell; for col 2 and row 3 this
                // gives posX 60 and posY 95.
                posX = col * 24 + 12;
                posY = (row + 1) * 24 - 1;
                speed = 1;
                baseSpeed = 1;
                blastRange = 1;
                shield = 0;
                bombCapacity = 1;
                slideDirection = -1;
                lives = 2;
                coinCounts = new int[3];
                coinCounts[2] = 0;
                coinCounts[1] = 0;
                coinCounts[0] = 0;
                System.out.println("coin to zero");
                break;

            case 1:
            case 2:
                bombsPlaced = 0;
                chasingItem = false;
                path = new Stack();
                // Unlike type 0, which always starts with 2 lives, these take lives from byte 5.
                lives = data[5];
                posX = col * 24 + 12;
                posY = (row + 1) * 24 - 1;
                speed = 1;
                baseSpeed = 1;
                blastRange = 1;
                shield = 0;
                bombCapacity = 1;
                slideDirection = -1;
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
            // Type 16, and any type not listed here, sets nothing beyond the five header bytes.
            case 17:
            case 18:
            case 19:
            case 20:
                spriteIndex = data[5];
                // No +12 here, so these are anchored at the cell's left edge; col 2 gives posX 48.
                posX = col * 24;
                posY = (row + 1) * 24 - 1;
                break;

            // Only this type allocates blastStates. Other kinds leave it null.
            case 35: 
                fuse = fuseLength;
                blastStates = new int[4][4];
                break;
        }
        // Runs after the switch because setFrame reads baseSpeed, and kinds 0 to 2 set it here
        // first.
        setFrame(state, direction);
    }

    /**
     * Both arguments are narrowed to bytes when stored.
     */
    public final void setFrame(int newState, int facing)
    {
        this.state = (byte)newState;
        this.direction = (byte)facing;

        // State 1 with a larger step in phase 0 uses the dedicated frames starting at 28
        if (newState == 1 && baseSpeed > 1 && phase == 0)
        {
            // Facing 2 gives frame 30.
            animIndex = (byte)(facing + 28);
            return;
        }
        else
        {
            // Addition binds tighter than the shift, so this is (newState + phase) * 4, giving
            // four facings per row. For example, newState 2, phase 0 and facing 1 give frame 9.
            animIndex = (byte)(newState + phase << 2);
            animIndex += facing;
            return;
        }
    }
}
