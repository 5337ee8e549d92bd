package monopoly.data;

/** What the shop sells and for how much gold (money_real) */
public class BuyConstants {
	public static final int BUY_ENERGY = 0;
	public static final int BUY_MAFIA = 1;
	public static final int BUY_VIP = 2;
	public static final int BUY_BONUS = 3;

	/** a bonus for a day, a week, a month, one game */
	public static final int[] BUY_PRICES = {5, 25, 80, 3};

	public static final int[] ENERGY_PRICES = {2, 8, 14};
	public static final int[] ENERGY_VALUES = {1, 5, 10};
}
