/*
 * Defines a list setting stored under filtro_de_personas_moviles, labelled by the personas message
 * put into the filtroDe1 template, and not marked hidden. Its panel and filter node are built only
 * in apply, so items stays empty until then.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

/**
 * Mobile person filter.
 */
public class MobilePersonFilter extends AbstractListSetting {

    public MobilePersonFilter(DatabaseSession session) {

        super(
                session,
                "filtro_de_personas_moviles",
                Messages.format("filtroDe1", Messages.get("personas")),
                new LongValue(0)
        );

    }

    @Override
    public void apply() {

        this.panel = session.sessionHelper.byId(40);

        // The value is the fixed code 58, not a code looked up through byId as the sales-control
        // filters do; each apply call appends another node, and panel 40 must be a Section.
        items.add(
                new FilterNode(
                        new FilterCondition(
                                ((Section) panel).getItem(0)
                        ),
                        new LongValue(58)
                )
        );

    }

}
