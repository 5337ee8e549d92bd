/*
 * Wraps one client socket. send serializes a BytePacket into a fresh ByteArray and writes it out.
 * listen is meant to be called repeatedly by an owner; it checks for closure or inactivity and
 * reads any available bytes into a per-connection InputBufferData. Reading refreshes the activity
 * timestamp and fires a DataReceivedEvent once the buffer reaches its data threshold. Closing goes
 * through internalClose, which fires a CloseEvent carrying the reason, and listeners receive both
 * events through the inherited EventDispatcher.
 */
package core.net;

import core.event.EventDispatcher;
import core.external.ByteArray;
import core.net.data.InputBufferData;
import core.net.events.ConnectionEvents;
import core.net.packet.BytePacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Сокет, через который слушает и отправляет данные клиент какой-нибудь.
 */
public class Connection extends EventDispatcher {

    private final static Logger log = Logger.getLogger(Connection.class);
    /**
     * То, через что собсна и общаемся
     */
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;

    protected Socket socket;
    /**
     * Закрыто ли соединение
     */
    public Boolean closed;

    /**
     * Буфер входящих данных
     */
    private InputBufferData inputBuffer;

    private long timeOut;

    public int connectionId;

    /**
     * Конструктор
     *
     * @param socket сокет клиента, с которым вот собсна и общаемся
     */
    public Connection(Socket socket) {
        // The default inactivity limit is 60 * 1000 = 60000 ms, and listen closes with TIMEOUT
        // once more than this passes without a read.
        this.timeOut = 60 * 1000;
        this.closed = false;
        this.inputBuffer = new InputBufferData();
        this.socket = socket;
        try {
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starts the inactivity clock at construction, so a client that never sends anything is
        // timed out 60 s after connecting by default.
        updateLastData();
    }

    /**
     * Отправить в сокет данные
     *
     * @param packet пакет данных
     */
    public void send(BytePacket packet) {
        if (this.closed)
            return;

        try {
            ByteArray buffer = new ByteArray();
            // The packet writes into the buffer assigned as its source, and only the first
            // buffer.length bytes of buffer.buffer are sent.
            packet.source = buffer;
            packet.write();

            outputStream.write(buffer.buffer, 0, buffer.length);
            log.debug("flush " + buffer.length + " bytes");
            outputStream.flush();
        } catch (IOException e) {
            // A write failure closes the connection with CLOSE_BY_INTERNAL_CALL, so later sends
            // return early.
            internalClose(CloseState.CLOSE_BY_INTERNAL_CALL);
        }
    }

    /**
     * Время когда данные последний раз были получены
     */
    private long lastDataTime = 0;

    /**
     * Обновить время последнего получения данных
     */
    private void updateLastData() {
        lastDataTime = System.currentTimeMillis();
    }

    /**
     * Закрыть
     */
    public void close() {
        internalClose(CloseState.CLOSE_BY_PROGRAM);
    }

    /**
     * Закрыть соединение
     */
    protected void internalClose(CloseState code) {
        // A call made after a successful close does nothing. If socket.close throws, closed stays
        // false and no event fires.
        if (closed) return;

        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        closed = true;

        dispatchEvent(new ConnectionEvents.CloseEvent(code));
    }

    /**
     * Слушать данные из сокета
     */
    public void listen() {
        if (closed) return;

        // For example, a last read at 1000 ms and a current time of 62000 ms give 61000 > 60000,
        // so the connection closes with TIMEOUT.
        long deltaTime = System.currentTimeMillis() - lastDataTime;

        if (socket.isClosed()) {
            internalClose(CloseState.CLOSE_BY_INTERNAL_CALL);
        } else if (deltaTime > timeOut) {
            internalClose(CloseState.TIMEOUT);
        } else {
            int currentBytesAvailable = 0;
            try {
                currentBytesAvailable = inputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // read is skipped when available reports no pending bytes.
            if (currentBytesAvailable > 0)
                read();
        }
    }

    /**
     * Чтение из сокета
     */
    private void read() {
        // The timestamp is refreshed before reading, so any read attempt counts as activity even
        // if it then fails.
        updateLastData();
        int bytesAvailable = 0;
        try {
            bytesAvailable = inputBuffer.read(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return;
        }

        if (inputBuffer.buffer.length >= inputBuffer.dataThreshold)
            dispatchEvent(new ConnectionEvents.DataReceivedEvent(inputBuffer));
    }

    /**
     * Добыть буфер с входными данными
     *
     * @return буфер с входными данными
     */
    public InputBufferData getInputBuffer() {
        return this.inputBuffer;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public Integer getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }

    public enum CloseState {
        CLOSE_BY_PROGRAM,
        TIMEOUT,
        CLOSE_BY_INTERNAL_CALL
    }
}
