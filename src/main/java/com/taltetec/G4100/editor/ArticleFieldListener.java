package com.taltetec.G4100.editor;

import com.taltetec.G4100.search.SuggestionPopup;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CatalogBase;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Overlaid article search of the consumption line form: with intro_lineas_busqueda_superpuesta on,
 * a letter typed in the article field opens the suggestion list of articles over the field. The
 * chosen article goes to LineMenuActionListener, which enters and loads it.
 */
class ArticleFieldListener extends KeyAdapter {
    final SaleLineEditor owner;

    ArticleFieldListener(SaleLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        char ch = event.getKeyChar();
        if (!owner.showsOverlaySearch || !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) return;
        // keyTyped runs before the character is inserted, so the text is rebuilt with the
        // selection replaced.
        javax.swing.JTextField field = owner.lineFields.articleField.getTextComponent();
        String text = field.getText().substring(0, field.getSelectionStart()) + ch + field.getText().substring(field.getSelectionEnd());
        SuggestionPopup.showListSuggestions((CatalogBase) Articles.getInstance(), new Vector(), new LineMenuActionListener(this), field, text);
    }
}
