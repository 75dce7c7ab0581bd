/*
 * Holds the timeout and view that Display.setCurrent reads when an alert is shown.
 */
package com.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class Alert extends Widget {
	/**
	 * Display.setCurrent skips the l.c call for this value and uses getDefaultTimeout for any
	 * other value of zero or less.
	 */
	public final static int FOREVER = -2;

	public static int getDefaultTimeout() {
		return 2000;
	}

	public final static Command EMPTY_COMMAND = new Command("", Command.OK,
			0);
	private int timeout;
	private LinearLayout layout;

	protected static Context context = null;

	public final int getTimeout() {
		return this.timeout;
	}

	@Override
	public final View getView() {
		return this.layout;
	}

	@Override
	public final int getType() {
		return ALERT;
	}
}
