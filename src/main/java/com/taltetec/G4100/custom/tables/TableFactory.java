/*
 * createTable reads the configuration row for a key from section 35 and builds either a
 * sales-style or a plain custom table, with section 36 as the definition source. createSubTables
 * then defines that table's fields. For attachment tables it also builds three union sections,
 * links each to the table as a filter action and returns them.
 */
package com.taltetec.G4100.custom.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.UnionDocumentacion;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;

import java.util.Vector;

public class TableFactory {

	public static Section createTable(DatabaseSession session, LongValue key) {
		Section table = null;
		Section source = session.sessionHelper.getSection(35);
		Section destination = session.sessionHelper.getSection(36);
		Vector<FilterCondition> v1 = new Vector<FilterCondition>();
		v1.add(new FilterCondition(source.getItem(1)));
		v1.add(new FilterCondition(source.getItem(2)));
		// Requests source items 1–4 and then 0, so the row's elements 0–3 are flags and element 4
		// is the description.
		v1.add(new FilterCondition(source.getItem(3)));
		v1.add(new FilterCondition(source.getItem(4)));
		v1.add(new FilterCondition(source.getItem(0)));
		// A null result makes createTable return null.
		Vector<Value> v2 = session.queryByAgent(source, v1, key);
		if (v2 != null) {
			boolean q0 = (Boolean)v2.elementAt(0).getValue();
			boolean q1 = (Boolean)v2.elementAt(1).getValue();
			boolean q2 = (Boolean)v2.elementAt(2).getValue();
			boolean q3 = (Boolean)v2.elementAt(3).getValue();
			// q0 picks the sales table and also acts as its filterable flag. q1 allows creation,
			// q2 sets editable rows and q3 shows inactive rows. If getValue5 returns 7, the
			// address is 507.
			if (q0) {
				table = new CustomSalesTable(session, "tp_" + key.asText(), v2.elementAt(4).asText(), q1, 500 + key.getValue5(), q0, q2, destination, key, q3);
			} else {
				table = new CustomTable(session, "tp_" + key.asText(), v2.elementAt(4).asText(), q1, 500 + key.getValue5(), destination, key);
			}
		}
		return table;
	}
	
	/**
	 * Defines the table's fields in both branches. Callers get the three unions only for
	 * AttachmentBaseTable, and an empty vector otherwise.
	 */
	public static Vector<Section> createSubTables(DatabaseSession session, Section table) {
		Vector<Section> vector = new Vector<Section>();
		Section union0 = null;
		Section union1 = null;
		Section union2 = null;
		if (table instanceof AttachmentBaseTable) {
			table.defineFields();
			union0 = new UnionIncidencias(session, (AttachmentBaseTable) table);
			// Each union is defined before its item 1 is read for the filter column.
			union0.defineFields();
			table.addAction(new FilterColumn(union0, (ListField)union0.getItem(1)));
			union1 = new UnionDocumentos(session, (AttachmentBaseTable) table);
			union1.defineFields();
			table.addAction(new FilterColumn(union1, (ListField)union1.getItem(1)));
			union2 = new UnionDocumentacion(session, (AttachmentBaseTable) table);
			union2.defineFields();
			table.addAction(new FilterColumn(union2, (ListField)union2.getItem(1)));
		} else {
			table.defineFields();
		}
		if (union0 != null) {
			// The unions are returned in creation order.
			vector.add(union0);
			vector.add(union1);
			vector.add(union2);
		}
		return vector;
	}
	
}
