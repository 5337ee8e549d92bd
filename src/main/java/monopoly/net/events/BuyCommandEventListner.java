/*
 * Handles a client purchase paid from the user's real-money balance, either adding energy or
 * extending one of three timed bonuses. handle reads a purchase type and an option index from the
 * packet and hands off to buyEnergy or buyBonus. Each checks the index and the balance, charges
 * through the money controller and changes the in-memory UserData. saveData then writes the expiry
 * dates and energy to the user table, and a command taken from session -2 pushes the new state to
 * the client. Dependencies arrive through setters, and clone passes them on to each new instance.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.BuyConstants;
import monopoly.data.UserData;
import monopoly.net.commands.BonusForGameUpdateCommand;
import monopoly.net.commands.EnergyRegenCommand;
import monopoly.net.commands.PaydBonusUpdateCommand;
import monopoly.periodicServices.EnergyService;
import monopoly.periodicServices.PaydBonusesService;

import org.apache.log4j.Logger;

public class BuyCommandEventListner extends BaseEventHandler {

	private static Logger log = Logger.getLogger(BuyCommandEventListner.class.getName());
	private ApplicationData applicationData;
	/**
	 * Query builder reused by saveData and cleared on each call; clone does not copy it, so every
	 * copy builds its queries in its own instance.
	 */
	private DBQueryData dbQueryData = new DBQueryData();
	private DBManager dbManager;
	private PaydBonusesService paydBonusesService;
	private SessionManager sessionManager;
	
	/**
	 * Copies the injected dependencies and the handler type, so a copy can handle packets without
	 * the setters being called again.
	 */
	@Override
	public IBytePacketDataEventListener clone() {
		BuyCommandEventListner cloned = new BuyCommandEventListner();
		cloned.applicationData = applicationData;
		cloned.paydBonusesService = paydBonusesService;
		cloned.dbManager = dbManager;
		cloned.sessionManager = sessionManager;
		cloned.type = type;
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		final UserData userData = applicationData.getUserById(from.connectionId);
		
		// Packet slot 0 holds the purchase type and slot 1 the option index into the matching
		// price table.
		final Integer buyType = (Integer)packet.output.get(0);
		final Integer buyValue = (Integer)packet.output.get(1);
		
		// Types outside 0..3 are dropped silently, with no reply to the client.
		if(buyType < 0 || buyType > 3) {
			return;
		}
		
		// Energy is the only type with its own path; every other accepted type goes to buyBonus.
		if(buyType == BuyConstants.BUY_ENERGY) {
			buyEnergy(buyValue, userData, from);
		} else {
			buyBonus(buyValue, buyType, userData, from);
		}
	}

	private void buyBonus(final Integer buyValue, final Integer buyType, final UserData userData, final PlayerConnection playerConnection) {
		// An index outside BUY_PRICES is ignored before any price is read.
		if(buyValue < 0 || buyValue >= BuyConstants.BUY_PRICES.length) {
			return;
		}
		
		final int price = BuyConstants.BUY_PRICES[buyValue];
		// One day in milliseconds (86,400,000); option 1 gives 7 days, option 2 gives 30 days,
		// option 3 gives 1000 ms, and option 0 keeps one day.
		long period = 24*3600*1000L;
		if(buyValue == 3) {
			period = 1000;
		} else if(buyValue == 2) {
			period *= 30;
		} else if(buyValue == 1) {
			period *= 7;
		} else if(buyValue == 0) {
			//default	
		}
		
		// The balance is checked before anything changes, so a short balance leaves both the user
		// and the database untouched.
		if(userData.money_real < price) {
			return;
		}
		
		applicationData.moneyController.realMoneyModify(userData, -price, MoneyController.OPERATION_BUY_BONUS);
		
		long expiredDate = period;
		long currentTime = System.currentTimeMillis();
		
		if(buyType == BuyConstants.BUY_MAFIA) {
			// An expired bonus restarts from now, while a live one is extended: with 5 days left,
			// buying 7 days leaves 12.
			if(userData.mafiaBonusExpiredDate < currentTime) {
				userData.mafiaBonusExpiredDate = currentTime;
			}
			userData.mafiaBonusExpiredDate += expiredDate;
			userData.mafiaBonusActive = true;
		} else if(buyType == BuyConstants.BUY_VIP) {
			if(userData.vipBonusExpiredDate < currentTime) {
				userData.vipBonusExpiredDate = currentTime;
			}
			userData.vipBonusExpiredDate += expiredDate;
			userData.vipBonusActive = true;
		} else if(buyType == BuyConstants.BUY_BONUS) {
			if(userData.bonusBonusExpiredDate < currentTime) {
				userData.bonusBonusExpiredDate = currentTime;
			}
			userData.bonusBonusExpiredDate += expiredDate;
			userData.bonusBonusActive = true;
		}
		
		// The charge has already gone through the money controller; this writes only the bonus
		// dates and energy.
		saveData(playerConnection, userData);
		
		// Option 3 is reported through BonusForGameUpdateCommand, and the other options through
		// PaydBonusUpdateCommand.
		if(buyValue == 3) {
			final BonusForGameUpdateCommand bonusForGameUpdateCommand = (BonusForGameUpdateCommand)sessionManager.getSession(-2)
					.getCommandsManager().getCommand(BonusForGameUpdateCommand.class);
			bonusForGameUpdateCommand.execute(playerConnection, userData, playerConnection.getReceiver());
		} else {
			final PaydBonusUpdateCommand paydBonusUpdateCommand = (PaydBonusUpdateCommand)sessionManager.getSession(-2)
					.getCommandsManager().getCommand(PaydBonusUpdateCommand.class);
			paydBonusUpdateCommand.execute(playerConnection, userData, playerConnection.getReceiver());
		}
	}

	private void buyEnergy(final Integer buyValue, final UserData userData, PlayerConnection playerConnection) {
		if(buyValue < 0 || buyValue >= BuyConstants.ENERGY_PRICES.length) {
			return;
		}
		
		final int price = BuyConstants.ENERGY_PRICES[buyValue];
		if(userData.money_real < price) {
			return;
		}
		
		applicationData.moneyController.realMoneyModify(userData, -price, MoneyController.OPERATION_BUY_ENERGY);
		
		// The added energy is not capped, so energy can end up above energyMax.
		userData.energy += BuyConstants.ENERGY_VALUES[buyValue];
		
		if(userData.energy >= userData.energyMax) {
			// Once energy reaches the maximum, the last regeneration time is moved back by one
			// regeneration interval plus one second.
			userData.lastEnergyRegenTime = System.currentTimeMillis() - EnergyService.energyRegenerationRate - 1000;
		}
		
		saveData(playerConnection, userData);
		
		EnergyRegenCommand energyRegenCommand = (EnergyRegenCommand)sessionManager.getSession(-2)
				.getCommandsManager().getCommand(EnergyRegenCommand.class);
		energyRegenCommand.execute(playerConnection, userData);
	}

	private void saveData(PlayerConnection playerConnection, final UserData user) {
		// Builds an UPDATE on the user row matched by uid that writes all three expiry dates and
		// energy, so both purchase paths share one save.
		dbQueryData
			.clear()
			.addArgument("UPDATE")
			.addArgument("user")
			.addArgument("SET")
			.addData("mafiaBonusExpiredDate", user.mafiaBonusExpiredDate)
			.addData("vipBonusExpiredDate", user.vipBonusExpiredDate)
			.addData("bonusBonusExpiredDate", user.bonusBonusExpiredDate)
			.addData("energy", user.energy)
			.addArgument("WHERE")
			.addData("uid", user.uid);
		
		dbManager.insert(dbQueryData.getData());
	}

	public void setApplicationData(final ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setDBManager(final DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setPaydBonusUpdateCommand(final PaydBonusUpdateCommand paydBonusUpdateCommand) {
		this.paydBonusesService = paydBonusesService;
	}
	
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

}
