/*
 * Refreshes the line editor's VAT field and current amount from the expense concept table when the
 * chosen concept changes on focus loss. The lastLine key remembers the concept last handled, so
 * refocusing without a new choice does no work. Depending on the concept, editability and the
 * selected line's code, either the concept row is queried or zero values are set.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.NumericValue;

class FocusLostHandler extends java.awt.event.FocusAdapter {

    final LineEditor owner;

    FocusLostHandler(LineEditor owner){

        this.owner=owner;

    }

    public void focusLost(java.awt.event.FocusEvent event)
    {
        // Runs only when the selected concept key differs from lastLine.
        if(! owner.lastLine.equals(owner.form.conceptField.getSelection().getKey())) {
            // No concept chosen, a non-editable editor, or one of the listed getValue5 codes
            // zeroes the table value instead of querying it.
            if (owner.form.conceptField.getSelection().isEmpty2() || !owner.editable ||(owner.selectedLine != null && (owner.selectedLine.getValue5() == 3 || owner.selectedLine.getValue5() == 10 || owner.selectedLine.getValue5() == 6 || owner.selectedLine.getValue5() == 15))) {
                owner.form.vatField.setValue(new CurrencyValue(0, 0));
                // The VAT is always zeroed in this branch. The amount is zero as well unless the
                // editor is editable and the selected line's code is 6, 10 or 15.
                if (!owner.editable) {
                    owner.currentAmount = new CurrencyValue(0, 2);
                } else {
                    if (owner.selectedLine == null) {
                        owner.currentAmount = new CurrencyValue(0, 2);
                    } else {
                        if (owner.selectedLine.getValue5() == 6 || owner.selectedLine.getValue5() == 10 || owner.selectedLine.getValue5() == 15) {
                            final java.util.Vector criteria = new java.util.Vector();
                            criteria.add(new com.taltetec.G4100.filter.FilterCondition(ExpenseConceptTable.getInstance().getField(1)));
                            java.util.Vector result = DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), criteria, owner.form.conceptField.getSelection().getKey());
                            // The first queried value becomes the amount. For example, code 10
                            // gives a VAT of 0 but the concept's stored amount, while code 3 gives
                            // 0 for both.
                            owner.currentAmount = (CurrencyValue)result.firstElement();
                        } else
                            owner.currentAmount = new CurrencyValue(0, 2);
                    }
                }
            } else {
                // In the ordinary case, the concept's value from field 1 of the table fills the
                // VAT field, and currentAmount keeps its previous value.
                final java.util.Vector criteria = new java.util.Vector();
                criteria.add(new com.taltetec.G4100.filter.FilterCondition(ExpenseConceptTable.getInstance().getField(1)));
                java.util.Vector result = DatabaseSession.getInstance().queryByAgent(ExpenseConceptTable.getInstance(), criteria, owner.form.conceptField.getSelection().getKey());
                owner.form.vatField.setValue((NumericValue)result.firstElement());
            }
            // Recorded after either branch so that the same concept is not processed twice in a
            // row.
            owner.lastLine = owner.form.conceptField.getSelection().getKey();
        }
    }

}
