/*
 * Broadcasts to the whole game the current player's connection id and the position the compass
 * moved them to.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;

import java.util.ArrayList;

import monopoly.game.Game;

/** [uid, nextPos]: the compass moved the current player */
public class CompassCommand extends BaseCommand {

	public void execute(Game game, int nextPos) {
		packet.input = new ArrayList<Object>();
		packet.input.add(game.gameData.currentPlayer.userData.connectionId);
		packet.input.add(nextPos);
		game.broadcastForAll(packet);
	}
}
