package com.taltetec.G4100.report2;

import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;

/**
 * Scrolled notes editor of a distribution report (PivotReport.editNotes), where each line
 * renames a column header. When the dialog shows it, the focus goes to the text area.
 */
class NotesScrollPanel extends ScrollPanel {

	final PivotReport report;
	/** The widget that takes the focus. */
	final ComponentPanel editor;

	NotesScrollPanel(PivotReport report, ComponentPanel content, ComponentPanel editor) {
		super(content);
		this.report = report;
		this.editor = editor;
	}

	@Override
	public void focus() {
		editor.focus();
	}
}
