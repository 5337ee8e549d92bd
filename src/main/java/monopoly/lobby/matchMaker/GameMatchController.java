/*
 * Keeps the open tables and seats lobby users at them. sit validates the user, frees any earlier
 * seat, joins or opens the table matching stake, stakeType and size, and hands a full table to the
 * game factory. Every change is broadcast to the lobby as the full table list, built in one shared
 * packet, so the public methods are synchronized.
 */
package monopoly.lobby.matchMaker;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.GameFactory;

/** the open tables, one for each [stake, stakeType, size] */
public class GameMatchController {
	private ApplicationData applicationData;
	private SessionManager sessionManager;
	private GameFactory gameFactory;
	/** [stake, stakeType, size, the seats' uids (0 free)] for each open table */
	private BytePacket matchesPacket;
	private final ArrayList<Match> matches = new ArrayList<Match>();

	public synchronized void sit(PlayerConnection connection, int stake, int stakeType, int size) {
		UserData user = applicationData.getUserById(connection.connectionId);
		int money = stakeType == MoneyController.MONEY_REAL_TYPE ? user.money_real : user.getMoney_game();
		// Money is checked in the currency of stakeType; a size below 2, a negative stake, too
		// little money or no energy is ignored without reply.
		if (size < 2 || stake < 0 || money < stake || user.energy < 1) return;
		// Freeing first keeps a user in at most one seat, so sitting again moves them.
		free(user);

		Match match = matches.stream().filter(m -> m.stake == stake && m.stakeType == stakeType && m.size == size).findFirst().orElse(null);
		if (match == null) matches.add(match = new Match(stake, stakeType, size));
		List<UserData> seats = Arrays.asList(match.seats);
		// A found table always has a free seat because full tables are removed below; at size 2
		// the first user gets seat 0 and the second seat 1, which fills it.
		user.sittingPlace = seats.indexOf(null);
		match.seats[user.sittingPlace] = user;

		if (!seats.contains(null)) {
			matches.remove(match);
			gameFactory.createGame(match);
		}
		sessionManager.getSession(-2).broadcastForAll(fillPacket());
	}

	public synchronized void onPlayerPart(UserData user) {
		if (free(user)) sessionManager.getSession(-2).broadcastForAll(fillPacket());
	}

	public synchronized void notifyAboutMatches(PlayerConnection connection) {
		connection.send(fillPacket());
	}

	/** frees the user's seat; a table left empty is closed */
	private boolean free(UserData user) {
		for (Match match : matches) {
			int place = Arrays.asList(match.seats).indexOf(user);
			if (place < 0) continue;
			match.seats[place] = null;
			// Removing inside the loop is fine because the method returns right after.
			if (match.getPlayersList().isEmpty()) matches.remove(match);
			return true;
		}
		return false;
	}

	private BytePacket fillPacket() {
		matchesPacket.input = new ArrayList<Object>();
		for (Match match : matches) {
			matchesPacket.input.add(match.stake);
			matchesPacket.input.add(match.stakeType);
			matchesPacket.input.add(match.size);
			// Each table adds 3 + size entries; size 3 with uid 7 at seat 0 gives stake,
			// stakeType, 3, 7, 0, 0.
			for (UserData user : match.seats) matchesPacket.input.add(user == null ? 0 : user.uid);
		}
		return matchesPacket;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

	public void setMatchesPacket(BytePacket matchesPacket) {
		this.matchesPacket = matchesPacket;
	}
}
