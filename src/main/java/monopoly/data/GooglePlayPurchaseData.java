/*
 * Carries one stored Google Play purchase (order, product, token, signature, state, time and raw
 * data) together with the owning uid.
 */
package monopoly.data;

/** A row of googleplaypurchases */
public class GooglePlayPurchaseData {
	public boolean isConsume;
	public String orderId;
	public String packageName;
	public String productId;
	public int purchaseState;
	public long purchaseTime;
	public String purchaseToken;
	public String rawData;
	public String signature;
	public int uid;
}
