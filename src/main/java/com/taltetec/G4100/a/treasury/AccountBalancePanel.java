package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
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
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.LedgerReportPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.TreeMap;
import java.util.Vector;

/**
 * The accounting control window (the menus' AccountingControl): posting of the documents not yet
 * posted, grouped by kind, with the popups of this package posting each group; the filters the
 * menus open it with; and the opening entry of a fiscal year from the balances of the previous
 * one. Its view is the LedgerReportPanel. Mode 1 is posting, mode 7 the opening.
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
	public Vector group5Filtered = new Vector();
	public Vector footerRows = group5Filtered;
	public Vector closingRows = group5Filtered;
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
		Vector company = new Vector();
		company.add(new FilterCondition(AccountingTable.getInstance().getField(0)));
		Vector read = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), company, accounting.getKey());
		LongValue companyKey = read == null || read.isEmpty() ? null : ((ReferenceValue) read.firstElement()).getKey();

		load(accountRows2, InvoiceListView.getInvoiceView(), companyKey, since, until);
		load(entries, CollectionsList.getInstance(), companyKey, since, until);
		load(group5Filtered, CollectionRemittance.findInstance(), companyKey, since, until);
		load(debitRows, PurchaseInvoice.getInstance(), companyKey, since, until);
		load(group6Filtered, PaymentRemittance.getInstance(), companyKey, since, until);
		load(group7Base, (Section) ExpenseInvoiceTable.getInstance(), companyKey, since, until);
		load(group10Base, TrasvaseTable.getInstance(), null, since, until);
		load(group11Base, LaborExpense.getInstance(), companyKey, since, until);
		load(group12Base, BankEntryTable.getInstance(), companyKey, since, until);
		load(group8Base, com.taltetec.G4100.tables.FiscalAmortizationLineTable.getInstance(), null, since, until);
		load(group9Base, com.taltetec.G4100.tables.AccountingAmortizationLineTable.getInstance(), null, since, until);
		model.pendingAmountField.setText(Messages.get("contabilidad") + ": " + (accountRows2.size() + entries.size() + group5Filtered.size()
				+ debitRows.size() + group6Filtered.size() + group7Base.size() + group8Base.size() + group9Base.size()
				+ group10Base.size() + group11Base.size() + group12Base.size()));
	}

	/** The field of the table with the given column name, or null. */
	private static Field fieldNamed(Section table, String... names) {
		for (Field field : (Vector<Field>) table.getItems()) {
			for (String name : names) {
				if (name.equals(field.getName())) return field;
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

	/**
	 * Writes the opening entry of the chosen accounting: one line for each balance-sheet account
	 * (groups 1 to 5) with the balance it closed with in the previous accounting, dated on the
	 * first day of the year. Accounts missing in the new accounting are created. With ask the user
	 * confirms first. Returns true once the entry is written (or there is nothing to carry).
	 */
	public boolean confirmOpening(boolean ask) {
		if (accounting == null || accounting.isEmpty2()) return true;
		Vector columns = new Vector();
		columns.add(new FilterCondition(AccountingTable.getInstance().getField(4)));
		columns.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
		Vector year = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), columns, accounting.getKey());
		if (year == null || year.isEmpty() || ((ReferenceValue) year.elementAt(0)).isEmpty2()) return true;
		LongValue previous = ((ReferenceValue) year.elementAt(0)).getKey();
		if (ask && Dialogs.confirmMessage(Messages.get("apertura") + " - " + accounting.asText() + "\n" + Messages.get("deseasContinuar")) != 0) {
			return false;
		}

		// Balance of each account of the previous accounting, by account code.
		Section lines = LedgerEntry.fromRegistry();
		Vector lineColumns = new Vector();
		lineColumns.add(new FilterCondition(lines.getField(1)));
		lineColumns.add(new FilterCondition(lines.getField(4)));
		Vector byYear = new Vector();
		byYear.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getField(0), new FilterList((ListField) lines.getField(0), Boolean.TRUE)), previous));
		TreeMap<String, Object[]> balances = new TreeMap<>();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(lines, lineColumns, byYear)) {
			ReferenceValue account = (ReferenceValue) row.elementAt(0);
			String code = account.getRange().asText();
			if (code.startsWith("6") || code.startsWith("7")) continue;
			Object[] entry = balances.computeIfAbsent(code, _ -> new Object[]{account, new DecimalValue(0L, ((DecimalValue) row.elementAt(1)).getScale())});
			((DecimalValue) entry[1]).add((DecimalValue) row.elementAt(1));
		}

		Vector journalFields = new Vector();
		journalFields.add(JournalEntries.getInstance().getField(0));
		journalFields.add(JournalEntries.getInstance().getField(1));
		journalFields.add(JournalEntries.getInstance().getField(5));
		Vector journalValues = new Vector();
		journalValues.add(accounting);
		journalValues.add((Value) year.elementAt(1));
		journalValues.add(new TextValue(Messages.get("apertura")));
		LongValue journal = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), journalFields, journalValues, true);

		Vector lineFields = new Vector();
		lineFields.add(lines.getField(0));
		lineFields.add(lines.getField(1));
		lineFields.add(lines.getField(3));
		lineFields.add(lines.getField(4));
		lineFields.add(lines.getField(5));
		int position = 1;
		for (Object[] entry : balances.values()) {
			DecimalValue balance = (DecimalValue) entry[1];
			if (balance.getAmount() == 0) continue;
			ReferenceValue account = (ReferenceValue) entry[0];
			Vector lineValues = new Vector();
			lineValues.add(journal);
			lineValues.add(accountIn(accounting, account));
			lineValues.add(new TextValue(Messages.get("apertura")));
			lineValues.add(balance);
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
		conditions.add(new FilterNode(new FilterCondition(accounts.getKeyField()), account.getRange()));
		Vector found = DatabaseSession.getInstance().queryIndexedDefault(accounts, conditions, 1);
		if (found != null && !found.isEmpty()) return (LongValue) found.firstElement();
		Vector fields = new Vector();
		fields.add(accounts.getKeyField());
		fields.add(accounts.getField(0));
		fields.add(accounts.getField(1));
		Vector values = new Vector();
		values.add(account.getRange());
		values.add(accounting);
		values.add(account.getTag());
		return DatabaseSession.getInstance().firstRecord(accounts, fields, values, true);
	}
}
