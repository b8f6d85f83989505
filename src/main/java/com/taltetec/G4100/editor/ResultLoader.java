/*
 * Runs on its own thread to copy the section rows whose link field equals the parent's key,
 * inserting each again with the link set to the new item. When the link field is the section
 * summary and a first item exists, the copies get consecutive order numbers after the largest one
 * already under the new item. Progress is reset after each insert, then the dialog closes and the
 * listener, if any, gets a null event.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SortOrder;

// copia las filas de la sección que pertenecen a "parent" asignándolas a "item"
class ResultLoader extends Thread {
	final Section section;
	final TicketLinesBase owner;
	final ListField criteria;
	final ReferenceValue parent;
	final LongValue item;
	final ProgressDialog progress;
	final ActionListener listener;
	ResultLoader(TicketLinesBase owner, String name, Section section, ListField criteria, ReferenceValue parent, LongValue item, ProgressDialog progress, ActionListener listener) {
		super(name);
		this.owner=owner;
		this.section=section;
		this.criteria=criteria;
		this.parent=parent;
		this.item=item;
		this.progress=progress;
		this.listener=listener;
	}
	public @Override void run() {
		Vector<FilterCondition> conditions=new Vector<FilterCondition>();
		Vector<Field> columns=new Vector<Field>();
		// se leen todos los campos salvo el de enlace y, cuando este es el resumen, el primero
		for (Field fld:section.getItems()) if (!fld.equals(criteria)) if (!fld.equals(section.getFirstItem())||!criteria.equals(section.getSummary())) {
			conditions.add(new FilterCondition(fld));
			columns.add(fld);
		}
		// The link column goes after the read columns so that the item appended to each row lines
		// up with it.
		columns.add(criteria);
		SortOrder direction=null;
		FilterCondition ordering=null;
		if (criteria.equals(section.getSummary())&&section.getFirstItem()!=null) {
			ordering=new FilterCondition(section.getFirstItem());
			direction=SortOrder.ASCENDING;
			// The first item is added as the last column, matching the order number appended to
			// each row below.
			columns.add(section.getFirstItem());
		}
		Vector<FilterNode> filters=new Vector<FilterNode>();
		FilterNode criterium=new FilterNode(new FilterCondition(criteria),parent.getKey());
		filters.add(criterium);
		Vector<Vector<Value>> all=DatabaseSession.getInstance().queryOrderedFull(section,conditions,filters,0,ordering,direction,false);
		for (Vector<Value> row:all) row.add(item);
		if (ordering!=null) {
			// el orden inicial es el siguiente al mayor existente en el destino, o 1 si no hay filas
			Vector<FilterCondition> sorting=new Vector<FilterCondition>();
			sorting.add(ordering);
			// The same filter node now points at the new item, so this query reads at most one row
			// already under the destination, highest order first.
			criterium.value=item;
			Vector<Vector<Value>> list=DatabaseSession.getInstance().queryOrderedFull(section,sorting,filters,1,ordering,SortOrder.DESCENDING,false);
			int half=1;
			if (list.size()>0) {
				Vector<Value> top=list.firstElement();
				// For example, a largest existing order of 4 gives the copies 5, 6, 7 and so on;
				// the cast expects that column to hold an Integer.
				half=(Integer)top.firstElement().getValue()+1;
			}
			for (Vector<Value> row:all) row.add(new IntValue(half++));
		}
		progress.setProgress(all.size());
		for (Vector<Value> row:all) { DatabaseSession.getInstance().firstRecord(section,columns,row,false); progress.reset(); }
		progress.close();
		if (listener!=null) listener.actionPerformed(null);
	}
}
