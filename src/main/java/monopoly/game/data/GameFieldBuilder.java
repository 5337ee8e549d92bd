package monopoly.game.data;

public class GameFieldBuilder {
	/** field types by index: 0 start, 1 city, 4 risk, 8 compass, 12 rocket, 15 jail (the compass never sends a player to it) */
	private static final int[] TYPES = {
		0, 1, 8, 1, 15, 1, 1, 4, 1, 1,
		12, 1, 1, 1, 1, 1, 1, 8, 1, 1,
		0, 1, 4, 1, 1, 1, 1, 1, 1, 1,
		12, 1, 1, 8, 1, 1, 4, 1, 1, 1};

	public static GameField build() {
		GameField gameField = new GameField();
		for (int i = 0; i < TYPES.length; i++) {
			Field field = new Field(TYPES[i], i, 1000 + i / 5 * 500);
			gameField.fields.add(field);
			if (i % 5 == 0) gameField.groups.add(new FieldGroup());
			if (field.type == 1) gameField.getGroupForm(i).fields.add(field);
		}
		return gameField;
	}
}
