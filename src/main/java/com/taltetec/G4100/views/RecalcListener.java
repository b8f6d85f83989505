/*
 * Sets the first control of the page's summary section from the payment method chosen in the
 * footer and the person chosen in the header. The key passed to onSelect is ignored.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.field.BaseField;

import java.util.Vector;

class RecalcListener extends ActionHandler {
    final ReceivablesPage page;

    RecalcListener(ReceivablesPage page) {
        this.page = page;
    }

    @Override
    public void onSelect(LongValue key) {
        // The empty text is the default that gets written whenever a condition below fails, so an
        // earlier value is cleared.
        TextValue value = new TextValue("");

        ReferenceValue tipoPago = (ReferenceValue)((BaseField)page.footerSection.getControls().firstElement()).getValue();
        ReferenceValue persona = (ReferenceValue)((BaseField)page.headerSection.getControls().firstElement()).getValue();

        // No query runs unless both references have a positive id.
        if (tipoPago.getId() > 0 && persona.getId() > 0) {
            Vector filter = new Vector();
            filter.add(new FilterCondition(PaymentMethods.getInstance().getField(10)));
            Vector items = DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(), filter, tipoPago.getKey());
            // Field 30 of the person is copied only when field 10 of the payment method comes back
            // as true. A null or empty result leaves the empty text in place.
            if (items != null && items.size() > 0 && ((Boolean)((Value)items.elementAt(0)).getValue()).booleanValue()) {
                filter = new Vector();
                filter.add(new FilterCondition(PersonaTable.getPersonaTable().getField(30)));
                items = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), filter, persona.getKey());
                if (items != null && items.size() > 0)
                    value = (TextValue)items.firstElement();
            }
        }

        ((BaseField)page.summarySection.getControls().firstElement()).setValue(value);
    }

}
