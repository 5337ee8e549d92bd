/*
 * Rolls for the current player, moves them unless the jail holds them, broadcasts the roll and
 * picks the follow-up event; setJail must run before execute.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;
import monopoly.game.Jail;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.net.commands.RollCommand;

public class RollEvent extends GameEvent {
	private Jail jail;

	public RollEvent() {
		super(EVENTS.ROLL);
	}

	@Override
	public void execute(Game game) {
		PlayerData player = game.gameData.currentPlayer;
		game.gameData.rolled = true;
		RollData dice = new RollData();
		dice.roll();
		boolean jailed = jail.holds(dice);
		int next = player.currentField + (jailed ? 0 : dice.diceTotal);
		player.currentField = next % 40;
		((RollCommand) game.getCommandsManager().getCommand(RollCommand.class)).execute(game, dice);

		if (jailed) {
			game.dispatch(EVENTS.NEXT_PLAYER);
			return;
		}
		// next is the unwrapped sum, so 38 + 5 = 43 stores field 3 and dispatches CIRCLE_END
		// before FIELD_ACTION.
		if (next >= 40) game.dispatch(EVENTS.CIRCLE_END);
		game.dispatch(EVENTS.FIELD_ACTION);
	}

	public void setJail(Jail jail) {
		this.jail = jail;
	}
}
