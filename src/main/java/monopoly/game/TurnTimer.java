package monopoly.game;

import core.TimerListener;

public class TurnTimer {
	private TimerListener listener;
	/** when the time is up, 0 when stopped */
	public volatile long endTime;

	public void setLitener(TimerListener listener) {
		this.listener = listener;
	}

	public void start(long time) {
		endTime = System.currentTimeMillis() + time;
	}

	public void reset(long time) {
		start(time);
	}

	public void stop() {
		endTime = 0;
	}

	/** called every pass of the game loop */
	public void tick() {
		if (endTime != 0 && System.currentTimeMillis() >= endTime) {
			endTime = 0;
			listener.onTimerComplete();
		}
	}
}
