/*
 * Reformats the owner's token list through resolveTokens() each time its input loses focus.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TokenFocusListener extends FocusAdapter {
    final TokenListPanel owner;

    TokenFocusListener(TokenListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent evt) {
        owner.resolveTokens();
    }
}
