package monopoly.data;

import java.util.ArrayList;

/** Exp needed to pass each level (level 1 first) */
public class ExpTable {

	private ArrayList<Integer> levels = new ArrayList<Integer>();

	public void addLevel(int exp) {
		levels.add(exp);
	}

	/** levels past the table need as much as the last one */
	public int getLevel(int level) {
		return levels.get(Math.max(0, Math.min(level, levels.size()) - 1));
	}
}
