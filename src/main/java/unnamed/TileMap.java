/*
 * Loads a tile sheet from a stream and draws its cells as image regions. read either decodes a
 * plain PNG or takes a PNG plus per-palette colour tables. In the second case it writes palette 0
 * into the PLTE chunk with a fresh CRC through patchPalette, then decodes the result. Cell sizes
 * and source positions come from two interleaved short arrays, which exist only when the stream's
 * first byte is 0; draw, getSrcX and getSrcY index them by cell. destroy drops every array and
 * image.
 */
package unnamed;

import com.app.ui.Graphics;
import com.app.ui.Image;
import java.io.DataInputStream;

public final class TileMap {

    // Copies the selected palette into the PNG's PLTE chunk and recomputes the chunk CRC.
    private static void patchPalette(byte[] paletteData, byte[] indexData, int index, int length) {
        // Chunks start after the 8-byte PNG signature; each holds a 4-byte big-endian length, a
        // 4-byte type, the data and a 4-byte CRC.
        int i = 8;
        int size;
        outerLoop:
        while (true) {
            int lengthHigh = paletteData[i] & 0xFF;
            size = ((paletteData[i + 1] & 0xFF) << 16) + (lengthHigh << 24) + ((paletteData[i + 2] & 0xFF) << 8) + (paletteData[i + 3] & 0xFF);
            // 80 76 84 69 are ASCII for the type PLTE. The data must contain that chunk, otherwise
            // the scan runs past the array end and throws.
            if (paletteData[i + 4] == 80 &&
                paletteData[i + 5] == 76 &&
                paletteData[i + 6] == 84 &&
                paletteData[i + 7] == 69) {
                // Palette slots are length bytes apart in indexData, but the copy takes the
                // chunk's own size, so each slot must be at least as long as the PLTE data.
                int srcPos = index * length;
                System.arraycopy(indexData, srcPos, paletteData, i + 4 + 4, size);
                // The PNG CRC covers type and data but not length, so it starts at the type bytes
                // and stops at endIdx, where the CRC field sits.
                int crcPos = i + 4;
                int endIdx = crcPos + size + 4;
                // CRC-32 table for the reflected polynomial 0xEDB88320, built once and shared by
                // all maps.
                if (crcTable == null) {
                    crcTable = new int[256];
                    for (int n = 0; n < 256; n++) {
                        int c = n;
                        for (int k = 0; k < 8; k++) {
                            if ((c & 1) == 1) {
                                c = 0xEDB88320 ^ (c >>> 1);
                            } else {
                                c = c >>> 1;
                            }
                        }
                        crcTable[n] = c;
                    }
                }
                // CRC-32 starts with all bits set and inverts at the end; the result is stored
                // big-endian.
                int crc = 0xFFFFFFFF;
                while (crcPos < endIdx) {
                    int idx = (paletteData[crcPos] ^ crc) & 0xFF;
                    crc = (crc >>> 8) ^ crcTable[idx];
                    crcPos++;
                }
                crc = ~crc;
                paletteData[endIdx] = (byte) ((crc & 0xFF000000) >> 24);
                paletteData[endIdx + 1] = (byte) ((crc & 0x00FF0000) >> 16);
                paletteData[endIdx + 2] = (byte) ((crc & 0x0000FF00) >> 8);
                paletteData[endIdx + 3] = (byte) (crc & 0x000000FF);
                break outerLoop;
            }
            // Next chunk = i + 4 (length) + 4 (type) + size + 4 (CRC), so a 13-byte chunk at
            // offset 8 is followed by one at 33.
            int skip = size + 8;
            int nextIdx = i + skip;
            i = nextIdx + 4;
        }
    }

    public static TileMap read(DataInputStream input) {
        try {
            int idx;
            Image decoded;
            TileMap tileMap = new TileMap();
            // Any first byte other than 0 leaves srcRects and dstRects null, and draw, getSrcX and
            // getSrcY need them.
            tileMap.useRemap = input.readByte() == 0;

            idx = input.readShort();
            tileMap.cellCount = (short) idx;

            if (tileMap.useRemap) {
                // Cell n uses slots 2n and 2n+1.
                tileMap.srcRects = new short[tileMap.cellCount << 1];
                idx = 0;
                while (true) {
                    if (idx >= tileMap.cellCount) {
                        break;
                    }
                    tileMap.srcRects[idx << 1] = (short) input.readShort();
                    tileMap.srcRects[(idx << 1) + 1] = (short) input.readShort();
                    idx++;
                }
                tileMap.dstRects = new short[tileMap.cellCount << 1];
                idx = 0;
                while (true) {
                    if (idx >= tileMap.cellCount) {
                        break;
                    }
                    tileMap.dstRects[idx << 1] = (short) input.readShort();
                    tileMap.dstRects[(idx << 1) + 1] = (short) input.readShort();
                    idx++;
                }
            }

            idx = input.readByte();
            tileMap.paletteCount = (byte) idx;
            tileMap.tileImages = new Image[tileMap.paletteCount];

            idx = input.readShort();
            tileMap.tileCount = (short) idx;

            // A positive tile count means palette data follows: paletteCount tables of tileCount
            // bytes each, then the PNG with an int length prefix.
            if (tileMap.tileCount > 0) {
                tileMap.tileIndices = new byte[tileMap.paletteCount * tileMap.tileCount];
                input.readFully(tileMap.tileIndices);
                int totalPayloadSize = input.readInt();
                tileMap.tileImageData = new byte[totalPayloadSize];
                input.readFully(tileMap.tileImageData);
                tileMap.cachedImages = new Image[tileMap.cellCount * tileMap.paletteCount];
                // Starting from -1 forces the switch to palette 0 below; a palette count of zero
                // or less throws instead.
                tileMap.currentPalette = -1;
                if (tileMap.currentPalette != 0) {
                    int imgIdx;
                    if (tileMap.paletteCount > 0) {
                        imgIdx = 0;
                    } else {
                        throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
                    }
                    if (tileMap.currentPalette != imgIdx) {
                        tileMap.currentPalette = imgIdx;
                        tileMap.image = null;
                    } else {
                        return tileMap;
                    }
                    if (tileMap.loaded) return tileMap;
                    if (tileMap.tileImages[tileMap.currentPalette] == null) {
                        patchPalette(tileMap.tileImageData, tileMap.tileIndices, tileMap.currentPalette, tileMap.tileCount);
                        decoded = Image.createImage(
                            tileMap.tileImageData, 0, tileMap.tileImageData.length);
                        tileMap.tileImages[tileMap.currentPalette] = decoded;
                        tileMap.image = decoded;

                        // The raw bytes are released only once every palette has an image, which
                        // on this path needs exactly one palette.
                        boolean allLoaded = true;
                        for (idx = 0; idx < tileMap.paletteCount; idx++) {
                            if (tileMap.tileImages[idx] == null) {
                                allLoaded = false;
                                break;
                            }
                        }
                        if (allLoaded) {
                            tileMap.tileIndices = null;
                            tileMap.tileImageData = null;
                        }
                    } else {
                        tileMap.image = tileMap.tileImages[tileMap.currentPalette];
                    }
                }
            } else {
                int totalPayloadSize = input.readInt();
                byte[] imageBytes = new byte[totalPayloadSize];
                input.readFully(imageBytes);
                decoded = Image.createImage(imageBytes, 0, imageBytes.length);
                tileMap.image = decoded;
            }

            return tileMap;
        } catch (Throwable thrown) {
            // sneakyThrow itself throws; the outer throw only satisfies the compiler, so stream
            // exceptions leave read without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public final void draw(Graphics graphics, int index, int x, int y, int z, int invert) {
        // The srcRects pair gives the drawn width and height, and the dstRects pair gives the
        // source x and y in the sheet.
        short width = this.srcRects[index << 1];
        short height = this.srcRects[(index << 1) + 1];
        if (this.image == null) {
            GameState.drawRegion(graphics, cachedImages[this.currentPalette * cellCount + index],
                0, 0, width, height, x, y, 20, invert);
        } else {
            short srcX = this.dstRects[index << 1];
            short srcY = this.dstRects[(index << 1) + 1];
            GameState.drawRegion(graphics, this.image, srcX, srcY, width, height, x, y, 20, invert);
        }
    }

    public final void destroy() {
        this.srcRects = null;
        this.dstRects = null;
        this.tileIndices = null;
        this.tileImageData = null;
        this.tileImages = null;
        this.cachedImages = null;
        this.tileIndices = null;
        this.tileImageData = null;
        this.image = null;
        this.cachedImages = null;
    }

    /**
     * Returns the width that draw uses for this cell; getSrcY returns the height.
     */
    public final int getSrcX(int index) {
        return this.srcRects[index << 1];
    }

    public final int getSrcY(int index) {
        return this.srcRects[(index << 1) + 1];
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private Image[] tileImages;
    private boolean loaded;
    private Image image;

    private byte[] tileImageData;
    private short tileCount;

    private byte paletteCount;

    private short[] dstRects;

    private short cellCount;
    private static int[] crcTable;

    private boolean useRemap;

    private byte[] tileIndices;

    private short[] srcRects;

    private Image[] cachedImages;
    private int currentPalette;

    public int id = 0;
}
