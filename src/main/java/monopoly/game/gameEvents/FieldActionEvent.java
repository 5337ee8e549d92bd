/*
 * Resolves the field the current player stopped on. Rent on another player's unmortgaged city
 * moves money at once, a jail field imprisons, and both end the turn, as does any unlisted type
 * such as start. Any other city, and risk, compass and rocket fields, restart the turn timer and
 * leave the turn open.
 */
package monopoly.game.gameEvents;

import monopoly.data.ApplicationData;
import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.PlayerData;
import monopoly.game.operations.CompassFieldOperation;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.SendUpdateTimerCommand;

/** what the field the current player stopped on does */
public class FieldActionEvent extends GameEvent {
	public GameField gameField;
	public GameData gameData;
	public CompassFieldOperation compassFieldOperation = new CompassFieldOperation();
	private ApplicationData applicationData;

	public FieldActionEvent() {
		super(EVENTS.FIELD_ACTION);
	}

	@Override
	public void execute(Game game) {
		PlayerData player = gameData.currentPlayer;
		Field field = gameField.getFieldData(player.currentField);
		PlayerData owner = field.getOwner();

		// Only someone else's unmortgaged city charges rent; an own or mortgaged city falls
		// through to the waiting branch.
		if (field.type == 1 && owner != null && owner != player && !field.isMortgage()) {
			int rent = field.getRent();
			//мафия платит половину
			if (applicationData.getUserById(player.userData.connectionId).mafiaBonusActive) rent /= 2;
			// Example: rent 300 with the mafia bonus becomes 150, taken from the player and given
			// to the owner; money may go to 0 or below, which NextPlayerEvent treats as a loss.
			player.money -= rent;
			owner.money += rent;
			MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
			// Reason code 2 is sent for both sides of the rent.
			moneyChangeCommand.execute(game, player, -rent, 2);
			moneyChangeCommand.execute(game, owner, rent, 2);
		} else if (field.type == 15) {
			game.jail.imprison();
		} else if (field.type == 1 || field.type == 4 || field.type == 8 || field.type == 12) {
			//the player acts (buy, risk) or the timeout does (compass, rocket)
			if (field.type == 12) gameData.recketData.recketValue = player.money / 10;
			// NEXT_PLAYER is not dispatched here, so the turn ends later, through the timer or
			// another action.
			game.turnTimer.start(NextPlayerEvent.turnTime);
			((SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class)).execute(game);
			return;
		}
		// Reached after rent, jail, or any field type not listed above.
		game.dispatch(EVENTS.NEXT_PLAYER);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
