package monopoly.game.ai;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Stand-in: a real AI player is not rebuilt; no bot is made, so aiAgentsList (the agents free in the lobby) stays empty.
 */
public class AIManager {

	private static Logger log = Logger.getLogger(AIManager.class.getName());

	/** connections in the lobby, bots included */
	public int clientsCount;
	public List<AIAgent> aiAgentsList = new CopyOnWriteArrayList<AIAgent>();

	public void initialize() {
		log.info("AI stand-in: no bot is made");
	}

	/** every lobby pass: closed agents are dropped */
	public void check() {
		aiAgentsList.removeIf(agent -> agent.closed);
	}

	/** an agent back in the lobby is free */
	public void freeAgent(AIAgent agent) {
		if (!aiAgentsList.contains(agent)) aiAgentsList.add(agent);
	}

	/** an agent that left the lobby (for a table) is not free */
	public void removeFromOnTable(AIAgent agent) {
		aiAgentsList.remove(agent);
	}
}
