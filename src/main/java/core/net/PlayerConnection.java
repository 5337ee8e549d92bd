package core.net;

import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Соединение игрока. До логина id свой (не больше 0), после - uid.
 */
public class PlayerConnection extends Connection {

    private static final AtomicInteger lastId = new AtomicInteger(0);

    /** пока сессия ни разу его не слушала */
    public volatile boolean justConnected = true;
    public volatile boolean markToLocaleRequest = false;

    /** сессия, в которой соединение сейчас */
    private Session receiver;

    public PlayerConnection(Server server, Socket socket) {
        super(socket);
        connectionId = lastId.decrementAndGet();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public String getAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    public void internalClose() {
        internalClose(CloseState.CLOSE_BY_INTERNAL_CALL);
    }

    public Session getReceiver() {
        return receiver;
    }

    void setReceiver(Session receiver) {
        this.receiver = receiver;
    }
}
