package monopoly.game.ai;

import core.net.PlayerConnection;
import core.net.Server;

import java.net.Socket;

/**
 * Stand-in: a real AI player is not rebuilt and no agent is ever made.
 */
public class AIAgent extends PlayerConnection {

	public AIAgent(Server server, Socket socket) {
		super(server, socket);
	}
}
