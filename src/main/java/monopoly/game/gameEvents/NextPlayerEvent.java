/*
 * Ends the current turn and starts the next: a bankrupt player loses, the current player moves to
 * the back of the queue or drops out, and a lone remaining player wins. Otherwise the queue head
 * becomes current with a fresh turn and timer.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.SendUpdateTimerCommand;

public class NextPlayerEvent extends GameEvent {
	/** turn time, ms (GameFactory.setTurnTime) */
	public static long turnTime = 30000;

	public NextPlayerEvent() {
		super(EVENTS.NEXT_PLAYER);
	}

	@Override
	public void execute(Game game) {
		GameData gameData = game.gameData;
		PlayerData current = gameData.currentPlayer;
		if (current != null) {
			// Money at or below 0 counts as bankrupt.
			if (current.isPlay && current.money <= 0) game.onLose(current);//банкрот
			gameData.turnQueUe.remove(current);
			// Rotation: in queue A, B, C with A current, A moves behind C and B plays next.
			if (current.isPlay) gameData.turnQueUe.add(current);
			else gameData.currentPlayersList.remove(current);//removed while current

			// The win check needs a current player, so it never runs before the first turn.
			if (gameData.currentPlayersList.size() == 1) {
				game.onWin(gameData.currentPlayersList.get(0));
				return;
			}
		}
		gameData.currentPlayer = gameData.turnQueUe.get(0);
		gameData.turn++;
		gameData.rolled = false;
		game.turnTimer.start(turnTime);
		((SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class)).execute(game);
	}
}
