package monopoly.game.operations;

import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

/** buying, selling and upgrading cities (Game checks the group's monopoly after) */
public class FieldOperations {

	public void buy(Field field, PlayerData player) {
		if (field.getOwner() != null || player.money < field.getBuyPrice()) return;
		player.money -= field.getBuyPrice();
		field.setOwner(player);
		player.ownFields.add(field);
	}

	public void sell(Field field, PlayerData owner) {
		if (owner == null) return;
		owner.money += field.getBuyPrice() / 2;
		owner.ownFields.remove(field);
		field.clear();
	}

	/** a level costs half the price; only for a monopoly, up to 5 levels */
	public void upgrade(Field field, PlayerData owner) {
		int price = field.getBuyPrice() / 2;
		if (owner == null || !field.monopoly || field.level == 5 || owner.money < price) return;
		owner.money -= price;
		field.level++;
	}
}
