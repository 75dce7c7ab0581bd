// Stand-in for the emulator host's javax.microedition.rms.RecordStore, which no registry
// serves. A store is one file in the folder System.getProperty("rms.dir", "target/rms"),
// written on every change, so its records outlive the process. Record ids start at 1.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class RecordStore {
	private final File file;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();
	private boolean open = true;

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * Each call builds a new object from the file, unlike MIDP, which returns the already open
	 * store of that name.
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreException {
		File dir = new File(System.getProperty("rms.dir", "target/rms"));
		RecordStore store = new RecordStore(
				new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".rms"));
		try {
			if (store.file.exists()) {
				DataInputStream in = new DataInputStream(new FileInputStream(store.file));
				try {
					for (int n = in.readInt(); n > 0; n--) {
						byte[] record = new byte[in.readInt()];
						in.readFully(record);
						store.records.add(record);
					}
				} finally {
					in.close();
				}
			} else if (createIfNecessary) {
				dir.mkdirs();
				store.write();
			} else {
				throw new RecordStoreNotFoundException("No record store " + name);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return store;
	}

	public int getNumRecords() throws RecordStoreException {
		checkOpen();
		return records.size();
	}

	// A copy of the record; null for an empty one.
	public byte[] getRecord(int id) throws RecordStoreException {
		checkId(id);
		byte[] record = records.get(id - 1);
		return record.length == 0 ? null : record.clone();
	}

	public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
		checkOpen();
		records.add(copy(data, offset, length));
		write();
		return records.size();
	}

	public void setRecord(int id, byte[] data, int offset, int length)
			throws RecordStoreException {
		checkId(id);
		records.set(id - 1, copy(data, offset, length));
		write();
	}

	public void closeRecordStore() throws RecordStoreException {
		checkOpen();
		// One call shuts it here; MIDP keeps a store open until it is closed as often as opened.
		open = false;
	}

	private static byte[] copy(byte[] data, int offset, int length) {
		byte[] record = new byte[length];
		if (length > 0) {
			System.arraycopy(data, offset, record, 0, length);
		}
		return record;
	}

	private void checkOpen() throws RecordStoreException {
		if (!open) {
			throw new RecordStoreException("Record store is closed");
		}
	}

	private void checkId(int id) throws RecordStoreException {
		checkOpen();
		// A bad id throws a plain RecordStoreException here, where MIDP throws its
		// InvalidRecordIDException subclass.
		if (id < 1 || id > records.size()) {
			throw new RecordStoreException("No record " + id);
		}
	}

	private void write() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (byte[] record : records) {
					out.writeInt(record.length);
					out.write(record);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
