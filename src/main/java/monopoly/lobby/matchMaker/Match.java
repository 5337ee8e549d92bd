/*
 * A table's stake, stakeType and size, plus a seat array of that length in which null marks a free
 * seat.
 */
package monopoly.lobby.matchMaker;

import java.util.ArrayList;

import monopoly.data.UserData;

/** a table: its seats (null = free) */
public class Match {
	public final int stake, stakeType, size;
	public final UserData[] seats;

	public Match(int stake, int stakeType, int size) {
		this.stake = stake;
		this.stakeType = stakeType;
		this.size = size;
		seats = new UserData[size];
	}

	/**
	 * A new list of the occupied seats, in seat order.
	 */
	public ArrayList<UserData> getPlayersList() {
		ArrayList<UserData> players = new ArrayList<UserData>();
		for (UserData user : seats) if (user != null) players.add(user);
		return players;
	}
}
