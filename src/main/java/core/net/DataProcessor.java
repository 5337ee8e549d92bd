/*
 * Ties a DataReader to a DataRouter. mapDataToListener registers a BytePacket with the reader and
 * its listener under the packet's type, and processData hands buffers and their Connection to the
 * reader. dataReaded, a Guava @Subscribe handler registered on the reader, routes each BytePacket
 * it receives together with the reader's currentConnection.
 */
package core.net;

import com.google.common.eventbus.Subscribe;

import core.net.data.InputBufferData;
import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

public class DataProcessor {

    private DataReader dataReader;
    private DataRouter dataRouter;

    public DataProcessor() {
        initialize();
    }

    private void initialize() {
        dataReader = new DataReader();
        dataRouter = new DataRouter();

        dataReader.addEventListener(this);
    }

    public void mapDataToListener(BytePacket bytePacket, PacketListener packetListener) {
        dataReader.addReader(bytePacket);
        dataRouter.addRouter(packetListener, bytePacket.type);
    }

    @Subscribe
    public void dataReaded(BytePacket data) {
        dataRouter.routData(data, dataReader.currentConnection);
    }

    public void processData(InputBufferData data, Connection client) {
        dataReader.readData(data, client);
    }
}
