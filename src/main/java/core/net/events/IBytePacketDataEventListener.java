/*
 * Handler contract: handle a packet from a player, and copy itself per session.
 */
package core.net.events;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

public interface IBytePacketDataEventListener {
	void handle(BytePacket packet, PlayerConnection from);

	IBytePacketDataEventListener clone();
}
