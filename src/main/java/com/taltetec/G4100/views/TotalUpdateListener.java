package com.taltetec.G4100.views;

import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.gui.fields.BaseField;
import com.taltetec.G4100.app.handlers.ActionHandler;
import com.taltetec.G4100.app.lookup.ArticleLookup;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;

/**
 * Each branch calls onActivate so that dependants recompute. A null discount field skips both
 * branches.
 */
class TotalUpdateListener extends ActionHandler {
    final DocumentDetailPanel owner;

    TotalUpdateListener(DocumentDetailPanel panel) {
        owner = panel;
    }

    @Override
    public void onSelect(LongValue data) {
        // Null or 0 means no selection, and the field goes back to its saved value. Otherwise it
        // takes the price for the number field's key and this value.
        if (data == null || data.getNumber() == 0) {
            // Clear the dependent field
            if (owner.paymentDiscountField != null) {
                ((BaseField) owner.paymentDiscountField.getControls().firstElement()).restoreValue();
                ((BaseField) owner.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        } else {
            // Look up the value for the selected record
            if (owner.paymentDiscountField != null) {
                ((BaseField) owner.paymentDiscountField.getControls().firstElement()).setValue(ArticleLookup.findPriceFor(DatabaseSession.getInstance(), ((ReferenceValue) ((BaseField) owner.numberField.getControls().firstElement()).getValue()).getKey(), data));
                ((BaseField) owner.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        }
    }
}
