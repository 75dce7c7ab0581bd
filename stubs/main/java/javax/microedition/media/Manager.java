// Stand-in for the emulator host's javax.microedition.media.Manager, which no registry serves.
// Its players play nothing.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	public static Player createPlayer(InputStream stream, String type)
			throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("No stream for a " + type + " player");
		}
		stream.close();
		return new Player();
	}
}
