/*
 * Wraps a Guava EventBus: listeners register their @Subscribe methods, and dispatchEvent stamps
 * Event instances with this dispatcher as target before posting.
 */
package core.event;

import com.google.common.eventbus.EventBus;

/**
 * Рассылка событий подписчикам (@Subscribe) через EventBus.
 */
public class EventDispatcher {

	private final EventBus eventBus = new EventBus();

	public void addEventListener(Object listener) {
		eventBus.register(listener);
	}

	public void removeEventListener(Object listener) {
		eventBus.unregister(listener);
	}

	public void dispatchEvent(Object event) {
		// Subscribers read target to learn the sender; events of other types are posted unstamped.
		if (event instanceof Event) ((Event) event).target = this;
		eventBus.post(event);
	}

	/** Событие, которое знает своего отправителя */
	public static class Event {
		public Object target;
	}
}
