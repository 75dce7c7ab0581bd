// Stand-in for the emulator host's javax.microedition.media.Player, which no registry serves.
// It keeps MIDP's states and plays nothing.
package javax.microedition.media;

public final class Player {
	private static final int CLOSED = 0;
	private static final int UNREALIZED = 100;
	private static final int REALIZED = 200;
	private static final int PREFETCHED = 300;
	private static final int STARTED = 400;

	private int state = UNREALIZED;

	Player() {
	}

	// realize
	public void aW() throws MediaException {
		if (state < REALIZED) {
			state = REALIZED;
		}
	}

	// prefetch
	public void aX() throws MediaException {
		if (state < PREFETCHED) {
			state = PREFETCHED;
		}
	}

	public int getState() {
		return state;
	}

	public void setLoopCount(int count) {
		if (state == STARTED) {
			throw new IllegalStateException("Player is started");
		}
	}

	public void start() throws MediaException {
		// Starting a closed player revives it here, whereas MIDP throws IllegalStateException.
		state = STARTED;
	}

	public void stop() throws MediaException {
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void close() {
		state = CLOSED;
	}
}
