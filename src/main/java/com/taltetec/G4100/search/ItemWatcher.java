/*
 * Polls an ItemLookup every 300 ms on its own thread until finished is set, calling refresh
 * whenever the search text or stock checkbox differs from the last values it handled.
 */
package com.taltetec.G4100.search;

class ItemWatcher extends Thread {
	
	final ItemLookup owner;
	
	ItemWatcher(ItemLookup currentSearch, String name) {
		super(name);
		owner = currentSearch;
	}
	
	@Override
	public void run() {
		while(!owner.finished) {
			if (!owner.resultPanel.getSearchText().equals(owner.lastQuery) ||
				owner.lastStockFlag != owner.resultPanel.filterPanel.items.isChecked()) {
				// Both values are stored before refresh runs, so a change made during a long
				// refresh is caught on the next pass.
				owner.lastQuery = owner.resultPanel.getSearchText();
				owner.lastStockFlag = owner.resultPanel.filterPanel.items.isChecked();
				owner.refresh(owner.lastQuery);
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
