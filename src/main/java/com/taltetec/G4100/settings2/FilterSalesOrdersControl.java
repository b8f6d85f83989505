/*
 * Defines a hidden list setting stored under filtro_control_ventas_pedidos and labelled by the
 * pedidos message. Its panel and filter node are built in apply, not in the constructor, so items
 * stays empty until apply runs, and each call appends one more node.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

/**
 * Filter for orders control.
 */
public class FilterSalesOrdersControl extends AbstractListSetting {

    public FilterSalesOrdersControl(DatabaseSession session) {

        super(session, "filtro_control_ventas_pedidos", Messages.get("pedidos"), new LongValue(0));

        hidden = true;

    }

    @Override
    public void apply() {

        this.panel = session.sessionHelper.byId(40);

        // Filters the first item of panel 40, which must be a Section, by the code of session
        // panel 94, read when apply runs.
        items.add(
                new FilterNode(
                        new FilterCondition(
                                ((Section) panel).getItem(0)
                        ),
                        new LongValue(session.sessionHelper.byId(94).code)
                )
        );

    }

}
