/*
 * Awards experience to a player after a game, raises the level when the threshold from the shared
 * experience table is reached, and writes the player's progress and result counts to the user
 * table. The win, draw and lose entry points differ only in the rate they pass to addExp.
 * setApplicationData and setDBManager must be called before use; clone shares both with the copy,
 * which gets its own query builder.
 */
package monopoly.game;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class GameExpController {

	private static Logger log = Logger.getLogger(GameExpController.class.getName());

	private ApplicationData applicationData;

	private DBManager dbManager;

	private DBQueryData dbQueryData = new DBQueryData();

	public static int BASE_EXP = 125;
	public static double LOSE_EXP_RATE = 0.75;
	public static double WIN_EXP_RATE = 1.0f;
	public static double DRAW_EXP_RATE = 0.9;
		
	public GameExpController clone(){
		GameExpController cloned = new GameExpController();
		
		cloned.applicationData = this.applicationData;
		cloned.dbManager = this.dbManager;
		
		return cloned;
	}
	public void addExpToWinner(Game game, UserData userData, PlayerConnection playerConnection){
		addExp(game, userData, playerConnection, WIN_EXP_RATE);
	}
	public void addExpToDraw(Game game, UserData userData, PlayerConnection playerConnection){
		addExp(game, userData, playerConnection, DRAW_EXP_RATE);
	}
	public void addExpToLooser(Game game, UserData userData, PlayerConnection playerConnection){
		addExp(game, userData, playerConnection, LOSE_EXP_RATE);
	}
	/**
	 * Below level 3 every game gives a flat BASE_EXP whatever the rate; from level 3 a game under
	 * 25 turns gives nothing but still saves, otherwise the rate grows by turns/1000 and is capped
	 * at 2, so a win of 500 turns gives floor(125*1.5)=187 and a loss of 1500 turns gives
	 * 125*2=250.
	 */
	public void addExp(Game game, UserData userData,
			PlayerConnection playerConnection, double rate) {
		
		int gameLength = game.gameData.turn;
		
		if(userData.level < 3){
			userData.currentExp += BASE_EXP;
		}else{//opyt esli bolee 2-x urovnei
			
			//слишком короткая игра опыта не даёт
			if(gameLength < 25){
				saveData(userData);
				return;
			}
			
			double gameLengthRate = gameLength / 1000.0;
			
			rate += gameLengthRate;
						
			if(rate > 2) rate = 2;
			
			userData.currentExp += (int) Math.floor(BASE_EXP * rate);
		}
				
		int expToLevel = applicationData.standartExpTable.getLevel(
				userData.level);
		
		// At most one level is gained per call and the surplus carries over, so 150 against a
		// threshold of 100 raises the level by one and leaves 50.
		if(userData.currentExp >= expToLevel){
			
			userData.level++;
			userData.currentExp = userData.currentExp - expToLevel;
		}
		saveData(userData);
	}
	/**
	 * Builds an UPDATE for this uid on the shared query builder, clearing it first so arguments
	 * from the previous save are not sent again.
	 */
	private void saveData(UserData userData){
		dbQueryData.clear()
		.addArgument("UPDATE")
		.addArgument("user")
		.addArgument("SET")
		.addData("currentExp", userData.currentExp)
		.addData("expToLevel", userData.expToLevel)
		.addData("winCount", userData.winCount)
		.addData("drawCount", userData.drawCount)
		.addData("loseCount", userData.loseCount)
		.addData("leaveCount", userData.leaveCount)
		.addData("level", userData.level)
		.addArgument("WHERE")
		.addData("uid", userData.uid);
		dbManager.insert(dbQueryData.getData());
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
		
	}
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	
	
}
