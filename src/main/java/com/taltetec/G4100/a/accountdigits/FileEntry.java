package com.taltetec.G4100.a.accountdigits;

import java.io.File;

/*
 * Guarda un archivo con su nombre en relación al archivo o carpeta seleccionada
 * inicialmente
 */

class FileEntry {
	/**
	 * relativePath is the dash-joined display name, not a filesystem path.
	 */
	public File file;
	public String relativePath;

	FileEntry(File f, String s) {
		file = f;
		relativePath = s;
	}
}
