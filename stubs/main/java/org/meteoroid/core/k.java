// Stand-in for the emulator host's activity holder (org.meteoroid.core.k), which no
// registry serves. The launcher sets the activity.
package org.meteoroid.core;

import android.app.Activity;

public final class k {
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity hostActivity) {
		activity = hostActivity;
	}
}
