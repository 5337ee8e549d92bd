/*
 * Sends a chat message either to one connection or to a session except one connection. Both paths
 * refill the one shared packet, so they are synchronized to keep fill and send together.
 */
package monopoly.net.commands;

import core.ChatMessage;
import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.net.Session;

import java.util.ArrayList;

/** [userId, sessionId, message] */
public class SendChatMessageCommand extends BaseCommand {

	public synchronized void send(ChatMessage message, PlayerConnection connection) {
		fill(message);
		connection.send(packet);
	}

	public synchronized void broadcast(ChatMessage message, Session session, PlayerConnection except) {
		fill(message);
		session.broadcast(packet, except);
	}

	private void fill(ChatMessage message) {
		packet.input = new ArrayList<Object>();
		packet.input.add(message.userId);
		packet.input.add(message.sessionId);
		packet.input.add(message.message);
	}
}
