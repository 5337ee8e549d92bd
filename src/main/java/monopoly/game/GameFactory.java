/*
 * Turns lobby matches into game sessions and tears them down. createGame builds and wires a Game,
 * registers and starts its session loop, moves each player's connection out of the lobby, and
 * charges stake and energy; only then does it initialise and start the game. The setters supply
 * shared services plus the handler and command templates that each game clones. onGameEnd writes a
 * results row, unregisters the session and destroys it.
 */
package monopoly.game;

import core.commands.BaseCommand;
import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.IBytePacketDataEventListener;
import core.threading.SessionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.gameEvents.NextPlayerEvent;
import monopoly.lobby.matchMaker.Match;
import monopoly.periodicServices.EnergyService;

public class GameFactory {
	private SessionManager sessionManager;
	private ApplicationData applicationData;
	private EnergyService energyService;
	private DBManager dbManager;
	private List<IBytePacketDataEventListener> handlers;
	private List<BaseCommand> commands;
	/**
	 * Copy-on-write list, so getGameByPlayer can iterate while games are added or removed.
	 */
	private final List<Game> games = new CopyOnWriteArrayList<Game>();

	/** a full table: its players leave the lobby for a new game */
	public void createGame(Match match) {
		// Pre-increment: the new id is the shared counter plus one, e.g. 41 gives game 42.
		int gameId = ++applicationData.gamesLastUID;
		Game game = new Game("monopoly/game" + gameId, gameId, this);
		game.stake = match.stake;
		game.stakeType = match.stakeType;
		game.size = match.size;
		game.sessionManager = sessionManager;
		// Handlers and commands are cloned in before addSession starts the loop.
		game.setHandlers(handlers);
		game.setCommands(commands);
		game.setApplicationData(applicationData);
		sessionManager.addSession(game);
		for (UserData user : match.getPlayersList()) {
			// -2 is the lobby session; each player is found there by uid as connection id.
			PlayerConnection connection = sessionManager.getSession(-2).get(user.uid);
			sessionManager.transfer(connection, -2, gameId);
			// The stake is charged as a negative change in the match's currency: stake 100 becomes
			// -100.
			changeMoney(applicationData.moneyController, user, match.stakeType, -match.stake, MoneyController.OPERATION_PAY_FOR_PLAY_GAME);
			energyService.decrementEnergy(user, connection);
		}
		// initGame runs only after every player has been moved in, and the game joins the list
		// before start.
		game.initGame(match);
		games.add(game);
		game.start();
	}

	public static void changeMoney(MoneyController moneyController, UserData user, int stakeType, int value, int reason) {
		// Real-money stakes go to realMoneyModify; any other stake type changes game money,
		// passing true as the last argument.
		if (stakeType == MoneyController.MONEY_REAL_TYPE) moneyController.realMoneyModify(user, value, reason);
		else moneyController.gameMoneyModify(user, value, reason, true);
	}

	/** the running game where this uid still plays */
	public Game getGameByPlayer(PlayerConnection player) {
		for (Game game : games) {
			// Closed games are skipped, and the player must still be among the game's current
			// players, matched by connection id.
			if (!game.isClose && game.gameData.getPlayer(player.connectionId) != null) return game;
		}
		return null;
	}

	public void onGameEnd(Game game) {
		games.remove(game);
		// Space-separated ids of every player who took part, e.g. "12 15 20".
		String playersIds = game.gameData.playersList.stream().map(p -> String.valueOf(p.userData.connectionId)).collect(Collectors.joining(" "));
		// 0 stands for no winner.
		int winner = game.winner == null ? 0 : game.winner.userData.connectionId;
		// Both times are epoch milliseconds: start from the game data, end taken now.
		dbManager.insert("INSERT INTO games (uid, playersIds, winner, stake, startTime, endTime) VALUES (" + game.gameId + ", '" + playersIds + "', "
				+ winner + ", " + game.stake + ", " + game.gameData.gameStartTime + ", " + System.currentTimeMillis() + ")");
		// Unregistered before destroy, so lookups by id no longer find it.
		sessionManager.removeSession(game);
		game.destroy();
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setEnergyService(EnergyService energyService) {
		this.energyService = energyService;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setHandlers(List<IBytePacketDataEventListener> handlers) {
		this.handlers = handlers;
	}

	public void setCommands(List<BaseCommand> commands) {
		this.commands = commands;
	}

	/** turn time, ms */
	public void setTurnTime(long turnTime) {
		// Stored in a static field, so it applies to every game at once.
		NextPlayerEvent.turnTime = turnTime;
	}
}
