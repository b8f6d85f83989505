/*
 * Reacts to every edit of the entry field by clearing owner.initialized, which holds back
 * ArticleLookupReleaseListener. When the quantity column setting is 2 and the text ends in "*",
 * the number before the "*" becomes the quantity in the table, and the field is emptied for the
 * next entry.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class QuantityFieldListener implements DocumentListener{
    final TextFieldPanel field;
    final DecimalEntryField table;
    final PosScreen owner;
    QuantityFieldListener(PosScreen owner, TextFieldPanel field, DecimalEntryField table){
        this.owner = owner;
        this.field = field;
        this.table = table;
    }
    public void insertUpdate(DocumentEvent event){
        applyQuantityInput();
    }
    public void removeUpdate(DocumentEvent event){
        applyQuantityInput();
    }
    public void changedUpdate(DocumentEvent event){
        applyQuantityInput();
    }
    private void applyQuantityInput(){
        owner.initialized = false;
        // A trailing "*" turns the typed number into the quantity
        if(field.getText5().endsWith("*") && owner.quantityColumn == 2){
            try{
                // Example: "3*" parses "3" with six decimals to 3000000, which is stored as a
                // DecimalValue using the configured sales-quantity decimals. Text that does not
                // parse is only logged and stays in the field.
                long temp = FixedPointMath.parseMicros(field.getText5().substring(0, field.getText5().length() - 1), 6).getAmount();
                table.setValue2(new DecimalValue(temp, ((IntValue)ValueCache.getByName("decimales_cantidades_ventas")).getInteger().intValue()));
                TextFieldPanel editor = field;
                // Clearing is deferred because Swing does not allow a document to be changed from
                // inside one of its own listener notifications.
                SwingUtilities.invokeLater(() -> {
                    editor.clear();
                    editor.focusField();
                });
            }catch(Exception ex){ ex.printStackTrace(); }
        }
    }
}
