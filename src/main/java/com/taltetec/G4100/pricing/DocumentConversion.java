package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotePaymentTraceability;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.ManufacturingEntryTrace;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPagos;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.LineSelectionPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.util.CalculationResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import javax.swing.SortOrder;
import java.util.Vector;

/**
 * Purchase-document side of the document generator: the state changes and header creation that
 * the purchase listings and the supplier importers ask for on budgets, orders, delivery notes and
 * invoices from suppliers (SalesDocument tables). Purchase headers keep the same layout as the sales
 * ones for the columns used here (6 payment method, 16 state, 21 total), so the state work is
 * DocumentGenerator's; the prices of purchase lines are SupplierPricing's. It also makes purchase
 * documents from one another (createPurchaseDocument, the purchase version of
 * DocumentGenerator.createDocument over .lines, and its batch form generateDocuments), supplier
 * returns, and updates the prices and VAT rates of purchase lines, fixes supplier prices, merges
 * documents and turns purchase invoices into expense invoices.
 */
public final class DocumentConversion {

	private DocumentConversion() {
	}

	/**
	 * Moves one purchase document from oldState to newState in its column 16, asking first when the
	 * total is outside its payment method's range; nothing is written when the state is unchanged.
	 */
	public static void updateIfChanged(SalesDocument doc, LongValue docKey, LongValue oldState, LongValue newState) {
		DocumentGenerator.updateState(doc, docKey, oldState, newState);
	}

	/**
	 * Moves one purchase document from oldState to newState like updateIfChanged; checkCopy false
	 * skips the check that the follow-up document exists.
	 */
	public static void applyValueChange(SalesDocument doc, LongValue docKey, LongValue oldState, LongValue newState,
			boolean checkCopy) {
		DocumentGenerator.updateStateChecked(doc, docKey, oldState, newState, checkCopy);
	}

	/**
	 * Moves the selected purchase documents to newState, after one payment range confirmation for
	 * the whole selection, behind a progress dialog.
	 */
	public static void updateStatesIfChanged(SalesDocument doc, Vector docKeys, LongValue newState) {
		DocumentGenerator.generateDocuments(doc, docKeys, newState);
	}

	/**
	 * Creates the header of a purchase document received from a supplier: its series, date,
	 * supplier and the supplier's own document number as external reference, entered by the
	 * connected agent. Returns the new document's key; its lines are added by the caller.
	 */
	public static LongValue buildPricingParams(SalesDocument doc, LongValue supplier, LongValue series,
			String supplierNumber, CalendarDate date) {
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(doc.getItem(0));
		values.add(series);
		fields.add(doc.getItem(1));
		values.add(date);
		fields.add(doc.getItem(3));
		values.add(supplier);
		fields.add(doc.getItem(4));
		values.add(Aplicacion.connectionState.getKey());
		fields.add(doc.getItem(9));
		values.add(new TextValue(supplierNumber));
		return DatabaseSession.getInstance().insert(doc, fields, values, true);
	}

	/**
	 * Price, discount and supplier's code of an article bought under the document's rate from its
	 * supplier, as [price, discount, code]; see SupplierPricing.getPrice.
	 */
	public static Vector computeLines(DatabaseSession session, LongValue article, LongValue rate, LongValue supplier) {
		return SupplierPricing.getPrice(session, article, rate, supplier);
	}

	/**
	 * Surcharge of a finish's price complement on the article under the document's rate, or null;
	 * see SupplierPricing.getDiscount.
	 */
	public static DecimalValue computeFinishPrice(DatabaseSession session, LongValue article, LongValue rate,
			IntValue complement) {
		return SupplierPricing.getDiscount(session, article, rate, complement);
	}

	/** Header fields a purchase document hands on to the one made from it (same index on both sides). */
	private static final int[] HEADER_FIELDS = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 22, 23, 24,
			25, 27, 28, 31, 33, 34, 36, 37, 38, 39 };

	/** Line fields copied to the new document's lines; 0 (the header) and 12 (the position) are set anew. */
	private static final int[] LINE_FIELDS = { 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 13, 14 };

	/**
	 * Purchase counterpart of DocumentGenerator.createDocument for one source document: copies its
	 * header and its lines still unmarked (field 15 false) into a new document of target, marks the
	 * copied lines, recalculates both documents and links them in the traceability tables. A null
	 * target asks for the destination type (then every line is offered and nothing is marked or
	 * linked); direct skips the line choice. Returns the new document's key in a vector, or null
	 * when the user cancels or a conversion (target given) has no line to copy.
	 */
	public static Vector createPurchaseDocument(SalesDocument source, LongValue sourceId, SalesDocument target,
			boolean direct, boolean askToOpen) {
		Vector lineFilters = new Vector();
		lineFilters.add(new FilterNode(new FilterCondition(source.lines.getItem(0)), sourceId));
		if (target != null)
			lineFilters.add(new FilterNode(new FilterCondition(source.lines.getItem(15)), new BooleanValue(false)));
		Vector lineIds = DatabaseSession.getInstance().queryUnsorted(source.lines, lineFilters);
		SalesDocument destination = target;
		if (destination == null) {
			ComboField typeCombo = new ComboField();
			typeCombo.addItems(new String[] { Messages.get("presupuestoDeCompras"), Messages.get("pedidoAProveedor"),
					Messages.get("entrada"), Messages.get("facturaDeCompras") });
			if (Dialogs.confirmPanel(typeCombo, Messages.get("destino")) != 0)
				return null;
			destination = purchaseDocument(typeCombo.getSelectedIndex());
		}
		if (destination == null || destination.getAccessLevel() < 4) {
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
			return null;
		}
		if (!direct) {
			LineSelectionPanel panel = new LineSelectionPanel(source.lines, lineIds, true, target != null, null);
			if (Dialogs.acceptCancelPanel(panel, Messages.format("crear1", new String[] { Messages.get("documento") })) != 0)
				return null;
			lineIds = panel.getRightItems();
		}
		if (target != null && (lineIds == null || lineIds.isEmpty()))
			return null;
		Vector sourceIds = new Vector();
		sourceIds.add(sourceId);
		LongValue newId = copyDocuments(source, sourceIds, lineIds, destination, new CalendarDate(true), target != null);
		Vector result = new Vector();
		result.add(newId);
		if (askToOpen && Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n"
				+ Messages.get("deseasAbrirElDocumentoGenerado")) == 0)
			MenuActions.showRecordEditorFor((AttachmentBaseTable) destination, newId);
		return result;
	}

	/** The purchase document table of the destination combos: budget, order, entry, invoice. */
	private static SalesDocument purchaseDocument(int index) {
		switch (index) {
			case 0:
				return PurchaseBudgetDocument.getInstance();
			case 1:
				return PurchaseOrderDocument.getInstance();
			case 2:
				return DeliveryNotes.getInstance();
			case 3:
				return PurchaseInvoice.getInstance();
			default:
				return null;
		}
	}

	/**
	 * Writes one destination document from the first source document's header and the given
	 * lines of all the source documents (in document and line order): header fields HEADER_FIELDS,
	 * the state (1 budget, 4 order, 5 otherwise) and the date; the lines renumbered from 1. With
	 * link, the copied source lines are marked (field 15), the sources recalculate their state
	 * and each source is linked to the new document. Returns the new document's key.
	 */
	static LongValue copyDocuments(SalesDocument source, Vector sourceIds, Vector lineIds, SalesDocument destination,
			CalendarDate date, boolean link) {
		DatabaseSession session = DatabaseSession.getInstance();
		Vector headerColumns = new Vector();
		Vector destinationFields = new Vector();
		for (int index : HEADER_FIELDS) {
			headerColumns.add(new FilterCondition(source.getItem(index)));
			destinationFields.add(destination.getItem(index));
		}
		Vector headerValues = session.queryByAgent(source, headerColumns, (LongValue) sourceIds.firstElement());
		for (int i = 0; i < headerValues.size(); i++) {
			if (headerValues.elementAt(i) instanceof ReferenceValue)
				headerValues.setElementAt(((ReferenceValue) headerValues.elementAt(i)).getKey(), i);
		}
		destinationFields.add(destination.getItem(16));
		if (destination instanceof PurchaseBudgetDocument)
			headerValues.add(new LongValue(1L));
		else if (destination instanceof PurchaseOrderDocument)
			headerValues.add(new LongValue(4L));
		else
			headerValues.add(new LongValue(5L));
		destinationFields.add(destination.getItem(1));
		headerValues.add(date != null ? date : new CalendarDate(true));
		session.setVerbose(false);
		LongValue newId = session.insertRecord(destination, destinationFields, headerValues, true);
		Vector lineColumns = new Vector();
		Vector newLineFields = new Vector();
		newLineFields.add(destination.lines.getItem(0));
		for (int index : LINE_FIELDS) {
			lineColumns.add(new FilterCondition(source.lines.getItem(index)));
			newLineFields.add(destination.lines.getItem(index));
		}
		newLineFields.add(destination.lines.getItem(12));
		Vector orderedIds = new Vector();
		if (lineIds != null && !lineIds.isEmpty()) {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(source.lines.getKeyField()), lineIds));
			Vector docOrder = new Vector();
			docOrder.add(new FilterCondition(source.lines.getKeyField()));
			docOrder.add(new FilterCondition(source.lines.getItem(0)));
			Vector rows = session.queryFirstSorted(source.lines, docOrder, filters, 0,
					new FilterCondition(source.lines.getOrderField()), SortOrder.ASCENDING);
			for (Object id : sourceIds) {
				for (Vector row : (Vector<Vector>) rows) {
					if (keyOf(row.elementAt(1)).equals(id))
						orderedIds.add(row.elementAt(0));
				}
			}
		}
		Vector markField = new Vector();
		markField.add(source.lines.getItem(15));
		Vector markValue = new Vector();
		markValue.add(new BooleanValue(true));
		for (int i = 0; i < orderedIds.size(); i++) {
			LongValue lineId = (LongValue) orderedIds.elementAt(i);
			Vector lineValues = session.queryByAgent(source.lines, lineColumns, lineId);
			for (int j = 0; j < lineValues.size(); j++) {
				if (lineValues.elementAt(j) instanceof ReferenceValue)
					lineValues.setElementAt(((ReferenceValue) lineValues.elementAt(j)).getKey(), j);
			}
			lineValues.insertElementAt(newId, 0);
			lineValues.add(new IntValue(i + 1));
			session.insertRecord(destination.lines, newLineFields, lineValues, false);
			if (link)
				session.updateLinks(source.lines, lineId, markField, markValue);
		}
		session.setVerbose(true);
		destination.recalculate(session, newId, 0, 0);
		// A receipt's lines, written above with the refreshes off, move their articles' stock.
		if (destination instanceof DeliveryNotes)
			destination.recalculate(session, newId, 100, 3);
		if (link) {
			Vector newIds = new Vector();
			for (Object sourceId : sourceIds) {
				if (source instanceof PurchaseOrderDocument || source instanceof DeliveryNotes)
					source.recalculate(session, (LongValue) sourceId, 1, 0);
				newIds.add(newId);
			}
			PaymentAllocator.applyUpdates(source, sourceIds, destination, newIds);
		}
		return newId;
	}

	/** Invoices (or converts) one purchase document after the user picks its lines; see createPurchaseDocument. */
	public static Vector createInvoiceCopy(SalesDocument source, LongValue sourceId, SalesDocument target) {
		return createPurchaseDocument(source, sourceId, target, false, true);
	}

	/** Converts one purchase document into target; direct takes every pending line. See createPurchaseDocument. */
	public static Vector convertDocument(SalesDocument source, LongValue sourceId, SalesDocument target, boolean direct,
			boolean askToOpen) {
		return createPurchaseDocument(source, sourceId, target, direct, askToOpen);
	}

	/**
	 * Generates target documents from several purchase documents behind the progress dialog: one
	 * per supplier when invoicing or merging, else one per source document, from the given lines
	 * (null: every line still unmarked), dated date (null: today). Returns the new documents' keys.
	 */
	public static Vector generateDocuments(SalesDocument source, Vector sourceIds, SalesDocument target,
			ProgressDialog progress, CalendarDate date, Vector lineIds, boolean merge) {
		DatabaseSession session = DatabaseSession.getInstance();
		Vector result = new Vector();
		if (sourceIds == null || sourceIds.isEmpty())
			return result;
		Vector columns = new Vector();
		columns.add(new FilterCondition(source.getKeyField()));
		columns.add(new FilterCondition(source.getItem(3)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(source.getKeyField()), sourceIds));
		Vector rows = session.queryFromStart(source, columns, filters);
		Vector groupKeys = new Vector();
		Vector groups = new Vector();
		boolean bySupplier = merge || target instanceof PurchaseInvoice;
		for (Vector row : (Vector<Vector>) rows) {
			Object key = bySupplier ? row.elementAt(1) : row.elementAt(0);
			if (key instanceof ReferenceValue)
				key = ((ReferenceValue) key).getKey();
			int position = groupKeys.indexOf(key);
			if (position == -1) {
				groupKeys.add(key);
				groups.add(new Vector());
				position = groups.size() - 1;
			}
			((Vector) groups.elementAt(position)).add(row.elementAt(0));
		}
		if (progress != null) {
			progress.setProgress(groups.size());
			progress.showDialog();
		}
		for (Vector group : (Vector<Vector>) groups) {
			if (progress != null && progress.isCancelled())
				break;
			Vector lineFilters = new Vector();
			lineFilters.add(new FilterNode(new FilterCondition(source.lines.getItem(0)), group));
			lineFilters.add(new FilterNode(new FilterCondition(source.lines.getItem(15)), new BooleanValue(false)));
			if (lineIds != null)
				lineFilters.add(new FilterNode(new FilterCondition(source.lines.getKeyField()), lineIds));
			Vector groupLines = session.queryUnsorted(source.lines, lineFilters);
			if (!groupLines.isEmpty())
				result.add(copyDocuments(source, group, groupLines, target, date, true));
			if (progress != null)
				progress.reset();
		}
		if (progress != null)
			progress.close();
		return result;
	}

	/**
	 * The purchase control's "generate receipts": on its own thread behind a progress dialog, the
	 * orders' unmarked lines become receipts (newState 5, DeliveryNotes), one per order, dated date,
	 * linked to their orders; then it offers to open them.
	 */
	public static void generateDocumentsInBackground(SalesDocument source, Vector sourceIds, LongValue newState, CalendarDate date) {
		if (newState.getValue().longValue() != 5L)
			return;
		ProgressDialog progress = new ProgressDialog(Messages.get("albaranaje"), false, false);
		new Thread(() -> {
			Vector generated = generateDocuments(source, sourceIds, DeliveryNotes.getInstance(), progress, date, null, false);
			// The orders are served (state 5), as their own "servir" writes them.
			Vector stateField = new Vector();
			stateField.add(source.getItem(16));
			Vector stateValue = new Vector();
			stateValue.add(newState);
			for (Object sourceId : sourceIds)
				DatabaseSession.getInstance().updateLinks(source, (LongValue) sourceId, stateField, stateValue);
			if (!generated.isEmpty() && Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[]{String.valueOf(generated.size()),
					Messages.get("entradas")}) + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getIdField()), generated));
				MenuActions.showListingWithFlag(DeliveryNotes.getInstance(), filters, true);
			}
		}).start();
	}

	/** generateDocuments from every unmarked line of the documents, dated today. */
	public static Vector generateDocuments(SalesDocument source, Vector sourceIds, SalesDocument target,
			ProgressDialog progress) {
		return generateDocuments(source, sourceIds, target, progress, null, null, false);
	}

	/**
	 * Creates a purchase document for a supplier with one line per article: lot, finish, serial
	 * number and quantity come from the parallel vectors; price and discount are the supplier's
	 * for the article (SupplierPricing), the VAT rate the article's. The header takes the series,
	 * the warehouse (0: the field's default), and the supplier's agent, payment method, rate and
	 * usual discount. Returns the new document's key.
	 */
	public static LongValue createInvoiceWithDefaults(SalesDocument doc, Vector articles, Vector lots, Vector finishes,
			Vector serials, Vector quantities, LongValue supplier, LongValue series, LongValue warehouse) {
		DatabaseSession session = DatabaseSession.getInstance();
		ProveedorTable suppliers = ProveedorTable.getInstance();
		Vector supplierColumns = new Vector();
		supplierColumns.add(new FilterCondition(suppliers.getItem(2)));
		supplierColumns.add(new FilterCondition(suppliers.getItem(4)));
		supplierColumns.add(new FilterCondition(suppliers.getItem(5)));
		supplierColumns.add(new FilterCondition(suppliers.getItem(6)));
		Vector supplierValues = session.queryByAgent(suppliers, supplierColumns, supplier);
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(doc.getItem(0));
		values.add(series);
		fields.add(doc.getItem(1));
		values.add(new CalendarDate(true));
		fields.add(doc.getItem(3));
		values.add(supplier);
		fields.add(doc.getItem(16));
		values.add(new LongValue(doc instanceof PurchaseBudgetDocument ? 1L : doc instanceof PurchaseOrderDocument ? 4L : 5L));
		if (warehouse != null && warehouse.getLong() > 0L) {
			fields.add(doc.getItem(7));
			values.add(warehouse);
		}
		LongValue rate = null;
		if (supplierValues != null) {
			int[] headerIndexes = { 4, 6, 8, 13 };
			for (int i = 0; i < headerIndexes.length; i++) {
				Value value = (Value) supplierValues.elementAt(i);
				if (value instanceof ReferenceValue)
					value = ((ReferenceValue) value).getKey();
				fields.add(doc.getItem(headerIndexes[i]));
				values.add(value);
			}
			rate = (LongValue) values.elementAt(values.size() - 2);
		}
		LongValue newId = session.insertRecord(doc, fields, values, true);
		Vector lineFields = new Vector();
		for (int index : new int[] { 0, 1, 9, 8, 11, 2, 3, 4, 6, 12 })
			lineFields.add(doc.lines.getItem(index));
		for (int i = 0; i < articles.size(); i++) {
			LongValue article = (LongValue) articles.elementAt(i);
			Vector price = SupplierPricing.getPrice(session, article, rate, supplier);
			Vector vatColumns = new Vector();
			vatColumns.add(new FilterCondition(Articles.getInstance().getItem(36)));
			Vector vat = session.queryByAgent(Articles.getInstance(), vatColumns, article);
			if (vat == null)
				continue;
			Vector line = new Vector();
			line.add(newId);
			line.add(article);
			line.add((Value) lots.elementAt(i));
			line.add((Value) finishes.elementAt(i));
			line.add((Value) serials.elementAt(i));
			line.add((Value) quantities.elementAt(i));
			line.add((Value) price.elementAt(0));
			line.add((Value) price.elementAt(1));
			line.add((Value) vat.firstElement());
			line.add(new IntValue(i + 1));
			session.insertRecord(doc.lines, lineFields, line, false);
		}
		doc.recalculate(session, newId, 0, 0);
		return newId;
	}

	/**
	 * Return to the supplier of lines of a purchase entry (delivery note): after the user picks the
	 * lines, a new entry for the same supplier holds them with their quantities negated, dated
	 * today, its external reference naming the returned entry. Asks to open it.
	 */
	public static void createSupplierReturn(LongValue entry) {
		DeliveryNotes notes = DeliveryNotes.getInstance();
		Vector lineFilters = new Vector();
		lineFilters.add(new FilterNode(new FilterCondition(notes.lines.getItem(0)), entry));
		LineSelectionPanel panel = new LineSelectionPanel(notes.lines,
				DatabaseSession.getInstance().queryUnsorted(notes.lines, lineFilters), false, false, null);
		if (Dialogs.acceptCancelPanel(panel, Messages.get("devolucion")) != 0 || panel.getRightItems().isEmpty())
			return;
		Vector sourceIds = new Vector();
		sourceIds.add(entry);
		DatabaseSession session = DatabaseSession.getInstance();
		LongValue returnId = copyDocuments(notes, sourceIds, panel.getRightItems(), notes, new CalendarDate(true), false);
		Vector codeColumns = new Vector();
		codeColumns.add(new FilterCondition(notes.getAuxiliaryField()));
		Vector code = session.queryByAgent(notes, codeColumns, entry);
		Vector referenceField = new Vector();
		referenceField.add(notes.getItem(9));
		Vector reference = new Vector();
		reference.add(new TextValue(Messages.get("devolucion") + " [" + ((Value) code.firstElement()).asText() + "]"));
		session.updateLinks(notes, returnId, referenceField, reference);
		Vector returnFilters = new Vector();
		returnFilters.add(new FilterNode(new FilterCondition(notes.lines.getItem(0)), returnId));
		Vector quantityColumns = new Vector();
		quantityColumns.add(new FilterCondition(notes.lines.getKeyField()));
		quantityColumns.add(new FilterCondition(notes.lines.getItem(2)));
		Vector quantityField = new Vector();
		quantityField.add(notes.lines.getItem(2));
		for (Vector row : (Vector<Vector>) session.queryFromStart(notes.lines, quantityColumns, returnFilters)) {
			DecimalValue quantity = (DecimalValue) row.elementAt(1);
			Vector negated = new Vector();
			negated.add(new DecimalValue(-quantity.getAmount().longValue(), quantity.getDecimals()));
			session.updateLinks(notes.lines, (LongValue) row.elementAt(0), quantityField, negated);
		}
		notes.recalculate(session, returnId, 0, 0);
		if (Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n"
				+ Messages.get("deseasAbrirElDocumentoGenerado")) == 0)
			MenuActions.showRecordEditorFor((AttachmentBaseTable) notes, returnId);
	}

	/** Keys of the lines of the given purchase documents. */
	private static Vector linesOf(SalesDocument doc, Vector docs) {
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.lines.getItem(0)), docs));
		return DatabaseSession.getInstance().queryUnsorted(doc.lines, filters);
	}

	/**
	 * Updates the VAT rates of the lines of the given purchase documents, as chosen in the VAT
	 * dialog: recalculated from each line's article, or set to one rate. Then recalculates the
	 * documents and calls listener.
	 */
	public static void recalculateVat(SalesDocument doc, Vector docs, ActionListener listener) {
		recalculateVatForEntries(doc.lines, linesOf(doc, docs), listener);
	}

	/**
	 * Updates the VAT rate (field 6) of the given purchase lines as chosen in the VAT dialog: the
	 * rate of each line's article, or the rate entered. Runs behind a progress dialog, then
	 * recalculates the documents the lines belong to and calls listener.
	 */
	public static void recalculateVatForEntries(PurchaseDocumentLineTable lines, Vector lineIds, ActionListener listener) {
		if (lineIds.isEmpty())
			return;
		CalculationResult choice = DocumentGenerator.showIvaDialog();
		if (choice == null)
			return;
		boolean fromArticle = ((Boolean) choice.getFirst()).booleanValue();
		ProgressDialog progress = new ProgressDialog(Messages.get("actualizarIvas"), false, true);
		progress.setProgress(lineIds.size());
		progress.showDialog();
		new Thread(() -> {
			DatabaseSession session = DatabaseSession.getInstance();
			Vector columns = new Vector();
			columns.add(new FilterCondition(lines.getItem(0)));
			columns.add(new FilterCondition(Articles.getInstance().getItem(36), new FilterList((ListField) lines.getItem(1), Boolean.TRUE)));
			Vector vatField = new Vector();
			vatField.add(lines.getItem(6));
			Vector documents = new Vector();
			for (LongValue lineId : (Vector<LongValue>) lineIds) {
				Vector row = session.queryByAgent(lines, columns, lineId);
				if (row != null) {
					Vector rate = new Vector();
					rate.add(fromArticle ? (Value) row.elementAt(1) : (Value) choice.getSecond());
					if (rate.firstElement() != null)
						session.updateLinks(lines, lineId, vatField, rate);
					Value document = (Value) row.elementAt(0);
					if (document instanceof ReferenceValue)
						document = ((ReferenceValue) document).getKey();
					if (!documents.contains(document))
						documents.add(document);
				}
				progress.reset();
				if (progress.isCancelled())
					break;
			}
			for (LongValue document : (Vector<LongValue>) documents)
				lines.getHeader().recalculate(session, document, 0, 0);
			progress.close();
			listener.actionPerformed(null);
		}).start();
	}

	/**
	 * Sets the price and discount of the lines of the given purchase documents to what their
	 * supplier charges under the document's rate (SupplierPricing.getPrice), behind a progress
	 * dialog; then recalculates each document and calls listener.
	 */
	public static void updatePrices(SalesDocument doc, Vector docs, ActionListener listener) {
		ProgressDialog progress = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
		progress.setProgress(docs.size());
		progress.showDialog();
		new Thread(() -> {
			DatabaseSession session = DatabaseSession.getInstance();
			Vector headerColumns = new Vector();
			headerColumns.add(new FilterCondition(doc.getItem(3)));
			headerColumns.add(new FilterCondition(doc.getItem(8)));
			Vector lineColumns = new Vector();
			lineColumns.add(new FilterCondition(doc.lines.getKeyField()));
			lineColumns.add(new FilterCondition(doc.lines.getItem(1)));
			Vector priceFields = new Vector();
			priceFields.add(doc.lines.getItem(3));
			priceFields.add(doc.lines.getItem(4));
			for (LongValue docId : (Vector<LongValue>) docs) {
				Vector header = session.queryByAgent(doc, headerColumns, docId);
				if (header != null) {
					LongValue supplier = ((ReferenceValue) header.elementAt(0)).getKey();
					LongValue rate = ((ReferenceValue) header.elementAt(1)).getKey();
					Vector filters = new Vector();
					filters.add(new FilterNode(new FilterCondition(doc.lines.getItem(0)), docId));
					filters.add(new FilterNode(new FilterCondition(doc.lines.getItem(1)), new LongValue(0L), 8));
					for (Vector line : (Vector<Vector>) session.queryFromStart(doc.lines, lineColumns, filters)) {
						Value article = (Value) line.elementAt(1);
						Vector price = SupplierPricing.getPrice(session,
								article instanceof ReferenceValue ? ((ReferenceValue) article).getKey() : (LongValue) article, rate, supplier);
						if (price.elementAt(0) == null || price.elementAt(1) == null)
							continue;
						Vector values = new Vector();
						values.add(price.elementAt(0));
						values.add(price.elementAt(1));
						session.updateLinks(doc.lines, (LongValue) line.elementAt(0), priceFields, values);
					}
					doc.recalculate(session, docId, 0, 0);
				}
				progress.reset();
				if (progress.isCancelled())
					break;
			}
			progress.close();
			listener.actionPerformed(null);
		}).start();
	}

	/**
	 * Fixes the prices of a purchase document as its supplier's: after confirmation, each article
	 * line's price and discount become the supplier's price and discount for the article (its row
	 * in the article's supplier list, added when missing).
	 */
	public static void editPurchasePrices(SalesDocument doc, LongValue docId) {
		DatabaseSession session = DatabaseSession.getInstance();
		Vector headerColumns = new Vector();
		headerColumns.add(new FilterCondition(doc.getItem(3)));
		Vector header = session.queryByAgent(doc, headerColumns, docId);
		if (header == null)
			return;
		LongValue supplier = ((ReferenceValue) header.firstElement()).getKey();
		Vector lineColumns = new Vector();
		lineColumns.add(new FilterCondition(doc.lines.getItem(1)));
		lineColumns.add(new FilterCondition(doc.lines.getItem(3)));
		lineColumns.add(new FilterCondition(doc.lines.getItem(4)));
		Vector lineFilters = new Vector();
		lineFilters.add(new FilterNode(new FilterCondition(doc.lines.getItem(0)), docId));
		lineFilters.add(new FilterNode(new FilterCondition(doc.lines.getItem(1)), new LongValue(0L), 8));
		Vector lines = session.queryFromStart(doc.lines, lineColumns, lineFilters);
		if (lines.isEmpty() || Dialogs.confirmMessage(Messages.get("fijarPrecios") + "\n"
				+ Messages.get("deseasContinuar")) != 0)
			return;
		ArticleSupplierTable suppliers = ArticleSupplierTable.getInstance();
		Vector keyColumns = new Vector();
		keyColumns.add(new FilterCondition(suppliers.getKeyField()));
		Vector priceFields = new Vector();
		priceFields.add(suppliers.getItem(2));
		priceFields.add(suppliers.getItem(3));
		Vector newFields = new Vector();
		newFields.add(suppliers.getItem(0));
		newFields.add(suppliers.getItem(1));
		newFields.addAll(priceFields);
		for (Vector line : (Vector<Vector>) lines) {
			Value articleValue = (Value) line.elementAt(0);
			LongValue article = articleValue instanceof ReferenceValue ? ((ReferenceValue) articleValue).getKey() : (LongValue) articleValue;
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(suppliers.getItem(0)), article));
			filters.add(new FilterNode(new FilterCondition(suppliers.getItem(1)), supplier));
			Vector rows = session.queryFromStart(suppliers, keyColumns, filters);
			Vector prices = new Vector();
			prices.add(line.elementAt(1));
			prices.add(line.elementAt(2));
			if (rows != null && !rows.isEmpty()) {
				session.updateLinks(suppliers, (LongValue) ((Vector) rows.firstElement()).firstElement(), priceFields, prices);
			} else {
				prices.insertElementAt(supplier, 0);
				prices.insertElementAt(article, 0);
				session.insertRecord(suppliers, newFields, prices, false);
			}
		}
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}

	/**
	 * Merges purchase documents of one supplier and state into the first of them (lowest key):
	 * the others' lines and traceability links move to it, lines numbered after its own, and the
	 * others are deleted. Refuses
	 * (null) when suppliers or states differ, or when a purchase invoice is already posted.
	 * Returns the kept document's key.
	 */
	public static LongValue consolidateLines(SalesDocument doc, Vector docs) {
		DatabaseSession session = DatabaseSession.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(doc.getKeyField()));
		columns.add(new FilterCondition(doc.getItem(3)));
		columns.add(new FilterCondition(doc.getItem(16)));
		if (doc instanceof PurchaseInvoice)
			columns.add(new FilterCondition(doc.getItem(43)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.getKeyField()), docs));
		Vector rows = session.queryFirstSorted(doc, columns, filters, 0, new FilterCondition(doc.getKeyField()),
				SortOrder.ASCENDING);
		if (rows == null || rows.size() < 2)
			return null;
		Vector first = (Vector) rows.firstElement();
		for (Vector row : (Vector<Vector>) rows) {
			if (!keyOf(row.elementAt(1)).equals(keyOf(first.elementAt(1)))) {
				Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[] { Messages.get("proveedor") }));
				return null;
			}
			if (!keyOf(row.elementAt(2)).equals(keyOf(first.elementAt(2)))) {
				Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[] { Messages.get("situacion") }));
				return null;
			}
			if (row.size() > 3 && ((Boolean) ((Value) row.elementAt(3)).getValue()).booleanValue()) {
				Dialogs.showError(Messages.get("algunaDeLasFacturasYaHaSidoContabilizada"));
				return null;
			}
		}
		LongValue kept = (LongValue) first.firstElement();
		Vector keptLines = new Vector();
		keptLines.add(kept);
		int position = linesOf(doc, keptLines).size();
		Vector lineFields = new Vector();
		lineFields.add(doc.lines.getItem(0));
		lineFields.add(doc.lines.getItem(12));
		for (int i = 1; i < rows.size(); i++) {
			LongValue absorbed = (LongValue) ((Vector) rows.elementAt(i)).firstElement();
			Vector lineFilters = new Vector();
			lineFilters.add(new FilterNode(new FilterCondition(doc.lines.getItem(0)), absorbed));
			Vector lineIds = session.queryFirstSorted(doc.lines, lineFilters, 0,
					new FilterCondition(doc.lines.getOrderField()), SortOrder.ASCENDING);
			for (LongValue lineId : (Vector<LongValue>) lineIds) {
				Vector values = new Vector();
				values.add(kept);
				values.add(new IntValue(++position));
				session.updateLinks(doc.lines, lineId, lineFields, values);
			}
			moveLinks(traceTables(doc, true), 0, absorbed, kept);
			moveLinks(traceTables(doc, false), 1, absorbed, kept);
			Vector removeFilters = new Vector();
			removeFilters.add(new FilterNode(new FilterCondition(doc.getKeyField()), absorbed));
			session.removeRecords(doc, removeFilters);
		}
		doc.recalculate(session, kept, 0, 0);
		return kept;
	}

	/** The key a query value stands for: a reference's key, else the value itself. */
	private static Object keyOf(Object value) {
		return value instanceof ReferenceValue ? ((ReferenceValue) value).getKey() : value;
	}

	/**
	 * Traceability tables that link a purchase document type to the documents made from it
	 * (source true: the type is their column 0) or to those it was made from (column 1).
	 */
	private static Vector traceTables(SalesDocument doc, boolean source) {
		Vector tables = new Vector();
		if (doc instanceof PurchaseBudgetDocument && source) {
			tables.add(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC());
			tables.add(TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos());
		} else if (doc instanceof PurchaseOrderDocument) {
			if (source) {
				tables.add(PurchaseOrderEntryTrace.getInstance());
				tables.add(PurchaseOrderPaymentTrace.getInstance());
			} else {
				tables.add(TrazabilidadPresupuestosCPedidosC.getTrazabilidadPresupuestosCPedidosC());
				tables.add(TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC());
			}
		} else if (doc instanceof DeliveryNotes) {
			if (source) {
				tables.add(DeliveryNoteInvoiceTraceability.getInstance());
				tables.add(DeliveryNotePaymentTraceability.getInstance());
			} else {
				tables.add(PurchaseOrderEntryTrace.getInstance());
				tables.add(ManufacturingEntryTrace.getInstance());
			}
		} else if (doc instanceof PurchaseInvoice && !source) {
			tables.add(DeliveryNoteInvoiceTraceability.getInstance());
		}
		return tables;
	}

	/** Points the links of the given traceability tables whose column holds from at to instead. */
	private static void moveLinks(Vector tables, int column, LongValue from, LongValue to) {
		DatabaseSession session = DatabaseSession.getInstance();
		for (Section table : (Vector<Section>) tables) {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(table.getItem(column)), from));
			Vector field = new Vector();
			field.add(table.getItem(column));
			Vector value = new Vector();
			value.add(to);
			for (LongValue link : (Vector<LongValue>) session.queryUnsorted(table, filters))
				session.updateLinks(table, link, field, value);
		}
	}

	/**
	 * Turns purchase invoices into expense invoices: each invoice not yet posted becomes an expense
	 * invoice of the creditor that shares its supplier's person (one is created from the supplier
	 * when there is none), with its series, date, external reference, payment method, agent,
	 * retention and notes, the creditor's expense category, and the invoice's lines (all of them
	 * deductible), from which it is totalled; the purchase invoice is then deleted. Runs behind a
	 * progress dialog and calls listener at the end.
	 */
	public static void convertToExpenseInvoice(Vector invoices, ActionListener listener) {
		if (Dialogs.confirmMessage(Messages.get("convertirEnFacturaDeGasto") + "\n" + Messages.get("deseasContinuar")) != 0)
			return;
		ProgressDialog progress = new ProgressDialog(Messages.get("convertirEnFacturaDeGasto"), false, true);
		progress.setProgress(invoices.size());
		progress.showDialog();
		new Thread(() -> {
			for (LongValue invoice : (Vector<LongValue>) invoices) {
				toExpenseInvoice(invoice);
				progress.reset();
				if (progress.isCancelled())
					break;
			}
			progress.close();
			listener.actionPerformed(null);
		}).start();
	}

	/** One purchase invoice into an expense invoice; see convertToExpenseInvoice. Posted invoices are left alone. */
	private static void toExpenseInvoice(LongValue invoice) {
		DatabaseSession session = DatabaseSession.getInstance();
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		int[] headerIndexes = { 0, 1, 3, 9, 6, 4, 27, 11, 43 };
		Vector columns = new Vector();
		for (int index : headerIndexes)
			columns.add(new FilterCondition(invoices.getItem(index)));
		Vector header = session.queryByAgent(invoices, columns, invoice);
		if (header == null || ((Boolean) ((Value) header.elementAt(8)).getValue()).booleanValue())
			return;
		LongValue creditor = creditorFor((LongValue) keyOf(header.elementAt(2)));
		Vector categoryColumns = new Vector();
		categoryColumns.add(new FilterCondition(CreditorsTable.getInstance().getItem(9)));
		Vector category = session.queryByAgent(CreditorsTable.getInstance(), categoryColumns, creditor);
		ExpenseInvoiceTable expenses = ExpenseInvoiceTable.getInstance();
		Vector fields = new Vector();
		Vector values = new Vector();
		int[] expenseIndexes = { 0, 1, 2, 3, 4, 6, 7, 8 };
		for (int i = 0; i < expenseIndexes.length; i++) {
			fields.add(expenses.getItem(expenseIndexes[i]));
			values.add(i == 2 ? creditor : (Value) keyOf(header.elementAt(i)));
		}
		if (category != null) {
			fields.add(expenses.getItem(5));
			values.add((Value) keyOf(category.firstElement()));
		}
		LongValue expense = session.insertRecord(expenses, fields, values, true);
		// The lines go over (the article's name as comment, quantity, price, discount, VAT,
		// position, special VAT), and the expense invoice totals and breaks down its VAT from them.
		InvoiceExpenseLines expenseLines = InvoiceExpenseLines.getInstance();
		int[][] lineIndexes = { { 2, 3, 4, 6, 12, 15 }, { 3, 4, 5, 7, 8, 11 } };
		Vector lineColumns = new Vector();
		lineColumns.add(new FilterCondition(Articles.getInstance().getItem(0), new FilterList((ListField) invoices.lines.getItem(1), true)));
		Vector lineFields = new Vector();
		lineFields.add(expenseLines.getItem(0));
		lineFields.add(expenseLines.getItem(2));
		for (int i = 0; i < lineIndexes[0].length; i++) {
			lineColumns.add(new FilterCondition(invoices.lines.getItem(lineIndexes[0][i])));
			lineFields.add(expenseLines.getItem(lineIndexes[1][i]));
		}
		Vector lineFilters = new Vector();
		lineFilters.add(new FilterNode(new FilterCondition(invoices.lines.getItem(0)), invoice));
		for (Vector line : (Vector<Vector>) session.queryFromStart(invoices.lines, lineColumns, lineFilters)) {
			String text = ((Value) line.firstElement()).asText();
			line.setElementAt(new TextValue(text.substring(0, Math.min(40, text.length()))), 0);
			line.insertElementAt(expense, 0);
			session.insertRecord(expenseLines, lineFields, line, false);
		}
		// The purchase invoice can't be deleted while its lines remain.
		session.queryFlag(invoices.lines, session.queryUnsorted(invoices.lines, lineFilters), false);
		expenses.recalculate(session, expense, 0, 0);
		expenses.recalculate(session, expense, 1, 0);
		session.deleteRecord(invoices, invoice);
	}

	/**
	 * The creditor standing for a supplier: the one with the supplier's person, else a new one
	 * with that person, the supplier's payment method and retention.
	 */
	private static LongValue creditorFor(LongValue supplier) {
		DatabaseSession session = DatabaseSession.getInstance();
		ProveedorTable suppliers = ProveedorTable.getInstance();
		Vector supplierColumns = new Vector();
		supplierColumns.add(new FilterCondition(suppliers.getItem(1)));
		supplierColumns.add(new FilterCondition(suppliers.getItem(4)));
		supplierColumns.add(new FilterCondition(suppliers.getItem(13)));
		Vector supplierRow = session.queryByAgent(suppliers, supplierColumns, supplier);
		CreditorsTable creditors = CreditorsTable.getInstance();
		LongValue person = (LongValue) keyOf(supplierRow.elementAt(0));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(creditors.getItem(1)), person));
		Vector found = session.queryUnsorted(creditors, filters);
		if (found != null && !found.isEmpty())
			return (LongValue) found.firstElement();
		Vector fields = new Vector();
		fields.add(creditors.getItem(1));
		fields.add(creditors.getItem(3));
		fields.add(creditors.getItem(7));
		Vector values = new Vector();
		values.add(person);
		values.add((Value) keyOf(supplierRow.elementAt(1)));
		values.add(supplierRow.elementAt(2));
		return session.insertRecord(creditors, fields, values, true);
	}
	/**
	 * Purchase counterpart of DocumentGenerator.showPanel (Alt+F1 on a purchase line): the current
	 * price and discount beside the ones the supplier's conditions give (computeLines), the finish
	 * surcharge under the rate when a finish is chosen (computeFinishPrice), and the last price and
	 * discount the article was bought at from this supplier in documents of this kind.
	 */
	public static void showPriceInfo(LongValue article, LongValue rate, LongValue supplier, IntValue complement,
			SalesDocument document, DecimalValue actualPrice, DecimalValue actualDiscount) {
		Vector calculated = computeLines(DatabaseSession.getInstance(), article, rate, supplier);
		Vector rows = new Vector();
		rows.add(new Object[] { Messages.get("precioActual"), actualPrice });
		rows.add(new Object[] { Messages.get("precioCalculado"), calculated.elementAt(0) });
		if (complement != null)
			rows.add(new Object[] { Messages.get("preciosAcabados"), computeFinishPrice(DatabaseSession.getInstance(), article, rate, complement) });
		// The newest line of this article in a document of this supplier, by document date.
		FilterList join = new FilterList();
		join.addCriterion((ListField) document.lines.getItem(0), true);
		Vector columns = new Vector();
		columns.add(new FilterCondition(document.lines.getItem(3)));
		columns.add(new FilterCondition(document.lines.getItem(4)));
		columns.add(new FilterCondition(document.getItem(1), join));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(document.getItem(3), join), supplier));
		filters.add(new FilterNode(new FilterCondition(document.lines.getItem(1)), article));
		Vector last = DatabaseSession.getInstance().queryOrderedFull(document.lines, columns, filters, 1,
				(FilterCondition) columns.lastElement(), SortOrder.DESCENDING, false);
		Vector lastLine = last != null && last.size() > 0 ? (Vector) last.firstElement() : null;
		String lastDate = lastLine != null ? " (" + ((Value) lastLine.elementAt(2)).asText() + ")" : "";
		rows.add(new Object[] { Messages.format("ultimo1", new String[] { Messages.get("precio") }) + lastDate, lastLine != null ? lastLine.elementAt(0) : null });
		rows.add(null);
		rows.add(new Object[] { Messages.get("descuentoActual"), actualDiscount });
		rows.add(new Object[] { Messages.get("descuentoCalculado"), calculated.elementAt(1) });
		rows.add(new Object[] { Messages.format("ultimo1", new String[] { Messages.get("descuento") }) + lastDate, lastLine != null ? lastLine.elementAt(1) : null });
		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new GridBagLayout());
		for (int row = 0; row < rows.size(); row++) {
			Object[] item = (Object[]) rows.elementAt(row);
			if (item == null) {
				panel.addChild(new HelpLabel(" "), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				continue;
			}
			panel.addChild(new HelpLabel(item[0] + ": "), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			if (item[1] != null)
				panel.addChild(new HelpLabel(((Value) item[1]).asText()), new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		Dialogs.showPanel(panel, Messages.get("informacionPrecios"));
	}
}
