/*
 * Builds, for one table, a list of checked fields and then tests a record's values against it to
 * compose a warning about blank fields. The constructor reads a long from ValueCache for the
 * table's toolbar. When it is positive, the constructor queries VistaTablaLineas for rows matching
 * that value and keeps each returned name that yields a FilterCondition on the table with
 * non-null, empty criteria. describeEmptyFields then walks a record's columns and values in
 * parallel and lists the display names of kept fields whose value is blank.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Vector;

import javax.swing.SortOrder;

public class EmptyFieldMessage {
    Section table;
    LongValue meta;
    Vector emptyFields = new Vector();

    public EmptyFieldMessage(Section table) {
        this.table = table;
        meta = (LongValue) ValueCache.getValueOf(ValueCache.getToolbarFor(table));
        // A zero or negative value leaves emptyFields empty, so describeEmptyFields then returns
        // null for any record.
        if (meta.getLong() > 0) {
            Section fieldsTable = VistaTablaLineas.getVistaTablaLineas();
            Vector items = new Vector();
            items.add(new FilterNode(new FilterCondition(fieldsTable.getItem(0)), meta));
            Vector conditions = new Vector();
            conditions.add(new FilterCondition(fieldsTable.getItem(1)));
            Vector criteria = new Vector();
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(7)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(8)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(9)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getHelper()));
            // sequence holds one ASCENDING entry for each of the four columns placed in criteria.
            Vector sequence = new Vector();
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            Vector fields = DatabaseSession.getInstance().queryWithLists(fieldsTable, conditions, items, 0, criteria, sequence, false, false);
            // Only the first element of each returned row is used, as the name of a field of the
            // checked table.
            for (Vector group : (Vector<Vector>) fields) {
                FilterCondition testCondition = new FilterCondition(table, (TextValue) group.firstElement());
                if (testCondition.criteria != null && testCondition.criteria.copy().size() == 0)
                    emptyFields.add(testCondition);
            }
        }
    }

    /**
     * Recorre los campos controlados buscando los que están vacíos y compone un
     * mensaje con sus nombres.
     *
     * @param columns los campos del registro
     * @param values los valores de los campos
     * @return <code>null</code> si ningún campo controlado está vacío; el mensaje de otro modo
     */
    public String describeEmptyFields(Vector columns, Vector values) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            // Membership uses Vector.contains, so it depends on FilterCondition equality; values
            // must have at least as many entries as columns.
            if (emptyFields.contains(columns.elementAt(i)) && ((Value)values.elementAt(i)).isBlank())
                result.append("\n  - ").append(((FilterCondition)columns.elementAt(i)).column.getDisplayName());
        }
        // For example, two blank kept fields A and B give the message text followed by "\n  - A\n
        // - B".
        return result.length() == 0 ? null : Messages.get("losSiguientesCamposEstanVacios") + result;
    }
}
