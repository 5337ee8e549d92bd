/*
 * Records how a game ended for one player. win, lose and draw each bump the matching counter, call
 * end, add experience and, for win and draw, pay out. end counts and stores the played game, then
 * broadcasts the uid and result code to the game.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;

import java.util.ArrayList;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameExpController;
import monopoly.game.GameFactory;

/** a player's result: stats, exp, money; [uid, result 0 win / 1 lose / 2 draw / 3 left] to the game */
public class GameEndCommand extends BaseCommand {
	private ApplicationData applicationData;
	private GameExpController gameExpController;
	private DBManager dbManager;

	/** the winner takes every stake */
	public void win(PlayerConnection connection, Game game) {
		UserData user = applicationData.getUserById(connection.connectionId);
		user.winCount++;
		end(user, game, 0);
		gameExpController.addExpToWinner(game, user, connection);
		// The winner gets stake times size, so a stake of 100 at a table of 4 pays 400.
		GameFactory.changeMoney(applicationData.moneyController, user, game.stakeType, game.stake * game.size, MoneyController.OPERATION_WIN_GAME);
	}

	public void lose(PlayerConnection connection, Game game, boolean left) {
		UserData user = applicationData.getUserById(connection.connectionId);
		user.loseCount++;
		// Leaving counts both as a loss and as a leave and sends result 3 instead of 1; losing
		// pays nothing here.
		if (left) user.leaveCount++;
		end(user, game, left ? 3 : 1);
		gameExpController.addExpToLooser(game, user, connection);
	}

	/** a draw gives the stake back */
	public void draw(PlayerConnection connection, Game game) {
		UserData user = applicationData.getUserById(connection.connectionId);
		user.drawCount++;
		end(user, game, 2);
		gameExpController.addExpToDraw(game, user, connection);
		GameFactory.changeMoney(applicationData.moneyController, user, game.stakeType, game.stake, MoneyController.OPERATION_WIN_GAME);
	}

	private void end(UserData user, Game game, int result) {
		user.gamesPlayed++;
		// Only gamesPlayed is written to the user row here; the win, lose, draw and leave counters
		// change only in memory in this class.
		dbManager.insert(new DBQueryData().addArgument("UPDATE user SET").addData("gamesPlayed", user.gamesPlayed)
				.addArgument("WHERE").addData("uid", user.uid).getData());
		packet.input = new ArrayList<Object>();
		packet.input.add(user.uid);
		packet.input.add(result);
		game.broadcastForAll(packet);
	}

	@Override
	public GameEndCommand clone() {
		GameEndCommand cloned = (GameEndCommand) super.clone();
		// Each clone gets its own GameExpController copy; the other fields stay as super.clone()
		// leaves them.
		cloned.gameExpController = gameExpController.clone();
		return cloned;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setGameExpController(GameExpController gameExpController) {
		this.gameExpController = gameExpController;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
