/*
 * Decodes one block from a binary stream: a UTF block name, a signed byte entry count, then for
 * each entry a UTF name, a UTF type word and a three-level array of that type. The type word is
 * lower-cased and matched against six names, each mapped to a TYPE_ constant that is stored with
 * the entry. Every array is read in two passes: first one row count per first-level slot, then one
 * skipped short, then each row as a short length followed by its elements.
 */
package com.app.data;

import java.io.DataInputStream;

public final class DataParser {
	/**
	 * Type codes stored in each DataEntry. The words string, boolean, byte, short, int and long
	 * map to 0 through 5.
	 */
	public final static byte TYPE_STRING = 0;
	public final static byte TYPE_BOOLEAN = 1;
	public final static byte TYPE_BYTE = 2;
	public final static byte TYPE_SHORT = 3;
	public final static byte TYPE_INT = 4;
	public final static byte TYPE_LONG = 5;

	/**
	 * Returns null for a null stream, or for an entry whose type word matches none of the six
	 * names; in that second case the rest of the stream is left unread.
	 */
	public static DataBlock read(DataInputStream d) {
		if (d != null) {
			try {
				String blockName;
				DataEntry[] entries;
				{
					blockName = d.readUTF();
					// This is a signed byte, so counts above 127 read as negative and the array
					// allocation then throws NegativeArraySizeException.
					byte entrycount = d.readByte();
					entries = new DataEntry[entrycount];
					for (int i = 0; i < entrycount; i++) {
						String name = d.readUTF();
						String type = d.readUTF().toLowerCase();

						byte typeinteger = -1;
						Object data = null;
						// The slot count is read before the type check, so it is consumed even
						// when the type is unknown.
						short schunk = d.readShort();
						if (type.equals("string")) {
							typeinteger = TYPE_STRING;
							String[][][] strings = null;
							// Pass one reads one short per slot as its row count. For example,
							// schunk 2 with counts 3 and 1 gives rows [3][] and [1][], so pass two
							// then reads four length-prefixed rows.
							strings = new String[schunk][][];
							for (int i2 = 0; i2 < strings.length; i2++) {
								short rowCount = d.readShort();
								strings[i2] = new String[rowCount][];
							}

							// value not used by this reader
							d.readShort();
							// Pass two visits the rows in slot order. Each row is a short length
							// followed by that many UTF strings.
							for (int i2 = 0; i2 < strings.length; i2++) {
								for (int i3 = 0; i3 < strings[i2].length; i3++) {
									short length = d.readShort();
									strings[i2][i3] = new String[length];
									for (int i4 = 0; i4 < strings[i2][i3].length; i4++) {
										strings[i2][i3][i4] = d.readUTF();
									}

								}

							}

							data = strings;
						} else if (type.equals("boolean")) {
							// Uses the same two-pass layout as strings. Only the element read
							// differs: readBoolean here, then readByte, readShort, readInt and
							// readLong in the branches below.
							typeinteger = TYPE_BOOLEAN;
							boolean[][][] booleans = null;
							booleans = new boolean[schunk][][];
							for (int i2 = 0; i2 < booleans.length; i2++) {
								short rowCount = d.readShort();
								booleans[i2] = new boolean[rowCount][];
							}

							// value not used by this reader
							d.readShort();
							for (int i2 = 0; i2 < booleans.length; i2++) {
								for (int i3 = 0; i3 < booleans[i2].length; i3++) {
									short length = d.readShort();
									booleans[i2][i3] = new boolean[length];
									for (int i4 = 0; i4 < booleans[i2][i3].length; i4++) {
										booleans[i2][i3][i4] = d.readBoolean();
									}

								}

							}

							data = booleans;
						} else if (type.equals("byte")) {
							typeinteger = TYPE_BYTE;
							byte[][][] bytes = null;

							bytes = new byte[schunk][][];
							for (int i2 = 0; i2 < bytes.length; i2++) {
								short s = d.readShort();
								bytes[i2] = new byte[s][];
							}

							// value not used by this reader
							d.readShort();
							for (int i2 = 0; i2 < bytes.length; i2++) {
								for (int i3 = 0; i3 < bytes[i2].length; i3++) {
									short p = d.readShort();
									bytes[i2][i3] = new byte[p];
									for (int i4 = 0; i4 < bytes[i2][i3].length; i4++) {
										bytes[i2][i3][i4] = d.readByte();
									}

								}

							}

							data = bytes;
						} else if (type.equals("short")) {
							typeinteger = TYPE_SHORT;
							short[][][] shorts = null;
							shorts = new short[schunk][][];
							for (int i2 = 0; i2 < shorts.length; i2++) {
								short s = d.readShort();
								shorts[i2] = new short[s][];
							}

							// value not used by this reader
							d.readShort();
							for (int i2 = 0; i2 < shorts.length; i2++) {
								for (int i3 = 0; i3 < shorts[i2].length; i3++) {
									short v = d.readShort();
									shorts[i2][i3] = new short[v];
									for (int i4 = 0; i4 < shorts[i2][i3].length; i4++) {
										shorts[i2][i3][i4] = d.readShort();
									}

								}

							}

							data = shorts;
						} else if (type.equals("int")) {
							typeinteger = TYPE_INT;
							int[][][] ints = null;
							ints = new int[schunk][][];
							for (int i2 = 0; i2 < ints.length; i2++) {
								short s = d.readShort();
								ints[i2] = new int[s][];
							}

							// value not used by this reader
							d.readShort();
							for (int i2 = 0; i2 < ints.length; i2++) {
								for (int i3 = 0; i3 < ints[i2].length; i3++) {
									short u = d.readShort();
									ints[i2][i3] = new int[u];
									for (int i4 = 0; i4 < ints[i2][i3].length; i4++) {
										ints[i2][i3][i4] = d.readInt();
									}

								}

							}

							data = ints;
						} else if (type.equals("long")) {
							typeinteger = TYPE_LONG;
							long[][][] longs = null;
							longs = new long[schunk][][];
							for (int i2 = 0; i2 < longs.length; i2++) {
								short s = d.readShort();
								longs[i2] = new long[s][];
							}

							// value not used by this reader
							d.readShort();
							for (int i2 = 0; i2 < longs.length; i2++) {
								for (int i3 = 0; i3 < longs[i2].length; i3++) {
									short s = d.readShort();
									longs[i2][i3] = new long[s];
									for (int i4 = 0; i4 < longs[i2][i3].length; i4++) {
										longs[i2][i3][i4] = d.readLong();
									}

								}

							}

							data = longs;
						}

						// If data is still null, the type word was unknown, so the whole read is
						// abandoned.
						if (data != null) {
							entries[i] = new DataEntry(name, typeinteger, data);
						} else {
							return null;
						}

					}
				}

				return new DataBlock(blockName, entries);
			} catch (Throwable th) {

				// The caught Throwable escapes unwrapped, including a checked IOException or an
				// EOFException from a short stream, even though read declares no throws clause.
				throw rethrow(th);
			}
		}

		return null;
	}

	// Rethrows any exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original object is thrown as is. The
		// method never returns normally; its RuntimeException return type only lets callers write
		// throw rethrow(th).
		throw (T) thrown;
	}
}
