/*
 * Runs a consistency audit over the session's tables and opens a listing of the records each check
 * flags. runAuditWith takes the given settings or builds them from a six-checkbox confirm dialog.
 * It gathers the work lists (reference groups, keyed tables, all tables) on the calling thread,
 * sizes a progress dialog from the enabled checks and starts an AuditThread. The thread calls the
 * find methods in a fixed order (deleted references, repeated codes, repeated fields,
 * traceability, decimals), and all of them drive one shared ProgressDialog through its message,
 * sub-progress and cancel flag. Each find method returns AuditResult entries tagged with a kind
 * number (0, 3, 4 or 5), except findTraceability, whose bare keys the thread wraps as kind 1.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.a.accountdigits.AuditSettings;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Holds only static entry points and helpers plus the worker thread; there is no instance state.
 */
public class AuditRunner {
	/**
	 * Same as runAuditWith(null), so the user picks the checks in a dialog first.
	 */
	public static void runAudit() {
		runAuditWith(null);
	}

	/**
	 * With null settings the user is asked, and any dialog answer other than 0 leaves settings
	 * null so nothing runs. Settings passed in must have a non-null accounting array with at least
	 * seven entries, since indexes 3, 4 and 6 are read below.
	 */
	public static void runAuditWith(AuditSettings auditSettings) {
		if (auditSettings == null) {
			// Six checkboxes, all ticked by default; their index order is the order in which they
			// are read back into the settings below.
			CheckBoxPanel[] components = new CheckBoxPanel[6];
			components[0] = new CheckBoxPanel(Messages.get("datosBorrados"));
			components[0].setChecked(true);
			components[1] = new CheckBoxPanel(Messages.get("codigosRepetidos"));
			components[1].setChecked(true);
			components[2] = new CheckBoxPanel(Messages.get("camposRepetidos"));
			components[2].setChecked(true);
			components[3] = new CheckBoxPanel(Messages.get("trazabilidad"));
			components[3].setChecked(true);
			components[4] = new CheckBoxPanel(Messages.get("decimales"));
			components[4].setChecked(true);
			components[5] = new CheckBoxPanel(Messages.get("contabilidad"));
			components[5].setChecked(true);

			WatermarkedPanel panel = new WatermarkedPanel();
			panel.addChild(components[0]);
			panel.addChild(components[1]);
			panel.addChild(components[2]);
			panel.addChild(components[3]);
			panel.addChild(components[4]);
			panel.addChild(components[5]);

			if (Dialogs.confirmPanel(panel, Messages.get("auditoria")) == 0) {
				auditSettings = new AuditSettings();
				auditSettings.deletedData = components[0].isChecked();
				auditSettings.repeatedCodes = components[1].isChecked();
				auditSettings.repeatedFields = components[2].isChecked();
				auditSettings.traceability = components[3].isChecked();
				auditSettings.decimals = components[4].isChecked();
				// The single accounting checkbox sets all 21 accounting flags to the same value.
				auditSettings.accounting = new boolean[] {components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked(),
													components[5].isChecked()};
			}
		}
		if (auditSettings != null) {
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("auditoria"), true, true);
			int maxProgress = 0;
			// Datos borrados
			Vector<?> fieldsRepeat = collectReferences();
			if (auditSettings.deletedData) {
				maxProgress += fieldsRepeat.size();
			}
			// Codigos repetidos
			Vector<?> tablasRepeat = collectKeyedNodes();
			if (auditSettings.repeatedCodes) {
				maxProgress += tablasRepeat.size();
			}
			// Campos repetidos
			Vector<?> sections = collectAllNodes();
			if (auditSettings.repeatedFields) {
				maxProgress += sections.size();
			}
			// Trazabilidad
			if (auditSettings.traceability) {
				maxProgress += 24;
			}
			// Decimales
			if (auditSettings.decimals) {
				maxProgress += sections.size();
			}
			// Contabilidad
			for (int i = 0; i < auditSettings.accounting.length; i++) {
				if (auditSettings.accounting[i]) {
					maxProgress++;
				}
			}
			// One extra unit when flag 3 is off but flags 4 and 6 are on; dialog-built settings
			// have all flags equal, so this only arises for settings passed in.
			if (auditSettings.accounting[3] == false && auditSettings.accounting[4] && auditSettings.accounting[6]) {
				maxProgress++;
			}
			// A total of zero, for example with every box unticked, shows no dialog and starts no
			// thread.
			if (maxProgress > 0) {
				progressDialog.setProgress(maxProgress);
				progressDialog.showDialog();
				(new AuditThread("Auditoria", auditSettings, fieldsRepeat, progressDialog, tablasRepeat, sections)).start();
			}
		}
	}
	
	/**
	 * Opens a listing of result.section restricted to the records whose key, the helper column, is
	 * one of result.records.
	 */
	private static void saveResults(AuditResult result) {
		Vector<Object> conditions;
		conditions = new Vector<Object>();
		conditions.add(new FilterNode(new FilterCondition(result.section.getHelper()), result.records));
		MenuActions.showListingWithFlag(result.section, conditions, true);
	}

	/**
	 * Builds one group per table that some ListField points to, holding every ListField in any
	 * table whose source equals that table. Tables nobody references give no group, so each group
	 * is non-empty and findDeletedRecords can take its first element. The scan costs tables times
	 * tables times fields.
	 */
	private static Vector<?> collectReferences() {
		int i;
		int j;
		int k;
		Vector<ListField> fields;
		Vector<Vector<ListField>> fieldsRepeat;
		Vector<?> sections;

		fieldsRepeat = new Vector<Vector<ListField>>();
		sections = DatabaseSession.getInstance().sessionHelper.getTables();
		for (i = 0; i < sections.size(); i++) {
			if (sections.elementAt(i) != null) {
				fields = new Vector<ListField>();
				for (j = 0; j < sections.size(); j++) {
					for (k = 0; k < ((Section) sections.elementAt(j)).getItems().size(); k++) {
						try {
							if (((Section) sections.elementAt(j)).getItems().elementAt(k) instanceof ListField && ((ListField) ((Section) sections.elementAt(j)).getItems().elementAt(k)).getSource() != null && ((ListField) ((Section) sections.elementAt(j)).getItems().elementAt(k)).getSource().equals(
									sections.elementAt(i))) {
								fields.add((ListField) ((Section) sections.elementAt(j)).getItems().elementAt(k));
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
				}
				if (fields.size() > 0) {
					fieldsRepeat.add(fields);
				}
			}
		}
		return fieldsRepeat;
	}

	/**
	 * Takes one group from collectReferences, so every ListField in it has the same source table.
	 * Returns one kind-0 result per field whose owner rows hold dangling references; on cancel it
	 * returns what it has so far without resetting the dialog.
	 */
	private static Vector<?> findDeletedRecords(ProgressDialog progressDialog, Vector<?> fieldsRepeat) {
		int i;
		ListField listField;
		Section section;
		Vector<LongValue> longValues;
		Vector<LongValue> longValues2;
		FilterCondition filterCondition;
		Vector<Object> conditions;
		Vector<Vector<Object>> vectors;
		Vector<LongValue> vector5;
		HashSet<Object> set;
		Vector<AuditResult> vectorResult;
		
		vectorResult = new Vector<AuditResult>();
		set = new HashSet<Object>();
		section = (Section) ((ListField) fieldsRepeat.firstElement()).getSource();
		progressDialog.setMessage(Messages.get("datosBorrados") + ": " + section.getTableName());
		progressDialog.advance(fieldsRepeat.size());
		// Every key of the referenced table goes into a set, so each reference is looked up in
		// constant time.
		longValues = DatabaseSession.getInstance().queryUnsorted(section, new Vector<Object>());
		for (int j = 0; j < longValues.size(); j++) {
			set.add(longValues.elementAt(j).getLongValue());
		}
		for (i = 0; i < fieldsRepeat.size(); i++) {
			conditions = new Vector<Object>();
			listField = (ListField) fieldsRepeat.elementAt(i);
			filterCondition = new FilterCondition(listField);
			conditions.add(filterCondition);
			// Reads only the reference column of the owner table, one row per owner record.
			vectors = DatabaseSession.getInstance().queryOrderedLimited(listField.getOwner(), conditions, new Vector<Object>(), 0, null, null, false);
			vector5 = new Vector<LongValue>();
			// references to records that no longer exist in the referenced table
			for (int k = 0; k < vectors.size(); k++) {
				// References of zero or below count as empty and are ignored. With source keys {1,
				// 2, 3} and owner references 2, 5 and 0, only 5 is dangling.
				if (((Long) ((Value) vectors.elementAt(k).firstElement()).getValue()).longValue() > 0 &&
						!set.contains(((Value) vectors.elementAt(k).firstElement()).getValue())) {
					vector5.add((LongValue) vectors.elementAt(k).firstElement());
				}
				if (progressDialog.isCancelled()) {
					return vectorResult;
				}
			}
			if (vector5.size() > 0) {
				Vector<Object> vector0 = new Vector<Object>();
				vector0.add(new FilterNode(new FilterCondition(listField), vector5));
				// Maps the dangling reference values back to the keys of the owner records holding
				// them, since the listing filters on those keys.
				longValues2 = DatabaseSession.getInstance().queryUnsorted(listField.getOwner(), vector0);
				if (longValues2.size() > 0) {
					vectorResult.add(new AuditResult(0, longValues2, listField.getOwner(), listField));
				}
			}
			progressDialog.resetSubProgress();
			if (progressDialog.isCancelled()) {
				return vectorResult;
			}
		}
		progressDialog.reset();
		return vectorResult;
	}

	/**
	 * Only AttachmentBaseTable tables have the auxiliary code field that findRepeatedCodes groups
	 * by.
	 */
	private static Vector<?> collectKeyedNodes() {
		Vector<AttachmentBaseTable> tablasRepeat;
		Vector<?> sections;

		tablasRepeat = new Vector<AttachmentBaseTable>();
		sections = DatabaseSession.getInstance().sessionHelper.getTables();
		for (int i = 0; i < sections.size(); i++) {
			if (sections.elementAt(i) instanceof AttachmentBaseTable) {
				tablasRepeat.add((AttachmentBaseTable) sections.elementAt(i));
			}
		}
		return tablasRepeat;
	}

	/**
	 * Returns at most one kind-3 result per table: records holds every record whose code is
	 * shared, and groups keeps them split per code, each sorted by key.
	 */
	private static Vector<?> findRepeatedCodes(ProgressDialog progressDialog, AttachmentBaseTable baseTable) {
		FilterCondition filterCondition;
		Vector<Vector<Object>> vectors;
		Vector<Object> auxiliaryField;
		Vector<Object> condition;
		Vector<Vector<LongValue>> group3;
		Vector<LongValue> group2;
		Vector<LongValue> group;
		Vector<AuditResult> groups;
		
		groups = new Vector<AuditResult>();
		progressDialog.setMessage(Messages.get("codigosRepetidos") + ": " + baseTable.getTableName());
		group =  new Vector<LongValue>();
		group3 = new Vector<Vector<LongValue>>();
		auxiliaryField = new Vector<Object>();
		// Grouping columns are the auxiliary code plus, for a BaseTable, the tabla column, so one
		// code under different tabla values is not a repeat.
		auxiliaryField.add(new FilterCondition(baseTable.getAuxiliaryField()));
		if (baseTable instanceof BaseTable) {
			auxiliaryField.add(new FilterCondition(((BaseTable) baseTable).getTablaColumn()));
		}
		vectors = DatabaseSession.getInstance().queryByOperation((Section) baseTable, (Cell2) null, auxiliaryField, new Vector<Object>());
		for (int i = 0; i < vectors.size(); i++) {
			// the last column holds how many records share the code
			if (((Integer) ((Value) vectors.elementAt(i).lastElement()).getValue()).intValue() > 1) {
				condition = new Vector<Object>();
				// Column 0 is the code and, for a BaseTable, column 1 the tabla value, in the
				// order of auxiliaryField. Grouped rows (A, 2) and (B, 1) select only the two
				// records of code A.
				condition.add(new FilterNode(new FilterCondition(baseTable.getAuxiliaryField()), (Value) vectors.elementAt(i).elementAt(0)));
				if (baseTable instanceof BaseTable) {
					condition.add(new FilterNode(new FilterCondition(((BaseTable) baseTable).getTablaColumn()), (Value) vectors.elementAt(i).elementAt(1)));
				}
				filterCondition = new FilterCondition(baseTable.getHelper());
				group2 = DatabaseSession.getInstance().querySortedAt(baseTable, condition, 0, filterCondition, SortOrder.ASCENDING);
				group3.add(group2);
				group.addAll((Collection<LongValue>) group3.lastElement());
			}
		}
		progressDialog.reset();
		// A result is added once any code had a count above 1.
		if (group3.size() > 0) {
			AuditResult auditResult = new AuditResult(3, group, baseTable);
			auditResult.groups = group3;
			groups.add(auditResult);
		}
		return groups;
	}

	/**
	 * new Vector copies the list, so the thread's list does not share the session's vector.
	 */
	private static Vector<Section> collectAllNodes() {
		return new Vector<Section>(DatabaseSession.getInstance().sessionHelper.getTables());
	}

	/**
	 * One kind-4 result per entry of the map FieldChecker returns, holding that entry's records. A
	 * null section yields nothing but still resets the dialog.
	 */
	private static Vector<?> findRepeatedFields(ProgressDialog progressDialog, Section section) {
		Vector<AuditResult> vectorResult;

		vectorResult = new Vector<AuditResult>();
		if (section != null) {
			progressDialog.setMessage(Messages.get("camposRepetidos") + ": " + section.getTableName());
			FieldChecker sectionFields = new FieldChecker(section);
			Map<FilterCondition, Vector<LongValue>> map = sectionFields.findDuplicates();
			Set<Map.Entry<FilterCondition, Vector<LongValue>>> set = map.entrySet();
			for (Map.Entry<FilterCondition, Vector<LongValue>> entry : set) {
				vectorResult.add(new AuditResult(4, entry.getValue(), section, entry.getKey()));
			}
		}
		progressDialog.reset();
		return vectorResult;
	}

	/**
	 * Finds stored numbers with more decimals than their field allows. Each numeric field is
	 * switched to a wider scale for the read and switched back afterwards, so the shared Section's
	 * fields stay changed while the scan runs.
	 */
	static Vector<?> findDecimalIssues(ProgressDialog progressDialog, Section section) {
		Vector<AuditResult> vectorResult;
		
		vectorResult = new Vector<AuditResult>();
		if (section != null) {
			progressDialog.setMessage(Messages.get("decimales") + ": " + section.getTableName());
			Vector<Object> vector0 = new Vector<Object>();
			vector0.add(new FilterCondition(section.getHelper()));
			Vector<Integer> vector1 = new Vector<Integer>();
			Vector<Long> vector2 = new Vector<Long>();
			Vector<Field> vectorFields = section.getItems();
			for (int i = 0; i < vectorFields.size(); i++) {
				// vector0 (columns after the key in slot 0), vectorResult, vector1 (original
				// scales) and vector2 (divisors) grow together in field order, so column j lines
				// up with entry j - 1 of the other three.
				if (vectorFields.elementAt(i) instanceof DecimalField || vectorFields.elementAt(i) instanceof NumberField) {
					vector0.add(new FilterCondition(vectorFields.elementAt(i)));
					// A placeholder result per numeric field; the scan fills its records and empty
					// ones are dropped at the end.
					vectorResult.add(new AuditResult(5, new Vector<LongValue>(), section, vectorFields.elementAt(i)));
					// read the values at maximum precision; a value that is not a multiple of the
					// divisor has more decimals than the field is configured for
					if (vectorFields.elementAt(i) instanceof DecimalField) {
						vector1.add(Integer.valueOf(((DecimalField) vectorFields.elementAt(i)).getPrecision()));
						// The divisor is 10 to the power of 6 minus the precision. Precision 2
						// gives 10000, so a read value of 1234500 leaves 4500 and is flagged,
						// while 1230000 leaves 0. Precision 6 or more gives 1, which flags
						// nothing.
						switch (((DecimalField) vectorFields.elementAt(i)).getPrecision()) {
							case 0:
								vector2.add(1000000L);
								break;
							case 1:
								vector2.add(100000L);
								break;
							case 2:
								vector2.add(10000L);
								break;
							case 3:
								vector2.add(1000L);
								break;
							case 4:
								vector2.add(100L);
								break;
							case 5:
								vector2.add(10L);
								break;
							default:
								vector2.add(1L);
								break;
						}
						((DecimalField) vectorFields.elementAt(i)).setPrecision(6);
					} else {
						vector1.add(Integer.valueOf(((NumberField) vectorFields.elementAt(i)).getDecimals()));
						// Number fields are read at 2 decimals, so the divisor is 10 to the power
						// of 2 minus the configured count: 0 gives 100, 1 gives 10, and 2 or more
						// give 1.
						switch (((NumberField) vectorFields.elementAt(i)).getDecimals()) {
							case 0:
								vector2.add(100L);
								break;
							case 1:
								vector2.add(10L);
								break;
							default:
								vector2.add(1L);
								break;
						}
						((NumberField) vectorFields.elementAt(i)).setDecimals(2);
					}
				}
			}
			// Slot 0 is always the key column, so more than one slot means at least one numeric
			// field to check.
			if (vector0.size() > 1) {
				Vector<Object> vector5 = new Vector<Object>();
				// The paging filter starts on the key column at 0, and its value is moved to the
				// last key of each page.
				vector5.add(new FilterNode(new FilterCondition(section.getHelper()), new LongValue(0L), 8));
				Vector<Vector<Object>> vector6;
				// read the table in pages, continuing after the last key seen
				do {
					// Up to 10000 rows per page sorted ascending by key, so moving the filter to
					// the last key read continues with the next page; an empty page ends the loop.
					vector6 = DatabaseSession.getInstance().queryFirstSorted(section, vector0, vector5, 10000, (FilterCondition) vector0.get(0), SortOrder.ASCENDING);
					for (Vector<Object> vectorData : vector6) {
						for (int j = 1; j < vectorData.size(); j++) {
							// A non-zero remainder adds the row's key to the result for column j.
							if (((Long) ((Value) vectorData.get(j)).getValue()).longValue() % vector2.get(j - 1).longValue() != 0L) {
								vectorResult.get(j - 1).records.add((LongValue) vectorData.get(0));
							}
						}
						((FilterNode) vector5.get(0)).value = (Value) vectorData.get(0);
					}
				} while (!vector6.isEmpty());
				// restore the original precisions
				for (int k = 0, l = 0; l < vectorFields.size(); l++) {
					// The counter k walks vector1 in the same field order in which the scales were
					// stored.
					if (vectorFields.elementAt(l) instanceof DecimalField || vectorFields.elementAt(l) instanceof NumberField) {
						if (vectorFields.elementAt(l) instanceof DecimalField) {
							((DecimalField) vectorFields.elementAt(l)).setPrecision(vector1.get(k++).intValue());
						} else {
							((NumberField) vectorFields.elementAt(l)).setDecimals(vector1.get(k++).intValue());
						}
					}
				}
				// Walks backwards so each removal does not shift the indexes still to visit.
				for (int m = vectorResult.size() - 1; m >= 0; m--) {
					if (vectorResult.get(m).records.isEmpty()) {
						vectorResult.removeElementAt(m);
					}
				}
			}
		}
		progressDialog.reset();
		return vectorResult;
	}

	/**
	 * Maps a document type to the next document in its chain: BudgetDocument, OrderDocument,
	 * AlbaranView, InvoiceListView for sales, and the four purchase types likewise. The last type
	 * of each chain, and any other type, returns null.
	 */
	private static Section findParentTable(Section section) {
		if (section instanceof BudgetDocument) {
			return OrderDocument.getStandardInstance();
		}
		if (section instanceof OrderDocument) {
			return AlbaranView.getAlbaran();
		}
		if (section instanceof AlbaranView) {
			return InvoiceListView.getInvoiceView();
		}
		if (section instanceof PurchaseBudgetDocument) {
			return PurchaseOrderDocument.getInstance();
		}
		if (section instanceof PurchaseOrderDocument) {
			return DeliveryNotes.getInstance();
		}
		if (section instanceof DeliveryNotes) {
			return PurchaseInvoice.getInstance();
		}
		return null;
	}

	/**
	 * Returns the trace table linking a document type to the one findParentTable gives. It covers
	 * the same six types, so it is non-null exactly when findParentTable is.
	 */
	private static Section findChildTable(Section section) {
		if (section instanceof BudgetDocument) {
			return TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos();
		}
		if (section instanceof OrderDocument) {
			return OrderDeliveryNoteTrace.getInstance();
		}
		if (section instanceof AlbaranView) {
			return DeliveryNoteInvoiceTrace.getInstance();
		}
		if (section instanceof PurchaseBudgetDocument) {
			return TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC();
		}
		if (section instanceof PurchaseOrderDocument) {
			return PurchaseOrderEntryTrace.getInstance();
		}
		if (section instanceof DeliveryNotes) {
			return DeliveryNoteInvoiceTraceability.getInstance();
		}
		return null;
	}

	/**
	 * The lines table of a document; any type that is neither DocumentoComercial nor SalesDocument
	 * gives null.
	 */
	private static Section findLinkedTable(Section section) {
		if (section instanceof DocumentoComercial) {
			return ((DocumentoComercial) section).lineas;
		} else if (section instanceof SalesDocument) {
			return ((SalesDocument) section).lines;
		}
		return null;
	}

	/**
	 * Linear search giving the index of the first group that holds the value by equals, or -1.
	 */
	private static int indexOfGroup(Vector<Vector<LongValue>> contenedora, LongValue elemento) {
		Vector<LongValue> vector0;

		for (int i = 0; i < contenedora.size(); i++) {
			vector0 = contenedora.elementAt(i);
			if (vector0.contains(elemento)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For one document type, returns the keys of documents whose lines disagree with those of the
	 * documents made from them. Types with no next step return an empty vector, and a cancel at
	 * any check discards partial results and also returns an empty vector.
	 */
	@SuppressWarnings("unchecked")
	static Vector<?> findTraceability(ProgressDialog progressDialog, Section section) {
		Vector<Object> vector0;
		Vector<Object> vector1;
		Vector<LongValue> left;
		Vector<Vector<LongValue>> leftGroup;
		Vector<Vector<LongValue>> rightGroup;

		progressDialog.setMessage(Messages.get("trazabilidad") + ": " + section.getTableName());
		Vector<LongValue> vectorResult;
		vectorResult = new Vector<LongValue>();
		Section section0;
		section0 = findParentTable(section);
		Section section1;
		section1 = findChildTable(section);
		if (section0 != null) {
			// All document keys, so documents never carried forward are checked as well.
			left = DatabaseSession.getInstance().queryUnsorted(section, new Vector<Object>());
			leftGroup = new Vector<Vector<LongValue>>();
			rightGroup = new Vector<Vector<LongValue>>();
			vector0 = new Vector<Object>();
			// Item 0 of the trace table is read as the source document key and item 1 as the
			// generated document key.
			vector0.add(new FilterCondition(section1.getItem(0)));
			vector0.add(new FilterCondition(section1.getItem(1)));
			vector1 = new Vector<Object>();
			Vector<Vector<Object>> vector2 = DatabaseSession.getInstance().queryOrderedFull(section1, vector0, vector1, 0, null, null, false);
			progressDialog.advanceBy(vector2.size(), 2.0);
			// group the documents that are connected through the traceability table
			for (int i = 0; i < vector2.size(); i++) {
				LongValue left0 = (LongValue) vector2.elementAt(i).elementAt(0);
				LongValue right0 = (LongValue) vector2.elementAt(i).elementAt(1);
				// leftGroup and rightGroup are parallel: index i holds the source and the
				// generated documents of one connected set.
				int group0 = indexOfGroup(leftGroup, left0);
				int group1 = indexOfGroup(rightGroup, right0);
				// Neither end is known yet, so a new empty pair is opened and the else branch
				// below adds both ends.
				if (group0 == -1 && group1 == -1) {
					leftGroup.add(new Vector<LongValue>());
					rightGroup.add(new Vector<LongValue>());
					group0 = leftGroup.size() - 1;
				}
				// The row joins two existing sets: fold set group1 into group0 without duplicates,
				// then drop group1 from both vectors together to keep them parallel. Rows (A,X),
				// (B,Y), (A,Y) give {A|X} and {B|Y}, and the third row merges them into {A,B|X,Y}.
				if (group0 != -1 && group1 != -1 && group0 != group1) {
					for (int j = 0; j < leftGroup.elementAt(group1).size(); j++) {
						if (!leftGroup.elementAt(group0).contains(leftGroup.elementAt(group1).elementAt(j))) {
							leftGroup.elementAt(group0).add(leftGroup.elementAt(group1).elementAt(j));
						}
					}
					for (int k = 0; k < rightGroup.elementAt(group1).size(); k++) {
						if (!rightGroup.elementAt(group0).contains(rightGroup.elementAt(group1).elementAt(k))) {
							rightGroup.elementAt(group0).add(rightGroup.elementAt(group1).elementAt(k));
						}
					}
					leftGroup.removeElementAt(group1);
					rightGroup.removeElementAt(group1);
				} else {
					// Only one end is known, or both are in the same set, so the missing end joins
					// that set.
					if (group0 == -1) {
						group0 = group1;
					}
					if (!leftGroup.elementAt(group0).contains(left0)) {
						leftGroup.elementAt(group0).add(left0);
					}
					if (!rightGroup.elementAt(group0).contains(right0)) {
						rightGroup.elementAt(group0).add(right0);
					}
				}
				progressDialog.resetSubProgress();
				if (progressDialog.isCancelled()) {
					return new Vector<LongValue>();
				}
			}
			progressDialog.reset();
			progressDialog.advance(0);
			if (progressDialog.isCancelled()) {
				return new Vector<LongValue>();
			}
			// A document absent from the trace table gets its own set with no generated documents,
			// so any of its lines that must carry over fails the check below.
			for (LongValue elemento : left) {
				if (indexOfGroup(leftGroup, elemento) == -1) {
					leftGroup.add(new Vector<LongValue>());
					leftGroup.lastElement().add(elemento);
					rightGroup.add(new Vector<LongValue>());
				}
			}
			// Lines of this document type: item 0 the document key, items 1 and 2 the LongValue
			// and DecimalValue that FieldMatch holds, and item 20 for DocumentLines or item 15
			// otherwise read as the Boolean flag.
			vector0 = new Vector<Object>();
			Section section2 = findLinkedTable(section);
			vector0.add(new FilterCondition(section2.getItem(0)));
			vector0.add(new FilterCondition(section2.getItem(1)));
			vector0.add(new FilterCondition(section2.getItem(2)));
			if (section2 instanceof DocumentLines) {
				vector0.add(new FilterCondition(section2.getItem(20)));
			} else {
				vector0.add(new FilterCondition(section2.getItem(15)));
			}
			vector1 = new Vector<Object>();
			Vector<Vector<Object>> vector3 = DatabaseSession.getInstance().queryOrderedFull(section2, vector0, vector1, 0, null, null, false);
			progressDialog.reset();
			progressDialog.advance(0);
			if (progressDialog.isCancelled()) {
				return new Vector<LongValue>();
			}
			vector0 = new Vector<Object>();
			// Lines of the next document type, with the same first three items and no flag.
			Section section3 = findLinkedTable(section0);
			vector0.add(new FilterCondition(section3.getItem(0)));
			vector0.add(new FilterCondition(section3.getItem(1)));
			vector0.add(new FilterCondition(section3.getItem(2)));
			vector1 = new Vector<Object>();
			Vector<Vector<Object>> vector4 = DatabaseSession.getInstance().queryOrderedFull(section3, vector0, vector1, 0, null, null, false);
			progressDialog.reset();
			if (progressDialog.isCancelled()) {
				return new Vector<LongValue>();
			}
			progressDialog.advanceBy(leftGroup.size(), 1.1);
			// compare the lines of each group with the lines of the documents generated from it
			for (int i = 0; i < leftGroup.size(); i++) {
				// vector7 holds the lines of the set's source documents and vector8 the lines of
				// its generated documents.
				Vector<FieldMatch> vector7 = new Vector<FieldMatch>();
				Vector<FieldMatch> vector8 = new Vector<FieldMatch>();
				for (int j = 0; j < vector3.size(); j++) {
					if (leftGroup.elementAt(i).contains(vector3.elementAt(j).elementAt(0))) {
						vector7.add(new FieldMatch((LongValue) vector3.elementAt(j).elementAt(1),
						(DecimalValue) vector3.elementAt(j).elementAt(2),
						((Boolean) ((Value) vector3.elementAt(j).elementAt(3)).getValue()).booleanValue()));
					}
				}
				for (int j = 0; j < vector4.size(); j++) {
					if (rightGroup.elementAt(i).contains(vector4.elementAt(j).elementAt(0))) {
						vector8.add(new FieldMatch((LongValue) vector4.elementAt(j).elementAt(1), (DecimalValue) vector4.elementAt(j).elementAt(2)));
					}
				}
				boolean flag = false;
				// Each flagged source line must find an equal line, by FieldMatch.equals, among
				// the generated lines; the first that does not marks the whole set.
				for (int j = 0; j < vector7.size(); j++) {
					if (vector7.elementAt(j).flagged) {
						if (!vector8.contains(vector7.elementAt(j))) {
							vectorResult.addAll((Collection<LongValue>) leftGroup.elementAt(i));
							flag = true;
							break;
						}
						// Vector.remove drops only the first equal line, so two flagged source
						// lines need two generated lines.
						vector8.remove(vector7.elementAt(j));
					}
				}
				// When every flagged line matched, an unflagged source line still equal to a
				// leftover generated line also marks the set. Either way the set's source keys are
				// added once.
				if (!flag) {
					for (int j = 0; j < vector7.size(); j++) {
						if (!vector7.elementAt(j).flagged && vector8.contains(vector7.elementAt(j))) {
							vectorResult.addAll((Collection<LongValue>) leftGroup.elementAt(i));
							break;
						}
					}
				}
				progressDialog.resetSubProgress();
				if (progressDialog.isCancelled()) {
					return new Vector<LongValue>();
				}
			}
		}
		progressDialog.reset();
		progressDialog.advance(0);
		return vectorResult;
	}

	/**
	 * The audit worker: runs each check the settings ask for, advancing the progress dialog, then
	 * opens a listing of the records each finding names (or reports that nothing was found).
	 */
	static class AuditThread extends Thread {
		/**
		 * These work lists are built by runAuditWith before the thread starts and are only read
		 * here.
		 */
		final AuditSettings settings;
		final Vector<?> referenceGroups;
		final ProgressDialog progress;
		final Vector<?> keyedTables;
		final Vector<?> sections;

		AuditThread(String name, AuditSettings settings, Vector<?> referenceGroups, ProgressDialog progress, Vector<?> keyedTables, Vector<?> sections) {
			super(name);
			this.settings = settings;
			this.referenceGroups = referenceGroups;
			this.progress = progress;
			this.keyedTables = keyedTables;
			this.sections = sections;
		}

		@Override
		public void run() {
			// Findings from all checks, in the order the checks run, which is also the order the
			// listings open.
			Vector<AuditResult> results = new Vector<AuditResult>();
			if (settings.deletedData) {
				for (Object group : referenceGroups) {
					results.addAll((Collection<AuditResult>) findDeletedRecords(progress, (Vector<?>) group));
				}
			}
			if (settings.repeatedCodes) {
				for (Object table : keyedTables) {
					results.addAll((Collection<AuditResult>) findRepeatedCodes(progress, (AttachmentBaseTable) table));
				}
			}
			if (settings.repeatedFields) {
				for (Object section : sections) {
					results.addAll((Collection<AuditResult>) findRepeatedFields(progress, (Section) section));
				}
			}
			if (settings.traceability) {
				// InvoiceListView and PurchaseInvoice have no next step, so only the other six
				// types can produce a kind-1 result.
				Section[] documents = {BudgetDocument.getStandardInstance(), OrderDocument.getStandardInstance(), AlbaranView.getAlbaran(),
						InvoiceListView.getInvoiceView(), PurchaseBudgetDocument.getInstance(), PurchaseOrderDocument.getInstance(),
						DeliveryNotes.getInstance(), PurchaseInvoice.getInstance()};
				for (Section document : documents) {
					Vector<LongValue> records = (Vector<LongValue>) findTraceability(progress, document);
					if (!records.isEmpty()) {
						results.add(new AuditResult(1, records, document));
					}
				}
			}
			if (settings.decimals) {
				for (Object section : sections) {
					results.addAll((Collection<AuditResult>) findDecimalIssues(progress, (Section) section));
				}
			}
			// The dialog is closed before any listing opens.
			progress.close();
			boolean found = false;
			// Each result with records opens its own listing; results with none are skipped, and
			// if none had records a success message is shown instead.
			for (AuditResult result : results) {
				if (!result.records.isEmpty()) {
					saveResults(result);
					found = true;
				}
			}
			if (!found) {
				Dialogs.showInfo(Messages.get("completadoConExito"));
			}
		}
	}
}
