// Stand-in for the emulator host's resource helper (javax.microedition.enhance.MIDPHelper),
// which no registry serves. Resources are on the class path.
package javax.microedition.enhance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MIDPHelper {
	// The resource at an absolute path ("/font.bin") read whole, as a device's resource stream
	// that never reads or skips short; null when there is none.
	public static InputStream j(String path) {
		try (InputStream in = MIDPHelper.class.getResourceAsStream(path)) {
			return in == null ? null : new ByteArrayInputStream(in.readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}
}
