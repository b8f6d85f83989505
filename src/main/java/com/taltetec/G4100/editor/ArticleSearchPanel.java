package com.taltetec.G4100.editor;

import com.taltetec.G4100.search.SuggestionPopup;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * With intro_lineas_busqueda_superpuesta on, a letter typed in the article field of
 * SalesLineEditor2 opens the article suggestions for the text as it will read;
 * ProductSelectHandler enters and loads the chosen article.
 */
class ArticleSearchPanel extends KeyAdapter {

	final SalesLineEditor2 view;

	ArticleSearchPanel(SalesLineEditor2 view) {
		this.view = view;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (view.overlappingSearch && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
			TextFieldPanel field = view.formPanel.articleField;
			String text = field.getText5().substring(0, field.textField().getSelectionStart()) + c
					+ field.getText5().substring(field.textField().getSelectionEnd());
			SuggestionPopup.showListSuggestions(Articles.getInstance(), new Vector(), new ProductSelectHandler(this), field.textField(), text);
		}
	}
}
