/*
 * Holds one packed animation set read from a binary stream and draws its frames. An animation
 * index picks a run of two-short entries in sheetData through frameOffsets. Each entry's frame id
 * picks a run of packed cells in cellData through tileOffsets and tileCounts. Each cell names a
 * piece through pairData, drawn from a TileMap: drawLayer takes it from the static tiles array and
 * drawAnimated from GameMenu.menuIcons. advanceFrame steps a caller-owned pair of frame and tick.
 */
package unnamed;

import java.io.DataInputStream;

public final class MapData {
	/**
	 * Indexed by layer id through tileIndexMap; drawLayer skips null entries.
	 */
	public static TileMap[] tiles;

	// Short constants for common masks
	public static final int TILE_BITS = 7;
	public static final int MASK_10_BITS = (1 << 10) - 1; // 1023
	public static final int MASK_9_BITS_A = (1 << 9) - 1; // 511
	public static final int MASK_9_BITS_B = (1 << 9) - 1; // 511

	/**
	 * Cell layout in cellData: bits 28-30 transform flags, 18-27 pairData index, 9-17 signed x
	 * offset, 0-8 signed y offset.
	 */
	public static final byte SHIFT_HIGH = 28;
	public static final byte SHIFT_MID = 18;
	public static final byte SHIFT_LOW = 9;

	public static final byte FLAG_NONE = 0;
	public static final byte FLAG_A = 0x08;
	public static final byte FLAG_B = 0x08;

	public static final int LAYER_FIRST = 1;
	/**
	 * Five-bit width of the frame duration stored in bits 10-14 of a sheetData entry, as read by
	 * advanceFrame.
	 */
	public static final int MASK_31 = (1 << 5) - 1;
	public static final int MASK_1023_B = (1 << 10) - 1;

	public static final byte NIBBLE_MASK = 0x0F;
	public static final byte SHIFT_10 = 10;
	public static final byte ZERO_BYTE = 0;
	/**
	 * pairData entries hold a layer id in the high 16 bits and a cell id in the low 16.
	 */
	public static final int MASK_16_A = (1 << 16) - 1;
	public static final int MASK_16_B = (1 << 16) - 1;
	public static final byte SHIFT_16 = 16;
	public static final byte ZERO_BYTE_B = 0;
	public static final short ZERO_SHORT = 0;
	public static final short ONE_SHORT = 1;
	public static final byte ONE_BYTE = 1;
	public static final byte TWO_BYTE = 2;


	private short[] tileIndexMap;
	private byte[] tileData;
	/**
	 * Number of cells in each frame, indexed by frame id.
	 */
	private byte[] tileCounts;                                      // 数量
	/**
	 * Start of each frame's cells in cellData; rowCount + 1 entries.
	 */
	private short[] tileOffsets;
	private short cellCount;                                      // 内部元素数量
	private int[] cellData; 
	public short tileTotal;
	private byte[] tileTypeIndex; // typeData 的索引
	public byte[] frameCounts; // 每个动画帧数量
	private short[] visitedFlags;
	public short layerCount;
	public short[] layerIds;
	private short[][] layerCells;
	private short[][] layerExtras;
	private short pairCount; 
	private int[] pairData; // 键值对
	private short rowCount; // 点位
	/**
	 * Start in sheetData of each animation's entries; frame f of an animation sits at
	 * frameOffsets[anim] + 2f.
	 */
	public short[] frameOffsets; // 每个动画帧对应的index  长度是动画帧加一
	private short sheetCount;
	/**
	 * Two shorts per entry; the first holds the frame id in its low 10 bits and the duration in
	 * ticks in bits 10-14.
	 */
	public short[] sheetData;
	private short groupCount;
	private short groupCountB;
	private short[] groupData;
	private short[] groupDataB;
	private short typeCount;
	private byte[] typeData;

	
	/**
	 * The read order is the file format: each count is read just before its table, so moving any
	 * block misreads everything after it. Any failure, such as an early end of stream or a
	 * negative count, is rethrown unchecked through sneakyThrow.
	 */
	public static MapData load(DataInputStream in) {
		try {
			MapData dm = new MapData();
			short i;

			dm.layerCount = in.readShort(); 
			dm.layerIds = new short[dm.layerCount];
			dm.tileIndexMap = new short[dm.layerCount]; 
			dm.layerCells = new short[dm.layerCount][]; 
			dm.layerExtras = new short[dm.layerCount][];

			for (i = 0; i < dm.layerCount; i++) {
				dm.layerIds[i] = in.readShort();
				dm.tileIndexMap[i] = dm.layerIds[i];
			}

			for (i = 0; i < dm.layerCount; i++) {
				short size = in.readShort();
				dm.layerCells[i] = new short[size];
				for (short j = 0; j < size; j++) {
					dm.layerCells[i][j] = in.readShort();
				}
			}

			for (i = 0; i < dm.layerCount; i++) {
				// This count is a signed byte, so each layer holds at most 127 extras.
				byte size = in.readByte();
				dm.layerExtras[i] = new short[size]; 
				for (short j = 0; j < size; j++) {
					dm.layerExtras[i][j] = in.readShort();
				}
			}

			dm.pairCount = in.readShort();
			dm.pairData = new int[dm.pairCount];
			for (i = 0; i < dm.pairCount; i++) {
				dm.pairData[i] = in.readInt(); // 解析id（前两个字节）和压缩数据（后两个字节）
			}

			dm.rowCount = in.readShort();
			dm.tileData = new byte[dm.rowCount << 1];
			in.readFully(dm.tileData);

			dm.tileCounts = new byte[dm.rowCount];
			in.readFully(dm.tileCounts);

			dm.tileOffsets = new short[dm.rowCount + 1];
			for (i = 0; i < dm.tileOffsets.length; i++) {
				dm.tileOffsets[i] = in.readShort();
			}

			dm.cellCount = in.readShort();
			dm.cellData = new int[dm.cellCount];
			for (i = 0; i < dm.cellCount; i++) {
				dm.cellData[i] = in.readInt();
			}

			dm.tileTotal = in.readShort();
			dm.tileTypeIndex = new byte[dm.tileTotal];
			in.readFully(dm.tileTypeIndex);

			dm.frameCounts = new byte[dm.tileTotal];
			in.readFully(dm.frameCounts);

			dm.frameOffsets = new short[dm.tileTotal + 1];
			for (i = 0; i < dm.frameOffsets.length; i++) {
				dm.frameOffsets[i] = in.readShort();
			}

			dm.sheetCount = in.readShort();
			dm.sheetData = new short[dm.sheetCount << 1];
			for (i = 0; i < dm.sheetData.length; i++) {
				dm.sheetData[i] = in.readShort();
			}

			dm.groupCount = in.readShort();
			dm.groupCountB = in.readShort();
			dm.groupData = new short[dm.groupCount << 2]; 
			dm.groupDataB = new short[dm.groupCountB << 2]; 

			for (i = 0; i < dm.groupData.length; i++) {
				dm.groupData[i] = in.readShort();
			}
			for (i = 0; i < dm.groupDataB.length; i++) {
				dm.groupDataB[i] = in.readShort();
			}

			dm.typeCount = in.readShort();
			// Five-byte records. Bytes 0 to 3 are read by getTileId, getMoveSpeed, getTileDepth
			// and getTileOffset.
			dm.typeData = new byte[dm.typeCount * 5];
			in.readFully(dm.typeData);

			if (dm.visitedFlags == null) {
				dm.visitedFlags = new short[dm.layerCount];
			}

			return dm;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	
	// 绘制动画帧
	public final void drawLayer(com.app.ui.Graphics g, int anim, int frame, int x, int y, boolean facing) {
		// Example: an entry of 0x0C05 gives frame id 5 here and a duration of 3 ticks in
		// advanceFrame.
		int frameId = sheetData[frameOffsets[anim] + (frame << 1)];
		frameId &= MASK_10_BITS;


		for (int i = 0; i < tileCounts[frameId]; i++) {   //动画点位数量
			int p = tileOffsets[frameId] + i;    // 动画点位索引
			int mapId = (cellData[p] >> SHIFT_MID) & MASK_10_BITS;   //紧凑数据索引
			int dx = (cellData[p] >> SHIFT_LOW) & MASK_9_BITS_A;   // 动画偏移
			int dy = cellData[p] & MASK_9_BITS_A;   //动画偏移
			int flags = (cellData[p] >> SHIFT_HIGH) & ((1 << 3) - 1); 
			
			// 9 位有符号偏移的符号扩展
			if ((dx & (1 << 8)) != 0) {
				// Example: a raw dx of 0x1FE has bit 8 set, and setting every bit above bit 8
				// turns it into -2.
				dx |= ~((1 << 9) - 1);
			}
			if ((dy & (1 << 8)) != 0) {
				dy |= ~((1 << 9) - 1);
			}
			
			int layerId = (pairData[mapId] >> SHIFT_16) & MASK_16_A; 
			int cellId = pairData[mapId] & MASK_16_A;

			int layerIndex = 0;
			// The pair's layer id must appear in layerIds; otherwise layerIndex ends at layerCount
			// and the tileIndexMap lookup goes out of range.
			while (layerIndex < layerCount) {
				if (layerIds[layerIndex] == layerId) {
					break;
				}
				layerIndex++;
			}

			TileMap layer = tiles[tileIndexMap[layerIndex]];
			if (layer != null) {
				// Mirroring swaps flag values 0 and 4, swaps 2 and 5, and maps 1 to 6 and 3 to 7;
				// 6, 7 and other values stay as they are.
				if (facing) {
					// 翻转时换算变换方式
					switch (flags) {
					case 0:
						flags = 4;
						break;
					case 4:
						flags = 0;
						break;
					case 2:
						flags = 5;
						break;
					case 5:
						flags = 2;
						break;
					case 1:
						flags = 6;
						break;
					case 3:
						flags = 7;
						break;
					default:
						break;
					}
					// The x offset is negated and then shifted back by the value the layer returns
					// from getSrcY for flags 6 and 7, and from getSrcX otherwise.
					if (flags == 6 || flags == 7) {
						dx = -dx - layer.getSrcY(cellId);
					} else {
						dx = -dx - layer.getSrcX(cellId);
					}
				}
				layer.draw(g, cellId, x + dx, y + dy, 20, flags);
			}
		}
	}

	/**
	 * Draw a frame of animation 1 with the menu tiles and advance it.
	 * 
	 * @param g
	 *            Graphics context.
	 * @param idx
	 *            Ignored; animation 1 is always used.
	 * @param state
	 *            Frame state: current frame and tick.
	 * @param x
	 *            X-coordinate.
	 * @param y
	 *            Y-coordinate.
	 */
	public final void drawAnimated(com.app.ui.Graphics g, int idx, short[] state, int x, int y) {

		int frameSlot = 0;
		int frame = state[frameSlot];
		idx = 1;

		int frameId = sheetData[frameOffsets[idx] + (frame << 1)];
		frameId &= MASK_10_BITS;

		for (int i = 0; i < tileCounts[frameId]; i++) {
			int p = tileOffsets[frameId] + i;
			int mapId = (cellData[p] >> SHIFT_MID) & MASK_10_BITS;
			int dx = (cellData[p] >> SHIFT_LOW) & MASK_9_BITS_A;
			int dy = cellData[p] & MASK_9_BITS_A;
			int flags = (cellData[p] >> SHIFT_HIGH) & ((1 << 3) - 1);

			if ((dx & (1 << 8)) != 0) {
				dx |= ~((1 << 9) - 1);
			}
			if ((dy & (1 << 8)) != 0) {
				dy |= ~((1 << 9) - 1);
			}

			int layerId = (pairData[mapId] >> SHIFT_16) & MASK_16_A;
			int cellId = pairData[mapId] & MASK_16_A;

			int layerIndex = 0;
			TileMap layer = null;

			// Every layer id in the frame must match an entry of GameMenu.menuIcons, or layer
			// stays null and the draw call below throws.
			for (layerIndex = 0; layerIndex < GameMenu.menuIcons.length; layerIndex++) {
				if (GameMenu.menuIcons[layerIndex].id == layerId) {
					layer = GameMenu.menuIcons[layerIndex];
					break;
				}
			}

			layer.draw(g, cellId, x + dx, y + dy, 20, flags);
		}

		// Advances after drawing, so the next call shows the following tick or frame.
		advanceFrame((short) idx, state);
	}

	/**
	 * Advance layer animation frame.
	 * 
	 * @param anim
	 *            Animation index.
	 * @param state
	 *            Frame state: current frame and tick.
	 */
	public final void advanceFrame(short anim, short[] state) {
		state[1]++;
		// Example with a duration of 3: the tick goes 1, 2, 3, and at 3 it resets to 0 while the
		// frame moves on, wrapping to 0 at frameCounts[anim]. A duration of 0 moves one frame
		// every call.
		if (state[1] >= ((sheetData[frameOffsets[anim] + (state[0] << 1)] >> 10) & ((1 << 5) - 1))) {
			state[1] = 0;
			state[0]++;
			if (state[0] >= frameCounts[anim]) {
				state[0] = 0;
			}
		}
	}

	/**
	 * Sets one bit per layer id and per extra id in a caller-owned long bitset; id 70 sets bit 6
	 * of word 1. The array needs at least max id / 64 + 1 words.
	 */
	public final void markVisible(long[] visibility) {

		for (int i = 0; i < layerIds.length; i++) {
			// Mark the current layerId
			visibility[(int) (layerIds[i] / 64)] |= (1L << (layerIds[i] % 64));

			// Mark the extra layer ids as well
			for (int l = 0; l < layerExtras[i].length; l++) {
				long el = layerExtras[i][l];
				visibility[(int) (el / 64)] |= (1L << (el % 64));
			}
		}

	}

	/**
	 * Get an animation's move speed.
	 * 
	 * @param i
	 *            Animation index.
	 * @return Move speed.
	 */
	public final int getMoveSpeed(int i) {
		// Byte 1 of the five-byte type record picked by tileTypeIndex; the value is a signed byte,
		// -128 to 127.
		return typeData[tileTypeIndex[i] * 5 + 1];
	}

	/**
	 * Get tile id.
	 * 
	 * @param i
	 *            Tile index.
	 * @return Tile id.
	 */
	public final short getTileId(short i) {
		return (short) typeData[tileTypeIndex[i] * 5 + 0];
	}

	/**
	 * Get tile depth.
	 *
	 * @param i
	 *            Tile index.
	 * @return Depth.
	 */
   public final int getTileDepth(int i) {
		return typeData[tileTypeIndex[i] * 5 + 2];
	}

	/**
	 * Get tile offset.
	 *
	 * @param i
	 *            Tile index.
	 * @return Offset.
	 */
	public final int getTileOffset(int i) {
		return typeData[tileTypeIndex[i] * 5 + 3];
	}

	/**
	 * Only these tables are dropped. layerIds, layerExtras, tileOffsets and frameOffsets stay, so
	 * markVisible still works, while drawing, advanceFrame and the type getters fail after
	 * destroy.
	 */
	public final void destroy() {
		pairData = null;
		tileData = null;
		tileCounts = null;
		cellData = null;
		tileTypeIndex = null;
		frameCounts = null;
		sheetData = null;
		groupData = null;
		groupDataB = null;
		typeData = null;
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the Throwable is thrown as is; the return type only
		// lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
