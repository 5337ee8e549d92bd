/*
 * Registry of running sessions by id: adding starts a session's loop, lookups go by id or by a
 * contained connection id, and transfer moves a connection between two registered sessions.
 */
package core.threading;

import core.net.PlayerConnection;
import core.net.Session;

import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

	private ConcurrentHashMap<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	/** Добавить сессию и запустить её цикл */
	public void addSession(Session session) {
		sessions.put(session.id, session);
		session.startLoop();
	}

	public void removeSession(Session session) {
		// Removes only if the id still maps to this session.
		sessions.remove(session.id, session);
	}

	public Session getSession(int id) {
		return sessions.get(id);
	}

	/** Сессия, в которой сейчас соединение с этим id */
	public Session getSessionByListenerId(int uid) {
		for (Session session : sessions.values()) {
			// First match wins; when an id is in several sessions, the map's iteration order
			// decides.
			if (session.get(uid) != null) return session;
		}
		return null;
	}

	public void transfer(PlayerConnection connection, int fromId, int toId) {
		// Removal comes first, so the connection is never in both sessions; an unregistered id
		// throws NullPointerException.
		sessions.get(fromId).remove(connection);
		sessions.get(toId).add(connection);
	}
}
