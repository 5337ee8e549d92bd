package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.net.Session;

import java.util.ArrayList;

import monopoly.data.UserData;

/** A bonus for one game was bought: the player's session is told [uid, vip, mafia, bonus] */
public class BonusForGameUpdateCommand extends BaseCommand {

	public synchronized void execute(PlayerConnection connection, UserData user, Session session) {
		packet.input = new ArrayList<Object>();
		packet.input.add(user.uid);
		packet.input.add(user.vipBonusActive ? 1 : 0);
		packet.input.add(user.mafiaBonusActive ? 1 : 0);
		packet.input.add(user.bonusBonusActive ? 1 : 0);
		session.broadcastForAll(packet);
	}
}
