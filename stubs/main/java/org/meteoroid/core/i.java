// Stand-in for the emulator host's command menu (org.meteoroid.core.i), which no registry
// serves. The stand-in host shows no menu: commands reach the game through the soft keys
// (Display.keyPressed).
package org.meteoroid.core;

public final class i {
	public interface c {
		String aD();

		void aF();

		int getId();
	}

	// A shown Displayable offers its command.
	public static void a(c command) {
	}

	// A hidden Displayable takes its command back.
	public static void b(c command) {
	}
}
