/*
 * Broadcasts a money change to the game: the player's connection id, the amount, its type and the
 * balance. The balance is read at the call, so callers apply the change first.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;

/** [uid, value, type, money]; types: 1 rocket, 2 rent, 3 circle bonus, 6 risk */
public class MoneyChangeCommand extends BaseCommand {

	public void execute(Game game, int value, int type) {
		execute(game, game.gameData.currentPlayer, value, type);
	}

	public void execute(Game game, PlayerData player, int value, int type) {
		packet.input = new ArrayList<Object>();
		packet.input.add(player.userData.connectionId);
		packet.input.add(value);
		packet.input.add(type);
		packet.input.add(player.money);
		game.broadcastForAll(packet);
	}
}
