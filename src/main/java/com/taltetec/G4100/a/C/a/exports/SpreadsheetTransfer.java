/*
 * Moves ledger lines between the database and spreadsheet files. Import picks an .xls, .xlsx or
 * .csv file and hands it, with a progress dialog already shown, to a LedgerImportThread for an
 * existing ledger. Export queries the lines selected by a report vector, joined with their entry,
 * account and concept. It orders them by entry code and then by line column 5, splits each amount
 * into two columns by the parity of a code, and writes the result as a semicolon-separated CSV.
 */
package com.taltetec.G4100.a.C.a.exports;

import static com.taltetec.G4100.app.text.Messages.get;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;
import java.util.Vector;

import javax.swing.SortOrder;

public class SpreadsheetTransfer
{
	// importer
	public static void importSpreadsheet(LongValue ledgerOp)
	{
		// If the picker returns null, no import is started.
		Vector extensions = new Vector();
		extensions.add(".xls");
		extensions.add(".xlsx");
		extensions.add(".csv");
		File info = FileDialogs.pickFilteredFile(get("ficherosSoportados"), extensions);
		if(info != null)
		{
			importFile(ledgerOp, info);
		}
	}

	public static void importFile(LongValue ledgerOp, File info)
	{
		// The dialog is shown before the thread starts, so the thread receives one that is already
		// visible.
		ProgressDialog progress = new ProgressDialog(get("importar") + " (EI2)", false, false);
		progress.showDialog();

		new LedgerImportThread("Importador " + "contabilidad", info, progress, ledgerOp).start();
	}

	// exporter
	public static void exportSpreadsheet(Vector report)
	{
		File file = FileDialogs.pickSaveFile();
		
		if(file != null)
		{
			// These lists join line columns 0, 1 and 2 to the journal entry, account and concept
			// tables. The conditions below then pull joined columns through them, which sets the
			// result's column order: indexes 0–2 come from the entry, 3–4 from the account, 5–6
			// from the concept, and 7–8 from line columns 3 and 4.
			FilterList typeList = new FilterList((ListField)LedgerEntry.getInstance().getColumn(0), true);
			FilterList accounts = new FilterList((ListField)LedgerEntry.getInstance().getColumn(1), true);
			FilterList concepts = new FilterList((ListField)LedgerEntry.getInstance().getColumn(2), true);
			
			Vector conds = new Vector();
			conds.add(new FilterCondition(JournalEntries.getInstance().getCodeColumn(), typeList));
			conds.add(new FilterCondition(JournalEntries.getInstance().getColumn(2), typeList));
			conds.add(new FilterCondition(JournalEntries.getInstance().getColumn(1), typeList));
			conds.add(new FilterCondition(AccountTable.getInstance().getCodeColumn(), accounts));
			conds.add(new FilterCondition(AccountTable.getInstance().getNameField(), accounts));
			conds.add(new FilterCondition(ConceptTable.getInstance().getCodeColumn(), concepts));
			conds.add(new FilterCondition(ConceptTable.getInstance().getNameField(), concepts));
			conds.add(new FilterCondition(LedgerEntry.getInstance().getColumn(3)));
			conds.add(new FilterCondition(LedgerEntry.getInstance().getColumn(4)));
			
			Vector filters = new Vector();
			// This restricts the query by comparing line column 0 against the report vector passed
			// in.
			filters.add(new FilterNode(new FilterCondition(LedgerEntry.getInstance().getColumn(0)), report));

			Vector order = new Vector();
			// Lines are sorted by entry code and then by line column 5, the column the importer
			// fills with each line's order within its entry.
			order.add(new FilterCondition(JournalEntries.getInstance().getCodeColumn(), typeList));
			order.add(new FilterCondition(LedgerEntry.getInstance().getColumn(5)));

			Vector dir = new Vector();
			dir.add(SortOrder.ASCENDING);
			dir.add(SortOrder.ASCENDING);
			
			Vector result = DatabaseSession.getInstance().queryWithLists(LedgerEntry.getInstance(), conds, filters, 0, order, dir, false, false);

			// amount spread into debit and credit
			for(Vector line : (Vector<Vector>) result)
			{
				// Despite the name, this is the remainder of the index 5 value divided by 2, so 0
				// means even. A negative odd code gives -1 and takes the else branch.
				long isEven = ((NumericValue)line.get(5)).getLong() % 2;
				DecimalValue value = (DecimalValue)line.get(8);
				if(isEven == 0)
				{
					// With an even code, a zero is inserted before the amount and the amount is
					// negated: an amount of 150 at index 8 becomes 0 at index 8 and -150 at index
					// 9. With an odd code, a zero is appended after it, giving 150 then 0.
					line.insertElementAt(new DecimalValue(0L, value.getScale()), 8);
					value.negate();
				}
				else
				{
					line.add(new DecimalValue(0L, value.getScale()));
				}
			}
			
			// The CSV uses ';' as separator, '"' for quoting and CRLF line ends.
			FileDialogs.writeCsv(file, result, ';', '\"', "\r\n");
		}
	}

}
