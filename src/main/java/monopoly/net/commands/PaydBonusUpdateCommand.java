/*
 * Broadcasts to every connection in the given session the user's uid and three active flags as 1
 * or 0, then the three matching expiry dates in the same vip, mafia, bonus order; synchronized
 * because the shared packet is refilled per call.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.net.Session;

import java.util.ArrayList;

import monopoly.data.UserData;

/** The player's paid bonuses and their expiry dates, told to the player's session */
public class PaydBonusUpdateCommand extends BaseCommand {

	public synchronized void execute(PlayerConnection connection, UserData user, Session session) {
		packet.input = new ArrayList<Object>();
		packet.input.add(user.uid);
		packet.input.add(user.vipBonusActive ? 1 : 0);
		packet.input.add(user.mafiaBonusActive ? 1 : 0);
		packet.input.add(user.bonusBonusActive ? 1 : 0);
		packet.input.add(user.vipBonusExpiredDate);
		packet.input.add(user.mafiaBonusExpiredDate);
		packet.input.add(user.bonusBonusExpiredDate);
		session.broadcastForAll(packet);
	}
}
