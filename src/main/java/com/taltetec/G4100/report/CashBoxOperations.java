package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * The cash and payment service: asks for the data of automatic payments and generates them for
 * purchase invoices, expense invoices, labour expenses and financial expenses (through the payment
 * threads of this package); generates the collections of sales invoices from their payment method;
 * takes collections on account of budgets, orders and delivery notes; assigns collections to
 * invoices; gathers collections in a remittance; opens and closes cash boxes.
 */
public class CashBoxOperations {

	/** InvoiceParams.count: one payment for each document. */
	static final int ONE_PER_DOCUMENT = 0;
	/** InvoiceParams.count: one payment for each person, tracing all of that person's documents. */
	static final int ONE_PER_PERSON = 1;
	/** InvoiceParams.count: the payments each document's payment method plans (its due dates). */
	static final int BY_PAYMENT_METHOD = 2;

	private CashBoxOperations() {
	}

	/**
	 * Asks for the data every generated payment shares: date, due date, payment medium, financial
	 * product and concept (empty for the automatic text). With grouping, it also offers one
	 * payment per person and the payments of each document's payment method. Returns null when
	 * the user cancels.
	 */
	public static InvoiceParams askPaymentOptions(boolean grouping) {
		CampoFecha date = new CampoFecha(new FilterCondition(PaymentTable.getInstance().getField(2)));
		CampoFecha dueDate = new CampoFecha(new FilterCondition(PaymentTable.getInstance().getField(4)));
		CodeSearchPanel medium = new CodeSearchPanel(new FilterCondition(PaymentTable.getInstance().getField(7)));
		CodeSearchPanel product = new CodeSearchPanel(new FilterCondition(PaymentTable.getInstance().getField(18)));
		TranslatableTextField concept = new TranslatableTextField(80);
		CheckBoxPanel byPerson = new CheckBoxPanel(Messages.format("agruparPor1", new String[]{Messages.get("persona")}));
		CheckBoxPanel byMethod = new CheckBoxPanel(Messages.get("formaDePago") + " (" + Messages.get("porVencimientos") + ")");

		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new GridBagLayout());
		addRow(panel, 0, Messages.get("fecha"), date.getInput());
		addRow(panel, 1, Messages.get("fechaVencimiento"), dueDate.getInput());
		addRow(panel, 2, Messages.get("medioDePago"), medium.getComponent());
		addRow(panel, 3, Messages.get("productoFinanciero"), product.getComponent());
		addRow(panel, 4, Messages.get("concepto"), concept.getInput());
		if (grouping) {
			panel.addChild(byPerson, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(byMethod, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		if (Dialogs.confirmPanel(panel, Messages.format("generar1", new String[]{Messages.get("pagos")})) != 0) {
			return null;
		}
		InvoiceParams options = new InvoiceParams();
		options.paymentDate = date.getDate();
		options.paymentDueDate = dueDate.isEmpty() ? date.getDate() : dueDate.getDate();
		options.start = medium.getSelection();
		options.end = product.getSelection();
		options.description = concept.getValue2().asText().trim();
		options.count = grouping && byMethod.isChecked() ? BY_PAYMENT_METHOD : grouping && byPerson.isChecked() ? ONE_PER_PERSON : ONE_PER_DOCUMENT;
		return options;
	}

	/** One caption and input row of the options dialog. */
	private static void addRow(WatermarkedPanel panel, int row, String caption, com.taltetec.G4100.ui.panels.ComponentPanel input) {
		panel.addChild(new HelpLabel(caption), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		panel.addChild(input, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
	}

	/** A progress dialog sized for the given number of steps, shown once its thread has started. */
	private static ProgressDialog progress(int steps) {
		ProgressDialog progress = new ProgressDialog(Messages.format("generar1", new String[]{Messages.get("pagos")}), false, false);
		progress.setProgress(steps);
		return progress;
	}

	/** Payments of purchase invoices, traced to each invoice; onDone runs when they are written. */
	public static void generatePayments(Vector invoiceIds, InvoiceParams options, ActionListener onDone) {
		if (options == null || invoiceIds.isEmpty()) return;
		if (options.count == BY_PAYMENT_METHOD) {
			ProgressDialog progress = progress(invoiceIds.size());
			new ItemRemovalThread("purchasePayments", invoiceIds, progress, onDone).start();
			progress.showDialog();
			return;
		}
		Vector rows = documentRows(PurchaseInvoice.getInstance(), invoiceIds, 0, 41, 21,
				new FilterCondition(ProveedorTable.getInstance().getField(1), new FilterList((ListField) PurchaseInvoice.getInstance().getField(3), true)));
		if (options.count == ONE_PER_PERSON) {
			Vector[] g = groupByPerson(rows);
			ProgressDialog progress = progress(g[0].size());
			new InvoiceCreationThread("purchasePayments", g[0], g[1], options, g[2], g[3], g[4], g[5], progress, onDone).start();
			progress.showDialog();
		} else {
			ProgressDialog progress = progress(rows.size());
			new InvoiceUpdateThread("purchasePayments", rows, options, progress, onDone).start();
			progress.showDialog();
		}
	}

	/** Payments of expense invoices, traced to each invoice; onDone runs when they are written. */
	public static void generatePurchasePayments(Vector invoiceIds, InvoiceParams options, ActionListener onDone) {
		if (options == null || invoiceIds.isEmpty()) return;
		if (options.count == BY_PAYMENT_METHOD) {
			ProgressDialog progress = progress(invoiceIds.size());
			new RecordDeleteThread("expensePayments", invoiceIds, progress, onDone).start();
			progress.showDialog();
			return;
		}
		Vector rows = documentRows((Section) ExpenseInvoiceTable.getInstance(), invoiceIds, 0, 14, 12,
				new FilterCondition(CreditorsTable.getInstance().getField(1), new FilterList((ListField) ExpenseInvoiceTable.getInstance().getField(2), true)));
		if (options.count == ONE_PER_PERSON) {
			Vector[] g = groupByPerson(rows);
			ProgressDialog progress = progress(g[0].size());
			new PaymentSeriesThread("expensePayments", g[0], g[1], options, g[2], g[3], g[4], g[5], progress, onDone).start();
			progress.showDialog();
		} else {
			ProgressDialog progress = progress(rows.size());
			new PaymentRowsThread("expensePayments", rows, options, progress, onDone).start();
			progress.showDialog();
		}
	}

	/** Payments of labour expenses (the net salary of each, to its worker). */
	public static void generateExpensePayments(Vector expenseIds, InvoiceParams options) {
		if (options == null || expenseIds.isEmpty()) return;
		Vector rows = documentRows(LaborExpense.getInstance(), expenseIds, 0, 15, 17,
				new FilterCondition(AgentTable.getInstance().getField(1), new FilterList((ListField) LaborExpense.getInstance().getField(2), true)));
		if (options.count == ONE_PER_PERSON) {
			Vector[] g = groupByPerson(rows);
			ProgressDialog progress = progress(g[0].size());
			new PaymentSeriesSilentThread("laborPayments", g[0], g[1], options, g[2], g[3], g[4], g[5], progress).start();
			progress.showDialog();
		} else {
			ProgressDialog progress = progress(rows.size());
			new PaymentsAssignTask("laborPayments", rows, options, progress).start();
			progress.showDialog();
		}
	}

	/** Payments of financial expenses (loan and leasing repayments); they name no person. */
	public static void generateRefundPayments(Vector entryIds, InvoiceParams options) {
		if (options == null || entryIds.isEmpty()) return;
		Vector rows = documentRows(BankEntryTable.getInstance(), entryIds, 0, 15, 14, null);
		if (options.count == ONE_PER_PERSON) {
			Vector[] g = groupByPerson(rows);
			ProgressDialog progress = progress(g[0].size());
			new IndexedPaymentsAssignTask("financialPayments", g[0], g[1], options, g[2], g[3], g[4], g[5], progress).start();
			progress.showDialog();
		} else {
			ProgressDialog progress = progress(rows.size());
			new PaymentsPostTask("financialPayments", rows, options, progress).start();
			progress.showDialog();
		}
	}

	/**
	 * Reads the rows the payment threads take: id, series, amount paid, total, person and the
	 * id as text. person is the column that reaches the person (null: an empty reference).
	 */
	private static Vector documentRows(Section table, Vector ids, int seriesField, int paidField, int totalField, FilterCondition person) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getKeyField()));
		columns.add(new FilterCondition(table.getField(seriesField)));
		columns.add(new FilterCondition(table.getField(paidField)));
		columns.add(new FilterCondition(table.getField(totalField)));
		if (person != null) columns.add(person);
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(table.getKeyField()), ids));
		Vector rows = new Vector();
		for (Vector read : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(table, columns, filters)) {
			Vector row = new Vector(read);
			if (person == null) row.add(emptyReference());
			row.add(new TextValue(((Value) read.elementAt(0)).asText()));
			rows.add(row);
		}
		return rows;
	}

	/** An empty reference, for the columns a document leaves without a value. */
	private static ReferenceValue emptyReference() {
		return new ReferenceValue(new LongValue(0L), new com.taltetec.G4100.datetime.NumericValue(0L), new TextValue(""));
	}

	/**
	 * Groups document rows by person for the grouped threads: persons (raw Long keys), the series
	 * of each person's first document, each person's pending total, the document texts, the
	 * document ids and the pending amount of each document. Documents fully paid are left out.
	 */
	private static Vector[] groupByPerson(Vector rows) {
		Vector persons = new Vector(), series = new Vector(), totals = new Vector(), texts = new Vector(), ids = new Vector(), amounts = new Vector();
		for (Vector row : (Vector<Vector>) rows) {
			DecimalValue pending = ((DecimalValue) row.elementAt(3)).copy();
			pending.subtract((DecimalValue) row.elementAt(2));
			if (pending.getAmount() == 0) continue;
			Long person = ((ReferenceValue) row.elementAt(4)).getValue();
			int i = persons.indexOf(person);
			if (i < 0) {
				persons.add(person);
				series.add(row.elementAt(1));
				totals.add(new DecimalValue(0L, pending.getScale()));
				texts.add(new Vector());
				ids.add(new Vector());
				amounts.add(new Vector());
				i = persons.size() - 1;
			}
			((DecimalValue) totals.elementAt(i)).add(pending);
			((Vector) texts.elementAt(i)).add(row.elementAt(5));
			((Vector) ids.elementAt(i)).add(row.elementAt(0));
			((Vector) amounts.elementAt(i)).add(pending);
		}
		return new Vector[]{persons, series, totals, texts, ids, amounts};
	}

	/** Generates the collections of each sales invoice from its payment method, in the background. */
	public static void generateCollections(Vector invoiceIds, ActionListener onDone) {
		if (invoiceIds.isEmpty()) return;
		ProgressDialog progress = new ProgressDialog(Messages.format("generar1", new String[]{Messages.get("cobros")}), false, false);
		progress.setProgress(invoiceIds.size());
		new ItemProcessingThread("collections", invoiceIds, progress, onDone).start();
		progress.showDialog();
	}

	/** The collections of one sales invoice (the document generator's name for them). */
	public static Vector registerCash(LongValue invoiceId, CalendarDate dueDate) {
		return createCollectionsFromInvoice(invoiceId, dueDate);
	}

	/**
	 * Creates the collections of a sales invoice for what it has pending: one for each due date of
	 * its payment method (or a single one at dueDate when given), each traced to the invoice.
	 * Nothing is created when the payment method does not generate collections. Returns the ids.
	 */
	public static Vector createCollectionsFromInvoice(LongValue invoiceId, CalendarDate dueDate) {
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		return createDueItems(invoices, invoiceId, 3, invoices.getField(3), 6, 21, 66, CollectionsList.getInstance(), 19,
				SalesInvoiceCollectionTrace.getInstance(), invoices.getNameByLevel(1), dueDate);
	}

	/** Creates the payments a purchase invoice's payment method plans, traced to the invoice. */
	public static Vector createPurchasePayments(LongValue invoiceId) {
		PurchaseInvoice invoices = PurchaseInvoice.getInstance();
		return createDueItems(invoices, invoiceId, 3, new FilterCondition(ProveedorTable.getInstance().getField(1), new FilterList((ListField) invoices.getField(3), true)),
				6, 21, 41, PaymentTable.getInstance(), 18, PurchaseInvoicePaymentTrace.getInstance(), invoices.getNameByLevel(1), null);
	}

	/** Creates the payments an expense invoice's payment method plans, traced to the invoice. */
	public static Vector createExpensePayments(LongValue invoiceId) {
		Section invoices = (Section) ExpenseInvoiceTable.getInstance();
		return createDueItems(invoices, invoiceId, 2, new FilterCondition(CreditorsTable.getInstance().getField(1), new FilterList((ListField) invoices.getField(2), true)),
				4, 12, 14, PaymentTable.getInstance(), 18, ExpenseInvoicePaymentTrace.getInstance(), invoices.getNameByLevel(1), null);
	}

	/**
	 * Shared work of the three create* methods. target is the collections or payments table (the
	 * two share fields 0 series, 1 person, 2 date, 3 document date, 4 due date, 6 amount, 7
	 * medium, 9 agent, 10 concept); productField is target's financial product field; trace links
	 * document, new record and amount.
	 */
	private static Vector createDueItems(Section document, LongValue documentId, int personField, Object person, int methodField,
			int totalField, int paidField, Section target, int productField, Section trace, String title, CalendarDate dueDate) {
		Vector created = new Vector();
		Vector columns = new Vector();
		columns.add(new FilterCondition(document.getField(0)));
		columns.add(new FilterCondition(document.getField(1)));
		columns.add(person instanceof FilterCondition ? person : new FilterCondition(document.getField(personField)));
		columns.add(new FilterCondition(document.getField(methodField)));
		columns.add(new FilterCondition(document.getField(totalField)));
		columns.add(new FilterCondition(document.getField(paidField)));
		Vector doc = DatabaseSession.getInstance().queryByAgent(document, columns, documentId);
		if (doc == null || doc.isEmpty()) return created;
		ReferenceValue method = (ReferenceValue) doc.elementAt(3);
		if (method.isEmpty2()) return created;

		// Payment method: 2 medium, 3 generate collections/payments, 8 split (1 monthly, else by
		// due dates), 9 months, 10 collection day, 11-16 due days, 17 financial product.
		Vector methodColumns = new Vector();
		for (int f : new int[]{2, 3, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17}) {
			methodColumns.add(new FilterCondition(PaymentMethodTable.getInstance().getField(f)));
		}
		Vector plan = DatabaseSession.getInstance().queryByAgent(PaymentMethodTable.getInstance(), methodColumns, method.getKey());
		if (plan == null || plan.isEmpty() || !Boolean.TRUE.equals(((Value) plan.elementAt(1)).getValue())) return created;

		DecimalValue pending = ((DecimalValue) doc.elementAt(4)).copy();
		pending.subtract((DecimalValue) doc.elementAt(5));
		if (pending.getAmount() == 0) return created;
		CalendarDate date = (CalendarDate) doc.elementAt(1);
		Vector dates = new Vector();
		if (dueDate != null) {
			dates.add(dueDate);
		} else if (!((ReferenceValue) plan.elementAt(2)).isEmpty2() && ((ReferenceValue) plan.elementAt(2)).getValue() == 1L) {
			int months = Math.max(1, intOf(plan.elementAt(3)));
			int day = intOf(plan.elementAt(4));
			for (int m = 1; m <= months; m++) {
				CalendarDate due = date.addMonths(m);
				dates.add(day > 0 ? due.startOfMonth().addDays(Math.min(day, due.lastDayOfMonth().getDayOfMonth()) - 1) : due);
			}
		} else {
			for (int i = 5; i <= 10; i++) {
				int days = intOf(plan.elementAt(i));
				if (days > 0) dates.add(date.addDays(days));
			}
		}
		if (dates.isEmpty()) dates.add(date);

		// Each due date gets an equal share in the document's decimals; the last one the rest.
		int scale = pending.getScale();
		long unit = 1L;
		for (int i = scale; i < 6; i++) unit *= 10L;
		long units = pending.getAmount() / unit;
		long share = units / dates.size();

		Vector fields = new Vector();
		for (int f : new int[]{0, 1, 2, 3, 4, 6, 7, 9, 10, productField}) {
			fields.add(target.getField(f));
		}
		Vector traceFields = new Vector();
		traceFields.add(trace.getField(0));
		traceFields.add(trace.getField(1));
		traceFields.add(trace.getField(2));
		for (int i = 0; i < dates.size(); i++) {
			long amountUnits = i == dates.size() - 1 ? units - share * (dates.size() - 1) : share;
			DecimalValue amount = new DecimalValue(amountUnits * unit, scale);
			Vector values = new Vector();
			values.add((Value) doc.elementAt(0));
			values.add((Value) doc.elementAt(2));
			values.add(new CalendarDate(true));
			values.add(date);
			values.add((CalendarDate) dates.elementAt(i));
			values.add(amount);
			values.add((Value) plan.elementAt(0));
			values.add(Aplicacion.connectionState);
			values.add(new TextValue(title + " " + documentId.asText() + (dates.size() > 1 ? " (" + (i + 1) + "/" + dates.size() + ")" : "")));
			values.add((Value) plan.elementAt(11));
			LongValue id = DatabaseSession.getInstance().firstRecord(target, fields, values, true);
			Vector traceValues = new Vector();
			traceValues.add(documentId);
			traceValues.add(id);
			traceValues.add(amount);
			DatabaseSession.getInstance().firstRecord(trace, traceFields, traceValues, false);
			created.add(id);
		}
		return created;
	}

	/** The whole number a numeric cell holds (0 when empty). */
	private static int intOf(Object cell) {
		Object value = cell instanceof Value ? ((Value) cell).getValue() : cell;
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * Takes one collection on account of each budget, order or delivery note for what it still
	 * lacks (its total less the collections already linked to it), linked to the document.
	 */
	public static void generateCollectionReceipts(DocumentoComercial document, Vector documentIds) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(document.getField(0)));
		columns.add(new FilterCondition(document.getField(3)));
		columns.add(new FilterCondition(document.getField(6)));
		columns.add(new FilterCondition(document.getField(21)));
		Vector fields = new Vector();
		for (int f : new int[]{0, 1, 2, 3, 4, 6, 7, 9, 10}) {
			fields.add(CollectionsList.getInstance().getField(f));
		}
		for (LongValue id : (Vector<LongValue>) documentIds) {
			Vector doc = DatabaseSession.getInstance().queryByAgent(document, columns, id);
			if (doc == null || doc.isEmpty()) continue;
			DecimalValue pending = ((DecimalValue) doc.elementAt(3)).copy();
			Vector one = new Vector();
			one.add(id);
			Vector linked = PaymentAllocator.findMatches(document, one, CollectionsList.getInstance());
			if (!linked.isEmpty()) {
				Vector amountColumn = new Vector();
				amountColumn.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()), linked));
				for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(CollectionsList.getInstance(), amountColumn, filter)) {
					pending.subtract((DecimalValue) row.elementAt(0));
				}
			}
			if (pending.getAmount() <= 0) continue;
			ReferenceValue method = (ReferenceValue) doc.elementAt(2);
			Value medium = emptyReference();
			if (!method.isEmpty2()) {
				Vector mediumColumn = new Vector();
				mediumColumn.add(new FilterCondition(PaymentMethodTable.getInstance().getField(2)));
				Vector read = DatabaseSession.getInstance().queryByAgent(PaymentMethodTable.getInstance(), mediumColumn, method.getKey());
				if (read != null && !read.isEmpty()) medium = (Value) read.firstElement();
			}
			Vector values = new Vector();
			values.add((Value) doc.elementAt(0));
			values.add((Value) doc.elementAt(1));
			values.add(new CalendarDate(true));
			values.add(new CalendarDate(true));
			values.add(new CalendarDate(true));
			values.add(pending);
			values.add(medium);
			values.add(Aplicacion.connectionState);
			values.add(new TextValue(Messages.get("entregaACuenta") + " " + document.getNameByLevel(1) + " " + id.asText()));
			LongValue collection = DatabaseSession.getInstance().firstRecord(CollectionsList.getInstance(), fields, values, true);
			PaymentAllocator.applyUpdate(document, id, CollectionsList.getInstance(), collection);
		}
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}

	/**
	 * Assigns each collection's unassigned amount to its customer's open sales invoices, oldest
	 * first, each invoice taking what it lacks; onDone runs at the end.
	 */
	public static void assignCollectionsAutomatically(Vector collectionIds, ActionListener onDone) {
		ProgressDialog progress = new ProgressDialog(Messages.format("asignar1", new String[]{Messages.get("cobros")}), false, false);
		progress.setProgress(collectionIds.size());
		new Thread(() -> {
			for (LongValue id : (Vector<LongValue>) collectionIds) {
				assignCollection(id);
				progress.reset();
			}
			progress.close();
			if (onDone != null) onDone.actionPerformed(null);
		}, "assignCollections").start();
		progress.showDialog();
	}

	/** Assigns one collection's unassigned amount to the open invoices of its customer. */
	private static void assignCollection(LongValue collectionId) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
		columns.add(new FilterCondition(CollectionsList.getInstance().getField(1)));
		Vector collection = DatabaseSession.getInstance().queryByAgent(CollectionsList.getInstance(), columns, collectionId);
		if (collection == null || collection.isEmpty()) return;
		DecimalValue balance = ((DecimalValue) collection.elementAt(0)).copy();
		SalesInvoiceCollectionTrace trace = SalesInvoiceCollectionTrace.getInstance();
		Vector amountColumn = new Vector();
		amountColumn.add(new FilterCondition(trace.getField(2)));
		Vector byCollection = new Vector();
		byCollection.add(new FilterNode(new FilterCondition(trace.getField(1)), collectionId));
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(trace, amountColumn, byCollection)) {
			balance.subtract((DecimalValue) row.elementAt(0));
		}
		if (balance.getAmount() <= 0) return;

		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		Vector invoiceColumns = new Vector();
		invoiceColumns.add(new FilterCondition(invoices.getKeyField()));
		invoiceColumns.add(new FilterCondition(invoices.getField(1)));
		invoiceColumns.add(new FilterCondition(invoices.getField(21)));
		invoiceColumns.add(new FilterCondition(invoices.getField(66)));
		Vector situations = new Vector();
		situations.add(new LongValue(1));
		situations.add(new LongValue(2));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(invoices.getField(65)), situations));
		filters.add(new FilterNode(new FilterCondition(invoices.getField(3)), ((ReferenceValue) collection.elementAt(1)).getKey()));
		Vector open = new Vector(DatabaseSession.getInstance().queryFromStart(invoices, invoiceColumns, filters));
		open.sort((a, b) -> ((CalendarDate) ((Vector) a).elementAt(1)).compareTo(((Vector) b).elementAt(1)));
		for (Vector invoice : (Vector<Vector>) open) {
			DecimalValue lacking = ((DecimalValue) invoice.elementAt(2)).copy();
			lacking.subtract((DecimalValue) invoice.elementAt(3));
			if (lacking.getAmount() <= 0) continue;
			LongValue invoiceId = (LongValue) invoice.elementAt(0);
			if (balance.getAmount() <= lacking.getAmount()) {
				PaymentAllocator.assignDelivery(invoiceId, collectionId, balance);
				return;
			}
			PaymentAllocator.assignDelivery(invoiceId, collectionId, lacking);
			balance.subtract(lacking);
		}
	}

	/**
	 * Gathers the given collections that are in no remittance yet into a new collection
	 * remittance (series and financial product of the first, charge date the latest due date,
	 * total their sum). Returns its id, or null when none of them could go into one.
	 */
	public static LongValue createRemittanceFromCollections(Vector collectionIds) {
		CollectionsList collections = CollectionsList.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(collections.getKeyField()));
		columns.add(new FilterCondition(collections.getField(0)));
		columns.add(new FilterCondition(collections.getField(4)));
		columns.add(new FilterCondition(collections.getField(6)));
		columns.add(new FilterCondition(collections.getField(11)));
		columns.add(new FilterCondition(collections.getField(19)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(collections.getKeyField()), collectionIds));
		Vector free = new Vector();
		DecimalValue total = null;
		CalendarDate charge = null;
		Vector first = null;
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(collections, columns, filters)) {
			if (!((ReferenceValue) row.elementAt(4)).isEmpty2()) continue;
			if (first == null) {
				first = row;
				total = ((DecimalValue) row.elementAt(3)).copy();
			} else {
				total.add((DecimalValue) row.elementAt(3));
			}
			CalendarDate due = (CalendarDate) row.elementAt(2);
			if (charge == null || due.compareTo(charge) > 0) charge = due;
			free.add(row.elementAt(0));
		}
		if (first == null) {
			Dialogs.showError(Messages.get("noHayNingunaFichaSeleccionada"));
			return null;
		}
		CollectionRemittance remittances = CollectionRemittance.findInstance();
		Vector fields = new Vector();
		for (int f : new int[]{0, 2, 3, 6, 8}) {
			fields.add(remittances.getField(f));
		}
		Vector values = new Vector();
		values.add((Value) first.elementAt(1));
		values.add(new CalendarDate(true));
		values.add(charge);
		values.add((Value) first.elementAt(5));
		values.add(total);
		LongValue remittance = DatabaseSession.getInstance().firstRecord(remittances, fields, values, true);
		Vector link = new Vector();
		link.add(collections.getField(11));
		for (LongValue id : (Vector<LongValue>) free) {
			Vector value = new Vector();
			value.add(remittance);
			DatabaseSession.getInstance().updateValues(collections, id, link, value);
		}
		return remittance;
	}

	/**
	 * Opens a cash count for the cash box: a closing record dated today, by the session's agent,
	 * whose previous balance is what the last closed count left in the box. When one is open
	 * already, that one is used. With openEditor the record is shown.
	 */
	public static void openCashBox(LongValue cashBoxId, boolean openEditor) {
		CashClosing closings = CashClosing.getInstance();
		LongValue open = null;
		Vector last = null;
		for (Vector row : closingsOf(cashBoxId)) {
			if (((CalendarDate) row.elementAt(2)).isUnset()) {
				open = (LongValue) row.elementAt(0);
			} else if (last == null || ((CalendarDate) row.elementAt(2)).compareTo(last.elementAt(2)) > 0) {
				last = row;
			}
		}
		if (open == null) {
			Vector fields = new Vector();
			for (int f : new int[]{0, 2, 3, 4}) {
				fields.add(closings.getField(f));
			}
			Vector values = new Vector();
			values.add(new CalendarDate(true));
			values.add(Aplicacion.connectionState);
			values.add(cashBoxId);
			values.add(last != null ? (Value) last.elementAt(3) : new DecimalValue(0L, 2));
			open = DatabaseSession.getInstance().firstRecord(closings, fields, values, true);
		}
		if (openEditor) MenuActions.showRecordEditorFor((AttachmentBaseTable) closings, open);
	}

	/**
	 * Closes the open cash count of the cash box: dates it today, works out its collections,
	 * payments and transfers (CashClosing.refreshWith) and shows it for the count.
	 */
	public static void closeCashBox(LongValue cashBoxId) {
		CashClosing closings = CashClosing.getInstance();
		LongValue open = null;
		for (Vector row : closingsOf(cashBoxId)) {
			if (((CalendarDate) row.elementAt(2)).isUnset()) open = (LongValue) row.elementAt(0);
		}
		if (open == null) {
			Dialogs.showError(Messages.format("noExisteNingunaFichaDe1", new String[]{Messages.get("arqueoDeCaja")}));
			return;
		}
		Vector fields = new Vector();
		fields.add(closings.getField(1));
		Vector values = new Vector();
		values.add(new CalendarDate(true));
		DatabaseSession.getInstance().updateValues(closings, open, fields, values);
		Vector record = new Vector();
		record.add(open);
		closings.refreshWith(DatabaseSession.getInstance(), record, 0, 0, null, null);
		MenuActions.showRecordEditorFor((AttachmentBaseTable) closings, open);
	}

	/** The cash counts of a cash box: id, opening date, closing date and what was left in it. */
	private static Vector<Vector> closingsOf(LongValue cashBoxId) {
		CashClosing closings = CashClosing.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(closings.getKeyField()));
		columns.add(new FilterCondition(closings.getField(0)));
		columns.add(new FilterCondition(closings.getField(1)));
		columns.add(new FilterCondition(closings.getField(7)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(closings.getField(3)), cashBoxId));
		return DatabaseSession.getInstance().queryFromStart(closings, columns, filters);
	}
}
