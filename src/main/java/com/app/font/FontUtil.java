/*
 * Thin helpers over BitmapFont. They give per-character widths under its half-or-full rule and
 * draw text with a fixed background and flags.
 */
package com.app.font;

import com.app.ui.Graphics;

public final class FontUtil {
	public final static byte CELL_WIDTH_LARGE = 15;
	public final static byte CELL_HEIGHT_LARGE = 15;
	public final static byte CELL_WIDTH_SMALL = 7;
	public final static byte CELL_HEIGHT_SMALL = 7;

	/**
	 * For example, charHeight 12 gives 6 for 'A' and 12 for any code of 127 or above.
	 */
	public final static byte getCharWidth(char ch) {
		return ch < 127 ? (byte) (BitmapFont.charHeight >> 1)
				: (byte) BitmapFont.charHeight;
	}

	public static void drawText(Graphics g, String text,
			int x, int y, int anchor, int color) {
		BitmapFont.drawText(g, text, x, y,
				anchor, color, -1, (byte) 0);
	}
}
