/*
 * Loads one map from map.bin and draws it from three grids: a base tile grid drawn directly, an
 * overlay grid whose cells are queued in DrawQueue as sprite groups, and a collision grid read by
 * getLayerValue and getTileKind. loadMap seeks through four offset-indexed sections: maps, tile
 * sets chosen by layerIndex, overlay sets chosen by layerSel, and sprites. It loads into the
 * shared static sprites array only the sprites that the chosen sets use. drawLayer draws the
 * visible base tiles and queues overlay cells as TYPE_TILE_OPS entries, which
 * DrawQueue.drawEntries later hands to drawTileOps on GameState.currentMap. The view size in cells
 * is static and set by the last loadMap.
 */
package unnamed;

import java.io.DataInputStream;

public final class TileMap2 {
    public static final byte LAYER_SEVEN = 7;
    public static final byte ITEM_TWO = 2;
    public static final byte LAYER_NEG_TWO = -2;
    public static final byte LAYER_ZERO = 0;
    public static final byte LAYER_ONE = 1;
    public static final byte LAYER_TWO = 2;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    public static final byte FLAG_BIT_1 = 1;
    public static final byte FLAG_BIT_2 = 2;
    public static final byte FLAG_BIT_4 = 4;
    public static final byte FLAG_BIT_8 = 8;
    private static final int DEFAULT_OFFSET_X = 0;
    private static final int DEFAULT_OFFSET_Y = 0;
    /**
     * The view window in cells, rewritten by each drawLayer; after it returns, the row and column
     * bounds stay widened by the overlay margin.
     */
    private static int firstCol;
    private static int firstRow;
    private static int offsetX;
    private static int offsetY;
    private static int endCol;
    private static int endRow;
    /**
     * Shared sprite slots filled by loadMap; slots a map does not need keep whatever they held
     * before.
     */
    public static TileMap[] sprites;
    /**
     * Cells needed to cover a 240 by 320 view, plus one, set by loadMap.
     */
    private static byte viewCols;
    private static byte viewRows;

    private static com.app.ui.Image cachedImage = null;
    private static com.app.ui.Graphics cachedGraphics = null;

    private byte[] spriteRefs;       // pairs of (sprite index, frame index)
    private byte[] spriteFrames;     // tile index -> (spriteRefs pair index, transform)
    private byte animCount;
    private byte layerSel;
    private short[] overlayAnimIds;
    private short[][] overlayAnimFrames;
    private byte[] tileSpriteRefs;   // pairs of (sprite index, frame index)
    private byte[][] tileOps;       // groups of (tileSpriteRefs pair index, transform, x offset, y offset)
    private byte overlayAnimCount;
    private short mapWidth;
    private short mapHeight;
    private byte tileWidth;
    private byte tileHeight;
    private short pixelWidth;
    private short pixelHeight;
    private byte[] tileLayerA;       // Layer A: main tile grid
    private byte[] tileLayerB;       // Layer B: overlay tile grid
    private byte[] tileLayerC;       // Layer C: metadata/collision grid
    private byte layerIndex;
    private short[] animIds;
    private short[][] animFrames;

    /**
     * Each section starts with a count and count+1 offsets; the code skips to the chosen record,
     * reads it, then skips the rest of the section using the last offset, so a record's length
     * must match its offset difference. Any exception during the read makes the result null.
     */
    public static TileMap2 loadMap(int mapIndex) {
        TileMap2 tileMap = null;
        try (DataInputStream stream = MathUtil.openStream("map.bin")) {
            int i;
            int j;
            short animLen;
            // one bit per sprite that this map needs
            long[] bits = new long[GameState.spriteCount / 64 + 1];
            // This first offset table is read only to move past it; its values are not used.
            int[] offsets = new int[stream.readByte() + 1];
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = stream.readInt();
            }
            byte len = stream.readByte();
            int[] offsets2 = new int[len + 1];
            for (i = 0; i < offsets2.length; i++) {
                offsets2[i] = stream.readInt();
            }
            stream.skip(offsets2[mapIndex]);
            tileMap = new TileMap2();
            tileMap.mapWidth = stream.readShort();
            tileMap.mapHeight = stream.readShort();
            tileMap.tileWidth = stream.readByte();
            tileMap.tileHeight = stream.readByte();
            tileMap.pixelWidth = (short) (tileMap.mapWidth * tileMap.tileWidth);
            tileMap.pixelHeight = (short) (tileMap.mapHeight * tileMap.tileHeight);
            tileMap.layerIndex = stream.readByte();
            tileMap.layerSel = stream.readByte();
            // Each of the three grids holds one byte per cell, stored row by row.
            tileMap.tileLayerA = new byte[tileMap.mapWidth * tileMap.mapHeight];
            stream.readFully(tileMap.tileLayerA);
            tileMap.tileLayerB = new byte[tileMap.mapWidth * tileMap.mapHeight];
            stream.readFully(tileMap.tileLayerB);
            tileMap.tileLayerC = new byte[tileMap.mapWidth * tileMap.mapHeight];
            stream.readFully(tileMap.tileLayerC);
            stream.skip(offsets2[len] - offsets2[mapIndex + 1]);
            int len1 = stream.readByte() & 255;
            int[] offsets3 = new int[len1 + 1];
            for (i = 0; i < offsets3.length; i++) {
                offsets3[i] = stream.readInt();
            }
            stream.skip(offsets3[tileMap.layerIndex]);
            tileMap.animCount = stream.readByte();
            tileMap.animIds = new short[tileMap.animCount];
            tileMap.animFrames = new short[tileMap.animCount][];
            for (i = 0; i < tileMap.animCount; i++) {
                tileMap.animIds[i] = stream.readShort();
                // Marks the sprite id in the bit set: id 70 sets bit 6 of bits[1].
                bits[tileMap.animIds[i] / 64] |= 1L << tileMap.animIds[i] % 64;
            }
            for (i = 0; i < tileMap.animCount; i++) {
                tileMap.animFrames[i] = new short[animLen = stream.readShort()];
                for (j = 0; j < animLen; j++) {
                    tileMap.animFrames[i][j] = stream.readShort();
                }
            }
            // The count byte is read unsigned, so up to 255, and doubled because the entries are
            // byte pairs.
            tileMap.spriteRefs = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(tileMap.spriteRefs);
            tileMap.spriteFrames = new byte[(stream.readByte() & 255) << 1];
            stream.readFully(tileMap.spriteFrames);
            stream.skip(offsets3[len1] - offsets3[tileMap.layerIndex + 1]);
            byte len2 = stream.readByte();
            int[] offsets4 = new int[len2 + 1];
            for (i = 0; i < offsets4.length; i++) {
                offsets4[i] = stream.readInt();
            }
            stream.skip(offsets4[tileMap.layerSel]);
            tileMap.overlayAnimCount = stream.readByte();
            tileMap.overlayAnimIds = new short[tileMap.overlayAnimCount];
            tileMap.overlayAnimFrames = new short[tileMap.overlayAnimCount][];
            for (i = 0; i < tileMap.overlayAnimCount; i++) {
                tileMap.overlayAnimIds[i] = stream.readShort();
                bits[tileMap.overlayAnimIds[i] / 64] |= 1L << tileMap.overlayAnimIds[i] % 64;
            }
            for (i = 0; i < tileMap.overlayAnimCount; i++) {
                tileMap.overlayAnimFrames[i] = new short[animLen = stream.readShort()];
                for (j = 0; j < animLen; j++) {
                    tileMap.overlayAnimFrames[i][j] = stream.readShort();
                }
            }
            // Here the count byte is signed, and each tile op group is four bytes per entry.
            tileMap.tileSpriteRefs = new byte[stream.readByte() << 1];
            stream.readFully(tileMap.tileSpriteRefs);
            byte opsCount = stream.readByte();
            tileMap.tileOps = new byte[opsCount][];
            for (i = 0; i < opsCount; i++) {
                byte opsLen = stream.readByte();
                tileMap.tileOps[i] = new byte[opsLen << 2];
                stream.readFully(tileMap.tileOps[i]);
            }
            stream.skip(offsets4[len2] - offsets4[tileMap.layerSel + 1]);
            // Neighbouring sprite offsets give each sprite's size, so an unneeded sprite is
            // skipped by their difference.
            int[] offsets5 = new int[GameState.spriteCount + 1];
            for (i = 0; i < offsets5.length; i++) {
                offsets5[i] = stream.readInt();
            }
            // load only the sprites marked in bits, skip the rest
            for (i = 0; i < GameState.spriteCount; ++i) {
                if ((bits[i / 64] & 1L << i % 64) != 0L) {
                    sprites[i] = TileMap.read(stream);
                    if (DebugFlags.LOG_SPRITE_LOADS) {
                        System.out.print(i + ",");
                    }
                    continue;
                }
                stream.skip(offsets5[i + 1] - offsets5[i]);
            }
            // Cells needed to cover 240 by 320 pixels, rounded up, plus one for a partly shown
            // cell at the edge: tile width 32 gives 7, 8 after rounding, 9 in all.
            viewCols = (byte) (240 / tileMap.tileWidth);
            viewRows = (byte) (320 / tileMap.tileHeight);
            if (240 % tileMap.tileWidth != 0) {
                viewCols += 1;
            }
            if (320 % tileMap.tileHeight != 0) {
                viewRows += 1;
            }
            viewCols += 1;
            viewRows += 1;
        } catch (Exception e) {
            e.printStackTrace();
            tileMap = null;
        }
        return tileMap;
    }

    public static void clearCache() {
        cachedGraphics = null;
        cachedImage = null;
    }

    /**
     * Always reads the collision grid at the cell under pixel x, y; layer and rawLayer do not
     * change the result. Tile width 16 and x 35 give column 2. The point has to lie inside the
     * map, as it is not checked here.
     */
    public final int getLayerValue(byte layer, int x, int y, boolean rawLayer) {
        int row = y / tileHeight;
        int col = x / tileWidth;
        int pos = row * mapWidth + col;
        return tileLayerC[pos];
    }

    /**
     * x and y are cell coordinates, not pixels. Layer 0 accepts values below the number of
     * spriteFrames pairs and layer 1 values below the number of tileOps groups; too large a value
     * returns -1 and writes nothing, otherwise the cell index is returned. Example: 20 bytes of
     * spriteFrames allow 0 to 9 in layer 0.
     */
    public final short setLayerValue(byte layer, int x, int y, byte val) {
        int maxVal = 0;
        if (layer == 0) {
            maxVal = spriteFrames.length >> 1;
        } else if (layer == 1) {
            maxVal = tileOps.length;
        }

        short r = 0;
        if (val > --maxVal) {
            r = -1;
        } else {
            int pos = mapWidth * y + x;
            
            switch (layer) {
                case 0:
                    tileLayerA[pos] = val;
                    break;
                case 1:
                    tileLayerB[pos] = val;
                    break;
                case 2:
                    tileLayerC[pos] = val;
                    break;
            }
            
            r = (short) pos;
        }
        return r;
    }

    /**
     * x and y are the world pixel position of the view's top-left corner. Example: tile height 16
     * and y 40 give first row 2 and offsetY -8, so that row starts 8 pixels above the screen.
     */
    public final void drawLayer(com.app.ui.Graphics g, int x, int y) {
        TileMap2.firstRow = y / tileHeight;
        TileMap2.firstCol = x / tileWidth;
        TileMap2.endRow = TileMap2.firstRow + viewRows;
        TileMap2.endCol = TileMap2.firstCol + viewCols;
        offsetY = -(y % tileHeight);
        offsetX = -(x % tileWidth);
        // Local copies keep the unwidened window for the base pass and for the debug drawing
        // below.
        int firstRow = TileMap2.firstRow;
        int endRow = TileMap2.endRow;
        int firstCol = TileMap2.firstCol;
        int endCol = TileMap2.endCol;
        for(int row = firstRow; row < endRow; row++) {
            if(row < 0) continue;
            if(row >= mapHeight) break;
            int rowStart = row * mapWidth;
            for(int col = firstCol; col < endCol; col++) {
                if(col < 0) continue;
                if(col >= mapWidth) break;
                // Negative base cells are empty and draw nothing.
                if(tileLayerA[rowStart + col] >= 0) {
                    int tile = tileLayerA[rowStart + col] & 255;
                    int drawX = (col - firstCol) * tileWidth + offsetX;
                    int drawY = (row - firstRow) * tileHeight + offsetY;
                    if(tile != 255) {
                        // Two lookups: the cell value picks a spriteFrames pair that gives a
                        // spriteRefs pair index and a transform, and that spriteRefs pair gives
                        // the sprite and its frame.
                        int setIndex = spriteFrames[tile << 1] & 255;
                        int transform = spriteFrames[(tile << 1) + 1] & 255;
                        int refPos = setIndex << 1;
                        int spriteIndex = spriteRefs[refPos] & 255;
                        int frame = spriteRefs[refPos + 1] & 255;
                        sprites[spriteIndex].draw(g, frame, drawX, drawY, 20, transform);
                    }
                }
            }
        }
        // Screen positions below still use the unwidened first row and column, so margin cells get
        // off-screen coordinates.
        // overlay objects are queued over a wider margin than the visible tiles
        TileMap2.firstRow -= 4;
        TileMap2.endRow += 4;
        TileMap2.firstCol -= 4;
        TileMap2.endCol += 4;
        for(int row = TileMap2.firstRow; row < TileMap2.endRow; row++) {
            if(row < 0) continue;
            if(row >= mapHeight) break;
            int rowStart = row * mapWidth;
            for(int col = TileMap2.firstCol; col < TileMap2.endCol; col++) {
                if(col < 0) continue;
                if(col >= mapWidth) break;
                byte opsIndex = tileLayerB[rowStart + col];
                if(DebugFlags.DRAW_TILE_GRID) {
                    int gridX = (col - firstCol) * tileWidth + offsetX;
                    int gridY = (row - firstRow) * tileHeight + offsetY;
                    g.setColor(255);
                    g.drawRect(gridX, gridY, tileWidth, tileHeight);
                }
                if(DebugFlags.DRAW_COLLISION_VALUES) {
                    int textX = (col - firstCol) * tileWidth + offsetX;
                    int textY = (row - firstRow) * tileHeight + offsetY;
                    byte collisionValue = tileLayerC[mapWidth * row + col];
                    if(collisionValue > 0) {
                        g.setColor(65280);
                        String s = String.valueOf(collisionValue);
                        textX += 2;
                        textY += 2;
                        g.drawString(s, textX, textY, 0);
                    }
                }
                // Overlay cells are queued at depth 1 with their world pixel position, using the
                // current map's tile size, so drawEntries orders them by row.
                if(opsIndex >= 0) {
                    DrawQueue.addEntry(opsIndex, DrawQueue.TYPE_TILE_OPS, (short) (GameState.currentMap.tileWidth * col), (short) (GameState.currentMap.tileHeight * row), (short) 1);
                }
            }
        }
    }

    /**
     * Draws every four-byte entry of group opIndex: the first byte picks a tileSpriteRefs pair of
     * sprite and frame, the second is the draw transform, and the last two are signed pixel
     * offsets from x and y.
     */
    public final void drawTileOps(com.app.ui.Graphics g, int x, int y, int opIndex) {
        int count = tileOps[opIndex].length >> 2;
        for (int i = 0; i < count; i++) {
            int base = i << 2;
            byte refIndex = tileOps[opIndex][base];
            byte op = tileOps[opIndex][base + 1];
            byte xOffset = tileOps[opIndex][base + 2];
            byte yOffset = tileOps[opIndex][base + 3];
            int refPos = (refIndex & 255) << 1;
            byte spriteRawIdx = tileSpriteRefs[refPos];
            byte animId = tileSpriteRefs[refPos + 1];
            sprites[spriteRawIdx & 255].draw(g, animId & 255, x + xOffset, yOffset + y, 20, op);
        }
    }

    public final int getPixelWidth() {
        return pixelWidth;
    }

    public final int getPixelHeight() {
        return pixelHeight;
    }

    public final int getTileWidth() {
        return tileWidth;
    }

    public final int getTileHeight() {
        return tileHeight;
    }

    /**
     * Releases this map's arrays; the static sprites and view size stay, and the instance cannot
     * be drawn or queried afterwards.
     */
    public final void destroy() {
        tileLayerA = null;
        tileLayerB = null;
        tileLayerC = null;
        animIds = null;
        animFrames = null;
        spriteRefs = null;
        spriteFrames = null;
        overlayAnimIds = null;
        overlayAnimFrames = null;
        tileSpriteRefs = null;
        tileOps = null;
    }

    /**
     * Maps the collision value at pixel x, y to a kind: outside the map gives 3, values 1, 4, 5, 6
     * and 7 give 3, value 2 gives 1, value 3 gives 4, and any other value gives 0.
     */
    public final byte getTileKind(int x, int y) {
    	int kind = 3;
        if(x >= 0 && y >= 0 && x < pixelWidth && y < pixelHeight) {
            int pos = (y / tileHeight) * mapWidth + x / tileWidth;
            if(pos >= 0 && pos < tileLayerA.length) {
                byte mapValue = tileLayerC[pos];
                if(mapValue > 0) {
                    switch(mapValue) {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        return (byte) kind;
                    case 2:
                        return 1;
                    case 3:
                        return 4;
                    default:
                        break;
                    }
                }
                kind = 0;
            }
        }
        return (byte) kind;
    }
    
}
