package com.taltetec.G4100.support.callbacks;

import java.io.File;

/**
 * Gives a count of files and the file held at each slot.
 */
public interface FileProvider {

	public File getFile(int slot);

	public int getCount();

	/** getCount() and getFile(int) under the names the print code uses: the pages of a laid-out document. */
	public default int getPageCount() {
		return getCount();
	}

	public default int pageCount() {
		return getCount();
	}

	public default File getPage(int slot) {
		return getFile(slot);
	}

	public default File renderPage(int slot) {
		return getFile(slot);
	}

}
