/*
 * Logs in a connection that waits in session -1, using a login name. `handle` checks that the
 * connection is in that session, stores the packet and connection in fields, starts a new answer
 * list and calls the base handler. `doLogin` takes the login name, looks the user up in the cache
 * and then the database, and removes the connection from session -1. It then either rejects the
 * login, or assigns the user id, caches the user and moves the connection to session -2. Because
 * `clone` returns this, all requests share one instance and its fields.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import main.GeoLocationService;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

/**
 * Authorizate
 *
 */
public class LoginEventHandler extends BaseEventHandler {
	private static Logger log = Logger.getLogger(LoginEventHandler.class.getName());
	protected GeoLocationService geoLocationService;
	protected ApplicationData applicationData;
	protected DBManager dbManager;
	protected SessionManager sessionManager;
	protected BytePacket localePacket;
	protected ArrayList<Object> localeInput;
	protected BytePacket loginAnswerPacket;
	protected ArrayList<Object> answerInput;
	
	/**
	 * These fields hold per-request state: `handle` and `checkLogin` set them, and `doLogin` and
	 * the send methods read them.
	 */
	protected UserData userData;
	protected BytePacket packet;
	protected PlayerConnection from;
	
	
	@Override
	public IBytePacketDataEventListener clone() {
		// No copy is made, so every registration uses this same instance.
		return this;
	}
	
	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// A connection that is not in session -1 only gets a printed stack trace and no answer.
		if(!sessionManager.getSession(-1).contains(from)) {
			new Exception("try to login but player is not in waiting room "+from.connectionId).printStackTrace();
			return;
		}
		
		this.packet = packet;
		this.from = from;
		
		// The answer list is new for each request, so entries from an earlier login never build up
		// in it.
		answerInput = new ArrayList<Object>();
		
		super.handle(packet, from);
	}
	
	protected void doLogin(final String login) {
		final Boolean isLogged = checkLogin(login);
		// The connection leaves session -1 whether the login succeeds, fails or is banned; only a
		// successful login adds it to session -2.
		sessionManager.getSession(-1).remove(from);
		log.debug("doLogin "+isLogged);
		if(isLogged) {
			// `ban_time` is compared with the current time in milliseconds: a value 5000 ms ahead
			// rejects the login, while zero or a past value lets it through.
			if(userData.ban_time > System.currentTimeMillis()) {
				log.debug("Login rejected user is bannded "+(userData.ban_time - System.currentTimeMillis()));
				sendLoginInFail();
				return;
			}
			// The connection id becomes the user id before the user is cached and the reply is
			// sent, so later handlers see the user id.
			from.connectionId = userData.uid;
			
			applicationData.putUser(userData);
			sendLogginInSucces();
			
			sessionManager.getSession(-2).add(from);
		} else {
			sendLoginInFail();
		}
	}
	
	protected void sendLogginInSucces() {
		answerInput.add(userData.uid);
		// Status 0 means success, and the first entry is the user id.
		answerInput.add(0);
		send();
	}
	
	protected void sendLoginInFail() {
		// On failure the connection id has not been reassigned, so the reply carries the
		// connection's pre-login id with status 1.
		answerInput.add(from.connectionId);
		answerInput.add(1);
		send();
	}
	
	protected void send() {
		// The injected answer packet is reused each time; only its input list is replaced.
		loginAnswerPacket.input = answerInput;
		from.send(loginAnswerPacket);
	}
	
	protected boolean checkLogin(final String login) {
		// As a side effect, the looked-up user is stored in the `userData` field for `doLogin` to
		// use.
		userData = getUserFromBase(login);
		return userData != null;
	}
	
	protected UserData getUserFromBase(final String login) {
		// The cache is checked by login first, and the database is queried only on a cache miss.
		UserData userData = applicationData.getUserByLogin(login);
		if(userData == null) {
			userData = dbManager.getUserData(login);
		}
		return userData;
	}
	
	public void setGeoLocationService(GeoLocationService geoLocationService) {
		this.geoLocationService = geoLocationService;
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
	public void setLocalePacket(BytePacket localePacket) {
		this.localePacket = localePacket;
	}
	
	public void setLoginAnswerPacket(BytePacket loginAnswerPacket) {
		this.loginAnswerPacket = loginAnswerPacket;
	}
}
