package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.editor.ArticleEditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The notes view of a record: the list of saved notes above and, below it, the editor of a new
 * note, either plain text or HTML as the "HTML" box says. The editor shows only while a note is
 * being written (setEditMode).
 */
public class TextHtmlEditorPanel extends WatermarkedPanel {
	final ArticleEditor owner;
	final TextAreaPanel textArea = new TextAreaPanel();
	final RichTextEditor htmlArea = new RichTextEditor();
	final CheckBoxPanel htmlBox = new CheckBoxPanel("HTML");
	final JPanel cards = new JPanel(new CardLayout());
	final WatermarkedPanel editorPanel = new WatermarkedPanel();

	public TextHtmlEditorPanel(ArticleEditor owner, WatermarkedPanel notes) {
		this.owner = owner;
		textArea.textArea().setLineWrap(true);
		textArea.textArea().setWrapStyleWord(true);
		cards.add(new ScrollPanel(textArea).getComponent2(), "text");
		cards.add(htmlArea.getComponent2(), "html");
		cards.setPreferredSize(new Dimension(400, 150));
		htmlBox.addActionListener8(e -> showEditor());
		editorPanel.getPanel().setLayout(new BorderLayout());
		editorPanel.getPanel().add(htmlBox.getComponent2(), BorderLayout.NORTH);
		editorPanel.getPanel().add(cards, BorderLayout.CENTER);
		getPanel().setLayout(new BorderLayout());
		getPanel().add(notes.getComponent2(), BorderLayout.CENTER);
		getPanel().add(editorPanel.getComponent2(), BorderLayout.SOUTH);
		setEditMode(false);
	}

	final void showEditor() {
		((CardLayout) cards.getLayout()).show(cards, isHtmlMode() ? "html" : "text");
		if (isHtmlMode()) htmlArea.focus();
		else textArea.focus();
	}

	/** Whether the note is written as HTML. */
	public boolean isHtmlMode() {
		return htmlBox.isChecked();
	}

	/** The text of the note being written, as HTML in HTML mode. */
	public String readText() {
		return isHtmlMode() ? htmlArea.getHtml() : textArea.getText();
	}

	/** Adds text at the end of the note being written. */
	public void appendText(String text) {
		if (isHtmlMode()) {
			String html = htmlArea.getHtml();
			int end = html.toLowerCase().lastIndexOf("</body>");
			String line = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
			htmlArea.setHtml(end < 0 ? html + line : html.substring(0, end) + line + html.substring(end));
		} else {
			textArea.textArea().append(text);
		}
	}

	/** Shows the editor of a new note, or hides it. */
	public void setEditMode(boolean editing) {
		editorPanel.getPanel().setVisible(editing);
		getPanel().revalidate();
		if (editing) showEditor();
	}

	/** Empties the note being written and hides its editor. */
	public void clear() {
		textArea.clear();
		htmlArea.setHtml("");
		setEditMode(false);
	}
}
