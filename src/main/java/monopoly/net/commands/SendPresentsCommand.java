/*
 * Sends the same sender, receiver, present triple to each side that is online, looked up through
 * the session listening for that uid; a missing session or connection just skips that side.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;

/** A present was given: [senderId, receiverId, presentId] to the sender and the receiver, where online */
public class SendPresentsCommand extends BaseCommand {

	private SessionManager sessionManager;

	public synchronized void sendPresentData(int senderId, int receiverId, int presentId) {
		packet.input = new ArrayList<Object>();
		packet.input.add(senderId);
		packet.input.add(receiverId);
		packet.input.add(presentId);
		sendTo(senderId);
		// A present to oneself is sent once, not twice.
		if (receiverId != senderId) sendTo(receiverId);
	}

	private void sendTo(int uid) {
		Session session = sessionManager.getSessionByListenerId(uid);
		PlayerConnection connection = session == null ? null : session.get(uid);
		if (connection != null) connection.send(packet);
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
