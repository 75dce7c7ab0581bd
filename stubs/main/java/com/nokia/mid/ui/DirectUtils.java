// Stand-in for the emulator host's Nokia DirectUtils (com.nokia.mid.ui), which no registry
// serves.
package com.nokia.mid.ui;

import com.app.ui.Graphics;

public final class DirectUtils {
	public static DirectGraphics d(Graphics g) {
		return (DirectGraphics) g;
	}
}
