/*
 * Converts real-money gold into game money at 1000 game money per gold unit for the connected
 * user. The user comes from the connection id, and the amount comes from packet slot 0.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class ExchangeMoneyEventListener extends BaseEventHandler {

	private static Logger log = Logger.getLogger(ExchangeMoneyEventListener.class.getName());
	private ApplicationData applicationData;
	private DBManager dbManager;


	@Override
	public IBytePacketDataEventListener clone() {
		ExchangeMoneyEventListener cloned = new ExchangeMoneyEventListener();
		cloned.applicationData = applicationData;
		cloned.dbManager = dbManager;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		int goldValue = (Integer) packet.output.get(0);
		
		UserData user = applicationData.getUserById(from.connectionId);
		if(user == null) {
			return;
		}
		
		// Negative amounts and amounts above the real balance are dropped; zero passes, and both
		// balances then change by zero.
		if(goldValue < 0 || user.money_real < goldValue) {
			return;
		}
		// Example: 5 gold credits 5000 game money and debits 5 real money; game money is credited
		// before the real money is taken.
		int moneyAmountValue = goldValue * 1000;
		applicationData.moneyController.gameMoneyModify(user, moneyAmountValue, MoneyController.OPERATION_EXCHANGE_GOLD, false);
		applicationData.moneyController.realMoneyModify(user, -goldValue, MoneyController.OPERATION_EXCHANGE_GOLD);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

}
