package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.config.ConfigParameters;
import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.model.criteria.FilterNode;
import com.taltetec.G4100.model.fields.CodeField;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.query.FilterCondition;
import com.taltetec.G4100.model.query.FilterList;
import com.taltetec.G4100.model.settings.SettingsGroup;
import com.taltetec.G4100.model.tables.AccountTable;
import com.taltetec.G4100.model.tables.AccountingTable;
import com.taltetec.G4100.model.tables.ApunteContable;
import com.taltetec.G4100.model.tables.CollectionRemittance;
import com.taltetec.G4100.model.tables.CollectionsList;
import com.taltetec.G4100.model.tables.ConceptTable;
import com.taltetec.G4100.model.tables.FinancialProductTable;
import com.taltetec.G4100.model.tables.JournalEntries;
import com.taltetec.G4100.model.tables.PaymentMethods;
import com.taltetec.G4100.model.tables.Series;
import com.taltetec.G4100.model.tables.TableDefinition;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.DecimalValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.NumericValue;
import com.taltetec.G4100.model.values.ReferenceValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.gui.dialogs.Dialogs;
import com.taltetec.G4100.gui.dialogs.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class InvoiceAccounting {

	/**
	 * Posts the selected collection remittances to accounting in a background thread.
	 * When no accounting book is given, one is chosen from the dates of the remittances.
	 */
	public static void postCollections(Vector selectedKeys, ActionListener doneAction, LongValue agentRef) {
		if (agentRef == null) {
			Vector reqs;
			Vector flds;

			reqs = new Vector();
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(5)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(4)));
			reqs.add(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
			reqs.add(new FilterCondition(Series.getInstance().getField(0), new FilterList((ListField) CollectionRemittance.findInstance().getField(0), (Boolean) true)));

			flds = new Vector();
			flds.add(new FilterNode(new FilterCondition(CollectionRemittance.findInstance().getKeyField()), selectedKeys));

			Vector qr = DatabaseSession.getInstance().queryOrderedFull(CollectionRemittance.findInstance(), reqs, flds, 0, null, null, false);
			CalendarDate da;
			CalendarDate db = null;
			CalendarDate dDeb = null;
			LongValue agentToUse = null;
			boolean multipleAgents = false;
			for (Iterator it = qr.iterator(); it.hasNext(); ) {
				Vector v = (Vector) it.next();
				// The first non-empty of the four date columns is used. The last one is taken even
				// if empty.
				if (!(((Value) v.elementAt(0)).isEmpty()))
					da = (CalendarDate) v.elementAt(0);
				else if (!(((Value) v.elementAt(1)).isEmpty()))
					da = (CalendarDate) v.elementAt(1);
				else if (!(((Value) v.elementAt(2)).isEmpty()))
					da = (CalendarDate) v.elementAt(2);
				else
					da = (CalendarDate) v.elementAt(3);

				// multipleAgents is set as soon as two rows disagree on the fifth column.
				if (agentToUse == null)
					agentToUse = (LongValue) v.get(4);
				else if (!agentToUse.equals(v.get(4)))
					multipleAgents = true;

				// db ends as the earliest date and dDeb as the latest.
				if (db == null || db.compareTo(da) > 0)
					db = da;

				if (dDeb == null || dDeb.compareTo(da) < 0)
					dDeb = da;
			}

			// If no book comes back, agentRef stays null and only doneAction runs.
			ReferenceValue selectedBook = selectAccountingBook(db, dDeb, agentToUse, multipleAgents);
			if (selectedBook != null)
				agentRef = selectedBook.getId();
		}

		// With no book chosen, nothing is posted and doneAction runs at once.
		if (agentRef != null) {
			Vector flds = new Vector();
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(8)));
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(6)));
			flds.add(new FilterCondition(AccountingTable.getInstance().getField(7)));
			Vector r = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), flds, agentRef);
			// Values come back in the order requested: start, closing and open dates.
			CalendarDate dIni = (CalendarDate) r.firstElement();
			CalendarDate dFin = (CalendarDate) r.get(1);
			CalendarDate dAbierto = (CalendarDate) r.get(2);

			CodeField codPep = AccountTable.getInstance().getCodeField();
			int longCuenta = MaskFormatter2.totalWidth(codPep);
			// This is the width left for the prefix. A total width of 9 with a last code element
			// of 5 leaves 4.
			int longNum = longCuenta - ((Integer) codPep.codes.lastElement()).intValue();

			LongValue idDiario = (LongValue) ConfigParameters.getValue("cont_cob_diario_remesas");
			String ctaBanco = ConfigParameters.getValue("cont_cob_cuenta_bancos").asText().trim();
			// An empty bank account aborts before any writing. doneAction still runs so the caller
			// is not left waiting.
			if (ctaBanco.isEmpty()) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ConfigParameters.getDescriptor("cont_cob_cuenta_bancos").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}
			String prefijoBanco = padToLength(ctaBanco, longNum);

			// The parameter must hold an Integer, or the cast throws.
			int idConcepto = (Integer) ConfigParameters.getValue("cont_cob_debe_remesas").getRawValue();
			LongValue idDebe = null;
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(idConcepto)));
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAgentField()), agentRef));
			Vector found = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), filters);
			// Exactly one concept must match. None or several leave idDebe null and abort.
			if (found.size() == 1)
				idDebe = (LongValue) found.firstElement();
			if (idDebe == null) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ConfigParameters.getDescriptor("cont_cob_debe_remesas").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}

			idConcepto = (Integer) ConfigParameters.getValue("cont_cob_haber_remesas").getRawValue();
			LongValue idHaber = null;
			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getCodeField()), new NumericValue(idConcepto)));
			filters.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getAgentField()), agentRef));
			found = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), filters);
			// Same rule as the debit concept: exactly one match, otherwise abort.
			if (found.size() == 1)
				idHaber = (LongValue) found.firstElement();
			if (idHaber == null) {
				Dialogs.showErrorWithNavigation(Messages.format("configuracion1Erronea", new String[]{ConfigParameters.getDescriptor("cont_cob_haber_remesas").label}), SettingsGroup.findById(135));
				if (doneAction != null)
					doneAction.actionPerformed(null);
				return;
			}

			// The row layout is 0 key, 1 code, 2 amount, 3 to 6 candidate dates, 7 financial
			// product reference, 8 its account text and 9 extra text. The indices in the thread
			// depend on this order.
			flds = new Vector();
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getKeyField()));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getCodeField()));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(8)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(5)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(3)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(4)));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(2)));
			FilterList fl = new FilterList();
			fl.addCriterion((ListField) CollectionRemittance.findInstance().getField(6), (Boolean) true);
			flds.add(new FilterCondition(FinancialProductTable.instance().getField(2), fl));
			flds.add(new FilterCondition(FinancialProductTable.instance().getField(14), fl));
			flds.add(new FilterCondition(CollectionRemittance.findInstance().getField(1)));

			filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(CollectionRemittance.findInstance().getKeyField()), selectedKeys));
			Vector re = DatabaseSession.getInstance().queryFromStart((TableDefinition) CollectionRemittance.findInstance(), flds, filters);
			for (Iterator it = re.iterator(); it.hasNext(); ) {
				Vector v = (Vector) it.next();
				CalendarDate da;
				if (!(((Value) v.elementAt(3)).isEmpty()))
					da = (CalendarDate) v.elementAt(3);
				else if (!(((Value) v.elementAt(4)).isEmpty()))
					da = (CalendarDate) v.elementAt(4);
				else if (!(((Value) v.elementAt(5)).isEmpty()))
					da = (CalendarDate) v.elementAt(5);
				else
					da = (CalendarDate) v.elementAt(6);
				// A date before the closing date or after the open date rejects the whole batch
				// before anything is written.
				if ((!dFin.isEmpty() && dFin.compareTo(da) > 0) || (!dAbierto.isEmpty() && dAbierto.compareTo(da) < 0)) {
					Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
					return;
				}
			}

			ProgressDialog dlg = new ProgressDialog(Messages.get("contabilizacion"), true, false);
			// The total is the number of remittances. The dialog is shown only when there is at
			// least one.
			dlg.setProgress(re.size());
			if (re.size() > 0)
				dlg.showDialog();

			// agentRef, idDebe and idHaber are reassigned above, and the lambda can only capture
			// effectively final locals, so it works on these copies.
			CalendarDate fMin = dIni;
			Vector recs = re;
			LongValue tmpAgentRef = agentRef;
			LongValue tmpIdDebe = idDebe;
			LongValue tmpIdHaber = idHaber;
			Thread th = new Thread(() -> {
				Vector d;
				Vector D;
				Vector f;
				Vector r2;
				for (Iterator it = recs.iterator(); it.hasNext(); ) {
					Vector v = (Vector) it.next();
					CalendarDate da;
					if (!(((Value) v.elementAt(3)).isEmpty()))
						da = (CalendarDate) v.elementAt(3);
					else if (!(((Value) v.elementAt(4)).isEmpty()))
						da = (CalendarDate) v.elementAt(4);
					else if (!(((Value) v.elementAt(5)).isEmpty()))
						da = (CalendarDate) v.elementAt(5);
					else
						da = (CalendarDate) v.elementAt(6);
					// A date on or before the book's start date asks the user what to do. A null
					// answer stops the run, leaving earlier remittances posted. An empty date
					// skips only this remittance.
					if (!fMin.isEmpty() && fMin.compareTo(da) >= 0) {
						da = showDateConflictDialog(dlg, da, fMin);
						if (da == null) {
							dlg.close();
							return;
						}
						if (da.isEmpty()) {
							dlg.reset();
							continue;
						}
					}
					String asiento = Messages.get("remesaDeCobros") + " " + ((Value) v.elementAt(1)).asText();
					if (((Value) v.elementAt(9)).asText().trim().length() > 0)
						asiento += " " + ((Value) v.elementAt(9)).asText().trim();

					// d lists the fields and r2 the values in the same order, so both must change
					// together.
					d = new Vector();
					d.add(JournalEntries.getInstance().getField(0));
					d.add(JournalEntries.getInstance().getField(1));
					d.add(JournalEntries.getInstance().getField(5));
					d.add(JournalEntries.getInstance().getField(3));
					d.add(JournalEntries.getInstance().getField(4));
					d.add(JournalEntries.getInstance().getField(9));
					d.add(JournalEntries.getInstance().getField(14));
					r2 = new Vector();
					r2.add(tmpAgentRef);
					r2.add(da);
					r2.add(new TextValue(asiento));
					r2.add(new LongValue(3L));
					r2.add(idDiario);
					r2.add((Value) v.elementAt(0));
					r2.add(new BooleanValue(false));
					LongValue idAsiento = DatabaseSession.getInstance().firstRecord(JournalEntries.getInstance(), d, r2, true);
					// Logging stays off while this remittance's lines are written. It is switched
					// on only around findOrCreateRecord, so new accounts are logged, and it is
					// restored at the end of each remittance.
					DatabaseSession.getInstance().setLogEnabled(false);

					D = new Vector();
					D.add(ApunteContable.fromRegistry().getField(0));
					D.add(ApunteContable.fromRegistry().getField(1));
					D.add(ApunteContable.fromRegistry().getField(2));
					D.add(ApunteContable.fromRegistry().getField(3));
					D.add(ApunteContable.fromRegistry().getField(4));
					LongValue idPep;
					String sPep = MaskFormatter2.formatWithMask(((Value) v.elementAt(8)).asText(), codPep);
					f = new Vector();
					f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(sPep)));
					f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
					r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
					if (r2.size() == 1)
						idPep = (LongValue) r2.firstElement();
					else {
						// Fallback account: the bank prefix plus the product code, zero-padded to
						// full width. Prefix "5720" with code "3" at width 9 gives "572000003".
						sPep = prefijoBanco + TextUtils.padLeft(((ReferenceValue) v.elementAt(7)).getCode().asText(), '0', longCuenta - prefijoBanco.length());
						f = new Vector();
						f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(sPep)));
						f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
						r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
						if (r2.size() == 1)
							idPep = (LongValue) r2.firstElement();
						else {
							DatabaseSession.getInstance().setLogEnabled(true);
							idPep = findOrCreateRecord(sPep, ((ReferenceValue) v.elementAt(7)).getDescription().asText(), tmpAgentRef);
							DatabaseSession.getInstance().setLogEnabled(false);
						}
					}
					r2 = new Vector();
					r2.add(idAsiento);
					r2.add(idPep);
					r2.add(tmpIdDebe);
					r2.add(new TextValue(asiento));
					r2.add((Value) v.elementAt(2));
					// The debit line takes the remittance amount unchanged.
					DatabaseSession.getInstance().firstRecord(ApunteContable.fromRegistry(), D, r2, false);

					/* Ahora los apuntes de los cobros de la remesa */
					Vector flds6 = new Vector();
					FilterList fl3 = new FilterList();
					fl3.addCriterion((ListField) CollectionsList.getInstance().getField(7), (Boolean) true);
					flds6.add(new FilterCondition(CollectionsList.getInstance().getKeyField()));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getCodeField()));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(2)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(1)));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(2), fl3));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(4), fl3));
					flds6.add(new FilterCondition(PaymentMethods.getInstance().getField(0), fl3));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(10)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(4)));

					FilterList fl4 = new FilterList();
					fl4.addCriterion((ListField) CollectionsList.getInstance().getField(19), (Boolean) true);
					flds6.add(new FilterCondition(FinancialProductTable.instance().getField(2), fl4));
					flds6.add(new FilterCondition(FinancialProductTable.instance().getField(14), fl4));

					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(18)));
					flds6.add(new FilterCondition(CollectionsList.getInstance().getField(15)));

					Vector f7 = new Vector();
					// These are the collections whose field 11 points at this remittance.
					f7.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getField(11)), (Value) v.elementAt(0)));
					r2 = DatabaseSession.getInstance().queryFromStart((TableDefinition) CollectionsList.getInstance(), flds6, f7);
					// The bar is advanced by the number of collections and stepped once per line
					// written, then reset for the next remittance.
					dlg.advance(r2.size());
					for (Iterator it7 = r2.iterator(); it7.hasNext(); ) {
						Vector vv = (Vector) it7.next();
						String concepto = Messages.get("cobro") + " [" + ((Value) vv.elementAt(1)).asText() + "]";
						if (((Value) vv.elementAt(8)).asText().trim().length() > 0)
							concepto += " " + ((Value) vv.elementAt(8)).asText().trim();
						LongValue idCta = new LongValue(0L);
						Value vForma = (ReferenceValue) vv.elementAt(5);
						int idForma = ((ReferenceValue) vForma).getReferencedId().intValue();
						String cta = MaskFormatter2.formatWithMask(((Value) vv.elementAt(6)).asText(), codPep);
						// The account is built per payment method id. For example, with mask
						// "4300" and width 9, case 2 with code "15" gives "430000015".
						switch (idForma) {
						case 2:
							cta += TextUtils.padLeft(((ReferenceValue) vv.elementAt(4)).getCode().asText(), '0', longCuenta - cta.length());
							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								DatabaseSession.getInstance().setLogEnabled(true);
								idCta = findOrCreateRecord(cta, ((ReferenceValue) vv.elementAt(4)).getDescription().asText(), tmpAgentRef);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 3:
							String cp;
							// The month of the second date is used when present, otherwise the
							// month of the first, left-padded with zeros. Month 7 on "4300" at
							// width 9 gives "430000007".
							if (((Value) vv.get(9)).isEmpty())
								cp = String.valueOf(((CalendarDate) vv.elementAt(2)).getMonth());
							else
								cp = String.valueOf(((CalendarDate) vv.elementAt(9)).getMonth());
							cta += TextUtils.padLeft(cp, '0', longCuenta - cta.length());

							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								DatabaseSession.getInstance().setLogEnabled(true);
								// monthName takes a zero-based index, hence the minus one.
								idCta = findOrCreateRecord(cta, Messages.monthName(((CalendarDate) vv.elementAt(2)).getMonth() - 1), tmpAgentRef);
								DatabaseSession.getInstance().setLogEnabled(false);
							}
							break;
						case 4:
							String ctaTarjeta = MaskFormatter2.formatWithMask(((Value) vv.elementAt(11)).asText(), codPep);
							f = new Vector();
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(ctaTarjeta)));
							f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
							r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
							if (r2.size() == 1)
								idCta = (LongValue) r2.firstElement();
							else {
								String cCta = ((ReferenceValue) vv.elementAt(10)).getCode().asText();
								String cArt = ((ReferenceValue) vv.elementAt(10)).getDescription().asText();
								// The code and description come from the first non-empty of
								// columns 10, 12 and 13.
								if (((Value) vv.elementAt(10)).isEmpty()) {
									cCta = ((ReferenceValue) vv.elementAt(12)).getCode().asText();
									cArt = ((ReferenceValue) vv.elementAt(12)).getDescription().asText();
									if (((Value) vv.elementAt(12)).isEmpty()) {
										cCta = ((ReferenceValue) vv.elementAt(13)).getCode().asText();
										cArt = ((ReferenceValue) vv.elementAt(13)).getDescription().asText();
									}
								}
								cta += TextUtils.padLeft(cCta, '0', longCuenta - cta.length());
								f = new Vector();
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
								r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
								if (r2.size() == 1)
									idCta = (LongValue) r2.firstElement();
								else {
									DatabaseSession.getInstance().setLogEnabled(true);
									idCta = findOrCreateRecord(cta, cArt, tmpAgentRef);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						default:
							// Only an already full-width account is looked up or created.
							// Otherwise idCta stays 0.
							if (cta.length() == longCuenta) {
								f = new Vector();
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getCodeField()), new NumericValue(cta)));
								f.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getAgentField()), tmpAgentRef));
								r2 = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), f);
								if (r2.size() == 1)
									idCta = (LongValue) r2.firstElement();
								else {
									DatabaseSession.getInstance().setLogEnabled(true);
									idCta = findOrCreateRecord(cta, ((Value) vv.elementAt(7)).asText(), tmpAgentRef);
									DatabaseSession.getInstance().setLogEnabled(false);
								}
							}
							break;
						}

						r2 = new Vector();
						r2.add(idAsiento);
						r2.add(idCta);
						r2.add(tmpIdHaber);
						r2.add(new TextValue(concepto));
						((DecimalValue) vv.elementAt(3)).negate();
						r2.add((Value) vv.elementAt(3));
						DatabaseSession.getInstance().firstRecord(ApunteContable.fromRegistry(), D, r2, false);
						dlg.step();
					}
					dlg.reset();
					dlg.advance(0);
					DatabaseSession.getInstance().setLogEnabled(true);
				}
				// doneAction is handed back to the event thread via invokeLater, since this runs
				// on the worker.
				dlg.close();
				if (doneAction != null)
					SwingUtilities.invokeLater(() -> {
						doneAction.actionPerformed(null);
					});
			});
			th.start();
		} else if (doneAction != null)
			doneAction.actionPerformed(null);
	}

}
