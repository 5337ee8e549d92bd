/*
 * Broadcasts the current player's connection id, both dice and their field. The field is read when
 * sent, so RollEvent stores the move before calling this, and a jailed player is sent their
 * unchanged field.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;

/** [uid, dice1, dice2, newField]: the current player's roll and move */
public class RollCommand extends BaseCommand {

	public void execute(Game game, RollData dice) {
		PlayerData player = game.gameData.currentPlayer;
		packet.input = new ArrayList<Object>();
		packet.input.add(player.userData.connectionId);
		packet.input.add(dice.dice1);
		packet.input.add(dice.dice2);
		packet.input.add(player.currentField);
		game.broadcastForAll(packet);
	}
}
