/*
 * Loads a one-bit-per-pixel glyph table from a resource and renders strings by setting pixels in
 * an ARGB buffer, which is then handed to Graphics.drawRGB. loadFont must run first: it fills the
 * static height, bytes-per-row, code list and glyph bytes that drawText and FontUtil read.
 * Characters below 127 are drawn half as wide as charHeight and all others at full width. drawText
 * keeps its working state in static fields.
 */
package com.app.font;

import com.app.ui.Graphics;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class BitmapFont {
	protected final static byte ANCHOR_NONE = -1;
	protected final static byte ANCHOR_LEFT = 0;
	protected final static byte ANCHOR_CENTER = 1;
	protected final static byte ANCHOR_RIGHT = 2;
	protected final static byte ANCHOR_BOTTOM = 3;

	private static String fontPath = "/font.bin";
	public static byte charHeight;
	public static byte rowBytes;
	private static short[] charCodes;
	private static byte[] glyphData;

	public static void loadFont() {
		InputStream fi = MIDPHelper.j(fontPath);
		DataInputStream di = new DataInputStream(fi);
		try {
			int i = 0;
			charHeight = di.readByte();
			// Bytes per glyph row is ceil(charHeight / 8). For example, height 12 gives (11 >> 3)
			// + 1 = 2, and height 8 gives 1.
			rowBytes = (byte) (((charHeight - 1) >> 3) + 1);
			int charCount = di.readShort();
			charCodes = new short[charCount];
			for (i = 0; i < charCount; i++) {
				charCodes[i] = di.readShort();
			}
			glyphData = new byte[charHeight * rowBytes * charCount];
			for (i = 0; i < charCount; i++) {
				// Each glyph takes rowBytes * charHeight consecutive bytes, stored in the same
				// order as charCodes.
				di.readFully(glyphData, i * rowBytes * charHeight, rowBytes * charHeight);
			}
			di.close();
		} catch (Exception e) {
			System.out.println("字库初始化失败！");
		}
	}

	protected final static void drawText(Graphics cvs, String text,
			int x, int y, int anchor, int color,
			int bgColor, byte flags) {
		if ((textLength = text.length()) != 0) {
			int widthCount = text.length() - 1;
			short totalWidth = 0;
			char ch;
			// Width pass. For example, with charHeight 16 the text "A中" is 8 + 16 = 24 pixels
			// wide.
			for (; widthCount >= 0; widthCount--) {
				ch = text.charAt(widthCount);
				if (ch < 127) {
					totalWidth += (charHeight >> 1);
				} else {
					totalWidth += charHeight;
				}
			}

			textWidth = totalWidth;
			int offsetH = 0;
			// HCENTER takes priority over RIGHT; with neither, the left edge stays at x.
			if ((anchor & Graphics.HCENTER) != 0) {
				offsetH = textWidth >> 1;
			} else if ((anchor & Graphics.RIGHT) != 0)
				offsetH = textWidth;
			x -= offsetH;
			int offsetV = 0;
			// BASELINE is handled like VCENTER and shifts the text up by half a glyph height.
			if ((anchor & Graphics.VCENTER) != 0) {
				offsetV = charHeight >> 1;
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				offsetV = charHeight;
			} else if ((anchor & Graphics.BASELINE) != 0) {
				offsetV = charHeight >> 1;
			}
			y -= offsetV;
			int area = textWidth * charHeight;
			pixelBuffer = null;
			// A fresh buffer starts all zero, which is fully transparent ARGB, and blit passes
			// processAlpha true, so unset pixels leave the target unchanged.
			pixelBuffer = new int[area];
			foregroundColor = toOpaqueColor(color);
			// the background colour argument is not used
			backgroundColor = toOpaqueColor(-1);

			offsetH = 0;
			for (int i = 0; i < textLength; i++) {
				ch = text.charAt(i);
				int chIndex = findCharIndex((short) ch);

				if (ch < 127) {
					widthCount = charHeight >> 1;
				} else {
					widthCount = charHeight;
				}
				// Bits are tested most significant first within each byte (128 >> (col & 7)). Each
				// set bit paints one pixel at this glyph's horizontal offset in the buffer.
				for (int row = charHeight - 1; row >= 0; row--) {
					for (int col = widthCount - 1; col >= 0; col--) {
						int dataIdx = charHeight * 2 * chIndex + rowBytes * row
								+ (col >> 3);
						if (((glyphData[dataIdx]) & (128 >> (col & 7))) != 0) {
							pixelBuffer[offsetH + textWidth * row + col] = foregroundColor;
						}
					}
				}
				offsetH += widthCount;
			}

			blit(cvs, pixelBuffer, 0, textWidth, x, y,
					textWidth, charHeight);
		}
	}

	/**
	 * Colours with a zero alpha byte are made opaque, so 0x00FF0000 becomes 0xFFFF0000; other
	 * colours pass through unchanged.
	 */
	private static final int toOpaqueColor(int color) {
		return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
	}

	private final static int findCharIndex(short code) {
		// Binary search, so charCodes must be in ascending order. Because + binds tighter than >>,
		// mid is (low + high) >> 1. An empty table returns -1.
		int low = 0, high = charCodes.length - 1, mid = -1;
		while (low <= high) {
			mid = low + high >> 1;
			if (charCodes[mid] == code) {
				break;
			}
			if (charCodes[mid] > code) {
				high = mid - 1;
			} else if (charCodes[mid] < code) {
				low = mid + 1;
			}
		}
		// on a miss this is the last probed index
		return mid;
	}

	private final static void blit(Graphics g, int[] rgb, int offset,
			int scanLength, int x, int y, int width, int height) {
		g.drawRGB(rgb, 0, scanLength, x,
				y, width, height, true);
	}

	private static int[] pixelBuffer;
	private static int foregroundColor;
	private static int backgroundColor;
	private static int textLength;
	private static int textWidth;

	private static final int[] PALETTE = { 0xFFBBFF00, 0xFFAAFF11, 0xFF99FF22,
			0xFF88FF33, 0xFF77FF44, 0xFF66FF55, 0xFF55FF66, 0xFF44FF77, 0xFF33FF88,
			0xFF22FF99, 0xFF11FFAA, 0xFF00FFBB };
}
