package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.settings.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.AgentTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.core.tables.FinancialProductTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.PaymentMethods;
import com.taltetec.G4100.core.tables.PaymentRemittance;
import com.taltetec.G4100.core.tables.PaymentTable;
import com.taltetec.G4100.core.tables.ProveedorTable;
import com.taltetec.G4100.core.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.value.BooleanValue;
import com.taltetec.G4100.core.value.CalendarDate;
import com.taltetec.G4100.core.value.DecimalValue;
import com.taltetec.G4100.core.value.LongValue;
import com.taltetec.G4100.core.value.NumericValue;
import com.taltetec.G4100.core.value.ReferenceValue;
import com.taltetec.G4100.core.value.TextValue;
import com.taltetec.G4100.core.value.Value;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.gui.panels.HelpLabel;
import com.taltetec.G4100.gui.panels.RadioButtonField;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import com.taltetec.G4100.gui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

/**
 * Posts payment remittances to the accounting. For each remittance it writes one journal entry,
 * one negated ledger line for the remittance account and one ledger line per payment in the
 * remittance. Ledger accounts that don't exist yet are created on the way.
 */
public class InvoiceAccounting {

    /**
     * positions selects the remittances. A null bookKey makes the book come from the remittances'
     * dates and books through selectAccountingBook. listener is called when the run ends, when a
     * setting is missing, or when no book is chosen. It is not called when a date falls outside
     * the configured range.
     */
    public static void accountPaymentRemittances(
            Vector positions, ActionListener listener, LongValue bookKey) {

        if (bookKey == null) {
            Vector filterConditions = new Vector();
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(5)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(3)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(4)));
            filterConditions.add(new FilterCondition(PaymentRemittance.findInstance().getItem(2)));
            filterConditions.add(new FilterCondition(Series.getInstance().getItem(0),
                    new FilterList((ListField) PaymentRemittance.findInstance().getItem(0), true)));
            Vector filterSelection = new Vector();
            filterSelection
                    .add(new FilterNode(new FilterCondition(PaymentRemittance.findInstance().getHelper()), positions));
            Vector remittances = DatabaseSession.getInstance().queryOrderedFull(PaymentRemittance.findInstance(),
                    filterConditions, filterSelection, 0, null, null, false);
            CalendarDate firstDate = null;
            CalendarDate lastDate = null;
            LongValue commonBook = null;
            boolean multipleBooks = false;
            // This collects the earliest and latest effective date and whether the remittances
            // point to more than one book. With no rows, both dates stay null and commonBook stays
            // null.
            for (Vector row : (Vector<Vector>) remittances) {
                // first non-empty date of the remittance
                CalendarDate currentDate;
                // The columns come in the order items 5, 3, 4 and 2. The first non-empty one is
                // the remittance's date, and item 2 is used even when it is empty.
                if (!((Value) row.elementAt(0)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(0);
                } else if (!((Value) row.elementAt(1)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(1);
                } else if (!((Value) row.elementAt(2)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(2);
                } else {
                    currentDate = (CalendarDate) row.elementAt(3);
                }
                // multipleBooks becomes true as soon as one row's book differs from the first
                // row's book.
                if (commonBook == null) {
                    commonBook = (LongValue) row.get(4);
                } else if (!commonBook.equals(row.get(4))) {
                    multipleBooks = true;
                }
                if (firstDate == null || firstDate.compareWith(currentDate) > 0) {
                    firstDate = currentDate;
                }
                if (lastDate == null || lastDate.compareWith(currentDate) < 0) {
                    lastDate = currentDate;
                }
            }
            ReferenceValue selectedBook = selectAccountingBook(
                    firstDate, lastDate, commonBook, multipleBooks);
            // When no book is selected, bookKey stays null and the final else branch only notifies
            // the listener.
            if (selectedBook != null) {
                bookKey = selectedBook.getKey();
            }
        }
        LongValue keyToProcess = bookKey;
        if (keyToProcess != null) {
            Vector settingFilters = new Vector();
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(8)));
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(6)));
            settingFilters.add(new FilterCondition(AccountingTable.getInstance().getItem(7)));
            Vector globalSettings = DatabaseSession.getInstance().queryByAgent(
                    AccountingTable.getInstance(), settingFilters, keyToProcess);
            final CalendarDate globalRequired = (CalendarDate) globalSettings.firstElement();
            // The three dates are read by position, in the order of settingFilters: items 8, 6 and
            // 7.
            final CalendarDate dailyRequired = (CalendarDate) globalSettings.get(1);
            final CalendarDate remittanceRequired = (CalendarDate) globalSettings.get(2);
            CodeField accountField = AccountTable.getInstance().getAuxiliaryField();
            int accountLength = MaskFormatter2.totalWidth(accountField);
            // This is the mask's total width minus the last entry of codes. For example, a width
            // of 10 with a last entry of 4 gives 6.
            int trailingZeros = accountLength - ((Integer) accountField.codes.lastElement()).intValue();
            final LongValue remittanceBook = (LongValue) ValueCache.getByName("cont_pag_diario_remesas");
            String originAccount = ValueCache.getByName("cont_pag_cuenta_bancos").asText().trim();
            // Without a bank account the remittance accounts can't be built. The run stops here
            // and the settings are shown.
            if (originAccount.isEmpty()) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_cuenta_bancos").name
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // bankAccount is the configured bank account run through padToLength with
            // trailingZeros. Its length decides how many zeros go between it and the origin number
            // when a remittance account has to be built.
            String bankAccount = padToLength(originAccount, trailingZeros);
            int debitAccountNumber = ((Integer) ValueCache.getByName("cont_pag_debe_remesas").getValue()).intValue();
            Vector conceptFilters = new Vector();
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),
                    new NumericValue(debitAccountNumber)));
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getTablaColumn()),
                    keyToProcess));
            Vector conceptRows = DatabaseSession.getInstance().queryUnsorted(
                    ConceptTable.getInstance(), conceptFilters);
            LongValue debitBook = null;
            // The concept must resolve to exactly one row for this book. Zero rows, or several,
            // count as a configuration error.
            if (conceptRows.size() == 1) {
                debitBook = (LongValue) conceptRows.firstElement();
            }
            // A missing concept stops everything before any posting. The listener is still told
            // that the run ended.
            if (debitBook == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_debe_remesas").name
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // The same lookup is repeated for the second concept, which goes on the remittance
            // line.
            debitAccountNumber = ((Integer) ValueCache.getByName("cont_pag_haber_remesas").getValue()).intValue();
            conceptFilters = new Vector();
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()),
                    new NumericValue(debitAccountNumber)));
            conceptFilters.add(new FilterNode(
                    new FilterCondition(ConceptTable.getInstance().getTablaColumn()),
                    keyToProcess));
            conceptRows = DatabaseSession.getInstance().queryUnsorted(
                    ConceptTable.getInstance(), conceptFilters);
            LongValue creditBook = null;
            if (conceptRows.size() == 1) {
                creditBook = (LongValue) conceptRows.firstElement();
            }
            if (creditBook == null) {
                Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[] {
                        ValueCache.findDescriptor("cont_pag_haber_remesas").name
                }), SettingsGroup.findById(78));
                if (listener != null) {
                    listener.actionPerformed(null);
                }
                return;
            }
            // The row layout is used by index below. 0 is the key, 1 is for the narration, 2 is
            // the amount, and 3 to 6 are the candidate dates in the same order as the first query.
            // 7 is the reference with range and tag, 8 is the account text and 9 is the extra
            // narration.
            Vector selectedColumns = new Vector();
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getHelper()));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getAuxiliaryField()));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(8)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(5)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(3)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(4)));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(2)));
            FilterList filterList = new FilterList();
            filterList.addCriterion((ListField) PaymentRemittance.findInstance().getItem(6), true);
            selectedColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(2), filterList));
            selectedColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(14), filterList));
            selectedColumns.add(new FilterCondition(PaymentRemittance.findInstance().getItem(1)));
            Vector remittanceFilters = new Vector();
            remittanceFilters.add(new FilterNode(new FilterCondition(PaymentRemittance.findInstance().getHelper()),
                    positions));
            Vector remittanceRows = DatabaseSession.getInstance().queryFromStart(
                    (Section) PaymentRemittance.findInstance(), selectedColumns, remittanceFilters);
            // The date fallback order must match the one in the posting thread. Otherwise
            // validation and posting would look at different dates.
            for (Vector row : (Vector<Vector>) remittanceRows) {
                CalendarDate currentDate;
                if (!((Value) row.elementAt(3)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(3);
                } else if (!((Value) row.elementAt(4)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(4);
                } else if (!((Value) row.elementAt(5)).isEmpty2()) {
                    currentDate = (CalendarDate) row.elementAt(5);
                } else {
                    currentDate = (CalendarDate) row.elementAt(6);
                }
                // every remittance date must lie within the configured range
                if (!dailyRequired.isEmpty2() && dailyRequired.compareWith(currentDate) > 0
                        || !remittanceRequired.isEmpty2() && remittanceRequired.compareWith(currentDate) < 0) {
                    Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
                    return;
                }
            }
            // The bar is sized by remittance count. It is shown only when there is something to
            // post, but the thread closes it in every case.
            final ProgressDialog progress = new ProgressDialog(Messages.get("contabilizacion"), true, false);
            progress.setProgress(remittanceRows.size());
            if (remittanceRows.size() > 0) {
                progress.showDialog();
            }
            final LongValue creditBookFinal = creditBook;
            final LongValue debitBookFinal = debitBook;
            // Posting runs off the event thread. Dialogs opened from inside it are parented to the
            // progress dialog.
            Thread accountingThread = new Thread(() -> {
                for (Vector remittance : (Vector<Vector>) remittanceRows) {
                    CalendarDate remittanceDate;
                    if (!((Value) remittance.elementAt(3)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(3);
                    } else if (!((Value) remittance.elementAt(4)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(4);
                    } else if (!((Value) remittance.elementAt(5)).isEmpty2()) {
                        remittanceDate = (CalendarDate) remittance.elementAt(5);
                    } else {
                        remittanceDate = (CalendarDate) remittance.elementAt(6);
                    }
                    // A date on or before the first setting, when that setting is non-empty,
                    // cannot be posted as is. The user is asked for another accounting date.
                    if (!globalRequired.isEmpty2() && globalRequired.compareWith(remittanceDate) >= 0) {
                        remittanceDate = askAccountingDate(progress, remittanceDate, globalRequired);
                        // null cancels the whole run, an empty date skips this remittance
                        if (remittanceDate == null) {
                            progress.close();
                            return;
                        }
                        if (remittanceDate.isEmpty2()) {
                            progress.reset();
                            continue;
                        }
                    }
                    // The narration is the remittance text plus column 9 when column 9 is
                    // non-blank. Both the journal entry and the remittance line use it.
                    String journalNarration = Messages.get("remesasDePagos") + " "
                            + ((Value) remittance.elementAt(1)).asText();
                    if (((Value) remittance.elementAt(9)).asText().trim().length() > 0) {
                        journalNarration = new StringBuffer().append(journalNarration).append(" ")
                                .append(((Value) remittance.elementAt(9)).asText().trim()).toString();
                    }
                    Vector journalColumns = new Vector();
                    journalColumns.add(JournalEntries.getInstance().getItem(0));
                    journalColumns.add(JournalEntries.getInstance().getItem(1));
                    journalColumns.add(JournalEntries.getInstance().getItem(5));
                    journalColumns.add(JournalEntries.getInstance().getItem(3));
                    journalColumns.add(JournalEntries.getInstance().getItem(4));
                    journalColumns.add(JournalEntries.getInstance().getItem(12));
                    journalColumns.add(JournalEntries.getInstance().getItem(14));
                    // The values must stay in the same order as journalColumns. The key returned
                    // by firstRecord links every ledger line of this remittance.
                    Vector journalValues = new Vector();
                    journalValues.add(keyToProcess);
                    journalValues.add(remittanceDate);
                    journalValues.add(new TextValue(journalNarration));
                    journalValues.add(new LongValue(3L));
                    journalValues.add(remittanceBook);
                    journalValues.add((Value) remittance.elementAt(0));
                    journalValues.add(new BooleanValue(false));
                    LongValue journalKey = DatabaseSession.getInstance().firstRecord(
                            JournalEntries.getInstance(), journalColumns, journalValues, true);
                    // Logging is switched off for the ledger inserts of this remittance. It is
                    // switched back on only around findOrCreateRecord, so that created accounts
                    // are logged. The end of each remittance turns it on again.
                    DatabaseSession.getInstance().setLogEnabled(false);
                    Vector ledgerColumns = new Vector();
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(0));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(1));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(2));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(3));
                    ledgerColumns.add(LedgerEntry.fromRegistry().getItem(4));

                    String mask = MaskFormatter2.formatWithMask(((Value) remittance.elementAt(8)).asText(),
                            accountField);

                    Vector accountConditions = new Vector();
                    accountConditions.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                            new NumericValue(mask)));
                    accountConditions.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                            keyToProcess));
                    Vector accountRows = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), accountConditions);
                    LongValue accountKey;
                    // Exactly one match is required. No match, or several, falls back to the
                    // account built from the bank prefix.
                    if (accountRows.size() == 1) {
                        accountKey = (LongValue) accountRows.firstElement();
                    } else {
                        String originAccountNumber = ((ReferenceValue) remittance.elementAt(7)).getRange()
                                .asText();
                        // The code is the bank prefix followed by the origin number, left-padded
                        // with '0' to fill the mask width. For example, prefix "572", width 10 and
                        // number "12" give "5720000012".
                        String bankAccountCode = new StringBuffer().append(bankAccount)
                                .append(TextUtils.padLeft(originAccountNumber, '0',
                                        accountLength - bankAccount.length()))
                                .toString();
                        accountConditions = new Vector();
                        accountConditions.add(new FilterNode(
                                new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                new NumericValue(bankAccountCode)));
                        accountConditions.add(new FilterNode(
                                new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                keyToProcess));
                        accountRows = DatabaseSession.getInstance().queryUnsorted(
                                AccountTable.getInstance(), accountConditions);
                        if (accountRows.size() == 1) {
                            accountKey = (LongValue) accountRows.firstElement();
                        } else {
                            DatabaseSession.getInstance().setLogEnabled(true);
                            String originAccountDescription = ((ReferenceValue) remittance.elementAt(7)).getTag()
                                    .asText();
                            accountKey = findOrCreateRecord(bankAccountCode, originAccountDescription, keyToProcess);
                            DatabaseSession.getInstance().setLogEnabled(false);
                        }
                    }
                    // The values must stay in the same order as ledgerColumns: journal, account,
                    // concept, narration, amount.
                    Vector ledgerValues = new Vector();
                    ledgerValues.add(journalKey);
                    ledgerValues.add(accountKey);
                    ledgerValues.add(creditBookFinal);
                    ledgerValues.add(new TextValue(journalNarration));
                    ((DecimalValue) remittance.elementAt(2)).negate();
                    ledgerValues.add((Value) remittance.elementAt(2));
                    DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), ledgerColumns, ledgerValues,
                            false);
                    FilterList personFilterList = new FilterList();
                    personFilterList.addCriterion((ListField) PaymentTable.getInstance().getItem(7), true);
                    // The row layout is used by index below. 0 is the key, 1 and 8 build the
                    // narration, 2 and 10 are dates, and 3 is the amount. 4 is the person, and 5
                    // is the reference whose number picks the switch case. 6 is the account
                    // prefix, 7 and 9 describe the method, 12 is an account and 11, 13 and 14 are
                    // references.
                    Vector paymentColumns = new Vector();
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getHelper()));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getAuxiliaryField()));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(2)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(6)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(1)));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(2), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(5), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getItem(0), personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(10)));
                    paymentColumns.add(new FilterCondition(PaymentMethods.getInstance().getAuxiliaryField(),
                            personFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(4)));
                    FilterList accountFilterList = new FilterList();
                    accountFilterList.addCriterion((ListField) PaymentTable.getInstance().getItem(18), true);
                    paymentColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(2),
                            accountFilterList));
                    paymentColumns.add(new FilterCondition(FinancialProductTable.instance().getItem(14),
                            accountFilterList));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(17)));
                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(15)));
                    Vector paymentSelection = new Vector();
                    paymentSelection.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getItem(11)),
                            (Value) remittance.elementAt(0)));
                    Vector paymentRows = DatabaseSession.getInstance().queryFromStart(
                            (Section) PaymentTable.getInstance(), paymentColumns, paymentSelection);
                    // The step count for this remittance is its number of payments. Each posted
                    // payment increments once.
                    progress.advance(paymentRows.size());
                    for (Vector concept : (Vector<Vector>) paymentRows) {
                        String conceptNarration = new StringBuffer().append(Messages.get("pago")).append(" [")
                                .append(((Value) concept.elementAt(1)).asText()).append("]").toString();
                        if (((Value) concept.elementAt(8)).asText().trim().length() > 0) {
                            conceptNarration = new StringBuffer().append(conceptNarration).append(" ")
                                    .append(((Value) concept.elementAt(8)).asText().trim()).toString();
                        }
                        // The key starts at 0 for each payment. The default case leaves it at 0
                        // when the prefix is shorter than the full width.
                        accountKey = new LongValue(0L);
                        int paymentType = ((ReferenceValue) concept.elementAt(5)).getNumber().intValue();
                        String paymentAccountPrefix = MaskFormatter2.formatWithMask(
                                ((Value) concept.elementAt(6)).asText(), accountField);
                        // Each case resolves an account by its code within this book. Exactly one
                        // match is used as is. Otherwise the account is created through
                        // findOrCreateRecord with logging on.
                        switch (paymentType) {
                            case 2: {
                                String paymentAccountNumber = null;
                                String beneficiaryName = null;
                                int selectedType = 0;
                                int accountCount = 0;
                                Vector supplierConditions = new Vector();
                                supplierConditions.add(
                                        new FilterCondition(ProveedorTable.getInstance().getAuxiliaryField()));
                                supplierConditions
                                        .add(new FilterCondition(ProveedorTable.getInstance().getSelectedItem()));
                                Vector supplierSelection = new Vector();
                                supplierSelection.add(new FilterNode(
                                        new FilterCondition(ProveedorTable.getInstance().getItem(1)),
                                        (Value) concept.elementAt(4)));
                                Vector supplierRows = DatabaseSession.getInstance().queryFirst(
                                        ProveedorTable.getInstance(), supplierConditions, supplierSelection, 1);
                                String supplierCode = "";
                                String supplierName = "";
                                if (supplierRows.size() > 0) {
                                    supplierCode = ((Value) ((Vector) supplierRows.firstElement())
                                            .firstElement()).asText();
                                    supplierName = ((Value) ((Vector) supplierRows.firstElement())
                                            .elementAt(1)).asText().trim();
                                    accountCount++;
                                }
                                Vector creditorConditions = new Vector();
                                creditorConditions.add(
                                        new FilterCondition(CreditorsTable.getInstance().getAuxiliaryField()));
                                creditorConditions
                                        .add(new FilterCondition(CreditorsTable.getInstance().getSelectedItem()));
                                Vector creditorSelection = new Vector();
                                creditorSelection.add(
                                        new FilterNode(new FilterCondition(CreditorsTable.getInstance().getItem(1)),
                                                (Value) concept.elementAt(4)));
                                Vector creditorRows = DatabaseSession.getInstance().queryFirst(
                                        CreditorsTable.getInstance(), creditorConditions, creditorSelection, 1);
                                String creditorCode = "";
                                String creditorName = "";
                                if (creditorRows.size() > 0) {
                                    creditorCode = ((Value) ((Vector) creditorRows.firstElement()).firstElement())
                                            .asText();
                                    creditorName = ((Value) ((Vector) creditorRows.firstElement()).elementAt(1))
                                            .asText().trim();
                                    accountCount++;
                                }
                                Vector agentConditions = new Vector();
                                agentConditions
                                        .add(new FilterCondition(AgentTable.getInstance().getAuxiliaryField()));
                                agentConditions
                                        .add(new FilterCondition(AgentTable.getInstance().getSelectedItem()));
                                Vector agentSelection = new Vector();
                                agentSelection.add(
                                        new FilterNode(new FilterCondition(AgentTable.getInstance().getItem(1)),
                                                (Value) concept.elementAt(4)));
                                Vector agentRows = DatabaseSession.getInstance().queryFirst(
                                        AgentTable.getInstance(), agentConditions, agentSelection, 1);
                                String agentCode = "";
                                String agentName = "";
                                if (agentRows.size() > 0) {
                                    agentCode = ((Value) ((Vector) agentRows.firstElement()).firstElement())
                                            .asText();
                                    agentName = ((Value) ((Vector) agentRows.firstElement()).elementAt(1))
                                            .asText().trim();
                                    accountCount++;
                                }
                                // A single match decides the type without asking.
                                if (accountCount == 1) {
                                    if (!supplierCode.isEmpty()) {
                                        selectedType = 1;
                                    } else if (!creditorCode.isEmpty()) {
                                        selectedType = 2;
                                    } else {
                                        selectedType = 3;
                                    }
                                } else if (accountCount > 1) {
                                    // several matches: use the one whose invoices this payment settles
                                    if (!supplierCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(PurchaseInvoicePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                PurchaseInvoicePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 1;
                                        }
                                    }
                                    if (!creditorCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(ExpenseInvoicePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                ExpenseInvoicePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 2;
                                        }
                                    }
                                    if (!agentCode.isEmpty()) {
                                        Vector accountConditions2 = new Vector();
                                        accountConditions2.add(new FilterNode(
                                                new FilterCondition(LaborExpensePaymentTrace.getInstance().getItem(1)),
                                                (Value) concept.elementAt(0)));
                                        if (DatabaseSession.getInstance().countFor(
                                                LaborExpensePaymentTrace.getInstance(), accountConditions2) > 0) {
                                            selectedType = 3;
                                        }
                                    }
                                }
                                if (selectedType == 0) {
                                    ButtonGroup buttonGroup = new ButtonGroup();
                                    WatermarkedPanel panelForAccountSelection = new WatermarkedPanel();
                                    panelForAccountSelection.setLayout2(new GridBagLayout());
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("pago")),
                                            new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(1)).asText()),
                                            new GridBagConstraints(1, 0, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("persona")),
                                            new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(4)).asText()),
                                            new GridBagConstraints(1, 1, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("importe")),
                                            new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(3)).asText()),
                                            new GridBagConstraints(1, 2, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(Messages.get("medioDePago")),
                                            new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 13, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(new StringBuffer().append("[")
                                                    .append(((Value) concept.elementAt(9)).asText()).append("] ")
                                                    .append(((Value) concept.elementAt(7)).asText())
                                                    .toString()),
                                            new GridBagConstraints(1, 3, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(new HelpLabel(Messages.get("concepto")),
                                            new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 13, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(((Value) concept.elementAt(8)).asText()),
                                            new GridBagConstraints(1, 4, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    RadioButtonField supplierRadioButton = new RadioButtonField(
                                            Messages.get("proveedor"));
                                    RadioButtonField creditorRadioButton = new RadioButtonField(
                                            Messages.get("acreedor"));
                                    RadioButtonField agentRadioButton = new RadioButtonField(
                                            Messages.get("trabajador"));
                                    buttonGroup.add(supplierRadioButton.getRadioButton());
                                    buttonGroup.add(creditorRadioButton.getRadioButton());
                                    buttonGroup.add(agentRadioButton.getRadioButton());
                                    int columnOffset = 0;
                                    // Only the radio buttons for tables where the person was found
                                    // are shown. When the person was found nowhere, all three are
                                    // shown.
                                    if (!supplierCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(supplierRadioButton,
                                                new GridBagConstraints(columnOffset++, 5, 1, 1, 0.0D, 0.0D, 17, 0,
                                                        ThemeManager.smallInsets, 0, 0));
                                    }
                                    if (!creditorCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(creditorRadioButton,
                                                new GridBagConstraints(columnOffset++, 5, 1, 1, 0.0D, 0.0D, 17, 0,
                                                        ThemeManager.smallInsets, 0, 0));
                                    }
                                    if (!agentCode.isEmpty() || accountCount == 0) {
                                        panelForAccountSelection.addChild(agentRadioButton, new GridBagConstraints(
                                                columnOffset, 5, 1, 1, 0.0D, 0.0D, 17, 0,
                                                ThemeManager.smallInsets, 0, 0));
                                    }
                                    // This dialog is only reached with no match, or with several
                                    // matches and no trace. So when the supplier is missing here,
                                    // the creditor must have been found. The preselected button is
                                    // therefore always a visible one.
                                    if (supplierCode.isEmpty() && accountCount != 0) {
                                        creditorRadioButton.setSelected2(true);
                                    } else {
                                        supplierRadioButton.setSelected2(true);
                                    }
                                    panelForAccountSelection.addChild(
                                            new HelpLabel(Messages.get("deseasContabilizarElPago")),
                                            new GridBagConstraints(0, 6, 2, 1, 1.0D, 0.0D, 17, 0,
                                                    ThemeManager.smallInsets, 0, 0));
                                    int dialogResult = Dialogs.yesNoCancelPanel(progress,
                                            panelForAccountSelection,
                                            Messages.format("contabilizacionDe1",
                                                    new String[] { Messages.get("pagos") }));
                                    // cancel or closed ends the run, "no" skips this payment
                                    if (dialogResult == 2 || dialogResult == -1) {
                                        progress.close();
                                        return;
                                    }
                                    if (dialogResult == 1) {
                                        progress.reset();
                                        continue;
                                    }
                                    if (supplierRadioButton.isSelected2()) {
                                        selectedType = 1;
                                    } else if (creditorRadioButton.isSelected2()) {
                                        selectedType = 2;
                                    } else {
                                        selectedType = 3;
                                    }
                                }
                                switch (selectedType) {
                                    case 1:
                                        paymentAccountNumber = supplierCode;
                                        beneficiaryName = supplierName;
                                        break;
                                    case 2:
                                        paymentAccountNumber = creditorCode;
                                        beneficiaryName = creditorName;
                                        break;
                                    case 3:
                                        paymentAccountNumber = agentCode;
                                        beneficiaryName = agentName;
                                        break;
                                    default:
                                        break;
                                }
                                // For example, prefix "400", width 8 and code "25" give
                                // "40000025".
                                paymentAccountNumber = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(paymentAccountNumber, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                        new NumericValue(paymentAccountNumber)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                        keyToProcess));
                                Vector accountRows2 = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows2.size() == 1) {
                                    accountKey = (LongValue) accountRows2.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(paymentAccountNumber, beneficiaryName,
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            case 3: {
                                String monthSuffix;
                                // The month comes from column 10, or from column 2 when column 10
                                // is empty. For example, prefix "640", width 8 and March give
                                // "64000003".
                                if (((Value) concept.get(10)).isEmpty2()) {
                                    monthSuffix = String.valueOf(((CalendarDate) concept.get(2)).getMonth());
                                } else {
                                    monthSuffix = String.valueOf(((CalendarDate) concept.get(10)).getMonth());
                                }
                                String monthAccount = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(monthSuffix, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(
                                        new FilterNode(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                                new NumericValue(monthAccount)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()), keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(monthAccount,
                                        Messages.get(((CalendarDate) concept.elementAt(2)).getMonth() - 1),
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            case 4: {
                                // Column 12, formatted with the account mask, is tried first as a
                                // complete account code.
                                String personAccount = MaskFormatter2.formatWithMask(
                                        ((Value) concept.elementAt(12)).asText(), accountField);
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance()
                                        .getAuxiliaryField()), new NumericValue(personAccount)));
                                accountConditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance()
                                        .getTablaColumn()), keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                // first non-empty of the three references
                                String paymentAccountNumber = ((ReferenceValue) concept.elementAt(11)).getRange()
                                        .asText();
                                String beneficiaryName = ((ReferenceValue) concept.elementAt(11)).getTag().asText();
                                if (((Value) concept.elementAt(11)).isEmpty2()) {
                                    paymentAccountNumber = ((ReferenceValue) concept.elementAt(13)).getRange()
                                            .asText();
                                    beneficiaryName = ((ReferenceValue) concept.elementAt(13)).getTag().asText();
                                    if (((Value) concept.elementAt(13)).isEmpty2()) {
                                        paymentAccountNumber = ((ReferenceValue) concept.elementAt(14)).getRange()
                                                .asText();
                                        beneficiaryName = ((ReferenceValue) concept.elementAt(14)).getTag().asText();
                                    }
                                }
                                paymentAccountNumber = new StringBuffer().append(paymentAccountPrefix)
                                        .append(TextUtils.padLeft(paymentAccountNumber, '0',
                                                accountLength - paymentAccountPrefix.length()))
                                        .toString();
                                accountConditions = new Vector();
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getAuxiliaryField()),
                                        new NumericValue(paymentAccountNumber)));
                                accountConditions.add(new FilterNode(
                                        new FilterCondition(AccountTable.getInstance().getTablaColumn()),
                                        keyToProcess));
                                accountRows = DatabaseSession.getInstance().queryUnsorted(
                                        AccountTable.getInstance(), accountConditions);
                                if (accountRows.size() == 1) {
                                    accountKey = (LongValue) accountRows.firstElement();
                                    break;
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                accountKey = findOrCreateRecord(paymentAccountNumber, beneficiaryName,
                                        keyToProcess);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                break;
                            }
                            default:
                                // Only a prefix that already fills the whole mask is a usable
                                // account code. A shorter prefix leaves the key at 0.
                                if (paymentAccountPrefix.length() == accountLength) {
                                    accountConditions = new Vector();
                                    accountConditions.add(new FilterNode(new FilterCondition(
                                            AccountTable.getInstance().getAuxiliaryField()),
                                            new NumericValue(paymentAccountPrefix)));
                                    accountConditions.add(new FilterNode(new FilterCondition(
                                            AccountTable.getInstance().getTablaColumn()), keyToProcess));
                                    accountRows = DatabaseSession.getInstance().queryUnsorted(
                                            AccountTable.getInstance(), accountConditions);
                                    if (accountRows.size() == 1) {
                                        accountKey = (LongValue) accountRows.firstElement();
                                        break;
                                    }
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                    accountKey = findOrCreateRecord(paymentAccountPrefix,
                                            ((Value) concept.elementAt(7)).asText(), keyToProcess);
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                }
                                break;
                        }
                        // Each payment is posted against the other concept with its amount as
                        // fetched.
                        ledgerValues = new Vector();
                        ledgerValues.add(journalKey);
                        ledgerValues.add(accountKey);
                        ledgerValues.add(debitBookFinal);
                        ledgerValues.add(new TextValue(conceptNarration));
                        ledgerValues.add((Value) concept.elementAt(3));
                        DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), ledgerColumns,
                                ledgerValues, false);
                        progress.increment();
                    }
                    // The bar is cleared after each remittance, so the next one starts its own
                    // count.
                    progress.reset();
                    progress.advance(0);
                    // Logging is restored here so that the next journal entry, and whatever
                    // follows the run, is logged again.
                    DatabaseSession.getInstance().setLogEnabled(true);
                }
                progress.close();
                if (listener != null) {
                    // The thread ends off the event thread, so the listener is queued onto it.
                    SwingUtilities.invokeLater(() -> listener.actionPerformed(null));
                }
            });
            accountingThread.start();
        } else if (listener != null) {
            listener.actionPerformed(null);
        }
    }

}
