/*
 * List setting named control_depositos_vista_albaranes with a LongValue default of 0. apply uses
 * registry table 41 as panel and narrows its rows with one filter.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class DepositControlAlbaranView extends AbstractListSetting {
    public DepositControlAlbaranView(DatabaseSession databaseSession) {
        super(databaseSession, "control_depositos_vista_albaranes", Messages.format("vistaDe1",
                new String[]{Messages.get("albaranes")}), new LongValue(0L));
    }

    @Override
    public void apply() {
        panel = handle.registry.getTable(41);
        // The filter matches the first item of the table-41 Section against the code of registry
        // table 96. The cast throws ClassCastException if table 41 is not a Section.
        items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)), new LongValue(
                handle.registry.getTable(96).code)));
    }
}
