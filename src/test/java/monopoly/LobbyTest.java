/*
 * Drives the lobby through real client sockets against the test server, then checks the stored
 * user rows and money operations. Each test makes fresh users, logs clients in and sends commands
 * by packet type. It then waits for the expected answer type. The in helper waits past the entry
 * packets, so commands are sent only after the lobby entry is done.
 */
package monopoly;

import static monopoly.TestServer.*;
import static org.junit.Assert.*;

import java.util.List;

import monopoly.periodicServices.EnergyService;

import org.junit.Test;

/** Lobby actions through the socket, with the rules they rest on (stocks: energy 50 %, bonuses 60 %, presents 30 %) */
public class LobbyTest {

	/**
	 * DAY is one day in milliseconds, and RATE is the energy regeneration period in milliseconds.
	 */
	static final long DAY = 86400000L, RATE = EnergyService.energyRegenerationRate;

	/** logged in, past the lobby entry (shop presents come last) */
	static Client in(int uid) throws Exception {
		Client c = Client.login(uid);
		c.next(9);
		return c;
	}

	static int q(String column, int uid) {
		return queryInt("SELECT " + column + " FROM user WHERE uid=" + uid);
	}

	/** the next chat message that is not the system's */
	static List<Object> said(Client c) throws Exception {
		List<Object> p;
		while ((p = c.next(7)).get(0).equals(-1));
		return p;
	}

	@Test
	public void buyEnergyTakesHalfThePriceAndNothingWhenThePriceIsAboveTheGold() throws Exception {
		int uid = user("money_real=22", "energy=0", "energyMax=50", "lastEnergyRegenTime=" + System.currentTimeMillis());
		try (Client c = in(uid)) {
			// Buys packs 0, 1, 2, 2 and 1, priced 2, 8, 14, 14 and 8, which cost 1, 4, 7, 7 and 4
			// after the stock.
			for (int v : new int[] {0, 1, 2, 2, 1}) c.send(10, 0, v);
			// Only four answers arrive (0 + 1 = 1, + 5 = 6, + 10 = 16, + 5 = 21), each with the
			// maximum of 50; the refused pack sends none.
			for (int e : new int[] {1, 6, 16, 21}) assertEquals(List.of(e, 50), c.next(11).subList(0, 2));
		}
		// 22 - 1 - 4 - 7 = 10 < 14: the second 14 is refused, then 4
		assertEquals(List.of(6, 21), List.of(q("money_real", uid), q("energy", uid)));
		// The logged operations sum to -(1 + 4 + 7 + 4) = -16.
		assertEquals(-16, queryInt("SELECT SUM(value) FROM money_operations WHERE operationType=1 AND userId=" + uid));
	}

	@Test
	public void buyBonusesMoveTheirExpiryAndTellTheSession() throws Exception {
		int uid = user("money_real=200");
		int[] flag = {0, 2, 1, 3}; // buyType -> its flag in [uid, vip, mafia, bonus, expiries]
		String[] column = {"", "mafia", "vip", "bonus"};
		long[] days = {1, 7, 30};
		try (Client c = in(uid)) {
			for (int t = 1; t <= 3; t++) {
				long expiry = System.currentTimeMillis();
				// After buying type t, mafia is on from the first type, vip from t = 2, and bonus
				// only at t = 3 (t / 3).
				List<Integer> flags = List.of(uid, t > 1 ? 1 : 0, 1, t / 3);
				for (int v = 0; v < 3; v++) {
					c.send(10, t, v);
					List<Object> p = c.next(12);
					assertEquals(flags, p.subList(0, 4));
					// moved is how far the new expiry lies beyond the tracked expiry plus the
					// bought days. The first buy may start from the current time, up to 5 s after
					// the tracked value was sampled, but later buys must extend the previous
					// expiry exactly.
					long moved = (Long) p.get(flag[t] + 3) - expiry - days[v] * DAY;
					assertTrue(moved >= 0 && moved <= (v == 0 ? 5000 : 0));
					expiry += moved + days[v] * DAY;
				}
				// Price index 3, the one-game bonus, is answered with type 13 and the flags alone.
				c.send(10, t, 3);
				assertEquals(flags, c.next(13));
				// After the one-game purchase, the stored expiry lies exactly 1000 ms beyond the
				// expiry tracked from the packets.
				assertEquals(1000, queryInt("SELECT " + column[t] + "BonusExpiredDate - " + expiry + " FROM user WHERE uid=" + uid));
			}
		}
		// 60 % off, rounded to the buyer: 5 -> 2, 25 -> 10, 80 -> 32, 3 -> 1
		assertEquals(200 - 3 * (2 + 10 + 32 + 1), q("money_real", uid));
		// Three bonus types with four prices each give twelve operations.
		assertEquals(12, queryInt("SELECT COUNT(*) FROM money_operations WHERE operationType=2 AND userId=" + uid));
	}

	@Test
	public void presentCostsItsPriceLessTheStockAndBothAreTold() throws Exception {
		int buyer = user("money_real=40"), receiver = user();
		try (Client r = in(receiver); Client b = in(buyer)) {
			b.send(14, receiver, 4); // 50 > 40: nothing
			b.send(14, receiver, 3);
			assertEquals(List.of(buyer, receiver, 3), b.next(15));
			assertEquals(List.of(buyer, receiver, 3), r.next(15));
		}
		// 40 - 17: present 3 cost 17 after the stock.
		assertEquals(40 - 17, q("money_real", buyer));
		assertEquals(3, queryInt("SELECT SUM(presentId) FROM users_presents WHERE senderId=" + buyer + " AND receiverId=" + receiver));
	}

	@Test
	public void goldExchangeGivesAThousandEachAndRefusesMoreThanHeld() throws Exception {
		// The daily bonus is marked as received now, so logging in adds no game money.
		int uid = user("money_real=10", "dailyBonusLastReceivedDate=" + System.currentTimeMillis());
		try (Client c = in(uid)) {
			// Exchanging 11 gold is refused because only 10 are held; the 3 gold afterwards gives
			// 3000 game money.
			c.send(16, 11);
			c.send(16, 3);
			c.send(17, uid);
			c.next(18); // handled after both
		}
		assertEquals(List.of(3000, 7), List.of(q("money_game", uid), q("money_real", uid)));
		assertEquals(2, queryInt("SELECT COUNT(*) FROM money_operations WHERE operationType=7 AND userId=" + uid));
	}

	@Test
	public void friendsRequestAnswersTheFriendsRows() throws Exception {
		int f1 = user("level=3"), f2 = user("level=5");
		int uid = user("friendsList='" + f1 + "," + f2 + "'");
		try (Client c = in(user())) {
			c.send(17, uid); // offline: read from the table
			List<Object> rows = c.next(18);
			// Two friends at 19 values each make 38.
			assertEquals(38, rows.size());
			assertEquals(List.of(f1, login(f1), 3), rows.subList(0, 3));
			// The second friend's row starts at index 19.
			assertEquals(List.of(f2, login(f2), 5), rows.subList(19, 22));
		}
	}

	@Test
	public void avatarIsSavedAndBroadcastTypingColourOnlyWhileVipByTheExpiryAtEntry() throws Exception {
		long vipEnd = System.currentTimeMillis() + 3000;
		// VIP ends 3 s from now, bonus lasts a day longer, and mafia has already expired.
		int uid = user("vipBonusExpiredDate=" + vipEnd, "bonusBonusExpiredDate=" + (vipEnd + DAY), "mafiaBonusExpiredDate=" + (vipEnd - DAY));
		try (Client w = in(user())) {
			try (Client c = Client.login(uid)) {
				// Flags at entry are vip 1, mafia 0 and bonus 1.
				assertEquals(List.of(uid, 1, 0, 1), c.next(12).subList(0, 4));
				c.send(20, 9);
				// The other lobby client receives the VIP's typing colour as [uid, colour].
				assertEquals(List.of(uid, 9), w.next(20));
			}
			// Waits until 100 ms past the VIP expiry before logging in again.
			Thread.sleep(Math.max(0, vipEnd - System.currentTimeMillis() + 100));
			try (Client c = Client.login(uid)) {
				// The expiry read at this entry is past, so vip is now 0.
				assertEquals(List.of(uid, 0, 0, 1), c.next(12).subList(0, 4));
				c.send(20, 7); // no longer VIP: nothing
				c.send(19, 4, 1);
				assertEquals(List.of(uid, 4, 1), w.next(19));
			}
		}
		// The colour stays 9 because the second change was refused, and the avatar is saved as
		// index 4 with its flag 1.
		assertEquals(List.of(9, 4, 1), List.of(q("typingColor", uid), q("avatarIndex", uid), q("useAvatar", uid)));
	}

	@Test
	public void chatReachesTheLobbyAndTheBacklogButNotFromTheChatBannedAndOfflineMessagesComeAtEntry() throws Exception {
		// b is chat-banned for a day.
		int a = user(), b = user("chat_ban_time=" + (System.currentTimeMillis() + DAY)), late = user();
		String hi = "hi " + a, banned = "banned " + b;
		// late has two stored offline messages, from senders 5 and 6.
		db().insert("INSERT INTO offline_messages (userId, senderId, message, date) VALUES (" + late + ", 5, 'm1', 1), (" + late + ", 6, 'm2', 2)");
		try (Client ca = in(a); Client cb = in(b)) {
			cb.send(8, banned);
			cb.send(19, 1, 0);
			ca.next(19); // b's chat was handled before
			ca.send(8, hi);
			// Lobby chat carries session id -2 and also reaches the sender.
			assertEquals(List.of(a, -2, hi), said(cb));
			assertEquals(List.of(a, -2, hi), said(ca));
			try (Client cl = Client.login(late)) {
				// Offline messages arrive first at login, in date order, each as a lobby message
				// from its sender.
				assertEquals(List.of(5, -2, "m1"), cl.next(7));
				assertEquals(List.of(6, -2, "m2"), cl.next(7));
				// The backlog is read up to a's message, and the banned text must not appear in
				// it.
				for (List<Object> p = cl.next(7); !hi.equals(p.get(2)); p = cl.next(7)) assertNotEquals(banned, p.get(2));
			}
		}
		// Offline messages are deleted once they have been delivered.
		assertEquals(0, queryInt("SELECT COUNT(*) FROM offline_messages WHERE userId=" + late));
	}

	@Test
	public void dailyBonusFollowsTheStreakAndResetsAfterTwoDaysAway() throws Exception {
		long t = System.currentTimeMillis();
		// dayLoginIn, days since the last visit and bonus -> dayLoginIn, bonus
		for (int[] k : new int[][] {{2, 1, 3, 250}, {4, 3, 1, 50}, {7, 1, 8, 1000}}) {
			int uid = user("dayLoginIn=" + k[0], "lastVisitDate=" + (t - k[1] * DAY), "dailyBonusLastReceivedDate=" + (t - k[1] * DAY - 1000));
			try (Client c = Client.login(uid)) {
				// One day away continues the streak (2 becomes 3 and pays 250), three days away
				// resets it to 1 and pays 50, and 7 becomes 8 and pays 1000.
				assertEquals(List.of(k[2], k[3]), c.next(6));
				c.next(9);
			}
			assertEquals(List.of(k[2], k[3]), List.of(q("dayLoginIn", uid), q("money_game", uid)));
		}
		// This user visited today and was already paid today.
		int uid = user("dayLoginIn=2", "lastVisitDate=" + t, "dailyBonusLastReceivedDate=" + t);
		in(uid).close(); // paid today already
		assertEquals(List.of(2, 0), List.of(q("dayLoginIn", uid), q("money_game", uid)));
	}

	@Test
	public void energyRegeneratesByTheRateUpToTheMaximum() throws Exception {
		long t = System.currentTimeMillis();
		for (int[] k : new int[][] {{5, 2, 2}, {2, 4, 2}}) { // energyMax, periods away -> energy at entry
			// Each last regen lies one second past k[1] periods ago. With a maximum of 5, two
			// periods give 2; with a maximum of 2, four periods still stop at 2.
			try (Client c = Client.login(user("energy=0", "energyMax=" + k[0], "lastEnergyRegenTime=" + (t - k[1] * RATE - 1000)))) {
				List<Object> p = c.next(11);
				assertEquals(List.of(k[2], k[0]), p.subList(0, 2));
				if (k[2] < k[0]) assertEquals(t - 1000 + RATE, p.get(2)); // the part of a period past is kept
			}
		}
		// The last regen lies 1.5 s short of a full period ago, so a period ends just after entry.
		int uid = user("energy=1", "energyMax=3", "lastEnergyRegenTime=" + (t - RATE + 1500));
		try (Client c = Client.login(uid)) {
			List<Object> p = c.next(11); // a period ends while in the lobby
			// Energy goes from 1 to 2 once that period ends, with the maximum of 3.
			assertEquals(List.of(2, 3), p.subList(0, 2));
			// The next regen time lies at least a full period after the end of the period that
			// just finished.
			assertTrue((Long) p.get(2) - RATE >= t + 1500);
		}
		assertEquals(2, q("energy", uid));
	}
}
