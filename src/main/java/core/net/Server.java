/*
 * Accepts TCP clients on GlobalSettings.port and hands each one, wrapped in a PlayerConnection, to
 * an AwaitSession. setAwaitSession must be called before initialize. initialize registers that
 * session with the SessionManager and then starts the accept loop on a single-thread executor
 * rather than through Thread.start.
 */
package core.net;

import core.threading.SessionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import main.AwaitSession;
import main.GlobalSettings;

import org.apache.log4j.Logger;

public class Server extends Thread {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    final Lock lock = new ReentrantLock();
    private static Logger log = Logger.getLogger(Server.class.getName());
    private ServerSocket socket;
    private SessionManager sessionManager;
    private AwaitSession awaitSession;

    public Server(SessionManager sessionManager) {
        super("ServerMain");
        this.sessionManager = sessionManager;
        log.debug("Server start");
    }

    public void initialize() {
        try {
            socket = new ServerSocket(GlobalSettings.port);
        } catch (IOException e) {
            e.printStackTrace();
            // If the port cannot be bound, the session is not registered and the accept loop is
            // not started.
            return;
        }

        sessionManager.addSession(awaitSession);
        executor.execute(this);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // accept blocks until a client connects; an IOException from accept or from
                // handling the client is printed and the loop continues.
                Socket client = socket.accept();
                lock.lock();
                handleConnection(client);
                lock.unlock();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Pauses 100 ms after each accepted or failed connection, which limits accepting
                // to at most about ten clients per second.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleConnection(Socket client) throws IOException {
        PlayerConnection newPlayer = new PlayerConnection(this, client);
        awaitSession.add(newPlayer);
    }

    public void setAwaitSession(AwaitSession awaitSession) {
        this.awaitSession = awaitSession;
    }
}
