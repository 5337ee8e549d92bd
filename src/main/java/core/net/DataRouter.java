/*
 * Dispatches a packet to the PacketListener registered for its numeric type. When no listener
 * matches, it logs a warning and drops the packet.
 */
package core.net;

import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DataRouter {

    private final static Logger log = Logger.getLogger(DataRouter.class);
    private HashMap<Integer, PacketListener> listeners;

    public DataRouter() {
        listeners = new HashMap<>();
    }

    public void routData(BytePacket packet, Connection connection) {
        if (listeners.containsKey(packet.type)) {
            log.info("rout data " + packet.type + ", " + listeners.get(packet.type));
            PacketListener listener = listeners.get(packet.type);
            listener.handle(packet, connection);
        } else
            log.warn("no reader for listener by type " + packet.type + " " + listeners.size());

    }

    /**
     * Each type holds one listener, so registering the same type again replaces the earlier
     * listener.
     */
    public void addRouter(PacketListener packetListener, int type) {
        listeners.put(type, packetListener);
    }
}
