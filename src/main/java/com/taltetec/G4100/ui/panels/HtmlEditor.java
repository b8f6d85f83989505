package com.taltetec.G4100.ui.panels;

/**
 * An editor of HTML text (RichTextEditor, TinyMceEditor), as the mail composers use it.
 */
public interface HtmlEditor {

	/** Replaces the edited document. */
	void setHtml(String html);

	/** Returns the edited document as HTML. */
	String getHtml();

	/** Puts the keyboard focus in the editor. */
	void focus();
}
