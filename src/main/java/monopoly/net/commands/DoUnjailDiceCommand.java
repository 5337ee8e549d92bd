package monopoly.net.commands;

import core.commands.BaseCommand;

import monopoly.game.Game;
import monopoly.game.gameEvents.EVENTS;

/** rolls for the current player who let the time run out in jail (the roll is sent by RollCommand) */
public class DoUnjailDiceCommand extends BaseCommand {

	public void execute(Game game) {
		game.dispatch(EVENTS.ROLL);
	}
}
