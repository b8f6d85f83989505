/*
 * On release of F2, F3 or an unshifted F12, asks ArticleLookup for a label built from the screen's
 * current article, the key event, the warehouse and the table's current value. Any non-null label
 * is written into the field.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ArticleLookupReleaseListener extends KeyAdapter{
    final DecimalEntryField table;
    final TextFieldPanel field;
    final PosScreen owner;
    ArticleLookupReleaseListener(PosScreen owner, DecimalEntryField table, TextFieldPanel field){
        this.owner = owner;
        this.table = table;
        this.field = field;
    }
    public void keyReleased(KeyEvent event){
        // Nothing happens while owner.initialized is false; QuantityFieldListener clears that flag
        // on every edit of its field, so the lookup stays off until the flag is set true again.
        if(owner.initialized){
            if(owner.currentArticle != null && owner.currentArticle.getNumericId() > 0){
                if(event.getKeyCode() == KeyEvent.VK_F2 || event.getKeyCode() == KeyEvent.VK_F3 || (event.getKeyCode() == KeyEvent.VK_F12 && !event.isShiftDown())){
                    String prompt = ArticleLookup.buildLabel(owner.currentArticle, event, owner.warehouse, table.currentValue());
                    if(prompt != null){
                        field.setText7(prompt);
                    }
                }
            }
        }
    }
}
