package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.settings2.SettingsGroup;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.BankEntryTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.FinancialProductTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Posts the given bank entries as financial-expense journal entries in one accounting book, on a
 * background thread with a progress dialog.
 */
public class InvoiceAccounting
{
	// Contabiliza como gasto financiero las entradas bancarias indicadas, en el ejercicio dado
	// (si es nulo se pide al usuario); al terminar avisa al listener en el hilo de Swing.
	public static void postInvoices(Vector ids, ActionListener ac, LongValue book)
	{
		// With no book given, the earliest and latest entry dates bound the choice offered by
		// selectAccountingBook; with an empty ids list both stay null.
		if (book == null)
		{
			// seleccionar ejercicio según el rango de fechas de las entradas
			Vector<FilterCondition> fq = new Vector<FilterCondition>();
			fq.add(new FilterCondition(BankEntryTable.instance().getField(2)));
			Vector<FilterNode> fl = new Vector<FilterNode>();
			fl.add(new FilterNode(new FilterCondition(BankEntryTable.instance().getIdField()), ids));
			Vector books = DatabaseSession.instance().queryOrderedFull(BankEntryTable.instance(), fq, fl, 0, null, null, false);
			CalendarDate begin = null, end = null;
			for (Vector row : (Vector<Vector>) books)
			{
				// begin keeps the smallest date and end the largest, both read from column 0, the
				// only column queried.
				if (begin == null || begin.compareWith((Value) row.elementAt(0)) > 0)
					begin = (CalendarDate) row.elementAt(0);
				if (end == null || end.compareWith((Value) row.elementAt(0)) < 0)
					end = (CalendarDate) row.elementAt(0);
			}
			ReferenceValue rl = selectAccountingBook(begin, end, null, false);
			// A null result from the selection leaves book null, which cancels below.
			if (rl != null) book = rl.getKey();
		}
		if (book == null) return; // si es nulo se cancela
		LongValue bookId = book;

		// fecha de la última anotación y límites de fechas del ejercicio
		Vector<FilterCondition> fq = new Vector<FilterCondition>();
		fq.add(new FilterCondition(AccountingTable.instance().getField(8)));
		fq.add(new FilterCondition(AccountingTable.instance().getField(6)));
		fq.add(new FilterCondition(AccountingTable.instance().getField(7)));
		// The result follows the fq order: last entry date (field 8), then the lower (6) and upper
		// (7) bounds of the book.
		Vector r = DatabaseSession.instance().queryByAgent(AccountingTable.instance(), fq, bookId);

		CalendarDate accountingDate = (CalendarDate) r.firstElement(),
				lowerBound = (CalendarDate) r.elementAt(1),
				upperBound = (CalendarDate) r.elementAt(2);

		CodeField codeField3 = AccountTable.instance().getCodeField();
		int totalWidth = MaskFormatter2.totalWidth(codeField3);
		// serialWidth is the width left for the configured prefix once the last element of codes
		// is taken off, e.g. totalWidth 8 and last element 3 give 5.
		int serialWidth = totalWidth - (Integer) codeField3.codes.lastElement();
		String prefijo = ValueCache.getByName("cont_fac_g_cuenta_acreedores").asText().trim();
		// A blank creditor prefix stops everything before any query or posting and points the user
		// to the settings group.
		if (prefijo.isEmpty())
		{
			Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea", new String[]{ValueCache.findDescriptor("cont_fac_g_cuenta_acreedores").description}), SettingsGroup.findById(123));
			return;
		}
		String prefijo2 = padToLength(prefijo, serialWidth);

		// check2 extends check1 through FinancialProduct field 17, so creditor columns are reached
		// from the product's creditor reference.
		FilterList check1 = new FilterList((ListField) BankEntryTable.instance().getField(1), true);
		FilterList check2 = check1.copy();
		check2.addCriterion((ListField) FinancialProductTable.instance().getField(17), true);

		// The row indices used in the loop follow this add order: 0 id, 1 code, 2 date, 3 amount,
		// 4 interest, 5 amortisation, 6 commissions, 7 total VAT, 8 deductible VAT, 9 creditor,
		// 10-13 interest/amortisation/commission/VAT accounts, 14 field 43, 15-16 debit/credit
		// concept codes, 17 product id, 18 creditor account, 19 non-deductible VAT account.
		// Inserting or reordering a condition shifts them all.
		fq = new Vector<FilterCondition>();
		fq.add(new FilterCondition(BankEntryTable.instance().getIdField()));
		fq.add(new FilterCondition(BankEntryTable.instance().getCodeField()));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(2)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(14)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(7)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(6)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(8)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(11)));
		fq.add(new FilterCondition(BankEntryTable.instance().getField(13)));

		fq.add(new FilterCondition(FinancialProductTable.instance().getField(17), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(39), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(40), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(42), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(41), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(43), check1));

		fq.add(new FilterCondition(FinancialProductTable.instance().getField(44), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(45), check1));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(0), check1));

		fq.add(new FilterCondition(CreditorsTable.instance().getField(8), check2));
		fq.add(new FilterCondition(FinancialProductTable.instance().getField(47), check1));

		Vector<FilterNode> fl = new Vector<FilterNode>();
		fl.add(new FilterNode(new FilterCondition(BankEntryTable.instance().getIdField()), ids));

		Vector books = DatabaseSession.instance().queryFromStart(BankEntryTable.instance(), fq, fl);
		// probar las fechas y advertir en caso de fallo
		for (Vector row : (Vector<Vector>) books)
		{
			// An empty bound means no limit on that side; a single entry outside the book's range
			// aborts the whole run before anything is posted.
			if ((!lowerBound.isEmpty() && lowerBound.compareWith((Value) row.get(2)) > 0) || (!upperBound.isEmpty() && upperBound.compareWith((Value) row.get(2)) < 0))
			{
				Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
				return;
			}
		}

		ProgressDialog pd = new ProgressDialog(Messages.get("contabilizacion"), false, false);
		pd.setProgress(books.size());
		pd.showDialog();

		// From here on, rows already processed stay posted if a later row cancels or fails.
		new Thread(() ->
		{
			for (Vector row : (Vector<Vector>) books)
			{
				CalendarDate date2 = (CalendarDate) row.elementAt(2);

				// An entry dated on or before the book's last entry date, equality included, needs
				// a new date. A null reply cancels without notifying ac, an empty one skips just
				// this row, and any other date replaces it.
				if (!accountingDate.isEmpty() && accountingDate.compareWith(date2) >= 0)
				{
					// la fecha debe ser posterior a la última anotación
					CalendarDate date3 = showDateConflictDialog(pd, date2, accountingDate);
					if (date3 == null)
					{
						pd.close();
						return; // cancelado
					}
					// fecha vacía: se salta esta entrada
					if (date3.isEmpty())
					{
						pd.reset();
						continue;
					}
					else
					{
						date2 = date3;
					}
				}

				LongValue conceptoDebe = null;
				// The concept code must match exactly one concept in this book; none or several
				// aborts the run. Logging is still enabled here, because it is switched off only
				// after both lookups.
				int i = (Integer) ((Value) row.get(15)).getValue();
				Vector<FilterNode> fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getCodeField()), new NumericValue(i)));
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getBookField()), bookId));
				Vector books2 = DatabaseSession.instance().queryUnsorted(ConceptTable.instance(), fl3);
				if (books2.size() == 1)
					conceptoDebe = (LongValue) books2.firstElement();
				if (conceptoDebe == null)
				{
					pd.close();
					Dialogs.showError(Messages.format("campo1Erroneo", new String[]{FinancialProductTable.instance().getField(44).getDisplayName()}));
					if (ac != null) ac.actionPerformed(null);
					return;
				}

				LongValue conceptoHaber = null;
				i = (Integer) ((Value) row.get(16)).getValue();
				fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getCodeField()), new NumericValue(i)));
				fl3.add(new FilterNode(new FilterCondition(ConceptTable.instance().getBookField()), bookId));
				books2 = DatabaseSession.instance().queryUnsorted(ConceptTable.instance(), fl3);
				// si no se encuentra se falla todo
				if (books2.size() == 1)
					conceptoHaber = (LongValue) books2.firstElement();
				if (conceptoHaber == null)
				{
					pd.close();
					Dialogs.showError(Messages.format("campo1Erroneo", new String[]{FinancialProductTable.instance().getField(45).getDisplayName()}));
					if (ac != null) ac.actionPerformed(null);
					return;
				}

				String texto = Messages.get("gastoFinanciero") + " " + ((Value) row.elementAt(1)).asText();
				Vector slot = new Vector();
				slot.add(JournalEntries.instance().getField(0));
				slot.add(JournalEntries.instance().getField(1));
				slot.add(JournalEntries.instance().getField(5));
				slot.add(JournalEntries.instance().getField(3));
				slot.add(JournalEntries.instance().getField(4));
				slot.add(JournalEntries.instance().getField(25));
				slot.add(JournalEntries.instance().getField(14));
				Vector args = new Vector();
				args.add(bookId);
				args.add(date2);
				args.add(new TextValue(texto));
				args.add((new LongValue(3)));
				args.add((Value) row.get(14));
				args.add((Value) row.get(0));
				args.add(new BooleanValue(false));
				// The id returned for the journal entry links every ledger line written below for
				// this row.
				LongValue asientoID = DatabaseSession.instance().firstRecord(JournalEntries.instance(), slot, args, true);

				// Ledger lines are written with logging off. It is switched back on only around
				// account creation, so new accounts are logged, and is restored at the end of each
				// row.
				DatabaseSession.instance().setLogEnabled(false);
				slot = new Vector();
				slot.add(LedgerEntry.fromRegistry().getField(0));
				slot.add(LedgerEntry.fromRegistry().getField(1));
				slot.add(LedgerEntry.fromRegistry().getField(2));
				slot.add(LedgerEntry.fromRegistry().getField(3));
				slot.add(LedgerEntry.fromRegistry().getField(4));

				// cuenta de acreedor: prefijo configurado + código rellenado con ceros, salvo que venga una cuenta completa
				String cuentaEntrada = prefijo2 + TextUtils.padLeft(((ReferenceValue) row.elementAt(9)).getRange().asText(), '0', totalWidth - prefijo2.length());
				String conta2 = ((Value) row.elementAt(18)).asText().trim();
				conta2 = MaskFormatter2.formatWithMask(conta2, codeField3);
				// The creditor's own account wins only when its masked form is exactly totalWidth
				// long; shorter or empty text keeps the built account.
				if (conta2.length() == totalWidth)
				{
					cuentaEntrada = conta2;
				}

				fl3 = new Vector<FilterNode>();
				fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
				fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
				books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
				LongValue cuentaImporteID; // si no existe se crea la cuenta
				// A missing creditor account is created under the creditor's tag text.
				if (books2.size() == 1)
					cuentaImporteID = (LongValue) books2.firstElement();
				else
				{
					DatabaseSession.instance().setLogEnabled(true);
					cuentaImporteID = findOrCreateRecord(cuentaEntrada, ((ReferenceValue) row.elementAt(9)).getTag().asText(), bookId);
					DatabaseSession.instance().setLogEnabled(false);
				}

				args = new Vector();
				args.add(asientoID);
				args.add(cuentaImporteID);
				args.add(conceptoHaber);
				args.add(new TextValue(texto));
				((DecimalValue) row.elementAt(3)).negate();
				// negate changes the row's value in place, so the credit line carries the amount
				// with its sign flipped. It must run once per row.
				args.add((Value) row.elementAt(3));

				DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);

				//interesesPagar
				if (((Value) row.elementAt(4)).isNotEmpty())
				{
					// When the configured account text is empty and no account matches, the line
					// is still posted with account id 0.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(10)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaInteres"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(4));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);
				}
				//amortizacionPagar
				if (((Value) row.elementAt(5)).isNotEmpty())
				{
					// Same pattern as the interest line, using the amortisation amount and account
					// and the debit concept.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(11)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaAmortizacion"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(5));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);
				}

				//comisionesPagar
				if (((Value) row.elementAt(6)).isNotEmpty())
				{
					// Same pattern for commissions.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(12)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);

					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.get("cuentaComisiones"), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(6));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);
				}

				//IVAPagar
				if (((Value) row.elementAt(8)).isNotEmpty())
				{
					// Only the deductible VAT (column 8) is posted to the VAT account; any
					// remainder goes to the non-deductible line below.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(13)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);
					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.format("cuentaDe1", new String[]{Messages.get("IVA")}), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					args.add((Value) row.elementAt(8));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);
				}

				// IVA NO DEDUCIBLE
				if (!Objects.equals(((Value) row.elementAt(7)).getValue(), (((Value) row.get(8)).getValue())))
				{
					// This line is written whenever total and deductible VAT hold different
					// values, compared through Objects.equals on the raw values.
					LongValue cuentaInteresesID = new LongValue(0);
					cuentaEntrada = ((Value) row.get(19)).asText();
					cuentaEntrada = MaskFormatter2.formatWithMask(cuentaEntrada, codeField3);
					fl3 = new Vector<FilterNode>();
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getCodeField()), new NumericValue(cuentaEntrada)));
					fl3.add(new FilterNode(new FilterCondition(AccountTable.instance().getBookField()), bookId));
					books2 = DatabaseSession.instance().queryUnsorted(AccountTable.instance(), fl3);
					if (books2.size() == 1)
						cuentaInteresesID = (LongValue) books2.firstElement();
					else if (!cuentaEntrada.isEmpty())
					{
						DatabaseSession.instance().setLogEnabled(true);
						cuentaInteresesID = findOrCreateRecord(cuentaEntrada, Messages.format("cuentaDe1", new String[]{Messages.get("IVANoDeducible")}), bookId);
						DatabaseSession.instance().setLogEnabled(false);
					}

					args = new Vector<Value>();
					args.add(asientoID);
					args.add(cuentaInteresesID);
					args.add(conceptoDebe);
					args.add(new TextValue(texto));
					// diferencia entre el IVA total y el deducible
					args.add(FixedPointMath.fromMicros(((Long) ((Value) row.get(7)).getValue()) - ((Long) ((Value) row.get(8)).getValue()), ((DecimalValue) row.get(7)).getDecimals()));
					DatabaseSession.instance().firstRecord(LedgerEntry.fromRegistry(), slot, args, false);
				}
				// Runs once per posted row, as it does for a skipped one.
				pd.reset();
				DatabaseSession.instance().setLogEnabled(true);
			}
			pd.close();
			// Only a normal finish notifies ac through invokeLater; the concept-error exits call
			// it directly from this thread.
			if (ac != null)
				SwingUtilities.invokeLater(() -> ac.actionPerformed(null));
		}).start();
	}

}
