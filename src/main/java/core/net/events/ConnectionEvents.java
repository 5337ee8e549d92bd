/*
 * Events a connection posts through its EventDispatcher: one for closing, with its reason, and one
 * carrying the buffer of received bytes.
 */
package core.net.events;

import core.event.EventDispatcher;
import core.net.Connection;
import core.net.data.InputBufferData;

public class ConnectionEvents {

    public static class CloseEvent extends EventDispatcher.Event {
        public Connection.CloseState state;

        public CloseEvent(Connection.CloseState state) {
            this.state = state;
        }

        @Override
        public String toString() {
            // target is filled in by dispatchEvent, so it prints null until posted.
            return "CloseEvent " + state + " " + target;
        }
    }

    public static class DataReceivedEvent extends EventDispatcher.Event {
        /**
         * Subscribers read packets straight from this buffer.
         */
        public InputBufferData inputBuffer;

        public DataReceivedEvent(InputBufferData inputBuffer) {
            this.inputBuffer = inputBuffer;
        }
    }
}
