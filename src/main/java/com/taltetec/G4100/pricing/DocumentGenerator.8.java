package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.ui.field.CodeSearchPanel;
import com.taltetec.G4100.app.ui.field.FormulaNumberField;
import com.taltetec.G4100.core.datetime.CurrencyValue;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.DocumentLines;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.PriceBaseItems;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.gui.panels.HelpLabel;
import com.taltetec.G4100.gui.panels.RadioButtonField;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import com.taltetec.G4100.gui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;

// Routines that apply prices, discounts and tariffs to the lines of commercial documents.
public class DocumentGenerator {

	/**
	 * Moves the discounts of a document and of its detail lines.
	 *
	 * @param doc The document table.
	 * @param code Key of the document whose lines will be updated.
	 * @param p If not null, only the detail lines with these keys will be updated.
	 * @param discountLevel 0 = fold all discounts into the first line discount,
	 * 1 = apply the document and line discounts to the unit price, 2 = apply only
	 * the line discounts to the unit price. Unless it is 2, the document discounts
	 * are cleared afterwards.
	 */
	private static void updateLinePrices(DocumentoComercial doc, LongValue code, Vector p, int discountLevel) {
		long discount = 0;
		long discount2 = 0;
		long discount3 = 0;

		// With level 2 the document discounts are neither read nor cleared, and the three factors
		// stay 0 and are never used.
		if (discountLevel != 2) {
			Vector fields = new Vector();
			fields.add(new FilterCondition(doc.getField(13)));
			fields.add(new FilterCondition(doc.getField(14)));
			fields.add(new FilterCondition(doc.getField(15)));
			DatabaseSession db = DatabaseSession.getInstance();
			Vector discounts = db.queryByAgent(doc, fields, code);
			// Discounts are percentages in cents scaled to six decimals with 1000000 as 1, stored
			// as the remaining factor: 10.00% gives 1000 cents, 100000, so the factor is 900000
			// (0.9).
			discount = 1000000 - ((CurrencyValue) discounts.elementAt(0)).getCents().longValue() * 100;
			discount2 = 1000000 - ((CurrencyValue) discounts.elementAt(1)).getCents().longValue() * 100;
			discount3 = 1000000 - ((CurrencyValue) discounts.elementAt(2)).getCents().longValue() * 100;
		}

		// Key, unit price and both discounts of the document's detail lines
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(doc.lineas.getFirstField()));
		groupBy.add(new FilterCondition(doc.lineas.getField(3)));
		groupBy.add(new FilterCondition(doc.lineas.getField(4)));
		groupBy.add(new FilterCondition(doc.lineas.getField(5)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), code));
		if (p != null) {
			filters.add(new FilterNode(new FilterCondition(doc.lineas.getFirstField()), p));
		}

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryFromStart(doc.lineas, groupBy, filters);
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			Vector line = (Vector) i.next();
			// Field 4 of the line (element 2) is the first line discount, and field 5 (element 3)
			// is the second.
			long proratedDiscount = 1000000 - ((CurrencyValue) line.elementAt(2)).getCents().longValue() * 100;
			if (discountLevel == 0) {
				// Fold every discount into the first line discount
				long ld = 1000000 - FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(discount, discount2), discount3), proratedDiscount);

				Vector fields4 = new Vector();
				fields4.add(doc.lineas.getField(4));

				Vector discounts4 = new Vector();
				// Adding 50 before dividing by 100 rounds the six-decimal value to cents: 145000
				// becomes 1450, stored as 14.50%.
				discounts4.add(FixedPointMath.toCurrency((ld + 50L) / 100L, ((CurrencyValue) line.elementAt(2)).getDecimals()));

				db.updateLinks(doc.lineas, (LongValue) line.elementAt(0), fields4, discounts4);
			} else {
				// Apply the discounts to the unit price and clear the line discounts
				long discount4 = 1000000 - ((CurrencyValue) line.elementAt(3)).getCents().longValue() * 100;
				long price3 = ((DecimalValue) line.elementAt(1)).getAmount();
				long lineTotal;
				if (discountLevel == 1) {
					price3 = FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(price3, discount), discount2), discount3);
				}
				// The price after both line discounts becomes the new unit price, so those
				// discounts are zeroed below to keep them from being applied twice.
				lineTotal = FixedPointMath.multiply(price3, proratedDiscount);
				lineTotal = FixedPointMath.multiply(lineTotal, discount4);

				Vector fields4 = new Vector();
				fields4.add(doc.lineas.getField(3));
				fields4.add(doc.lineas.getField(4));
				fields4.add(doc.lineas.getField(5));

				Vector discounts4 = new Vector();
				// The new price keeps the decimals of the old unit price.
				discounts4.add(FixedPointMath.toDecimal(lineTotal, ((DecimalValue) line.elementAt(1)).getDecimals()));
				discounts4.add(new CurrencyValue(0, 0));
				discounts4.add(new CurrencyValue(0, 0));

				db.updateLinks(doc.lineas, (LongValue) line.elementAt(0), fields4, discounts4);
			}
		}

		if (discountLevel != 2) {
			Vector fields2 = new Vector();
			fields2.add(doc.getField(13));
			fields2.add(doc.getField(14));
			fields2.add(doc.getField(15));

			Vector discounts2 = new Vector();
			discounts2.add(new CurrencyValue(0, 0));
			discounts2.add(new CurrencyValue(0, 0));
			discounts2.add(new CurrencyValue(0, 0));

			// This has to follow the line loop: the document discounts were read at the start and
			// folded into the lines, and keeping them would apply them again.
			db.updateLinks(doc, code, fields2, discounts2);
		}
	}

	/**
	 * Asks the user for a discount and applies it to the unit prices of all
	 * detail lines of the given documents. Several documents are updated in a
	 * separate thread with a progress dialog.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 * @param action Notified once the prices have been updated.
	 */
	public static void applyDiscount(DocumentoComercial doc, Vector v, ActionListener action) {
		if (v.size() > 0) {
			// Nothing is done if this check fails.
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			final FormulaNumberField fnf = new FormulaNumberField();
			WatermarkedPanel wp = new WatermarkedPanel();
			wp.setPanelLayout(new GridBagLayout());
			wp.addChild(new HelpLabel(Messages.get("descuento")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(fnf.getInput(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			fnf.setValue(new CurrencyValue(0, 2));

			int r;
			do {
				r = Dialogs.confirmPanel(wp, Messages.format("aplicar1", new String[] { Messages.get("descuento") }));
			} while ((r == 0) && (fnf.commitValue().getCents().longValue() == 0));
			// This holds the dialog result, not a discount value. 0 means confirmed.
			final int discount = r;

			if (discount != 0) {
				return;
			}

			// A single document is updated on the calling thread. Several documents run on a
			// background thread, where cancelling stops after the current document and the
			// listener is still notified.
			if (v.size() == 1) {
				applyDiscountToLine(doc, (LongValue) v.firstElement(), fnf.commitValue());
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyDiscountToLine(doc, (LongValue) i.next(), fnf.commitValue());
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}


	/**
	 * Applies a discount to the unit prices of all detail lines of a document.
	 *
	 * @param doc The document table.
	 * @param key The key of the document.
	 * @param discount The discount.
	 */
	private static void applyDiscountToLine(DocumentoComercial doc, LongValue key, CurrencyValue discount) {
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(doc.lineas.getFirstField()));
		groupBy.add(new FilterCondition(doc.lineas.getField(3)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), key));

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryFromStart(doc.lineas, groupBy, filters);
		// A document with no lines is left untouched.
		if (!lines.isEmpty()) {

			Vector codes = new Vector();
			for (Iterator i = lines.iterator(); i.hasNext(); ) {
				Vector line = (Vector) i.next();

				codes.add((LongValue) line.get(0));
				// Removing the key leaves each row holding only the price. The rows then line up
				// with fields, and codes lines up with lines by index for updateAll.
				line.removeElementAt(0);

				DecimalValue price = (DecimalValue) line.get(0);
				// A 10.00% discount gives 900000, which is 0.9 with six decimals, so a price of
				// 50.00 becomes 45.00.
				long ld = 1000000 - discount.getCents().longValue() * 100;
				price.multiply(new DecimalValue(ld, 6));
			}

			Vector fields = new Vector();
			fields.add(doc.lineas.getField(3));

			db.updateAll(doc.lineas, codes, fields, lines);
		}
	}


	/**
	 * Asks the user for a price tariff and a discount, and sets the unit prices
	 * of the detail lines of the given documents from the articles table.
	 * Several documents are updated in a separate thread with a progress dialog.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 * @param action Notified once the prices have been updated.
	 */
	public static void applyPriceAndDiscount(DocumentoComercial doc, Vector v, ActionListener action) {
		if (v.size() > 0) {
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			CodeSearchPanel csp = new CodeSearchPanel(PriceBaseItems.getInstance());
			final FormulaNumberField fnf = new FormulaNumberField();
			WatermarkedPanel wp = new WatermarkedPanel();
			wp.setPanelLayout(new GridBagLayout());
			wp.addChild(new HelpLabel(Messages.get("precio")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(csp.getComponent(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(new HelpLabel(Messages.get("descuento")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(fnf.getInput(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			fnf.setValue(new CurrencyValue(0, 2));

			int r = 0;
			do {
				r = Dialogs.confirmPanel(wp, Messages.format("aplicar1", new String[] { Messages.get("precioYDescuento") }));
			} while ((r == 0) && (csp.getSelection().getId() <= 0));
			final int result = r;

			if (result != 0) {
				return;
			}

			if (v.size() == 1) {
				applyTariffToLine(doc, (LongValue) v.firstElement(), csp.getSelection().getKey(), fnf.commitValue());
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyTariffToLine(doc, (LongValue) i.next(), csp.getSelection().getKey(), fnf.commitValue());
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}

	/**
	 * Sets the unit price of every detail line of a document from the tariff
	 * 'pb' of the line's article, minus the given discount.
	 *
	 * @param doc The document table.
	 * @param key The key of the document.
	 * @param pb The price tariff.
	 * @param discount The discount.
	 */
	private static void applyTariffToLine(DocumentoComercial doc, LongValue key, LongValue pb, CurrencyValue discount) {
		DocumentLines dl = doc.lineas;
		Articles ar = Articles.getInstance();


		// Key and article of every line of the document
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(dl.getFirstField()));
		groupBy.add(new FilterCondition(dl.getField(1)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(dl.getField(0)), key));

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryOrderedFull(dl, groupBy, filters, 0, null, null, false);

		// Some values are needed in order to determine whether we need to
		// reverse-apply or apply the VAT over a price retrieved from articles
		boolean ventas = (boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue();
		boolean compras = (boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
		// Stays 1 unless sales prices include VAT and a tax group is found, so the exemption check
		// below does not match.
		long exemptId = 1;
		if (ventas) {
			Vector fields = new Vector();
			if (doc instanceof InvoiceListView) {
				fields.add(new FilterCondition(doc.getField(78)));
			} else {
				fields.add(new FilterCondition(PersonaTable.getInstance().getField(53), new FilterList((ListField) doc.getField(3), Boolean.valueOf(true))));
			}

			Vector v2 = db.queryByAgent(doc, fields, key);
			if (v2 != null) {
				exemptId = ((ReferenceValue) v2.firstElement()).getId();
			}
		}

		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			Vector uno = (Vector) i.next();
			LongValue lineKey = (LongValue) uno.elementAt(0);
			// This is the article key of the line, used to look up the article's prices.
			LongValue persona = (LongValue) uno.elementAt(1);

			Vector numbers = new Vector();
			// Tariffs 1 to 10 each map to one price column of the article. The VAT column is
			// always added after it, so the price is element 0 and the VAT is element 1.
			switch ((int) pb.getLong().intValue()) {
				case 1:
					numbers.add(new FilterCondition(ar.getField(16)));
					break;
				case 2:
					numbers.add(new FilterCondition(ar.getField(17)));
					break;
				case 3:
					numbers.add(new FilterCondition(ar.getField(18)));
					break;
				case 4:
					numbers.add(new FilterCondition(ar.getField(19)));
					break;
				case 5:
					numbers.add(new FilterCondition(ar.getField(20)));
					break;
				case 6:
					numbers.add(new FilterCondition(ar.getField(27)));
					break;
				case 7:
					numbers.add(new FilterCondition(ar.getField(28)));
					break;
				case 8:
					numbers.add(new FilterCondition(ar.getField(29)));
					break;
				case 9:
					numbers.add(new FilterCondition(ar.getField(86)));
					break;
				case 10:
					numbers.add(new FilterCondition(ar.getField(26)));
					break;
			}
			numbers.add(new FilterCondition(ar.getField(36)));

			Vector v2 = db.queryByAgent(ar, numbers, persona);
			// Lines whose article returns no row keep their current price.
			if (v2 != null) {
				long price = ((Long) ((Value) v2.firstElement()).getValue()).longValue();
				int decs = ((DecimalValue) v2.firstElement()).getDecimals();
				long vat = ((Long) ((Value) v2.elementAt(1)).getValue()).longValue();
				// If we're using one of tariffs 6-10, we might need to apply or
				// reverse-apply the VAT
				if ((pb.getLong() > 5) && (ventas != compras)) {
					if (ventas) {
						// Assume price is without VAT - apply the VAT
						price = FixedPointMath.toDecimal(FixedPointMath.multiply(price, 1000000 + vat * 100), decs).getAmount();
					} else {
						// A VAT of -100% would make the divisor zero. In that case the price is
						// kept unchanged.
						if ((1000000 + vat * 100) != 0) {
							price = FixedPointMath.toDecimal(FixedPointMath.divide(Long.valueOf(price), Long.valueOf(1000000 + vat * 100)), decs).getAmount();
						}
					}
				}
				// VAT-exempt customers: take the VAT out of the price
				if (ventas && ((exemptId == 3) || (exemptId == 6) || (exemptId == 10) || (exemptId == 11) || (exemptId == 15))) {
					price = FixedPointMath.toDecimal(FixedPointMath.divide(Long.valueOf(price), Long.valueOf(1000000 + vat * 100)), decs).getAmount();
				}

				// Apply the discount
				long ld = 1000000 - discount.getCents().longValue() * 100;

				Vector v3 = new Vector();
				v3.add(dl.getField(3));

				Vector v4 = new Vector();
				v4.add(FixedPointMath.toDecimal(FixedPointMath.multiply(price, ld), decs));

				db.updateLinks(dl, lineKey, v3, v4);
			}
		}
	}

	/**
	 * Updates the prices of the detail lines of the given documents from their
	 * tariff.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 */
	public static void applyPriceList(DocumentoComercial doc, Vector v, boolean dl, ActionListener action) {
		// A null tariff lets applyPriceListTo work out the tariff per document.
		applyPriceListTo(doc, v, dl, null, action);
	}

	public static void applyPriceListTo(DocumentoComercial doc, Vector v, boolean dl, LongValue tarifa, ActionListener action) {
		if (v.size() > 0) {
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			if (v.size() == 1) {
				LongValue facturarA = null;
				LongValue t = tarifa;
				// The billing-customer choice is offered only for a single delivery note with no
				// tariff given. Bulk updates always use the document and the tariff passed in.
				if ((doc instanceof AlbaranView) && (tarifa == null)) {
					FilterList fl = new FilterList((ListField) doc.getField(3), Boolean.valueOf(true));

					Vector conditions = new Vector();
					conditions.add(new FilterCondition(doc.getField(3)));
					conditions.add(new FilterCondition(doc.getField(66)));
					conditions.add(new FilterCondition(PersonaTable.getInstance().getField(32), fl));

					Vector result = DatabaseSession.getInstance().queryByAgent(doc, conditions, (LongValue) v.firstElement());
					// The billing customer is taken from field 66 first and from the customer's
					// field 32 otherwise. Each is used only when it is set and differs from the
					// document's own customer.
					if ((((Long) ((Value) result.elementAt(1)).getValue()).longValue() > 0) && (!result.elementAt(1).equals(result.elementAt(0)))) {
						facturarA = ((ReferenceValue) result.elementAt(1)).getKey();
					} else if ((((Long) ((Value) result.elementAt(2)).getValue()).longValue() > 0) && (!result.elementAt(2).equals(result.elementAt(0)))) {
						facturarA = ((ReferenceValue) result.elementAt(2)).getKey();
					}
					if (facturarA != null) {
						WatermarkedPanel wp = new WatermarkedPanel();
						RadioButtonField r1 = new RadioButtonField(Messages.get("documento"));
						RadioButtonField r2 = new RadioButtonField(Messages.get("facturarA"));
						ButtonGroup bg = new ButtonGroup();
						bg.add(r1.getRadioButton());
						bg.add(r2.getRadioButton());
						r1.setChecked(true);
						wp.addField(r1);
						wp.addField(r2);

						// Cancelling this choice leaves every price unchanged.
						if (Dialogs.confirmPanel(wp, Messages.get("actualizarPrecios")) == 0) {
							if (r1.isChecked()) {
								// Keep the tariff of the document itself
								facturarA = null;
							} else {
								Vector fields = new Vector();
								fields.add(new FilterCondition(PersonaTable.getInstance().getField(25)));
								fields = DatabaseSession.getInstance().queryByAgent(PersonaTable.getInstance(), fields, facturarA);
								if (fields != null) {
									t = ((ReferenceValue) fields.elementAt(0)).getKey();
									// A billing customer with no tariff falls back to the default
									// sales tariff.
									if (t.getLong() < 1) {
										// No tariff for the billing customer: use the default one
										t = (LongValue) ValueCache.getByName("tarifa_por_omision_en_ventas");
									}
								}
							}
						} else {
							return;
						}
					}
				}
				applyLinePrices(doc, (LongValue) v.elementAt(0), null, facturarA, t, dl);
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyLinePrices(doc, (LongValue) i.next(), null, null, tarifa, dl);
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}

}
