package monopoly.net.commands;

import core.commands.BaseCommand;

import java.util.ArrayList;

import monopoly.game.Game;

/** [gameId]: the game is over, its players go back to the lobby */
public class CloseGameCommand extends BaseCommand {

	public void execute(Game game) {
		packet.input = new ArrayList<Object>();
		packet.input.add(game.gameId);
		game.broadcastForAll(packet);
	}
}
