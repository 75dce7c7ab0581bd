// Stand-in for the emulator host's Nokia DirectGraphics (com.nokia.mid.ui), which no registry
// serves. The device's Graphics implements it.
package com.nokia.mid.ui;

public interface DirectGraphics {
	// Fills the polygon with an ARGB colour (the alpha byte makes it translucent).
	void a(int[] xPoints, int[] yPoints, int argbColor);
}
