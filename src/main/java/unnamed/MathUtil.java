/*
 * Static helpers shared across the game: weighted and percentage random picks, length-prefixed
 * array reading and writing over Data streams, image loading, rectangle tests, fixed-point
 * trigonometry on 4096-scaled tables, a clip save and restore stack, outlined text and a circular
 * wipe. Each writer has a matching reader, and each pair shares one layout: a boolean presence
 * flag, a length (int for byte arrays, short for short and int arrays), then the elements. The
 * wipe is started by setRotation and then advanced once per drawWipe call until it turns itself
 * off. pushClip and popClip share a fixed stack and must be called in balanced pairs.
 */
package unnamed;

import com.app.ui.Graphics;
import com.app.ui.Image;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.enhance.MIDPHelper;

public final class MathUtil {
    /**
     * Holds the UTF string read from the front of the last stream loaded by loadPackedImage.
     */
    public static String header;
    /**
     * Start angles in degrees of the four arcs drawn by drawWipe; allocated by setRotation, the
     * only method that sets a non-none mode, so drawWipe never sees it null.
     */
    private static short[] rotAngles;
    /**
     * Current wipe direction; drawWipe sets it back to ROTATE_NONE when the sweep ends, which
     * isRotationIdle reports.
     */
    private static byte rotMode;
    public static final byte ROTATE_NONE = 0;
    public static final byte ROTATE_FORWARD = 1;
    public static final byte ROTATE_BACK = -1;
    public static final int[] colors = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x0012FF, 0x00AEFF, 0x00FFC0, 0x00FF1E, 0x9000FF, 0xF600FF, 0xFFE400, 0xFFA200
    };
    /**
     * Single generator behind every random helper here.
     */
    public static final Random random = new Random();
    private static int frameCount = 0;
    private static String text = "";
    /**
     * Sine of each whole degree 0..90 scaled by 4096, so entry 90 is 1.0; scaledSin and scaledCos
     * fold every angle into this quadrant and shift the product right by 12.
     */
    private static final int[] sinTable = {
        0,    71,   142,  214,  285,  357,  428,  499,  570,  641,  711,  781,  851,  921,  990,  1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600,
        1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
        3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096
    };
    // tangent of each whole degree 0..89, scaled by 4096
    private static final int[] atanTable = {
        0,      71,     142,    214,    285,    358,    430,    502,    575,    649,    722,    795,    870,    945,    1020,   1097,   1173,   1251,   1330,   1410,
        1489,   1572,   1654,   1738,   1822,   1908,   1997,   2086,   2177,   2269,   2364,   2461,   2559,   2659,   2762,   2867,   2975,   3085,   3199,   3316,
        3436,   3559,   3688,   3819,   3955,   4096,   4241,   4392,   4548,   4713,   4881,   5059,   5243,   5437,   5637,   5850,   6072,   6307,   6555,   6816,
        7094,   7391,   7706,   8039,   8399,   8788,   9203,   9651,   10138,  10666,  11261,  11897,  12611,  13403,  14296,  15286,  16441,  17749,  19281,  21083,
        23233,  25847,  29146,  33367,  38978,  46811,  58723,  78283,  118062, 236241
    };
    /**
     * Saved clips as {x, y, width, height}; clipTop is the next free slot, so at most 8 nested
     * saves fit.
     */
    private static int[][] clipStack = new int[8][4];
    private static int clipTop = 0;

    /**
     * Negative weights count as zero, and a roll in [0, total) is matched against running sums.
     * With weights {2, 0, 3} the total is 5, rolls 0..1 give index 0 and rolls 2..4 give index 2.
     * A zero weight is never picked. Returns -1 for null input or when no weight is positive.
     */
    public static final int pickWeightedIndex(int[] weights) {
        int total = -1;
        if (weights == null) {
            return total;
        }
        total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i] >= 0 ? weights[i] : 0;
        }
        if (total > 0) {
            int rand = randomRange(0, total);
            int cumulative = 0;
            for (int i = 0; i < weights.length; i++) {
                if (rand >= cumulative && rand < weights[i] + cumulative && weights[i] != 0) {
                    return i;
                }
                cumulative += weights[i] >= 0 ? weights[i] : 0;
            }
        }
        return -1;
    }

    /**
     * Draws the text in the outline color shifted one pixel left, right, up and down, then once in
     * the inner color on top; the outline color is still set on return.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int innerColor, int outlineColor) {
        if (anchor == 65) {
            y += GameConfig.BASELINE_OFFSET;
        }
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(innerColor);
        g.drawString(text, x, y, anchor);
        g.setColor(outlineColor);
    }

    /**
     * Null writes only the false flag; otherwise the length goes out as an int followed by the raw
     * bytes, the layout readByteArray expects.
     */
    public static final void writeByteArray(byte[] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int length = data.length;
            out.writeInt(length);
            for (int i = 0; i < length; i++) {
                out.writeByte(data[i]);
            }
        }
    }

    /**
     * The length is written as a short, so it must fit a signed short for readIntArray to read it
     * back.
     */
    public static final void writeIntArray(int[] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int length = data.length;
            out.writeShort(length);
            for (int i = 0; i < length; i++) {
                out.writeInt(data[i]);
            }
        }
    }

    /**
     * Same layout as writeIntArray with short elements, matching readShortArray.
     */
    public static final void writeShortArray(short[] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int length = data.length;
            out.writeShort(length);
            for (int i = 0; i < length; i++) {
                out.writeShort(data[i]);
            }
        }
    }

    /**
     * Each row carries its own int length, so rows may differ in size; every row must be non-null.
     */
    public static final void writeByteArray2D(byte[][] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int rows = data.length;
            out.writeInt(rows);
            for (int i = 0; i < rows; i++) {
                int cols = data[i].length;
                out.writeInt(cols);
                for (int j = 0; j < cols; j++) {
                    out.writeByte(data[i][j]);
                }
            }
        }
    }

    /**
     * Row count and row lengths are shorts, matching readIntArray2D.
     */
    public static final void writeIntArray2D(int[][] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int rows = data.length;
            out.writeShort(rows);
            for (int i = 0; i < rows; i++) {
                int cols = data[i].length;
                out.writeShort(cols);
                for (int j = 0; j < cols; j++) {
                    out.writeInt(data[i][j]);
                }
            }
        }
    }

    /**
     * Row count and row lengths are shorts, matching readShortArray2D.
     */
    public static final void writeShortArray2D(short[][] data, DataOutputStream out) throws IOException {
        if (data == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            int rows = data.length;
            out.writeShort(rows);
            for (int i = 0; i < rows; i++) {
                int cols = data[i].length;
                out.writeShort(cols);
                for (int j = 0; j < cols; j++) {
                    out.writeShort(data[i][j]);
                }
            }
        }
    }

    /**
     * Rectangles are {minX, minY, maxX, maxY} with inclusive edges, so boxes that only share a
     * border count as intersecting; a null argument gives false.
     */
    public static final boolean rectsIntersect(short[] rectA, short[] rectB) {
        if (rectA == null || rectB == null) {
            return false;
        }
        if (rectA[0] > rectB[2] || rectB[0] > rectA[2] || rectA[1] > rectB[3] || rectB[1] > rectA[3]) {
            return false;
        }
        return true;
    }

    /**
     * Any failure during creation is swallowed and gives null.
     */
    public static final Image loadPng(String name) {
        Image img = null;
        try {
            img = Image.createImage("/" + name + ".png");
        } catch (Exception e) {}
        return img;
    }

    /**
     * The stream is read as a UTF string, stored in header, followed by encoded image bytes. The
     * buffer size comes from available(), so the rest of the stream must be available at once.
     * Errors are printed and give null, and the stream is closed either way.
     */
    public static final Image loadPackedImage(String name) {
        InputStream in = MIDPHelper.j("/" + name);
        Image img = null;
        try (DataInputStream dis = new DataInputStream(in)) {
            header = dis.readUTF();
            byte[] data = new byte[dis.available()];
            dis.readFully(data);
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Math.abs keeps the dividend non-negative, so a positive bound gives 0..bound-1. Because %
     * takes the dividend's sign, a negative bound gives the same range as its magnitude. A bound
     * of 0 returns 0.
     */
    public static final int randomBelow(int bound) {
        return (bound == 0 ? 0 : Math.abs(random.nextInt()) % bound);
    }

    /**
     * Same selection as pickWeightedIndex for short weights; the running total is an int, so
     * summing many shorts does not wrap at the short range.
     */
    public static final int pickWeightedShortIndex(short[] weights) {
        int total = -1;
        if (weights == null) {
            return total;
        }
        total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i] >= 0 ? weights[i] : 0;
        }
        if (total > 0) {
            int rand = randomRange(0, total);
            int cumulative = 0;
            for (int i = 0; i < weights.length; i++) {
                if (rand >= cumulative && rand < weights[i] + cumulative && weights[i] != 0) {
                    return i;
                }
                cumulative += weights[i] >= 0 ? weights[i] : 0;
            }
        }
        return -1;
    }

    public static final void fillOverlay(Graphics g, int x, int y, int width, int height, int alpha) {
        int[] xPoints = {0, 240, 240, 0};
        DirectUtils.d(g).a(xPoints, new int[]{0, 0, 320, 320}, alpha);
    }

    /**
     * Corners may come in either order, because each axis tests inclusively between its two
     * bounds; (5, 5) is inside both (0, 0)-(10, 10) and (10, 10)-(0, 0).
     */
    public static final boolean isInRect(int x, int y, int minX, int minY, int maxX, int maxY) {
        return (minX > maxX ? x <= minX && x >= maxX : x >= minX && x <= maxX)
            && (minY > maxY ? y <= minY && y >= maxY : y >= minY && y <= maxY);
    }

    /**
     * ROTATE_BACK starts the angles at 0, 90, 180, 270 and ROTATE_FORWARD at 90 through 360. Any
     * other value, ROTATE_NONE included, sets only the mode and leaves the angles as they were.
     */
    public static void setRotation(byte mode) {
        if (rotAngles == null) {
            rotAngles = new short[4];
        }
        rotMode = mode;
        if (rotMode == ROTATE_BACK) {
            rotAngles[0] = 0;
            rotAngles[1] = 90;
            rotAngles[2] = 180;
            rotAngles[3] = 270;
        } else if (rotMode == ROTATE_FORWARD) {
            rotAngles[0] = 90;
            rotAngles[1] = 180;
            rotAngles[2] = 270;
            rotAngles[3] = 360;
        }
    }

    public static boolean isRotationIdle() {
        return rotMode == ROTATE_NONE;
    }

    // reads a big-endian value of byteCount bytes, sign-extending 1- and 2-byte values
    public static final int readSignedValue(byte[] data, int offset, int byteCount) {
        int value = 0;
        // The byte at offset + byteCount - 1 lands in the lowest 8 bits and earlier bytes go
        // higher; the mask strips the sign bits that the byte-to-int promotion adds. Bytes {0xFF,
        // 0xFE} with byteCount 2 give 0xFFFE, which the short cast below turns into -2.
        for (int i = byteCount - 1; i >= 0; i--) {
            int shift = (byteCount - i - 1) << 3;
            value |= (data[offset + i] << shift) & (0xFF << shift);
        }
        // Four-byte values already fill the int; three-byte values get no sign extension.
        switch (byteCount) {
            case 1:
                value = (byte) value;
                break;
            case 2:
                value = (short) value;
                break;
        }
        return value;
    }

    /**
     * A false flag gives null; otherwise the stored int length sizes the array, so a negative
     * length throws NegativeArraySizeException.
     */
    public static final byte[] readByteArray(DataInputStream in) throws IOException {
        byte[] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int length = in.readInt();
            data = new byte[length];
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readByte();
            }
        }
        return data;
    }

    public static final byte[][] readByteArray2D(DataInputStream in) throws IOException {
        byte[][] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int rows = in.readInt();
            data = new byte[rows][];
            for (int i = 0; i < data.length; i++) {
                int cols = in.readInt();
                data[i] = new byte[cols];
                for (int j = 0; j < data[i].length; j++) {
                    data[i][j] = in.readByte();
                }
            }
        }
        return data;
    }

    /**
     * The returned stream is left open for the caller to close.
     */
    public static final DataInputStream openStream(String path) {
        InputStream in = MIDPHelper.j("/" + path);
        return new DataInputStream(in);
    }

    /**
     * The length is read as a signed short, mirroring writeShortArray.
     */
    public static final short[] readShortArray(DataInputStream in) throws IOException {
        short[] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int length = in.readShort();
            data = new short[length];
            for (int i = 0; i < length; i++) {
                data[i] = in.readShort();
            }
        }
        return data;
    }

    /**
     * The length is a signed short and the elements are ints, mirroring writeIntArray.
     */
    public static final int[] readIntArray(DataInputStream in) throws IOException {
        int[] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int length = in.readShort();
            data = new int[length];
            for (int i = 0; i < length; i++) {
                data[i] = in.readInt();
            }
        }
        return data;
    }

    /**
     * Row count and row lengths are signed shorts, mirroring writeShortArray2D.
     */
    public static final short[][] readShortArray2D(DataInputStream in) throws IOException {
        short[][] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int rows = in.readShort();
            data = new short[rows][];
            for (int i = 0; i < data.length; i++) {
                int cols = in.readShort();
                data[i] = new short[cols];
                for (int j = 0; j < data[i].length; j++) {
                    data[i][j] = in.readShort();
                }
            }
        }
        return data;
    }

    /**
     * Row count and row lengths are signed shorts, mirroring writeIntArray2D.
     */
    public static final int[][] readIntArray2D(DataInputStream in) throws IOException {
        int[][] data = null;
        if (!in.readBoolean()) {
            data = null;
        } else {
            int rows = in.readShort();
            data = new int[rows][];
            for (int i = 0; i < data.length; i++) {
                int cols = in.readShort();
                data[i] = new int[cols];
                for (int j = 0; j < data[i].length; j++) {
                    data[i][j] = in.readInt();
                }
            }
        }
        return data;
    }

    /**
     * Draws four black arcs centred on (120, 160) and then moves every start angle by 8 degrees.
     * ROTATE_BACK raises the first angle from 0 until it reaches 90, which takes 12 calls and ends
     * at 96. ROTATE_FORWARD lowers it from 90 until it drops below 0, which also takes 12 calls
     * and ends at -6. The mode then returns to ROTATE_NONE.
     */
    public static void drawWipe(Graphics g) {
        if (rotMode != ROTATE_NONE) {
            g.setColor(0x000000);
            // integer square root of 40000 by Newton's method
            int guess = 40000;
            int radius;
            while (true) {
                // Halves the sum of guess and 40000 / guess until the value stops falling: 20000,
                // 10001, 5002 and on down to 200. The arcs therefore fill a 400-pixel square whose
                // corner is (-80, -40).
                radius = 40000 / guess + guess >> 1;
                if (radius >= guess || radius <= 0) {
                    break;
                }
                guess = radius;
            }
            int x = 120 - radius;
            int y = 160 - radius;
            for (int i = 0; i < rotAngles.length; i++) {
                // Every arc spans 90 minus the first angle. In back mode the quarters shrink from
                // a full disc to nothing; in forward mode they grow from nothing toward a full
                // disc.
                g.fillArc(x, y, radius << 1, radius << 1, -rotAngles[i], 90 - rotAngles[0]);
            }
            for (int i = 0; i < rotAngles.length; i++) {
                rotAngles[i] += rotMode == ROTATE_BACK ? 8 : -8;
            }
            if ((rotMode == ROTATE_BACK && rotAngles[0] >= 90) || (rotMode == ROTATE_FORWARD && rotAngles[0] < 0)) {
                rotMode = ROTATE_NONE;
            }
        }
    }

    /**
     * When the eighth save fills the stack, a message is printed if DebugFlags.debugEnabled. A
     * ninth nested save throws ArrayIndexOutOfBoundsException.
     */
    public static final void pushClip(Graphics g) {
        int x = g.getClipX();
        int y = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        clipStack[clipTop][0] = x;
        clipStack[clipTop][1] = y;
        clipStack[clipTop][2] = width;
        clipStack[clipTop][3] = height;
        clipTop++;
        if (clipTop >= clipStack.length && DebugFlags.debugEnabled) {
            System.out.println("stack_old_clip_info \u5df2\u6ee1!");
        }
    }

    /**
     * Restores the most recent saved clip. On an empty stack clipTop drops to -1 and the array
     * access throws.
     */
    public static final void popClip(Graphics g) {
        if (clipTop <= 0 && DebugFlags.debugEnabled) {
            System.out.println("stack_old_clip_info \u76ee\u524d\u662f\u7a7a\u7684!");
        }
        clipTop--;
        g.setClip(clipStack[clipTop][0], clipStack[clipTop][1], clipStack[clipTop][2], clipStack[clipTop][3]);
    }

    /**
     * A percent of 0 or less always fails and 100 or more always succeeds. Otherwise a roll in
     * 0..99 must fall below percent, so 30 succeeds on rolls 0..29.
     */
    public static final boolean rollPercent(int percent, int unused) {
        boolean result = false;
        if (percent > 0) {
            if (percent >= 100) {
                result = true;
            } else if ((Math.abs(random.nextInt()) % 100) < percent) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Gives min..max-1 when max > min, and min when they are equal.
     */
    public static final int randomRange(int min, int max) {
        return randomBelow(max - min) + min;
    }

    // octagonal approximation of sqrt(dx * dx + dy * dy)
    public static final int approxDistance(int dx, int dy) {
        dx = dx < 0 ? -dx : dx;
        dy = dy < 0 ? -dy : dy;
        // k is the smaller magnitude, so the result is about max + 3/8 of k. For dx 40 and dy 30
        // it is 70 - 15 - 7 + 3 = 51, against a true 50.
        int k = dx > dy ? dy : dx;
        return dy + dx - (k >> 1) - (k >> 2) + (k >> 3);
    }

    /**
     * Any angle in degrees is folded to 0..359. Angles 181..359 reuse 1..179 with a negative sign,
     * and 91..179 mirror to 180 minus the angle. For amplitude 100 and angle 210: folded to 30,
     * sign -1, sinTable[30] is 2048, and -2048 * 100 >> 12 gives -50. The amplitude must stay
     * under 524288 in magnitude for the product to fit in an int.
     */
    public static int scaledSin(int amplitude, int angle) {
        int sign = 1;
        int norm = angle % 360;
        if (norm < 0) {
            norm += 360;
        }
        if (norm > 180) {
            norm -= 180;
            sign = -1;
        }
        if (norm > 90) {
            norm = 180 - norm;
        }
        return ((sinTable[norm] * sign) * amplitude) >> 12;
    }

    /**
     * The sign is negative strictly between 90 and 270. The angle is then folded into 0..90 and
     * read as sin(90 - angle). For angle 300: sign +1, folded to 60, sinTable[30] is 2048, so
     * amplitude 100 gives 50.
     */
    public static int scaledCos(int amplitude, int angle) {
        int sign = 1;
        int norm = angle % 360;
        if (norm < 0) {
            norm += 360;
        }
        if (norm > 90 && norm < 270) {
            sign = -1;
        }
        if (norm >= 270) {
            norm = 360 - norm;
        }
        if (norm >= 180) {
            norm -= 180;
        }
        if (norm >= 90) {
            norm = 180 - norm;
        }
        return ((sinTable[90 - norm] * sign) * amplitude) >> 12;
    }

    /**
     * Returns the direction of (dx, dy) in whole degrees from the positive x axis toward positive
     * y, in the range 0..360. The tangent |dy| / |dx|, scaled by 4096, is matched to the nearest
     * table entry and then placed in its quadrant; (10, 10) hits entry 45 exactly, and (-10, 10)
     * gives 135. When dx is 0 the result is 90 or 270 by the sign of dy, and (0, 0) gives 90.
     */
    public static final int atan2Degrees(int dx, int dy) {
        int angle;
        if (dx != 0) {
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            // |dy| must stay below 524288 for the shift to fit in an int.
            int ratio = (absDy << 12) / absDx;
            int lo = 0;
            int hi = atanTable.length - 1;
            int count = atanTable.length;
            int mid;
            // binary search for the nearest tangent
            while (true) {
                // Each pass roughly halves the window [lo, hi] toward ratio. With two entries left
                // the nearer one wins, and a tie goes to hi. Steep ratios beyond the last entry
                // settle on 89.
                if (count <= 2) {
                    if ((ratio - atanTable[lo]) < (atanTable[hi] - ratio)) {
                        mid = lo;
                    } else {
                        mid = hi;
                    }
                    break;
                }
                int step = count >> 1;
                mid = lo + step;
                if (atanTable[mid] == ratio) {
                    break;
                }
                if (ratio > atanTable[mid]) {
                    lo = mid;
                    count = hi - mid + 1;
                } else {
                    hi = mid;
                    count = mid - lo + 1;
                }
            }
            angle = mid;
            if (dx >= 0 && dy >= 0) {
                angle = mid;
            } else if (dx < 0 && dy >= 0) {
                angle = 180 - mid;
            } else if (dx < 0 && dy < 0) {
                angle = mid + 180;
            } else if (dx >= 0 && dy < 0) {
                angle = 360 - mid;
            }
        } else {
            angle = dy >= 0 ? 90 : 270;
        }

        return angle;
    }
}
