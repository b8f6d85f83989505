/*
 * Handles a key chosen in the first control of DocumentActionsPanel's root filter panel. It looks
 * up that key in the financial product table and copies four of the returned values into the
 * cached IVA, tax key, account and tax type panels, then sets a default subtype. The panels must
 * already exist, which holds because this listener is only attached inside buildElement after they
 * are built. If the lookup returns null, the IVA field is cleared and the other three are
 * restored.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.FinancialProductTable;

import java.util.Vector;

class SelectionListener extends ActionHandler {
    final DocumentActionsPanel panel;

    SelectionListener(DocumentActionsPanel panel) {
        this.panel = panel;
    }

    /**
     * Each field is written with setValue2 and then onActivate, in the order IVA, type, key and
     * account.
     */
    @Override
    public void onSelect(final LongValue key) {
        FilterList filter = new FilterList((ListField) FinancialProductTable.instance().getField(17), true);
        // A copy is made so that the criterion added next changes filter2 but not filter, which is
        // still used on its own.
        FilterList filter2 = filter.copy();
        filter2.addCriterion((ListField) CreditorsTable.getInstance().getField(1), true);
        Vector<FilterCondition> conditions = new Vector<>();
        conditions.add(new FilterCondition(CreditorsTable.getInstance().getField(3), filter));
        conditions.add(new FilterCondition(PersonaTable.getPersonaTable().getField(53), filter2));
        conditions.add(new FilterCondition(FinancialProductTable.instance().getField(36)));
        conditions.add(new FilterCondition(FinancialProductTable.instance().getField(46)));
        Vector<Value> response = DatabaseSession.getInstance().queryByAgent(FinancialProductTable.instance(), conditions, key);
        // Response positions are read as 0 for IVA, 1 for tax type, 2 for tax key and 3 for
        // account, which is not the order the panels are declared in; the subtype field is left
        // untouched on the null branch.
        if (response == null) {
            ((BaseField) panel.ivaNode.getControls().firstElement()).clear2();
            ((BaseField) panel.taxKeyNode.getControls().firstElement()).restoreValue();
            ((BaseField) panel.accountNode.getControls().firstElement()).restoreValue();
            ((BaseField) panel.taxTypeNode.getControls().firstElement()).restoreValue();
        } else {
            ((BaseField) panel.ivaNode.getControls().firstElement()).setValue2(response.get(0));
            ((BaseField) panel.ivaNode.getControls().firstElement()).onActivate();

            ((BaseField) panel.taxTypeNode.getControls().firstElement()).setValue2(response.get(1));
            ((BaseField) panel.taxTypeNode.getControls().firstElement()).onActivate();

            ((BaseField) panel.taxKeyNode.getControls().firstElement()).setValue2(response.get(2));
            ((BaseField) panel.taxKeyNode.getControls().firstElement()).onActivate();

            ((BaseField) panel.accountNode.getControls().firstElement()).setValue2(response.get(3));
            ((BaseField) panel.accountNode.getControls().firstElement()).onActivate();

            // establecemos valor por defecto para el subtipo
            final Long typeId = (Long) response.get(1).getValue();
            // typeId is unboxed for these comparisons, so element 1 must hold a non-null Long; for
            // example, a type of 14 sets subtype 5, and a type of 7 falls through to subtype 1.
            if (typeId == 13) {
                ((BaseField) panel.taxSubtypeNode.getControls().firstElement()).setValue2(new LongValue(4L));
            } else if (typeId == 14) {
                ((BaseField) panel.taxSubtypeNode.getControls().firstElement()).setValue2(new LongValue(5L));
            } else {
                ((BaseField) panel.taxSubtypeNode.getControls().firstElement()).setValue2(new LongValue(1L));
            }
            ((BaseField) panel.taxSubtypeNode.getControls().firstElement()).onActivate();
        }
    }
}
