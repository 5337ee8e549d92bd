/*
 * Delivers a user's stored chat messages oldest first through the lobby's SendChatMessageCommand,
 * then deletes them from the table.
 */
package monopoly.lobby;

import core.ChatMessage;
import core.db.DBManager;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

import monopoly.net.commands.SendChatMessageCommand;

/** Chat messages kept (table offline_messages) for a user while offline, sent once the user is in the lobby */
public class OfflineMessagesController {

	private DBManager dbManager;
	private SessionManager sessionManager;

	public void checkMessages(PlayerConnection connection) {
		int uid = connection.connectionId;
		// Session -2 is the lobby, and its command instance builds the packets.
		SendChatMessageCommand command = (SendChatMessageCommand) sessionManager.getSession(-2).getCommandsManager().getCommand(SendChatMessageCommand.class);
		ResultSet result = dbManager.query("SELECT senderId, message FROM offline_messages WHERE userId='" + uid + "' ORDER BY date");
		try {
			while (result.next()) {
				command.send(new ChatMessage(result.getInt("senderId"), -2, result.getString("message")), connection);
			}
			result.close();
			// Deletion runs only after every row was sent; an SQLException skips it, so the
			// messages stay stored for the next check.
			dbManager.insert("DELETE FROM offline_messages WHERE userId='" + uid + "'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
