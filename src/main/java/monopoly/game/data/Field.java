package monopoly.game.data;

public class Field {
	/** 0 start/plain, 1 city, 4 risk, 8 compass, 12 rocket, 15 jail */
	public final int type;
	public final int index;
	private final int buyPrice;
	private PlayerData owner;
	private boolean mortgage;
	public int level;
	/** its group is owned whole by its owner */
	public boolean monopoly;

	public Field(int type, int index, int buyPrice) {
		this.type = type;
		this.index = index;
		this.buyPrice = buyPrice;
	}

	public PlayerData getOwner() {
		return owner;
	}

	public void setOwner(PlayerData owner) {
		this.owner = owner;
	}

	public boolean isMortgage() {
		return mortgage;
	}

	public void setMortgage(boolean mortgage) {
		this.mortgage = mortgage;
	}

	public int getBuyPrice() {
		return buyPrice;
	}

	/** a tenth of the price per level, doubled for a monopoly */
	public int getRent() {
		return buyPrice / 10 * (level + 1) * (monopoly ? 2 : 1);
	}

	public void clear() {
		owner = null;
		mortgage = false;
		monopoly = false;
		level = 0;
	}
}
