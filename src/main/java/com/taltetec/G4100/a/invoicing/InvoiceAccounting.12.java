package com.taltetec.G4100.a.invoicing;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.settings.ValueCache;
import com.taltetec.G4100.app.ui.field.CodeSearchPanel;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.CodeValue;
import com.taltetec.G4100.core.datetime.CurrencyValue;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.DecimalField;
import com.taltetec.G4100.core.filter.Filter;
import com.taltetec.G4100.core.query.FieldRef;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.VatLines;
import com.taltetec.G4100.desktop.dialog.Dialogs;
import java.util.Vector;
import javax.swing.SortOrder;

public class InvoiceAccounting {

	/**
	 * The period and book filters are built only when requirePeriod is false. Otherwise results
	 * stay empty and the user is always asked whether to continue. Returns null when the user
	 * declines either dialog.
	 */
	private static ReferenceValue selectAccountingBook(CalendarDate startDate, CalendarDate endDate,
			LongValue bookId, boolean requirePeriod) {
		Vector<Filter> queryFilter = null;
		Vector<LongValue> results = new Vector<LongValue>();
		if (!requirePeriod) {
			queryFilter = new Vector<Filter>();
			queryFilter.add(new Filter(6));
			queryFilter.lastElement().children.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(6)), startDate,
					12));
			queryFilter.lastElement().children.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(6)), startDate,
					4));
			queryFilter.add(new Filter(6));
			queryFilter.lastElement().children.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(7)), endDate,
					12));
			queryFilter.lastElement().children.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(7)), endDate,
					3));
			if (bookId != null) {
				queryFilter.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(0)), bookId));
			}
			queryFilter.add(new Filter(new FieldRef(AccountingTable.getInstance().getField(13)), new BooleanValue(false)));
			results = DatabaseSession.getInstance().queryUnsorted(AccountingTable.getInstance(), queryFilter);
			// The last filter is only used for this query, not for the search panel
			queryFilter.removeElementAt(queryFilter.size()-1);
		}
		if (results.size() == 0) {
			if (Dialogs.confirmMessage(Messages.get("noHayContabilidadValida")+"\n"+Messages.get("deseasContinuar")) != 0) {
				return null;
			} else {
				// Confirming continues with no filter, so the panel lists every book.
				queryFilter = null;
			}
		}
		// A single match is loaded without showing the panel.
		if (results.size() == 1) {
			return DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), results.firstElement());
		} else {
			CodeSearchPanel codeSearchPanel = new CodeSearchPanel(AccountingTable.getInstance());
			if (queryFilter != null) {
				codeSearchPanel.applyFilter(queryFilter);
			}
			LongValue defValue = (LongValue) ValueCache.getByName("contabilidad_por_defecto");
			// The configured default is preselected unless matches exist and it is not among them;
			// in that case the first match is preselected.
			if ((!results.isEmpty()) && (!results.contains(defValue))) {
				codeSearchPanel.select(results.firstElement());
			} else {
				codeSearchPanel.select(defValue);
			}
			// Only a 0 answer accepts the selection.
			if (Dialogs.confirmMessageIn(codeSearchPanel.getComponent(), Messages.get("contabilidad")) == 0) {
				return codeSearchPanel.getSelection();
			} else {
				return null;
			}
		}
	}

	public static LongValue createAccount(String code, String description, LongValue accountingId) {
		// An empty code or "0" returns 0 without touching the database.
		if (code.length() != 0 && !code.equals("0")) {
			Vector fields = new Vector<>();
			fields.add(AccountTable.getInstance().getCodeField());
			fields.add(AccountTable.getInstance().getField(1));
			fields.add(AccountTable.getInstance().getField(0));
			// Values must follow the field order above: code, then field 1, then field 0.
			Vector<Value> values = new Vector<Value>();
			values.add(new CodeValue(code));
			values.add(new TextValue(description));
			values.add(accountingId);
			return DatabaseSession.getInstance().firstRecord(AccountTable.getInstance(), fields, values, true);
		}
		return new LongValue(0L);
	}

	/**
	 * Returns true whenever an invoice reference is found, even if its breakdown has no rows. The
	 * ledger path returns true only when at least one line was written.
	 */
	public static boolean generateVatLines(LongValue recordId, boolean useDialogs) {
		Vector<Filter> queryFilter = new Vector<Filter>();
		queryFilter.add(new Filter(new FieldRef(VatLines.getVatLines().getField(0)),
				recordId));
		// Existing lines are never kept alongside new ones. Without dialogs the method gives up
		// and leaves them; with dialogs they are deleted once the user confirms.
		if (DatabaseSession.getInstance().countFor(VatLines.getVatLines(), queryFilter) > 0) {
			if (!useDialogs) {
				return false;
			}
			if (Dialogs.confirmMessage(Messages.get("elAsientoYaTieneLineasDeIva")+"\n"+Messages.get("deseasContinuar")) != 0) {
				return false;
			}
			DatabaseSession.getInstance().removeRecords(VatLines.getVatLines(), queryFilter);
		}

		Vector queryFields = new Vector();
		queryFields.add(new FieldRef(JournalEntries.getInstance().getField(7)));
		queryFields.add(new FieldRef(JournalEntries.getInstance().getField(10)));
		queryFields.add(new FieldRef(JournalEntries.getInstance().getField(18)));

		Vector<Value> queryResult = DatabaseSession.getInstance().queryByAgent(JournalEntries.getInstance(),
				queryFields, recordId);
		// A missing journal entry returns false with no message, even when dialogs are on.
		if (queryResult != null) {
			// The three references are tried in order, and only the first positive one is used.
			if ((Long)(queryResult.elementAt(0).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(3)));
				queryFields2.add(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(4)));
				queryFields2.add(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(5)));
				Vector<Filter> queryFilter2 = new Vector<Filter>();
				queryFilter2.add(new Filter(new FieldRef(SalesInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(0)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						SalesInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				// Each row must follow the field order 0,4,1,2,3. The second value is the line
				// type, 1 for every sales breakdown row.
				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					data.add(new LongValue((long)1));
					data.add(v.elementAt(0));
					// Currency cents are scaled by 10000 and keep their decimals. For example,
					// 1250 cents becomes 12500000.
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
					// A nonzero fifth column adds a second line of type 2, carrying the fourth and
					// fifth columns.
					if ((Long)(v.elementAt(4).getValue()) != 0) {
						Vector<Value> data2 = new Vector<Value>();
						data2.add(recordId);
						data2.add(new LongValue((long)2));
						data2.add(v.elementAt(0));
						data2.add(v.elementAt(3));
						data2.add(v.elementAt(4));
						DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data2, false);
					}
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else if ((Long)(queryResult.elementAt(1).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FieldRef(PurchaseInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FieldRef(PurchaseInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FieldRef(PurchaseInvoiceBreakdownDef.getInstance().getField(3)));
				Vector<Filter> queryFilter2 = new Vector<Filter>();
				queryFilter2.add(new Filter(new FieldRef(PurchaseInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(1)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						PurchaseInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					// Purchase lines use type 3, as expense lines do below.
					data.add(new LongValue((long)3));
					data.add(v.elementAt(0));
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else if ((Long)(queryResult.elementAt(2).getValue()) > 0) {
				Vector queryFields2 = new Vector();
				queryFields2.add(new FieldRef(ExpenseInvoiceBreakdownDef.getInstance().getField(2)));
				queryFields2.add(new FieldRef(ExpenseInvoiceBreakdownDef.getInstance().getField(1)));
				queryFields2.add(new FieldRef(ExpenseInvoiceBreakdownDef.getInstance().getField(3)));
				Vector<Filter> queryFilter2 = new Vector<Filter>();
				queryFilter2.add(new Filter(new FieldRef(ExpenseInvoiceBreakdownDef.getInstance().getField(0)),
						queryResult.elementAt(2)));

				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryFromStart(
						ExpenseInvoiceBreakdownDef.getInstance(), queryFields2, queryFilter2);
				Vector queryFields3 = new Vector();
				queryFields3.add(VatLines.getVatLines().getField(0));
				queryFields3.add(VatLines.getVatLines().getField(4));
				queryFields3.add(VatLines.getVatLines().getField(1));
				queryFields3.add(VatLines.getVatLines().getField(2));
				queryFields3.add(VatLines.getVatLines().getField(3));

				for (Vector<Value> v : queryResult2) {
					Vector<Value> data = new Vector<Value>();
					data.add(recordId);
					data.add(new LongValue((long)3));
					data.add(v.elementAt(0));
					data.add(new DecimalValue(
							((CurrencyValue)(v.elementAt(1))).getCents()*10000,
							((CurrencyValue)(v.elementAt(1))).getDecimals()));
					data.add(v.elementAt(2));
					DatabaseSession.getInstance().firstRecord(VatLines.getVatLines(), queryFields3, data, false);
				}
				if (useDialogs) {
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
				return true;
			} else {
				// Reached only when the entry refers to no sales, purchase or expense invoice. The
				// lines are then derived from the entry's own ledger amounts.
				boolean result = false;
				int decPrices = ((Integer)(ValueCache.getByName("decimales_precios_totales").getValue())).intValue();
				int decBases = ((DecimalField)VatLines.getVatLines().getField(2)).getPrecision();
				Vector queryFields2 = new Vector();
				queryFields2.add(new FieldRef(LedgerEntry.fromRegistry().getField(1)));
				queryFields2.add(new FieldRef(LedgerEntry.fromRegistry().getField(4)));
				Vector<Filter> queryFilter2 = new Vector<Filter>();
				queryFilter2.add(new Filter(new FieldRef(LedgerEntry.fromRegistry().getField(0)),
						recordId));
				// The pairing below depends on this ascending order by field 5, because each VAT
				// account takes the bases read before it.
				Vector<Vector<Value>> queryResult2 = DatabaseSession.getInstance().queryOrderedFull(LedgerEntry.fromRegistry(),
						queryFields2, queryFilter2,
						0,
						new FieldRef(LedgerEntry.fromRegistry().getField(5)),
						SortOrder.ASCENDING, true);

				Vector<Vector<Value>> sortAgent = new Vector<Vector<Value>>();
				// Count base accounts (2, 6, 7) and VAT accounts (472, 477)
				int commonAccounts = 0;
				int rightAccounts = 0;
				// Null codes count as empty, so they match no prefix and are neither base nor VAT
				// accounts.
				for (Vector<Value> v : queryResult2) {
					String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
					if (s == null) {
						s = "";
					}
					if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
						commonAccounts++;
					} else if (s.startsWith("472") || s.startsWith("477")) {
						rightAccounts++;
					}
				}

				if ((commonAccounts == 1) && (rightAccounts > 1)) {
					// One base split among several VAT accounts; the rate is taken from the last two digits of the account code
					long importeBase = 0;
					boolean isIncome = false;
					// Only the first base account is used, since the loop breaks on it. Its prefix
					// alone decides whether these lines get type 4 or type 3.
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
							importeBase += importeCurrent;
							if (s.startsWith("2")){
								isIncome = true;
							}
							break;
						}
					}
					long sumPercentages = 0;
					int percentCount = 0;
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("472") || s.startsWith("477")) {
							long vat = 0;
							try {
								// The rate comes from the last two digits of the code, times 100.
								// A code ending in 21 gives 2100. A non-numeric ending leaves 0,
								// and that account is skipped below.
								vat = Long.parseLong(s.substring(s.length()-2))*100;
							} catch (Exception e) {
								vat = 0;
							}
							if ((importeBase == 0) || (vat == 0)) {
								continue;
							}
							percentCount++;
							long percentEUR = FixedPointMath.divideToMicros(
									importeCurrent, vat*100);
							// The last share absorbs the rounding difference
							if ((percentCount == rightAccounts) && (Math.abs((sumPercentages+percentEUR)-importeBase) <= 10000)) {
								percentEUR = importeBase-sumPercentages;
							}
							sumPercentages += percentEUR;
							sortAgent.add(new Vector<Value>());
							sortAgent.lastElement().add(recordId);
							if (s.startsWith("477")) {
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										-percentEUR, decPrices));
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										-importeCurrent, decPrices));
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										vat*10000, decBases));
								sortAgent.lastElement().add(new LongValue((long)1));
							} else {
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										percentEUR, decPrices));
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										importeCurrent, decPrices));
								sortAgent.lastElement().add(FixedPointMath.fromMicros(
										vat*10000, decBases));
								if (isIncome) {
									sortAgent.lastElement().add(new LongValue((long)4));
								} else {
									sortAgent.lastElement().add(new LongValue((long)3));
								}
							}
						}
					}
				} else {
					// Each VAT account takes the bases accumulated just before it
					long importeBase = 0;
					boolean isIncome = false;
					for (Vector<Value> v : queryResult2) {
						String s = ((ReferenceValue)v.elementAt(0)).getRange().getCode();
						if (s == null) {
							s = "";
						}
						long importeCurrent = (Long)(v.elementAt(1).getValue());
						if (s.startsWith("6") || s.startsWith("7") || s.startsWith("2")) {
							importeBase += importeCurrent;
							if (s.startsWith("2")) {
								isIncome = true;
							}
						} else if (s.startsWith("472") || s.startsWith("477")) {
							// A VAT account with no base since the last reset writes nothing. The
							// reset below still runs, so the next VAT account cannot reuse an
							// earlier base.
							if (importeBase != 0) {
								sortAgent.add(new Vector<Value>());
								sortAgent.lastElement().add(recordId);
								if (s.startsWith("477")) {
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											-importeBase, decPrices));
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											-importeCurrent, decPrices));
									// The amounts are negated for 477 accounts, matching the
									// negated amounts written to this row. Tolerances widen from 0
									// to 10000 to 20000 before falling back to the plain ratio of
									// VAT to base.
									long r = findRoundedAmount(-importeBase, -importeCurrent, (long)0);
									if (r < 0) {
										r = findRoundedAmount(-importeBase, -importeCurrent, (long)10000);
									}
									if (r < 0) {
										r = findRoundedAmount(-importeBase, -importeCurrent, (long)20000);
									}
									if (r < 0) {
										r = FixedPointMath.divideToMicros(
											-importeCurrent*100, -importeBase);
									}
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											r, decBases));
									sortAgent.lastElement().add(new LongValue((long)1));
								} else {
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											importeBase, decPrices));
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											importeCurrent, decPrices));
									long r = findRoundedAmount(importeBase, importeCurrent, (long)0);
									if (r < 0) {
										r = findRoundedAmount(importeBase, importeCurrent, (long)10000);
									}
									if (r < 0) {
										r = findRoundedAmount(importeBase, importeCurrent, (long)20000);
									}
									if (r < 0) {
										r = FixedPointMath.divideToMicros(
											importeCurrent*100, importeBase);
									}
									sortAgent.lastElement().add(FixedPointMath.fromMicros(
											r, decBases));
									if (isIncome) {
										sortAgent.lastElement().add(new LongValue((long)4));
									} else {
										sortAgent.lastElement().add(new LongValue((long)3));
									}
								}
							}
							importeBase = 0;
							isIncome = false;
						} else {
							// Any account outside the base and VAT prefixes breaks the run,
							// including accounts whose code was null.
							importeBase = 0;
							isIncome = false;
						}
					}
				}
				if (sortAgent.size() > 0) {
					// The column order 0,1,3,2,4 must match each row built above: record id, base
					// amount, VAT amount, rate, type.
					Vector queryFields3 = new Vector();
					queryFields3.add(VatLines.getVatLines().getField(0));
					queryFields3.add(VatLines.getVatLines().getField(1));
					queryFields3.add(VatLines.getVatLines().getField(3));
					queryFields3.add(VatLines.getVatLines().getField(2));
					queryFields3.add(VatLines.getVatLines().getField(4));
					DatabaseSession.getInstance().queryAll(VatLines.getVatLines(), queryFields3, sortAgent, false);
					result = true;
					if (useDialogs) {
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}
				} else {
					if (useDialogs) {
						Dialogs.showError(Messages.format("elTipoDe1NoPareceCorrecto",
								new String[] {Messages.get("asiento")}));
					}
				}
				return result;
			}
		}
		return false;
	}

	// Returns the known rate whose base and VAT amounts match within the tolerance, or -1
	private static long findRoundedAmount(long comparedTo, long exact, long tolerance) {
		long percentage = 0;
		int decimals = ((Integer)(
				ValueCache.getByName("decimales_precios_totales").getValue())).intValue();
		// Rates are tried in the order returned and the first match wins. If two rates both fit
		// within the tolerance, the earlier one is chosen.
		for (CurrencyValue cv : (Vector<CurrencyValue>) DatabaseSession.getInstance().queryEngine.getRates()) {
			// A rate of 2100 becomes 210000 here and is returned as 21000000, the same scale the
			// single-base branch writes with vat*10000.
			percentage = cv.getCents()*100;
			if (Math.abs((new DecimalValue(FixedPointMath.multiplyRoundMicros(
					comparedTo, percentage), decimals)).getAmount()-exact) <= tolerance) {
				return percentage*100;
			}
			// The second test treats base plus VAT as a gross amount. Dividing it by 1000000 plus
			// the rate (1210000 for a 2100 rate) must give back the base within the tolerance.
			if (Math.abs((new DecimalValue(FixedPointMath.divideToMicros(
					comparedTo+exact, percentage+1000000), decimals)).getAmount()-comparedTo) <= tolerance) {
				return percentage*100;
			}
		}
		return -1;
	}
}
