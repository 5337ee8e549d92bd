/*
 * Grants a login bonus at most once a day and keeps a count of consecutive logins on the UserData.
 * checkDailyBonus resets the count after a gap of more than two days and stamps the visit time. If
 * more than a day has passed since the last bonus, it pays an amount from a five-step table
 * through the MoneyController, sends the count and amount to the client and saves the bonus time
 * as well. Otherwise it saves only the visit time and the count.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class DailyBonus {

	private static final Logger log = Logger.getLogger(DailyBonus.class);

	private final long DAY = 24*60*60*1000;
	private final int[] bonusValue = {50, 100, 250, 500, 1000};
	
	public ApplicationData applicationData;
	private DBManager dbManager;
	
	private BytePacket dailyBonusPacket;

	private DBQueryData dbQueryData = new DBQueryData();
	
	public void checkDailyBonus(PlayerConnection connection, UserData userData) {
		long currentTime = System.currentTimeMillis();
		long lastVisit = userData.lastVisitDate;
		
		// check lastVisitDate
		if (lastVisit + DAY*2 < currentTime) {
			userData.dayLoginIn = 0;
		}
				
		userData.lastVisitDate = currentTime;
		
		// check dailyBonus
		if ((userData.dailyBonusLastReceivedDate + DAY) < currentTime) {
			userData.dayLoginIn++;
			userData.dailyBonusLastReceivedDate = currentTime;

			// A count above 5 keeps paying the top entry: day 1 pays 50, day 3 pays 250, and day 6
			// or later pays 1000.
			int index = userData.dayLoginIn > 5 ? 5 : userData.dayLoginIn;
			int friendsBonus = 0;
			int bonus = bonusValue[index - 1] + friendsBonus;
						
			applicationData.moneyController.gameMoneyModify(userData, bonus, MoneyController.OPERATION_DAILY_BONUS, false);
			
			// The same packet object is reused for every player, and its input list is replaced on
			// each call before sending.
			dailyBonusPacket.input = new ArrayList<>();
			dailyBonusPacket.input.add(Integer.valueOf(userData.dayLoginIn));
			dailyBonusPacket.input.add(Integer.valueOf(bonus));
			
			connection.send(dailyBonusPacket);
			
			saveDataAll(userData);
		} else {
			saveData(userData);
		}
	}
	
	private void saveData(UserData user){
		// dbQueryData is one shared builder that is cleared before each statement is built.
		dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
		.addData("lastVisitDate", user.lastVisitDate).addData("dayLoginIn", user.dayLoginIn)
		.addArgument("WHERE").addData("uid", user.uid);
		
		dbManager.insert(dbQueryData.getData());
	}
	
	private void saveDataAll(UserData user){
		dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
		.addData("lastVisitDate", user.lastVisitDate).addData("dailyBonusLastReceivedDate", user.dailyBonusLastReceivedDate).addData("dayLoginIn", user.dayLoginIn)
		.addArgument("WHERE").addData("uid", user.uid);
		
		dbManager.insert(dbQueryData.getData());
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setDailyBonusPacket(BytePacket dailyBonusPacket) {
		this.dailyBonusPacket = dailyBonusPacket;
	}
}
