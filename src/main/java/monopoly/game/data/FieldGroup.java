/*
 * Set of city fields; checkMonopoly flags them all when one non-null owner holds every one.
 */
package monopoly.game.data;

import java.util.ArrayList;

/** the cities of one colour */
public class FieldGroup {
	public ArrayList<Field> fields = new ArrayList<Field>();

	public void checkMonopoly() {
		PlayerData owner = fields.get(0).getOwner();
		boolean monopoly = owner != null;
		// Example: owners A, A, B leave monopoly false for all three.
		for (Field field : fields) monopoly &= field.getOwner() == owner;
		for (Field field : fields) field.monopoly = monopoly;
	}
}
