/*
 * Integration tests against the running test server and its database. They cover the admin
 * addMoney HTTP page, top-list ordering and filtering, DBManager reads, table locking and the
 * money rules. The helpers query the database directly, so results are checked both in memory and
 * in the stored rows.
 */
package monopoly;

import static monopoly.TestServer.*;
import static org.junit.Assert.*;

import core.db.DBManager;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.*;
import java.sql.*;
import java.util.*;
import monopoly.data.*;
import org.apache.log4j.*;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import stocks.StocksController;

public class AdminAndQueriesTest {

	/**
	 * Calls the admin addMoney page with the given query string and returns the response body.
	 */
	static String get(String q) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + ADMIN_PORT + "/addMoney?" + q)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Polls up to 50 times, 100 ms apart, until two operationType 6 rows exist, because the rows
	 * may be stored after the page has answered.
	 */
	static int ops(int uid) throws Exception {
		String sql = "SELECT COUNT(*) FROM money_operations WHERE operationType=6 AND userId=" + uid;
		for (int i = 0; i < 50 && queryInt(sql) < 2; i++) Thread.sleep(100);
		return queryInt(sql);
	}

	static int col(String c, int uid) {
		return queryInt("SELECT " + c + " FROM user WHERE uid=" + uid);
	}

	static List<Object> uids(List<Object> rows) {
		List<Object> r = new ArrayList<>();
		// Top and friend lists come back flat with 19 values per user and the uid first, so every
		// 19th item is a uid.
		for (int i = 0; i < rows.size(); i += 19) r.add(rows.get(i));
		return r;
	}

	@Test
	public void adminPageAddsMoneyOnlineAndOffline() throws Exception {
		int on = user("money_real=100", "money_game=1000"), off = user("money_real=5");
		try (Client c = Client.login(on)) {
			c.next(6);
			// The answer echoes the added real money, then the added game money, then the id.
			assertTrue(get("id=" + on + "&money_real=10&money_game=500").contains("10<br>500<br>" + on));
			assertEquals(2, ops(on));
			UserData u = bean(ApplicationData.class).getUserById(on);
			// The in-memory user and the stored row must agree, which shows that the change to the
			// online user was saved.
			assertEquals(List.of(110, 1550, 110, 1550), List.of(u.money_real, u.getMoney_game(), col("money_real", on), col("money_game", on)));
		}
		get("id=" + off + "&money_real=-50&money_game=7");
		assertEquals(2, ops(off));
		// Real money 5 - 50 stops at 0 instead of going negative, and game money becomes 0 + 7.
		assertEquals(List.of(0, 7), List.of(col("money_real", off), col("money_game", off)));
	}

	@Test
	public void adminPageMissingParameterAndUnknownId() throws Exception {
		// With money_game missing, the page echoes each parameter and shows null for the absent
		// one.
		assertTrue(get("id=3&money_real=5").contains("one of parameters is not defined<br>money_real=5<br>money_game=null<br>id=3"));
		assertTrue(get("id=-7&money_real=1&money_game=2").contains("User data not found"));
	}

	@Test
	public void topListsFilterAndOrder() throws Exception {
		// b falls by ten every second while m = 1e9 - b rises. Rows made by a later run therefore
		// get lower rank values, which these lists put first, and more gold than older test rows.
		// g gives this run a gender value of its own.
		int b = (int) (1.7e9 - System.currentTimeMillis() / 1000) * 10, m = 1000000000 - b;
		String g = "gender='g" + b + "'";
		int a = user("gamesPlayed=1", "rankWinRate=" + (b + 1), "rankWeeklyWinRate=" + b, "money_real=" + (m + 1), "money_game=2", g);
		int c = user("gamesPlayed=2", "rankWinRate=" + b, "rankWeeklyWinRate=" + (b + 1), "money_real=" + (m + 2), "money_game=1", g);
		int z = user("rankWinRate=" + (b - 1), "rankWeeklyWinRate=" + (b - 1), "money_real=" + (m + 3), "money_game=3", g);
		int t = user("gamesPlayed=1", "rankWinRate=" + (b - 2), "rankWeeklyWinRate=" + (b - 2), "money_real=" + (m + 4), "money_game=4", g);
		// t is renamed with a test prefix and is left out of every list below, even though it
		// holds the most gold.
		db().insert("UPDATE user SET login='test" + t + "' WHERE uid=" + t);
		// a's login becomes o'q followed by its uid, a single quote that the list queries must
		// cope with.
		db().insert("UPDATE user SET login='o''q" + a + "' WHERE uid=" + a);
		TopListsController top = bean(TopListsController.class);
		// z is absent even though its rank values are the lowest; it is the only user here with no
		// games played.
		assertEquals(List.of(a, c), uids(top.getWeekWinRateGameTop()).subList(0, 2));
		assertEquals(List.of(c, a), uids(top.getWinRateGameTop()).subList(0, 2));
		assertEquals(List.of(z, c, a), uids(top.getRealMoneyTop()).subList(0, 3));
		assertEquals(List.of(z, a, c), uids(top.getMoneyGameTop("g" + b)));
		// Of a, z and t, only a and z come back, because the test-prefixed user is dropped.
		assertEquals(Set.of(a, z), new HashSet<>(uids(top.getFriendsList(new ArrayList<>(List.of(a, z, t))))));
		UserData u = new UserData();
		u.friendsThatInstallApp = new ArrayList<>();
		for (int id : new int[] {a, c, z, t}) u.friendsThatInstallApp.add(db().getUserData(id));
		// Of the four friends, z and t are left out, and c (rank b) comes before a (rank b + 1).
		assertEquals(List.of(c, a), uids(top.getTopFriends(u)));
	}

	@Test
	public void dbQueriesReadInsertedRows() throws Exception {
		DBManager db = db();
		int a = user("money_real=7", "friendsList='3,4'"), b = user();
		UserData u = db.getUserData(login(a));
		// The friendsList stored as '3,4' is parsed into a list of ints.
		assertEquals(List.of(a, 7, List.of(3, 4)), List.of(u.uid, u.money_real, u.friendsList));
		assertEquals(b, db.getUserByName(login(b)).uid);
		assertEquals(a, db.getUsersData(0, 5, login(a)).get(0).uid);
		assertEquals(1, db.getUsersData(0, 5, login(a)).size());
		assertTrue(db.getUsersData(0, 1000000, "").stream().filter(d -> d.uid == a || d.uid == b).count() == 2);
		// An offset of 1 skips the first of the two matching rows, which leaves b first.
		assertEquals(b, db.getUsersFiltredData(1, 5, "where uid in (" + a + "," + b + ")").get(0).uid);
		// A where clause naming an unknown column yields an empty list rather than an exception.
		assertEquals(0, db.getUsersFiltredData(0, 5, "where noSuchColumn=1").size());
		assertEquals(7, db.getUersForRate().stream().filter(d -> d.uid == a).findAny().get().money_real);
		// Two games are given negative ids derived from a: one won by a, and one with winner 0
		// that the count below reports as a draw.
		db.insert("INSERT INTO games (uid, playersIds, winner) VALUES (" + -2 * a + ", '" + a + " 9', " + a + "), (" + (-2 * a - 1) + ", '9 " + a + "', 0)");
		StringWriter w = new StringWriter();
		// findGamesOf reports its counts only through the DBManager debug log, so that log is
		// captured into a string.
		Logger l = Logger.getLogger(DBManager.class.getName());
		l.setLevel(Level.DEBUG);
		l.addAppender(new WriterAppender(new SimpleLayout(), w));
		db.findGamesOf(a);
		assertTrue(w.toString(), w.toString().contains("User games 2 win 1 lose 0 draw 1"));
		db.insert("INSERT INTO googleplaypurchases SET orderId='o" + a + "', isConsume=1, uid=" + a);
		GooglePlayPurchaseData p = db.getGooglePlayPurchaseInfo("o" + a);
		assertTrue(p.isConsume);
		assertEquals(a, p.uid);
	}

	@Test
	public void lockTableKeepsChangesUntilUnlock() throws Exception {
		int a = user();
		DriverManagerDataSource d = bean(DriverManagerDataSource.class);
		DBManager m = new DBManager(); // multi-statement queries by DBManager's own connection properties
		m.setDataSource(new DriverManagerDataSource(d.getUrl().replace("?allowMultiQueries=true", ""), d.getUsername(), d.getPassword()));
		m.initialize();
		try (Connection other = d.getConnection(); Statement s = other.createStatement()) {
			String q = "SELECT level FROM user WHERE uid=" + a;
			m.lockTable();
			m.insert("UPDATE user SET level=9 WHERE uid=" + a);
			ResultSet r = s.executeQuery(q);
			r.next();
			// While the table is locked, the other connection still reads the old level 1.
			assertEquals(1, r.getInt(1));
			m.unlockTable();
			r = s.executeQuery(q);
			r.next();
			assertEquals(9, r.getInt(1));
		}
	}

	@Test
	public void moneyRulesStocksAndRealMoneyNeverBelowZero() {
		StocksController s = StocksController.getInstance();
		// Stock types 0, 1 and 2 are worth 30, 50 and 60, and the unknown type 6 gives 0.
		assertEquals(List.of(30, 50, 60, 0), List.of(s.getStockValueByType(0), s.getStockValueByType(1), s.getStockValueByType(2), s.getStockValueByType(6)));
		UserData u = db().getUserData(user("money_real=10", "money_game=10"));
		MoneyController m = bean(ApplicationData.class).moneyController;
		m.gameMoneyModify(u, 100, 0, true);
		m.realMoneyModify(u, -100, 1);
		// Adding 100 game money under a 30 % stock adds 70 to both game and earned money (10 + 70
		// = 80). Taking 100 real money under a 50 % stock takes only 50, and real money stops at
		// 0.
		assertEquals(List.of(80, 70, 0), List.of(u.getMoney_game(), u.money_earn, u.money_real));
		assertEquals(List.of(80, 70, 0), List.of(col("money_game", u.uid), col("money_earn", u.uid), col("money_real", u.uid)));
		assertEquals(-50, queryInt("SELECT value FROM money_operations WHERE valueType=0 AND stockValue=50 AND userId=" + u.uid));
		assertEquals(70, queryInt("SELECT value FROM money_operations WHERE valueType=1 AND stockValue=30 AND userId=" + u.uid));
	}
}
