// Stand-in for the emulator host's MIDlet base (javax.microedition.midlet.MIDlet), which no
// registry serves. The launcher calls q() to start and w() to destroy.
package javax.microedition.midlet;

public abstract class MIDlet {
	protected MIDlet() {
	}

	// startApp
	public abstract void q();

	// destroyApp
	public abstract void w();
}
