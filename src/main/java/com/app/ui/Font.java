/*
 * Describes a font by face, style and size and caches one instance per combination. Ascent, height
 * and widths come from MIDPDevice.c.
 */
package com.app.ui;

import java.util.Hashtable;

import org.meteoroid.plugin.device.MIDPDevice;

public final class Font {
	public final static int FACE_SYSTEM = 0;
	public final static int FACE_MONOSPACE = 32;
	public final static int FACE_PROPORTIONAL = 64;
	public final static int STYLE_PLAIN = 0;
	public final static int STYLE_UNDERLINED = 4;
	public final static int STYLE_BOLD = 1;
	public final static int STYLE_ITALIC = 2;
	public final static int SIZE_MEDIUM = 0;
	public final static int SIZE_SMALL = 8;
	public final static int SIZE_LARGE = 16;
	public final static int FONT_STATIC_TEXT = 0;
	public final static int FONT_INPUT_TEXT = 1;
	private static final Font DEFAULT_FONT = new Font(FACE_SYSTEM, STYLE_PLAIN,
			SIZE_MEDIUM);
	/**
	 * Keyed by face + style + size; entries are never removed.
	 */
	private final static Hashtable<Integer, Font> fontCache = new Hashtable<Integer, Font>();
	private static Font[] defaultFonts = new Font[] { DEFAULT_FONT,
			DEFAULT_FONT };
	private int face;
	private int style;
	private int size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	public final static Font getDefaultFont() {
		return DEFAULT_FONT;
	}

	public static Font getFont(int face, int style, int size) {
		Font font = null;
		// With the defined constants, the three fields use separate bits (style 0 to 7, size 8 or
		// 16, face 32 or 64), so the sum equals their bitwise OR and is unique. For example, bold
		// italic large monospace gives 3 + 16 + 32 = 51.
		Integer key = style + size + face;
		if ((font = fontCache.get(key)) == null) {
			font = new Font(face, style, size);
			fontCache.put(key, font);
		}
		return font;
	}

	public final int getFace() {
		return this.face;
	}

	public final int getAscent() {
		return MIDPDevice.c.c(this);
	}

	public final int charWidth(char ch) {
		return MIDPDevice.c.a(this, ch);
	}

	public final int getHeight() {
		return MIDPDevice.c.d(this);
	}

	public final int getSize() {
		return this.size;
	}

	public final int getStyle() {
		return this.style;
	}

	@Override
	public final int hashCode() {
		// Uses the same sum as the getFont cache key.
		return this.style + this.size + this.face;
	}

	public final int stringWidth(String text) {
		return MIDPDevice.c.a(this, text);
	}
}
