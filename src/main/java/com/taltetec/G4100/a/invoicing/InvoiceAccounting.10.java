package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.settings.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.FinancialProductTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.Table;
import com.taltetec.G4100.core.tables.TrasvaseTable;
import com.taltetec.G4100.core.value.BooleanValue;
import com.taltetec.G4100.core.value.CalendarDate;
import com.taltetec.G4100.core.value.DateTime;
import com.taltetec.G4100.core.value.DecimalValue;
import com.taltetec.G4100.core.value.LongValue;
import com.taltetec.G4100.core.value.NumericValue;
import com.taltetec.G4100.core.value.ReferenceValue;
import com.taltetec.G4100.core.value.TextValue;
import com.taltetec.G4100.core.value.Value;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Posts the transfers of a set of invoice keys as journal entries in one accounting book, and
 * reports the resulting entry keys through a PointHandler.
 */
public class InvoiceAccounting {
	/**
	 * Wraps the ActionListener for postTransfersAsync. A null listener means no callback at all.
	 */
	public static void postTransfers(final Vector vceInvoicesKeys, ActionListener listener,
			LongValue keyAccountingBook) {
		PointHandler pointHandler = null;
		if (listener != null) {
			pointHandler = new ActionListenerAdapter(listener);
		}
		postTransfersAsync(vceInvoicesKeys, pointHandler, keyAccountingBook);
	}

	/**
	 * Book, closing date, accounts and concepts are resolved on the calling thread, and posting
	 * then runs on a background thread. When a handler is given, error exits call it directly with
	 * nulls. A full run calls it later on the event thread with the entry keys. A cancel in the
	 * date dialog does not call it.
	 */
	public static void postTransfersAsync(final Vector vceInvoicesKeys, final PointHandler pointHandler,
			LongValue keyAccountingBook) {
		// With no book given, the dates of the requested transfers set the range passed to
		// selectAccountingBook. If no transfer matches, both bounds stay null.
		if (keyAccountingBook == null) {
			Vector vceFiltersFields = new Vector();
			vceFiltersFields.add(new FilterCondition(TrasvaseTable.getInstance().getField(0)));
			Vector vceFiltersConditions = new Vector();
			vceFiltersConditions.add(new FilterNode(
					new FilterCondition(TrasvaseTable.getInstance().getKeyField()), vceInvoicesKeys));
			Vector vceTransfers = DatabaseSession.getInstance().queryOrderedFull(TrasvaseTable.getInstance(),
					vceFiltersFields, vceFiltersConditions, 0, null, null, false);

			CalendarDate minCalendarDate = null;
			CalendarDate maxCalendarDate = null;
			// Field 0 of the transfer table is the only selected column, so element 0 of each row
			// is the date compared here.
			for(int i = 0; i < vceTransfers.size(); i++) {
				if (minCalendarDate == null ||
					minCalendarDate.compareWith((Value)((Vector)vceTransfers.elementAt(i)).elementAt(0)) > 0) {
					minCalendarDate = ((DateTime)((Vector)vceTransfers.elementAt(i)).elementAt(0)).
						toDateOnly();
				}

				if (maxCalendarDate == null ||
					maxCalendarDate.compareWith((Value)((Vector)vceTransfers.elementAt(i)).elementAt(
					0)) < 0) {
					maxCalendarDate = ((DateTime)((Vector)vceTransfers.elementAt(i)).elementAt(0)).
						toDateOnly();
				}
			}

			// If no book comes back, keyAccountingBook stays null and the final else branch sends
			// nulls to the handler.
			ReferenceValue accountingBook = selectAccountingBook(minCalendarDate, maxCalendarDate, null, false);
			if (accountingBook != null) {
				keyAccountingBook = accountingBook.getKey();
			}
		}

		final LongValue keyAccounting = keyAccountingBook;
		if (keyAccounting != null) {
			Vector vceCloseDateFields = new Vector();
			vceCloseDateFields.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
			// The closing date is read once and applies to every transfer in this run.
			CalendarDate closeDate = (CalendarDate)(DatabaseSession.getInstance().queryByAgent(
					AccountingTable.getInstance(), vceCloseDateFields, keyAccounting).
					firstElement());

			CodeField plainAccountCode = AccountTable.getInstance().getCodeField();
			final int iPaddedAccountLength = MaskFormatter2.totalWidth(plainAccountCode);
			// Bank prefix width is the full code width minus the width of the last code segment,
			// e.g. 10 - 4 = 6.
			int iBankAccountLength = iPaddedAccountLength - ((Integer)plainAccountCode.codes.
					lastElement()).intValue();

			final String bankAccount = ValueCache.getByName("cont_trasvase_cuenta_bancos").asText().
					trim();
			if (bankAccount.isEmpty()) {
				Dialogs.showErrorWithSettings(
					Messages.format("configuracion1Erronea",new String[] {
						ValueCache.findDescriptor("cont_trasvase_cuenta_bancos").label}),
					SettingsGroup.findById(137));
				if (pointHandler != null) {
					pointHandler.handle(null, null);
				}
				return;
			}
			String paddedBankAccount = padToLength(bankAccount, iBankAccountLength);

			LongValue keyJournal = (LongValue)ValueCache.getByName("cont_trasvase_diario");

			String intermediateAccount = MaskFormatter2.formatWithMask(
				ValueCache.getByName("cont_trasvase_cuenta_intermedia").asText(), plainAccountCode);
			// After masking, the intermediate account code must fill the full code width. Any
			// other length is reported as a configuration error.
			if (intermediateAccount.length() == iPaddedAccountLength) {
				Vector vceIntermediateAccountFilters = new Vector();
				vceIntermediateAccountFilters.add(new FilterNode(
						new FilterCondition(AccountTable.getInstance().getCodeField()),
						new NumericValue(intermediateAccount)));
				vceIntermediateAccountFilters.add(new FilterNode(
						new FilterCondition(AccountTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceIntermediateAccountKeys = DatabaseSession.getInstance().queryUnsorted(
						AccountTable.getInstance(), vceIntermediateAccountFilters);

				LongValue keyIntermediateAccount;

				// Exactly one match is used, and none or several go to findOrCreateRecord. This
				// runs before the concept checks, so it takes effect even when a concept check
				// then stops the run.
				if (vceIntermediateAccountKeys.size() == 1) {
					keyIntermediateAccount = (LongValue)vceIntermediateAccountKeys.firstElement();
				}
				else {
					keyIntermediateAccount = findOrCreateRecord(intermediateAccount, Messages.get(
							"trasvases"), keyAccounting);
				}

				Vector vceDebitConceptFilters = new Vector();
				int iDebitConcept = ((Integer)ValueCache.getByName("cont_trasvase_concepto_debe").
						getValue()).intValue();
				vceDebitConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getCodeField()),
						new NumericValue(iDebitConcept)));
				vceDebitConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceDebitConceptKeys = DatabaseSession.getInstance().queryUnsorted(
						ConceptTable.getInstance(), vceDebitConceptFilters);

				LongValue keyConceptDebit = null;
				// The concept must match exactly one record in this accounting. Otherwise the
				// setting is reported and the run stops.
				if (vceDebitConceptKeys.size() == 1) {
					keyConceptDebit = (LongValue)vceDebitConceptKeys.firstElement();
				}
				if (keyConceptDebit == null) {
					Dialogs.showErrorWithSettings(
						Messages.format("configuracion1Erronea",
							new String[] {ValueCache.findDescriptor(
							"cont_trasvase_concepto_debe").label}),
						SettingsGroup.findById(137));
					if (pointHandler != null) {
						pointHandler.handle(null, null);
					}
					return;
				}

				Vector vceCreditConceptFilters = new Vector();
				int iCreditConcept = ((Integer)ValueCache.getByName("cont_trasvase_concepto_haber").
						getValue()).intValue();
				vceCreditConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getCodeField()),
						new NumericValue(iCreditConcept)));
				vceCreditConceptFilters.add(new FilterNode(
						new FilterCondition(ConceptTable.getInstance().getAccountingField()), keyAccounting));
				Vector vceCreditConceptKeys = DatabaseSession.getInstance().queryUnsorted(
						ConceptTable.getInstance(), vceCreditConceptFilters);

				LongValue keyConceptCredit = null;
				if (vceCreditConceptKeys.size() == 1) {
					keyConceptCredit = (LongValue)vceCreditConceptKeys.firstElement();
				}
				if (keyConceptCredit == null) {
					Dialogs.showErrorWithSettings(
						Messages.format("configuracion1Erronea",
							new String[] {ValueCache.findDescriptor(
							"cont_trasvase_concepto_haber").label}),
						SettingsGroup.findById(137));
					if (pointHandler != null) {
						pointHandler.handle(null, null);
					}
					return;
				}

				// Columnas a leer de cada trasvase y de sus productos financieros.
				Vector vceTransferFilters = new Vector();
				// Row positions follow the order of this list. 0 is the key and 1 the code. 2 is
				// the debit date, 3 the credit date and 4 the amount posted on every line. 5 and 6
				// come from the product chosen through field 6, and 7 and 8 from the one chosen
				// through field 7. The loop reads rows only by these positions, so any insert or
				// reorder here must be matched there.
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getKeyField()));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getCodeField()));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(0)));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(1)));
				vceTransferFilters.add(new FilterCondition(TrasvaseTable.getInstance().getField(3)));
				FilterList flVolumeBalanceD = new FilterList((ListField)TrasvaseTable.getInstance().getField(6),
						Boolean.valueOf(true));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(2),
						flVolumeBalanceD));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(14),
						flVolumeBalanceD));
				FilterList flVolumeBalanceC = new FilterList((ListField)TrasvaseTable.getInstance().getField(7),
						Boolean.valueOf(true));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(2),
						flVolumeBalanceC));
				vceTransferFilters.add(new FilterCondition(FinancialProductTable.instance().getField(14),
						flVolumeBalanceC));

				Vector vceTransferFiltersOuter = new Vector();
				// Seleccionar los trasvases de las facturas solicitadas.
				vceTransferFiltersOuter.add(new FilterNode(
						new FilterCondition(TrasvaseTable.getInstance().getKeyField()), vceInvoicesKeys));

				Vector vceTransfers = DatabaseSession.getInstance().queryFromStart(
						(Table)TrasvaseTable.getInstance(), vceTransferFilters, vceTransferFiltersOuter);

				ProgressDialog progressDialog = new ProgressDialog(Messages.get("contabilizacion"),
						false, false);
				// Each transfer calls reset once, skipped ones included, so the progress count
				// matches the number of rows.
				progressDialog.setProgress(vceTransfers.size());
				progressDialog.showDialog();

				final LongValue keyConceptCredit2 = keyConceptCredit;
				final LongValue keyConceptDebit2 = keyConceptDebit;

				// Contabilizar los trasvases en un hilo aparte.
				Thread th = new Thread(() -> {
					Vector vceKeys = new Vector();

					for (Iterator itTransft = vceTransfers.iterator(); itTransft.hasNext();) {
						Vector vceTransferFields = (Vector)itTransft.next();
						CalendarDate debitCalendarDate = ((DateTime)vceTransferFields.elementAt(
								2)).toDateOnly();
						// An empty closing date turns the check off. A date on or before the
						// closing date goes to the dialog. A null answer cancels the whole run:
						// the progress dialog closes, the handler is not called, and entries
						// already written stay. An empty answer skips this transfer, and any other
						// date replaces the original.
						if (!closeDate.isEmpty2() &&
							closeDate.compareWith(debitCalendarDate) >= 0) {
							debitCalendarDate = showDateConflictDialog(progressDialog,
									debitCalendarDate, closeDate);
							if (debitCalendarDate == null) {
								progressDialog.close();
								return;
							}
							if (debitCalendarDate.isEmpty2()) {
								progressDialog.reset();
								continue;
							}
						}
						// The credit date is checked only after the debit date is accepted.
						// Nothing is written for a transfer until both pass, so a skip or cancel
						// here leaves no part of this transfer posted.
						CalendarDate creditCalendarDate = ((DateTime)vceTransferFields.
								elementAt(3)).toDateOnly();
						if (!closeDate.isEmpty2() &&
							closeDate.compareWith(creditCalendarDate) >= 0) {
							creditCalendarDate = showDateConflictDialog(progressDialog,
									creditCalendarDate, closeDate);
							if (creditCalendarDate == null) {
								progressDialog.close();
								return;
							}
							if (creditCalendarDate.isEmpty2()) {
								progressDialog.reset();
								continue;
							}
						}
						String descripcion = Messages.get("trasvase") + " " +
							((Value)vceTransferFields.elementAt(1)).asText();
						Vector vceFieldsTest = new Vector();
						vceFieldsTest.add(JournalEntries.getInstance().getField(0));
						vceFieldsTest.add(JournalEntries.getInstance().getField(1));
						vceFieldsTest.add(JournalEntries.getInstance().getField(5));
						vceFieldsTest.add(JournalEntries.getInstance().getField(3));
						vceFieldsTest.add(JournalEntries.getInstance().getField(4));
						vceFieldsTest.add(JournalEntries.getInstance().getField(20));
						vceFieldsTest.add(JournalEntries.getInstance().getField(14));
						Vector vceFieldsLines = new Vector();
						vceFieldsLines.add(keyAccounting);
						vceFieldsLines.add(debitCalendarDate);
						vceFieldsLines.add(new TextValue(descripcion));
						vceFieldsLines.add(new LongValue(3L));
						vceFieldsLines.add(keyJournal);
						vceFieldsLines.add((Value)vceTransferFields.elementAt(0));
						vceFieldsLines.add(new BooleanValue(false));
						// The header is looked up or written with logging still on. Its key goes
						// into vceKeys, and a split transfer adds a second key below.
						LongValue keyJournalEntry = DatabaseSession.getInstance().
								firstRecord(JournalEntries.getInstance(), vceFieldsTest,
								vceFieldsLines, true);
						vceKeys.add(keyJournalEntry);
						// Ledger lines are written with logging off. Logging is switched on only
						// around findOrCreateRecord and for the second header, and back on at the
						// end of each transfer. Any new exit after this point must switch it on
						// again first.
						DatabaseSession.getInstance().setLogEnabled(false);

						Vector vceLedgerFields = new Vector();
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(0));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(1));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(2));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(3));
						vceLedgerFields.add(LedgerEntry.fromRegistry().getField(4));

						// Con la misma fecha basta un asiento; si no, dos asientos a través de la
						// cuenta intermedia.
						if (debitCalendarDate.equals(creditCalendarDate)) {
							String creditAccount1 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(8)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters1 = new Vector();
							vceCreditAccountFilters1.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount1)));
							vceCreditAccountFilters1.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters1);
							LongValue keyCreditAccount;
							// A formatted code matching exactly one account is used. Otherwise the
							// code is rebuilt from the bank prefix plus the product code. If that
							// still does not match a single account, findOrCreateRecord supplies
							// one under the product description.
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								// Zeros pad the product code on the left up to the width left by
								// the bank prefix. With a full width of 10 and a 6-character
								// prefix, code 12 gets 4 places.
								String accountCodeByFinProd1 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									7)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters1 = new Vector();
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd1)));
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters1);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd1,
											((ReferenceValue)vceTransferFields.elementAt(7)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							String creditAccount2 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(6)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters2 = new Vector();
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount2)));
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters2);
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								String accountCodeByFinProd2 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									5)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters2 = new Vector();
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd2)));
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters2);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd2,
											((ReferenceValue)vceTransferFields.elementAt(5)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							// This credit line reads element 4 after the negate below and relies
							// on the sign change staying on that element, so an amount posted as
							// 100 above is posted here as -100.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
						}
						else {
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyIntermediateAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							String creditAccount2 = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(6)).asText(), plainAccountCode);
							Vector vceCreditAccountFilters2 = new Vector();
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									creditAccount2)));
							vceCreditAccountFilters2.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceCreditAccount = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceCreditAccountFilters2);
							LongValue keyCreditAccount;
							if (vceCreditAccount.size() == 1) {
								keyCreditAccount = (LongValue)vceCreditAccount.firstElement();
							}
							else {
								String accountCodeByFinProd2 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									5)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters2 = new Vector();
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd2)));
								vceFinProdAccountFilters2.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters2);
								if (vceFinProdAccount.size() == 1) {
									keyCreditAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyCreditAccount = findOrCreateRecord(accountCodeByFinProd2,
											((ReferenceValue)vceTransferFields.elementAt(5)).
											getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							// Element 4 still holds the amount as posted on the intermediate
							// account, e.g. 100. The negate below makes this credit line -100.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyCreditAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
							DatabaseSession.getInstance().setLogEnabled(true);

							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyAccounting);
							vceFieldsLines.add(creditCalendarDate);
							vceFieldsLines.add(new TextValue(descripcion));
							vceFieldsLines.add(new LongValue(3L));
							vceFieldsLines.add(keyJournal);
							vceFieldsLines.add((Value)vceTransferFields.elementAt(0));
							vceFieldsLines.add(new BooleanValue(false));
							// The second entry is dated with the credit date but otherwise has the
							// same header values as the first. Logging is back on for this write.
							keyJournalEntry = DatabaseSession.getInstance().firstRecord(
										JournalEntries.getInstance(), vceFieldsTest,
										vceFieldsLines, true);
								vceKeys.add(keyJournalEntry);
							DatabaseSession.getInstance().setLogEnabled(false);

							String fixedAccount = MaskFormatter2.formatWithMask(((Value)vceTransferFields.
									elementAt(8)).asText(), plainAccountCode);

							Vector vceDebitAccountFilters = new Vector();
							vceDebitAccountFilters.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getCodeField()), new NumericValue(
									fixedAccount)));
							vceDebitAccountFilters.add(new FilterNode(new FilterCondition(
									AccountTable.getInstance().getAccountingField()), keyAccounting));
							Vector vceDebitAccountKeys = DatabaseSession.getInstance().queryUnsorted(
									AccountTable.getInstance(), vceDebitAccountFilters);

							LongValue keyDebitAccount;

							if (vceDebitAccountKeys.size() == 1) {
								keyDebitAccount = (LongValue)vceDebitAccountKeys.firstElement();
							}
							else {
								String accountCodeByFinProd1 = paddedBankAccount + TextUtils.padLeft(((ReferenceValue)vceTransferFields.elementAt(
									7)).getCode().asText(), '0', iPaddedAccountLength - paddedBankAccount.length());
								Vector vceFinProdAccountFilters1 = new Vector();
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getCodeField()), new NumericValue(
										accountCodeByFinProd1)));
								vceFinProdAccountFilters1.add(new FilterNode(new FilterCondition(
										AccountTable.getInstance().getAccountingField()), keyAccounting));
								Vector vceFinProdAccount = DatabaseSession.getInstance().queryUnsorted(
										AccountTable.getInstance(), vceFinProdAccountFilters1);
								if (vceFinProdAccount.size() == 1) {
									keyDebitAccount = (LongValue)vceFinProdAccount.firstElement();
								}
								else {
									DatabaseSession.getInstance().setLogEnabled(true);

									keyDebitAccount = findOrCreateRecord(accountCodeByFinProd1,
										((ReferenceValue)vceTransferFields.elementAt(7)).
										getDescription().asText(), keyAccounting);

									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}

							// After the first entry, element 4 reads -100, and negating again
							// gives +100 for this debit. Every read of element 4 in this branch
							// depends on the number of negate calls before it, so moving or
							// dropping one flips the sign of every later line.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyDebitAccount);
							vceFieldsLines.add(keyConceptDebit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);

							// The fourth negate brings the amount back to -100. The intermediate
							// account gets +100 in the first entry and -100 here, which nets to
							// zero across both entries.
							vceFieldsLines = new Vector();
							vceFieldsLines.add(keyJournalEntry);
							vceFieldsLines.add(keyIntermediateAccount);
							vceFieldsLines.add(keyConceptCredit2);
							vceFieldsLines.add(new TextValue(descripcion));
							((DecimalValue)vceTransferFields.elementAt(4)).negate();
							vceFieldsLines.add((Value)vceTransferFields.elementAt(4));
							DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(),
									vceLedgerFields, vceFieldsLines, false);
						}

						progressDialog.reset();

						DatabaseSession.getInstance().setLogEnabled(true);
					}
					// On a full run the handler gets all entry keys through invokeLater, so it
					// runs on the event thread and not on this one.
					progressDialog.close();
					if (pointHandler != null) {
						SwingUtilities.invokeLater(() -> pointHandler.handle(vceKeys, null));
					}
				});
				th.start();
			}
			else {
				Dialogs.showErrorWithSettings(
					Messages.format("configuracion1Erronea",
						new String[] {ValueCache.findDescriptor(
						"cont_trasvase_cuenta_intermedia").label}),
					SettingsGroup.findById(137));
				if (pointHandler != null) {
					pointHandler.handle(null, null);
				}
			}
		}
		else {
			if (pointHandler != null) {
				pointHandler.handle(null, null);
			}
		}
	}
}
