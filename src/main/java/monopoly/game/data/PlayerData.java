package monopoly.game.data;

import core.net.PlayerConnection;

import java.util.ArrayList;

public class PlayerData {
	/** the player's connection (its connectionId is the uid) */
	public PlayerConnection userData;
	public int sittingPlace;
	/** in-game money */
	public int money;
	public int timeOuts;
	public boolean isPlay = true;
	public int currentField;
	public ArrayList<Field> ownFields = new ArrayList<Field>();
}
