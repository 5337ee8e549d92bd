/*
 * Sends one user their energy, their maximum and the next regeneration time, computed as the last
 * regeneration plus EnergyService.energyRegenerationRate; synchronized because the shared packet
 * is refilled.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;

import java.util.ArrayList;

import monopoly.data.UserData;
import monopoly.periodicServices.EnergyService;

/** [energy, energyMax, next regeneration time] */
public class EnergyRegenCommand extends BaseCommand {

	public synchronized void execute(PlayerConnection connection, UserData user) {
		packet.input = new ArrayList<Object>();
		packet.input.add(user.energy);
		packet.input.add(user.energyMax);
		packet.input.add(user.lastEnergyRegenTime + EnergyService.energyRegenerationRate);
		connection.send(packet);
	}
}
