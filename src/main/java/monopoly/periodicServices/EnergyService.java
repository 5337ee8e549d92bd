/*
 * Keeps a user's energy in step with time: one point regenerates per 90-minute period, up to
 * energyMax, and spending a point is recorded at once. Both paths write energy and
 * lastEnergyRegenTime to the user table and then notify the client through the EnergyRegenCommand
 * of session -2.
 */
package monopoly.periodicServices;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.UserData;
import monopoly.net.commands.EnergyRegenCommand;

import org.apache.log4j.Logger;

public class EnergyService {
	private static Logger log = Logger.getLogger(EnergyService.class.getName());
	
	public static long energyRegenerationRate = 90 * 60 * 1000;
	
	private DBManager dbManager;
	
	private DBQueryData dbQueryData = new DBQueryData();
	private SessionManager sessionManager;
	
	public void checkEnergyRegeneration(UserData userData,PlayerConnection playerConnection) {
		// At or above the maximum nothing changes, and nothing is saved or sent.
		if (userData.energy >= userData.energyMax) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		Boolean isRegen = false;
		
		// Each pass credits one point and advances the stamp by exactly one period. Example with
		// max 5: energy 3 with a stamp 200 minutes old becomes 4 with the stamp 110 minutes old,
		// then 5, and the loop stops at the maximum. With max 10 it stops at 5, with the stamp 20
		// minutes old.
		while (userData.lastEnergyRegenTime + energyRegenerationRate <= currentTime && userData.energy < userData.energyMax) {
			userData.energy++;
			userData.lastEnergyRegenTime += energyRegenerationRate;
			isRegen = true;
			
			log.debug("Regenerate energy " + userData.name + " " + userData.energy + " " + userData.lastEnergyRegenTime);
		}
		
		if (isRegen) {
			// the part of a period already past counts towards the next point; at the maximum the period starts anew
			if (userData.energy >= userData.energyMax) userData.lastEnergyRegenTime = currentTime;
			saveUserData(userData,playerConnection);
		}
	}
	
	public void decrementEnergy(UserData userData,PlayerConnection playerConnection){
		// At the maximum, regeneration is skipped, so the stamp is never advanced. It is reset to
		// now so that the spent point returns one full period after this spend rather than from an
		// old stamp.
		if (userData.energy == userData.energyMax){
			userData.lastEnergyRegenTime = System.currentTimeMillis();
		}
		userData.energy--;
		saveUserData(userData,playerConnection);
	}
	
	private void saveUserData(UserData user,PlayerConnection playerConnection){
		dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
		.addData("energy", user.energy).addData("lastEnergyRegenTime", user.lastEnergyRegenTime)
		.addArgument("WHERE").addData("uid", user.uid);
		
		dbManager.insert(dbQueryData.getData());
		EnergyRegenCommand energyRegenCommand = (EnergyRegenCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(EnergyRegenCommand.class);
		
		energyRegenCommand.execute(playerConnection,user);
	}
	
	public void setDBManager(DBManager dbManager) {
		this.dbManager=dbManager;
	}
	
	public void setSessionManager(SessionManager sessionManager){
		this.sessionManager = sessionManager;
	}
}
