/*
 * The drawing methods here have empty bodies, and the clip and font getters return -1 or null, so
 * this class itself draws nothing. It stores a colour and a running translation.
 */
package com.app.ui;

public class Graphics {
	private int color;
	private int translateX = 0;
	private int translateY = 0;

	/**
	 * Anchor bits are combined with |; BitmapFont tests HCENTER, RIGHT, VCENTER, BOTTOM and
	 * BASELINE. DOTTED and SOLID are stroke styles, not anchors.
	 */
	public final static int BASELINE = 64;
	public final static int BOTTOM = 32;
	public final static int DOTTED = 1;
	public final static int HCENTER = 1;
	public final static int LEFT = 4;
	public final static int RIGHT = 8;
	public final static int SOLID = 0;
	public final static int TOP = 16;
	public final static int VCENTER = 2;

	/**
	 * Static, so every Graphics instance reuses this one buffer; drawChar clears it before each
	 * use.
	 */
	private static final StringBuffer textBuffer = new StringBuffer();

	public final void drawChar(char aChar, int x, int y, int anchor) {
		textBuffer.delete(0, textBuffer.length());
		textBuffer.append(aChar);
		drawString(textBuffer.toString(), x, y, anchor);
	}

	public int getClipX() {
		return -1;
	}

	public int getClipY() {
		return -1;
	}

	public int getClipWidth() {
		return -1;
	}

	public int getClipHeight() {
		return -1;
	}

	public Font getFont() {
		return null;
	}

	public final int getTranslateX() {
		return translateX;
	}

	public final int getTranslateY() {
		return translateY;
	}

	public void setFont(Font font) {
	}

	public void drawImage(Image image, int x, int y,
			int anchor) {
	}

	public void drawImageRegion(Image image, int xSrc, int ySrc,
			int width, int height, int transform, int xDest,
			int yDest, int anchor) {
	}

	public void drawString(String text, int x, int y, int anchor) {
	}

	public void drawRGB(int[] rgbData, int offset, int scanLength, int x,
			int y, int width, int height, boolean processAlpha) {
	}

	public void copyArea(int xSrc, int ySrc, int width, int height, int xDest,
			int yDest) {
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
	}

	public void resetClip() {
	}

	public void setClip(int x, int y, int width,
			int height) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void drawRect(int x, int y, int width, int height) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public final int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void translate(int x, int y) {
		// Offsets add up, so calling translate(5, 0) twice makes getTranslateX() return 10.
		translateX += x;
		translateY += y;
	}

	public void setStrokeStyle(int style) {
	}
}
