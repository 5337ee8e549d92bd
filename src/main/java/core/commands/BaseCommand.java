/*
 * Command object that sessions copy: a clone shares every field except the packet, which is
 * replaced by a fresh one of the same type.
 */
package core.commands;

import core.net.packet.BytePacket;

/**
 * Команда сессии: отправляет свой пакет (тип пакета задаёт XML).
 */
public class BaseCommand implements Cloneable {

	protected BytePacket packet;

	@Override
	public BaseCommand clone() {
		try {
			BaseCommand cloned = (BaseCommand) super.clone();
			// Only the type is carried over, so copies never share packet value lists; a null
			// packet stays null.
			if (packet != null) cloned.packet = new BytePacket(packet.type);
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setPacket(BytePacket packet) {
		this.packet = packet;
	}
}
