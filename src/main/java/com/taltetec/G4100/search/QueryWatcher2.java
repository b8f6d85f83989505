/*
 * Polls a ProductSearch every 300 ms until finished is set, rerunning runSearch when the panel
 * text differs from lastQuery, which starts null so the first pass always searches.
 */
package com.taltetec.G4100.search;

class QueryWatcher2 extends Thread {
	
	final ProductSearch owner;
	
	QueryWatcher2(ProductSearch currentSearch, String name) {
		super(name);
		owner = currentSearch;
	}
	
	@Override
	public void run() {
		while(!owner.finished) {
			if (!owner.panel.getText().equals(owner.lastQuery)) {
				owner.lastQuery = owner.panel.getText();
				owner.runSearch(owner.lastQuery);
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
