/*
 * Passes a lobby sit request's three integers, stake, stakeType and size in that order, to
 * GameMatchController.sit, which does all the checking.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.lobby.matchMaker.GameMatchController;

/** [stake, stakeType, size]: sit at a table */
public class SitEventListener extends BaseEventHandler {
	private GameMatchController gameMatchController;

	@Override
	public IBytePacketDataEventListener clone() {
		// Each copy shares the one GameMatchController, so all tables stay in a single
		// synchronized list.
		SitEventListener cloned = new SitEventListener();
		cloned.gameMatchController = gameMatchController;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		gameMatchController.sit(from, (Integer) packet.output.get(0), (Integer) packet.output.get(1), (Integer) packet.output.get(2));
	}

	public void setGameMatchController(GameMatchController gameMatchController) {
		this.gameMatchController = gameMatchController;
	}
}
