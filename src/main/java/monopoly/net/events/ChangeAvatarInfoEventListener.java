/*
 * Handles an avatar change sent by a player. The user id comes from the connection, not the
 * packet. The handler updates the cached user record if there is one. It then puts the user id,
 * avatar index and flag into the packet's input list, writes the two values to the user table and
 * broadcasts the packet to the sender's session. The database write and broadcast happen even when
 * the user is not cached.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;

import org.apache.log4j.Logger;

public class ChangeAvatarInfoEventListener extends BaseEventHandler {
	
	private static Logger log = Logger.getLogger(ChangeAvatarInfoEventListener.class.getName());
	private DBManager dbManager;
	private ApplicationData applicationData;
	private SessionManager sessionManager;

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		int uid = from.connectionId;
		Integer avaId = (Integer)packet.output.get(0);
		// A flag of 1 turns avatar use on; any other value, for example 0 or 2, turns it off.
		Integer isAva = (Integer)packet.output.get(1);

		log.debug("CHANGE AVA " + avaId + ", "+isAva+", "+ applicationData.getUserById(uid));
		
		// `getUserById` is called up to four times for the same id instead of being kept in a
		// local variable.
		if(applicationData.getUserById(uid) != null) {
			applicationData.getUserById(uid).avatarIndex = avaId;
			applicationData.getUserById(uid).isUseAvatar = (isAva==1);
		}
		
		//подготовим пакет перед отправкой
		packet.input = new ArrayList<Object>();
		packet.input.add(uid);
		packet.input.add(avaId);
		packet.input.add(isAva);
		
		//база
		DBQueryData dbQueryData = new DBQueryData();
		// Arguments and data pairs are appended in statement order: UPDATE user SET avatarIndex,
		// useAvatar WHERE uid.
		dbQueryData.clear()
			.addArgument("UPDATE")
			.addArgument("user")
			.addArgument("SET")
			.addData("avatarIndex", avaId)
			.addData("useAvatar", isAva)
			.addArgument("WHERE")
			.addData("uid", uid);
		dbManager.insert(dbQueryData.getData());
		
		// The broadcast goes to whichever session the sender's user id is registered with, and the
		// sending connection is passed along.
		sessionManager.getSessionByListenerId(uid).broadcast(packet, from);
	}

	/**
	 * The copy shares the database manager, application data and session manager, and keeps the
	 * event type.
	 */
	@Override
	public IBytePacketDataEventListener clone() {
		ChangeAvatarInfoEventListener cloned = new ChangeAvatarInfoEventListener();
		cloned.applicationData = applicationData;
		cloned.dbManager = dbManager;
		cloned.sessionManager = sessionManager;
		cloned.type = type;
		return cloned;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
