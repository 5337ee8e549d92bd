/*
 * Applies balance changes to a user and persists them. Each change first takes a percentage cut
 * set by the stock value for the operation code, then writes the new balance to the user table and
 * records an audit row in money_operations. Game money goes through the user's own addMoneyGame
 * and is read back afterwards. Real money is computed and clamped here.
 */
package monopoly;

import core.db.DBManager;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

import stocks.StocksController;

public class MoneyController {

	private static Logger log = Logger.getLogger(MoneyController.class.getName());

	/**
	 * Operation codes are passed as the reason: they pick the stock percentage and are logged as
	 * operationType.
	 */
	public static final int OPERATION_PRESENT = 0;
	public static final int OPERATION_BUY_ENERGY = 1;
	public static final int OPERATION_BUY_BONUS = 2;
	public static final int OPERATION_PAY_FOR_PLAY_GAME = 3;
	public static final int OPERATION_WIN_GAME = 4;
	public static final int OPERATION_EXCHANGE_GOLD = 7;
	public static final int OPERATION_DAILY_BONUS = 5;
	public static final int OPEARION_ADD_MONEY_BY_ADMIN = 6;

	/**
	 * Logged as valueType so that audit rows tell real and game balance changes apart.
	 */
	public static final int MONEY_REAL_TYPE = 0;
	public static final int MONEY_GAME_TYPE = 1;

	private DBManager dbManager;

	public MoneyController(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void gameMoneyModify(UserData user, int value, int reason) {
		gameMoneyModify(user, value, reason, false);
	}

	/**
	 * The isDoEarn flag is passed to addMoneyGame, and money_earn is written along with
	 * money_game.
	 */
	public void gameMoneyModify(UserData user, int value, int reason, boolean isDoEarn) {
		int stockValue = StocksController.getInstance().getStockValueByType(reason);
		int before = user.getMoney_game();

		// the stock percentage is taken off the value
		int stockModValue = (int) Math.floor((value / (100.0 / stockValue)));
		// Example: value 200 with stockValue 10 gives 200 / 10.0 = 20, so modValue is 180. Value
		// -50 gives a floor of -5, so modValue is -45. With stockValue 0, 100 / 0.0 is Infinity,
		// the cut is 0 and the full value applies.
		int modValue = value - stockModValue;

		user.addMoneyGame(modValue, isDoEarn);

		// The balance is read after addMoneyGame, so the stored and logged value is whatever that
		// method settled on.
		int after = user.getMoney_game();

		String query = "UPDATE user SET money_game=" + after +  ", money_earn=" + user.money_earn + " WHERE uid=" + user.uid + ";";
		dbManager.insert(query);

		loggOperation(user.uid, before, after, modValue, stockValue, MONEY_GAME_TYPE, reason);

		log.debug("RM BUY before=" + before + ", after=" + after + ", stockValue=" + stockValue + ", stockMod=" + stockModValue + ", baseModValue=" + value + ", finalModValue=" + modValue);
	}
	
	public void realMoneyModify(UserData user, int value, int reason) {
		int stockValue = StocksController.getInstance().getStockValueByType(reason);
		int before = user.money_real;

		int stockModValue = (int) Math.floor((value / (100.0 / stockValue)));
		int modValue = value - stockModValue;
		int after = before + modValue;
		// The real balance never goes below zero. For example, before 30 and modValue -50 give an
		// after of 0, yet the log still records -50 as the value.
		if (after < 0) after = 0;

		user.money_real = after;
		
		String query = "UPDATE user SET money_real=" + after + " WHERE uid=" + user.uid + ";";
		dbManager.insert(query);
		
		loggOperation(user.uid, before, after, modValue, stockValue, MONEY_REAL_TYPE, reason);
		
		log.debug("RM BUY before=" + before + ", after=" + after + ", stockValue=" + stockValue + ", stockMod=" + stockModValue + ", baseModValue=" + value + ", finalModValue=" + modValue);
	}
	
	/**
	 * Each audit row stores the time in epoch milliseconds as the date.
	 */
	private void loggOperation(int uid, int before, int after, int modValue, int stockValue, int type, int reason) {
		String query = "INSERT INTO `money_operations` (`userId`, `before`, `after`, `value`, `stockValue`, `valueType`, `operationType`, `date`)" +
					   " VALUE ('" + uid + "', '" + before + "', '" + after + "', '" + modValue + "', '" + stockValue + "', '" + type + "', '" + reason + "', '" + System.currentTimeMillis() + "');";
			
		dbManager.insert(query);
	}
}
