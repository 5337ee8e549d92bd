package core.net.packet;

import core.external.ByteArray;

import java.util.ArrayList;

/**
 * Пакет: int32 длина (байт после неё), int32 тип, значения с тегом:
 * 0 - int32, 1 - int64, 2 - строка (uint16 + UTF-8).
 */
public class BytePacket {

	public int type;
	/** значения на отправку */
	public ArrayList<Object> input = new ArrayList<Object>();
	/** полученные значения */
	public ArrayList<Object> output = new ArrayList<Object>();
	public ByteArray source;

	public BytePacket() {
	}

	public BytePacket(int type) {
		this.type = type;
	}

	public void write() {
		int start = source.position;
		source.writeInt(0);
		source.writeInt(type);
		for (Object value : input) {
			if (value instanceof Long) {
				source.writeByte(1);
				source.writeLong((Long) value);
			} else if (value instanceof String) {
				source.writeByte(2);
				source.writeUTF((String) value);
			} else {
				source.writeByte(0);
				source.writeInt(((Number) value).intValue());
			}
		}
		int end = source.position;
		source.position = start;
		source.writeInt(end - start - 4);
		source.position = end;
	}

	/** Прочитать значения из source до позиции end */
	public void read(int end) {
		output = new ArrayList<Object>();
		while (source.position < end) {
			int tag = source.readByte();
			if (tag == 1) output.add(source.readLong());
			else if (tag == 2) output.add(source.readUTF());
			else output.add(source.readInt());
		}
	}

	public void setType(int type) {
		this.type = type;
	}
}
