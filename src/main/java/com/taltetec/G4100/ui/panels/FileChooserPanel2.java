package com.taltetec.G4100.ui.panels;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A folder chooser laid inside a form (the image import asks for the folder that holds the
 * images): the embedded chooser lists folders only and has no buttons of its own, the form's
 * accept button reads the choice.
 */
public class FileChooserPanel2 extends FileChooserPanel3 {

	public FileChooserPanel2() {
		fileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser().setControlButtonsAreShown(false);
	}

	/**
	 * The folder picked; when none is picked in the list, the folder being shown.
	 */
	public File getSelectedFile() {
		File selected = fileChooser().getSelectedFile();
		return selected != null ? selected : fileChooser().getCurrentDirectory();
	}

	/** Puts the keyboard focus in the chooser. */
	@Override
	public void focus() {
		fileChooser().requestFocusInWindow();
	}
}
