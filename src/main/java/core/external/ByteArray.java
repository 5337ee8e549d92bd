/*
 * Growable byte buffer read and written big-endian at one shared cursor: writes grow the array as
 * needed and raise length when they pass it, while reads assume the bytes are present and only
 * advance position; compact drops what was consumed.
 */
package core.external;

import java.nio.charset.StandardCharsets;

/**
 * Байтовый массив как во Flash: запись и чтение big-endian с текущей позиции.
 */
public class ByteArray {

	public byte[] buffer = new byte[256];
	public int length = 0;
	public int position = 0;

	public int bytesAvailable() {
		return length - position;
	}

	private void ensure(int count) {
		if (position + count > buffer.length) {
			// Doubles, or takes the exact need if that is larger: 256 bytes at position 250
			// writing 4 grows to 512.
			byte[] bigger = new byte[Math.max(buffer.length * 2, position + count)];
			System.arraycopy(buffer, 0, bigger, 0, length);
			buffer = bigger;
		}
	}

	private void moved(int count) {
		position += count;
		// length is a high-water mark, so rewriting earlier bytes after seeking back never shrinks
		// it.
		if (position > length) length = position;
	}

	public void writeByte(int value) {
		ensure(1);
		buffer[position] = (byte) value;
		moved(1);
	}

	public void writeInt(int value) {
		ensure(4);
		for (int i = 0; i < 4; i++) buffer[position + i] = (byte) (value >>> (24 - 8 * i));
		moved(4);
	}

	public void writeLong(long value) {
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	public void writeBytes(byte[] bytes, int offset, int count) {
		ensure(count);
		System.arraycopy(bytes, offset, buffer, position, count);
		moved(count);
	}

	/** uint16 число байт и UTF-8, как DataOutput.writeUTF */
	public void writeUTF(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeByte(bytes.length >>> 8);
		writeByte(bytes.length);
		writeBytes(bytes, 0, bytes.length);
	}

	public int readByte() {
		return buffer[position++];
	}

	public int readInt() {
		int value = 0;
		// Masking each byte with 0xFF keeps it unsigned before it is shifted in.
		for (int i = 0; i < 4; i++) value = (value << 8) | (buffer[position++] & 0xFF);
		return value;
	}

	public long readLong() {
		// The high int is read first; the low half is masked so a low int of -1 adds 0xFFFFFFFF
		// rather than sign-extended ones.
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public String readUTF() {
		// Two-byte big-endian count, then that many UTF-8 bytes; position skips both.
		int count = ((buffer[position] & 0xFF) << 8) | (buffer[position + 1] & 0xFF);
		String value = new String(buffer, position + 2, count, StandardCharsets.UTF_8);
		position += 2 + count;
		return value;
	}

	/** Выбросить прочитанное до позиции */
	public void compact() {
		// Example: length 10 and position 6 move 4 bytes to the front, leaving length 4 and
		// position 0.
		System.arraycopy(buffer, position, buffer, 0, length - position);
		length -= position;
		position = 0;
	}
}
