/*
 * Keeps a concurrent map of connections keyed by connection id and subscribes itself to the events
 * of each connection it adds. Received data is passed on to a shared DataProcessor. afterRun, an
 * override of the base Session hook, calls listen on every tracked connection, and listen is what
 * produces the close and data events handled here. The broadcast methods send one packet to every
 * connection, optionally skipping the sender, while holding a lock that only these two methods
 * take.
 */
package core.net;

import com.google.common.eventbus.Subscribe;

import core.net.events.ConnectionEvents;
import core.net.packet.BytePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class ClientSession extends threading.Session {
	
	/**
	 * Logger for this class
	 */
	private static final Logger log = Logger.getLogger(ClientSession.class);

	public ClientSession(Runnable r, String threadName, int threadsCount, int sleepInterval) {
		super(r, threadName, threadsCount, sleepInterval);
	}

	public ClientSession(Runnable r, String threadName, int threadsCount) {
		super(r, threadName, threadsCount);
	}

	public ClientSession(String name, int executorSize) {
		super(name, executorSize);
	}

	/**
	 * Keyed by getConnectionId, so adding a connection whose id is already present replaces the
	 * earlier map entry.
	 */
	protected ConcurrentHashMap<Integer, Connection> clients = new ConcurrentHashMap<Integer, Connection>();

	public Connection get(int id) {
		return clients.get(id);
	}

	public void add(Connection client) {
		clients.put(client.getConnectionId(), client);

		// Подпишимся на события, чтобы перехватывать закрытие.
		client.addEventListener(this);
	}

	public boolean contains(Connection connection) {
		return clients.containsKey(connection.getConnectionId());
	}

	public boolean contains(int id) {
		return clients.containsKey(id);
	}

	/**
	 * The id must be present, because the removed value is used directly to unsubscribe.
	 */
	public void remove(int connectionId) {
		Connection client = clients.remove(connectionId);

		// Отпишемся от событий
		client.removeEventListener(this);
	}

	public void remove(Connection connection) {
		remove(connection.getConnectionId().intValue());
	}

	@Subscribe
	public void onClose(ConnectionEvents.CloseEvent e) {
		// A close is only logged here; the closed connection stays in clients until remove is
		// called.
		log.debug(e.toString());
	}
	
	public DataProcessor dataProcessor = new DataProcessor();

	@Subscribe
	public void onDataReceived(ConnectionEvents.DataReceivedEvent e) {
		dataProcessor.processData(e.inputBuffer, (Connection)e.target);	
	}
	
	
	private final ReentrantLock lock = new ReentrantLock();

	public void broadcastForAll(BytePacket packet) {
		lock.lock();
		for (Map.Entry<Integer, Connection> entry : clients.entrySet()) {
			Connection connection = entry.getValue();
			connection.send(packet);
		}
		lock.unlock();
	}

	public void broadcast(BytePacket packet, Connection from) {
		lock.lock();
		for (Map.Entry<Integer, Connection> entry : clients.entrySet()) {
			Connection connection = entry.getValue();
			// Compared by reference, so only that exact Connection object is skipped.
			if (connection == from)
				continue;
			connection.send(packet);
		}
		lock.unlock();
	}

	@Override
	public void afterRun() {
		for (Map.Entry<Integer, Connection> entry : clients.entrySet()) {
			Connection connection = entry.getValue();
			connection.listen();
		}
	}
}
