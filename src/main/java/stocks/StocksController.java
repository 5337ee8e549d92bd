/*
 * Keeps one shared list of stock entries, reached through a lazily created instance, and totals
 * their values per type code.
 */
package stocks;

import java.util.ArrayList;

public class StocksController {
	public static StocksController getInstance(){
		if(instance == null){
			instance = new StocksController();
		}
		return instance;
	}
	public static StocksController instance;
	
	
	private ArrayList<BaseStock> stocksMap = new ArrayList<BaseStock>();
	
	public void addStock(BaseStock stock){
		this.stocksMap.add(stock);
	}
	
	/**
	 * Adds up every matching entry, so repeated types accumulate: values 5 and 3 under one code
	 * give 8, and no match gives 0.
	 */
	public int getStockValueByType(int stockType){
		int value = 0;
		
		for(BaseStock stock : this.stocksMap){
			if(stock.type == stockType){
				value += stock.stockValue;
			}
		}
		return value;
	}
}
