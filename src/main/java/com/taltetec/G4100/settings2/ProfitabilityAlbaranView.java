/*
 * List setting named control_rentabilidad_vista_albaran with a LongValue default of 0. Its label
 * nests the albaranes text in lineasDe1, then in vistaDe1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityAlbaranView extends AbstractListSetting {
    public ProfitabilityAlbaranView(DatabaseSession databaseSession) {
        super(databaseSession, "control_rentabilidad_vista_albaran", Messages.format("vistaDe1",
                new String[]{Messages.format("lineasDe1", new String[]{Messages.get("albaranes")})}),
                new LongValue(0L));
    }

    @Override
    public void apply() {
        panel = handle.registry.getTable(41);
        // The filter matches the first item of the table-41 Section against the code of registry
        // table 95, the same pair that DepositControlLineView uses. The cast throws
        // ClassCastException if table 41 is not a Section.
        items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)), new LongValue(
                handle.registry.getTable(95).code)));
    }
}
