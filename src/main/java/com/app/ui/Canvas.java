package com.app.ui;

public abstract class Canvas extends Displayable {
	protected Canvas() {
		super();
	}

	@Override
	public int getType() {
		return CANVAS;
	}

	protected abstract void paint(Graphics g);

	// Display paints at once when it is ready, or queues one repaint.
	public final void repaint() {
		Display.INSTANCE.repaint(this);
	}
}
