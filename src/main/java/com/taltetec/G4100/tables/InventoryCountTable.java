/*
 * Defines the inventory-count table: its four fields, a "lineas" link to table 141 and two refresh
 * sources, and refreshes rows of table 64 when those sources fire. The registered event codes 100
 * and 101 in addRelations are the ones handleEvent switches on, so changing a code in one place
 * needs the same change in the other. refreshWith walks the target rows one by one through
 * handleEvent and stops early when either progress dialog reports cancellation.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

/**
 * Esta tabla almacena los datos de los recuentos de inventario.
 * 
 */
public class InventoryCountTable extends AttachmentBaseTable {

	/**
	 * Constructor
	 * 
	 * @param session
	 *            Identificador de la sessión.
	 */
	public InventoryCountTable(DatabaseSession session) {
		super(session, "recuentos_invetario", Messages.get("recuentosDeInventario"), true, 141L);
	}

	/**
	 * Fetches the shared instance through table number 140 of the current session's helper; the
	 * cast fails if that slot holds another table type.
	 */
	public static InventoryCountTable getInstance() {
		return (InventoryCountTable) DatabaseSession.getInstance().sessionHelper.getTable(140);
	}

	/**
	 * Define los campos de la tabla.
	 */
	@Override
	public void defineFields() {
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
		addItem(new ListField(this, "id_responsable", Messages.get("responsable"), DefinitionRegistry.tables.getTable(67)));
		addItem(new ReferenceField(this, "absoluto", Messages.get("absoluto"), new BooleanValue(false)));

		// Indices follow the addItem order above, so 0, 1 and 3 are nombre, fecha and absoluto;
		// reordering the fields changes which ones get this flag.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
	}

	/**
	 * Define las relaciones de la tabla.
	 */
	@Override
	public void addRelations() {
		// The cast assumes item 0 of table 141 is a ListField; handleEvent filters the same table
		// by that item to find the lines of one count.
		addAction(new FilterColumn(DefinitionRegistry.tables.getTable(141), (ListField) DefinitionRegistry.tables.getTable(141).getItem(0), Messages
				.get("lineas")));
		super.addRelations();
		
		// Event 100 is tied to item 1 (fecha) and event 101 to item 3 (absoluto); both map to
		// branches of handleEvent.
		Vector filters = new Vector();
		filters.add(getItem(1));
		addSource(this, new FilterCondition(getHelper()), 100, filters);
		
		Vector filtersId = new Vector();
		filtersId.add(getItem(3));
		addSource(this, new FilterCondition(getHelper()), 101, filtersId);
	}
	
	@Override
	public void refreshWith(DatabaseSession session, Vector targetRows, int event, int stage, ProgressDialog progressDialog, ProgressDialog stageProgressDialog) {
		LongValue row;
		
		// Each element must be a LongValue, or the cast throws before handleEvent runs.
		for (int i = 0; i < targetRows.size(); i++) {
			row = (LongValue) targetRows.elementAt(i);
			
			handleEvent(session, row, event, stage);

			if (progressDialog != null) {
				progressDialog.reset();
				// Cancelling the overall dialog returns at once; cancelling the stage dialog
				// breaks the loop, and since nothing follows the loop both end the method.
				if (progressDialog.isCancelled()) {
					return;
				}
			}

			if (stageProgressDialog != null) {
				stageProgressDialog.resetSubProgress();
				if (stageProgressDialog.isCancelled()) {
					break;
				}
			}
		}
	}
	
	public void handleEvent(DatabaseSession session, LongValue targetRow, int event, int step) {
		Vector lines;
		Vector colFilter;
		Vector rowFilter;
		Vector result;

		// Verbosity is switched off for the whole refresh and switched back on after the try
		// block, so it is restored even when a query throws, because every Exception is caught and
		// printed.
		session.setVerbose(false);

		try {
			switch (event) {
				case 100:
					colFilter = new Vector();
					colFilter.add(new FilterCondition(this.getItem(3)));
					// Reads the absoluto flag (item 3) for the target row; the first element of
					// the result is read as a Boolean, so an empty result or a null value ends up
					// in the catch block.
					lines = session.queryByAgent(this, colFilter, targetRow);
					
					result = new Vector();
					if (((Boolean) ((Value) lines.firstElement()).getValue()).booleanValue()) {
						// Recuento absoluto: se refrescan todas las filas
						result = session.queryUnsorted(session.sessionHelper.getTable(64), new Vector());
					} else {
						// Solo las filas referenciadas por las líneas del recuento
						colFilter = new Vector();
						// Selects item 1 of each line whose item 0 equals the count's row; the
						// first column of every returned row becomes a LongValue passed on to the
						// refresh. With no lines, an empty vector is refreshed.
						colFilter.add(new FilterCondition(session.sessionHelper.getTable(141).getItem(1)));
						rowFilter = new Vector();
						rowFilter.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(141).getItem(0)), targetRow));
						lines = session.queryOrderedLimited(session.sessionHelper.getTable(141), colFilter, rowFilter, 0, null, null, false);
						for (int j=0; j<lines.size(); j++) {
							result.add((LongValue) ((Vector)lines.elementAt(j)).firstElement());
						}
					}
					session.sessionHelper.getTable(64).refresh(session, result, 0, 4);
					break;
				
				// Event 101 only acts at step 3, refreshing every row of table 64; other steps and
				// any other event code do nothing.
				case 101:
					if (step == 3) {
						lines = session.queryUnsorted(session.sessionHelper.getTable(64), new Vector());
						session.sessionHelper.getTable(64).refresh(session, lines, 0, 4);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		session.setVerbose(true);
	}
}
