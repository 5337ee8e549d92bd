/*
 * Tests that drive the running server over the game socket with TestServer.Client: a successful
 * login and the packets that follow it, refused logins, an error report sent before login, the
 * English locale fallback of GeoLocationService, and a repeated login of one user. Each test
 * creates its own user rows through TestServer.user, so tests and runs do not share accounts.
 */
package monopoly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;

import main.GeoLocationService;

import org.junit.Test;

public class LoginTest {

	/**
	 * Client.next drops packets of other types while it waits, so each asserted type must arrive
	 * after the one checked before it: type 1 with the locale even before login, then the type 3
	 * answer [uid, 0], then types 5, 6, 7 and 9.
	 */
	@Test
	public void knownLoginGetsAnswerAndLobbyPackets() throws Exception {
		int uid = TestServer.user();
		try (TestServer.Client client = new TestServer.Client()) {
			assertEquals(List.of("en_EN"), client.next(1));
			client.send(2, TestServer.login(uid));
			assertEquals(List.of(uid, 0), client.next(3));
			assertEquals(uid, client.next(5).get(0));
			assertEquals(List.of(1, 50), client.next(6));
			assertEquals(List.of(-1, -2), client.next(7).subList(0, 2));
			assertNotNull(client.next(9));
		}
	}

	@Test
	public void unknownAndBannedLoginsFail() throws Exception {
		// ban_time is one minute past the current time in milliseconds, so the ban is still
		// running when the login arrives.
		int banned = TestServer.user("ban_time=" + (System.currentTimeMillis() + 60000));
		// The first login matches no user row; the second is the banned user's real login.
		for (String login : new String[] {"nobody-here", TestServer.login(banned)}) {
			try (TestServer.Client client = new TestServer.Client()) {
				client.send(2, login);
				List<Object> answer = client.next(3);
				// Both kinds of refusal are expected to answer with 1 as the second value and a
				// first value of zero or below.
				assertEquals(1, answer.get(1));
				assertTrue((Integer) answer.get(0) <= 0);
			}
		}
	}

	@Test
	public void errorReportBeforeLoginIsSavedWithTheAddress() throws Exception {
		// nanoTime makes the text unique, so the queries below match only this run's row.
		String text = "text " + System.nanoTime();
		try (TestServer.Client client = new TestServer.Client()) {
			client.send(4, 7, "ErrorClass", text, "trace");
			// Reads the type 1 packet that the server sends on connect.
			client.next(1);
			// queryInt returns -1 while no row matches, so this polls up to 50 times at 100 ms,
			// about 5 s, until the report is stored.
			for (int i = 0; i < 50 && TestServer.queryInt("SELECT errorId FROM errors WHERE errorText='" + text + "'") < 0; i++) Thread.sleep(100);
			assertEquals(7, TestServer.queryInt("SELECT errorId FROM errors WHERE errorText='" + text + "' AND userId='127.0.0.1'"));
		}
	}

	@Test
	public void localeIsEnglishWithoutTheGeoDb() throws Exception {
		GeoLocationService geo = new GeoLocationService();
		// Reflection points the private dataBase field at a file that does not exist, and
		// getLocation must still answer "en_EN".
		Field file = GeoLocationService.class.getDeclaredField("dataBase");
		file.setAccessible(true);
		file.set(geo, new File("missing.mmdb"));
		assertEquals("en_EN", geo.getLocation(InetAddress.getLoopbackAddress()));
	}

	/** other users' messages may come first */
	private static void awaitChat(TestServer.Client client, List<Object> message) throws Exception {
		// Keeps reading type 7 packets until one equals message; a null from next (15 s timeout or
		// closed socket) fails the assert instead of looping forever.
		List<Object> received;
		while (!message.equals(received = client.next(7))) assertNotNull(received);
	}

	@Test
	public void secondLoginClosesTheFirstAndLeavingTellsTheLobby() throws Exception {
		// The watcher logs in first so that it receives first's join message. The second login of
		// the same uid must close first: next(-1) then returns an empty list, because the reader
		// queues [-1] on close and the type match strips the type.
		int uid = TestServer.user();
		try (TestServer.Client watcher = TestServer.Client.login(TestServer.user());
				TestServer.Client first = TestServer.Client.login(uid)) {
			List<Object> left = List.of(-1, -2, "chatLeftMessage, " + TestServer.login(uid));
			awaitChat(watcher, List.of(-1, -2, "chatJoinMessage, " + TestServer.login(uid)));
			try (TestServer.Client second = TestServer.Client.login(uid)) {
				assertEquals(List.of(), first.next(-1));
				awaitChat(watcher, left);
			}
		}
	}
}
