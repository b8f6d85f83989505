/*
 * Replaces the data of DatabaseSession.getInstance() with the data of a chosen model database.
 * install, on a background thread, reloads the session and deletes stored files. It then copies
 * the registry's components, custom tables and custom links in that order, each through
 * importCategory, which pages through the model table by key and enqueues the rows into the
 * instance. Logging and verbose output are off during the copy and are restored on completion, on
 * cancellation or after an exception, which is then shown to the user.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model3.FieldRegistry;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

import javax.swing.SortOrder;

public class ModelInstaller {
	
	public static void install(final int model) {		
		final ProgressDialog dialog = new ProgressDialog(Messages.get("importando"), true, true);
		dialog.showDialog();
		(new Thread(() -> {
				DatabaseSession.getInstance().reloadSession();
				FileStorage.deleteAll();
				DatabaseSession.getInstance().setLogEnabled(false);
				DatabaseSession.getInstance().setVerbose(false);
				Exception failure = null;
				try {
					final FieldRegistry session = DatabaseSession.getInstance().sessionHelper;
					Vector categories = session.getComponents();
					DatabaseSession session2 = DatabaseSession.getModelConnection(model);
					// The progress total is one step per category, custom table and custom link;
					// each table then adds its row count through advance.
					dialog.setProgress(categories.size() + session.getCustomTables().size() + session.getCustomLinks().size());
					for (int i = 0; i < categories.size(); i++) {
						// Null entries in the component list are skipped but still count as one
						// progress step.
						if (categories.elementAt(i) == null) {
							dialog.reset();
							continue;
						}
						dialog.setMessage(((Section)categories.elementAt(i)).getTitle());
						// countFor with an empty filter list gives the number of rows in the model
						// table, passed to advance before copying.
						dialog.advance(session2.countFor(((Section)categories.elementAt(i)), new Vector()));
						importCategory(session2, (Section)categories.elementAt(i), dialog);
						// Cancellation is checked after each table, and importCategory also stops
						// between pages; data already enqueued stays in place.
						if (dialog.isCancelled()) {
							dialog.close();
							DatabaseSession.getInstance().setLogEnabled(true);
							DatabaseSession.getInstance().setVerbose(true);
							return;
						}
						dialog.reset();
						dialog.advance(0);
					}
					for (Section table : (Vector<Section>)session.getCustomTables()) {
						dialog.setMessage(table.getTitle());
						dialog.advance(session2.countFor(table, new Vector()));
						importCategory(session2, table, dialog);
						if (dialog.isCancelled()) {
							dialog.close();
							DatabaseSession.getInstance().setLogEnabled(true);
							DatabaseSession.getInstance().setVerbose(true);
							return;
						}
						dialog.reset();
						dialog.advance(0);
					}
					for (Section table : (Vector<Section>)session.getCustomLinks()) {
						dialog.setMessage(table.getTitle());
						dialog.advance(session2.countFor(table, new Vector()));
						importCategory(session2, table, dialog);
						if (dialog.isCancelled()) {
							dialog.close();
							DatabaseSession.getInstance().setLogEnabled(true);
							DatabaseSession.getInstance().setVerbose(true);
							return;
						}
						dialog.reset();
						dialog.advance(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					failure = e;
				}
				DatabaseSession.getInstance().setLogEnabled(true);
				DatabaseSession.getInstance().setVerbose(true);
				dialog.close();
				if (failure != null)
					Dialogs.showError(failure.toString());
		})).start();
	}

	private static void importCategory(final DatabaseSession session, final Section table, final ProgressDialog dialog) {
		final Vector availableFields = new Vector();
		final Vector selectedFields = new Vector();
		// The key column is listed first, so the first element of each read row is the key used
		// for paging.
		availableFields.add(new FilterCondition(table.getHelper()));
		selectedFields.add(table.getHelper());
		if (table instanceof AttachmentBaseTable) {
			availableFields.add(new FilterCondition(((AttachmentBaseTable)table).getAuxiliaryField()));
			selectedFields.add(((AttachmentBaseTable)table).getAuxiliaryField());
		}
		for (Field key2 : table.getItems()) {
			availableFields.add(new FilterCondition(key2));
			selectedFields.add(key2);
		}
		Vector records;
		long lastKey = 0L;
		int pageSize = 500;
		// Images are read one row per page, other tables 500.
		if (table instanceof Images) {
			pageSize = 1;
		}
		// pages through the source table in ascending key order, starting after the last key read
		do {				
			// Cancellation is checked before each page, so a cancel takes effect after the current
			// page has been enqueued.
			if (dialog.isCancelled())
				return;
			Vector vector = new Vector();
			vector.add(new FilterNode(new FilterCondition(table.getHelper()),
					new LongValue(lastKey), 8));
			records = session.queryOrderedFull(table, availableFields, vector, pageSize, new FilterCondition(table.getHelper()), SortOrder.ASCENDING, false);
			// lastKey moves only on a full page, because a shorter page ends the loop. Example:
			// 1200 rows give pages of 500, 500 and 200; exactly 1000 rows give 500, 500 and a
			// final empty page, which is still enqueued.
			if (records.size() == pageSize) {
				lastKey = (Long)((Value)((Vector)records.lastElement()).firstElement()).getValue();
			}
			DatabaseSession.getInstance().enqueueRecords(table, selectedFields, records);
			for (int counter = 0; counter < records.size(); counter++)
				dialog.resetSubProgress();
		} while (records.size() == pageSize);
	}
	
	/**
	 * Returns the model labels in a fixed order; two entries join two labels with a slash.
	 */
	public static Vector getModels() {
		Vector result = new Vector();
		result.add(Messages.get("alimentacion"));
		result.add(Messages.get("materialesConstruccion"));
		result.add(Messages.get("jardineria"));
		result.add(Messages.get("suministrosHospitalarios"));
		result.add(Messages.get("comercio"));
		result.add(Messages.get("fabricacion"));
		result.add(Messages.get("restaurante"));
		result.add(Messages.get("puestaEnMarchaDesde0"));
		result.add(Messages.get("herbolario") + "/" + Messages.get("parafarmacia"));
		result.add(Messages.get("papeleria") + "/" + Messages.get("libreria"));
		result.add(Messages.get("tallerMecanico"));
		result.add(Messages.get("centroSanitario"));
		return result;
	}

}
