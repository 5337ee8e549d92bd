/*
 * Pays the current player the circle bonus and tells clients through MoneyChangeCommand.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;
import monopoly.game.data.GameData;
import monopoly.net.commands.MoneyChangeCommand;

/** the current player passed the start */
public class CircleEndEvent extends GameEvent {
	public static final int CIRCLE_BONUS = 2000;
	/**
	 * Must be set before execute, since it supplies the current player.
	 */
	public GameData gameData;

	public CircleEndEvent() {
		super(EVENTS.CIRCLE_END);
	}

	@Override
	public void execute(Game game) {
		gameData.currentPlayer.money += CIRCLE_BONUS;
		((MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class)).execute(game, CIRCLE_BONUS, 3);
	}
}
