/*
 * Shows a read-only path field next to a browse button and keeps the chosen File in selectedFile,
 * which getFile returns. A file picked in the filtered dialog, or a path given to setPath, is
 * stored, shown as an absolute path and reported to every registered change listener. setFilters
 * replaces the dialog filters and clears the selection without notifying anyone.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * Selector de fichero.
 */
public class FilePicker extends WatermarkedPanel {
	
	TextFieldPanel pathLabel;
	ImageButton browseButton;
	File selectedFile = null;	
	Vector listeners = new Vector();
	/**
	 * Passed to the file dialog on each browse; replaced by setFilters.
	 */
	Vector filters;
	
	public FilePicker(Vector filters) {
		this.setPanelLayout(new GridBagLayout());
		this.filters = filters;
		pathLabel = new TextFieldPanel(50);
		pathLabel.setFieldEditable(false);
		browseButton = new ImageButton("comodin.png", ThemeManager.toolbarIconSize - 3);
		// When the dialog returns null, the previous selection and text stay as they were and no
		// listener fires. Otherwise the listeners receive the button's own event.
		browseButton.addActionListener3(e -> {
			File f = com.taltetec.G4100.report.FileDialogs.pickFilteredFile(Messages.get("ficherosSoportados"), this.filters);
			if (f != null) {
    			selectedFile = f;
    			if (selectedFile != null) {
    				pathLabel.setValue4(new TextValue(selectedFile.getAbsolutePath()));
    			} else {
    				pathLabel.setValue4(new TextValue(""));
    			}
    			for (ActionListener l : (Vector<ActionListener>) listeners) {
    				l.actionPerformed(e);
    			}
    		}			
		});
		addComponent(pathLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		addComponent(browseButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	}
	
	public File getFile() {
		return selectedFile;
	}
	
	/**
	 * A path that does not exist leaves the selection null and the field empty. The listeners are
	 * still called, with a null event, so they must handle null.
	 */
	public void setPath(String path) {
		selectedFile = new File(path);
		if (!selectedFile.exists()) {
			selectedFile = null;
		}
		if (selectedFile != null) {
			pathLabel.setValue4(new TextValue(selectedFile.getAbsolutePath()));
		} else {
			pathLabel.setValue4(new TextValue(""));
		}
		for (ActionListener l : (Vector<ActionListener>) listeners) {
			l.actionPerformed(null);
		}
	}
	
	/**
	 * The selection is cleared so a file chosen under the old filters is not kept.
	 */
	public void setFilters(Vector filters) {
		this.filters = filters;
		// deshabilitamos el fichero seleccionado
		pathLabel.setValue4(new TextValue(""));
		selectedFile = null;		
	}
	
	public void addChangeListener(ActionListener l) {
		listeners.add(l);
	}

}
