/*
 * Integer codes for the type field of a stock entry; the controller totals entry values by
 * comparing against these codes.
 */
package stocks;

public class StockTypes {
	public static final int PRESENTS_STOCK = 0;
	public static final int ENERGY_STOCK=1;

	public static final int MAFIA_STOCK = 2;
	public static final int VIP_STOCK = 3; 
	public static final int BONUS_STOCK = 4; 
	public static final int WIN_EXP_STOCK = 5;
	public static final int WIN_MONEY_STOCK = 6;
	public static final int GOLD_EXCHANGE_STOCK = 7;
	public static final int BUY_GOLD_STOCK = 8;
	
}
