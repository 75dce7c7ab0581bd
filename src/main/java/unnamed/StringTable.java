/*
 * Loads a text resource into a Hashtable keyed by line number as a string. load skips the first
 * line and stores each later line under the current index; index is never reset, so a second load
 * continues the numbering. get returns the line or the default.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.enhance.MIDPHelper;

public final class StringTable {

	int index = 0;

	private Hashtable table = null;

	private static String readLine(InputStream input) {
		int n = 0;
		// A line longer than 1024 bytes overflows this buffer; the exception is swallowed and the
		// null return ends the load.
		byte[] buf = new byte[1024];
		try {
			while (true) {
				int value = input.read();
				byte c = (byte) value;
				switch (c) {
				case 10:
				case 13:
					break;
				default:
					buf[n++] = c;
					break;
				}
				// A line is kept only if it ends with LF; CR bytes are dropped, and reaching end
				// of stream returns null even with bytes buffered.
				if (value == 10) {
					return new String(buf, 0, n, "UTF-8");
				}
				if (value == -1) {
					return null; // EOF
				}
			}
		} catch (Exception e) {
			/* IGNORED */
		}
		return null;
	}

	public final String get(String key, String def) {
		String value = (String) table.get(key);
		return ((null != value) ? value : def);
	}

	public final void load(String filename) {
		table = new Hashtable();
		InputStream fstr = MIDPHelper.j(filename);
		try (DataInputStream in = new DataInputStream(fstr)) {
			String key;
			String line = readLine(in);
			while (true) {
				line = readLine(in);
				if (null == line) {
					break;
				}
				key = String.valueOf(index);
				table.put(key, line);
				index++;
			}
		} catch (Exception e) {
			/* IGNORED */
		}
	}
}
