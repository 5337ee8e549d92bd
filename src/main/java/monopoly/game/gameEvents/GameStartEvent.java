/*
 * Starts a game: queues players in seat order, gives each the starting money and sends each the
 * game info, then dispatches the first NEXT_PLAYER.
 */
package monopoly.game.gameEvents;

import java.util.Comparator;

import monopoly.game.Game;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.SendGameInfoCommand;

public class GameStartEvent extends GameEvent {
	public static final int START_MONEY = 15000;

	public GameStartEvent() {
		super(EVENTS.GAME_START);
	}

	@Override
	public void execute(Game game) {
		GameData gameData = game.gameData;
		gameData.turnQueUe.addAll(gameData.currentPlayersList);
		// Ascending sittingPlace; currentPlayer is still null, so NextPlayerEvent takes the head
		// without rotating.
		gameData.turnQueUe.sort(Comparator.comparingInt(player -> player.sittingPlace));
		for (PlayerData player : gameData.turnQueUe) player.money = START_MONEY;

		SendGameInfoCommand sendGameInfoCommand = (SendGameInfoCommand) game.getCommandsManager().getCommand(SendGameInfoCommand.class);
		for (PlayerData player : gameData.turnQueUe) sendGameInfoCommand.execute(game.gameId, player.userData);

		game.dispatch(EVENTS.NEXT_PLAYER);
	}
}
