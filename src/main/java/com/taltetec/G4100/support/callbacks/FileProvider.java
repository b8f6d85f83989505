package com.taltetec.G4100.support.callbacks;

import java.io.File;

/**
 * Gives a count of files and the file held at each slot.
 */
public interface FileProvider {

	public File getFile(int slot);

	public int getCount();

}
