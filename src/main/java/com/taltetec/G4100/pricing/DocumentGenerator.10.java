package com.taltetec.G4100.pricing;

import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.core.conditions.FilterNode;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filters.FilterCondition;
import com.taltetec.G4100.core.filters.FilterList;
import com.taltetec.G4100.core.tables.AlbaranView;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.InvoiceListView;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import java.util.Iterator;
import java.util.Vector;

public class DocumentGenerator {
	
	/**
	 * Recomputes the line amounts of one header from the type reached through its client and
	 * series, writing only values that differ.
	 */
	public static void refrescarAgenteOrigenFactura(DocumentoComercial target, LongValue agentRef, Vector lineRefs) {
		Vector lineColumns = new Vector();
		lineColumns.add(new FilterCondition(target.lineas.getIdColumn()));
		lineColumns.add(new FilterCondition(target.lineas.getColumn(1)));
		lineColumns.add(new FilterCondition(target.lineas.getColumn(6)));
		if (target instanceof InvoiceListView) {
			lineColumns.add(new FilterCondition(target.lineas.getColumn(20)));
		}
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(target.lineas.getColumn(0)), agentRef));
		if (lineRefs != null) {
			// With null lineRefs every line of the header is refreshed; otherwise only the listed
			// line ids are.
			filter.add(new FilterNode(new FilterCondition(target.lineas.getIdColumn()), lineRefs));
		}
		Vector lines = DatabaseSession.getInstance().selectRows(target.lineas, lineColumns, filter, 0, null, null, false);
		if (lines.size() > 0) {
			Vector values = new Vector();
			FilterList personFilter = new FilterList();
			personFilter.add((ListField) target.getColumn(3), true);
			values.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(53), personFilter));
			FilterList operationFilter = new FilterList();
			operationFilter.add(target.getSeriesField(), true);
			values.add(new FilterCondition(Series.getInstance().getColumn(2), operationFilter));
			Vector headerEntries = DatabaseSession.getInstance().queryByAgent(target, values, agentRef);
			// Positions follow values: 0 is the reference from the client's person column 53, and
			// 1 is the flag from the series column 2.
			LongValue targetAgent = ((ReferenceValue) headerEntries.elementAt(0)).getReference();
			boolean updatePrice = ((Boolean) ((Value) headerEntries.elementAt(1)).get()).booleanValue();
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				Vector row = (Vector) iter.next();
				// Row positions follow lineColumns: 0 is the line id, 1 the item, 2 the column 6
				// amount, and 3 column 20, which exists only for invoices.
				LongValue itemRef = (LongValue) row.elementAt(1);
				CurrencyValue existingPrice = (CurrencyValue) row.elementAt(2);
				// Outside invoices, both operation values stay at the same zero, so column 20 is
				// not written for them.
				CurrencyValue existingOperationPrice = new CurrencyValue(0L, 0);
				if (target instanceof InvoiceListView) {
					existingOperationPrice = (CurrencyValue) row.elementAt(3);
				}
				// Lines without an item (reference zero or below) keep their stored amounts.
				if (itemRef.getLong() > 0L) {
					CurrencyValue price;
					CurrencyValue operationPrice = new CurrencyValue(0L, 0);
					if (updatePrice) {
						// When the header has no reference, the type defaults to 1, which takes
						// the article price.
						int tariff = 1;
						if (targetAgent != null) {
							tariff = targetAgent.getLong().intValue();
						}
						// Types 3, 6, 10 and 15 leave the line amount at zero; invoices of types 6, 10 and 15
						// take the article's value into column 20 instead
						if (tariff == 3 || tariff == 6 || tariff == 10 || tariff == 15) {
							price = new CurrencyValue(0L, 2);
							if (target instanceof InvoiceListView && (tariff == 6 || tariff == 10 || tariff == 15)) {
								Vector fields = new Vector();
								fields.add(new FilterCondition(Articles.getInstance().getColumn(36)));
								Vector article = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), fields, itemRef);
								operationPrice = (CurrencyValue) article.elementAt(0);
							}
						} else {
							Vector fields = new Vector();
							fields.add(new FilterCondition(Articles.getInstance().getColumn(36)));
							Vector article = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), fields, itemRef);
							price = (CurrencyValue) article.elementAt(0);
						}
					} else {
						price = new CurrencyValue(0L, 2);
					}
					// Only changed columns are written; a line whose values already match causes
					// no update.
					if (!price.equals(existingPrice) || !operationPrice.equals(existingOperationPrice)) {
						Vector fields = new Vector();
						Vector newValues = new Vector();
						if (!price.equals(existingPrice)) {
							fields.add(target.lineas.getColumn(6));
							newValues.add(price);
						}
						if (!operationPrice.equals(existingOperationPrice)) {
							fields.add(target.lineas.getColumn(20));
							newValues.add(operationPrice);
						}
						DatabaseSession.getInstance().updateRecord(target.lineas, (LongValue) row.elementAt(0), fields, newValues);
					}
				}
			}
			// Invoice headers keep the type used for their lines in column 78. createSalesInvoice
			// fills that same column from the client's document type.
			if (target instanceof InvoiceListView) {
				Vector fields = new Vector();
				fields.add(target.getColumn(78));
				Vector newValues = new Vector();
				newValues.add(targetAgent);
				DatabaseSession.getInstance().updateRecord(target, agentRef, fields, newValues);
			}
		}
		// Non-invoices get their totals recalculated even when no line matched; invoices are not
		// recalculated here.
		if (!(target instanceof InvoiceListView)) {
			target.recalculateTotals(DatabaseSession.getInstance(), agentRef, 0, 0);
		}
	}
	
	/**
	 * Each shorter overload passes nulls for the missing arguments, and the remarks end up as
	 * empty text.
	 */
	public static LongValue createSalesInvoice(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, null, costPrices, operationPrices, clientRef, source, workerRef, observations, null);
	}
	
	public static LongValue createSalesInvoice(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector extraAmounts, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations, CalendarDate documentDate) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, clientRef, source, workerRef, observations, documentDate, null, null);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, null, clientRef, source, workerRef, observations, documentDate, assignedAgent, extraHeaderRef);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			Vector lineTexts,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, lineTexts, clientRef, source, workerRef, observations, new TextValue(""), documentDate, assignedAgent, extraHeaderRef);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			Vector lineTexts,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			TextValue remarks,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		// A missing or non-positive client creates nothing, and the caller gets null instead of a
		// header reference.
		if (clientRef == null || clientRef.getLong().longValue() <= 0) {
			return null;
		}
		Section targetSection = session.sessionHelper.getSection(57);
		Section lineSection = session.sessionHelper.getSection(64);
		Vector v = new Vector();
		v.add(new FilterCondition(targetSection.getColumn(28)));
		v.add(new FilterCondition(targetSection.getColumn(44)));
		v.add(new FilterCondition(targetSection.getColumn(26)));
		v.add(new FilterCondition(targetSection.getColumn(25)));
		v.add(new FilterCondition(targetSection.getColumn(53)));
		v.add(new FilterCondition(targetSection.getColumn(60)));
		// Row positions follow the order of v. Position 0 is the customer agent, 1 the seller
		// agent, 2 the agent, 3 the tariff, 4 the document type, and 5 is copied to header column
		// 27.
		Vector row = session.queryByAgent(targetSection, v, clientRef);
		LongValue customerAgentRef = ((ReferenceValue) row.elementAt(0)).getReference();
		// The client's own agent is kept when configured (and set), or always on sales invoices when forced
		boolean useTariff = false;
		if ((((Boolean) session.config.mapByName("usar_agente_cliente_cv").get()).booleanValue()
				|| headerSection instanceof InvoiceListView && ((Boolean) session.config.mapByName("forzar_agente_cliente_facturas_ventas").get()).booleanValue())
				&& (customerAgentRef.getLong() > 0L
				|| headerSection instanceof InvoiceListView && ((Boolean) session.config.mapByName("forzar_agente_cliente_facturas_ventas").get()).booleanValue())) {
			useTariff = true;
		}
		if (!useTariff) {
			if (((Boolean) session.config.mapByName("usar_agente_activo_cv").get()).booleanValue()) {
				customerAgentRef = activeAgent;
			} else {
				customerAgentRef = new LongValue(0L);
			}
		}
		LongValue sellerAgentRef = ((ReferenceValue) row.elementAt(1)).getReference();
		LongValue agentRef = ((ReferenceValue) row.elementAt(2)).getReference();
		if (assignedAgent != null) {
			agentRef = assignedAgent;
		}
		LongValue feeRef = ((ReferenceValue) row.elementAt(3)).getReference();
		// A client without a tariff falls back to the configured default tariff for sales.
		if (feeRef.getLong() <= 0L) {
			feeRef = (LongValue) session.config.mapByName("tarifa_por_omision_en_ventas");
		}
		long docType = ((Long) ((Value) row.elementAt(4)).get()).longValue();
		// Both lookups run after the assigned-agent override and the default-tariff fallback, so
		// they use the final agentRef and feeRef.
		CurrencyValue operationPrice = findOperation(session, feeRef, clientRef);
		CurrencyValue countDiscount = PriceLookup.findPriceFor(session, feeRef, agentRef);
		Vector columns = new Vector();
		Vector values = new Vector();
		columns.add(headerSection.getColumn(0));
		values.add(source);
		columns.add(headerSection.getColumn(3));
		values.add(clientRef);
		columns.add(headerSection.getColumn(4));
		values.add(customerAgentRef);
		columns.add(headerSection.getColumn(22));
		values.add(sellerAgentRef);
		columns.add(headerSection.getColumn(6));
		values.add(agentRef);
		columns.add(headerSection.getColumn(8));
		values.add(feeRef);
		columns.add(headerSection.getColumn(13));
		values.add(operationPrice);
		columns.add(headerSection.getColumn(15));
		values.add(countDiscount);
		columns.add(headerSection.getColumn(7));
		values.add(workerRef);
		columns.add(headerSection.getColumn(10));
		values.add(observations);
		columns.add(headerSection.getColumn(11));
		values.add(remarks);
		columns.add(headerSection.getColumn(27));
		values.add(row.get(5));
		if (extraHeaderRef != null) {
			columns.add(headerSection.getColumn(31));
			values.add(extraHeaderRef);
		}
		if (documentDate != null) {
			columns.add(headerSection.getColumn(1));
			values.add(documentDate);
		}
		if (headerSection instanceof InvoiceListView) {
			columns.add(headerSection.getColumn(78));
			values.add(new LongValue(docType));
		}
		// The header is written before any line. It is kept even when no line survives the article
		// lookup.
		LongValue ref = session.firstRecord(headerSection, columns, values, true);
		// Each line supplies one value per column, in this order: header, item, quantity, price,
		// discount, tax, the three price values, amount, optional 20 and 21, position, extra
		// amount, text.
		columns = new Vector();
		columns.add(headerSection.lineas.getColumn(0));
		columns.add(headerSection.lineas.getColumn(1));
		columns.add(headerSection.lineas.getColumn(9));
		columns.add(headerSection.lineas.getColumn(8));
		columns.add(headerSection.lineas.getColumn(11));
		columns.add(headerSection.lineas.getColumn(2));
		columns.add(headerSection.lineas.getColumn(3));
		columns.add(headerSection.lineas.getColumn(4));
		columns.add(headerSection.lineas.getColumn(14));
		columns.add(headerSection.lineas.getColumn(6));
		// Each optional column added here must be matched, in every line below, by a value at the
		// same position under the same condition. Column 20 pairs with the zero-amount branch, and
		// column 21 pairs with the AlbaranView test.
		if (headerSection instanceof InvoiceListView && (docType == 6 || docType == 10 || docType == 15)) {
			columns.add(headerSection.lineas.getColumn(20));
		}
		if (headerSection instanceof AlbaranView) {
			columns.add(headerSection.lineas.getColumn(21));
		}
		columns.add(headerSection.lineas.getColumn(12));
		columns.add(headerSection.lineas.getColumn(13));
		columns.add(headerSection.lineas.getColumn(10));
		Vector lines = new Vector();
		// quantities, prices, discounts and taxes must hold at least as many entries as itemRefs.
		for (int i = 0; i < itemRefs.size(); i++) {
			v = new Vector();
			v.add(new FilterCondition(lineSection.getColumn(36)));
			v.add(new FilterCondition(lineSection.getColumn(87)));
			row = session.queryByAgent(lineSection, v, (LongValue) itemRefs.elementAt(i));
			if (row != null) {
				Vector prices2;
				// Given prices are used only when both are present for this line
				if (costPrices == null || costPrices.size() <= i || costPrices.elementAt(i) == null
						|| operationPrices == null || operationPrices.size() <= i || operationPrices.elementAt(i) == null) {
					prices2 = calculatePrices(session, (LongValue) itemRefs.elementAt(i), feeRef, clientRef, new LongValue(docType));
				} else {
					prices2 = new Vector();
					prices2.add(costPrices.elementAt(i));
					prices2.add(operationPrices.elementAt(i));
					prices2.add(new TextValue(""));
				}
				Vector line = new Vector();
				line.add(ref);
				line.add(itemRefs.elementAt(i));
				line.add(quantities.elementAt(i));
				line.add(prices.elementAt(i));
				line.add(discounts.elementAt(i));
				line.add(taxes.elementAt(i));
				line.add(prices2.elementAt(0));
				line.add(prices2.elementAt(1));
				// The third calculated value may be null; empty text is stored instead so the
				// column still receives a value.
				if (prices2.elementAt(2) != null) {
					line.add(prices2.elementAt(2));
				} else {
					line.add(new TextValue(""));
				}
				// Types 3, 6, 10, 11 and 15 store a zero amount in column 6. Only invoice headers
				// of types 6, 10 and 15 also get the article's column 36 value, and it goes into
				// column 20. This matches the condition under which column 20 was added to the
				// column list.
				if (docType == 3
						|| docType == 6
						|| docType == 10
						|| docType == 11
						|| docType == 15) {
					line.add(new DecimalValue(0L, 0));
					if (headerSection instanceof InvoiceListView && (docType == 6 || docType == 10 || docType == 15)) {
						line.add(row.elementAt(0));
					}
				} else {
					line.add(row.elementAt(0));
				}
				if (headerSection instanceof AlbaranView) {
					line.add(row.elementAt(1));
				}
				// Items whose article row is missing are skipped, but numbering still uses i + 1,
				// so positions can have gaps.
				line.add(new IntValue(i + 1));
				// extraAmounts and lineTexts may be null, but when given they must be at least as
				// long as itemRefs.
				if (extraAmounts != null && extraAmounts.elementAt(i) != null) {
					line.add(extraAmounts.elementAt(i));
				} else {
					line.add(new DecimalValue(0L, 0));
				}
				if (lineTexts != null && lineTexts.elementAt(i) != null) {
					line.add(lineTexts.elementAt(i));
				} else {
					line.add(new TextValue(""));
				}
				lines.add(line);
			}
		}
		session.queryAll(headerSection.lineas, columns, lines, false);
		return ref;
	}
	
	/**
	 * Uses active dates, does not require an active article, and passes no purchase date.
	 */
	public static Vector findAgentRows(DocumentoComercial salesSection, LongValue articleRef, DocumentoComercial section) {
		return findAgentRowsFiltered(salesSection, articleRef, section, false, true, null);
	}
	
	public static Vector findAgentRowsFiltered(DocumentoComercial salesSection, LongValue articleRef, DocumentoComercial section, boolean activeArticle, boolean activeDates, CalendarDate purchaseDate) {
		return createDocument(salesSection, articleRef, section, activeArticle, activeDates, purchaseDate, null, null);
	}
	
}
