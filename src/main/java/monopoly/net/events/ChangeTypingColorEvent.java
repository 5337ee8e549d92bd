/*
 * Changes a player's chat typing color, but only for a cached user whose VIP bonus is active. The
 * user id comes from the connection. Like the avatar change, it updates the cached record first.
 * It then rebuilds the packet input as user id and color, saves the color to the user table and
 * broadcasts the packet to the sender's session.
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
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class ChangeTypingColorEvent extends BaseEventHandler {
	
	private static Logger log = Logger.getLogger(ChangeTypingColorEvent.class.getName());
	private DBManager dbManager;
	private ApplicationData applicationData;
	private SessionManager sessionManager;

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		final int uid = from.connectionId;
		final Integer colorId = (Integer)packet.output.get(0);
		final UserData userData = applicationData.getUserById(uid);

		log.debug("change typing color " + colorId);
		
		// If the user is not cached or has no active bonus, the handler returns with no update, no
		// database write, no broadcast and no reply to the sender.
		if(userData == null || !userData.vipBonusActive) {
			return;
		}
		
		// The cached record is changed before the database write, so the cache holds the new color
		// even if the write fails.
		userData.typingColor = colorId;
		
		//подготовим пакет перед отправкой
		packet.input = new ArrayList<Object>();
		packet.input.add(uid);
		packet.input.add(colorId);
		
		//база
		DBQueryData dbQueryData = new DBQueryData();
		// Only the typingColor column is set, and the row is chosen by the connection's user id.
		dbQueryData.clear()
			.addArgument("UPDATE")
			.addArgument("user")
			.addArgument("SET")
			.addData("typingColor", colorId)
			.addArgument("WHERE")
			.addData("uid", uid);
		dbManager.insert(dbQueryData.getData());
		
		sessionManager.getSessionByListenerId(uid).broadcast(packet, from);
	}

	/**
	 * The copy shares the three services and keeps the event type.
	 */
	@Override
	public IBytePacketDataEventListener clone() {
		ChangeTypingColorEvent cloned = new ChangeTypingColorEvent();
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
