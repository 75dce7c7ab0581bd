// Stand-in for the emulator host's message bus (org.meteoroid.core.h), which no registry
// serves. Messages are delivered at once, on the caller's thread, to every handler.
package org.meteoroid.core;

import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public final class h {
	public interface a {
		boolean a(Message message);
	}

	private static final CopyOnWriteArrayList<a> handlers = new CopyOnWriteArrayList<a>();

	public static Message a(int what, Object obj, int arg1, int arg2) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		message.arg1 = arg1;
		message.arg2 = arg2;
		return message;
	}

	public static Message a(int what, Object obj) {
		return a(what, obj, 0, 0);
	}

	public static void a(a handler) {
		handlers.addIfAbsent(handler);
	}

	public static void b(Message message) {
		for (a handler : handlers) {
			handler.a(message);
		}
	}

	public static void b(int what, Object obj) {
		b(a(what, obj));
	}

	public static void V(int what) {
		b(a(what, null));
	}
}
