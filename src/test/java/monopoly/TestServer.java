/*
 * Starts the program from applicationContext.xml once per JVM, on test ports and a short turn
 * time, and gives tests its beans, above all DBManager. Helpers insert user rows with unique
 * logins and read single integers by SQL. Client connects to the game port; a daemon thread
 * decodes each length-prefixed frame into a list [type, values...] and queues it, and next waits
 * on that queue for one type, dropping the packets in between. Client.login chains connect, send
 * type 2 and wait for type 3.
 */
package monopoly;

import core.db.DBManager;
import core.external.ByteArray;
import core.net.packet.BytePacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The whole program from its XML (once per test run, on test ports and short turns), the real database, and a client. */
public class TestServer {

	/**
	 * Both ports can be overridden with -Dtest.gamePort and -Dtest.adminPort.
	 */
	public static final int GAME_PORT = Integer.getInteger("test.gamePort", 17777);
	public static final int ADMIN_PORT = Integer.getInteger("test.adminPort", 18090);
	/**
	 * Shared by every test in the JVM; created only inside the synchronized start.
	 */
	private static ClassPathXmlApplicationContext context;
	/**
	 * Appended to each login, so two users created in the same nanosecond window still get
	 * different logins.
	 */
	private static final AtomicInteger logins = new AtomicInteger();

	/**
	 * Synchronized so that concurrent first calls build a single context. The properties are set
	 * before construction because this constructor builds the beans at once.
	 */
	public static synchronized ClassPathXmlApplicationContext start() {
		if (context == null) {
			System.setProperty("game.port", "" + GAME_PORT);
			System.setProperty("admin.port", "" + ADMIN_PORT);
			System.setProperty("game.turnTime", "2000");
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context;
	}

	/**
	 * Goes through start, so any bean lookup boots the program first.
	 */
	public static <T> T bean(Class<T> type) {
		return start().getBean(type);
	}

	public static DBManager db() {
		return bean(DBManager.class);
	}

	/** a new user row; columns as "name=value" SQL pairs; returns its uid */
	public static int user(String... columns) {
		// For example "u" + 12345678 + "x" + 3 gives u12345678x3; the counter keeps logins unique
		// even when the nanoTime part repeats.
		String login = "u" + System.nanoTime() % 100000000 + "x" + logins.incrementAndGet();
		String sql = "INSERT INTO user SET login='" + login + "', name='" + login + "'";
		// Each pair is appended as given, e.g. user("money_game=1000") adds ", money_game=1000",
		// so it must be valid SQL as it stands.
		for (String column : columns) sql += ", " + column;
		db().insert(sql);
		// The uid is read back through the unique login just inserted.
		return queryInt("SELECT uid FROM user WHERE login='" + login + "'");
	}

	public static String login(int uid) {
		return db().getUserData(uid).login;
	}

	/**
	 * Returns the first column of the first row, or -1 when there is no row; tests use -1 to mean
	 * "not stored yet". SQL errors are rethrown unchecked.
	 */
	public static int queryInt(String sql) {
		try (ResultSet result = db().query(sql)) {
			return result.next() ? result.getInt(1) : -1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a client of the game port: sends frames, keeps every packet it receives */
	public static class Client implements AutoCloseable {
		public final Socket socket;
		/**
		 * Filled by the reader thread and drained by next; packets skipped by next are lost.
		 */
		private final LinkedBlockingQueue<List<Object>> received = new LinkedBlockingQueue<>();

		public Client() throws IOException {
			// Calling start first ensures the server is listening before the socket connects.
			start();
			socket = new Socket("localhost", GAME_PORT);
			Thread reader = new Thread(() -> {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						// A frame is a 4-byte big-endian length followed by that many body bytes.
						byte[] body = new byte[in.readInt()];
						in.readFully(body);
						BytePacket packet = new BytePacket();
						packet.source = new ByteArray();
						packet.source.writeBytes(body, 0, body.length);
						// Position goes back to 0 so the packet reads the body from its start: the
						// first int is the type, and read decodes the remaining values.
						packet.source.position = 0;
						packet.type = packet.source.readInt();
						packet.read(body.length);
						List<Object> values = new ArrayList<>(packet.output);
						// The type is put in front so that one queue can hold every packet type.
						values.add(0, packet.type);
						received.add(values);
					}
				} catch (IOException e) {
					// Any read error, including end of stream after a close, queues [-1] as the
					// closed marker and ends the thread.
					received.add(List.of(-1));
				}
			});
			// A daemon thread, so readers left blocked do not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
		}

		public void send(int type, Object... values) throws IOException {
			BytePacket packet = new BytePacket(type);
			packet.input.addAll(Arrays.asList(values));
			packet.source = new ByteArray();
			packet.write();
			OutputStream out = socket.getOutputStream();
			out.write(packet.source.buffer, 0, packet.source.length);
			out.flush();
		}

		/** the values of the next packet of that type (others are skipped), or null after 15 s; type -1 = closed */
		public List<Object> next(int type) throws InterruptedException {
			// The 15 s deadline covers the whole wait, not each skipped packet.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				List<Object> packet = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (packet == null) return null;
				// The type match is checked before the closed marker, so only next(-1) sees the
				// close (as an empty list); every other type gets null.
				if ((Integer) packet.get(0) == type) return packet.subList(1, packet.size());
				if ((Integer) packet.get(0) == -1) return null;
			}
			return null;
		}

		/** logs in and waits for the answer [uid, 0] */
		public static Client login(int uid) throws Exception {
			// The type 3 answer is not checked, so a refused login still returns the connected
			// client.
			Client client = new Client();
			client.send(2, TestServer.login(uid));
			client.next(3);
			return client;
		}

		@Override
		public void close() throws IOException {
			// Closing the socket makes the reader's next read fail, which queues the closed
			// marker.
			socket.close();
		}
	}
}
