/*
 * Base class for screens. It holds a title, a command list, a shown flag and the Display reference
 * that Display sets. aB passes each command to i.a and marks the screen shown. aJ passes each
 * command to i.b and, only if the screen was shown, runs onHide and clears the flag.
 */
package com.app.ui;

import android.util.Log;

import java.util.ArrayList;

import org.meteoroid.core.i;
import org.meteoroid.core.l;

public abstract class Displayable implements l.a {
	public final static int CANVAS = 0;
	public final static int GAMECANVAS = 1;
	public final static int FORM = 2;
	public final static int LIST = 3;
	public final static int TEXTBOX = 4;
	public final static int ALERT = 5;

	private String title;
	protected Display display = null;
	private boolean shown;
	private Ticker ticker = null;
	private int width = -1;
	private int height = -1;
	private ArrayList<Command> commands;

	public boolean repaintPending = false;

	protected void keyReleased(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void onHide() {
	}

	@Override
	public void aB() {
		for (Command command : commands) {
			i.a(command);
		}

		if (!shown) {
			shown = true;
		}
	}

	abstract public int getType();

	@Override
	public boolean aC() {
		return false;
	}

	Displayable() {
		super();
		commands = new ArrayList<Command>();
	}

	public final ArrayList<Command> getCommands() {
		return this.commands;
	}

	public final Ticker getTicker() {
		return this.ticker;
	}

	@Override
	public void aJ() {
		for (Command command : commands) {
			i.b(command);
		}

		if (shown) {
			try {
				// Exceptions from onHide are logged and not rethrown, so the shown flag is still
				// cleared.
				onHide();
			} catch (Exception e) {
				Log.w("Displayable", e);
			}

			shown = false;
		}
	}

	public final String getTitle() {
		return this.title;
	}

	public final boolean isShown() {
		return this.shown;
	}
}
