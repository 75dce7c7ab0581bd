/*
 * Singleton that tracks the current Displayable, switches screens and routes painting and key
 * input to it. The canvas-to-canvas path of setCurrent passes code 23041 to h.b, and a(Message)
 * handles that code by making the displayable current. Codes 44287 and 40965 trigger a paint while
 * a canvas is current. The ready flag is cleared during a paint so that repaint requests are
 * deferred, and waitingForShow stays set from a screen change until the next key or pointer press.
 */
package com.app.ui;

import android.os.Message;
import android.util.Log;

import com.app.game.GameCanvas;

import javax.microedition.midlet.MIDlet;

import org.meteoroid.core.a;
import org.meteoroid.core.c;
import org.meteoroid.core.h;
import org.meteoroid.core.l;
import org.meteoroid.plugin.device.MIDPDevice;

public final class Display implements h.a {
	public final static int CHOICE_GROUP_ELEMENT = 2;
	public final static int COLOR_BACKGROUND = 0;
	public final static int COLOR_FOREGROUND = 1;
	public final static int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public final static int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public final static int COLOR_BORDER = 4;
	public final static int COLOR_HIGHLIGHTED_BORDER = 5;
	public final static int LIST_ELEMENT = 1;
	public final static int ALERT = 3;
	private static Displayable current = null;
	public static final String LOG_TAG = "Display";

	/**
	 * Created when the class loads. getInstance records the MIDlet only when it is non-null and
	 * always returns this instance.
	 */
	public static final Display INSTANCE = new Display();
	private Message repaintMessage;
	private static volatile int repaintCount;
	private volatile boolean ready;
	private static MIDlet midlet;
	private boolean waitingForShow;

	private Display() {
		ready = true;
		repaintMessage = h.a(44035,
				null, 0, -13295);
		h.a(this);
	}

	public static Display getInstance(MIDlet midletInstance) {
		if (midletInstance != null)
			midlet = midletInstance;
		return INSTANCE;
	}

	private final void paint(Canvas canvas) {
		// ready stays false through the device calls after the paint as well. Exceptions from
		// canvas.paint are logged, so ready is restored.
		ready = false;
		try {
			canvas.paint(((MIDPDevice) c.Cx).aV());
		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception in paint!" + e);
			e.printStackTrace();
		}
		((MIDPDevice) c.Cx).ex();
		ready = true;
	}

	public static void dispatchCommand(Command command) {
		if (current != null) {
			current.getTicker();
		}
	}

	public static void yieldThread() {
		Thread.yield();
	}

	private static boolean isCanvasCurrent() {
		return (current != null)
				&& ((current.getType() == Displayable.CANVAS) || (current
						.getType() == Displayable.GAMECANVAS));
	}

	public static void pollKeys(int mKeyCode, int state) {
		if (current != null) {
		}
	}

	/**
	 * Returns at once for the same displayable, and a null argument does nothing. An Alert goes to
	 * l.a and does not become current. Otherwise only a switch from canvas to canvas hides the old
	 * screen and installs the new one here; every other case hands d to l.a.
	 */
	public final void setCurrent(Displayable d) {
		if (d == current) {
			return;
		}
		if (d != null) {
			if (d.getType() == Displayable.ALERT) {
				Alert alert = (Alert) d;
				int timeout = alert.getTimeout();
				l.a(alert.getTitle(), null,
						alert.getView(), false, null);
				// For example, a timeout of 0 or -1 uses 2000, while FOREVER (-2) skips the call.
				if (timeout != Alert.FOREVER)
					l.c(timeout > 0 ? timeout : Alert
							.getDefaultTimeout());
			} else {
				if (current != null) {
					if (current.getType() == Displayable.ALERT) {
						l.el();
					}

					if (current.isShown()) {
						current.display = null;
					}

					// Handle sending show and hide notify messages
					if ((current != null)
							&& ((current.getType() == Displayable.CANVAS) || (current
									.getType() == Displayable.GAMECANVAS))
							&& ((d.getType() == Displayable.CANVAS) || (d
									.getType() == Displayable.GAMECANVAS))) {
						// The old screen is hidden first (i.b for its commands, then onHide), and
						// only after that does d become current and get aB.
						current.aJ();
						d.display = Display.INSTANCE;
						l.b(d);
						current = d;
						d.aB();
						// Register this displayable as the current active one.
						h.b(23041, d);		
					} else {
						l.a(d);
						return;
					}
				} else {
					l.a(d);
				}
			}
		}
	}

	@Override
	public final boolean a(Message message) {
		boolean handled = false;
		// A paint request that arrives mid-paint is dropped, which lowers the count that repaint
		// raised.
		if (((message.what == 44287)
				|| (message.what == 40965))
				&& (isCanvasCurrent())) {
			if (ready) {
				paint((Canvas) current);
			} else {
				if (repaintCount > 0) {
					repaintCount -= 1;
				}
				return handled;
			}
		} else if (message.what == 23041) {
			if (message.obj != null
					&& message.obj instanceof Displayable) {
				// Any Displayable carried by 23041 becomes current, but only a plain CANVAS is
				// repainted at once.
				current = (Displayable) message.obj;
				current.display = this;
				waitingForShow = true;
				if (current.getType() == Displayable.CANVAS) {
					repaint((Canvas) current);
				}
			}
		} else if (message.what == 44035) {
			if (message.obj != null) {
				((Runnable) message.obj).run();
			}
			// Only 44035 reports the message as handled.
			handled = true;
		}
		return handled;
	}

	public final void repaint(Canvas canvas) {
		// Paints synchronously when idle. During a paint, h.V(44287) is called only while
		// repaintCount is 1 or less, so at most two deferred requests are counted.
		if (isCanvasCurrent() && canvas == current) {
			if (ready) {
				repaintCount = 0;
				paint(canvas);
			} else if (repaintCount <= 1) {
				h.V(44287);
				repaintCount += 1;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (waitingForShow)
			waitingForShow = false;
		if ((current != null) && (a.dB())) {
			// The key MIDPDevice.aa(1) dispatches the first command, and aa(2) dispatches the
			// second if there is one. The key still reaches the displayable afterwards.
			if (!current.getCommands().isEmpty()) {
				if (keyCode == MIDPDevice.aa(1)) {
					dispatchCommand(current.getCommands()
							.get(0));
				} else if (current.getCommands().size() > 1
						&& keyCode == MIDPDevice.aa(2)) {
					dispatchCommand(current.getCommands().get(1));
				}
			}

			// GameCanvas key state is updated before the displayable sees the key, with 0 for a
			// press and 1 for a release.
			if (current.getType() == Displayable.GAMECANVAS) {
				((GameCanvas) current).updateKeyState(0, keyCode);
			}
			current.keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (waitingForShow)
			return;
		if ((current != null) && (a.dB())) {
			if (current.getType() == Displayable.GAMECANVAS) {
				((GameCanvas) current).updateKeyState(1, keyCode);
			}
			current.keyReleased(keyCode);
		}
	}

	public final synchronized void pointerPressed(int x, int y) {
		if (waitingForShow)
			waitingForShow = false;
		if ((current != null) && (a.dB())) {
			try {
			} catch (Exception e) {
			}
		}
	}

	public final synchronized void pointerReleased(int x, int y) {
		if (waitingForShow)
			return;
		if ((current != null) && (a.dB())) {
			try {
			} catch (Exception e) {
			}
		}
	}

	public final synchronized void pointerDragged(int x, int y) {
		if (waitingForShow)
			return;
		if ((current != null) && (a.dB())) {
			try {
			} catch (Exception e) {
			}
		}
	}

	public final void keyRepeated(int keyCode) {
		if ((waitingForShow) || (current == null) || (!a.dB()))
			return;
	}
}
