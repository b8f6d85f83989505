/*
 * Reacts to a selection. A null or zero selection restores the contract and payment discount
 * fields to their saved values; any other selection recomputes them. The contract discount comes
 * from DocumentGenerator for the selection and the customer key, governed by the cached
 * asignar_descuento setting. The payment discount field gets the price ArticleLookup finds for the
 * selection and the fileActions key. Every change is followed by onActivate, and a null field
 * skips its part.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.dialog.Dialogs;

class DiscountListener extends ActionHandler {
    final ActionMenu outer;

    DiscountListener(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public void onSelect(LongValue data) {
        // Zero is treated like no selection at all.
        if (data == null || data.getNumber() == 0) {
            // Remove discount
            if (outer.contractActions != null) {
                ((BaseField) outer.contractActions.getControls().firstElement()).restoreValue();
                ((BaseField) outer.contractActions.getControls().firstElement()).onActivate();
            }
            if (outer.paymentDiscountField != null) {
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).restoreValue();
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        } else {
            // Check for a rule to apply a discount
            if (outer.contractActions != null) {
                // The setting arrives as a Long. A value of 1 applies a changed discount silently,
                // 3 asks first, and any other value leaves the contract field untouched. Example:
                // with setting 3, a found value of 5 against a current 0 shows the question, and 5
                // is set only on answer 0.
                int behavior = ((Long) ValueCache.getByName("asignar_descuento").getValue()).intValue();
                if (behavior == 1 || behavior == 3) {
                    // Looks up the discount for the selected value and the key in customerField,
                    // which must hold a ReferenceValue. A null result would throw at equals.
                    CurrencyValue op = DocumentGenerator.findOperation(DatabaseSession.getInstance(), data, ((ReferenceValue) ((BaseField) outer.customerField.getControls().firstElement()).getValue()).getKey());
                    // Only a discount that differs from the field's current value acts, so
                    // reselecting the same value shows no dialog.
                    if (!op.equals(((BaseField) outer.contractActions.getControls().firstElement()).getValue())) {
                        // There is a new discount to switch to
                        if (behavior == 1 ||
                            Dialogs.confirmMessage(Messages.format("asignar1pregunta", new String[]{Messages.format("descuentoDel1", new String[]{op.asText() + "%"})})) == 0) {
                            ((BaseField) outer.contractActions.getControls().firstElement()).setValue(op);
                            ((BaseField) outer.contractActions.getControls().firstElement()).onActivate();
                        }
                    }
                }
            }
            // Runs regardless of the contract branch and the setting. It passes the selection
            // first and the key from fileActions, which must hold a ReferenceValue, second.
            if (outer.paymentDiscountField != null) {
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).setValue(ArticleLookup.findPriceFor(DatabaseSession.getInstance(), data, ((ReferenceValue) ((BaseField) outer.fileActions.getControls().firstElement()).getValue()).getKey()));
                ((BaseField) outer.paymentDiscountField.getControls().firstElement()).onActivate();
            }
        }
    }
}
