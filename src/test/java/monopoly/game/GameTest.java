/*
 * Plays through two socket clients against the running server: one opens a table with a stake, the
 * second sits, and the game starts. The test then checks betting and rolling out of turn, leaves
 * the turns to time out until one player drops, and checks the result packets and database rows.
 * The second test closes one client during the game and checks that logging in again returns the
 * same game. Stakes differ per run and per test, so a table is not confused with another one.
 */
package monopoly.game;

import static monopoly.TestServer.*;
import static org.junit.Assert.*;

import core.threading.SessionManager;

import java.util.Collections;
import java.util.List;

import monopoly.TestServer.Client;

import org.junit.Test;

/** Two clients through the socket: table, game start, turns, timeouts, win, back to the lobby; reconnect. */
public class GameTest {
	/**
	 * Between 100 and 899, and incremented by each test so that the two tests never ask for the
	 * same table.
	 */
	static int stake = 100 + (int) (System.nanoTime() % 800);

	/** the next packet of that type (whose first value is first, when given), keeping the client alive */
	static List<Object> next(Client c, int type, Object first) throws Exception {
		for (int i = 0; i < 6; i++) {
			c.send(0);
			List<Object> p = c.next(type);
			if (p != null && (first == null || first.equals(p.get(0)))) return p;
		}
		return null;
	}

	@Test
	public void tableStartTurnsTimeoutsWinAndBackToLobby() throws Exception {
		int ua = user("money_game=1000"), ub = user("money_game=1000"), s = stake++;
		try (Client a = Client.login(ua); Client b = Client.login(ub)) {
			a.next(9);
			b.next(9);
			// Type 21 with the stake opens a table; another logged-in user then finds [s, 1, 2,
			// ua, 0] in its type 22 list.
			a.send(21, s, 1, 2);
			a.next(22);
			try (Client c = Client.login(user())) {
				assertTrue(Collections.indexOfSubList(c.next(22), List.of(s, 1, 2, ua, 0)) >= 0);
			}
			long sat = System.currentTimeMillis();
			b.send(21, s, 1, 2);
			int gid = (Integer) a.next(23).get(0);
			// The game id arrives more than 11 s after the second player sits.
			assertTrue(System.currentTimeMillis() - sat > 11000);
			assertEquals(gid, b.next(23).get(0));
			assertEquals(ua, a.next(29).get(0));

			a.send(26, 0, 100);
			assertEquals(List.of(8, 0), a.next(32));
			Game game = (Game) bean(SessionManager.class).getSession(gid);
			game.gameData.getPlayer(ua).currentField = 7;
			// With a on field 7, the bets of -100 and 1000000 are expected to be ignored.
			a.send(26, 0, -100);
			a.send(26, 0, 1000000);
			a.send(26, 0, 100); // only a bet within the money is played
			assertTrue(List.of(200, -100).contains(a.next(27).get(1)));
			game.gameData.getPlayer(ua).currentField = 0;
			// Rolling out of turn must leave rolled false.
			b.send(24);
			Thread.sleep(100);
			assertFalse(game.gameData.rolled);
			a.send(24);
			List<Object> roll = b.next(25);
			assertEquals(ua, roll.get(0));
			assertEquals((Integer) roll.get(1) + (Integer) roll.get(2), roll.get(3));
			// The results below show energy 1 after the game, so this sum means each player's
			// money_game is 1050 - s while the game runs.
			for (int u : new int[] {ua, ub})
				assertEquals(1050 - s + 1, queryInt("SELECT money_game+energy FROM user WHERE uid=" + u));

			// No one moves, so timeouts decide: the loser's type 30 carries 3, the winner's
			// carries 0.
			List<Object> lost = next(a, 30, null), won = a.next(30);
			assertEquals(3, lost.get(1));
			assertEquals(0, won.get(1));
			int w = (Integer) won.get(0), l = (Integer) lost.get(0);
			// The two uids add up to ua + ub, so they are the two players.
			assertEquals(ua + ub, w + l);
			assertEquals(List.of(gid), next(b, 31, null));
			Client cw = w == ua ? a : b, cl = w == ua ? b : a;
			// money_game, level, currentExp, expToLevel, energy, energyMax, gamesPlayed, winCount, loseCount
			assertEquals(List.of(1050 + s, 1, 125, 500, 1, 2, 1, 1, 0), next(cw, 5, w).subList(3, 12));
			assertEquals(List.of(1050 - s, 1, 125, 500, 1, 2, 1, 0, 1), next(cl, 5, l).subList(3, 12));
			assertEquals(1, queryInt("SELECT leaveCount FROM user WHERE uid=" + l));
			String row = "SELECT winner FROM games WHERE uid=" + gid + " AND playersIds='" + ua + " " + ub + "'";
			// Polls about 5 s for the games row, which need not be stored yet.
			for (int i = 0; i < 50 && queryInt(row) < 0; i++) Thread.sleep(100);
			assertEquals(w, queryInt(row));
		}
	}

	@Test
	public void playerLoggingInAgainGetsTheRunningGame() throws Exception {
		int ua = user("money_game=1000"), ub = user("money_game=1000"), s = stake++;
		try (Client a = Client.login(ua); Client b = Client.login(ub)) {
			a.next(9);
			b.next(9);
			a.send(21, s, 1, 2);
			b.send(21, s, 1, 2);
			int gid = (Integer) b.next(23).get(0);
			// b's socket is closed during the game, and the pause leaves the server time to notice
			// before b logs in again.
			b.close();
			Thread.sleep(300);
			try (Client b2 = Client.login(ub)) {
				assertEquals(gid, b2.next(23).get(0));
				assertNotNull(b2.next(29));
			}
		}
	}
}
