/*
 * Imports a ledger from a CSV or spreadsheet into the journal, account, concept and ledger-line
 * tables for one period, on its own thread behind a progress dialog. After the user accepts a
 * preview, it loads the period's stored journals, accounts and concepts into maps from code or
 * natural key to row id. It then passes over the file three times: the first raises the next free
 * codes above any code in the file, the second inserts missing journals, accounts and concepts in
 * batches and swaps their placeholder ids for real ones, and the third writes ledger lines that
 * point at those ids. Database verbosity and logging are off during the inserts and turned back on
 * afterwards.
 */
package com.taltetec.G4100.a.C.a.exports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.TableSelector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds the input file, the dialog that run closes both on the format-error return and at its end,
 * and the period that is written into every new row and filters every lookup.
 */
class LedgerImportThread extends Thread {
	final File file;
	final ProgressDialog progress;
	final LongValue period;
	
	LedgerImportThread(String title, File f, ProgressDialog progress, LongValue period) {
		super(title);
		file = f;
		this.progress = progress;
		this.period = period;
	}

	/**
	 * Expects each row to hold, in order, journal code, journal reference, date, account code,
	 * account name, concept code, concept name, details, debit and credit; the preview headers
	 * follow the same order.
	 */
	@Override
	public void run() {
		boolean done = false;
		// Declared outside the try so that ids gathered before a failure still reach
		// TableSelector.process at the end.
		Vector journalcontainerupdates = new Vector();
		Vector accountcontainerupdates = new Vector();
		try {
			Vector data;
			// Files ending in .csv are read as semicolon-separated with double-quote quoting in
			// ISO-8859-1; the match is case-sensitive, so any other name goes to the spreadsheet
			// reader.
			if (file.getAbsolutePath().endsWith(".csv")) {
				data = FileDialogs.readCsvFileCharset(file, ';', '"', StandardCharsets.ISO_8859_1);
			} else {
				data = FileDialogs.readSpreadsheet(file);
			}
			// An empty file skips all work and just closes the dialog, with no message.
			if (data.size() > 0) {
				// Only the first row's width is checked; fewer than 10 cells aborts with a format
				// error before anything is written.
				if (((Vector) data.firstElement()).size() < 10) {
					progress.close();
					SwingUtilities.invokeLater(() -> Dialogs.showError(Messages.get("formatoNoValido")));
					return;
				}
				Vector viewdata = new Vector();
				// The preview shows at most the first 30 rows and only their first 10 cells.
				for (int i = 0; i < data.size() && i < 30; i++) {
					viewdata.add(new Vector());
					for (int j = 0; j < 10; j++) {
						((Vector) viewdata.lastElement()).add((Value) ((Vector) data.elementAt(i)).elementAt(j));
					}
				}
				Vector colnames = new Vector();
				colnames.add(Messages.get("codigo"));
				colnames.add(Messages.get("referencia"));
				colnames.add(Messages.get("fecha"));
				colnames.add(Messages.get("cuenta"));
				colnames.add(Messages.get("nombre"));
				colnames.add(Messages.get("concepto"));
				colnames.add(Messages.get("nombre"));
				colnames.add(Messages.get("comentario"));
				colnames.add(Messages.get("debe"));
				colnames.add(Messages.get("haber"));
				DataTablePanel2 panel = new DataTablePanel2(colnames, 7);
				panel.setRows(viewdata);
				panel.setSize2(new Dimension(800, 500));
				// A return of 0 means the user accepted; any other answer falls through to cleanup
				// with no import and no message.
				if (Dialogs.confirmPanelIn(progress, panel, Messages.get("previsualizar")) == 0) {
					// Number of decimals every ledger amount is scaled to, read from the cached
					// setting.
					int exportpricedecimals = (Integer) ValueCache.getByName("decimales_precios_totales").getValue();
					// Maps a journal code to its row id, while the next map keys the same id by
					// date text followed by reference; both take 0 as a placeholder for rows not
					// yet inserted.
					HashMap journalcodesmap = new HashMap();
					HashMap journalentryidsByDateRefMap = new HashMap();
					Vector queryfields = new Vector();
					queryfields.add(new FilterCondition(JournalEntries.getInstance().getKeyField()));
					queryfields.add(new FilterCondition(JournalEntries.getInstance().getAuxiliaryField()));
					queryfields.add(new FilterCondition(JournalEntries.getInstance().getItem(2)));
					queryfields.add(new FilterCondition(JournalEntries.getInstance().getItem(1)));
					Vector filters = new Vector();
					filters.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), period));
					// The filter on item 0 limits the lookup to this period; result cells come
					// back as id, code, reference and date, in the order of queryfields.
					Vector journalentries = DatabaseSession.getInstance().queryFromStart(
							(Section) JournalEntries.getInstance(), queryfields, filters);
					// The next free journal code starts from the cached counter for this period
					// and is pushed past every stored code, so a stored code of 40 with a counter
					// of 12 makes it 41.
					long currentHighestCode = Long.parseLong(
							ValueCache.getValueOf(ValueCache.getHolderFor(JournalEntries.getInstance(), period)).asText());
					for (Vector v : (Vector<Vector>) journalentries) {
						if (Long.parseLong(((Value) v.elementAt(1)).asText()) >= currentHighestCode) {
							currentHighestCode = Long.parseLong(((Value) v.elementAt(1)).asText()) + 1;
						}
						journalcodesmap.put(((NumericValue) v.elementAt(1)).getNumber(), (Long) ((Value) v.elementAt(0)).getValue());
						// Key is the date text then the reference with no separator, the same form
						// built later for file rows.
						journalentryidsByDateRefMap.put(((Value) v.elementAt(3)).asText()
								+ ((Value) v.elementAt(2)).asText(), (Long)((Value) v.elementAt(0)).getValue());
					}
					// Maps an account code as text to its row id.
					HashMap assignedaccountids = new HashMap();
					queryfields = new Vector();
					queryfields.add(new FilterCondition(AccountTable.getInstance().getKeyField()));
					queryfields.add(new FilterCondition(AccountTable.getInstance().getAuxiliaryField()));
					filters = new Vector();
					filters.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), period));
					Vector accounts = DatabaseSession.getInstance().queryFromStart((Section) AccountTable.getInstance(), queryfields, filters);
					for (Vector v : (Vector<Vector>) accounts) {
						assignedaccountids.put(((Value) v.elementAt(1)).asText(), (Long) ((Value) v.elementAt(0)).getValue());
					}
					HashMap conceptcodesmap = new HashMap();
					// Keyed by concept name plus code modulo 2, so a stored concept named Sale
					// with code 7 gets key Sale1 and with code 8 gets Sale0, the same keys file
					// rows build for debit and credit.
					HashMap conceptentryidsByCodeSideMap = new HashMap();
					queryfields = new Vector();
					queryfields.add(new FilterCondition(ConceptTable.getInstance().getKeyField()));
					queryfields.add(new FilterCondition(ConceptTable.getInstance().getAuxiliaryField()));
					queryfields.add(new FilterCondition(ConceptTable.getInstance().getNameField()));
					filters = new Vector();
					filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), period));
					Vector concepts = DatabaseSession.getInstance().queryFromStart((Section) ConceptTable.getInstance(), queryfields,
							filters);
					// Starts at 1 and ends just above the highest stored concept code.
					long currentHighestConceptDebitCode = 1;
					for (Vector v : (Vector<Vector>) concepts) {
						conceptcodesmap.put(((NumericValue) v.elementAt(1)).getNumber(), (Long) ((Value) v.elementAt(0)).getValue());
						conceptentryidsByCodeSideMap.put(((Value) v.elementAt(2)).asText()
								+ ((NumericValue) v.elementAt(1)).getNumber() % 2, (Long) ((Value) v.elementAt(0)).getValue());
						if (((NumericValue) v.elementAt(1)).getNumber() >= currentHighestConceptDebitCode) {
							currentHighestConceptDebitCode = ((NumericValue) v.elementAt(1)).getNumber() + 1;
						}
					}
					// First pass only raises both counters past every code in the file, so a
					// generated code cannot clash with one the file names later; cells that fail
					// to parse are taken as 0.
					for (Vector entry : (Vector<Vector>) data) {
						long code = 0;
						try {
							code = Long.parseLong(((Value) entry.elementAt(0)).asText());
						} catch (Exception e) {
						}
						if (code >= currentHighestCode) {
							currentHighestCode = code + 1;
						}
						long concepcode = 0;
						try {
							concepcode = Long.parseLong(((Value) entry.elementAt(5)).asText());
						} catch (Exception e) {
						}
						if (concepcode >= currentHighestConceptDebitCode) {
							currentHighestConceptDebitCode = concepcode + 1;
						}
					}
					// Debit concepts get an odd code, credit concepts the following even one
					if (currentHighestConceptDebitCode % 2 == 0) {
						currentHighestConceptDebitCode++;
					}
					// Example: if the highest code seen is 9, the debit counter is 10, becomes 11
					// after the odd check, and the credit counter is 12; each later step of 2
					// keeps debit codes odd and credit codes even.
					long currentHighestConceptCreditCode = currentHighestConceptDebitCode + 1;
					// Both are turned back on after the try block, whether it succeeds or fails.
					DatabaseSession.getInstance().setVerbose(false);
					DatabaseSession.getInstance().setLogEnabled(false);
					Vector newJournalRows = new Vector();
					// The insert field order code, period, reference, date matches the cell order
					// of each new journal row built below.
					Vector fieldsJournal = new Vector();
					fieldsJournal.add(JournalEntries.getInstance().getAuxiliaryField());
					fieldsJournal.add(JournalEntries.getInstance().getItem(0));
					fieldsJournal.add(JournalEntries.getInstance().getItem(2));
					fieldsJournal.add(JournalEntries.getInstance().getItem(1));
					Vector newAccountRows = new Vector();
					Vector fieldsAccount = new Vector();
					fieldsAccount.add(AccountTable.getInstance().getAuxiliaryField());
					fieldsAccount.add(AccountTable.getInstance().getItem(0));
					fieldsAccount.add(AccountTable.getInstance().getItem(1));
					Vector newConceptRows = new Vector();
					Vector fieldsConcept = new Vector();
					fieldsConcept.add(ConceptTable.getInstance().getAuxiliaryField());
					fieldsConcept.add(ConceptTable.getInstance().getItem(0));
					fieldsConcept.add(ConceptTable.getInstance().getItem(1));
					// Natural keys of pending concept rows, kept in step with newConceptRows by
					// index so that returned ids can be stored under them.
					Vector conceptcodes = new Vector();
					// Second pass creates the journals, accounts and concepts that the ledger
					// lines will point at.
					for (Vector entry : (Vector<Vector>) data) {
						long journalcode = 0;
						try {
							journalcode = Long.parseLong(((Value) entry.elementAt(0)).asText());
						} catch (Exception e) {
						}
						String journalname = ((Value) entry.elementAt(1)).asText();
						String date = ((Value) entry.elementAt(2)).asText();
						// Dates written without separators are turned into dd-MM-yyyy
						if (date.length() == 8 || date.length() == 7) {
							if (!date.contains("-") && !date.contains("/")) {
								if (date.length() == 8) {
									date = date.substring(0, 2) + "-" + date.substring(2, 4) + "-" + date.substring(4);
								} else {
									date = "0" + date.substring(0, 1) + "-" + date.substring(1, 3) + "-" + date.substring(3);
								}
							}
						}
						// Then every date is written as a journal's stored date reads back, so that
						// the date and reference keys of rows, new and stored journals agree.
						date = new CalendarDate(date).asText();
						// The same masked text serves both as the map key and as the code of a new
						// account row.
						String accountcode = MaskFormatter2.formatWithMask(((Value) entry.elementAt(3)).asText(),
								AccountTable.getInstance().getAuxiliaryField());
						String accountname = ((Value) entry.elementAt(4)).asText();
						long concepcode = 0;
						try {
							concepcode = Long.parseLong(((Value) entry.elementAt(5)).asText());
						} catch (Exception e) {
						}
						String conceptname = ((Value) entry.elementAt(6)).asText();
						// A row with a positive journal code uses that code; otherwise rows
						// sharing date and reference share one journal that takes the next free
						// code.
						if (journalcode > 0) {
							if (!journalcodesmap.containsKey(journalcode)) {
								Vector row = new Vector();
								row.add(new NumericValue(journalcode));
								row.add(period);
								row.add(new TextValue(journalname));
								row.add(new CalendarDate(date));
								newJournalRows.add(row);
								// Recording the code at once makes later rows with the same code
								// reuse this pending journal instead of adding another.
								journalcodesmap.put(journalcode, 0L);
								journalentryidsByDateRefMap.put(date + journalname, 0L);
							}
						} else if (!journalentryidsByDateRefMap.containsKey(date + journalname)) {
							Vector row = new Vector();
							row.add(new NumericValue(currentHighestCode));
							row.add(period);
							row.add(new TextValue(journalname));
							row.add(new CalendarDate(date));
							newJournalRows.add(row);
							// The code is used and then incremented, so the next generated journal
							// takes the following code.
							journalcodesmap.put(currentHighestCode++, 0L);
							journalentryidsByDateRefMap.put(date + journalname, 0L);
						}
						// Each new account code is added once, named from the first row that uses
						// it.
						if (!assignedaccountids.containsKey(accountcode)) {
							Vector row2 = new Vector();
							row2.add(new NumericValue(accountcode));
							row2.add(period);
							row2.add(new TextValue(accountname));
							newAccountRows.add(row2);
							assignedaccountids.put(accountcode, 0L);
						}
						double importe = 0;
						try {
							importe = Double.parseDouble(((Value) entry.elementAt(9)).asText().replace(",", "."));
						} catch (Exception e) {
						}
						// A row counts as debit when its credit cell is 0 or fails to parse; the
						// third pass reaches the same side through its credit check.
						boolean isdebit = importe == 0;
						// Concept key: name followed by 1 for debit or 0 for credit
						String conceptkey = conceptname + (isdebit ? "1" : "0");
						// A positive concept code is used as given, with the side only in the key;
						// without a code, one concept is created per name and side, taking the
						// next odd debit or even credit code.
						if (concepcode > 0) {
							if (!conceptcodesmap.containsKey(concepcode)) {
								Vector row3 = new Vector();
								row3.add(new NumericValue(concepcode));
								row3.add(period);
								row3.add(new TextValue(conceptname));
								newConceptRows.add(row3);
								conceptcodes.add(conceptkey);
								conceptcodesmap.put(concepcode, 0L);
								conceptentryidsByCodeSideMap.put(conceptkey, 0L);
							}
						} else if (!conceptentryidsByCodeSideMap.containsKey(conceptkey)) {
							Vector row3 = new Vector();
							if (isdebit) {
								row3.add(new NumericValue(currentHighestConceptDebitCode));
								currentHighestConceptDebitCode += 2;
							} else {
								row3.add(new NumericValue(currentHighestConceptCreditCode));
								currentHighestConceptCreditCode += 2;
							}
							row3.add(period);
							row3.add(new TextValue(conceptname));
							newConceptRows.add(row3);
							conceptcodes.add(conceptkey);
							conceptcodesmap.put(concepcode, 0L);
							conceptentryidsByCodeSideMap.put(conceptkey, 0L);
						}
						// New rows are inserted in batches and their generated ids replace the placeholders
						if (newJournalRows.size() > 1000) {
							// With true, the result is read as one LongValue per inserted row and
							// paired with the pending rows by position.
							Vector rowids = DatabaseSession.getInstance().queryAll(JournalEntries.getInstance(), fieldsJournal,
									newJournalRows, true);
							for (int i = 0; i < rowids.size(); i++) {
								journalcodesmap.put(((NumericValue) ((Vector) newJournalRows.get(i)).get(0)).getNumber(),
										((LongValue) rowids.get(i)).getValue5());
								// Rebuilds the date-plus-reference key from the inserted row's
								// date and reference cells, replacing the 0 placeholder.
								journalentryidsByDateRefMap.put(((Value) ((Vector) newJournalRows.get(i)).get(3)).asText() + ((Value) ((Vector) newJournalRows.get(i)).get(2)).asText(),
										((LongValue) rowids.get(i)).getValue5());
							}
							newJournalRows.clear();
							// Concept ids are not collected, so only journals and accounts reach
							// TableSelector.process.
							journalcontainerupdates.addAll(rowids);
						}
						if (newAccountRows.size() > 1000) {
							Vector rowids = DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), fieldsAccount,
									newAccountRows, true);
							for (int i = 0; i < rowids.size(); i++) {
								assignedaccountids.put(((Value) ((Vector) newAccountRows.get(i)).get(0)).asText(),
										((LongValue) rowids.get(i)).getValue5());
							}
							newAccountRows.clear();
							accountcontainerupdates.addAll(rowids);
						}
						if (newConceptRows.size() > 1000) {
							Vector rowids = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), fieldsConcept,
									newConceptRows, true);
							for (int i = 0; i < rowids.size(); i++) {
								conceptcodesmap.put(((NumericValue) ((Vector) newConceptRows.get(i)).get(0)).getNumber(),
										((LongValue) rowids.get(i)).getValue5());
								conceptentryidsByCodeSideMap.put((String) conceptcodes.get(i), ((LongValue) rowids.get(i)).getValue5());
							}
							newConceptRows.clear();
							conceptcodes.clear();
						}
					}
					// Flushes the rows left below the batch size, the same way as inside the loop,
					// so that the third pass finds real ids.
					if (!newJournalRows.isEmpty()) {
						Vector rowids = DatabaseSession.getInstance().queryAll(JournalEntries.getInstance(), fieldsJournal, newJournalRows,
								true);
						for (int i = 0; i < rowids.size(); i++) {
							journalcodesmap.put(((NumericValue) ((Vector) newJournalRows.get(i)).get(0)).getNumber(),
									((LongValue) rowids.get(i)).getValue5());
							journalentryidsByDateRefMap.put(((Value) ((Vector) newJournalRows.get(i)).get(3)).asText() + ((Value) ((Vector) newJournalRows.get(i)).get(2)).asText(),
									((LongValue) rowids.get(i)).getValue5());
						}
						newJournalRows.clear();
						journalcontainerupdates.addAll(rowids);
					}
					if (!newAccountRows.isEmpty()) {
						Vector rowids = DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), fieldsAccount, newAccountRows,
								true);
						for (int i = 0; i < rowids.size(); i++) {
							assignedaccountids.put(((Value) ((Vector) newAccountRows.get(i)).get(0)).asText(),
									((LongValue) rowids.get(i)).getValue5());
						}
						newAccountRows.clear();
						accountcontainerupdates.addAll(rowids);
					}
					if (!newConceptRows.isEmpty()) {
						Vector rowids = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), fieldsConcept, newConceptRows,
								true);
						for (int i = 0; i < rowids.size(); i++) {
							conceptcodesmap.put(((NumericValue) ((Vector) newConceptRows.get(i)).get(0)).getNumber(),
									((LongValue) rowids.get(i)).getValue5());
							conceptentryidsByCodeSideMap.put((String) conceptcodes.get(i), ((LongValue) rowids.get(i)).getValue5());
						}
						newConceptRows.clear();
						conceptcodes.clear();
					}
					progress.setProgress(data.size());
					// Ledger-line fields follow the order of the values built below: journal id,
					// account id, concept id, details and amount.
					Vector fields = new Vector();
					fields.add(LedgerEntry.fromRegistry().getItem(0));
					fields.add(LedgerEntry.fromRegistry().getItem(1));
					fields.add(LedgerEntry.fromRegistry().getItem(2));
					fields.add(LedgerEntry.fromRegistry().getItem(3));
					fields.add(LedgerEntry.fromRegistry().getItem(4));
					Vector rows = new Vector();
					// Third pass repeats the second pass's code parsing, date normalization and
					// account formatting, so it rebuilds the same map keys.
					for (Vector row : (Vector<Vector>) data) {
						long journalcode = 0;
						try {
							journalcode = Long.parseLong(((Value) row.elementAt(0)).asText());
						} catch (Exception e) {
						}
						String journalname = ((Value) row.elementAt(1)).asText();
						String date = ((Value) row.elementAt(2)).asText();
						if (date.length() == 8 || date.length() == 7) {
							if (!date.contains("-") && !date.contains("/")) {
								if (date.length() == 8) {
									date = date.substring(0, 2) + "-" + date.substring(2, 4) + "-" + date.substring(4);
								} else {
									date = "0" + date.substring(0, 1) + "-" + date.substring(1, 3) + "-" + date.substring(3);
								}
							}
						}
						date = new CalendarDate(date).asText();
						String accountcode = MaskFormatter2.formatWithMask(((Value) row.elementAt(3)).asText(),
								AccountTable.getInstance().getAuxiliaryField());
						long concepcode = 0;
						try {
							concepcode = Long.parseLong(((Value) row.elementAt(5)).asText());
						} catch (Exception e) {
						}
						String conceptname = ((Value) row.elementAt(6)).asText();
						String details = ((Value) row.elementAt(7)).asText();
						double debit = 0;
						try {
							debit = Double.parseDouble(((Value) row.elementAt(8)).asText().replace(",", "."));
						} catch (Exception e) {
						}
						double credit = 0;
						try {
							credit = Double.parseDouble(((Value) row.elementAt(9)).asText().replace(",", "."));
						} catch (Exception e) {
						}
						long idasiento;
						if (journalcode > 0) {
							// If a key is missing, get returns null and unboxing throws; the outer
							// handler then shows the error dialog instead of the success message.
							idasiento = (Long) journalcodesmap.get(journalcode);
						} else {
							idasiento = (Long) journalentryidsByDateRefMap.get(date + journalname);
						}
						long idcuenta = (Long) assignedaccountids.get(accountcode);
						boolean isdebit = true;
						// A debit of 3.5 becomes 3500000 micros; a nonzero credit replaces it with
						// a negative amount, so a credit of 2.25 gives -2250000 micros, both
						// scaled to the configured decimals.
						DecimalValue importe = FixedPointMath.fromMicros(Math.round(debit * 1000000), exportpricedecimals);
						if (credit != 0) {
							isdebit = false;
							importe = FixedPointMath.fromMicros(Math.round(credit * -1000000), exportpricedecimals);
						}
						long idconcepto;
						// Built with the same side rule as the second pass, so each row finds the
						// concept created for it.
						String conceptKey = conceptname + (isdebit ? "1" : "0");
						if (concepcode > 0) {
							idconcepto = (Long) conceptcodesmap.get(concepcode);
						} else {
							idconcepto = (Long) conceptentryidsByCodeSideMap.get(conceptKey);
						}
						Vector values = new Vector();
						values.add(new LongValue(idasiento));
						values.add(new LongValue(idcuenta));
						values.add(new LongValue(idconcepto));
						values.add(new TextValue(details));
						values.add(importe);
						rows.add(values);
						// Lines are written in batches of exactly 1000 without reading ids back.
						if (rows.size() == 1000) {
							DatabaseSession.getInstance().queryAll(LedgerEntry.fromRegistry(), fields, rows, false);
							rows.clear();
						}
						progress.reset();
					}
					if (rows.size() > 0) {
						DatabaseSession.getInstance().queryAll(LedgerEntry.fromRegistry(), fields, rows, false);
						rows.clear();
					}
					// Set only after every insert has finished. An exception skips the success
					// message, shows an error instead and still runs the cleanup below.
					done = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SwingUtilities.invokeLater(() -> Dialogs.showError(Messages.get("error")));
		}
		DatabaseSession.getInstance().setVerbose(true);
		DatabaseSession.getInstance().setLogEnabled(true);
		progress.close();
		// Runs after the progress dialog is closed, with the ids of every new journal and account
		// row.
		if (!journalcontainerupdates.isEmpty()) {
			Vector tables = new Vector();
			tables.add(JournalEntries.getInstance());
			TableSelector.process(tables, journalcontainerupdates);
		}
		if (!accountcontainerupdates.isEmpty()) {
			Vector tables = new Vector();
			tables.add(AccountTable.getInstance());
			TableSelector.process(tables, accountcontainerupdates);
		}
		if (done) {
			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}
}
