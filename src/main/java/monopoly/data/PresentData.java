/*
 * Holds one present's identifier together with the price charged for it.
 */
package monopoly.data;

public class PresentData {
	public int presentId;
	public int price;
}
