// Stand-in for the emulator host's MIDP device (org.meteoroid.plugin.device.MIDPDevice), which
// no registry serves. It draws for real: a 240x320 back buffer painted through DeviceGraphics,
// copied to the front "screen" bitmap on each flush, which the launcher saves as PNG.
package org.meteoroid.plugin.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

import com.app.ui.Font;
import com.app.ui.Graphics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public final class MIDPDevice {
	private static final int WIDTH = 240;
	private static final int HEIGHT = 320;

	private final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas frontCanvas = new Canvas(front);
	private final Paint copyPaint = new Paint();
	private final DeviceGraphics graphics = new DeviceGraphics(back);

	public MIDPDevice() {
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	// The Graphics for one paint, in MIDP's starting state.
	public Graphics aV() {
		graphics.reset();
		return graphics;
	}

	// Flush: the back buffer becomes the screen.
	public void ex() {
		synchronized (front) {
			frontCanvas.drawBitmap(back, 0, 0, copyPaint);
		}
	}

	public void saveScreen(File file) throws IOException {
		synchronized (front) {
			OutputStream out = new FileOutputStream(file);
			try {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		}
	}

	// Key codes of the left (1) and right (2) soft keys.
	public static int aa(int softKey) {
		return softKey == 1 ? -6 : softKey == 2 ? -7 : 0;
	}

	// Font metrics.
	public static final class c {
		private static final HashMap<Font, Paint> paints = new HashMap<Font, Paint>();

		static synchronized Paint paint(Font font) {
			Paint paint = paints.get(font);
			if (paint == null) {
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Typeface family = font.getFace() == Font.FACE_MONOSPACE ? Typeface.MONOSPACE
						: font.getFace() == Font.FACE_PROPORTIONAL ? Typeface.SANS_SERIF
								: Typeface.DEFAULT;
				// MIDP's STYLE_BOLD and STYLE_ITALIC are Typeface's BOLD and ITALIC bits.
				paint.setTypeface(Typeface.create(family, font.getStyle() & 3));
				paint.setUnderlineText((font.getStyle() & Font.STYLE_UNDERLINED) != 0);
				// A 240x320 handset's small and medium fonts are both 12 px.
				paint.setTextSize(font.getSize() == Font.SIZE_LARGE ? 16 : 12);
				paints.put(font, paint);
			}
			return paint;
		}

		public static synchronized int c(Font font) {
			return -paint(font).getFontMetricsInt().ascent;
		}

		public static synchronized int d(Font font) {
			Paint.FontMetricsInt metrics = paint(font).getFontMetricsInt();
			return metrics.descent - metrics.ascent;
		}

		public static synchronized int a(Font font, char ch) {
			return a(font, String.valueOf(ch));
		}

		public static synchronized int a(Font font, String text) {
			return Math.round(paint(font).measureText(text));
		}
	}
}
