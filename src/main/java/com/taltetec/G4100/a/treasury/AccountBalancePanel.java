package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.LedgerReportPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The accounting control window (the menus' AccountingControl): posting of the documents not yet
 * posted, grouped by kind, with the popups of this package posting each group; the filters the
 * menus open it with; and the opening entry of a fiscal year from the balances of the previous
 * one. Its view is the LedgerReportPanel, whose mode follows the menus' (0 posting, 1 ledger
 * statement, 4 monthly summary, 5 trial balance, 7 opening, 8 journal ...).
 */
public class AccountBalancePanel extends ActionWindow {

	/** The window's view. */
	public LedgerReportPanel model;
	/** The tab the window shows (1 posting ... 7 opening ...). */
	public int mode;

	// Keys of the records still to post, one list per kind of document. Several names stand for
	// the same list: each popup of this package reads the group under its own name.
	/** Sales invoices. */
	public Vector accountRows2 = new Vector();
	/** Sales invoices (adjustment popup). */
	public Vector cachedRows = accountRows2;
	/** Collections. */
	public Vector entries = new Vector();
	/** Collections (unposted entries popup). */
	public Vector group2Filtered = entries;
	/** Collection remittances. */
	public Vector footerRows = new Vector();
	public Vector closingRows = footerRows;
	/** Payments (the fifth row, "Pagos"). */
	public Vector group5Filtered = new Vector();
	public Vector creditRows = group5Filtered;
	/** Purchase invoices. */
	public Vector debitRows = new Vector();
	public Vector detailRows = debitRows;
	/** Payment remittances. */
	public Vector group6Filtered = new Vector();
	public Vector balanceRows = group6Filtered;
	/** Expense invoices. */
	public Vector group7Base = new Vector();
	public Vector group7Filtered = group7Base;
	/** Fiscal amortizations. */
	public Vector group8Base = new Vector();
	public Vector group8Filtered = group8Base;
	/** Accounting amortizations. */
	public Vector group9Base = new Vector();
	public Vector group9Filtered = group9Base;
	/** Transfers between cash boxes and banks. */
	public Vector group10Base = new Vector();
	public Vector group10Filtered = group10Base;
	/** Labour expenses. */
	public Vector group11Base = new Vector();
	public Vector columnRows = group11Base;
	/** Financial expenses. */
	public Vector group12Base = new Vector();
	public Vector group12Filtered = group12Base;

	/** The accounting (fiscal year) the window works on. */
	ReferenceValue accounting;
	/** Extra conditions the menus opened the window with, applied to the journal lists. */
	Vector filters = new Vector();

	public AccountBalancePanel(int mode) {
		super(4);
		this.mode = mode;
		model = new LedgerReportPanel(this);
		accounting = model.companySelector.getSelection();
		// The closing tab (mode 9) lists the accounts to regularize or to close, as these radios
		// choose; entering the tab runs the first of these listeners.
		model.regularizationRadio.addActionListener4(_ -> showClosing());
		model.closingRadio.addActionListener4(_ -> showClosing());
		// Each pending counter of the posting tab opens its group's popup: go to the records, or post them.
		model.invoicesCreditTotal.addMouseListener2(new OpenEntriesMenuListener(this, goTo(InvoiceListView.getInvoiceView(), accountRows2)));
		model.collectionsCreditTotal.addMouseListener2(new UnpostedEntriesMenuListener(this, goTo(CollectionsList.getInstance(), group2Filtered)));
		model.paymentsCreditTotalPlaceholder.addMouseListener2(new SettledEntriesMenuListener(this, goTo(CollectionRemittance.findInstance(), footerRows)));
		model.paymentsCreditTotal.addMouseListener2(new CreditsMenuListener(this, goTo(PaymentTable.getInstance(), creditRows)));
		model.purchaseInvoicesCreditTotal.addMouseListener2(new CreditEntriesMenuListener(this, goTo(PurchaseInvoice.getInstance(), detailRows)));
		model.paymentBatchCreditTotal.addMouseListener2(new PagesMenuListener(this, goTo(PaymentRemittance.getInstance(), group6Filtered)));
		model.expenseInvoicesCreditTotal.addMouseListener2(new ReversalsMenuListener(this, goTo((Section) ExpenseInvoiceTable.getInstance(), group7Filtered)));
		model.fiscalAmortizationCreditTotal.addMouseListener2(new PlanMenuListener(this, goTo(com.taltetec.G4100.tables.FiscalAmortizationLineTable.getInstance(), group8Filtered)));
		model.accountingAmortizationCreditTotal.addMouseListener2(new SummaryMenuListener(this, goTo(com.taltetec.G4100.tables.AccountingAmortizationLineTable.getInstance(), group9Filtered)));
		model.transfersCreditTotal.addMouseListener2(new PendingEntriesMenuListener(this, goTo(TrasvaseTable.getInstance(), group10Base)));
		model.laborExpensesCreditTotal.addMouseListener2(new DraftEntriesMenuListener(this, goTo(LaborExpense.getInstance(), group11Base)));
		model.financialExpensesCreditTotal.addMouseListener2(new ClosedEntriesMenuListener(this, goTo(BankEntryTable.getInstance(), group12Base)));
		model.setMode(mode);
	}

	/** Opens the table's listing on the records of a group. */
	private static ActionListener goTo(Section table, Vector keys) {
		return _ -> {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(table.getKeyField()), new Vector(keys)));
			MenuActions.showListing(table, filters);
		};
	}

	@Override
	public WatermarkedPanel getPanel() {
		return model;
	}

	@Override
	public void setEnabled(boolean enabled) {
		model.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		model.setVisible(visible);
	}

	@Override
	public void setSource(ComponentPanel source) {
		model.filterBar.addChild(source);
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
		model.setMode(mode);
		refresh();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		model.setEditable(!readOnly);
	}

	/** Chooses the accounting (fiscal year) the window works on. */
	public void selectAccount(ReferenceValue accounting) {
		this.accounting = accounting;
		model.companySelector.setSelection(accounting);
	}

	/** The accounting chooser changed: take its accounting and reload. */
	public void refresh2() {
		accounting = model.companySelector.getSelection();
		refresh();
	}

	/**
	 * Reloads the lists of records still to post: those of the accounting's company whose posted
	 * mark is off and whose date falls in the date range (when one is given).
	 */
	@Override
	public void refresh() {
		if (accounting == null || accounting.isEmpty2()) return;
		CalendarDate since = null, until = null;
		if (model.dateRangeSelector != null) {
			Vector range = ((BasePanel) model.dateRangeSelector).getFields();
			since = (CalendarDate) ((com.taltetec.G4100.ui.field.BaseField) range.elementAt(0)).getValue();
			until = (CalendarDate) ((com.taltetec.G4100.ui.field.BaseField) range.elementAt(1)).getValue();
		}
		switch (mode) {
		case 1:
			showStatement(since, until);
			return;
		case 3:
			showBudget(since, until);
			return;
		case 4:
			showMonthlySummary(since, until);
			return;
		case 5:
			showTrialBalance(since, until);
			return;
		case 6:
			showMonthlyEvolution(since, until);
			return;
		case 8:
			showJournal(since, until);
			return;
		case 10:
			showMonthlyResult(since, until);
			return;
		case 9:
			showClosing();
			return;
		case 7:
			showOpening();
			return;
		default:
			break;
		}
		Vector company = new Vector();
		company.add(new FilterCondition(AccountingTable.getInstance().getField(0)));
		Vector read = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), company, accounting.getKey());
		LongValue companyKey = read == null || read.isEmpty() ? null : ((ReferenceValue) read.firstElement()).getKey();

		load(accountRows2, InvoiceListView.getInvoiceView(), companyKey, since, until);
		load(entries, CollectionsList.getInstance(), companyKey, since, until);
		load(footerRows, CollectionRemittance.findInstance(), companyKey, since, until);
		load(group5Filtered, PaymentTable.getInstance(), companyKey, since, until);
		load(debitRows, PurchaseInvoice.getInstance(), companyKey, since, until);
		load(group6Filtered, PaymentRemittance.getInstance(), companyKey, since, until);
		load(group7Base, (Section) ExpenseInvoiceTable.getInstance(), companyKey, since, until);
		load(group10Base, TrasvaseTable.getInstance(), null, since, until);
		load(group11Base, LaborExpense.getInstance(), companyKey, since, until);
		load(group12Base, BankEntryTable.getInstance(), companyKey, since, until);
		load(group8Base, com.taltetec.G4100.tables.FiscalAmortizationLineTable.getInstance(), null, since, until);
		load(group9Base, com.taltetec.G4100.tables.AccountingAmortizationLineTable.getInstance(), null, since, until);
		model.pendingAmountField.setText(Messages.get("contabilidad") + ": " + (accountRows2.size() + entries.size() + footerRows.size() + group5Filtered.size()
				+ debitRows.size() + group6Filtered.size() + group7Base.size() + group8Base.size() + group9Base.size()
				+ group10Base.size() + group11Base.size() + group12Base.size()));
		model.invoicesCreditTotal.setText(String.valueOf(accountRows2.size()));
		model.collectionsCreditTotal.setText(String.valueOf(entries.size()));
		model.paymentsCreditTotalPlaceholder.setText(String.valueOf(footerRows.size()));
		model.paymentsCreditTotal.setText(String.valueOf(group5Filtered.size()));
		model.purchaseInvoicesCreditTotal.setText(String.valueOf(debitRows.size()));
		model.paymentBatchCreditTotal.setText(String.valueOf(group6Filtered.size()));
		model.expenseInvoicesCreditTotal.setText(String.valueOf(group7Base.size()));
		model.fiscalAmortizationCreditTotal.setText(String.valueOf(group8Base.size()));
		model.accountingAmortizationCreditTotal.setText(String.valueOf(group9Base.size()));
		model.transfersCreditTotal.setText(String.valueOf(group10Base.size()));
		model.laborExpensesCreditTotal.setText(String.valueOf(group11Base.size()));
		model.financialExpensesCreditTotal.setText(String.valueOf(group12Base.size()));
	}

	/** Whether a date is unset or falls outside the range (either bound may be unset). */
	private static boolean outside(CalendarDate date, CalendarDate since, CalendarDate until) {
		if (date == null || date.isUnset()) return true;
		return since != null && !since.isUnset() && date.compareTo(since) < 0
				|| until != null && !until.isUnset() && date.compareTo(until) > 0;
	}

	/** The code of an account as a ledger line reads it (its reference's code). */
	private static String accountCode(Object account) {
		return account instanceof ReferenceValue ? ((ReferenceValue) account).getRange().asText() : ((Value) account).asText();
	}

	/**
	 * The ledger lines of the chosen accounting, with the conditions of one of the view's filter
	 * panels applied through the lines' join (byAccounts: the accounts panel, else the journal
	 * entries panel). Each row holds: line key, entry date, entry number, account, concept,
	 * comment, amount (positive debit, negative credit) and entry key. Ordered by date, entry
	 * number and position.
	 */
	private Vector<Vector> ledgerLines(boolean byAccounts) {
		Section lines = LedgerEntry.fromRegistry();
		FilterList journal = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
		Vector columns = new Vector();
		columns.add(new FilterCondition(lines.getKeyField()));
		columns.add(new FilterCondition(JournalEntries.getInstance().getField(1), journal));
		columns.add(new FilterCondition(JournalEntries.getInstance().getAuxiliaryField(), journal));
		columns.add(new FilterCondition(lines.getField(1)));
		columns.add(new FilterCondition(lines.getField(2)));
		columns.add(new FilterCondition(lines.getField(3)));
		columns.add(new FilterCondition(lines.getField(4)));
		columns.add(new FilterCondition(lines.getField(0)));
		columns.add(new FilterCondition(lines.getField(5)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0), journal), accounting.getKey()));
		if (byAccounts && model.accountsSelector != null) {
			conditions.addAll(model.accountsSelector.getFilteredRows(new FilterList((ListField) lines.getField(1), Boolean.TRUE)));
		} else if (!byAccounts && model.entriesSelector != null) {
			conditions.addAll(model.entriesSelector.getFilteredRows(journal.copy()));
		}
		Vector<Vector> read = new Vector<>(DatabaseSession.getInstance().queryFromStart(lines, columns, conditions));
		read.sort((a, b) -> {
			int byDate = ((CalendarDate) a.elementAt(1)).compareTo(b.elementAt(1));
			if (byDate != 0) return byDate;
			int byNumber = Long.compare(((NumericValue) a.elementAt(2)).getNumber(), ((NumericValue) b.elementAt(2)).getNumber());
			return byNumber != 0 ? byNumber : ((Value) a.elementAt(8)).compareTo(b.elementAt(8));
		});
		return read;
	}

	/** The debit and credit columns of an amount, at its scale. */
	private static void addDebitCredit(Vector row, DecimalValue amount) {
		row.add(new DecimalValue(amount.getAmount() > 0 ? amount.getAmount() : 0L, amount.getScale()));
		row.add(new DecimalValue(amount.getAmount() < 0 ? -amount.getAmount() : 0L, amount.getScale()));
	}

	/**
	 * Ledger statement (mode 1): the lines of the accounts chosen in the accounts panel, account by
	 * account and in date order, with the running balance of each account; the lines before the
	 * range only count towards that balance.
	 */
	private void showStatement(CalendarDate since, CalendarDate until) {
		boolean withEntry = model.showEntryCheck.isChecked();
		Vector<Vector> read = ledgerLines(true);
		read.sort((a, b) -> accountCode(a.elementAt(3)).compareTo(accountCode(b.elementAt(3))));
		Vector rows = new Vector();
		TreeMap<String, Long> balances = new TreeMap<>();
		for (Vector line : read) {
			DecimalValue amount = (DecimalValue) line.elementAt(6);
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (until != null && !until.isUnset() && date.compareTo(until) > 0) continue;
			long balance = balances.merge(accountCode(line.elementAt(3)), amount.getAmount(), Long::sum);
			if (outside(date, since, until)) continue;
			Vector row = new Vector();
			row.add(line.elementAt(0));
			row.add(date);
			if (withEntry) row.add(line.elementAt(2));
			row.add(line.elementAt(3));
			row.add(line.elementAt(4));
			row.add(line.elementAt(5));
			addDebitCredit(row, amount);
			row.add(new DecimalValue(balance, amount.getScale()));
			rows.add(row);
		}
		model.journalTable.setRows(rows);
	}

	/**
	 * Monthly summary (mode 4): for each month of the range, the debits and credits of the chosen
	 * accounts, the month's balance and the balance accumulated since the first month.
	 */
	private void showMonthlySummary(CalendarDate since, CalendarDate until) {
		TreeMap<String, long[]> months = new TreeMap<>();
		int scale = 2;
		for (Vector line : ledgerLines(true)) {
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (outside(date, since, until)) continue;
			DecimalValue amount = (DecimalValue) line.elementAt(6);
			scale = amount.getScale();
			long[] sums = months.computeIfAbsent(String.format("%04d-%02d", date.getYear(), date.getMonth()), _ -> new long[2]);
			sums[amount.getAmount() > 0 ? 0 : 1] += Math.abs(amount.getAmount());
		}
		Vector rows = new Vector();
		long accumulated = 0L;
		for (String month : months.keySet()) {
			long[] sums = months.get(month);
			accumulated += sums[0] - sums[1];
			Vector row = new Vector();
			row.add(new TextValue(Messages.monthName(Integer.parseInt(month.substring(5)) - 1) + " " + month.substring(0, 4)));
			row.add(new DecimalValue(sums[0], scale));
			row.add(new DecimalValue(sums[1], scale));
			row.add(new DecimalValue(sums[0] - sums[1], scale));
			row.add(new DecimalValue(accumulated, scale));
			rows.add(row);
		}
		model.journalTable.setRows(rows);
	}

	/**
	 * Trial balance (mode 5): for each chosen account, the balance it had before the range (as the
	 * opening debit or credit), its debits and credits in the range and its closing balance as a
	 * debit or credit. "With movements" keeps the accounts with lines in the range, "with
	 * balance" those whose closing balance is not zero.
	 */
	private void showTrialBalance(CalendarDate since, CalendarDate until) {
		TreeMap<String, Object[]> accounts = new TreeMap<>();
		int scale = 2;
		for (Vector line : ledgerLines(true)) {
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (until != null && !until.isUnset() && date.compareTo(until) > 0) continue;
			DecimalValue amount = (DecimalValue) line.elementAt(6);
			scale = amount.getScale();
			// opening, debit, credit, lines in the range
			long[] sums = (long[]) accounts.computeIfAbsent(accountCode(line.elementAt(3)), _ -> new Object[]{line.elementAt(3), new long[4]})[1];
			if (outside(date, since, until)) {
				sums[0] += amount.getAmount();
			} else {
				sums[amount.getAmount() > 0 ? 1 : 2] += Math.abs(amount.getAmount());
				sums[3]++;
			}
		}
		Vector rows = new Vector();
		for (Object[] account : accounts.values()) {
			long[] sums = (long[]) account[1];
			long closing = sums[0] + sums[1] - sums[2];
			if (model.withMovementsRadio.isSelected() && sums[3] == 0) continue;
			if (model.withBalanceRadio.isSelected() && closing == 0) continue;
			Vector row = new Vector();
			row.add(new TextValue(accountCode(account[0])));
			row.add(new TextValue(account[0] instanceof ReferenceValue ? ((ReferenceValue) account[0]).getTag().asText() : ""));
			row.add(new DecimalValue(Math.max(sums[0], 0L), scale));
			row.add(new DecimalValue(Math.max(-sums[0], 0L), scale));
			row.add(new DecimalValue(sums[1], scale));
			row.add(new DecimalValue(sums[2], scale));
			row.add(new DecimalValue(Math.max(closing, 0L), scale));
			row.add(new DecimalValue(Math.max(-closing, 0L), scale));
			rows.add(row);
		}
		model.journalTable.setRows(rows);
	}

	/**
	 * Journal (mode 8): every line of the entries chosen in the entries panel, in date and entry
	 * order, with its account, concept, comment, debit and credit.
	 */
	private void showJournal(CalendarDate since, CalendarDate until) {
		boolean withEntry = model.showEntryCheck.isChecked();
		Vector rows = new Vector();
		for (Vector line : ledgerLines(false)) {
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (outside(date, since, until)) continue;
			Vector row = new Vector();
			row.add(line.elementAt(0));
			row.add(date);
			if (withEntry) row.add(line.elementAt(2));
			row.add(new TextValue(""));
			row.add(line.elementAt(3));
			row.add(new TextValue(""));
			row.add(line.elementAt(4));
			row.add(line.elementAt(5));
			addDebitCredit(row, (DecimalValue) line.elementAt(6));
			rows.add(row);
		}
		model.journalTable.setRows(rows);
	}

	/** A percentage of two amounts, as an amount with two decimals (0 when the base is 0). */
	private static DecimalValue percent(long part, long base) {
		return new DecimalValue(base == 0L ? 0L : Math.round((double) part * 100000000d / base), 2);
	}

	/**
	 * Budget control (mode 3): for each month, the budget of the accounts chosen in the accounts
	 * panel (their monthly budget fields, 6 to 17 of the account), their balance in the month
	 * (debit less credit), the difference and its percentage of the budget, and the same figures
	 * accumulated since January.
	 */
	private void showBudget(CalendarDate since, CalendarDate until) {
		AccountTable accounts = AccountTable.getInstance();
		Vector columns = new Vector();
		for (int month = 6; month <= 17; month++) columns.add(new FilterCondition(accounts.getField(month)));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(accounts.getField(0)), accounting.getKey()));
		if (model.accountsSelector != null) conditions.addAll(model.accountsSelector.getCurrentFilter());
		long[] budget = new long[12], balance = new long[12];
		int scale = 2;
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(accounts, columns, conditions)) {
			for (int month = 0; month < 12; month++) {
				DecimalValue amount = (DecimalValue) row.elementAt(month);
				scale = amount.getScale();
				budget[month] += amount.getAmount();
			}
		}
		for (Vector line : ledgerLines(true)) {
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (outside(date, since, until)) continue;
			balance[date.getMonth() - 1] += ((DecimalValue) line.elementAt(6)).getAmount();
		}
		Vector rows = new Vector();
		long budgetSum = 0L, balanceSum = 0L;
		for (int month = 0; month < 12; month++) {
			budgetSum += budget[month];
			balanceSum += balance[month];
			Vector row = new Vector();
			row.add(new TextValue(Messages.monthName(month)));
			row.add(new DecimalValue(budget[month], scale));
			row.add(new DecimalValue(balance[month], scale));
			row.add(new DecimalValue(balance[month] - budget[month], scale));
			row.add(percent(balance[month], budget[month]));
			row.add(new DecimalValue(budgetSum, scale));
			row.add(new DecimalValue(balanceSum, scale));
			row.add(new DecimalValue(balanceSum - budgetSum, scale));
			row.add(percent(balanceSum, budgetSum));
			rows.add(row);
		}
		model.journalTable.setRows(rows);
	}

	/**
	 * Monthly result (mode 10): for each month of the accounting, the income (credit less debit
	 * of group 7), the expenses (debit less credit of group 6) and the result, in the monthly
	 * table, and the same figures accumulated since the first month in the accumulated table.
	 */
	private void showMonthlyResult(CalendarDate since, CalendarDate until) {
		TreeMap<String, long[]> months = new TreeMap<>();
		int scale = 2;
		for (Vector line : ledgerLines(false)) {
			CalendarDate date = (CalendarDate) line.elementAt(1);
			if (outside(date, since, until)) continue;
			String code = accountCode(line.elementAt(3));
			if (!code.startsWith("6") && !code.startsWith("7")) continue;
			DecimalValue amount = (DecimalValue) line.elementAt(6);
			scale = amount.getScale();
			long[] sums = months.computeIfAbsent(String.format("%04d-%02d", date.getYear(), date.getMonth()), _ -> new long[2]);
			if (code.startsWith("7")) sums[0] -= amount.getAmount();
			else sums[1] += amount.getAmount();
		}
		Vector<String> columns = new Vector<>();
		columns.add(Messages.get("fecha"));
		columns.add(Messages.get("ingresos"));
		columns.add(Messages.get("gastos"));
		columns.add(Messages.get("resultado"));
		model.journalTable.setColumns(columns, 0);
		model.accumulatedTable.setColumns(columns, 0);
		Vector monthly = new Vector(), accumulated = new Vector();
		long income = 0L, expenses = 0L;
		for (String month : months.keySet()) {
			long[] sums = months.get(month);
			income += sums[0];
			expenses += sums[1];
			TextValue name = new TextValue(Messages.monthName(Integer.parseInt(month.substring(5)) - 1) + " " + month.substring(0, 4));
			Vector row = new Vector();
			row.add(name);
			row.add(new DecimalValue(sums[0], scale));
			row.add(new DecimalValue(sums[1], scale));
			row.add(new DecimalValue(sums[0] - sums[1], scale));
			monthly.add(row);
			row = new Vector();
			row.add(name);
			row.add(new DecimalValue(income, scale));
			row.add(new DecimalValue(expenses, scale));
			row.add(new DecimalValue(income - expenses, scale));
			accumulated.add(row);
		}
		model.journalTable.setRows(monthly);
		model.accumulatedTable.setRows(accumulated);
	}

	/**
	 * Closing (mode 9): the accounts chosen in the accounts panel that still hold a balance in the
	 * accounting, the result accounts (groups 6 and 7) for the regularization or the balance-sheet
	 * accounts for the closing, listed in the accounts list with the window's filters.
	 */
	private void showClosing() {
		if (accounting == null || accounting.isEmpty2()) return;
		boolean regularization = model.regularizationRadio.isSelected2();
		TreeMap<String, Object[]> balances = new TreeMap<>();
		for (Vector line : ledgerLines(true)) {
			String code = accountCode(line.elementAt(3));
			if ((code.startsWith("6") || code.startsWith("7")) != regularization || !(line.elementAt(3) instanceof ReferenceValue)) continue;
			Object[] account = balances.computeIfAbsent(code, _ -> new Object[]{((ReferenceValue) line.elementAt(3)).getKey(), new long[1]});
			((long[]) account[1])[0] += ((DecimalValue) line.elementAt(6)).getAmount();
		}
		Vector keys = new Vector();
		for (Object[] account : balances.values()) {
			if (((long[]) account[1])[0] != 0L) keys.add(account[0]);
		}
		// No account has key 0: an empty choice lists nothing rather than every account.
		if (keys.isEmpty()) keys.add(new LongValue(0L));
		Vector conditions = new Vector(filters);
		conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getKeyField()), keys));
		model.reportPanel.setFilters(conditions);
	}

	/**
	 * Monthly evolution (mode 6): for each month of the date range (which reaches five years
	 * back), over the accountings of the same company, the balance of the accounts chosen in the
	 * accounts panel in that month, or with the TAM option their moving annual total (the sum of
	 * the twelve months ending there).
	 */
	private void showMonthlyEvolution(CalendarDate since, CalendarDate until) {
		Section lines = LedgerEntry.fromRegistry();
		FilterList journal = new FilterList((ListField) lines.getField(0), Boolean.TRUE);
		FilterList company = journal.copy();
		company.addCriterion((ListField) JournalEntries.getInstance().getField(0), Boolean.TRUE);
		Vector companyColumn = new Vector();
		companyColumn.add(new FilterCondition(AccountingTable.getInstance().getField(0)));
		Vector read = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), companyColumn, accounting.getKey());
		Vector columns = new Vector();
		columns.add(new FilterCondition(JournalEntries.getInstance().getField(1), journal));
		columns.add(new FilterCondition(lines.getField(4)));
		Vector conditions = new Vector();
		if (read != null && !read.isEmpty()) {
			conditions.add(new FilterNode(new FilterCondition(AccountingTable.getInstance().getField(0), company), (Value) read.firstElement()));
		} else {
			conditions.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0), journal.copy()), accounting.getKey()));
		}
		if (model.accountsSelector != null) {
			conditions.addAll(model.accountsSelector.getFilteredRows(new FilterList((ListField) lines.getField(1), Boolean.TRUE)));
		}
		TreeMap<Integer, Long> months = new TreeMap<>();
		int scale = 2;
		for (Vector line : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(lines, columns, conditions)) {
			CalendarDate date = (CalendarDate) line.elementAt(0);
			if (outside(date, since, until)) continue;
			DecimalValue amount = (DecimalValue) line.elementAt(1);
			scale = amount.getScale();
			months.merge(date.getYear() * 12 + date.getMonth() - 1, amount.getAmount(), Long::sum);
		}
		boolean movingTotal = model.amountRadio.isSelected2();
		Vector<String> header = new Vector<>();
		header.add(Messages.get("mes") + " / " + Messages.get("anio"));
		header.add(movingTotal ? model.amountRadio.getRadioButton().getText() : model.balancesRadio.getRadioButton().getText());
		model.journalTable.setColumns(header, 0);
		Vector rows = new Vector();
		if (!months.isEmpty()) {
			for (int month = months.firstKey(); month <= months.lastKey(); month++) {
				long value = 0L;
				if (movingTotal) {
					for (long sum : months.subMap(month - 11, true, month, true).values()) value += sum;
				} else {
					value = months.getOrDefault(month, 0L);
				}
				Vector row = new Vector();
				row.add(new TextValue(Messages.monthName(month % 12) + " " + (month / 12)));
				row.add(new DecimalValue(value, scale));
				rows.add(row);
			}
		}
		model.journalTable.setRows(rows);
	}

	/** The field of the table with the given column name, or null. */
	private static Field fieldNamed(Section table, String... names) {
		for (Field field : table.getItems()) {
			for (String name : names) {
				if (name.equals(field.getLabel())) return field;
			}
		}
		return null;
	}

	/**
	 * Fills target with the keys of the table's records not posted yet, of the company (through
	 * their series, when the table has one) and dated in the range.
	 */
	private static void load(Vector target, Section table, LongValue companyKey, CalendarDate since, CalendarDate until) {
		target.clear();
		Field posted = fieldNamed(table, "contabilizado", "contabilizada");
		Field date = fieldNamed(table, "fecha", "fecha_elaboracion");
		Field series = fieldNamed(table, "id_serie");
		if (posted == null) return;
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getKeyField()));
		columns.add(new FilterCondition(date != null ? date : table.getKeyField()));
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(posted), new BooleanValue(false)));
		if (series != null && companyKey != null) {
			conditions.add(new FilterNode(new FilterCondition(com.taltetec.G4100.tables.Series.getInstance().getField(0),
					new FilterList((ListField) series, Boolean.TRUE)), companyKey));
		}
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(table, columns, conditions)) {
			if (date != null && row.elementAt(1) instanceof CalendarDate) {
				CalendarDate when = (CalendarDate) row.elementAt(1);
				if (since != null && !since.isUnset() && when.compareTo(since) < 0) continue;
				if (until != null && !until.isUnset() && when.compareTo(until) > 0) continue;
			}
			target.add(row.elementAt(0));
		}
	}

	/** Keeps the journal lists to the entries of one record (the journal-entry key given). */
	public void filterByRecord(LongValue entry) {
		filterBy(JournalEntries.getInstance().getKeyField(), entry);
	}

	/** Keeps the journal lists to the entries of one account. */
	public void filterByAccount(LongValue account) {
		filterBy(LedgerEntry.fromRegistry().getField(1), account);
	}

	/** Keeps the journal lists to the entries of one record, on the given tab. */
	public void filterByRecordAndType(LongValue entry, int type) {
		mode = type;
		filterByRecord(entry);
	}

	/** Keeps the journal lists to one journal entry. */
	public void filterByEntry(LongValue entry) {
		filterByRecord(entry);
	}

	/** Keeps the journal lists to the entries of one document (its reference). */
	public void filterByDocument(LongValue document) {
		filterBy(JournalEntries.getInstance().getField(2), document);
	}

	/** Works on the given accounting, keeping the entries whose reference is the text given. */
	public void filterByReference(ReferenceValue accounting, TextValue reference) {
		selectAccount(accounting);
		filterBy(JournalEntries.getInstance().getField(2), reference);
	}

	/**
	 * Works on the given accounting with the criteria the menus pass: reference text, the two
	 * levels, the account range and the amount range.
	 */
	public void filterByCriteria(ReferenceValue accounting, TextValue reference, IntValue fromLevel, IntValue toLevel,
			TextValue fromAccount, TextValue toAccount, DecimalValue fromAmount, DecimalValue toAmount) {
		selectAccount(accounting);
		if (reference != null && !reference.asText().isEmpty()) filterBy(JournalEntries.getInstance().getField(2), reference);
		if (model.levelSpinner != null && toLevel != null) model.levelSpinner.setValue(toLevel);
		if (model.balanceFilter != null && fromAmount != null && toAmount != null) {
			Vector range = model.balanceFilter.getFields();
			((com.taltetec.G4100.ui.field.BaseField) range.elementAt(0)).setValue(fromAmount);
			((com.taltetec.G4100.ui.field.BaseField) range.elementAt(1)).setValue(toAmount);
		}
		if (fromAccount != null && !fromAccount.asText().isEmpty()) filterBy(LedgerEntry.fromRegistry().getField(1), fromAccount);
		if (toAccount != null && !toAccount.asText().isEmpty() && !toAccount.equals(fromAccount)) filterBy(LedgerEntry.fromRegistry().getField(1), toAccount);
	}

	/** Adds a condition to the journal lists and shows them again. */
	private void filterBy(Field field, Value value) {
		filters.add(new FilterNode(new FilterCondition(field), value));
		model.reportPanel.setFilters(filters);
	}

	/** The key a reference or key value holds (null when none). */
	private static LongValue keyOf(Object value) {
		LongValue key = value instanceof ReferenceValue ? ((ReferenceValue) value).getKey() : value instanceof LongValue ? (LongValue) value : null;
		return key == null || key.getLong() == 0L ? null : key;
	}

	/** Adds the amounts of the ledger lines the condition keeps (but those of skippedEntry) to each balance-sheet account's sum at slot. */
	private static void addBalances(TreeMap<String, Object[]> accounts, FilterNode condition, LongValue skippedEntry, int slot) {
		Section lines = LedgerEntry.fromRegistry();
		Vector columns = new Vector();
		columns.add(new FilterCondition(lines.getField(1)));
		columns.add(new FilterCondition(lines.getField(4)));
		columns.add(new FilterCondition(lines.getField(0)));
		Vector conditions = new Vector();
		conditions.add(condition);
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(lines, columns, conditions)) {
			String code = accountCode(row.elementAt(0));
			if (code.startsWith("6") || code.startsWith("7") || !(row.elementAt(0) instanceof ReferenceValue)
					|| skippedEntry != null && skippedEntry.equals(keyOf(row.elementAt(2)))) continue;
			DecimalValue amount = (DecimalValue) row.elementAt(1);
			Object[] account = accounts.computeIfAbsent(code, _ -> new Object[]{row.elementAt(0), new long[2], amount.getScale()});
			((long[]) account[1])[slot] += amount.getAmount();
		}
	}

	/**
	 * Opening (mode 7): for each balance-sheet account (groups 1 to 5) of the previous accounting,
	 * its balance there ("quitar cierre": without the lines of its closing entry), its balance in
	 * this accounting's opening entry, the difference still to carry, the opening entry and the
	 * account of this accounting with the same code (none: created when the entry is written).
	 */
	private void showOpening() {
		Vector rows = new Vector();
		AccountingTable accountings = AccountingTable.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(accountings.getField(4)));
		columns.add(new FilterCondition(accountings.getField(10)));
		Vector year = DatabaseSession.getInstance().queryByAgent(accountings, columns, accounting.getKey());
		LongValue previous = year == null || year.isEmpty() ? null : keyOf(year.elementAt(0));
		if (previous != null) {
			LongValue entry = keyOf(year.elementAt(1));
			Vector closing = new Vector();
			closing.add(new FilterCondition(accountings.getField(12)));
			LongValue closingEntry = model.removeClosingCheck.isChecked() ? keyOf(DatabaseSession.getInstance().queryByAgent(accountings, closing, previous).elementAt(0)) : null;
			TreeMap<String, Object[]> accounts = new TreeMap<>();
			Section lines = LedgerEntry.fromRegistry();
			addBalances(accounts, new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0), new FilterList((ListField) lines.getField(0), Boolean.TRUE)), previous), closingEntry, 0);
			if (entry != null) addBalances(accounts, new FilterNode(new FilterCondition(lines.getField(0)), entry), null, 1);
			AccountTable chart = AccountTable.getInstance();
			for (Object[] account : accounts.values()) {
				long[] sums = (long[]) account[1];
				int scale = (Integer) account[2];
				if (sums[0] == 0L && sums[1] == 0L) continue;
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(chart.getField(0)), accounting.getKey()));
				conditions.add(new FilterNode(new FilterCondition(chart.getCodeField()), ((ReferenceValue) account[0]).getRange()));
				Vector found = DatabaseSession.getInstance().queryIndexedDefault(chart, conditions, 1);
				Vector row = new Vector();
				row.add(((ReferenceValue) account[0]).getKey());
				row.add(account[0]);
				row.add(new DecimalValue(sums[0], scale));
				row.add(new DecimalValue(sums[1], scale));
				row.add(new DecimalValue(sums[0] - sums[1], scale));
				row.add(entry != null ? entry : new LongValue(0L));
				row.add(found != null && !found.isEmpty() ? (LongValue) found.firstElement() : new LongValue(0L));
				rows.add(row);
			}
		}
		model.journalTable.setRows(rows);
	}

	/** The concept of the accounting whose code the setting names (null when none has it). */
	private LongValue concept(String setting) {
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(((Integer) ValueCache.getByName(setting).getValue()).intValue())));
		conditions.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getOwnerField()), accounting.getKey()));
		Vector found = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), conditions);
		if (found != null && !found.isEmpty()) return (LongValue) found.firstElement();
		Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor(setting).label}), SettingsGroup.findById(6));
		return null;
	}

	/**
	 * Writes the opening entry of the chosen accounting from the opening view (mode 7): for each
	 * account with a difference left to carry, one line on the account of this accounting with the
	 * same code (created when missing), with the opening's debit concept for a debit balance and
	 * its credit concept for a credit one, in the accounting's opening entry (made on its first
	 * day when it has none). With ask the user confirms first. Returns true once done (or there
	 * is nothing to carry).
	 */
	public boolean confirmOpening(boolean ask) {
		if (accounting == null || accounting.isEmpty2()) return true;
		showOpening();
		Vector<Vector<Value>> rows = new Vector<>();
		for (Vector<Value> row : model.journalTable.getRows()) {
			if (((DecimalValue) row.elementAt(4)).getAmount() != 0L) rows.add(row);
		}
		if (rows.isEmpty()) return true;
		if (ask && Dialogs.confirmMessage(Messages.get("apertura") + " - " + accounting.asText() + "\n" + Messages.get("deseasContinuar")) != 0) {
			return false;
		}
		LongValue debit = concept("apertura_debe"), credit = debit == null ? null : concept("apertura_haber");
		if (credit == null) return true;

		Section lines = LedgerEntry.fromRegistry();
		LongValue journal = keyOf(rows.firstElement().elementAt(5));
		if (journal == null) {
			Vector columns = new Vector();
			columns.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
			Vector journalFields = new Vector();
			journalFields.add(JournalEntries.getInstance().getField(0));
			journalFields.add(JournalEntries.getInstance().getField(1));
			journalFields.add(JournalEntries.getInstance().getField(5));
			Vector journalValues = new Vector();
			journalValues.add(accounting);
			journalValues.add((Value) DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), columns, accounting.getKey()).elementAt(0));
			journalValues.add(new TextValue(Messages.get("apertura")));
			journal = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), journalFields, journalValues, true);
			Vector link = new Vector();
			link.add(AccountingTable.getInstance().getField(10));
			Vector linkValue = new Vector();
			linkValue.add(journal);
			DatabaseSession.getInstance().updateLinks(AccountingTable.getInstance(), accounting.getKey(), link, linkValue);
		}
		Vector positions = new Vector();
		positions.add(new FilterNode(new FilterCondition(lines.getField(0)), journal));
		int position = DatabaseSession.getInstance().countFor(lines, positions) + 1;

		Vector lineFields = new Vector();
		lineFields.add(lines.getField(0));
		lineFields.add(lines.getField(1));
		lineFields.add(lines.getField(2));
		lineFields.add(lines.getField(3));
		lineFields.add(lines.getField(4));
		lineFields.add(lines.getField(5));
		for (Vector<Value> row : rows) {
			DecimalValue difference = (DecimalValue) row.elementAt(4);
			LongValue account = keyOf(row.elementAt(6));
			Vector lineValues = new Vector();
			lineValues.add(journal);
			lineValues.add(account != null ? account : accountIn(accounting, (ReferenceValue) row.elementAt(1)));
			lineValues.add(difference.getAmount() > 0 ? debit : credit);
			lineValues.add(new TextValue(Messages.get("apertura")));
			lineValues.add(difference);
			lineValues.add(new NumericValue((long) position++));
			DatabaseSession.getInstance().firstRecord(lines, lineFields, lineValues, false);
		}
		refresh();
		return true;
	}

	/** The account with the same code in the given accounting, created when missing. */
	private static LongValue accountIn(ReferenceValue accounting, ReferenceValue account) {
		AccountTable accounts = AccountTable.getInstance();
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(accounts.getField(0)), accounting.getKey()));
		conditions.add(new FilterNode(new FilterCondition(accounts.getCodeField()), account.getRange()));
		Vector found = DatabaseSession.getInstance().queryIndexedDefault(accounts, conditions, 1);
		if (found != null && !found.isEmpty()) return (LongValue) found.firstElement();
		Vector fields = new Vector();
		fields.add(accounts.getCodeField());
		fields.add(accounts.getField(0));
		fields.add(accounts.getField(1));
		Vector values = new Vector();
		values.add(account.getRange());
		values.add(accounting);
		values.add(account.getTag());
		return DatabaseSession.getInstance().firstRecord(accounts, fields, values, true);
	}
}
