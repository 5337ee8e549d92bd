package monopoly.game.gameEvents;

public interface IGameDispatcher {
	void addEvent(GameEvent event);

	/** runs the event of that type; false when there is none */
	boolean dispatch(int eventType);
}
