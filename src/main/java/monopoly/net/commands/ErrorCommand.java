/*
 * Sends an error code with a field index to one connection through the game, rather than
 * broadcasting it to all players.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;

import java.util.ArrayList;

import monopoly.game.Game;

/** [code, fieldIndex]; code 8: not on a risk field */
public class ErrorCommand extends BaseCommand {

	public void execute(int code, PlayerConnection connection, Game game, int fieldIndex) {
		packet.input = new ArrayList<Object>();
		packet.input.add(code);
		packet.input.add(fieldIndex);
		game.send(packet, connection);
	}
}
