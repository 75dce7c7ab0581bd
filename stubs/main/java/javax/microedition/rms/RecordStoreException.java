// Stand-in for the emulator host's javax.microedition.rms.RecordStoreException, which no
// registry serves.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
