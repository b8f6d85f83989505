/*
 * On each selection, queries PersonaTable item 55 through queryByAgent with the selected LongValue
 * and writes the first returned value, wrapped in parentheses, to the HelpLabel; a null query
 * result gives empty parentheses.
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

class ParenthesizedResultWriterAlt extends ActionHandler {
    final HelpLabel writer;

    ParenthesizedResultWriterAlt(HelpLabel writer) {
        this.writer = writer;
    }

    @Override
    public void onSelect(LongValue longValue) {
        Vector t = new Vector();
        t.add(new FilterCondition(PersonaTable.getInstance().getItem(55)));
        Vector lvQuery = DatabaseSession.getInstance().queryByAgent(PersonaTable.getInstance(), t, longValue);
        // Every selection overwrites the label's previous text, even when the query returns null.
        if(lvQuery != null) {
            writer.setText3("(" + ((Value)lvQuery.elementAt(0)).asText() + ")");
        } else {
            writer.setText3("()");
        }
    }
}
