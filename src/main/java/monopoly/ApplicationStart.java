/*
 * Prepares shared application state at startup and creates random uppercase strings. initialize
 * copies tables and the last game UID from the database into ApplicationData, records the start
 * time, creates the money controller and registers stocks on the shared StocksController.
 */
package monopoly;

import core.db.DBManager;

import java.util.Random;

import monopoly.data.ApplicationData;
import monopoly.net.events.FaceBookLoginEventHandler;

import org.apache.log4j.Logger;

import stocks.BaseStock;
import stocks.StocksController;

public class ApplicationStart {

	private static Logger log = Logger.getLogger(FaceBookLoginEventHandler.class.getName());
	private ApplicationData applicationData;
	private DBManager dbManager;

	public void initialize() {
		// Both setters have to be called first, since initialize dereferences applicationData and
		// dbManager.
		applicationData.standartExpTable = dbManager.getExpTable(0);
		applicationData.presentsTable = dbManager.getPresentsTable();
		applicationData.gamesLastUID = dbManager.getGamesUID();
		applicationData.startDate = System.currentTimeMillis();
		applicationData.moneyController = new MoneyController(dbManager);

		BaseStock stock1 = new BaseStock(0,0,10);
		BaseStock stock2 = new BaseStock(0,0,10);
		BaseStock stock3 = new BaseStock(0,0,10);

		// Five stocks are added in order: these two, then the three held in locals, which share
		// the arguments (0,0,10).
		StocksController.getInstance().addStock(new BaseStock(0,1,50));
		StocksController.getInstance().addStock(new BaseStock(0, 2, 60));

		StocksController.getInstance().addStock(stock1);
		StocksController.instance.addStock(stock2);
		StocksController.instance.addStock(stock3);


		log.debug("### STOCK " + StocksController.instance.getStockValueByType(0));
	}

	public String randomString(int length) {
		// Bounds are inclusive: nextInt(26) gives 0 to 25, plus 65 ('A'), so 25 yields 90 ('Z').
		int max = 'Z', min = 'A';
		Random rnd = new Random();

		String r = "";
		// A length of zero or less skips the loop and returns an empty string.
		for (int i = 0; i < length; i++) {
			char randomNum = (char)(rnd.nextInt(max-min + 1) + min);
			r += String.valueOf(randomNum);
		}
		return r;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
