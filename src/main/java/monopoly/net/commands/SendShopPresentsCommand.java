/*
 * Sends one connection every present in applicationData.presentsTable as id and price pairs, in
 * the table's iteration order; synchronized because the shared packet is refilled.
 */
package monopoly.net.commands;

import core.commands.BaseCommand;
import core.net.PlayerConnection;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.PresentData;

/** The shop's presents: [presentId, price, presentId, price, ...] */
public class SendShopPresentsCommand extends BaseCommand {

	private ApplicationData applicationData;

	public synchronized void execute(PlayerConnection connection) {
		packet.input = new ArrayList<Object>();
		for (PresentData present : applicationData.presentsTable.values()) {
			packet.input.add(present.presentId);
			packet.input.add(present.price);
		}
		connection.send(packet);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
