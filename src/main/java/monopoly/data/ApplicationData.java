/*
 * Keeps shared session state in public fields: activity counters, user lookups by uid and by
 * login, a presents table, the lobby chat log, the experience table, a money controller and a
 * start time.
 */
package monopoly.data;

import core.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

import monopoly.MoneyController;

/**хранилище данных сессии*/
public class ApplicationData{
    
		public int gamesPlayedInSession = 0;
		public int loginRequestInSession = 0;
		public int registerUsersInSession = 0;
        
        public HashMap<Integer, UserData> usersToIdMap = new HashMap<Integer, UserData>();
        public HashMap<String, UserData> usersToLoginMap = new HashMap<String, UserData>();
        
        public HashMap<Integer, PresentData> presentsTable;
        public ArrayList<ChatMessage> lobbyMessagesLog = new ArrayList<ChatMessage>();
        
        public ExpTable standartExpTable;
        public int gamesLastUID = 0;
        
        public MoneyController moneyController;
        
        public long startDate = 0;
        
        /**
         * Ignores null; otherwise stores the same object under both its login and its uid, so a
         * later user with the same login or uid replaces the earlier one in that map alone.
         */
        public void putUser(UserData userData){
        	if(userData == null) return;
        	usersToLoginMap.put(userData.login, userData);
        	usersToIdMap.put(userData.uid, userData);
        }
        
        /**
         * Returns null when no user was stored under this uid.
         */
        public UserData getUserById(int id){
        	return usersToIdMap.get(id);
        }
        
        public UserData getUserByLogin(String login){
        	return usersToLoginMap.get(login);
        }
}
