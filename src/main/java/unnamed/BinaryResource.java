/*
 * Checks a byte array as a packed little-endian table format and then reads entries from it by
 * byte offset. parse accepts an array only when validateTable, walking each entry and every nested
 * table recursively, consumes exactly the array's length. After that the getters take the absolute
 * offset of a table (0 for the root) and find an entry by index or by key. They decode its value
 * as an int, a long, decimal text or a UTF-8 string. Nested tables are reached by passing the
 * offset returned by getValueOffset or findValueOffset back into the same getters.
 */
package unnamed;

public final class BinaryResource {
	/**
	 * The whole validated buffer, set only by parse; every offset the getters accept is an index
	 * into it.
	 */
	private byte[] data;

	/**
	 * Counts the bytes from start up to the first zero byte, or returns -1 when start is past the
	 * end or no zero byte follows; bytes 'a','b',0 at start give 2.
	 */
	private static int cStringLength(byte[] data, int start) {
		int i = 0;
		if (start >= data.length) {
			return -1;
		}
		do {
			if (data[start] == '\0') {
				return i;
			}
			++i;
		} while (++start != data.length);
		return -1;
	}

	// A table is a 16-bit entry count followed by 32-bit entries: the low 24 bits
	// hold the key offset relative to the table, the high 8 bits the value type.
	private static int validateTable(byte[] data, int start) {
		// Every failure returns 0, so callers treat a result of 0 or less as invalid; a table with
		// no entries reports 2, the count alone.
		if (data.length < start + 2) {
			return 0;
		}
		int tableSize = readShort(data, start);
		int offset;
		// offset starts just past the entry array, where the first key must begin: 3 entries at
		// start 10 give 10+2+12 = 24.
		if ((offset = start + 2 + (tableSize << 2)) > data.length) {
			return 0;
		}
		for (int i = 0; i < tableSize; ++i) {
			int entry = readInt(data, start + 2 + (i << 2));
			int type = entry >> 24;
			// Keys and values must be packed back to back in entry order, so each key offset has
			// to point exactly where the previous value ended; the type must lie in -1..7.
			if (start + (entry & 0xFFFFFF) != offset || offset >= data.length || type < -1 || type > 7) {
				return 0;
			}
			int lengthC;
			if ((lengthC = cStringLength(data, offset)) == -1) {
				return 0;
			}
			offset += lengthC + 1;
			// Types 0 to 3 are fixed-width values of 1, 2, 4 and 8 bytes; types -1 and 4 have no
			// case, so they add no value bytes here.
			switch (type) {
			case 0:
				++offset;
				break;
			case 1:
				offset += 2;
				break;
			case 2:
				offset += 4;
				break;
			case 3:
				offset += 8;
				break;
			// A nested table is validated recursively at the value position and its reported size
			// is skipped; an invalid child makes the whole parent invalid.
			case 5:
				int tableLength;
				if ((tableLength = validateTable(data, offset)) <= 0) {
					return 0;
				}
				offset += tableLength;
				break;
			case 6:
				// Type 6 stores its value as a second zero-terminated string right after the key.
				if ((lengthC = cStringLength(data, offset)) == -1) {
					return 0;
				}
				offset += lengthC + 1;
				break;
			case 7:
				// Type 7 is a signed 16-bit length followed by that many raw bytes; a negative
				// length is rejected, and length 3 at offset 40 moves offset to 45.
				if (offset + 2 >= data.length) {
					return 0;
				}
				int dataLength;
				if ((dataLength = readShort(data, offset)) < 0) {
					return 0;
				}
				offset += dataLength + 2;
				break;
			}
		}
		// Bytes consumed by this table including nested ones; parse compares this with the array
		// length.
		return offset - start;
	}

	public static final BinaryResource parse(byte[] data) {
		// Validation must cover the array exactly, so trailing or missing bytes make parse return
		// null instead of an object.
		if (validateTable(data, 0) == data.length) {
			BinaryResource result;
			(result = new BinaryResource()).data = data;
			return result;
		}
		return null;
	}

	/**
	 * Signed little-endian 16-bit read: bytes 0xFF,0xFF give -1 and 0x10,0x00 give 16.
	 */
	private static int readShort(byte[] data, int i) {
		return (short) ((data[i] & 255) | ((data[i + 1] & 255) << 8));
	}

	/**
	 * Little-endian 32-bit read; the last byte lands in bits 24-31, so entry >> 24 yields the type
	 * sign-extended.
	 */
	private static int readInt(byte[] data, int i) {
		return ((data[i] & 255) | ((data[i + 1] & 255) << 8)
				| ((data[i + 2] & 255) << 16) | ((data[i + 3] & 255) << 24));
	}

	/**
	 * Shifts in bytes from the last one down, so data[offset] ends up as the least significant
	 * byte.
	 */
	private static long readLong(byte[] data, int offset) {
		long l = 0L;
		for (int i = 7; i >= 0; --i) {
			l <<= 8;
			l |= (data[offset + i] & 255);
		}
		return l;
	}

	/**
	 * Has no end check and needs a zero byte before the end of the array; validateTable ensures
	 * one after every key and every type-6 value.
	 */
	private static int zeroTerminatedLength(byte[] data, int offset) {
		int i = 0;
		while (data[offset] != 0) {
			++offset;
			++i;
		}
		return i;
	}

	/**
	 * Decodes 1-, 2- and 3-byte UTF-8 sequences into chars up to a zero byte and returns null if
	 * the array ends first. The lead byte sets the width: below 128 one byte, below 224 two,
	 * otherwise three. For example 0xC3,0xA9 gives (3<<6)|41 = 233.
	 */
	private static String readUtf8String(byte[] data, int offset) {
		int index = 0;
		int remaining = data.length - offset;
		StringBuffer buffer = new StringBuffer();
		do {
			if (index >= remaining) {
				return null;
			}
			char c = '\0';
			if ((data[index + offset] & 255) < 128 && index < remaining) {
				c = (char) data[index + offset];
				++index;
			} else if ((data[index + offset] & 255) < 224) {
				if (index + 2 <= remaining) {
					c = (char) (((data[index + offset] & 31) << 6) | (data[index
							+ offset + 1] & 63));
					index += 2;
				}
			} else if (index + 3 <= remaining) {
				c = (char) (((data[index + offset] & 15) << 12)
						| ((data[index + offset + 1] & 63) << 6) | (data[index
						+ offset + 2] & 63));
				index += 3;
			}
			// A decoded zero ends the string; a multi-byte sequence cut short by the array end
			// also leaves c at zero and ends it there.
			if (c != 0) {
				buffer.append(c);
				continue;
			}
			return buffer.toString();
		} while (true);
	}

	/**
	 * True only when the key's chars equal the bytes at offset and a zero byte follows right after
	 * them. Each char is compared with a signed byte, so only chars 0..127 can match.
	 */
	private static boolean matchesStringAt(String key, byte[] data, int offset) {
		if (key == null || data == null || offset < 0
				|| offset >= data.length) {
			return false;
		}
		int length = key.length();
		if (offset + length >= data.length || data[offset + length] != 0) {
			return false;
		}
		for (int i = 0; i < length; ++i) {
			char c = key.charAt(i);
			if (data[offset + i] != c) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Entry count of the table at offset; an offset out of range gives 0, so loops over the count
	 * do nothing.
	 */
	public final int getCount(int offset) {
		if (offset < 0 || offset >= this.data.length - 2) {
			return 0;
		}
		return readShort(this.data, offset);
	}

	/**
	 * Works out the table's byte length from its last entry: key offset, plus key length and
	 * terminator, plus that entry's value size. Because entries are packed in order, the end of
	 * the last value is the end of the table. A count of 0 or less gives 2.
	 */
	public final int getEntrySize(int offset) {
		if (offset < 0 || offset >= this.data.length - 2) {
			return 0;
		}
		int tableSize;
		if ((tableSize = getCount(offset)) <= 0) {
			return 2;
		}
		int entry = readInt(this.data, offset + 2 + (tableSize - 1 << 2));
		int keyOffset = entry & 0xFFFFFF;
		int type = entry >> 24;
		int valueOffset = keyOffset
				+ (zeroTerminatedLength(this.data, offset + keyOffset) + 1);
		switch (type) {
		case 0:
			++valueOffset;
			break;
		case 1:
			valueOffset += 2;
			break;
		case 2:
		case 4:
			valueOffset += 4;
			break;
		case 3:
			valueOffset += 8;
			break;
		case 5:
			// A nested table's value offset is relative to this table, so offset is added back
			// before recursing.
			valueOffset += getEntrySize(offset + valueOffset);
			break;
		case 6:
			valueOffset += zeroTerminatedLength(this.data, offset + valueOffset) + 1;
			break;
		case 7:
			valueOffset += readShort(this.data, offset + valueOffset) + 2;
			break;
		}
		return valueOffset;
	}

	/**
	 * Scans the entries in order for the first key that matches and converts its value by type. A
	 * type-3 long yields its low 32 bits and a type-6 string is parsed as decimal. A matching key
	 * of any other type keeps the scan going, and defaultValue is returned if nothing converts.
	 */
	public final int getIntByKey(int offset, String key, int defaultValue) {
		if (offset < 0 || offset >= this.data.length - 2 || key == null)
			return defaultValue;
		int tableSize = getCount(offset);
		for (int i = 0; i < tableSize; ++i) {
			int entry = readInt(this.data, offset + 2 + (i << 2));
			int valueOffset = offset + (entry & 0xFFFFFF);
			if (matchesStringAt(key, this.data, valueOffset)) {
				int type = entry >> 24;
				int valueDataOffset = valueOffset + key.length() + 1;
				switch (type) {
				case 0:
					// Byte values are sign-extended, so 0xFF reads as -1.
					return this.data[valueDataOffset];
				case 1:
					return readShort(this.data, valueDataOffset);
				case 2:
				case 3:
					return readInt(this.data, valueDataOffset);
				case 6:
					return parseDecimalInt(this.data, valueDataOffset);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Skips one leading space or tab and one sign, then adds digits up to the first non-digit:
	 * "-42x" gives -42, and text with no digits gives 0.
	 */
	private static int parseDecimalInt(byte[] data, int offset) {
		if (data != null && offset >= 0) {
			int result = 0;
			if (data[offset] == ' ' || data[offset] == '\t') {
				++offset;
			}
			boolean negativeSign = data[offset] == '-';
			if (data[offset] == '-' || data[offset] == '+') {
				++offset;
			}

			while (offset < data.length && data[offset] >= 48
					&& data[offset] <= 57) {
				result *= 10;
				result += data[offset] - 48;
				++offset;
			}

			if (negativeSign) {
				result = -result;
			}
			return result;
		}
		return 0;
	}

	/**
	 * Same lookup as getIntByKey, except that a type-3 value is read as a full 64-bit long.
	 */
	public final long getLongByKey(int offset, String key, long defaultValue) {
		if (offset < 0 || offset >= this.data.length - 2 || key == null)
			return defaultValue;
		int tableSize = getCount(offset);
		for (int i = 0; i < tableSize; ++i) {
			int entry = readInt(this.data, offset + 2 + (i << 2));
			int valueOffset = offset + (entry & 0xFFFFFF);
			if (matchesStringAt(key, this.data, valueOffset)) {
				int type = entry >> 24;
				int valueDataOffset = valueOffset + key.length() + 1;
				switch (type) {
				case 0:
					return this.data[valueDataOffset];
				case 1:
					return readShort(this.data, valueDataOffset);
				case 2:
					return readInt(this.data, valueDataOffset);
				case 3:
					return readLong(this.data, valueDataOffset);
				case 6:
					return parseDecimalLong(this.data, valueDataOffset);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Long counterpart of parseDecimalInt, with the same handling of one leading space or tab and
	 * one sign.
	 */
	private static long parseDecimalLong(byte[] data, int offset) {
		if (data != null && offset >= 0) {
			long result = 0L;
			if (data[offset] == ' ' || data[offset] == '\t') {
				++offset;
			}
			boolean negativeSign = data[offset] == '-';
			if (data[offset] == '-' || data[offset] == '+') {
				++offset;
			}

			while (offset < data.length && data[offset] >= 48 && data[offset] <= 57) {
				result *= 10L;
				result += (long) (data[offset] - 48);
				++offset;
			}

			if (negativeSign) {
				result = -result;
			}
			return result;
		}
		return 0L;
	}

	/**
	 * Absolute offset of entry index's value when that value is a nested table (type 5), usable as
	 * the offset of the other getters; a bad index or any other type gives -1.
	 */
	public final int getValueOffset(int offset, int index) {
		if (offset >= 0 && offset < this.data.length - 2 && index >= 0
				&& index < getCount(offset)) {
			int entry = readInt(this.data, offset + 2 + (index << 2));
			int keyOffset = (entry & 0xFFFFFF) + offset;
			int type = entry >> 24;
			int valueOffset = keyOffset + zeroTerminatedLength(this.data, keyOffset) + 1;
			if (type == 5) {
				return valueOffset;
			}
		}
		return -1;
	}

	/**
	 * By-key form of getValueOffset: the first matching key of type 5 yields the nested table's
	 * absolute offset, and otherwise the result is -1.
	 */
	public final int findValueOffset(int offset, String name) {
		if (offset < 0 || offset >= this.data.length - 2 || name == null) {
			return -1;
		}
		int tableSize = getCount(offset);

		for (int i = 0; i < tableSize; ++i) {
			int entry = readInt(this.data, offset + 2 + (i << 2));
			int valueOffset = offset + (entry & 0xFFFFFF);
			if (matchesStringAt(name, this.data, valueOffset)) {
				int type = entry >> 24;
				valueOffset += name.length() + 1;
				if (type == 5) {
					return valueOffset;
				}
			}
		}
		return -1;
	}

	/**
	 * Formats entry index's value as text by its type; nested tables, raw byte values and an index
	 * out of range give defaultValue.
	 */
	public final String getString(int offset, int index, String defaultValue) {
		if (offset < 0 || offset >= this.data.length - 2 || index < 0
				|| index >= getCount(offset)) {
			return defaultValue;
		}
		int entry = readInt(this.data, offset + 2 + (index << 2));
		int keyOffset = (entry & 0xFFFFFF) + offset;
		int type = entry >> 24;
		int valueOffset = keyOffset + zeroTerminatedLength(this.data, keyOffset) + 1;
		switch (type) {
		case 0:
			return String.valueOf(this.data[valueOffset]);
		case 1:
			return String.valueOf(readShort(this.data, valueOffset));
		case 2:
			return String.valueOf(readInt(this.data, valueOffset));
		case 3:
			return String.valueOf(readLong(this.data, valueOffset));
		case 6:
			// This may return null when the string runs to the end of the array without a
			// terminator.
			return readUtf8String(this.data, valueOffset);
		}
		return defaultValue;
	}

	/**
	 * By-key counterpart of getString; the first matching key whose type converts to text wins.
	 */
	public final String getStringByKey(int offset, String key,
			String defaultValue) {
		if (offset < 0 || offset >= this.data.length - 2 || key == null) {
			return defaultValue;
		}
		int tableSize = getCount(offset);
		for (int i = 0; i < tableSize; ++i) {
			int entry = readInt(this.data, offset + 2 + (i << 2));
			int valueOffset = offset + (entry & 0xFFFFFF);
			if (matchesStringAt(key, this.data, valueOffset)) {
				int type = entry >> 24;
				valueOffset += key.length() + 1;
				switch (type) {
				case 0:
					return String.valueOf(this.data[valueOffset]);
				case 1:
					return String.valueOf(readShort(this.data, valueOffset));
				case 2:
					return String.valueOf(readInt(this.data, valueOffset));
				case 3:
					return String.valueOf(readLong(this.data, valueOffset));
				case 6:
					return readUtf8String(this.data, valueOffset);
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Copies length bytes from the absolute position, or returns null when length is not positive
	 * or the range does not lie fully inside the buffer.
	 */
	public final byte[] getBytes(int position, int length) {
	   byte[] result = null;
	    if (position >= 0 && length > 0 && (position + length) <= this.data.length)
	    {
	        result = new byte[length];
	        System.arraycopy(this.data, position, result, 0, length);
	    }
	    return result;
	}
}
