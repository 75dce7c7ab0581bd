/*
 * Wraps an Android Bitmap made by one of two factories: from a byte range, or from a resource
 * stream that MIDPHelper.j opens. Data BitmapFactory cannot decode throws IllegalArgumentException
 * from the array factory and IOException from the resource factory. Width and height are read from
 * the bitmap.
 */
package com.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

public final class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		// BitmapFactory returns null instead of throwing, so this check turns null into the
		// exception.
		if (bitmap == null) {
			throw new IllegalArgumentException("Image data cannot be decoded");
		}
		return new Image(bitmap);
	}

	public static Image createImage(String name) throws IOException {
		InputStream in = MIDPHelper.j(name);
		if (in == null) {
			throw new IOException("No resource " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Resource " + name + " cannot be decoded");
			}
			return new Image(bitmap);
		} finally {
			// This runs both on success and after the decode failure above.
			in.close();
		}
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap.getHeight();
	}
}
