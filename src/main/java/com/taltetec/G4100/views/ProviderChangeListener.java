package com.taltetec.G4100.views;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;

/**
 * Listens to the supplier field (providerField, column 3) of a purchase document. A chosen
 * supplier brings its usual terms into the document: its payment method (supplier column 4) into
 * statusField, its rate (column 5) into numberField and its usual discount (column 6) into
 * discountField when that field is shown. The payment method and the rate run their fields' own
 * listeners, so the payment discount recomputes. Null or 0 leaves the fields as they are.
 */
class ProviderChangeListener extends ActionHandler {
    final DocumentDetailPanel owner;

    ProviderChangeListener(DocumentDetailPanel panel) {
        owner = panel;
    }

    @Override
    public void onSelect(LongValue data) {
        if (data == null || data.getNumber() == 0) {
            return;
        }
        Vector columns = new Vector();
        columns.add(new FilterCondition(ProveedorTable.getInstance().getItem(4)));
        columns.add(new FilterCondition(ProveedorTable.getInstance().getItem(5)));
        columns.add(new FilterCondition(ProveedorTable.getInstance().getItem(6)));
        Vector values = DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), columns, data);
        if (values == null || values.size() < 3) {
            return;
        }
        copy(owner.statusField, (Value) values.elementAt(0));
        copy(owner.numberField, (Value) values.elementAt(1));
        copy(owner.discountField, (Value) values.elementAt(2));
    }

    /**
     * Puts a supplier's (or customer's) value into a document field, when the field is shown and the value set. A
     * record put in tells the field's listeners, as one chosen by hand does.
     */
    static void copy(BasePanel field, Value value) {
        if (field != null && value != null && value.isNotEmpty()) {
            ((BaseField) field.getControls().firstElement()).setValue(value);
            ((BaseField) field.getControls().firstElement()).onActivate();
            if (value instanceof ReferenceValue)
                ((BaseField) field.getControls().firstElement()).fireChange(((ReferenceValue) value).getKey());
        }
    }
}
