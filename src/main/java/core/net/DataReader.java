/*
 * Splits the bytes buffered for a connection into length-prefixed frames and hands each frame
 * whose type has a registered packet to listeners as an event. Packets are registered by type
 * through addReader. readData walks the buffer from position 0, lets the matching packet parse its
 * values up to the frame's end, dispatches it, and finally compacts the buffer so an unfinished
 * trailing frame waits for more bytes.
 */
package core.net;

import core.event.EventDispatcher;
import core.external.ByteArray;
import core.net.data.InputBufferData;
import core.net.packet.BytePacket;

import java.util.HashMap;

/**
 * Разбирает буфер на пакеты и рассылает их по типу.
 */
public class DataReader extends EventDispatcher {

    /**
     * One packet object per type is reused for every frame of that type, and registering a type
     * again replaces the earlier packet.
     */
    private HashMap<Integer, BytePacket> readers = new HashMap<>();

    public Connection currentConnection;

    public void addReader(BytePacket bytePacket) {
        readers.put(bytePacket.type, bytePacket);
    }

    public void readData(InputBufferData data, Connection connection) {
        currentConnection = connection;
        ByteArray buffer = data.buffer;
        buffer.position = 0;
        while (buffer.bytesAvailable() >= 4) {
            int start = buffer.position;
            int length = buffer.readInt();
            // a negative length can't be framed: the stream is broken
            if (length < 0) {
                connection.close();
                break;
            }
            // An incomplete frame rewinds to its length field, so the next call rereads it whole.
            if (buffer.bytesAvailable() < length) {
                buffer.position = start;
                break;
            }
            int end = buffer.position + length;
            // A type with no registered packet is skipped, because the position still jumps to the
            // frame's end.
            BytePacket reader = readers.get(buffer.readInt());
            if (reader != null) {
                reader.source = buffer;
                reader.read(end);
                dispatchEvent(reader);
            }
            buffer.position = end;
        }
        buffer.compact();
    }
}
