package monopoly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

public class LoginTest {

	@Test
	public void knownLoginGetsAnswerAndLobbyPackets() throws Exception {
		int uid = TestServer.user();
		try (TestServer.Client client = new TestServer.Client()) {
			assertEquals(List.of("en_EN"), client.next(1));
			client.send(2, TestServer.login(uid));
			assertEquals(List.of(uid, 0), client.next(3));
			assertEquals(uid, client.next(5).get(0));
			assertEquals(List.of(1, 50), client.next(6));
			assertNotNull(client.next(9));
		}
	}
}
