package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

/**
 * Facebook sign-in is not rebuilt: the login is taken as the client sends it ([login]).
 */
public class FaceBookLoginEventHandler extends LoginEventHandler {

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		this.from = null;
		super.handle(packet, from);
		// null: not in the waiting room, refused
		if (this.from != null) {
			doLogin((String) packet.output.get(0));
		}
	}
}
