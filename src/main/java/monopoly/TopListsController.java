/*
 * Builds leaderboards and friend lists from the user table. Each public method composes a SELECT
 * that excludes test-style logins and runs it through the DBManager, with bound parameters for
 * friends looked up by login. It hands the ResultSet to parseResult, which flattens every row into
 * one list through fillUserData and closes the set. Callers receive a flat ArrayList holding
 * nineteen values per user, not per-user objects. The DB manager and the application data are both
 * injected through setters and must be set before any query runs.
 */
package monopoly;

import core.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class TopListsController {
	
	private DBManager dbManager;
	private static Logger log = Logger.getLogger(TopListsController.class.getName());
	private ApplicationData applicationData;
	
	/**
	 * Appends nineteen values per row in a fixed order that readers must match: uid, name, level,
	 * photoUrl, VIP flag, currentExp, the table value for the level, gamesPlayed, win, lose and
	 * draw counts, money_earn, money_real, money_game, three ranks, avatarIndex and useAvatar. The
	 * selected login column is never read.
	 */
	private void fillUserData(ResultSet resultSet, ArrayList<Object> userData) throws SQLException {
		userData.add(resultSet.getInt("uid"));
		
		String name = resultSet.getString("name");
		// A null name is sent as the literal text "NULL".
		if (name == null) name = "NULL";
		userData.add(name);
		
		int level = resultSet.getInt("level");
		userData.add(level);
		
		String photoUrl = resultSet.getString("photoUrl");
		if (photoUrl == null || photoUrl.length() == 0) photoUrl = "";
		userData.add(photoUrl);
		
		// VIP is active while the stored expiry in milliseconds is later than now, and is sent as
		// 1 or 0.
		int isVipActive = (resultSet.getLong("vipBonusExpiredDate") > System.currentTimeMillis()) ? 1 : 0;
		userData.add(isVipActive);
		
		userData.add(resultSet.getInt("currentExp"));
		// applicationData must already be set through setApplicationData, or this line throws a
		// NullPointerException.
		userData.add(applicationData.standartExpTable.getLevel(level));
		userData.add(resultSet.getInt("gamesPlayed"));
		userData.add(resultSet.getInt("winCount"));
		userData.add(resultSet.getInt("loseCount"));
		userData.add(resultSet.getInt("drawCount"));
		userData.add(resultSet.getInt("money_earn"));
		userData.add(resultSet.getInt("money_real"));
		userData.add(resultSet.getInt("money_game"));
		userData.add(resultSet.getInt("rankWinRate"));
		userData.add(resultSet.getInt("rankMoneyGame"));
		userData.add(resultSet.getInt("rankWeeklyWinRate"));
		
		userData.add(resultSet.getInt("avatarIndex"));
		userData.add(resultSet.getInt("useAvatar"));
	}
	
	/**
	 * Every row is added to one shared list. An SQLException stops the reading, and the result set
	 * is closed afterwards either way.
	 */
	private ArrayList<Object> parseResult(ResultSet result) {
		ArrayList<Object> ret = new ArrayList<Object>();
		try {
			while (result.next()) {
				fillUserData(result, ret);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public ArrayList<Object> getWeekWinRateGameTop() {
		String query = "select avatarIndex,useAvatar,login,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount," +
				"money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate " +
				"from user where (gamesPlayed != 0) AND login not like '%t%e%s%t%'  order by rankWeeklyWinRate ASC LIMIT 0, 25";
		
		ResultSet result = dbManager.query(query);
		
		return parseResult(result);
	}

	public ArrayList<Object> getRealMoneyTop() {
		String query = "select avatarIndex,useAvatar,login,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount," +
				"money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate " +
				"from user where login not like '%t%e%s%t%' order by money_real DESC LIMIT 0, 50";
		
		ResultSet result = dbManager.query(query);
		
		return parseResult(result);
	}
	
	public ArrayList<Object> getFriendsList(ArrayList<Integer> ids) {
		// An empty id list returns at once, which also avoids building an empty "()" condition.
		if (ids.size() == 0) return new ArrayList<Object>();
		String s = "(";
		for (Integer uid : ids) {
			// For ids [3, 7] this builds "( uid=3 OR uid=7 OR", and trimming two characters gives
			// "( uid=3 OR uid=7 )".
			s += " uid=" + uid + " OR";
		}
		// drop the trailing "OR"
		s = s.substring(0, s.length() - 2) +  ")";
		
		String query = "select avatarIndex,useAvatar,login,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount,money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate " +
				"from user" +
				" where login not like '%t%e%s%t%' AND " + s;
		
		ResultSet result = dbManager.query(query);
		
		return parseResult(result);
	}
	
	public ArrayList<Object> getTopFriends(UserData userData) {
		// A null or empty friend list returns an empty result without any query.
		if (userData.friendsThatInstallApp == null || userData.friendsThatInstallApp.size() == 0) return new ArrayList<Object>();
		String s = "(";
		ArrayList<String> logins = new ArrayList<String>();
		for (UserData data : userData.friendsThatInstallApp) {
			// One placeholder is added per friend, with the logins collected in the same order so
			// that queryWithParams binds them to their own placeholders.
			s += " login=? OR";
			logins.add(data.login);
		}
		s = s.substring(0, s.length() - 2) +  ")";
		
		String query = "select avatarIndex,useAvatar,login,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount,money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate " +
				"from user where (gamesPlayed != 0) AND " + s + " AND login not like '%t%e%s%t%' order by rankWinRate ASC LIMIT 0, 50";
		
		ResultSet result = dbManager.queryWithParams(query, logins.toArray(new String[0]));
		
		return parseResult(result);
	}
	
	public ArrayList<Object> getWinRateGameTop() {
		// The login column is left out here, which fillUserData does not need.
		String query = "select avatarIndex,useAvatar,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount," +
				"money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate " +
				"from user where (gamesPlayed != 0) AND login not like '%t%e%s%t%' order by rankWinRate ASC LIMIT 0, 50";
		
		ResultSet result = dbManager.query(query);
		
		return parseResult(result);
	}
	
	public ArrayList<Object> getMoneyGameTop(String gender) {
		ArrayList<Object> ret = new ArrayList<Object>();
		// escape the value before it goes into the quoted SQL literal
		String safeGender = gender == null ? null : gender.replace("\\", "\\\\").replace("'", "\\'");
		String query = "select avatarIndex,useAvatar,uid,name,photoUrl,level,vipBonusExpiredDate,currentExp,gamesPlayed,winCount,loseCount,drawCount,money_earn,money_real,money_game,rankWinRate,rankMoneyGame,rankWeeklyWinRate" +
				" from user where (gender='" + safeGender + "') AND login not like '%t%e%s%t%' order by money_game DESC LIMIT 0, 50";
		
		ResultSet result = dbManager.query(query);
		
		return parseResult(result);
	}
	
	/**
	 * No constructor sets this field, so it must be assigned before any query method is called.
	 */
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
