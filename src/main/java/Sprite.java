/*
 * Loads a sprite sheet and its .bin description, then draws frames built from rectangles of the
 * sheet and steps through animation sequences. load fills the rectangle table, the per-frame part
 * lists, the optional left and body boxes, and the sequences; paint, update and startAnimation all
 * index these, so load must succeed first. Animation progress lives in a caller-owned int[4] of
 * frame, sequence, step and tick, so one Sprite can serve many actors. Separately, loadAnimation,
 * advance and paintCurrent play a horizontal strip image with a frame counter kept inside the
 * Sprite.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private Image sheet;
    /**
     * Four shorts per rectangle: x, y, width and height on the sheet.
     */
    private short[] frameRects;
    /**
     * Per sequence, two bytes per step: the frame index, then how many update calls the step
     * lasts.
     */
    private byte[][] sequences;
    private byte[] sequenceLengths;
    /**
     * Per frame, four bytes per part: rectangle index, transform flags, and signed x and y
     * offsets.
     */
    private byte[][] boxes;
    /**
     * One 4-byte box per frame, filled only when the box mode is 1 or 3.
     */
    byte[][] leftBoxes;
    /**
     * One 4-byte box per frame, filled only when the box mode is 2 or 3.
     */
    byte[][] bodyBoxes;
    private Image animSheet;
    /**
     * Frame count and per-frame delay of the strip animation. They are bytes, so values above 127
     * wrap to negative.
     */
    private byte animFrames;
    private byte animFrame;
    private byte animDelay;
    private byte animTick;

    public Sprite(final short width, final short height) {
        animSheet = null;
        animFrames = 10;
        animFrame = 0;
        // Sets the strip defaults: 10 frames, advancing every 10 calls.
        animDelay = 10;
        animTick = 0;
    }

    /**
     * The .bin layout is read in this order. First comes a rectangle count, then 4 unsigned bytes
     * per rectangle. Next comes a frame count; each frame has optional 4-byte boxes chosen by mode
     * boxMode (1 left, 2 right, 3 both), then a part count and 4 bytes per part. Last comes a sequence
     * count; each sequence has a length, then 2 bytes per step.
     */
    public final void load(final String name, final int boxMode) {
        System.out.println("begin load " + name + " ");
        try {
            sheet = Utility.createImage("/Image/Game/" + name + ".png");
            // Any I/O failure is printed and caught, leaving in place whatever arrays were filled
            // before it.
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/Image/Game/" + name + ".bin"));
            final int rectCount = dataInputStream.readUnsignedShort();
            frameRects = new short[rectCount << 2];
            for (int i = 0; i < rectCount; ++i) {
                frameRects[i * 4] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 1] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 2] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 3] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
            }
            final int frameCount = dataInputStream.readUnsignedShort();
            boxes = new byte[frameCount][];
            // An unknown mode returns before any frame data is read, leaving frameRects filled and
            // every part list null.
            switch (boxMode) {
            case 0: {
                break;
            }
            case 1: {
                leftBoxes = new byte[frameCount][];
                break;
            }
            case 2: {
                bodyBoxes = new byte[frameCount][];
                break;
            }
            case 3: {
                leftBoxes = new byte[frameCount][];
                bodyBoxes = new byte[frameCount][];
                break;
            }
            default: {
                System.out.println("read box mode corrupt!!");
                return;
            }
            }
            for (int j = 0; j < frameCount; ++j) {
                switch (boxMode) {
                case 1: {
                    leftBoxes[j] = new byte[4];
                    dataInputStream.read(leftBoxes[j], 0, 4);
                    break;
                }
                case 2: {
                    bodyBoxes[j] = new byte[4];
                    dataInputStream.read(bodyBoxes[j], 0, 4);
                    break;
                }
                case 3: {
                    leftBoxes[j] = new byte[4];
                    dataInputStream.read(leftBoxes[j], 0, 4);
                    bodyBoxes[j] = new byte[4];
                    dataInputStream.read(bodyBoxes[j], 0, 4);
                    break;
                }
                }
                final int partCount = dataInputStream.readUnsignedByte();
                // A frame with N parts takes 4N bytes; for example, 3 parts read 12 bytes.
                boxes[j] = new byte[partCount << 2];
                dataInputStream.read(boxes[j], 0, partCount << 2);
            }
            final int sequenceCount = dataInputStream.readUnsignedShort();
            sequenceLengths = new byte[sequenceCount];
            sequences = new byte[sequenceCount][];
            for (int k = 0; k < sequenceCount; ++k) {
                final int sequenceLength = dataInputStream.readUnsignedByte();
                // The length is kept as a byte, so lengths above 127 are stored as negative
                // numbers.
                sequenceLengths[k] = (byte)sequenceLength;
                // Two bytes per step, so a 6-step sequence reads 12 bytes.
                sequences[k] = new byte[sequenceLength << 1];
                dataInputStream.read(sequences[k], 0, sequenceLength << 1);
            }
            dataInputStream.close();
            System.gc();
            System.out.println(name + " loading completed");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 for an out-of-range sequence or step. Otherwise it returns the unsigned frame
     * byte at offset step*2; step 3, for example, reads index 6.
     */
    private int getSequenceFrame(final int sequence, final int step) {
        if (sequence < 0 || sequence >= sequenceLengths.length) {
            return -1;
        }
        if (step < 0 || step >= sequenceLengths[sequence]) {
            return -1;
        }
        return sequences[sequence][step << 1] & 0xFF;
    }

    public final void release() {
        animSheet = null;
        sheet = null;
        frameRects = null;
        sequences = null;
        sequenceLengths = null;
        boxes = null;
        leftBoxes = null;
        bodyBoxes = null;
        System.gc();
    }

    public final void paint(final Graphics graphics, final int x, final int y, final int frame) {
        // frame must be a valid index into boxes. Parts are drawn in list order, so later parts
        // cover earlier ones.
        final byte[] parts = boxes[frame];
        for (int i = 0; i < boxes[frame].length; i += 4) {
            final int rect = (parts[i] & 0xFF) << 2;
            // Only flag values 0 to 7 lead to a draw; a part with any other value is skipped.
            final int flags = parts[i + 1] & 0xFF;
            final int rectX = frameRects[rect];
            final int rectY = frameRects[rect + 1];
            final int rectWidth = frameRects[rect + 2];
            final int rectHeight = frameRects[rect + 3];
            // Flipped parts are offset back by their own width/height
            final boolean flipX = (flags & 0x1) != 0x0;
            final boolean flipY = (flags & 0x2) != 0x0;
            final int partX = x + parts[i + 2];
            final int partY = y + parts[i + 3];
            // For example, a horizontally mirrored part of width 30 at offset 10 is drawn from
            // x + 10 - 30.
            final int drawX = partX - (flipX ? rectWidth : 0);
            final int drawY = partY - (flipY ? rectHeight : 0);
            if (flags == 0) {
                // Anchor 0 puts drawX and drawY at the top-left corner of the drawn region.
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, drawX, drawY, 0);
            }
            else if (flags == 1) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, drawX, drawY, 0);
            }
            else if (flags == 2) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
            }
            else if (flags == 3) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, drawX, drawY, 0);
            }
            else if (flags == 4) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90, drawX, drawY, 0);
            }
            else if (flags == 5) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_ROT90, drawX, drawY, 0);
            }
            else if (flags == 6) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_ROT270, drawX, drawY, 0);
            }
            else if (flags == 7) {
                graphics.drawRegion(sheet, rectX, rectY, rectWidth, rectHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270, drawX, drawY, 0);
            }
        }
    }

    public final boolean update(final int[] animState) {
        boolean wrapped = false;
        // animState[1] must name a loaded sequence. Each call adds one tick, and the step advances
        // only once the tick count reaches the current step's duration byte.
        ++animState[3];
        if (animState[3] < sequences[animState[1]][(animState[2] << 1) + 1]) {
            return wrapped;
        }
        // A step with duration 3 holds its frame for three calls. Passing the last step of a
        // 4-step sequence wraps to step 0 and returns true; every other call returns false.
        ++animState[2];
        if (animState[2] > sequenceLengths[animState[1]] - 1) {
            animState[2] = 0;
            wrapped = true;
        }
        animState[0] = this.getSequenceFrame(animState[1], animState[2]);
        animState[3] = 0;
        return wrapped;
    }

    /**
     * A call with the current sequence is ignored unless restart forces it. This method always
     * returns false.
     */
    public final boolean startAnimation(final int sequence, final boolean restart, final int[] animState, final boolean unused) {
        if (sequence == animState[1] && !restart) {
            return false;
        }
        // Restarts at step 0 with a zero tick and loads that step's frame. An out-of-range
        // sequence sets the frame to -1.
        animState[1] = sequence;
        animState[2] = 0;
        animState[3] = 0;
        animState[0] = this.getSequenceFrame(animState[1], animState[2]);
        return false;
    }

    final void loadAnimation(final String name, final int frameCount, final int delay) {
        // The strip image holds frameCount equal-width frames side by side. delay is the number of
        // advance calls each frame stays on screen.
        animSheet = Utility.createImage("/Image/Game/W_Animation/" + name + ".png");
        animFrames = (byte)frameCount;
        animDelay = (byte)delay;
    }

    final void advance() {
        ++animTick;
        // With a delay of 10 and 10 frames, the frame changes on every tenth call and wraps from 9
        // back to 0.
        if (animTick >= animDelay) {
            animTick = 0;
            animFrame = (byte)(++animFrame % animFrames);
        }
    }

    final void paintCurrent(final Graphics graphics, final int x, final int y, final int anchor) {
        // Frame width is the sheet width divided by the frame count. A 200-pixel sheet with 10
        // frames gives 20-pixel frames, so frame 3 starts at x 60.
        final int frameWidth = animSheet.getWidth() / animFrames;
        final int height = animSheet.getHeight();
        final int frameX = frameWidth * animFrame;
        graphics.drawRegion(animSheet, frameX, 0, frameWidth, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
    }
}
