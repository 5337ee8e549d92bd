/*
 * Holds one stock entry as three public fields: an id, a type code and an integer value, all set
 * by the constructor.
 */
package stocks;

public class BaseStock{
	
	public BaseStock(int id,int type,int stockValue){
		this.id = id;
		this.type = type;
		this.stockValue = stockValue;
	}
	public int id=0;
	public int type=0;
	public int stockValue=0;
}
