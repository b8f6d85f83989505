package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.components.EntryLinePanel;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

/**
 * The journal entry line form as JournalEntryPanel's listeners read it: the widgets of
 * EntryLinePanel under the names those listeners use. Each name holds the very widget the panel
 * built.
 */
public class EntryLineForm extends EntryLinePanel {
	/** The account code, as FocusLostValidator2 and FunctionKeyAdapter name it. */
	public final TextFieldPanel lineEditor;
	/** The concept, as FocusLostIdListener names it. */
	public final CodeSearchPanel idField;
	/** The comment, as FocusLostNameListener names it. */
	public final TextFieldPanel codeField;

	/** Builds the panel and names its account, concept and comment widgets. */
	public EntryLineForm() {
		super();
		lineEditor = accountField;
		idField = conceptField;
		codeField = commentField;
	}
}
