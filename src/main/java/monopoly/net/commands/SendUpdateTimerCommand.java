/*
 * Broadcasts the current player's connection id and turnTimer.endTime minus now, which turns
 * negative once the end time has passed.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;

import java.util.ArrayList;

import monopoly.game.Game;

/** [current player uid, turn time left ms] */
public class SendUpdateTimerCommand extends BaseCommand {

	public void execute(Game game) {
		packet.input = new ArrayList<Object>();
		packet.input.add(game.gameData.currentPlayer.userData.connectionId);
		packet.input.add(game.turnTimer.endTime - System.currentTimeMillis());
		game.broadcastForAll(packet);
	}
}
