/*
 * Sends one connection the full state of a game found by id. If the seat found by the connection's
 * id holds a different connection object, the seat is rebound to it and the connection is moved
 * from the lobby session -2 into the game.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

/**
 * [gameId, stake, stakeType, size, current player uid or 0, turn,
 *  then for each playing player: uid, sittingPlace, money, currentField, owned fields count, their indexes]
 */
public class SendGameInfoCommand extends BaseCommand {
	private SessionManager sessionManager;

	public void execute(int gameId, PlayerConnection connection) {
		Game game = (Game) sessionManager.getSession(gameId);
		PlayerData seat = game.gameData.getPlayer(connection.connectionId);
		if (seat.userData != connection) {
			//a reconnecting player takes their seat back
			seat.userData = connection;
			sessionManager.transfer(connection, -2, gameId);
		}
		PlayerData current = game.gameData.currentPlayer;
		packet.input = new ArrayList<Object>();
		packet.input.add(gameId);
		packet.input.add(game.stake);
		packet.input.add(game.stakeType);
		packet.input.add(game.size);
		// 0 stands for no current player.
		packet.input.add(current == null ? 0 : current.userData.connectionId);
		packet.input.add(game.gameData.turn);
		for (PlayerData player : game.gameData.currentPlayersList) {
			packet.input.add(player.userData.connectionId);
			packet.input.add(player.sittingPlace);
			packet.input.add(player.money);
			packet.input.add(player.currentField);
			packet.input.add(player.ownFields.size());
			// Each player adds five entries plus one per owned field, so owning fields 1 and 3
			// gives uid, place, money, field, 2, 1, 3.
			for (Field field : player.ownFields) packet.input.add(field.index);
		}
		connection.send(packet);
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
