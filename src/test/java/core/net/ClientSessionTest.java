/*
 * Exercises a session over two real loopback sockets. A frame sent by one client must reach the
 * listener mapped to its type, tagged with that client's connection id. A broadcast must reach
 * every member except the one passed to be left out. Removal and the lookups by id and by
 * connection are checked last.
 */
package core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClientSessionTest {

	@Test
	public void routesPacketsToListenersAndBroadcastsToOthers() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Socket client1 = new Socket("localhost", server.getLocalPort());
			Connection connection1 = new Connection(server.accept());
			Socket client2 = new Socket("localhost", server.getLocalPort());
			Connection connection2 = new Connection(server.accept());
			connection1.setConnectionId(1);
			connection2.setConnectionId(2);

			ClientSession session = new ClientSession("test", 1);
			session.add(connection1);
			session.add(connection2);
			List<Object> handled = new ArrayList<>();
			session.dataProcessor.mapDataToListener(new BytePacket(9), new PacketListener() {
				@Override
				public void handle(BytePacket packet, Connection connection) {
					handled.add(connection.getConnectionId());
					handled.addAll(packet.output);
				}
			});

			client2.getOutputStream().write(DataReaderTest.frame(9, "roll", 3));
			// afterRun is polled up to 50 times, 20 ms apart, because the client's bytes reach the
			// server socket asynchronously.
			for (int i = 0; i < 50 && handled.isEmpty(); i++) {
				Thread.sleep(20);
				session.afterRun();
			}
			assertEquals(List.of(2, "roll", 3), handled);

			BytePacket packet = new BytePacket(4);
			packet.input.add(42);
			session.broadcast(packet, connection2);
			DataInputStream in1 = new DataInputStream(client1.getInputStream());
			// The length is 9 bytes after the length field: 4 for the type, 1 for the tag and 4
			// for the int.
			assertEquals(9, in1.readInt());
			assertEquals(4, in1.readInt());
			assertEquals(0, in1.readByte());
			assertEquals(42, in1.readInt());
			// connection2 was passed to be left out, so its client must have nothing to read.
			assertEquals(0, client2.getInputStream().available());

			session.remove(connection1);
			// contains accepts either a connection id or a connection.
			assertFalse(session.contains(1));
			assertTrue(session.contains(connection2));
			client1.close();
			client2.close();
		}
	}
}
