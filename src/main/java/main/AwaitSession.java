/*
 * Sends each newly added connection one packet holding the location string the geolocation service
 * gives for its address. add flags the client, and afterRun, after the base session's run, sends
 * to flagged clients that are no longer just connected, then clears their flags.
 */
package main;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;

import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;

public class AwaitSession extends Session {

	protected GeoLocationService geoLocationService;
	protected BytePacket localePacket;
	protected ArrayList<Object> localeInput;
	private static Logger log = Logger.getLogger(AwaitSession.class.getName());
	
	public AwaitSession() {
		super("AwaitSession", -1);
	}
	
	@Override
	public void add(PlayerConnection client) {
		super.add(client);
		client.markToLocaleRequest = true;
	}
	
	@Override
	public void afterRun() {
		super.afterRun();
		
		for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
			PlayerConnection connection = entry.getValue();
			// A flagged client that is still justConnected keeps its flag and is retried on a
			// later afterRun.
			if (connection.markToLocaleRequest && !connection.justConnected) {
				connection.markToLocaleRequest = false;
				// One packet object serves every client, so its input is replaced before each send
				// rather than added to.
				localePacket.input = new ArrayList<Object>();
				
				String locale = geoLocationService.getLocation(connection.getInetAddress());
				localePacket.input.add(locale);
				connection.send(localePacket);
			}
		}
	}
	
	public void setGeoLocationService(GeoLocationService geoLocationService) {
		this.geoLocationService = geoLocationService;
	}
	
	public void setLocalePacket(BytePacket localePacket) {
		this.localePacket = localePacket;
	}
	
}
