/*
 * Builds a binary key/value table in memory for tests. Each put call appends the key, a zero byte
 * and the encoded value to one body buffer, and notes the entry's body offset and type code.
 * toBytes then writes a two-byte count, one four-byte header per entry and the body. Little-endian
 * numbers and UTF-8 keys are used throughout. Nested tables and arrays are stored as the bytes of
 * a finished ReplyTable.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Test helper: writes a reply table in the format BinaryResource reads.
 */
public final class ReplyTable {
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * Each element is an int[] of {offset of the entry's key within body, type code}, in insertion
	 * order.
	 */
	private final Vector entries = new Vector();

	public ReplyTable put(String key, int value) {
		return add(key, 2, little(value, 4));
	}

	public ReplyTable put(String key, long value) {
		return add(key, 3, little(value, 8));
	}

	public ReplyTable put(String key, String value) {
		byte[] text = utf8(value);
		// The array is zero-filled, so its last byte ends the string.
		byte[] b = new byte[text.length + 1];
		System.arraycopy(text, 0, b, 0, text.length);
		return add(key, 6, b);
	}

	public ReplyTable put(String key, ReplyTable value) {
		// The nested table is serialized now, so later puts on value do not reach this table.
		return add(key, 5, value.toBytes());
	}

	/** An array: a nested table keyed "0", "1", ... */
	public static ReplyTable array(ReplyTable[] items) {
		ReplyTable t = new ReplyTable();
		for (int i = 0; i < items.length; i++) {
			t.put(String.valueOf(i), items[i]);
		}
		return t;
	}

	private ReplyTable add(String key, int type, byte[] value) {
		// The offset is taken before the key is written, so it points at the start of the key.
		entries.addElement(new int[] { body.size(), type });
		byte[] k = utf8(key);
		body.write(k, 0, k.length);
		body.write(0);
		body.write(value, 0, value.length);
		return this;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = entries.size();
		byte[] b = little(count, 2);
		out.write(b, 0, 2);
		for (int i = 0; i < count; i++) {
			int[] e = (int[]) entries.elementAt(i);
			// The offset becomes absolute by skipping the count and all headers, and it must fit
			// in the low 24 bits. Example: one entry at body offset 0 with type 2 gives 2+4+0 = 6,
			// so the header bytes are 06 00 00 02.
			b = little((2 + 4 * count + e[0]) | (e[1] << 24), 4);
			out.write(b, 0, 4);
		}
		b = body.toByteArray();
		out.write(b, 0, b.length);
		return out.toByteArray();
	}

	private static byte[] little(long value, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			// The lowest byte goes first, and bits beyond size bytes are dropped.
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
