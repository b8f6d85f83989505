/*
 * Gives BarcodeCertifyPanel's field 6 filter panel a one-node filter that matches person field 32
 * against the value of the first control in the cached field 1 panel. buildElement sets that panel
 * before creating this supplier, and get reads its value again on each call.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.support.callbacks.Supplier;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;

import java.util.Vector;

class LinesSupplier extends Supplier {
    final BarcodeCertifyPanel owner;

    LinesSupplier(BarcodeCertifyPanel panel) {
        owner = panel;
    }

    @Override
    public Object get() {
        Vector filter = new Vector();
        filter.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(32)), ((BaseField) owner.cachedPanel.getControls().firstElement()).getValue()));
        return filter;
    }
}
