package com.taltetec.G4100.search;

class RefreshThread extends Thread {
	final SearchDialog owner;
	RefreshThread(SearchDialog owner,String name) {
		super(name);
		this.owner=owner;
	}
	public void run() {
		while (!owner.finished) {
			try {
				// Re-queries every 300 ms when the text changes, or when the filter has changed in
				// filter mode.
				if ((owner.withFilter&&owner.refreshNeeded)||!owner.panel.getText().equals(owner.lastQuery)) {
					owner.lastQuery=owner.panel.getText();
					owner.refreshResults();
					owner.panel.getPanel().updateUI();
				}
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
