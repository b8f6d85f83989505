package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.InvoiceParams;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.CashFlowPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.TreeMap;
import java.util.Vector;

/**
 * The treasury control window (the menus' TreasuryControl). Its view is the CashFlowPanel. Mode 0
 * is the forecast (collections and payments still due, by day, month or year, with the running
 * balance), mode 1 the bank reconciliation (the statement lines of the chosen financial products
 * against the ledger lines they are linked to), mode 2 the cash control (the open or last cash
 * count of the chosen cash box), mode 3 the statement of an account (its ledger lines with the
 * running balance) and mode 4 the payment of purchase and expense invoices still unpaid.
 */
public class TreasuryReportPanel extends ActionWindow {

	/** The window's view. */
	public CashFlowPanel panel;
	/** This window, for the handlers of the view that refresh it. */
	public final TreasuryReportPanel self = this;
	/** The accounting account whose ledger lines the statement and the reconciliation use. */
	public LongValue selection;
	/** Balance of the account at the end of the last statement shown. */
	public DecimalValue currentAmount = new DecimalValue(0L, 2);
	int mode;

	public TreasuryReportPanel(int mode) {
		super(5);
		this.mode = mode;
		panel = new CashFlowPanel(this);
		owner = panel.toolBar;
		panel.addChild(modeView(), "Center");
		// A reload button (also F5) in the view's toolbar, then the first load.
		Vector names = new Vector();
		names.add("recargar.png");
		Vector tips = new Vector();
		tips.add(Messages.get("recargar") + " (F5)");
		Vector actions = new Vector();
		actions.add((java.awt.event.ActionListener) _ -> refresh());
		// Invoice payment: a button that pays the invoices checked in its table.
		if (mode == 4) {
			names.add("pagos.png");
			tips.add(Messages.format("generar1", new String[]{Messages.get("pagos")}));
			actions.add((java.awt.event.ActionListener) _ -> payCheckedInvoices());
		}
		panel.addButtons(names, tips, actions);
		bindF5();
		refresh();
	}

	/** The part of the view that shows this mode's figures, placed under the filters. */
	private ComponentPanel modeView() {
		switch (mode) {
		case 1:
			return panel.reconciliationPanel;
		case 2:
			return panel.summaryTabs;
		case 3:
			return panel.movementsTable;
		case 4:
			return panel.groupTabs;
		default:
			return panel.summaryTable;
		}
	}

	@Override
	public WatermarkedPanel getPanel() {
		return panel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		panel.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		panel.setVisible(visible);
	}

	@Override
	public void setSource(ComponentPanel source) {
		panel.toolBar.addChild(source);
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
		refresh();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		panel.setEditable(!readOnly);
	}

	/**
	 * Shows the window for one financial product (MenuActions.showTreasuryControlFor, from the
	 * product record's bank reconciliation): its code becomes the view's product filter, then the
	 * figures are read again.
	 */
	public void setPeriod(NumericValue bankCode) {
		panel.bankCombo.setValue2(bankCode);
		refresh();
	}

	/** The accounting chosen in the view changed: its statement account is chosen again. */
	public void applyDefaultSeries() {
		selection = null;
		refresh();
	}

	/**
	 * Undoes the reconciliation of the bank statement lines selected in the reconciliation table:
	 * their link to a ledger line (field 13) is cleared.
	 */
	public void unlinkCobro() {
		Vector fields = new Vector();
		fields.add(BankStatementLine.getInstance().getField(13));
		for (Vector<Value> row : panel.reconciliationTable.getSelectedRows()) {
			Vector values = new Vector();
			values.add(new LongValue(0L));
			DatabaseSession.getInstance().updateValues(BankStatementLine.getInstance(), (LongValue) row.elementAt(0), fields, values);
		}
		refresh();
	}

	/**
	 * Generates the payments of the purchase (C) and expense (G) invoices checked in the payables
	 * table, with the options the user gives, as the purchase control does; then reads them again.
	 */
	public void payCheckedInvoices() {
		Vector purchases = new Vector();
		Vector expenses = new Vector();
		for (Vector<Value> row : panel.payablesTable.getCheckedRows())
			("C".equals(row.elementAt(0).asText()) ? purchases : expenses).add(row.elementAt(1));
		if (purchases.isEmpty() && expenses.isEmpty()) return;
		InvoiceParams options = CashBoxOperations.askPaymentOptions(true);
		CashBoxOperations.generatePayments(purchases, options, _ -> refresh());
		CashBoxOperations.generatePurchasePayments(expenses, options, _ -> refresh());
	}

	/** The two dates of the view's date filter (either may be unset). */
	private CalendarDate[] dateRange() {
		Vector range = panel.dateFilter.getFields();
		return new CalendarDate[]{(CalendarDate) ((BaseField) range.elementAt(0)).getValue(), (CalendarDate) ((BaseField) range.elementAt(1)).getValue()};
	}

	private static boolean inRange(CalendarDate date, CalendarDate[] range) {
		return !(range[0] != null && !range[0].isUnset() && date.compareTo(range[0]) < 0)
				&& !(range[1] != null && !range[1].isUnset() && date.compareTo(range[1]) > 0);
	}

	@Override
	public void refresh() {
		switch (mode) {
		case 0:
			refreshForecast();
			break;
		case 1:
			refreshReconciliation();
			break;
		case 2:
			refreshCash();
			break;
		case 3:
			refreshStatement();
			break;
		case 4:
			refreshPayables();
			break;
		default:
			break;
		}
	}

	/**
	 * Forecast, by due date grouped by day, month or year: the collections and payments still
	 * pending (situation 1 or 2, amount field 6, due date field 4), and what the sales and
	 * purchase invoices still lack by their planned collection or payment date; with "include
	 * forecasts", what the sales and purchase orders not yet fully served still lack (and with
	 * "include unformalized", the quotes still pending) by their planned date; and the VAT to
	 * settle for each quarter not yet due (output VAT of the sales invoices less input VAT of the
	 * purchase invoices, due in the month after the quarter). Each period gets its
	 * balance and the running total.
	 */
	private void refreshForecast() {
		CalendarDate[] range = dateRange();
		TreeMap<String, long[]> periods = new TreeMap<>();
		int scale = 2;
		// Per source: table, date field, amount field, paid field (-1: none), situation field.
		Object[][] sources = {
			{CollectionsList.getInstance(), 4, 6, -1, 8},
			{PaymentTable.getInstance(), 4, 6, -1, 8},
			{InvoiceListView.getInvoiceView(), 67, 21, 66, 65},
			{PurchaseInvoice.getInstance(), 42, 21, 41, 40}};
		for (int side = 0; side < sources.length; side++) {
			Section table = (Section) sources[side][0];
			int paidField = (Integer) sources[side][3];
			Vector columns = new Vector();
			columns.add(new FilterCondition(table.getField((Integer) sources[side][1])));
			columns.add(new FilterCondition(table.getField((Integer) sources[side][2])));
			if (paidField >= 0) columns.add(new FilterCondition(table.getField(paidField)));
			Vector conditions = new Vector();
			Vector pending = new Vector();
			pending.add(new LongValue(1L));
			pending.add(new LongValue(2L));
			conditions.add(new FilterNode(new FilterCondition(table.getField((Integer) sources[side][4])), pending));
			for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(table, columns, conditions)) {
				CalendarDate due = (CalendarDate) row.elementAt(0);
				if (due == null || due.isUnset() || !inRange(due, range)) continue;
				DecimalValue amount = ((DecimalValue) row.elementAt(1)).copy();
				if (paidField >= 0) amount.subtract((DecimalValue) row.elementAt(2));
				scale = amount.getScale();
				addToPeriod(periods, due, side, amount.getAmount());
			}
		}
		if (panel.includeForecastsCheck.isChecked()) {
			// Orders: traceability situation (field 65 of sales orders, 40 of purchase orders) not
			// yet "yes", and not cancelled (situation 2); what they lack is the total less what
			// was collected or paid on account.
			addOrders(periods, range, OrderDocument.getStandardInstance(), 65, 67, 4);
			addOrders(periods, range, PurchaseOrderDocument.getInstance(), 40, 41, 5);
			if (panel.includeUnformalizedCheck.isChecked()) {
				addOrders(periods, range, BudgetDocument.getStandardInstance(), -1, 65, 4);
				addOrders(periods, range, PurchaseBudgetDocument.getInstance(), -1, -1, 5);
			}
		}
		addTaxes(periods, range);
		Vector rows = new Vector();
		long accumulated = 0L;
		for (String key : periods.keySet()) {
			long[] sums = periods.get(key);
			long balance = sums[0] - sums[1] + sums[2] - sums[3] + sums[4] - sums[5] - sums[6];
			accumulated += balance;
			Vector row = new Vector();
			row.add(new TextValue(key));
			for (long sum : sums) {
				row.add(new DecimalValue(sum, scale));
			}
			row.add(new DecimalValue(balance, scale));
			row.add(new DecimalValue(accumulated, scale));
			rows.add(row);
		}
		panel.summaryTable.setRows(rows);
	}

	/** Adds an amount to one column of the period (day, month or year, as chosen) of a date. */
	private void addToPeriod(TreeMap<String, long[]> periods, CalendarDate date, int column, long amount) {
		String key = panel.daysRadio.isSelected() ? date.toIsoDateString()
				: panel.yearsRadio.isSelected() ? String.valueOf(date.getYear())
				: String.format("%04d-%02d", date.getYear(), date.getMonth());
		periods.computeIfAbsent(key, _ -> new long[7])[column] += amount;
	}

	/**
	 * Adds to the forecast column the documents of a sales or purchase order (or quote) table
	 * still to be served: situation pending, accepted, in progress or being served (field 16),
	 * and, when the table has one, traceability situation not "yes". Each counts its total (field
	 * 21) less the amount collected or paid on account (when the table has that field) on its
	 * planned date (field 18), else its date (field 1).
	 */
	private void addOrders(TreeMap<String, long[]> periods, CalendarDate[] range, Section table, int traceField, int paidField, int column) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getField(1)));
		columns.add(new FilterCondition(table.getField(18)));
		columns.add(new FilterCondition(table.getField(21)));
		columns.add(new FilterCondition(table.getField(paidField >= 0 ? paidField : 21)));
		Vector conditions = new Vector();
		Vector open = new Vector();
		for (long situation : traceField >= 0 ? new long[]{1L, 3L, 4L, 5L} : new long[]{1L}) {
			open.add(new LongValue(situation));
		}
		conditions.add(new FilterNode(new FilterCondition(table.getField(16)), open));
		if (traceField >= 0) {
			Vector untraced = new Vector();
			untraced.add(new LongValue(1L));
			untraced.add(new LongValue(2L));
			conditions.add(new FilterNode(new FilterCondition(table.getField(traceField)), untraced));
		}
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(table, columns, conditions)) {
			CalendarDate planned = (CalendarDate) row.elementAt(1);
			CalendarDate when = planned == null || planned.isUnset() ? (CalendarDate) row.elementAt(0) : planned;
			if (when == null || when.isUnset() || !inRange(when, range)) continue;
			long amount = ((DecimalValue) row.elementAt(2)).getAmount();
			if (paidField >= 0) amount -= ((DecimalValue) row.elementAt(3)).getAmount();
			addToPeriod(periods, when, column, amount);
		}
	}

	/**
	 * Adds to the taxes column the VAT of each quarter whose settlement is not yet due: the VAT of
	 * the sales invoices of the quarter less that of the purchase invoices (field 20, by invoice
	 * date, field 1), on the 20th of the month after the quarter (the 30th of January for the
	 * last one).
	 */
	private void addTaxes(TreeMap<String, long[]> periods, CalendarDate[] range) {
		TreeMap<String, Long> quarters = new TreeMap<>();
		CalendarDate today = new CalendarDate(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()));
		Section[] invoices = {InvoiceListView.getInvoiceView(), PurchaseInvoice.getInstance()};
		for (int side = 0; side < invoices.length; side++) {
			Vector columns = new Vector();
			columns.add(new FilterCondition(invoices[side].getField(1)));
			columns.add(new FilterCondition(invoices[side].getField(20)));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(invoices[side].getField(1)), today.addMonths(-4), 3));
			for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(invoices[side], columns, conditions)) {
				CalendarDate date = (CalendarDate) row.elementAt(0);
				if (date == null || date.isUnset()) continue;
				int quarterEnd = ((date.getMonth() - 1) / 3 + 1) * 3;
				CalendarDate due = new CalendarDate(String.format("%02d-%02d-%04d", quarterEnd == 12 ? 30 : 20, quarterEnd % 12 + 1, date.getYear() + (quarterEnd == 12 ? 1 : 0)));
				if (due.compareTo(today) < 0) continue;
				long vat = ((DecimalValue) row.elementAt(1)).getAmount();
				quarters.merge(due.toIsoDateString(), side == 0 ? vat : -vat, Long::sum);
			}
		}
		for (String due : quarters.keySet()) {
			CalendarDate date = new CalendarDate(due);
			if (inRange(date, range)) addToPeriod(periods, date, 6, quarters.get(due));
		}
	}

	/**
	 * Whether a code is one of those typed in a code list ("1, 4, 7-9"; a leading "!" excludes
	 * them). An empty list takes every code.
	 */
	private static boolean inCodeList(String code, String list) {
		String text = list.trim();
		boolean exclude = text.startsWith("!");
		if (exclude) text = text.substring(1);
		if (text.isEmpty()) return true;
		boolean found = false;
		for (String token : text.split(",")) {
			String[] range = token.trim().split("-", 2);
			found |= range.length == 1 ? range[0].trim().equals(code.trim())
					: compareCodes(code.trim(), range[0].trim()) >= 0 && compareCodes(code.trim(), range[1].trim()) <= 0;
		}
		return found != exclude;
	}

	/** Orders two codes by number when both are numeric, else as text. */
	private static int compareCodes(String a, String b) {
		if (a.matches("\\d+") && b.matches("\\d+")) return new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
		return a.compareTo(b);
	}

	/**
	 * Bank reconciliation: the statement lines of the financial products chosen in the view, in the
	 * date range and ordered by operation date, each with its amount, the amount of the ledger line
	 * it is linked to (field 13), the difference and the running difference. The status radios keep
	 * the pending lines (not linked), the reconciled ones (linked, no difference) or those linked
	 * with a difference.
	 */
	private void refreshReconciliation() {
		Section bank = BankStatementLine.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(bank.getKeyField()));
		columns.add(new FilterCondition(FinancialProductTable.instance().getAuxiliaryField(), new FilterList((ListField) bank.getField(0), Boolean.TRUE)));
		columns.add(new FilterCondition(bank.getField(2)));
		columns.add(new FilterCondition(bank.getField(10)));
		columns.add(new FilterCondition(bank.getField(13)));
		String products = panel.bankCombo.getSelectedValue().asText();
		CalendarDate[] range = dateRange();
		Vector lines = new Vector();
		Vector linked = new Vector();
		for (Vector line : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(bank, columns, new Vector())) {
			if (!inCodeList(((Value) line.elementAt(1)).asText(), products) || !inRange((CalendarDate) line.elementAt(2), range)) continue;
			lines.add(line);
			long ledgerLine = linkedLine(line);
			if (ledgerLine > 0) linked.add(new LongValue(ledgerLine));
		}
		lines.sort((a, b) -> ((CalendarDate) ((Vector) a).elementAt(2)).compareTo(((Vector) b).elementAt(2)));
		java.util.HashMap<Long, DecimalValue> ledgerAmounts = new java.util.HashMap<>();
		if (!linked.isEmpty()) {
			Section ledger = LedgerEntry.fromRegistry();
			Vector ledgerColumns = new Vector();
			ledgerColumns.add(new FilterCondition(ledger.getKeyField()));
			ledgerColumns.add(new FilterCondition(ledger.getField(4)));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(ledger.getKeyField()), linked));
			for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(ledger, ledgerColumns, conditions)) {
				ledgerAmounts.put(((LongValue) row.elementAt(0)).getLongValue(), (DecimalValue) row.elementAt(1));
			}
		}
		Vector rows = new Vector();
		long accumulated = 0L;
		for (Vector line : (Vector<Vector>) lines) {
			DecimalValue amount = (DecimalValue) line.elementAt(3);
			long ledgerLine = linkedLine(line);
			DecimalValue booked = ledgerAmounts.getOrDefault(ledgerLine, new DecimalValue(0L, amount.getScale()));
			long difference = amount.getAmount() - booked.getAmount();
			boolean keep = panel.pendingRadio.isSelected() ? ledgerLine <= 0
					: panel.reconciledRadio.isSelected() ? ledgerLine > 0 && difference == 0
					: panel.differenceRadio.isSelected() ? ledgerLine > 0 && difference != 0 : true;
			if (!keep) continue;
			accumulated += difference;
			Vector row = new Vector();
			row.add(line.elementAt(0));
			row.add(line.elementAt(2));
			row.add(amount);
			row.add(booked);
			row.add(new DecimalValue(accumulated, amount.getScale()));
			row.add(new DecimalValue(difference, amount.getScale()));
			rows.add(row);
		}
		panel.reconciliationTable.setRows(rows);
	}

	/** The ledger line a statement line read by refreshReconciliation is linked to (0: none). */
	private static long linkedLine(Vector line) {
		Object link = line.elementAt(4);
		Object id = link instanceof ReferenceValue ? ((ReferenceValue) link).getId() : link instanceof Value ? ((Value) link).getValue() : null;
		return id instanceof Number ? ((Number) id).longValue() : 0L;
	}

	/**
	 * Cash control: the open cash count of the first cash box chosen in the view (else its last
	 * one), worked out again while open (CashClosing.refreshWith); its previous balance, what was
	 * collected, paid, brought in and taken out, the theoretical balance, and those figures for
	 * each payment method.
	 */
	private void refreshCash() {
		CashClosing closings = CashClosing.getInstance();
		String boxes = panel.accountCombo.getSelectedValue().asText();
		LongValue box = null;
		Vector boxColumns = new Vector();
		boxColumns.add(new FilterCondition(CajaTable.getInstance().getKeyField()));
		boxColumns.add(new FilterCondition(CajaTable.getInstance().getAuxiliaryField()));
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(CajaTable.getInstance(), boxColumns, new Vector())) {
			if (box == null && inCodeList(((Value) row.elementAt(1)).asText(), boxes)) box = (LongValue) row.elementAt(0);
		}
		Vector rows = new Vector();
		if (box != null) {
			Vector columns = new Vector();
			columns.add(new FilterCondition(closings.getKeyField()));
			for (int f : new int[]{0, 1, 4, 12, 13, 16, 17}) {
				columns.add(new FilterCondition(closings.getField(f)));
			}
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(closings.getField(3)), box));
			Vector count = null;
			for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(closings, columns, conditions)) {
				boolean open = ((CalendarDate) row.elementAt(2)).isUnset();
				if (count == null || open || (!((CalendarDate) count.elementAt(2)).isUnset()
						&& ((CalendarDate) row.elementAt(1)).compareTo(count.elementAt(1)) > 0)) count = row;
			}
			if (count != null && ((CalendarDate) count.elementAt(2)).isUnset()) {
				Vector ids = new Vector();
				ids.add(count.elementAt(0));
				closings.refreshWith(DatabaseSession.getInstance(), ids, 0, 0, null, null);
				conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(closings.getKeyField()), (LongValue) count.elementAt(0)));
				count = (Vector) DatabaseSession.getInstance().queryFromStart(closings, columns, conditions).firstElement();
			}
			if (count != null) {
				DecimalValue theoretical = ((DecimalValue) count.elementAt(3)).copy();
				theoretical.add((DecimalValue) count.elementAt(4));
				theoretical.subtract((DecimalValue) count.elementAt(5));
				theoretical.add((DecimalValue) count.elementAt(6));
				theoretical.subtract((DecimalValue) count.elementAt(7));
				panel.openingDateField.setValue2((Value) count.elementAt(1));
				panel.previousBalanceField.setValue2((Value) count.elementAt(3));
				panel.collectedField.setValue2((Value) count.elementAt(4));
				panel.paidField.setValue2((Value) count.elementAt(5));
				panel.inflowField.setValue2((Value) count.elementAt(6));
				panel.outflowField.setValue2((Value) count.elementAt(7));
				panel.theoreticalBalanceField.setValue2(theoretical);
				// Per payment method: the totals the count keeps (closing, method, collections,
				// payments, in, out).
				Section methods = DatabaseSession.getInstance().sections.get(146);
				Vector methodColumns = new Vector();
				for (int f = 1; f <= 5; f++) {
					methodColumns.add(new FilterCondition(methods.getItem(f)));
				}
				Vector methodConditions = new Vector();
				methodConditions.add(new FilterNode(new FilterCondition(methods.getItem(0)), (LongValue) count.elementAt(0)));
				for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(methods, methodColumns, methodConditions)) {
					DecimalValue difference = ((DecimalValue) row.elementAt(1)).copy();
					difference.subtract((DecimalValue) row.elementAt(2));
					difference.add((DecimalValue) row.elementAt(3));
					difference.subtract((DecimalValue) row.elementAt(4));
					row.add(difference);
					rows.add(row);
				}
			}
		}
		panel.paymentMethodTable.setRows(rows);
	}

	/**
	 * Statement of the selected account: its ledger lines in the date range, ordered by date,
	 * debit or credit by the sign of the amount, with the running balance.
	 */
	private void refreshStatement() {
		Vector rows = new Vector();
		long balance = 0L;
		int scale = 2;
		selection = productAccount();
		if (selection != null) {
			Section lines = LedgerEntry.fromRegistry();
			FilterList journal = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
			Vector columns = new Vector();
			columns.add(new FilterCondition(lines.getKeyField()));
			columns.add(new FilterCondition(JournalEntries.getInstance().getField(1), journal));
			columns.add(new FilterCondition(JournalEntries.getInstance().getField(5), journal));
			columns.add(new FilterCondition(lines.getField(3)));
			columns.add(new FilterCondition(lines.getField(4)));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(lines.getField(1)), selection));
			Vector read = new Vector(DatabaseSession.getInstance().queryFromStart(lines, columns, conditions));
			read.sort((a, b) -> ((CalendarDate) ((Vector) a).elementAt(1)).compareTo(((Vector) b).elementAt(1)));
			CalendarDate[] range = dateRange();
			for (Vector line : (Vector<Vector>) read) {
				DecimalValue amount = (DecimalValue) line.elementAt(4);
				scale = amount.getScale();
				balance += amount.getAmount();
				if (!inRange((CalendarDate) line.elementAt(1), range)) continue;
				Vector row = new Vector();
				row.add(line.elementAt(0));
				row.add(line.elementAt(1));
				row.add(new TextValue(""));
				row.add(line.elementAt(2));
				row.add(line.elementAt(3));
				row.add(new DecimalValue(amount.getAmount() > 0 ? amount.getAmount() : 0L, scale));
				row.add(new DecimalValue(amount.getAmount() < 0 ? -amount.getAmount() : 0L, scale));
				row.add(new DecimalValue(balance, scale));
				rows.add(row);
			}
		}
		currentAmount = new DecimalValue(balance, scale);
		panel.movementsTable.setRows(rows);
	}

	/**
	 * The account of the accounting chosen in the view whose code is the accounting account of the
	 * first financial product chosen in the view (null: none).
	 */
	private LongValue productAccount() {
		ReferenceValue accounting = panel.accountSelector.getSelection();
		if (accounting == null || accounting.isEmpty2()) return null;
		String products = panel.bankCombo.getSelectedValue().asText();
		Vector columns = new Vector();
		columns.add(new FilterCondition(FinancialProductTable.instance().getAuxiliaryField()));
		columns.add(new FilterCondition(FinancialProductTable.instance().getField(14)));
		for (Vector product : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(FinancialProductTable.instance(), columns, new Vector())) {
			String code = ((Value) product.elementAt(1)).asText().trim();
			if (code.isEmpty() || !inCodeList(((Value) product.elementAt(0)).asText(), products)) continue;
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), accounting.getKey()));
			conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(code)));
			Vector found = DatabaseSession.getInstance().queryIndexedDefault(AccountTable.getInstance(), conditions, 1);
			if (found != null && !found.isEmpty()) return (LongValue) found.firstElement();
		}
		return null;
	}

	/**
	 * Invoice payment: the purchase and expense invoices of the company not fully paid, with what
	 * they lack, their payment method and planned payment date.
	 */
	private void refreshPayables() {
		Vector rows = new Vector();
		addPayables(rows, "C", PurchaseInvoice.getInstance(), 3, 21, 41, 6, 42);
		addPayables(rows, "G", (Section) ExpenseInvoiceTable.getInstance(), 2, 12, 14, 4, 10);
		panel.payablesTable.setRows(rows);
	}

	/** Adds the unpaid invoices of one table as rows of the payables table. */
	private void addPayables(Vector rows, String type, Section table, int partyField, int totalField, int paidField, int methodField, int plannedField) {
		CalendarDate[] range = dateRange();
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getKeyField()));
		columns.add(new FilterCondition(table.getField(0)));
		columns.add(new FilterCondition(table.getField(1)));
		columns.add(new FilterCondition(table.getField(partyField)));
		columns.add(new FilterCondition(table.getField(totalField)));
		columns.add(new FilterCondition(table.getField(paidField)));
		columns.add(new FilterCondition(table.getField(methodField)));
		columns.add(new FilterCondition(table.getField(plannedField)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(Series.getInstance().getField(0),
				new FilterList((ListField) table.getField(0), Boolean.TRUE)), CompanySelector.getGlobalCompany()));
		for (Vector invoice : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(table, columns, conditions)) {
			DecimalValue rest = ((DecimalValue) invoice.elementAt(4)).copy();
			rest.subtract((DecimalValue) invoice.elementAt(5));
			if (rest.getAmount() == 0 || !inRange((CalendarDate) invoice.elementAt(2), range)) continue;
			Vector row = new Vector();
			row.add(new TextValue(type));
			row.add(invoice.elementAt(0));
			row.add(invoice.elementAt(1));
			row.add(new TextValue(((Value) invoice.elementAt(0)).asText()));
			row.add(invoice.elementAt(2));
			row.add(invoice.elementAt(3));
			row.add(new TextValue(""));
			row.add(invoice.elementAt(4));
			row.add(invoice.elementAt(5));
			row.add(rest);
			row.add(invoice.elementAt(6));
			row.add(invoice.elementAt(7));
			row.add(new TextValue(""));
			rows.add(row);
		}
	}
}
