/*
 * Type codes by which game events are dispatched.
 */
package monopoly.game.gameEvents;

public interface EVENTS {
	int GAME_START = 0, NEXT_PLAYER = 1, ROLL = 2, FIELD_ACTION = 3, CIRCLE_END = 4;
}
