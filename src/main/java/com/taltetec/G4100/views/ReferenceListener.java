package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

/**
 * Keeps the price in paymentDiscountField in step with the selected value and the key in referenceField.
 * A null paymentDiscountField ignores selections.
 */
class ReferenceListener extends ActionHandler {
    final ActionMenu outer;

    ReferenceListener(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public void onSelect(LongValue data) {
        // Null or 0 restores the saved price. Otherwise the price is looked up with the
        // referenceField key first, and both paths call onActivate.
        if (data == null || data.getNumber() == 0) {
            // Remove changes
            if (outer.paymentDiscountField != null) {
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).restoreValue();
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        } else {
            // Check for the price for the article
            if (outer.paymentDiscountField != null) {
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).setValue(ArticleLookup.findPriceFor(DatabaseSession.getInstance(), ((ReferenceValue) ((BaseField) outer.referenceField.getControls().firstElement()).getValue()).getKey(), data));
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        }
    }
}
