/*
 * Wraps a labelled Android Button and acts as its click listener. A click, or a call to aF, passes
 * code 44034 with this command to h.b. getId reports the stored priority.
 */
package com.app.ui;

import android.view.View;
import android.widget.Button;

import org.meteoroid.core.h;
import org.meteoroid.core.i;
import org.meteoroid.core.k;

public final class Command implements View.OnClickListener, i.c {
	public final static int SCREEN = 1;
	public final static int BACK = 2;
	public final static int CANCEL = 3;
	public final static int OK = 4;
	public final static int HELP = 5;
	public final static int STOP = 6;
	public final static int EXIT = 7;
	public static final int ITEM = 8;

	private int commandType;
	private int priority;
	private String label;
	private Button button;

	// the given type and priority are not used
	public Command(String label, int type, int priority) {
		this.label = label;
		this.commandType = OK;
		this.priority = 0;
		// The Button is built with k.getActivity() as its Context.
		this.button = new Button(k.getActivity());
		this.button.setText(label);
		this.button.setOnClickListener(this);
	}

	@Override
	public final String aD() {
		return this.label;
	}

	public final Button getButton() {
		return this.button;
	}

	@Override
	public final void aF() {
		h.b(h.a(44034, this));
	}

	@Override
	public final int getId() {
		return priority;
	}

	/**
	 * Sends the same message as aF, so a tap and that callback take the same path.
	 */
	@Override
	public final void onClick(View view) {
		h.b(h.a(44034, this));
	}
}
