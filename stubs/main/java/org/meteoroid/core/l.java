// Stand-in for the emulator host's view manager (org.meteoroid.core.l), which no registry
// serves. It tracks the shown Displayable; the screen itself is the device's bitmap. Alerts
// are not shown (the stand-in has no dialogs).
package org.meteoroid.core;

import android.view.View;

public final class l {
	public interface a {
		void aB();

		boolean aC();

		void aJ();
	}

	private static a current;

	// Shows a view: the old one is hidden, the new one shown, and Display takes it as
	// current (message 23041).
	public static void a(a view) {
		if (current != null && current != view) {
			current.aJ();
		}
		current = view;
		view.aB();
		h.b(23041, view);
	}

	// Display has switched views itself; only the host's record follows.
	public static void b(a view) {
		current = view;
	}

	public static void a(String title, String message, View view,
			boolean cancelable, Runnable onDismiss) {
	}

	// Dismisses the alert after timeout ms.
	public static void c(int timeout) {
	}

	// Dismisses the alert.
	public static void el() {
	}
}
