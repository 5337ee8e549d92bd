/*
 * Base for per-type packet handlers: it bridges the generic Connection callback to the
 * PlayerConnection one, and subclasses override that and supply clone so each session gets its own
 * copy.
 */
package core.net.events;

import core.net.Connection;
import core.net.PlayerConnection;
import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

/**
 * Обработчик пакета одного типа; DataRouter отдаёт ему пакеты игрока.
 */
public abstract class BaseEventHandler extends PacketListener implements IBytePacketDataEventListener {

	/** тип обрабатываемого пакета */
	public int type;

	@Override
	public void handle(BytePacket packet, Connection connection) {
		// The cast means only player connections are accepted; any other Connection throws
		// ClassCastException.
		handle(packet, (PlayerConnection) connection);
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
	}

	@Override
	public abstract IBytePacketDataEventListener clone();

	public void setType(int type) {
		this.type = type;
	}
}
