/*
 * Answers a friends-list request for a user id read from the packet. It looks the user up in the
 * in-memory cache first, then falls back to the database and caches what it finds. The sender's
 * connection and that user are then passed to the send-friends command.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.net.commands.SendFriendsCommand;

import org.apache.log4j.Logger;

public class FriendsRequestEventListener extends BaseEventHandler {

	private static Logger log = Logger.getLogger(FriendsRequestEventListener.class.getName());
	private ApplicationData applicationData;
	private SendFriendsCommand sendFriendsCommand;
	private DBManager dbManager;

	@Override
	public IBytePacketDataEventListener clone() {
		FriendsRequestEventListener cloned = new FriendsRequestEventListener();
		cloned.applicationData = applicationData;
		// Each copy calls `clone` on the send-friends command, while the cache and database
		// manager are shared.
		cloned.sendFriendsCommand = (SendFriendsCommand)sendFriendsCommand.clone();
		cloned.dbManager = dbManager;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// The requested id is taken from the packet, not from the sender's connection, so it can
		// name a user other than the sender.
		final int uid = (Integer) packet.output.get(0);
		
		UserData user = applicationData.getUserById(uid);
		log.debug("friends request "+uid);
		if(user == null) {
			user = dbManager.getUserData(uid);
			// A user missing from both the cache and the database gets no reply.
			if(user == null) {
				return;
			}
			// The loaded user is cached so that the next request for the same id skips the
			// database.
			applicationData.putUser(user);
		}

		sendFriendsCommand.execute(from, user);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setSendFriendsCommand(SendFriendsCommand sendFriendsCommand) {
		this.sendFriendsCommand = sendFriendsCommand;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

}
