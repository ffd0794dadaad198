import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a part-based sprite sheet with per-frame part lists and timed sequences, plus an optional
 * strip animation.
 */
public final class Sprite
{
    private Image sheet;
    private short[] frameRects;
    private byte[][] sequences;
    private byte[] sequenceLengths;
    private byte[][] boxes;
    byte[][] leftBoxes;
    byte[][] bodyBoxes;
    private Image animSheet;
    private byte animFrames;
    private byte animFrame;
    private byte animDelay;
    private byte animTick;

    public Sprite(final short n, final short n2) {
        animSheet = null;
        animFrames = 10;
        animFrame = 0;
        animDelay = 10;
        animTick = 0;
    }

    /**
     * The .bin layout is read in this order. First comes a rectangle count, then 4 unsigned bytes
     * per rectangle. Next comes a frame count; each frame has optional 4-byte boxes chosen by mode
     * n (1 left, 2 right, 3 both), then a part count and 4 bytes per part. Last comes a sequence
     * count; each sequence has a length, then 2 bytes per step.
     */
    public final void load(final String s, final int n) {
        System.out.println("begin load " + s + " ");
        try {
            sheet = Utility.createImage("/Image/Game/" + s + ".png");
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/Image/Game/" + s + ".bin"));
            final int unsignedShort = dataInputStream.readUnsignedShort();
            frameRects = new short[unsignedShort << 2];
            for (int i = 0; i < unsignedShort; ++i) {
                frameRects[i * 4] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 1] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 2] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
                frameRects[i * 4 + 3] = (short)(dataInputStream.readUnsignedByte() & 0xFF);
            }
            final int unsignedShort2 = dataInputStream.readUnsignedShort();
            boxes = new byte[unsignedShort2][];
            switch (n) {
            case 0: {
                break;
            }
            case 1: {
                leftBoxes = new byte[unsignedShort2][];
                break;
            }
            case 2: {
                bodyBoxes = new byte[unsignedShort2][];
                break;
            }
            case 3: {
                leftBoxes = new byte[unsignedShort2][];
                bodyBoxes = new byte[unsignedShort2][];
                break;
            }
            default: {
                System.out.println("read box mode corrupt!!");
                // Returning here leaves boxes allocated but unfilled, and the sequence tables are
                // not read.
                return;
            }
            }
            for (int j = 0; j < unsignedShort2; ++j) {
                switch (n) {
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
                final int unsignedByte = dataInputStream.readUnsignedByte();
                boxes[j] = new byte[unsignedByte << 2];
                dataInputStream.read(boxes[j], 0, unsignedByte << 2);
            }
            final int unsignedShort3 = dataInputStream.readUnsignedShort();
            sequenceLengths = new byte[unsignedShort3];
            sequences = new byte[unsignedShort3][];
            for (int k = 0; k < unsignedShort3; ++k) {
                final int unsignedByte2 = dataInputStream.readUnsignedByte();
                sequenceLengths[k] = (byte)unsignedByte2;
                sequences[k] = new byte[unsignedByte2 << 1];
                dataInputStream.read(sequences[k], 0, unsignedByte2 << 1);
            }
            dataInputStream.close();
            System.gc();
            System.out.println(String.valueOf(s) + " loading completed");
        }
        catch (Exception ex) {
            // Any read failure is only printed, so the fields may be left partly loaded.
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 when either the sequence index or the step index is out of range.
     */
    private int getSequenceFrame(final int n, final int n2) {
        if (n < 0 || n >= sequenceLengths.length) {
            return -1;
        }
        if (n2 < 0 || n2 >= sequenceLengths[n]) {
            return -1;
        }
        return sequences[n][n2 << 1] & 0xFF;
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

    public final void paint(final Graphics graphics, final int n, final int n2, final int n3) {
        final byte[] array = boxes[n3];
        for (int i = 0; i < boxes[n3].length; i += 4) {
            // Each part is 4 bytes: a rectangle index, transform flags, then signed x and y
            // offsets from the anchor.
            final int n4 = (array[i] & 0xFF) << 2;
            final int n5 = array[i + 1] & 0xFF;
            final int n6 = frameRects[n4];
            final int n7 = frameRects[n4 + 1];
            final int n8 = frameRects[n4 + 2];
            final int n9 = frameRects[n4 + 3];
            // Flipped parts are offset back by their own width/height
            final boolean b = (n5 & 0x1) != 0x0;
            final boolean b2 = (n5 & 0x2) != 0x0;
            final int n10 = n;
            final int n11 = n2;
            final int n12 = n10 + array[i + 2];
            final int n13 = n11 + array[i + 3];
            // For example, a horizontally mirrored part of width 30 at offset 10 is drawn from x =
            // n + 10 - 30.
            final int n14 = n12 - (b ? ((short)n8) : 0);
            final int n15 = n13 - (b2 ? ((short)n9) : 0);
            // The part flags 0 to 7 are mapped onto Sprite transform constants for drawRegion.
            if (n5 == 0) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 0, n14, n15, 0);
            }
            else if (n5 == 1) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 2, n14, n15, 0);
            }
            else if (n5 == 2) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 1, n14, n15, 0);
            }
            else if (n5 == 3) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 3, n14, n15, 0);
            }
            else if (n5 == 4) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 7, n14, n15, 0);
            }
            else if (n5 == 5) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 5, n14, n15, 0);
            }
            else if (n5 == 6) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 6, n14, n15, 0);
            }
            else if (n5 == 7) {
                graphics.drawRegion(sheet, n6, n7, n8, n9, 4, n14, n15, 0);
            }
        }
    }

    /**
     * The state array holds the frame at [0], the sequence at [1], the step at [2] and the tick at
     * [3]. A step lasts for the duration byte stored after its frame. Returns true when the
     * sequence wraps back to step 0.
     */
    public final boolean update(final int[] array) {
        boolean b = false;
        ++array[3];
        if (array[3] < sequences[array[1]][(array[2] << 1) + 1]) {
            return b;
        }
        ++array[2];
        if (array[2] > sequenceLengths[array[1]] - 1) {
            array[2] = 0;
            b = true;
        }
        array[0] = this.getSequenceFrame(array[1], array[2]);
        array[3] = 0;
        return b;
    }

    /**
     * A call with the current sequence is ignored unless b forces a restart. This method always
     * returns false.
     */
    public final boolean startAnimation(final int n, final boolean b, final int[] array, final boolean b2) {
        if (n == array[1] && !b) {
            return false;
        }
        array[1] = n;
        array[2] = 0;
        array[3] = 0;
        array[0] = this.getSequenceFrame(array[1], array[2]);
        return false;
    }

    final void loadAnimation(final String s, final int n, final int n2) {
        animSheet = Utility.createImage("/Image/Game/W_Animation/" + s + ".png");
        animFrames = (byte)n;
        animDelay = (byte)n2;
    }

    final void advance() {
        ++animTick;
        if (animTick >= animDelay) {
            animTick = 0;
            // Frames cycle modulo animFrames, so a frame count of 0 would divide by zero.
            animFrame = (byte)(++animFrame % animFrames);
        }
    }

    final void paintCurrent(final Graphics graphics, final int n, final int n2, final int n3) {
        // The sheet is one horizontal strip of equal-width frames. For example, a 200-pixel-wide
        // sheet with 10 frames gives 20-pixel frames.
        final int n4 = animSheet.getWidth() / animFrames;
        final int height = animSheet.getHeight();
        final int n5 = n4 * animFrame;
        graphics.drawRegion(animSheet, n5, 0, n4, height, 0, n, n2, n3);
    }
}
