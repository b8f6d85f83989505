/*
 * On each selection, queries PersonaTable item 55 through queryByAgent with the selected LongValue
 * and shows the first returned value in parentheses on the HelpLabel, or empty parentheses when
 * the query returns null.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.util.Vector;

class ParenthesizedResultWriter extends ActionHandler {

    final HelpLabel writer;

    ParenthesizedResultWriter(HelpLabel writer) {
        this.writer = writer;
    }

    @Override
    public void onSelect(LongValue longValue) {
        Vector t = new Vector();
        t.add(new FilterCondition(PersonaTable.getInstance().getItem(55)));
        Vector lvQuery = DatabaseSession.getInstance().queryByAgent(PersonaTable.getInstance(), t, longValue);
        // The label text is set on every selection, so the previous text is always replaced.
        if(lvQuery != null) {
            writer.setText3("(" + ((Value)lvQuery.elementAt(0)).asText() + ")");
        } else {
            writer.setText3("()");
        }
    }
}
