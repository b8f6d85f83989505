/*
 * Defines the list keyed "ti_editores_html" with three literal editor names. The title comes from
 * the "editor1" pattern with "HTML" filled into its placeholder.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class HtmlEditorItems extends ListaTipo {
	private HtmlEditorItems() {
		super("ti_editores_html", Messages.format("editor1", new String[] {"HTML"}));
		addItem(new TextValue("TinyMCE"));
		addItem(new TextValue("Java"));
		addItem(new TextValue("JavaFX"));		
	}

	public static HtmlEditorItems getInstance() {
		return new HtmlEditorItems();
	}
}
