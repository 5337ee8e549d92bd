/*
 * Holds one player's account, balance, ranking, ban, bonus, statistics and social fields as mostly
 * public state; only the game money is private, read through getMoney_game and changed through
 * setMoney and addMoneyGame.
 */
package monopoly.data;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UserData{
	
	private static Logger log = Logger.getLogger(UserData.class.getName());

	//server data
	public String login;
	public String password;
	public String email;
	
    public int uid;
    public int sittingPlace = -1;
    
    //user data
    public int money_real;
    
    public int rankMoneyGame = 0;
    public int rankWinRate = 0;
    public int rankWeeklyWinRate = 0;

    public long chat_ban_time = 0;
    public long ban_time = 0;
    
    public int rightsLevel = 0;
    public int typingColor = -1;

    private int money_game;
    public int money_earn;
    
    public int expToLevel;
    public int currentExp;
    
    public int level;
    
    public String name;
    
    /**
     * Sets the balance directly, with no floor at zero and no change to money_earn.
     */
    public void setMoney(int money){
    	money_game = money;
    }
    
    public int getMoney_game(){
    	return money_game;
    }
    
    /**
     * Same as passing true, so a positive amount also counts as earned.
     */
    public void addMoneyGame(int moneyValue){
    	 addMoneyGame(moneyValue, true);
    }
    /**
     * Applies a gain or a loss and clamps the balance at zero, so a balance of 30 plus -50 ends at
     * 0; only positive amounts with isDoEarn true are added to money_earn.
     */
    public void addMoneyGame(int moneyValue, boolean isDoEarn){
    	money_game = money_game + moneyValue;
    	if(money_game < 0) money_game = 0;
    	if(moneyValue > 0 && isDoEarn) money_earn += moneyValue;
    }
    
    public int energy = 0;
    public int energyMax = 2;
    public long lastEnergyRegenTime = 0;
	    
    //user data
    public String gender = "";
    public boolean vipBonusActive = false;
    public boolean mafiaBonusActive = false;
    public boolean bonusBonusActive = false;
    public long vipBonusExpiredDate = 0;
    public long mafiaBonusExpiredDate = 0;
    public long bonusBonusExpiredDate = 0;
    public long dailyBonusLastReceivedDate = 0;
    public long lastVisitDate = 0;
    public String photo_url = "";
    public int avatarIndex = 0;
    public boolean isUseAvatar = false;
    
    //user statistic
    public int winCount = 0;
    public int drawCount = 0;
    public int loseCount = 0;
    public int leaveCount = 0;
    public int gamesPlayed = 0;
    
    //social list
    public ArrayList<Integer> friendsList = new ArrayList<Integer>();
    public ArrayList<UserData> friendsThatInstallApp;
    
    //daily bonuses
    public int dayLoginIn = 0;

    /**
     * Shows only login, uid and both balances, leaving password and email out of the text.
     */
    public String toString() {
        return "UserData{" +
                "login='" + login + '\'' +
                ", uid=" + uid +
                ", money_real=" + money_real +
                ", money_game=" + money_game +
                '}';
    }

    /**
     * Adds one to both counts so a player with no losses still gets a finite ratio: 0 wins and 0
     * losses give 1.0, 3 wins and 1 loss give 2.0.
     */
    public double getWinRate(){
        return (double) (winCount + 1) / (loseCount + 1);
    }

}//end class
