/*
 * Adds no state of its own and passes its three values unchanged to the base entry.
 */
package stocks;

public class PresentsShopStock extends BaseStock{

	public PresentsShopStock(int id, int type, int stockValue) {
		super(id, type, stockValue);
	}

}
