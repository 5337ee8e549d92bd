/*
 * Records an error reported by a client as a row in the `errors` table. `handle` reads an error id
 * and three strings from the packet's output list and escapes the strings. It picks a user key,
 * builds an INSERT statement by string concatenation and passes it to the database manager.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

public class CatchErrorEvent extends BaseEventHandler {

	private DBManager dbManager;
	
	/**
	 * The copy shares the same database manager and keeps the event type.
	 */
	@Override
	public IBytePacketDataEventListener clone() {
		final CatchErrorEvent cloned = new CatchErrorEvent();
		cloned.dbManager = dbManager;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// The output list must hold an Integer at index 0 and Strings at indexes 1 to 3; any other
		// element type throws a ClassCastException.
		int errorId = (Integer) packet.output.get(0);
		String errorClass = escape((String) packet.output.get(1));
		String errorText = escape((String) packet.output.get(2));
		String stuckTrace = escape((String) packet.output.get(3));
		
		String userId = String.valueOf(from.connectionId);
		// A connection id of zero or below is replaced by the remote address as the user key, so
		// id 0 stores the address string.
		if(from.connectionId <= 0) {
			userId = from.getAddress();
		}
		
		String sql = "INSERT INTO `errors` (`errorId`, `errorClass`, `errorText`, `stuckTrace`, `userId`, `date`) "+
				"VALUES ('"+errorId+"', '"+errorClass+"', '"+errorText+"', '"+stuckTrace+"', '"+userId+"', '"+System.currentTimeMillis()+"');";
		dbManager.insert(sql);
	}
	
	// makes client text safe to place inside a quoted SQL string literal
	private static String escape(String value) {
		// A null value stays null, and string concatenation then writes the text null between the
		// quotes.
		if(value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are doubled, so the input a'\ becomes a''\\.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

}
