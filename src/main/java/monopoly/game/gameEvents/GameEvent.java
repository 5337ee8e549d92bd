/*
 * Base of game events: a fixed type code and an execute step run against a Game.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;

public abstract class GameEvent {
	/** one of EVENTS */
	public final int type;

	protected GameEvent(int type) {
		this.type = type;
	}

	public abstract void execute(Game game);
}
