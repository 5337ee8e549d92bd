/*
 * Feeds hand-built frames into a DataReader in pieces to check its framing. A frame split across
 * calls is read only once it is whole, several frames in one call are all read, unknown types are
 * skipped, and leftover bytes stay buffered. The test object subscribes to the reader's events
 * itself and records each dispatched packet's values.
 */
package core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.Subscribe;

import core.external.ByteArray;
import core.net.data.InputBufferData;
import core.net.packet.BytePacket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataReaderTest {

	private final List<List<Object>> received = new ArrayList<>();

	@Subscribe
	public void onPacket(BytePacket packet) {
		received.add(packet.output);
	}

	/**
	 * Encodes values as a sender would: BytePacket.write fills a fresh ByteArray, and only its
	 * first length bytes are copied out.
	 */
	static byte[] frame(int type, Object... values) {
		BytePacket packet = new BytePacket(type);
		packet.input.addAll(Arrays.asList(values));
		packet.source = new ByteArray();
		packet.write();
		return Arrays.copyOf(packet.source.buffer, packet.source.length);
	}

	/**
	 * Appends the byte range at the buffer's end, as InputBufferData.read does, then runs the
	 * reader. The connection is null because no frame fed here has a negative length.
	 */
	private void feed(DataReader reader, InputBufferData data, byte[] bytes, int from, int to) {
		data.buffer.position = data.buffer.length;
		data.buffer.writeBytes(bytes, from, to - from);
		reader.readData(data, null);
	}

	@Test
	public void framesAreReadWholeSplitJoinedAndUnknownSkipped() {
		DataReader reader = new DataReader();
		reader.addReader(new BytePacket(7));
		reader.addEventListener(this);
		InputBufferData data = new InputBufferData();

		byte[] first = frame(7, 5, 1234567890123L, "привет");
		// Ten bytes hold only the length, the type and part of the first tagged int (13 bytes are
		// needed), so nothing is dispatched yet.
		feed(reader, data, first, 0, 10);
		assertEquals(0, received.size());
		feed(reader, data, first, 10, first.length);
		assertEquals(Arrays.asList(5, 1234567890123L, "привет"), received.get(0));
		// compact removed the consumed frame, so nothing is left buffered.
		assertEquals(0, data.buffer.length);

		byte[] unknown = frame(99, 1);
		byte[] second = frame(7, -1);
		// Three extra bytes start another frame but are too short even for its length field.
		byte[] joined = new byte[unknown.length + second.length + 3];
		System.arraycopy(unknown, 0, joined, 0, unknown.length);
		System.arraycopy(second, 0, joined, unknown.length, second.length);
		System.arraycopy(first, 0, joined, unknown.length + second.length, 3);
		feed(reader, data, joined, 0, joined.length);
		assertEquals(2, received.size());
		assertEquals(Arrays.asList(-1), received.get(1));
		// Type 99 has no reader and is skipped, type 7 is dispatched with its single -1, and the
		// three trailing bytes remain.
		assertEquals(3, data.buffer.length);
	}

	@Test(timeout = 10000)
	public void negativeLengthClosesTheConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Connection connection = new Connection(new Socket("localhost", server.getLocalPort()));
			InputBufferData data = new InputBufferData();
			// The length bytes -1, -1, -1, -4 read as the int -4, which must close the connection
			// before the type is looked at.
			data.buffer.writeBytes(new byte[] {-1, -1, -1, -4, 0, 0, 0, 7}, 0, 8);
			new DataReader().readData(data, connection);
			assertTrue(connection.closed);
		}
	}
}
