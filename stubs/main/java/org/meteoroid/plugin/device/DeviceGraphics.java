// Stand-in for the emulator host's MIDP Graphics (part of the device plug-in, which no
// registry serves): com.app.ui.Graphics drawn for real on an android.graphics.Canvas.
package org.meteoroid.plugin.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.app.ui.Font;
import com.app.ui.Graphics;
import com.app.ui.Image;
import com.nokia.mid.ui.DirectGraphics;

final class DeviceGraphics extends Graphics implements DirectGraphics {
	private final Canvas canvas;
	private final int width;
	private final int height;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint text = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	// The game sets no font, so text is in the default one.
	private final Font font = Font.getDefaultFont();
	// the clip in screen coordinates
	private int clipX, clipY, clipWidth, clipHeight;

	DeviceGraphics(Bitmap target) {
		canvas = new Canvas(target);
		width = target.getWidth();
		height = target.getHeight();
		fill.setAntiAlias(false);
		fill.setStyle(Paint.Style.FILL);
		stroke.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(0);
		bitmapPaint.setFilterBitmap(false);
		canvas.save();
		reset();
	}

	// MIDP's state at the start of a paint: black, no translation, the whole screen as clip.
	void reset() {
		translate(-getTranslateX(), -getTranslateY());
		setColor(0);
		setClip(0, 0, width, height);
	}

	@Override
	public void setColor(int color) {
		super.setColor(color & 0xFFFFFF);
		fill.setColor(0xFF000000 | color);
		stroke.setColor(0xFF000000 | color);
	}

	@Override
	public void translate(int x, int y) {
		super.translate(x, y);
		canvas.translate(x, y);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		clipX = x + getTranslateX();
		clipY = y + getTranslateY();
		clipWidth = width;
		clipHeight = height;
		canvas.restoreToCount(1);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
		canvas.translate(getTranslateX(), getTranslateY());
	}

	@Override
	public int getClipX() {
		return clipX - getTranslateX();
	}

	@Override
	public int getClipY() {
		return clipY - getTranslateY();
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			canvas.drawRect(x, y, x + width, y + height, fill);
		}
	}

	// The outline covers width + 1 by height + 1 pixels.
	@Override
	public void drawRect(int x, int y, int width, int height) {
		if (width >= 0 && height >= 0) {
			canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, stroke);
		}
	}

	// MIDP's angles go counter-clockwise from 3 o'clock, Android's clockwise.
	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true,
				fill);
	}

	/**
	 * This stub never checks the anchor. VCENTER is ignored and the text is drawn as if anchored
	 * at TOP, and other illegal anchors are drawn too. MIDP's drawString throws
	 * IllegalArgumentException for VCENTER and for any anchor that is not legal.
	 */
	@Override
	public void drawString(String str, int x, int y, int anchor) {
		text.set(MIDPDevice.c.paint(font));
		text.setColor(0xFF000000 | getColor());
		int textWidth = Math.round(text.measureText(str));
		int ascent = MIDPDevice.c.c(font);
		if ((anchor & HCENTER) != 0) {
			x -= textWidth / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= textWidth;
		}
		if ((anchor & BOTTOM) != 0) {
			y -= MIDPDevice.c.d(font) - ascent;
		} else if ((anchor & BASELINE) == 0) {
			// TOP, and anchor 0
			y += ascent;
		}
		canvas.drawText(str, x, y, text);
	}

	// Transforms: 0 none, 1 mirror rot180, 2 mirror, 3 rot180, 4 mirror rot270, 5 rot90,
	// 6 rot270, 7 mirror rot90 (MIDP's Sprite.TRANS_ values).
	@Override
	public void drawImageRegion(Image image, int xSrc, int ySrc, int width, int height,
			int transform, int xDest, int yDest, int anchor) {
		if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0
				|| xSrc + width > image.getWidth() || ySrc + height > image.getHeight()
				|| transform < 0 || transform > 7) {
			throw new IllegalArgumentException("Region " + xSrc + "," + ySrc + " " + width + "x"
					+ height + " transform " + transform + " outside image "
					+ image.getWidth() + "x" + image.getHeight());
		}
		int w = width, h = height;
		// (u, v) in the region goes to (a u + b v + c, d u + e v + f)
		float a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		switch (transform) {
		case 1:
			e = -1;
			f = h;
			break;
		case 2:
			a = -1;
			c = w;
			break;
		case 3:
			a = -1;
			c = w;
			e = -1;
			f = h;
			break;
		case 4:
			a = 0;
			b = 1;
			d = 1;
			e = 0;
			break;
		case 5:
			a = 0;
			b = -1;
			c = h;
			d = 1;
			e = 0;
			break;
		case 6:
			a = 0;
			b = 1;
			d = -1;
			e = 0;
			f = w;
			break;
		case 7:
			a = 0;
			b = -1;
			c = h;
			d = -1;
			e = 0;
			f = w;
			break;
		}
		if (transform >= 4) {
			w = height;
			h = width;
		}
		// The anchor is not checked here. BASELINE is ignored, and a pair such as HCENTER|RIGHT is
		// drawn with HCENTER winning. MIDP's drawImageRegion throws IllegalArgumentException for
		// an anchor that is not legal.
		if ((anchor & HCENTER) != 0) {
			xDest -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			xDest -= w;
		}
		if ((anchor & VCENTER) != 0) {
			yDest -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			yDest -= h;
		}
		values[0] = a;
		values[1] = b;
		values[2] = c + xDest;
		values[3] = d;
		values[4] = e;
		values[5] = f + yDest;
		values[6] = 0;
		values[7] = 0;
		values[8] = 1;
		matrix.setValues(values);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(image.getBitmap(), new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
				new Rect(0, 0, width, height), bitmapPaint);
		canvas.restore();
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int argb = rgbData[offset + row * scanlength + col];
				pixels[row * width + col] = processAlpha ? argb : argb | 0xFF000000;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(bitmap, x, y, bitmapPaint);
		bitmap.recycle();
	}

	// DirectGraphics: fills the polygon with an ARGB colour.
	@Override
	public void a(int[] xPoints, int[] yPoints, int argbColor) {
		int n = Math.min(xPoints.length, yPoints.length);
		if (n < 3) {
			return;
		}
		Path path = new Path();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < n; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		path.close();
		Paint paint = new Paint();
		paint.setColor(argbColor);
		canvas.drawPath(path, paint);
	}
}
