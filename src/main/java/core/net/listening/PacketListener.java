/*
 * Base packet handler; its handle method ignores every packet and connection.
 */
package core.net.listening;

import core.net.Connection;
import core.net.packet.BytePacket;

public class PacketListener {

	public void handle(BytePacket packet, Connection connection) {
		
	}

}
