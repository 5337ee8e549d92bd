/*
 * Keeps one shared JDBC connection to the game's user database, built from an injected
 * DriverManagerDataSource, and reads or writes users, presents, experience tables, games and
 * Google Play purchases through it. setDataSource must run before initialize, and initialize must
 * run before getConnection. After that, getConnection rebuilds the connection when it is closed or
 * invalid. Reads go through query or queryWithParams, which copy rows into a detached
 * CachedRowSet, and the getters map those rows onto data objects. SQL errors are printed and
 * swallowed, so callers get null, empty collections or default values instead of exceptions.
 */
package core.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import monopoly.data.ExpTable;
import monopoly.data.GooglePlayPurchaseData;
import monopoly.data.PresentData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DBManager {

    private static Logger log = Logger.getLogger(DBManager.class.getName());

    /**
     * Соединение с БД
     */
    private Connection _connection;

    /**
     * Добыть соединение, при необходимости переподключившись
     *
     * @return соединение с БД
     */
    public Connection getConnection() {
        // isValid(0) checks with no timeout, and a closed or invalid connection is replaced by
        // initialize. _connection is dereferenced directly, so calling this before initialize has
        // ever run throws a NullPointerException, which is not caught here.
        try {
            if (_connection.isClosed() || !_connection.isValid(0)) {
                initialize();
            }
        } catch (SQLException e) {
            // If the check itself fails, the current connection is returned unchanged.
            e.printStackTrace();
        }
        return _connection;
    }

    /**
     * Создать соединение с БД
     */
    public void initialize() {
        try {
            Properties properties = new Properties();
            // allowMultiQueries lets a single statement string carry several ';'-separated
            // statements, which lockTable and unlockTable depend on.
            properties.setProperty("allowMultiQueries", "true");
            properties.setProperty("autoReconnect", "true");
            properties.setProperty("autoReconnectForConnectionPools", "true");
            properties.setProperty("autoReconnectForPools", "true");
            // The timeout is in milliseconds, so Integer.MAX_VALUE means connecting waits
            // practically without limit.
            properties.setProperty("connectTimeout", String.valueOf(Integer.MAX_VALUE));

            // The properties are applied to the data source before every getConnection call, so
            // each reconnect gets the same settings.
            dataSource.setConnectionProperties(properties);

            _connection = dataSource.getConnection();
        } catch (SQLException e) {
            // On failure _connection keeps its previous value, which is null on the first call.
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole block as one multi-statement string through insert. The autocommit and check
     * settings, the write lock on user and the transaction are session state of the current
     * connection, so they hold only while getConnection keeps returning that same connection until
     * unlockTable.
     */
    public void lockTable() {
        String query =
                "SET autocommit=0;\n" +
                        "SET unique_checks=0;\n" +
                        "SET foreign_key_checks=0;\n" +
                        "LOCK TABLES user WRITE;\n" +
                        "START TRANSACTION;\n";

        insert(query);
    }

    /**
     * Undoes lockTable in reverse order: it commits, releases the locks, then turns the checks and
     * autocommit back to 1.
     */
    public void unlockTable() {
        String query =
                "COMMIT;\n" +
                        "UNLOCK TABLES;\n" +
                        "SET foreign_key_checks=1;\n" +
                        "SET unique_checks=1;\n" +
                        "SET autocommit=1;";

        insert(query);
    }

    private void testSelect() {
        String query = "SELECT connectionId, nickname from user";
        ResultSet resultSet = query(query);
        try {
            while (resultSet.next()) {
                resultSet.getString("connectionId");
                resultSet.getString("nickname");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorting by uid descending with limit 1 yields the largest uid in monopoly.games. The method
     * returns 0 when the table is empty or the read fails.
     */
    public int getGamesUID() {
        String query = "SELECT uid FROM monopoly.games order by uid desc limit 1;";
        ResultSet result = query(query);
        int uid = 0;

        try {
            if (result.next()) {
                uid = result.getInt("uid");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return uid;
    }

    /**
     * The map is keyed by presentId, so if two rows share an id, the last row read wins. An empty
     * table gives an empty map.
     */
    public HashMap<Integer, PresentData> getPresentsTable() {
        String query = "SELECT presentId,price from presents;";
        ResultSet result = query(query);
        HashMap<Integer, PresentData> presentsList = new HashMap<>();
        try {
            while (result.next()) {
                PresentData presentData = new PresentData();
                presentData.price = result.getInt("price");
                presentData.presentId = result.getInt("presentId");
                presentsList.put(presentData.presentId, presentData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return presentsList;
    }

    /**
     * tableId is pasted into the SQL as a quoted literal, so 3 becomes where id='3'. With no
     * matching row the result is null. Otherwise columns level1 to level10 are added in that
     * order, giving exactly ten levels.
     */
    public ExpTable getExpTable(int tableId) {
        String query = "SELECT * from exp_table where id='" + tableId + "'";

        ExpTable expTable = null;
        ResultSet result = query(query);
        try {
            if (result.next()) {
                expTable = new ExpTable();
                expTable.addLevel(result.getInt("level1"));
                expTable.addLevel(result.getInt("level2"));
                expTable.addLevel(result.getInt("level3"));
                expTable.addLevel(result.getInt("level4"));
                expTable.addLevel(result.getInt("level5"));
                expTable.addLevel(result.getInt("level6"));
                expTable.addLevel(result.getInt("level7"));
                expTable.addLevel(result.getInt("level8"));
                expTable.addLevel(result.getInt("level9"));
                expTable.addLevel(result.getInt("level10"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return expTable;
    }

    /**
     * Loads every user row but fills only the fields listed here. Experience, timers, ranks and
     * friends stay at UserData defaults, unlike fillUserData.
     */
    public ArrayList<UserData> getUersForRate() {
        ArrayList<UserData> returnList = new ArrayList<>();

        String query = "SELECT * from user";
        ResultSet result = query(query);
        try {
            while (result.next()) {
                UserData user = new UserData();
                user.uid = result.getInt("uid");
                user.login = result.getString("login");
                user.name = result.getString("name");
                user.setMoney(result.getInt("money_game"));
                user.money_earn = result.getInt("money_earn");
                user.money_real = result.getInt("money_real");
                user.winCount = result.getInt("winCount");
                user.drawCount = result.getInt("drawCount");
                user.loseCount = result.getInt("loseCount");
                user.leaveCount = result.getInt("leaveCount");
                user.gamesPlayed = result.getInt("gamesPlayed");
                user.password = result.getString("password");
                returnList.add(user);

            }
            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * Uses only the first row, and the cursor must not have been advanced yet. An empty result
     * gives null, and any further rows are ignored.
     */
    private UserData parseUserData(ResultSet result) {
        UserData user = null;
        try {
            if (result.next()) {
                user = fillUserData(result);
                result.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Maps the row at the current cursor position without moving it, so callers must already have
     * called next() and seen it return true.
     */
    private UserData fillUserData(ResultSet result) throws SQLException {
        UserData user;
        user = new UserData();

        user.uid = result.getInt("uid");
        user.name = result.getString("name");
        user.email = result.getString("email");
        user.login = result.getString("login");
        user.password = result.getString("password");
        user.currentExp = result.getInt("currentExp");
        user.expToLevel = result.getInt("expToLevel");
        user.level = result.getInt("level");
        user.setMoney(result.getInt("money_game"));
        user.money_earn = result.getInt("money_earn");
        user.money_real = result.getInt("money_real");
        user.winCount = result.getInt("winCount");
        user.drawCount = result.getInt("drawCount");
        user.loseCount = result.getInt("loseCount");
        user.leaveCount = result.getInt("leaveCount");
        user.gamesPlayed = result.getInt("gamesPlayed");
        user.dayLoginIn = result.getInt("dayLoginIn");
        user.photo_url = result.getString("photoUrl");
        user.avatarIndex = result.getInt("avatarIndex");
        // A stored 1 becomes true, and any other value becomes false.
        user.isUseAvatar = result.getInt("useAvatar") == 1;
        user.typingColor = result.getInt("typingColor");
        user.rightsLevel = result.getInt("rightsLevel");
        user.energy = result.getInt("energy");
        user.energyMax = result.getInt("energyMax");
        user.gender = result.getString("gender");
        user.lastEnergyRegenTime = result.getLong("lastEnergyRegenTime");
        user.mafiaBonusExpiredDate = result.getLong("mafiaBonusExpiredDate");
        user.mafiaBonusExpiredDate = result.getLong("mafiaBonusExpiredDate");
        user.vipBonusExpiredDate = result.getLong("vipBonusExpiredDate");
        user.bonusBonusExpiredDate = result.getLong("bonusBonusExpiredDate");
        user.lastVisitDate = result.getLong("lastVisitDate");
        user.dailyBonusLastReceivedDate = result.getLong("dailyBonusLastReceivedDate");
        user.ban_time = result.getLong("ban_time");
        user.chat_ban_time = result.getLong("chat_ban_time");

        user.rankWinRate = result.getInt("rankWinRate");
        user.rankWeeklyWinRate = result.getInt("rankWeeklyWinRate");
        user.rankMoneyGame = result.getInt("rankMoneyGame");


        // friendsList holds comma-separated ids, so "4,17" becomes [4, 17]. A null or empty value
        // leaves user.friendsList as UserData sets it. A token such as " 17" makes Integer.valueOf
        // throw NumberFormatException, which the SQLException handlers of the callers do not
        // catch.
        String friendsList = result.getString("friendsList");
        if (friendsList != null && friendsList.length() > 0) {
            String[] friendsSeparate = friendsList.split(",");
            ArrayList<Integer> friendsArray = new ArrayList<>();
            for (int i = 0; i < friendsSeparate.length; i++) {
                friendsArray.add(Integer.valueOf(friendsSeparate[i]));
            }
            user.friendsList = friendsArray;
        }
        return user;
    }

    /**
     * filter is pasted between "from user" and "order by", so it must be a complete SQL clause
     * such as a WHERE condition, or an empty string. In LIMIT from, to the second number is a row
     * count, not an end index. For example, from=20 and to=10 return the 21st to 30th users by
     * uid.
     */
    public ArrayList<UserData> getUsersFiltredData(int from, int to, String filter) {
        ResultSet result;
        result = query("SELECT * from user " + filter + " order by uid asc limit " + from + ", " + to + ";");
        ArrayList<UserData> userDatas = new ArrayList<>();
        try {
            while (result.next()) {
                UserData userData = fillUserData(result);
                userDatas.add(userData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userDatas;
    }

    public ArrayList<UserData> getUsersData(int from, int to, String nameFilter) {
        ResultSet result = null;
        log.debug(nameFilter);
        // A non-empty nameFilter is bound as a parameter inside CONCAT('%', ?, '%'), which matches
        // any name containing it. '%' or '_' inside nameFilter still act as LIKE wildcards. An
        // empty string lists all users with the same paging as getUsersFiltredData. A null
        // nameFilter throws at length().
        if (nameFilter.length() > 0) {
            result = queryWithParams("SELECT * from user where name like CONCAT('%', ?, '%') order by uid asc limit " + from + ", " + to + ";", nameFilter);
        } else {
            result = query("SELECT * from user order by uid asc limit " + from + ", " + to + ";");
        }
        ArrayList<UserData> userDatas = new ArrayList<>();
        try {
            while (result.next()) {
                UserData userData = fillUserData(result);
                userDatas.add(userData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userDatas;
    }

    /**
     * Binds login as a parameter and returns the first matching user, or null if there is none.
     */
    public UserData getUserData(String login) {
        String query = "SELECT * from user where login=?";
        ResultSet result = queryWithParams(query, login);

        return parseUserData(result);
    }

    /**
     * Binds name as a parameter and returns the first user with exactly that name, or null.
     */
    public UserData getUserByName(String name) {
        String query = "SELECT * from user where name=?";
        ResultSet result = queryWithParams(query, name);

        return parseUserData(result);
    }

    public UserData getUserData(int uid) {
        // uid is an int, so only digits are pasted into the quoted literal.
        String query = "SELECT * from user where uid='" + uid + "'";
        ResultSet result = query(query);

        return parseUserData(result);
    }

    /**
     * Despite the name, this runs any statement or multi-statement string through executeUpdate,
     * including the lock and unlock blocks. The update count is discarded.
     */
    public void insert(String sql) {
        try {
            Statement statement = getConnection().createStatement();
            statement.executeUpdate(sql);
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // Nothing reaches the caller on failure; the failing SQL is only logged at debug
            // level.
            log.debug("query " + sql);
        }
    }

    /**
     * Выполнить запрос; строки копируются, и запрос закрывается сразу (при ошибке - пустой результат)
     */
    public ResultSet query(String sql) {
        // The row set is null only when it cannot be created. If just the query fails, an empty
        // row set comes back.
        CachedRowSet resultSet = null;
        try {
            resultSet = RowSetProvider.newFactory().createCachedRowSet();
            try (Statement statement = getConnection().createStatement()) {
                // populate copies every row, so the row set stays readable after
                // try-with-resources closes the statement and its ResultSet.
                resultSet.populate(statement.executeQuery(sql));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultSet;
    }

    /**
     * Выполнить запрос с параметрами, подставляемыми через PreparedStatement
     */
    public ResultSet queryWithParams(String sql, String... params) {
        CachedRowSet resultSet = null;
        try {
            resultSet = RowSetProvider.newFactory().createCachedRowSet();
            try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameter indexes start at 1, so params[0] fills the first '?', and
                    // every value is bound as a string.
                    statement.setString(i + 1, params[i]);
                }
                resultSet.populate(statement.executeQuery());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultSet;
    }

    /**
     * Must be set through setDataSource before initialize, which reads it on every reconnect.
     */
    private DriverManagerDataSource dataSource;

    public void setDataSource(DriverManagerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Scans all games and splits playersIds on single spaces. For each token equal to id it counts
     * one game: winner 0 is a draw, winner equal to id a win, and any other winner a loss. For
     * example, playersIds "3 7" with winner 7 and id 7 adds one game and one win. The totals are
     * only logged.
     */
    public void findGamesOf(int id) {
        String query = "SELECT * from games";
        ResultSet result = query(query);
        int c = 0;
        int draws = 0;
        int lose = 0;
        int win = 0;
        try {
            while (result.next()) {
                String ids = result.getString("playersIds");
                // An empty token from two adjacent spaces makes Integer.parseInt throw
                // NumberFormatException, which the SQLException handler does not catch.
                String[] idsSplit = ids.split(" ");
                for (int i = 0; i < idsSplit.length; i++) {
                    if (Integer.parseInt(idsSplit[i]) == id) {
                        c++;
                        if (result.getInt("winner") == 0) draws++;
                        else if (result.getInt("winner") == id) win++;
                        else lose++;
                        // java.sql.Date.toString prints only the date, so the time of day in
                        // endTime is not shown.
                        log.debug(new Date(result.getLong("endTime")).toString());
                    }
                }
            }
            log.debug("User games " + c + " win " + win + " lose " + lose + " draw " + draws);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds orderId as a parameter and returns the first matching purchase, or null if there is
     * none.
     */
    public GooglePlayPurchaseData getGooglePlayPurchaseInfo(String orderId) {
        String query = "SELECT * from googleplaypurchases where orderId=?";
        ResultSet result = queryWithParams(query, orderId);
        GooglePlayPurchaseData data = null;
        try {
            if (result.next()) {
                data = new GooglePlayPurchaseData();
                // A stored 1 becomes true, and any other value becomes false.
                data.isConsume = result.getInt("isConsume") == 1;
                data.orderId = result.getString("orderId");
                data.packageName = result.getString("packageName");
                data.productId = result.getString("productId");
                data.purchaseState = result.getInt("purchaseState");
                data.purchaseTime = result.getLong("purchaseTime");
                data.purchaseToken = result.getString("purchaseToken");
                data.rawData = result.getString("rawData");
                data.signature = result.getString("signature");
                data.uid = result.getInt("uid");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return data;
    }
}
