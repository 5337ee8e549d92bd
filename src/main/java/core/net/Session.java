/*
 * A session thread keeps player connections in a map keyed by connectionId and subscribes itself
 * to each connection's events. In afterRun it calls listen on every connection; received bytes go
 * to its DataProcessor, which routes packets to this session's handler clones by packet type.
 * Handlers and commands are cloned from shared lists, so each session owns its copies. A close
 * event removes the connection from the map and unsubscribes the session.
 */
package core.net;

import com.google.common.eventbus.Subscribe;

import core.commands.BaseCommand;
import core.commands.CommandsManager;
import core.net.events.BaseEventHandler;
import core.net.events.ConnectionEvents;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Игровая сессия (ожидание -1, лобби -2, игры - свой id): слушает соединения игроков
 * и отдаёт их пакеты своим обработчикам.
 */
public class Session extends threading.Session {

    public int id;

    /**
     * Concurrent map, so other threads can add or remove connections while afterRun iterates it.
     */
    public ConcurrentHashMap<Integer, PlayerConnection> clients = new ConcurrentHashMap<Integer, PlayerConnection>();

    protected DataProcessor dataProcessor = new DataProcessor();

    private CommandsManager commandsManager = new CommandsManager();

    public Session(String name, int id) {
        super(name, 1);
        this.id = id;
    }

    public void add(PlayerConnection client) {
        // Receiver and subscription are set before the client enters the map, so the session is
        // hooked up by the time afterRun can see it.
        client.setReceiver(this);
        client.addEventListener(this);
        clients.put(client.connectionId, client);
    }

    public void remove(PlayerConnection client) {
        // The two-argument remove succeeds only while this exact client is under its id, so a
        // different connection stored under the same id is neither dropped nor unsubscribed.
        if (clients.remove(client.connectionId, client)) {
            client.removeEventListener(this);
        }
    }

    public boolean contains(PlayerConnection client) {
        return clients.containsKey(client.connectionId);
    }

    public PlayerConnection get(int id) {
        return clients.get(id);
    }

    public void send(BytePacket packet, PlayerConnection connection) {
        connection.send(packet);
    }

    public void broadcastForAll(BytePacket packet) {
        broadcast(packet, null);
    }

    public void broadcast(BytePacket packet, PlayerConnection from) {
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            // Identity check: from is skipped, and a null from skips no one.
            if (entry.getValue() != from) entry.getValue().send(packet);
        }
    }

    public void onClose(PlayerConnection connection) {
        remove(connection);
    }

    @Subscribe
    public void onCloseEvent(ConnectionEvents.CloseEvent e) {
        // The event's target is the closing connection, stamped by EventDispatcher.
        onClose((PlayerConnection) e.target);
    }

    @Subscribe
    public void onDataReceived(ConnectionEvents.DataReceivedEvent e) {
        // Guava's EventBus calls this on the posting thread; the processor parses the buffer into
        // packets.
        dataProcessor.processData(e.inputBuffer, (Connection) e.target);
    }

    @Override
    public void afterRun() {
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            PlayerConnection connection = entry.getValue();
            // a login moves the connection on while the waiting room still reads it: one reader at a time
            synchronized (connection) {
                connection.listen();
            }
            // Cleared after the first listen, so justConnected marks a connection this session has
            // not yet read.
            connection.justConnected = false;
        }
    }

    public CommandsManager getCommandsManager() {
        return commandsManager;
    }

    /** Обработчики пакетов (каждой сессии свои копии) */
    public void setHandlers(List<IBytePacketDataEventListener> handlers) {
        for (IBytePacketDataEventListener handler : handlers) {
            // Shared templates are cloned so each session gets its own handler objects; the cast
            // requires every template to be a BaseEventHandler.
            BaseEventHandler cloned = (BaseEventHandler) handler.clone();
            // The mapping key is a packet holding only the clone's type.
            dataProcessor.mapDataToListener(new BytePacket(cloned.type), cloned);
        }
    }

    public void setCommands(List<BaseCommand> commands) {
        for (BaseCommand command : commands) {
            // Clones are stored by class, so only one command per class survives.
            commandsManager.addCommand(command.clone());
        }
    }

    @Override
    public void destroy() {
        clients.clear();
        super.destroy();
    }
}
