/*
 * Copies the given rows into a new journal document on its own thread. It writes the journal
 * header for the company, date and entered text first. Then, for each row, it finds or creates the
 * account in that company and writes one ledger line against the debit or credit account picked in
 * the two search fields, with the sign set by the invert check box. At the end the user may open
 * the new journal.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.util.Vector;

class DocumentGenerationThread extends Thread {
	final AccountBalancePanel owner;
	final TextFieldPanel data;
	final ProgressDialog progress;
	final Vector rows;
	final CheckBoxPanel invertSign;
	final CodeSearchPanel debitAccount;
	final CodeSearchPanel creditAccount;
	/**
	 * The names are crossed: source holds the date field, and target holds the company reference
	 * passed in as source_company.
	 */
	final CampoFecha source;
	final ReferenceValue target;

	DocumentGenerationThread(AccountBalancePanel owner, String name, ReferenceValue source_company,
				CampoFecha date, TextFieldPanel includedData, ProgressDialog progress, Vector rows, CheckBoxPanel invertSign, CodeSearchPanel debitAccount, CodeSearchPanel creditAccount){
		super(name);
		this.owner = owner;
		this.target = source_company;
		this.source = date;
		this.data = includedData;
		this.progress = progress;
		this.rows = rows;
		this.invertSign = invertSign;
		this.debitAccount = debitAccount;
		this.creditAccount = creditAccount;
	}

    @Override
    public void run() {
		// The header sets fields 0, 1 and 5 to the company, the date and the getText5 text; the
		// LongValue that firstRecord returns becomes the first column of every ledger line.
		Vector columns = new Vector();
		columns.add(JournalEntries.getInstance().getField(0));
		columns.add(JournalEntries.getInstance().getField(1));
		columns.add(JournalEntries.getInstance().getField(5));
		Vector values = new Vector();
		values.add(target);
		values.add(source.getDate());
		values.add(new TextValue(data.getText5()));
		LongValue journal = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), columns, values, true);
		columns.clear();
		// Fields are listed as 0, 1, 3, 2, 4, 5 to match the order of the values appended per row:
		// journal, account, text, picked account, amount, line number.
		columns.add(LedgerEntry.fromRegistry().getField(0));
		columns.add(LedgerEntry.fromRegistry().getField(1));
		columns.add(LedgerEntry.fromRegistry().getField(3));
		columns.add(LedgerEntry.fromRegistry().getField(2));
		columns.add(LedgerEntry.fromRegistry().getField(4));
		columns.add(LedgerEntry.fromRegistry().getField(5));
        values.clear();
        int count = 1;
		progress.setProgress(rows.size());
		for (Object row : rows) {
			// Row layout: account number at index 0, name at 1, debit at 6, credit at 7.
			NumericValue account = (NumericValue) ((Vector) row).elementAt(0);
			DecimalValue debit = (DecimalValue) ((Vector) row).elementAt(6);
			DecimalValue credit = (DecimalValue) ((Vector) row).elementAt(7);
			values.clear();
			values.add(journal);
			// Look up the account in the target company and create it when it is missing
			Vector c = new Vector();
			c.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), target));
			c.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getKeyField()), account));
			Vector list = DatabaseSession.getInstance().queryIndexedDefault(AccountTable.getInstance(), c, 1);
			// The created record is added to list, so firstElement below gets the account whether
			// it was found or created.
			if (list.size() == 0) {
				TextValue name = (TextValue) ((Vector) row).elementAt(1);
				Vector columns2 = new Vector();
				columns2.add(AccountTable.getInstance().getKeyField());
				columns2.add(AccountTable.getInstance().getField(0));
				columns2.add(AccountTable.getInstance().getField(1));
				Vector values2 = new Vector();
				values2.add(account);
				values2.add(target);
				values2.add(name);
				list.add(DatabaseSession.getInstance().firstRecord(AccountTable.getInstance(), columns2, values2, true));
			}
			values.add((Value) list.firstElement());
			values.add(new TextValue(data.getText5()));
			// A nonzero debit wins and the credit is ignored; otherwise the credit is used even
			// when zero. Unchecked: a debit of 150 goes to the credit account as 150, and a credit
			// of 80 goes to the debit account as -80. Checked: a debit of 150 goes to the debit
			// account as -150, and a credit of 80 goes to the credit account as 80.
			if (invertSign.isChecked()) {
				if (debit.getAmount().longValue() != 0) {
					values.add(debitAccount.getSelection());
					values.add(new DecimalValue(-debit.getAmount().longValue(), debit.getDecimals()));
				} else {
					values.add(creditAccount.getSelection());
					values.add(credit);
				}
			} else {
				if (debit.getAmount().longValue() != 0) {
					values.add(creditAccount.getSelection());
					values.add(debit);
				} else {
					values.add(debitAccount.getSelection());
					values.add(new DecimalValue(-credit.getAmount().longValue(), credit.getDecimals()));
				}
			}
			values.add(new IntValue(count++));
			DatabaseSession.getInstance().firstRecord(LedgerEntry.fromRegistry(), columns, values, false);
			progress.reset();
        }
        // After all rows are written, an answer of 0 to the confirmation opens traceability on the
        // new journal.
        progress.close();
		SpeechUtil.playSound("ok.wav");
		int answer = Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirElDocumentoGenerado"));
		if (answer == 0) {
			MenuActions.showTraceability(JournalEntries.getInstance(), journal);
		}
	}
}
