package monopoly.game.data;

import java.util.ArrayList;

public class GameData {
	/** every player of the game */
	public ArrayList<PlayerData> playersList = new ArrayList<PlayerData>();
	/** the players still playing */
	public ArrayList<PlayerData> currentPlayersList = new ArrayList<PlayerData>();
	/** turn order, the current player first */
	public ArrayList<PlayerData> turnQueUe = new ArrayList<PlayerData>();
	public volatile PlayerData currentPlayer;
	/** the current player has rolled this turn */
	public boolean rolled;
	public RecketData recketData = new RecketData();
	public long gameStartTime;
	public int turn;

	public static class RecketData {
		/** what the player on the rocket pays at the turn's end */
		public int recketValue;
	}

	public PlayerData getPlayer(int connectionId) {
		for (PlayerData player : currentPlayersList) {
			if (player.userData.connectionId == connectionId) return player;
		}
		return null;
	}

	public void addPlayer(PlayerData player) {
		playersList.add(player);
		currentPlayersList.add(player);
	}

	public void destroy() {
		playersList.clear();
		currentPlayersList.clear();
		turnQueUe.clear();
		currentPlayer = null;
	}
}
