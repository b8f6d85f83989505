/*
 * Copies records of one table, chosen by key, from the session passed in into
 * DatabaseSession.getInstance(), 100 keys per batch, and returns what the insert calls give back.
 * Each batch is read from the source. For an optional attachment table, rows whose auxiliary value
 * the instance already holds are dropped. Binary cells are stored as Images records and replaced
 * by their keys, and the rows are then inserted. When the table has a grouped action, the old key
 * travels as the last column of each row, so the grouped child tables can be copied and relinked
 * to the new keys.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class BatchProcessor {

	/**
	 * keys is sorted in place, so the caller's vector changes order; its elements must be mutually
	 * comparable LongValue objects. On cancellation the records collected so far are returned.
	 */
	public static Vector processBatches(Section table, Vector keys, DatabaseSession session, ProgressDialog progress, boolean resetProgress) {
		final Vector records = new Vector();
		final Vector availableFields = new Vector();
		final Vector selectedFields = new Vector();
		// Column order matters: the optional auxiliary field comes first, so the duplicate filter
		// below can read it at index 0 of each row.
		if (table instanceof AttachmentBaseTable && ((AttachmentBaseTable)table).isOptional()) {
			availableFields.add(new FilterCondition(((AttachmentBaseTable)table).getAuxiliaryField()));
			selectedFields.add(((AttachmentBaseTable)table).getAuxiliaryField());
		}
		for (int i = 0; i < table.getItems().size(); i++)
			availableFields.add(new FilterCondition(table.getItem(i)));
		selectedFields.addAll(table.getItems());
        boolean multipleRecords = false;
        final Vector aliases = table.getActions();
        // The first grouped action is enough to decide; the key column is then appended after the
        // table's items, where the insert branch strips it off again.
        for (int i = 0; i < aliases.size(); i++)
            if (((FilterColumn) aliases.elementAt(i)).grouped) {
                availableFields.add(new FilterCondition(table.getHelper()));
                multipleRecords = true;
                break;
            }
        int counter2 = 0;		
		Collections.sort(keys);
		// Batches hold up to 100 keys; for 250 keys they cover indices 0-99, 100-199 and 200-249.
		while (counter2 < keys.size()) {
			final Vector vector2 = new Vector();
			for (int i = counter2; i < counter2 + 100 &&
					i < keys.size(); i++)
				vector2.add((LongValue)keys.get(i));
			counter2 += vector2.size();
			final Vector vector = new Vector();
			vector.add(new FilterNode(
					new FilterCondition(table.getHelper()),
					vector2));
			Vector recordSet = session.queryFromStart(table, availableFields, vector);
            if (table instanceof AttachmentBaseTable && ((AttachmentBaseTable)table).isOptional()) {
                Vector conditions = new Vector();
                conditions.add(new FilterCondition(((AttachmentBaseTable)table).getAuxiliaryField()));
                // Reads every auxiliary value already in the instance table, with no filter, and
                // source rows whose value matches as text are removed.
                Vector records2 = DatabaseSession.getInstance().queryFromStart(table, conditions, new Vector());
                HashSet items = new HashSet();
                for (Vector rec : (Vector<Vector>)records2)
                    items.add(((Value)rec.get(0)).asText());
                // Walks backwards so that removing an element does not shift the indices still to
                // be visited.
                for (int i = recordSet.size() - 1; i >= 0; i--)
                    if (items.contains(((Value)((Vector)recordSet.elementAt(i)).elementAt(0)).asText()))
                        recordSet.removeElementAt(i);
            }
			//storing binary values as image records and replacing them by their keys
			for (int i = 0; i < recordSet.size(); i++) {
        		for (int j = 0; j < ((Vector)recordSet.elementAt(i)).size(); j++) {
					// Only label values with a positive getLong() are stored; their data goes into
					// the first column of Images, and the returned key takes the cell's place.
					if (((Vector)recordSet.elementAt(i)).elementAt(j) instanceof LabelValue &&
							((LabelValue)((Vector)recordSet.elementAt(i)).elementAt(j)).getLong() > 0) {
						Vector vector3 = new Vector();
						Vector vector4 = new Vector();
						vector3.add(Images.getInstance().getItem(0));
						vector4.add(((LabelValue)((Vector)recordSet.elementAt(i)).elementAt(j)).data);
						LongValue key = DatabaseSession.getInstance().firstRecord(Images.getInstance(), vector3, vector4, false);
						((Vector)recordSet.elementAt(i)).setElementAt(key, j);
					}
				}
			}
			//inserting the record set and collecting the new records
            Vector keys2 = new Vector();
            if (!multipleRecords) {
                records.addAll(DatabaseSession.getInstance().queryAll(table, selectedFields, recordSet, true));
            } else {
                // The old key must be removed before inserting, since selectedFields has no key
                // column; it is kept in keys2 in row order.
                for (Vector record : (Vector<Vector>)recordSet) {
                    keys2.add((LongValue)record.lastElement());
                    record.removeElementAt(record.size() - 1);
                }
                recordSet = DatabaseSession.getInstance().queryAll(table, selectedFields, recordSet, true);
                records.addAll(recordSet);
                // old key -> new key, used to relink the grouped child records
                HashMap map = new HashMap();
                // Pairs old and new keys by position, so it relies on queryAll returning one key
                // per input row in the same order.
                for (int i = 0; i < keys2.size(); i++)
                    map.put(((LongValue)keys2.get(i)).getLong(), (LongValue)recordSet.get(i));
                // Logging stays off while child records are copied, and is turned back on only
                // after all grouped tables are done.
                DatabaseSession.getInstance().setLogEnabled(false);
                for (int i = 0; i < aliases.size(); i++) {
                    if (((FilterColumn) aliases.elementAt(i)).grouped && !keys2.isEmpty()) {
                        Vector fields = new Vector();
                        for (int j = 0; j < ((FilterColumn) aliases.elementAt(i)).table.getItems().size(); j++)
                            fields.add(new FilterCondition(((FilterColumn) aliases.elementAt(i)).table.getItem(j)));
                        Vector conditions = new Vector();
                        conditions.add(new FilterNode(
                            new FilterCondition(((FilterColumn) aliases.elementAt(i)).key),
                            keys2));
                        // Reads the child rows from the source whose link column holds one of this
                        // batch's old keys.
                        Vector linkedRecords = session.queryFromStart(((FilterColumn) aliases.elementAt(i)).table, fields, conditions);
                        int indexOfKeyColumn = ((FilterColumn) aliases.elementAt(i)).table.getItems().indexOf(((FilterColumn) aliases.elementAt(i)).key);
                        // When the link column is not among the child table's items, the rows are
                        // inserted unchanged.
                        if (indexOfKeyColumn > -1) {
                            for (Vector record : (Vector<Vector>)linkedRecords)
                                record.setElementAt((Value)map.get((Long)((Value)record.get(indexOfKeyColumn)).getValue()), indexOfKeyColumn);
                        }
                        DatabaseSession.getInstance().queryAll(((FilterColumn) aliases.elementAt(i)).table,
                                ((FilterColumn) aliases.elementAt(i)).table.getItems(), linkedRecords, false);
                    }
                }
                DatabaseSession.getInstance().setLogEnabled(true);
            }
			if (progress != null) {
				// One step per key of the batch: a full reset when resetProgress is set, otherwise
				// a sub-progress step.
				for (LongValue key : (Vector<LongValue>)vector2) {
					if (resetProgress)
						progress.reset();
					else
						progress.resetSubProgress();
				}
				if (progress.isCancelled())
					return records;
			}
		}
        return records;
	}

}
