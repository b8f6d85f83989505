package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Holds the conditions for the table's fields that are listed in the line view under the filter id
 * cached for the table. It searches for records that repeat their non-blank values.
 */
public class FieldChecker {
    Section table;
    LongValue meta;
    Vector emptyFields = new Vector();

    public FieldChecker(Section table) {
        this.table = table;
        // The cached value must be a LongValue, or the cast throws. If it is zero or less,
        // emptyFields stays empty and every search below returns an empty result without querying.
        meta = (LongValue) ValueCache.getValueOf(ValueCache.getFilterFor(table));
        if (meta.getLong() > 0) {
            Section fieldsTable = VistaTablaLineas.getVistaTablaLineas();
            Vector items = new Vector();
            // Item 0 of the line view is paired with meta. Each returned row's first element is
            // read as a TextValue below, so conditions must keep item 1 first.
            items.add(new FilterNode(new FilterCondition(fieldsTable.getItem(0)), meta));
            Vector conditions = new Vector();
            conditions.add(new FilterCondition(fieldsTable.getItem(1)));
            Vector criteria = new Vector();
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(7)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(8)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(9)));
            criteria.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getHelper()));
            // There is one ascending order for each of the four entries in criteria, so add or
            // remove both together.
            Vector sequence = new Vector();
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            sequence.add(SortOrder.ASCENDING);
            Vector fields = DatabaseSession.getInstance().queryWithLists(fieldsTable, conditions, items, 0, criteria, sequence, false, false);
            for (Vector group : (Vector<Vector>) fields) {
                // The row's first element names a field of the table being checked.
                FilterCondition testCondition = new FilterCondition(table, (TextValue) group.firstElement());
                // Only conditions with non-null criteria whose copy is empty are kept. IdField
                // columns are skipped.
                if (testCondition.criteria != null && testCondition.criteria.copy().size() == 0) {
                    if (!(testCondition.column instanceof IdField))
                        emptyFields.add(testCondition);
                }
            }
        }
    }

    /**
     * Busca otros registros que repiten el valor no vacío de alguno de los campos
     * controlados, excluyendo el registro indicado por el primer valor.
     *
     * @param columns los campos del registro
     * @param values los valores de los campos donde comprobar duplicados
     * @return los registros encontrados; un vector vacío si no hay ninguno
     */
    public Vector collectEmptyFields(Vector columns, Vector values) {
        // With no checked fields, no query runs and an empty vector is returned.
        if (emptyFields.size() > 0) {
            // values must be aligned with columns by position, and element 0 must be a LongValue,
            // or the cast throws.
            LongValue key = (LongValue) values.elementAt(0);
            Vector existing = new Vector();
            // The single root node gets one child per non-blank checked value. Blank values are
            // never searched.
            existing.add(new FilterNode(6));
            for (int i = 0; i < columns.size(); i++) {
                // Matching depends on FilterCondition equality with the conditions built in the
                // constructor.
                if (emptyFields.contains(columns.elementAt(i)) && !((Value) values.elementAt(i)).isBlank()) {
                    ((FilterNode) existing.firstElement()).children.add(new FilterNode((FilterCondition)columns.elementAt(i), (Value)values.elementAt(i)));
                }
            }
            // If every checked value is blank, no query is sent.
            if (((FilterNode)existing.firstElement()).children.size() > 0) {
                // The helper condition with the key comes after the root node. This is the
                // exclusion of the given record described above.
                existing.add(new FilterNode(new FilterCondition(table.getHelper()), key, 1));
                return DatabaseSession.getInstance().queryUnsorted(table, existing);
            }
        }
        return new Vector();
    }

    /**
     * Lee los valores del registro indicado y busca otros registros que repiten el
     * valor no vacío de alguno de los campos controlados.
     *
     * @param key la clave del registro
     * @return los registros encontrados; un vector vacío si no hay ninguno
     */
    public Vector collectEmptyFieldsFor(LongValue key) {
        if (emptyFields.size() > 0) {
            Vector columns = new Vector();
            for (Field item : table.getItems())
                columns.add(new FilterCondition(item));
            // One value is returned per table item in the order of columns, so index i of values
            // matches index i of columns.
            Vector values = DatabaseSession.getInstance().queryByAgent(table, columns, key);
            Vector existing = new Vector();
            existing.add(new FilterNode(6));
            for (int i = 0; i < columns.size(); i++) {
                if (emptyFields.contains(columns.elementAt(i)) && !((Value) values.elementAt(i)).isBlank()) {
                    ((FilterNode)existing.firstElement()).children.add(new FilterNode((FilterCondition)columns.elementAt(i), (Value)values.elementAt(i)));
                }
            }
            if (((FilterNode)existing.firstElement()).children.size() > 0) {
                existing.add(new FilterNode(new FilterCondition(table.getHelper()), key, 1));
                return DatabaseSession.getInstance().queryUnsorted(table, existing);
            }
        }
        return new Vector();
    }

    /**
     * Busca, para cada campo controlado, los valores no vacíos que aparecen en más
     * de un registro.
     *
     * @return para cada campo con duplicados, los registros que los contienen
     */
    public HashMap findDuplicates() {
        // Maps each checked condition to the records that share one of its duplicated values.
        // Fields without duplicates are never added.
        HashMap result = new HashMap();
        for (FilterCondition testCondition : (Vector<FilterCondition>) emptyFields) {
            // The constructor only adds entries whose criteria copy is empty, so CodeField columns
            // end up skipped here.
            if (testCondition.criteria.copy().size() < 1 && testCondition.column instanceof CodeField)
                continue;
            Vector columns = new Vector();
            columns.add(testCondition);
            // Each row holds the value in element 0 and its count as an Integer in element 1.
            Vector<Vector> existing = DatabaseSession.getInstance().queryByOperation(table, null, columns, new Vector());
            Vector items = new Vector();
            items.add(new FilterNode(6));
            for (Vector group : existing) {
                // A non-blank value counted in 3 records adds a child. A value counted once adds
                // none.
                if (!((Value) group.elementAt(0)).isBlank() && ((Integer)((Value)group.elementAt(1)).getValue()).intValue() > 1)
                    ((FilterNode)items.lastElement()).children.add(new FilterNode(testCondition, (Value)group.elementAt(0)));
            }
            if (!((FilterNode)items.lastElement()).children.isEmpty()) {
                Vector terms = new Vector(DatabaseSession.getInstance().queryUnsorted(table, items));
                // An empty query result leaves the field out of the map, so an empty map means no
                // duplicates were found.
                if (terms.size() > 0)
                    result.put(testCondition, terms);
            }
        }
        return result;
    }

    /** The other records that repeat a checked value of the given record (collectEmptyFields under the name its callers use). */
    public Vector findDuplicates(Vector columns, Vector values) {
        return collectEmptyFields(columns, values);
    }
}
