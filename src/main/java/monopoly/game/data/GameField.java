/*
 * Board fields by index, plus city groups with one group per five consecutive indexes.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class GameField {
	public ArrayList<Field> fields = new ArrayList<Field>();
	/** a group for every five fields */
	public ArrayList<FieldGroup> groups = new ArrayList<FieldGroup>();

	public Field getFieldData(int index) {
		return fields.get(index);
	}

	public FieldGroup getGroupForm(int index) {
		// Index 12 falls in group 2, which holds only that range's cities.
		return groups.get(index / 5);
	}

	public void destroy() {
		fields.clear();
		groups.clear();
	}
}
