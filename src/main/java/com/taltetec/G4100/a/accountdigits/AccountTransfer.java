/*
 * Transfers accounts and concepts from the accounting chosen in the panel into the accounting
 * keyed by `origin`. The constructor preselects an accounting found for `origin`. prepareTransfer
 * then refuses replacing when `origin` has journal entries, counts what would be deleted and added
 * into a report, and asks for confirmation when interactive. It then calls writeRows, either on a
 * new thread with a progress dialog or directly. writeRows rereads the same panel options and
 * reuses the two filter lists built by prepareTransfer, so the work only matches the report while
 * those options stay unchanged.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.panels.OriginAccountingPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

public class AccountTransfer {

	/**
	 * Panel holding the accounting selector, the ignore and replace options and the account and
	 * concept row panels; prepareTransfer and writeRows both read their choices from it, and
	 * getState returns it.
	 */
	OriginAccountingPanel state = new OriginAccountingPanel(this);

	/**
	 * Key of the accounting that receives the rows; writeRows puts it first in every row it passes
	 * on, and the delete and count filters match it on item 0.
	 */
	LongValue origin;

	public AccountTransfer(LongValue origin) {
		this.origin = origin;

		Vector<FilterCondition> columns = new Vector<FilterCondition>();

		columns.add(new FilterCondition(AccountingTable.getInstance().getItem(4)));

		// Looks up the AccountingTable value in item 4 for `origin`; the first result becomes the
		// initial selection, so the query must return at least one row or elementAt(0) throws.
		Vector<Value> results = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), columns, origin);

		state.accountSelector.setValue(results.elementAt(0));
	}

	@SuppressWarnings("unchecked")
	public void prepareTransfer(boolean interactive) {

		ReferenceValue destinationKey = state.accountSelector.getSelection();

		// An id of zero or below means nothing is selected, so an error asking for the field is
		// shown and nothing else runs.
		if (destinationKey.getId() <= 0) {
			Dialogs.showError(Messages.format("elCampo1EsNecesario", new String[] { Messages.get("contabilidadDeOrigen") }));
			return;
		}

		if (state.replaceAccountOption.isSelected() || state.replaceConceptOption.isSelected()) {

			Vector<FilterNode> where = new Vector<FilterNode>();
			where.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), origin));

			// Replacing deletes rows of `origin`, so it is refused as soon as `origin` has any
			// journal entry; with both replace options off this check is skipped.
			if (DatabaseSession.getInstance().countFor(JournalEntries.getInstance(), where) > 0) {
				Dialogs.showError(Messages.format("tieneFichasDe1Asociadas", new String[] { Messages.get("asientos") }));
				return;
			}
		}

		String report = "";

		// ACCOUNTS

		Vector<FilterNode> accountWhere = new Vector<FilterNode>();

		// Accounts are read from the selected accounting; the rows chosen in the accounts panel
		// are appended as extra filter nodes.
		accountWhere.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), destinationKey.getKey()));

		accountWhere.addAll(state.accountsPanel.getSelectedRows());

		if (!state.ignoreAccountOption.isSelected()) {

			int deleted = 0;

			// If option selected, count accounts to delete.

			if (state.replaceAccountOption.isSelected()) {

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), origin));

				// With replace on, every account of `origin` will be deleted first, so all of them
				// are counted and none of its codes are excluded.
				deleted = DatabaseSession.getInstance().countFor(AccountTable.getInstance(), where);

				// Otherwise, skip those that already exist.

			} else {

				Vector<FilterCondition> columns = new Vector<FilterCondition>();

				columns.add(new FilterCondition(AccountTable.getInstance().getCodeField()));

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), origin));

				// Without replace, the codes `origin` already has are gathered so the count and the
				// copy can leave them out.
				Vector<Vector<Value>> accountingAccounts = DatabaseSession.getInstance().queryFromStart((Section) AccountTable.getInstance(), columns, where);

				// Builds a comma-separated code list, for example A, B and C give "A, B, C, ", and
				// the trailing ", " is cut off below.
				StringBuilder sb = new StringBuilder();

				for (Vector<Value> account : accountingAccounts) {
					sb.append(account.firstElement().asText() + ", ");
				}

				// When `origin` has no accounts the list is empty and no exclusion node is added,
				// so every selected account is counted and later passed on.
				if (sb.length() > 0) {
					StringBuilder code = new StringBuilder(sb.substring(0, sb.length() - 2));

					// Exclude accounts that already exist.

					accountWhere.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new TextValue(code.toString()), 11));
				}
			}

			// Get the number of accounts after ignoring existing ones.

			int count = DatabaseSession.getInstance().countFor(AccountTable.getInstance(), accountWhere);

			// Add report data.

			if (deleted > 0) {
				report = report + Messages.format("seBorraran12", new String[] { String.valueOf(deleted), Messages.get("cuentas") }) + ".\n";
			}

			// The add line is appended even when the count is zero, so the report is non-empty
			// whenever this section is not ignored.
			report = report + Messages.format("seAgregaran12", new String[] { String.valueOf(count), Messages.get("cuentas") }) + ".\n";
		}

		// CONCEPTS

		Vector<FilterNode> conceptWhere = new Vector<FilterNode>();

		// Same filter scheme as for accounts: concepts of the selected accounting, narrowed by the
		// rows chosen in the concepts panel.
		conceptWhere.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), destinationKey.getKey()));

		conceptWhere.addAll(state.conceptsPanel.getSelectedRows());

		if (!state.ignoreConceptOption.isSelected()) {

			int deleted = 0;

			// If option selected, count concepts to delete.

			if (state.replaceConceptOption.isSelected()) {

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), origin));

				// Counts every concept of `origin`, all of which writeRows deletes before passing
				// on the new ones.
				deleted = DatabaseSession.getInstance().countFor(ConceptTable.getInstance(), where);

				// Otherwise, skip those that already exist.

			} else {

				Vector<FilterCondition> columns = new Vector<FilterCondition>();

				columns.add(new FilterCondition(ConceptTable.getInstance().getCodeField()));

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), origin));

				// Codes of the concepts `origin` already holds, joined below into one text value
				// for the exclusion node.
				Vector<Vector<Value>> accountingConcepts = DatabaseSession.getInstance().queryFromStart((Section) ConceptTable.getInstance(), columns, where);

				StringBuilder sb = new StringBuilder();

				for (Vector<Value> account : accountingConcepts) {
					sb.append(account.firstElement().asText() + ", ");
				}

				if (sb.length() > 0) {
					StringBuilder code = new StringBuilder(sb.substring(0, sb.length() - 2));

					// Exclude concepts that already exist.

					conceptWhere.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new TextValue(code.toString()), 11));
				}
			}

			// Get the number of concepts after ignoring existing ones.

			int count = DatabaseSession.getInstance().countFor(ConceptTable.getInstance(), conceptWhere);

			// Add report data.

			if (deleted > 0) {
				report = report + Messages.format("seBorraran12", new String[] { String.valueOf(deleted), Messages.get("conceptos") }) + ".\n";
			}

			report = report + Messages.format("seAgregaran12", new String[] { String.valueOf(count), Messages.get("conceptos") }) + ".\n";
		}

		// The report is empty only when both ignore options are selected, since each handled
		// section adds at least its add line; both branches then stop with the nothing-to-do
		// message.
		if (interactive) {

			if (report.length() <= 0) {
				Dialogs.showError(Messages.get("nadaQueHacer"));
				return;
			}

			// Any answer other than 0 from the confirmation dialog cancels without writing
			// anything.
			if (Dialogs.confirmMessage(report + Messages.get("deseasContinuar")) != 0) {
				return;
			}

		} else {

			if (report.length() == 0) {
				Dialogs.showError(Messages.get("nadaQueHacer"));
				return;
			}
		}

		if (interactive) {

			// The dialog is created before the worker thread starts, so writeRows can advance it
			// and check for a cancel from that thread.
			final ProgressDialog progress = new ProgressDialog(Messages.get("trasvase"), true, true);

			progress.setProgress(2);
			progress.showDialog();

			// accountWhere and conceptWhere are never reassigned after being built, which lets the
			// lambda capture them.
			new Thread(() -> writeRows(accountWhere, conceptWhere, progress)).start();

		} else {
			// Without interaction the work runs on the calling thread with a null dialog, so
			// writeRows skips every progress and cancel step.
			writeRows(accountWhere, conceptWhere, null);
		}
	}

	/**
	 * Handles accounts first, then concepts. A section is skipped when its ignore option is
	 * selected, and it starts by deleting the rows of `origin` when its replace option is
	 * selected. A null progress disables all progress and cancel handling.
	 */
	@SuppressWarnings("unchecked")
	private void writeRows(Vector<FilterNode> accountWhere, Vector<FilterNode> conceptWhere, ProgressDialog progress) {

		// ACCOUNTS

		if (!state.ignoreAccountOption.isSelected()) {

			if (state.replaceAccountOption.isSelected()) {

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getItem(0)), origin));

				DatabaseSession.getInstance().deleteRecords(AccountTable.getInstance(), where);
			}

			// Target column order is item 0, then the code field, then items 1 onward; the fields
			// read below lack item 0, and `origin` is inserted at index 0 of each row to line the
			// values up with these columns.
			Vector columns = new Vector<>();

			columns.add(AccountTable.getInstance().getItem(0));
			columns.add(AccountTable.getInstance().getCodeField());

			Vector<FilterCondition> fields = new Vector<FilterCondition>();

			fields.add(new FilterCondition(AccountTable.getInstance().getCodeField()));

			// Starts at 1 because item 0 holds the accounting key, which is replaced by `origin`
			// rather than copied.
			for (int i = 1; i < AccountTable.getInstance().getItems().size(); i++) {

				fields.add(new FilterCondition(AccountTable.getInstance().getItem(i)));
				columns.add(AccountTable.getInstance().getItem(i));
			}

			Vector<Vector<Value>> filterRows = DatabaseSession.getInstance().queryFromStart((Section) AccountTable.getInstance(), fields, accountWhere);

			// Progress

			if (progress != null) {
				progress.advance(filterRows.size());
			}

			int count = 0;

			Vector<Vector<Value>> imports = new Vector<Vector<Value>>();

			for (Vector<Value> values : filterRows) {

				// Shifts the read values right by one so the row matches `columns`, e.g. [code, x,
				// y] becomes [origin, code, x, y].
				values.insertElementAt(origin, 0);
				imports.add(values);

				// Progress

				if (progress != null) {

					progress.resetSubProgress();

					// On cancel the method returns at once with no rollback here; rows still held
					// in imports are never passed on and the concepts section does not run.
					if (progress.isCancelled()) {
						progress.close();
						return;
					}
				}

				// Rows go to queryAll in batches of 500; with 1200 rows there are two full batches
				// here and a last batch of 200 after the loop.
				if (++count == 500) {
					DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), columns, imports, false);
					count = 0;
					imports.clear();
				}
			}

			// Sends the final partial batch; this is skipped when the row count is zero or a
			// multiple of 500.
			if (count > 0) {
				DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), columns, imports, false);
			}
		}

		// Progress

		if (progress != null) {

			// Between the sections the dialog is reset and checked once more, so a cancel made
			// after the last account row still stops the concepts section.
			progress.reset();
			progress.advance(0);

			if (progress.isCancelled()) {
				progress.close();
				return;
			}
		}

		// CONCEPTS

		if (!state.ignoreConceptOption.isSelected()) {

			if (state.replaceConceptOption.isSelected()) {

				Vector<FilterNode> where = new Vector<FilterNode>();
				where.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getItem(0)), origin));

				// This deletes exactly the concepts counted as deleted in the report.
				DatabaseSession.getInstance().deleteRecords(ConceptTable.getInstance(), where);
			}

			Vector columns = new Vector<>();

			columns.add(ConceptTable.getInstance().getItem(0));
			columns.add(ConceptTable.getInstance().getCodeField());

			Vector<FilterCondition> fields = new Vector<FilterCondition>();

			fields.add(new FilterCondition(ConceptTable.getInstance().getCodeField()));

			for (int i = 1; i < ConceptTable.getInstance().getItems().size(); i++) {

				fields.add(new FilterCondition(ConceptTable.getInstance().getItem(i)));
				columns.add(ConceptTable.getInstance().getItem(i));
			}

			Vector<Vector<Value>> filterRows = DatabaseSession.getInstance().queryFromStart((Section) ConceptTable.getInstance(), fields, conceptWhere);

			// Progress

			if (progress != null) {
				progress.advance(filterRows.size());
			}

			int count = 0;

			Vector<Vector<Value>> imports = new Vector<Vector<Value>>();

			for (Vector<Value> values : filterRows) {

				values.insertElementAt(origin, 0);
				imports.add(values);

				// Progress

				if (progress != null) {

					progress.resetSubProgress();

					if (progress.isCancelled()) {
						progress.close();
						return;
					}
				}

				// Same 500-row batching as for accounts.
				if (++count == 500) {
					DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), columns, imports, false);
					count = 0;
					imports.clear();
				}
			}

			if (count > 0) {
				DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), columns, imports, false);
			}
		}

		// Progress

		if (progress != null) {
			// This close also ends the dialog when both sections were ignored.
			progress.reset();
			progress.close();
		}
	}

	/**
	 * The return type is the WatermarkedPanel supertype of the panel built in the field
	 * initializer.
	 */
	public WatermarkedPanel getState() {
		return state;
	}
}
