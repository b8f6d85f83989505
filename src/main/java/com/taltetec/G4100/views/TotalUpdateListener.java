package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

/**
 * Listens to the payment method field (statusField, column 6) of a purchase document and sets the
 * payment discount from table 90 for the rate in numberField and the chosen method.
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
