/*
 * A single callback that a timer invokes when its time runs out.
 */
package core;

public interface TimerListener {
	void onTimerComplete();
}
