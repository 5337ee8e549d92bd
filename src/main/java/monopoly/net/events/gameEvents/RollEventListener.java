/*
 * Accepts a roll request only from the current player of a running game who has not yet rolled
 * this turn, resets their timeout count and dispatches ROLL.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.gameEvents.EVENTS;

/** the current player rolls, once a turn */
public class RollEventListener extends BaseEventHandler {
	private GameFactory gameFactory;

	@Override
	public IBytePacketDataEventListener clone() {
		RollEventListener cloned = new RollEventListener();
		cloned.gameFactory = gameFactory;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		Game game = gameFactory.getGameByPlayer(from);
		// rolled is set by RollEvent, so a second request in the same turn is ignored; any failed
		// check drops the request silently.
		if (game == null || game.isEnd || game.gameData.currentPlayer == null || game.gameData.rolled
				|| game.gameData.currentPlayer.userData.connectionId != from.connectionId) return;

		game.gameData.currentPlayer.timeOuts = 0;
		game.dispatch(EVENTS.ROLL);
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}
}
