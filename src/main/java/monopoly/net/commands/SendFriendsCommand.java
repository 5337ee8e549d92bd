/*
 * Sends one connection the list TopListsController builds from the user's friendsList, used as the
 * packet input as is; synchronized since the packet is shared between calls.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;

import monopoly.TopListsController;
import monopoly.data.UserData;

/** The rows of the user's friends (TopListsController.getFriendsList); clone() is BaseCommand's */
public class SendFriendsCommand extends BaseCommand {

	private TopListsController topListsController;

	public synchronized void execute(PlayerConnection connection, UserData user) {
		packet.input = topListsController.getFriendsList(user.friendsList);
		connection.send(packet);
	}

	public void setTopListsController(TopListsController topListsController) {
		this.topListsController = topListsController;
	}
}
