// Stand-in for the game's Flash client, which cannot be had: a line-based client for the game port.
// Run: mvn -q compile && java -cp target/classes stubs/Client.java [host] [port]   (defaults localhost 7777)
// Each stdin line is one packet: TYPE VALUE..., each value i:123 (int32), l:123 (int64) or s:text.
// A string runs up to the next " i:", " l:" or " s:" (so it may hold spaces), e.g. `8 s:hello all`.
// Each packet received prints as `<- TYPE [v1, v2, ...]`; a keep-alive (type 0, no values) goes every 20 s.
// The client quits at the end of stdin or when the server closes (pipe e.g. `(echo 2 s:alice; sleep 3) | ...`).
import core.external.ByteArray;
import core.net.packet.BytePacket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Client {

	static DataOutputStream out;

	public static void main(String[] args) throws Exception {
		Socket socket = new Socket(args.length > 0 ? args[0] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 7777);
		out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					int length = in.readInt();
					ByteArray bytes = new ByteArray();
					bytes.writeBytes(in.readNBytes(length), 0, length);
					bytes.position = 0;
					BytePacket packet = new BytePacket(bytes.readInt());
					packet.source = bytes;
					packet.read(length);
					System.out.println("<- " + packet.type + " " + packet.output);
				}
			} catch (IOException e) {
				System.out.println("connection closed");
				System.exit(0);
			}
		});
		reader.setDaemon(true);
		reader.start();
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}).scheduleAtFixedRate(() -> send(new BytePacket(0)), 20, 20, TimeUnit.SECONDS);

		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = lines.readLine()) != null; ) {
			if (line.isBlank()) continue;
			try {
				String[] parts = line.trim().split(" +(?=[ils]:)");
				BytePacket packet = new BytePacket(Integer.parseInt(parts[0]));
				for (int i = 1; i < parts.length; i++) {
					String value = parts[i].substring(2);
					char tag = parts[i].charAt(0);
					packet.input.add(tag == 's' ? value : tag == 'l' ? (Object) Long.parseLong(value.trim()) : Integer.parseInt(value.trim()));
				}
				send(packet);
			} catch (NumberFormatException e) {
				System.out.println("bad line, write: TYPE i:1 l:2 s:text");
			}
		}
		socket.close();
	}

	static synchronized void send(BytePacket packet) {
		packet.source = new ByteArray();
		packet.write();
		try {
			out.write(packet.source.buffer, 0, packet.source.length);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
