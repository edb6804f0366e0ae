/*
 * Callbacks for a stock update: a begin signal, per-item updates and an end message.
 */
package com.handmark.express.data;

public interface StockUpdateListener {
	
	public void onBeginItemsUpdate();
	
	public void onEndItemsUpdate(String message);
	
	public void onStockItemUpdated(StockItem si);
}
