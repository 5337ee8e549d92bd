/*
 * Buys a present from the sender's real-money balance for another user. The present's price comes
 * from the presentsTable. After the sender is charged, a row linking sender, receiver and present
 * is inserted into users_presents, and SendPresentsCommand from session -2 sends the present data
 * out.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.PresentData;
import monopoly.data.UserData;
import monopoly.net.commands.SendPresentsCommand;

import org.apache.log4j.Logger;

public class PresentBuyEventListener extends BaseEventHandler {

	private static Logger log = Logger.getLogger(PresentBuyEventListener.class.getName());
	private DBManager dbManager;
	private ApplicationData applicationData;
	private SessionManager sessionManager;
	
	@Override
	public IBytePacketDataEventListener clone() {
		PresentBuyEventListener cloned = new PresentBuyEventListener();
		cloned.dbManager = dbManager;
		cloned.applicationData = applicationData;
		cloned.sessionManager = sessionManager;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// Slot 1 holds the present id and slot 0 the receiving user's id, the reverse of their
		// order in the insert below.
		Integer presentId = (Integer)packet.output.get(1);
		Integer buyToUserId = (Integer)packet.output.get(0);
		
		// The price for the balance check comes from the preloaded table, not from the client
		// packet.
		PresentData presentData = applicationData.presentsTable.get(presentId);
		
		UserData buyer = applicationData.getUserById(from.connectionId);
		if(buyer.money_real < presentData.price) {
			log.debug("try to buy present but not enough money "+buyer);
			//если у покупателя недостаточно денег 
			return;
		}
		
		// The sender is charged before the row is inserted, so the present is recorded only after
		// payment.
		applicationData.moneyController.realMoneyModify(buyer, -presentData.price, MoneyController.OPERATION_PRESENT);
		
		// The sender is the connection id of the sending player, not a value taken from the
		// packet.
		String query = "INSERT INTO `users_presents` (`senderId`, `receiverId`, `presentId`) VALUES ('"+from.connectionId+"', '"+buyToUserId+"', '"+presentId+"');";
		dbManager.insert(query);
		
		// Passes sender, receiver and present ids to the command after the insert.
		final SendPresentsCommand sendPresentsCommand = (SendPresentsCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(SendPresentsCommand.class);
		sendPresentsCommand.sendPresentData(from.connectionId, buyToUserId, presentId);
	}
	
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

}
