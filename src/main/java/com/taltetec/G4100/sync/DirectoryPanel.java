/*
 * A watermarked panel whose focus() request is handed to the file chooser given at construction,
 * so that chooser takes the focus.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.ui.panels.FileChooserPanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

@SuppressWarnings("serial")
class DirectoryPanel extends WatermarkedPanel {
	
	
	final FileChooserPanel2 directorio;
	
	DirectoryPanel(FileChooserPanel2 importer) {
		super();
		directorio = importer;
	}
	
	@Override
	public void focus() {
		directorio.focus();
	}
	
}
