package com.app.game;

import com.app.ui.Canvas;

public abstract class GameCanvas extends Canvas {
	// MIDP's UP_PRESSED, DOWN_PRESSED, LEFT_PRESSED, RIGHT_PRESSED, FIRE_PRESSED
	// for Nokia's key codes -1 to -5.
	private final static int[] KEY_BITS = { 1 << 1, 1 << 6, 1 << 2, 1 << 5,
			1 << 8 };

	private int keyStates;

	protected GameCanvas() {
		super();
	}

	@Override
	public int getType() {
		return GAMECANVAS;
	}

	// state 0 is a press, 1 a release.
	public final void updateKeyState(int state, int keyCode) {
		if (keyCode < -5 || keyCode > -1) {
			return;
		}
		int bit = KEY_BITS[-keyCode - 1];
		if (state == 0) {
			keyStates |= bit;
		} else {
			keyStates &= ~bit;
		}
	}
}
