package monopoly.game;

import java.util.HashMap;

import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;

/** who is jailed and for how many turns */
public class Jail {
	private static final int TERM = 3;
	private final Game game;
	private final HashMap<PlayerData, Integer> terms = new HashMap<PlayerData, Integer>();

	public Jail(Game game) {
		this.game = game;
	}

	public void imprison() {
		terms.put(game.gameData.currentPlayer, TERM);
	}

	/** the current player's roll: true if it keeps them in jail (a double or the last turn frees) */
	public boolean holds(RollData dice) {
		PlayerData player = game.gameData.currentPlayer;
		Integer left = terms.remove(player);
		if (left == null || dice.dice1 == dice.dice2 || left == 1) return false;
		terms.put(player, left - 1);
		return true;
	}
}
