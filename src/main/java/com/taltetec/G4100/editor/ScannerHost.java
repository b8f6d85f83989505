package com.taltetec.G4100.editor;

import com.taltetec.G4100.search.SuggestionPopup;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * With intro_lineas_busqueda_superpuesta on, a letter typed in the article field of LineEditor2
 * opens the article suggestions for the text as it will read; SelectionEnterRobot enters and
 * loads the chosen article.
 */
class ScannerHost extends KeyAdapter {

	final LineEditor2 editor;

	ScannerHost(LineEditor2 editor) {
		this.editor = editor;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (editor.overlappingSearch && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
			TextFieldPanel field = editor.form.articleField;
			String text = field.getText5().substring(0, field.textField().getSelectionStart()) + c
					+ field.getText5().substring(field.textField().getSelectionEnd());
			SuggestionPopup.showListSuggestions(Articles.getInstance(), new Vector(), new SelectionEnterRobot(this), field.textField(), text);
		}
	}
}
