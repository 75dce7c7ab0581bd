// Stand-in for the emulator host's javax.microedition.rms.RecordStoreNotFoundException, which
// no registry serves.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
