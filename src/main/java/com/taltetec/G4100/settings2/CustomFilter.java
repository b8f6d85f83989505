/*
 * Builds a hidden filter setting for each form, keyed by filtro: plus the form caption, so two
 * forms with the same caption share one stored value. Unlike the other list settings here, it sets
 * its panel and its single filter node in the constructor, and apply does nothing.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

/**
 * Filter for a form.
 */
public class CustomFilter extends AbstractListSetting {

    public CustomFilter(DatabaseSession session, Section form) {

        super(session, "filtro:" + form.getCaption(), Messages.get("filtro"), new LongValue(0));

        hidden = true;

        this.panel = session.sessionHelper.byId(41); // Filter form.

        // The node pairs a condition on the first item of panel 41 with the form's code; the cast
        // fails if that panel is not a Section.
        items.add(
                new FilterNode(
                        new FilterCondition(
                                // First field from the filter form.
                                ((Section) panel).getItem(0)
                        ),
                        new LongValue(form.code)
                )
        );

    }

    @Override
    public void apply() {

    }

}
