// Stand-in for the emulator host's application state (org.meteoroid.core.a), which no
// registry serves. The stand-in host never pauses the app.
package org.meteoroid.core;

public final class a {
	// Whether the app is active (in the foreground).
	public static boolean dB() {
		return true;
	}
}
