package com.taltetec.G4100.report;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** The file choosers' starting filter: every file and folder is shown. */
class AcceptAllFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		return true;
	}

	@Override
	public String getDescription() {
		return "*.*";
	}
}
