/*
 * Routes event types to registered game events and runs each one against the owning game. A type
 * holds at most one event, so adding another replaces it. After destroy the map is empty and
 * dispatch returns false.
 */
package monopoly.game.gameEvents;

import java.util.HashMap;

import monopoly.game.Game;

public class GameEventsDispatcher implements IGameDispatcher {
	private Game game;
	private final HashMap<Integer, GameEvent> events = new HashMap<Integer, GameEvent>();

	public GameEventsDispatcher(Game game) {
		this.game = game;
	}

	@Override
	public void addEvent(GameEvent event) {
		events.put(event.type, event);
	}

	@Override
	public boolean dispatch(int eventType) {
		GameEvent event = events.get(eventType);
		if (event == null) return false;
		event.execute(game);
		return true;
	}

	public void destroy() {
		events.clear();
		game = null;
	}
}
