package core.net.data;

import core.external.ByteArray;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Буфер входящих данных соединения
 */
public class InputBufferData {

    public ByteArray buffer = new ByteArray();

    /** Сколько байт нужно, чтобы читать имело смысл: длина и тип пакета */
    public int dataThreshold = 8;

    /** Дописать в конец буфера всё, что есть в потоке */
    public int read(DataInputStream inputStream) throws IOException {
        int available = inputStream.available();
        byte[] bytes = new byte[available];
        int count = inputStream.read(bytes);
        if (count < 0) throw new IOException("end of stream");
        buffer.position = buffer.length;
        buffer.writeBytes(bytes, 0, count);
        buffer.position = 0;
        return count;
    }
}
