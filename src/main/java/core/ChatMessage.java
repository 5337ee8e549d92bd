/*
 * Holds one chat message as a sender id, a session id and the message text.
 */
package core;

/**
 * Сообщение чата. userId -1 - система, -2 - лобби.
 */
public class ChatMessage {
	public int userId;
	public int sessionId;
	public String message;

	public ChatMessage(int userId, int sessionId, String message) {
		this.userId = userId;
		this.sessionId = sessionId;
		this.message = message;
	}
}
