/*
 * Turns an incoming chat packet into a ChatMessage for the sender's current session. It logs the
 * message when that session is the lobby and broadcasts it through that session's own
 * SendChatMessageCommand.
 */
package monopoly.net.events;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.data.ApplicationData;
import monopoly.net.commands.SendChatMessageCommand;

/** Chat (lobby and game): [message] goes to everyone in the sender's session */
public class ChatMessageEventListener extends BaseEventHandler {

	private ApplicationData applicationData;

	@Override
	public IBytePacketDataEventListener clone() {
		// Copies share applicationData and keep the event type.
		ChatMessageEventListener cloned = new ChatMessageEventListener();
		cloned.applicationData = applicationData;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// A chat ban time still in the future drops the message without reply.
		if (applicationData.getUserById(from.connectionId).chat_ban_time > System.currentTimeMillis()) {
			return;
		}

		Session session = from.getReceiver();
		ChatMessage chatMessage = new ChatMessage(from.connectionId, session.id, (String) packet.output.get(0));
		// Only lobby messages, session -2, go to lobbyMessagesLog.
		if (session.id == -2) {
			applicationData.lobbyMessagesLog.add(chatMessage);
		}

		SendChatMessageCommand command = (SendChatMessageCommand) session.getCommandsManager().getCommand(SendChatMessageCommand.class);
		command.broadcast(chatMessage, session, null);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
