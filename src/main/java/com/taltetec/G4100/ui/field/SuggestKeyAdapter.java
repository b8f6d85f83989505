/*
 * Offers completions while the user types letters, digits, Backspace or Delete. It predicts the
 * text the field will hold after the keystroke and the caret position to go with it. It then opens
 * a suggestion popup whose choice is applied by SuggestSelectionCallback.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.search.SuggestionPopup;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Completa el texto del item con posibles resultados desde un pool de valores
 */
class SuggestKeyAdapter extends KeyAdapter {
    final TranslatableTextField owner;
    final TextFieldPanel field;

    SuggestKeyAdapter(TranslatableTextField owner, TextFieldPanel field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        char keyChar = event.getKeyChar();

        // The range 0x30 to 0x39 covers the ASCII digits '0' to '9'. Other characters, such as
        // spaces or punctuation, open no suggestions.
        if ( ((keyChar >= 'a') && (keyChar <= 'z')) || ((keyChar >= 'A') && (keyChar <= 'Z'))
                    || ((keyChar >= 0x30) && (keyChar <= 0x39)) ||
                    (keyChar == KeyEvent.VK_BACK_SPACE) || (keyChar == KeyEvent.VK_DELETE) ) {

            int position = field.textField().getCaretPosition();
            // The text is rebuilt from the current selection: a typed character replaces it, and
            // Backspace or Delete removes it. For example, with "abc" and "b" selected, typing 'x'
            // gives "axc".
            String texto = keyChar == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_DELETE ?
                    field.getText5().substring(0, field.textField().getSelectionStart())
                        + field.getText5().substring(field.textField().getSelectionEnd()) :
                    field.getText5().substring(0, field.textField().getSelectionStart()) + keyChar
                        + field.getText5().substring(field.textField().getSelectionEnd());

            // A typed character moves the caret one place forward, while deletions leave it where
            // it is.
            if (keyChar != KeyEvent.VK_BACK_SPACE && keyChar != KeyEvent.VK_DELETE) {
                position++;
            }

            // A new callback is created on every qualifying keystroke.
            SuggestionPopup.showTextSuggestions(owner.getContext().column, new SuggestSelectionCallback(this), field.textField(), texto, position);
        }
    }
}
