/*
 * Builds, on each get call, a one-node filter that matches person field 32 against the current
 * value of the first control in the menu's customerField. The filter therefore follows whatever
 * the field holds at that moment.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.Supplier;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;

import java.util.Vector;

/**
 * Filters person field 32 by the value in customerField, the same field the discount lookup uses.
 */
class ArticleLinesSupplier extends Supplier {
    /**
     * The menu's customerField is read again on every get call, not captured here.
     */
    final ActionMenu outer;

    ArticleLinesSupplier(ActionMenu menu) {
        super();
        outer = menu;
    }

    @Override
    public Object get() {
        Vector filter = new Vector();
        filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(32)), ((BaseField) outer.customerField.getControls().firstElement()).getValue()));
        return filter;
    }
}
