package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;

/**
 * Listens to the rate field (numberField, column 8) of a purchase document. When the rate
 * changes, the payment discount field takes the discount that table 90 holds for the new rate and
 * the payment method in statusField (column 6); the reverse of TotalUpdateListener, which reacts
 * to the payment method with the rate already chosen. Null or 0 restores the saved discount.
 */
class NumberChangeListener extends ActionHandler {
    final DocumentDetailPanel owner;

    NumberChangeListener(DocumentDetailPanel panel) {
        owner = panel;
    }

    @Override
    public void onSelect(LongValue data) {
        if (owner.paymentDiscountField == null) {
            return;
        }
        BaseField discount = (BaseField) owner.paymentDiscountField.getControls().firstElement();
        if (data == null || data.getNumber() == 0) {
            discount.restoreValue();
        } else {
            // The rate goes first and the payment method second, the key order of table 90
            discount.setValue(ArticleLookup.findPriceFor(DatabaseSession.getInstance(), data, ((ReferenceValue) ((BaseField) owner.statusField.getControls().firstElement()).getValue()).getKey()));
        }
        discount.onActivate();
    }
}
