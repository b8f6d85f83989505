/*
 * Appends "~" to the field's text each time a key with character 29 is released; other keys are
 * ignored. ArticleQueryKeyListener handles that character the same way for the query name field.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class WildcardKeyListener extends KeyAdapter{
    final TextFieldPanel field;
    final PosScreen owner;
    WildcardKeyListener(PosScreen owner, TextFieldPanel field){
        this.owner = owner;
        this.field = field;
    }
    public void keyReleased(KeyEvent event){
        // Group separator character (0x1D) from a barcode scanner
        if(event.getKeyChar() == 29){
            field.textField().setText(field.getText5() + "~");
        }
    }
}
