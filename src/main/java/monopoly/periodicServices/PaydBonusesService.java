/*
 * Recomputes a user's three bonus flags from their expiry dates and, when asked, sends them to the
 * user's lobby session through PaydBonusUpdateCommand.
 */
package monopoly.periodicServices;

import core.net.Session;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.PaydBonusUpdateCommand;

public class PaydBonusesService {

	private SessionManager sessionManager;

	/** Bonuses are active until their expiry dates; isNotify: the lobby is told the user's bonuses */
	public void checkBonusesExpired(UserData userData, boolean isNotify) {
		long currentTime = System.currentTimeMillis();
		// The expiry must be strictly later than now, so an expiry equal to the current time
		// already counts as expired.
		userData.vipBonusActive = userData.vipBonusExpiredDate > currentTime;
		userData.mafiaBonusActive = userData.mafiaBonusExpiredDate > currentTime;
		userData.bonusBonusActive = userData.bonusBonusExpiredDate > currentTime;

		if (isNotify) {
			Session lobby = sessionManager.getSession(-2);
			PaydBonusUpdateCommand command = (PaydBonusUpdateCommand) lobby.getCommandsManager().getCommand(PaydBonusUpdateCommand.class);
			// The connection is looked up in the lobby by uid, and the whole lobby receives the
			// update.
			command.execute(lobby.get(userData.uid), userData, lobby);
		}
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
