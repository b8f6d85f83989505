package com.taltetec.G4100.pricing;

import com.taltetec.G4100.core.criteria.FilterNode;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filters.FilterCondition;
import com.taltetec.G4100.core.filters.FilterList;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.PersonaTable;
import com.taltetec.G4100.core.tables.Rates;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.CurrencyValue;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.cache.ValueCache;
import com.taltetec.G4100.report.session.DatabaseSession;
import java.util.Vector;

public class DocumentGenerator {

	/**
	 * No IVA type is passed, so it is taken from the entity when sale prices include IVA.
	 */
	public static Vector calculatePrices(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent) {
		return calculatePrices(aDatabaseSession, anArticleLK, aClientLK, anEntityIdent, null);
	}
	
	/**
	 * Removes IVA from the resolved price only when sale prices are configured to include it and
	 * the IVA type is one of the listed ones. Otherwise the vector is returned as resolved.
	 */
	public static Vector calculatePrices(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent, LongValue anIVATypeIdent) {
		// Find rates and taxation
		Vector lCalculatedPrices = resolveTaxRates(aDatabaseSession, anArticleLK, aClientLK, anEntityIdent);
		
		// Check if we need to translate the price
		if(((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_ventas").getValue()).booleanValue()) {
			if(anIVATypeIdent == null && anEntityIdent != null) {
				// If we still don't know the type of IVA for this transaction the entity will define it
				Vector lFilterConds = new Vector();
				lFilterConds.add(new FilterCondition(aDatabaseSession.sessionHelper.getSection(57).getItem(53)));
				
				Vector lEntityData = aDatabaseSession.queryByAgent(((FilterCondition) lFilterConds.firstElement()).column.getOwner(), lFilterConds, anEntityIdent);
				// With no entity data the type stays null and the price is left untouched.
				if(lEntityData != null) anIVATypeIdent = ((ReferenceValue) lEntityData.firstElement()).getKey();
			}
			if(anIVATypeIdent != null) {
				if(anIVATypeIdent.getLong() == 3 || anIVATypeIdent.getLong() == 6 || anIVATypeIdent.getLong() == 10 || anIVATypeIdent.getLong() == 11 || anIVATypeIdent.getLong() == 15) {
					// Article rate to take out of the price
					Vector lFilterConds = new Vector();
					lFilterConds.add(new FilterCondition(aDatabaseSession.sessionHelper.getSection(64).getItem(36)));
					
					Vector lExtraRate = aDatabaseSession.queryByAgent(((FilterCondition) lFilterConds.firstElement()).column.getOwner(), lFilterConds, anArticleLK);
					
					if(lExtraRate != null) {
						DecimalValue lPriceWithIVA = (DecimalValue) lCalculatedPrices.elementAt(0);
						CurrencyValue lIVAsPercent = (CurrencyValue) lExtraRate.elementAt(0);
						// This uses the same factor as the sale/purchase conversion. A rate of
						// 21.00 percent (2100 cents) divides by 1,210,000, that is 1.21. The
						// result keeps the original price's decimals.
						long lPriceWoIVA = (FixedPointMath.divideToMicros(lPriceWithIVA.getAmount(), 1000000L + (lIVAsPercent.getCents().longValue() * 100L))).longValue();
						lCalculatedPrices.setElementAt(FixedPointMath.fromMicros(lPriceWoIVA, lPriceWithIVA.getDecimals()), 0);
					}
				}
			}
		}
		
		return lCalculatedPrices;
			
	}
	
	
	
	/**
	 * Returns [price, rate, special regime, source tag]. calculatePrices casts index 0 to
	 * DecimalValue, so every return path must keep this order. The special regime stays null
	 * unless an entity price row matched.
	 */
	private static Vector resolveTaxRates(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent) {
		Section lPrizeSourceSection = aDatabaseSession.sessionHelper.getSection(112);
		Section lPriceDiscountSourceSection = aDatabaseSession.sessionHelper.getSection(109);
		Section lTaxRatesSourceSection = aDatabaseSession.sessionHelper.getSection(64);
		Section lZIPRatesSourceSection = aDatabaseSession.sessionHelper.getSection(89);
		Section lTariffeesRateSourceSection = aDatabaseSession.sessionHelper.getSection(54);
		Section lVATRateSourceSection = aDatabaseSession.sessionHelper.getSection(75);
		
		// Zero keys count as not set
		if(aClientLK != null && aClientLK.getLong() == 0) aClientLK = null;
		// Zero keys are treated as missing, so the later lookups by client or entity are skipped.
		if(anEntityIdent != null && anEntityIdent.getLong() == 0) anEntityIdent = null;

		CurrencyValue lRateCandidate = null;
		TextValue lSpecialRegime = null;
		if(anEntityIdent != null) {
			Vector lClientData = new Vector();
			lClientData.add(new FilterNode(new FilterCondition(lPrizeSourceSection.getItem(1)), anArticleLK));
			lClientData.add(new FilterNode(new FilterCondition(lPrizeSourceSection.getItem(0)), anEntityIdent));

			Vector lPrizeColumns = new Vector();
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(2)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(3)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(4)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(5)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(6)));
			
			Vector lPrizesAndDates = aDatabaseSession.queryFromStart(lPrizeSourceSection, lPrizeColumns, lClientData);
			
			// Entries hold a validity range; only the first one valid today is used
			for(int i = 0; i < lPrizesAndDates.size(); i++) {
				CalendarDate lFrom = (CalendarDate) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(3);
				CalendarDate lTo = (CalendarDate) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(4);
				// A blank date leaves that end open. Both ends include today.
				if(	(lFrom.isBlank() || lFrom.compareWith(new CalendarDate(true)) <= 0) &&
					(lTo.isBlank() || lTo.compareWith(new CalendarDate(true)) >= 0) ) {
						
					// A non-zero entity price ends the search at once. A zero price still fixes
					// the rate and special regime from that row, and the loop stops at the first
					// row valid today.
					if((((DecimalValue) ((Vector) lPrizesAndDates.elementAt(i)).firstElement()).getAmount()).longValue() != 0) {
						Vector lData = new Vector();
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(0));
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(1));
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(2));
						lData.add(new TextValue("EC"));
						return lData;
					}
					
					lRateCandidate = (CurrencyValue) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(1);
					lSpecialRegime = (TextValue) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(2);
					break;
				}
			}
		}
		
		if(aClientLK != null) {
			Vector lZIPData = new Vector();
			lZIPData.add(new FilterNode(new FilterCondition(lPriceDiscountSourceSection.getItem(1)), anArticleLK));
			lZIPData.add(new FilterNode(new FilterCondition(lPriceDiscountSourceSection.getItem(0)), aClientLK));
			
			Vector lZIPColumns = new Vector();
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(2)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(3)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(4)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(5)));

			Vector lZIPPricesAndDates = aDatabaseSession.queryFromStart(lPriceDiscountSourceSection, lZIPColumns, lZIPData);
			
			for(int i = 0; i < lZIPPricesAndDates.size(); i++) {
				CalendarDate lFrom = (CalendarDate) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(2);
				CalendarDate lTo = (CalendarDate) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(3);
				if(	(lFrom.isBlank() || lFrom.compareWith(new CalendarDate(true)) <= 0) &&
					(lTo.isBlank() || lTo.compareWith(new CalendarDate(true)) >= 0) ) {

					DecimalValue lDiscount = (DecimalValue) ((Vector) lZIPPricesAndDates.elementAt(i)).firstElement();
					if(lDiscount.getAmount().longValue() != 0) {
						Vector lData = new Vector();
						lData.add(lDiscount);
						// A rate already taken from the entity row wins over the discount row's
						// own rate.
						if(lRateCandidate != null) {
							lData.add(lRateCandidate);
						} else {
							lData.add(((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(1));
						}
						lData.add(lSpecialRegime);
						lData.add(new TextValue("ET"));
						return lData;
					} else {
						// With a zero discount the row can still supply the rate, but the loop
						// stops at the first valid row either way.
						if(lRateCandidate == null) {
							lRateCandidate = (CurrencyValue) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(1);
						}
					}
					break;
				}
			}
		}
		
		// Tax column selection from the article and the client
		String lRateSource = "";
		Vector lEmpty = new Vector();
		lEmpty.add(new FilterCondition(lTaxRatesSourceSection.getItem(15)));
		// The article's tax key is read even without a client. It selects both the per-tax-key
		// rows and the fallback rate.
		LongValue lArticleTaxKey = ((ReferenceValue) aDatabaseSession.queryByAgent(lTaxRatesSourceSection, lEmpty, anArticleLK).firstElement()).getKey();
		LongValue lTaxSituationKey = null;
		LongValue lVATRegimeKey = null;
		DecimalValue lDollarsPriceCandidate = null;
			
		if(aClientLK != null && lArticleTaxKey != null) {
			Vector lZIPRateData = new Vector();
			lZIPRateData.add(new FilterNode(new FilterCondition(lZIPRatesSourceSection.getItem(1)), lArticleTaxKey));
			lZIPRateData.add(new FilterNode(new FilterCondition(lZIPRatesSourceSection.getItem(0)), aClientLK));
			
			Vector lZIPRateColumns = new Vector();
			lZIPRateColumns.add(new FilterCondition(lZIPRatesSourceSection.getItem(2)));
			lZIPRateColumns.add(new FilterCondition(lZIPRatesSourceSection.getItem(3)));
			
			Vector lZIPRates = aDatabaseSession.queryFromStart(lZIPRatesSourceSection, lZIPRateColumns, lZIPRateData);
			if(lZIPRates.size() > 0) {
				lTaxSituationKey = ((ReferenceValue) ((Vector) lZIPRates.firstElement()).firstElement()).getKey();
				// A zero key counts as unset, so the client's fee row can still supply the
				// situation.
				if(lTaxSituationKey.getLong() == 0) lTaxSituationKey = null;
				// Only a non-zero rate is taken, and never over a rate from an earlier source.
				if(lRateCandidate == null && ((Long) ((Value) ((Vector) lZIPRates.firstElement()).elementAt(1)).getValue()).longValue() != 0) {
					lRateCandidate = (CurrencyValue) ((Vector) lZIPRates.firstElement()).elementAt(1);
				}
				lRateSource = "TF";
			}
		}

		if(aClientLK != null) {
			Vector lFeeRateData = new Vector();
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(3)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(4)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(2)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(5)));
		
			Vector lFeeRateAndOthers = aDatabaseSession.queryByAgent(lTariffeesRateSourceSection, lFeeRateData, aClientLK);
			// A situation key already found in the per-tax-key rows wins. Only otherwise do the
			// client's situation, regime and rate apply. lVATRegimeKey is set only on this path,
			// so a regime column is read only when the situation came from the client row.
			if(lTaxSituationKey == null) {
				lTaxSituationKey = ((ReferenceValue) lFeeRateAndOthers.get(0)).getKey();
				lVATRegimeKey = ((ReferenceValue) lFeeRateAndOthers.get(1)).getKey();
				if(lRateCandidate == null && ((Long) ((Value) lFeeRateAndOthers.get(2)).getValue()).longValue() != 0) {
					lRateCandidate = (CurrencyValue) lFeeRateAndOthers.get(2);
				}
				lRateSource = "T";
			}
			
			// The client's factor is always taken, whatever set the situation. For column 10 an
			// entity factor can still replace it.
			lDollarsPriceCandidate = (DecimalValue) lFeeRateAndOthers.get(3);
		}

		// Without a rate yet, take it from the article's tax key
		if(lArticleTaxKey != null && lRateCandidate == null) {
			Vector lEmptyData = new Vector();
			lEmptyData.add(new FilterCondition(lVATRateSourceSection.getItem(3)));
			
			Vector lRateData = aDatabaseSession.queryByAgent(lVATRateSourceSection, lEmptyData, lArticleTaxKey);
			if(lRateData != null && lRateData.size() > 0) {
				if(((Long) ((Value) lRateData.firstElement()).getValue()).longValue() != 0) 
					lRateCandidate = (CurrencyValue) lRateData.firstElement();
			}
		}
		
		// Default tax situation
		if(lTaxSituationKey == null || lTaxSituationKey.getLong() < 1) lTaxSituationKey = new LongValue(1L);
		
		// This starts as the situation key. A value of 10 makes the price be multiplied by an
		// exchange factor further down.
		int lColumnShift = lTaxSituationKey.getLong().intValue();
		Vector lTaxRateSourceFields = new Vector();
		// A key outside 1 to 10 adds no column here, which moves every later position down by one.
		switch(lTaxSituationKey.getLong().intValue()) {
			case 1:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(16)));
				break;
			case 2:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(17)));
				break;
			case 3:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(18)));
				break;
			case 4:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(19)));
				break;
			case 5:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(20)));
				break;
			case 6:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(27)));
				break;
			case 7:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(28)));
				break;
			case 8:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(29)));
				break;
			case 9:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(86)));
				break;
			case 10:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(26)));
				break;
		}
		
		// With a regime set, also read the regime's column
		if(lVATRegimeKey != null) {
			switch(lVATRegimeKey.getLong().intValue()) {
				case 1:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(16)));
					break;
				case 2:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(17)));
					break;
				case 3:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(18)));
					break;
				case 4:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(19)));
					break;
				case 5:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(20)));
					break;
				case 6:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(27)));
					break;
				case 7:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(28)));
					break;
				case 8:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(29)));
					break;
				case 9:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(86)));
					break;
				case 10:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(26)));
					break;
			}
		}

		// This is always read after the situation and regime columns. Its value is the rate used
		// when no earlier source gave one.
		lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(116)));
		
		
		boolean lIVAOnSale = ((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_ventas").getValue()).booleanValue();
		boolean lIVAOnPurchase = ((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_compras").getValue()).booleanValue();
		// Situations 6 to 9 need the extra column only when sale and purchase prices differ in
		// whether they include IVA.
		if(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) {
			if(lIVAOnSale != lIVAOnPurchase) {
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(36)));
			}
		}
		
		Vector lFinalData = aDatabaseSession.queryByAgent(lTaxRatesSourceSection, lTaxRateSourceFields, anArticleLK);
		
		// The expected shapes are [situation, regime, 116] or [situation, regime, 116, 36].
		// Dropping one of the first two leaves the price at index 0 and the item 116 value at
		// index 1, and the later reads rely on that.
		if(
				lFinalData.size() == 4 ||
				(lFinalData.size() == 3 && 
						(!(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) || 
						lIVAOnSale == lIVAOnPurchase)
				)
			)
		{
			// Keep the situation column when set, else the regime column
			if(((Value) lFinalData.get(0)).isNotEmpty()) {
				lFinalData.removeElementAt(1);
			} else {
				lFinalData.removeElementAt(0);
				// The trim runs only when a regime column was added (three columns without item
				// 36, or four with it), so lVATRegimeKey is non-null here. From this point the
				// regime key, not the situation key, decides the scaling below.
				lColumnShift = lVATRegimeKey.getLong().intValue();
			}
		}

		Vector lResultData = new Vector();

		// De ser necesario convertir de IVA a no IVA o vice-versa dar vuelta el precio (y volver a aplicar un
		// nuevo redondeo) antes de ponerlo en el return
		if(
				(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) &&
				lIVAOnSale != lIVAOnPurchase
			)
		{
			long lAmount = ((Long) ((Value) lFinalData.firstElement()).getValue()).longValue();
			int lDecimals = ((DecimalValue) lFinalData.firstElement()).getDecimals();
			// This reads the second column after the trim. The factor is 1 plus the rate in micro
			// units: a raw rate of 2100 gives 1,000,000 + 210,000 = 1,210,000.
			long lIVARate = ((Long) ((Value) lFinalData.elementAt(1)).getValue()).longValue();
			if(lIVAOnSale) {
				// When sale prices include IVA and purchase prices do not, the stored amount is
				// grossed up. In the opposite case it is netted down.
				lResultData.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(lAmount, 1000000L + lIVARate * 100L).longValue(), lDecimals));
			} else {
				long lDenominator = 1000000L + lIVARate * 100L;
				// The denominator is zero only for a raw rate of -10000. In that case the amount
				// is kept unchanged.
				if(lDenominator != 0) {
					lResultData.add(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(lAmount, lDenominator).longValue(), lDecimals));
				} else {
					lResultData.add(FixedPointMath.fromMicros(lAmount, lDecimals));
				}
			}
		}
		
		// Valor para aplicar según tabla
		if(lResultData.isEmpty()) {
			if(lColumnShift == 10) {
				// Column 10 is scaled by the entity's factor, or else by the client's one
				if(anEntityIdent != null && anEntityIdent.isNotEmpty()) {
					PersonaTable lSection = (PersonaTable) aDatabaseSession.sessionHelper.getSection(57);
					Vector lFilterFields = new Vector();
					lFilterFields.add(new FilterCondition(lSection.getItem(111)));
					Vector lExchangeData = aDatabaseSession.queryByAgent(lSection, lFilterFields, anEntityIdent);
					
					if(((Value) lExchangeData.get(0)).isNotEmpty()) {
						lDollarsPriceCandidate = (DecimalValue) lExchangeData.get(0);
					}
				}

				lResultData.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue) lFinalData.get(0)).getAmount(), lDollarsPriceCandidate.getAmount()).longValue(), lDollarsPriceCandidate.getDecimals()));

			} else {
				lResultData.add((Value) lFinalData.get(0));
			}
		}

		// Rate priority runs entity price row, client discount row, per-tax-key row, client fee
		// row, then article tax key. The item 116 column is used only when none of these gave a
		// non-zero rate.
		if(lRateCandidate == null) {
			lResultData.add((Value) lFinalData.get(1));
		} else {
			lResultData.add(lRateCandidate);
		}

		lResultData.add(lSpecialRegime);
		// The last element tells which source decided: "TF" for per-tax-key rows, "T" for the
		// client fee row, or empty when neither matched. The early returns use "EC" and "ET".
		lResultData.add(new TextValue(lRateSource));
		
		return lResultData;
	}
	
	
	
	/**
	 * Only the first matching row is used, and the result carries the configured sale price
	 * decimals. The method returns null when no row matches.
	 */
	public static DecimalValue calculateUnitPrice(DatabaseSession aDatabaseSession, LongValue anArticle, LongValue aClient, IntValue aRateType, LongValue anEntity) {
		Section lPriceSection = aDatabaseSession.sessionHelper.getSection(256);
		Section lEntitySection = aDatabaseSession.sessionHelper.getSection(57);
		
		FilterList lList = new FilterList((ListField) lPriceSection.getItem(2), Boolean.valueOf(true));
		
		Vector lColumns = new Vector();
		lColumns.add(new FilterCondition(lPriceSection.getItem(3)));
		lColumns.add(new FilterCondition(Rates.find().getItem(3), lList));
		lColumns.add(new FilterCondition(Rates.find().getItem(5), lList));
				
		Vector lConditions = new Vector();
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(0)), anArticle));
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(2)), aClient));
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(1)), aRateType));
	
		Vector lFoundPrice = aDatabaseSession.queryFirst(lPriceSection, lColumns, lConditions, 1);
		
		if(!lFoundPrice.isEmpty()) {
			// When the second column equals 10, the price is multiplied by the entity's factor, or
			// by the third column when the entity has none.
			if(((Long) ((Value) ((Vector) lFoundPrice.get(0)).get(1)).getValue()).longValue() == 10) {
				Vector lData = new Vector();
				lData.add(new FilterCondition(lEntitySection.getItem(111)));
				
				Vector lExchangeData = aDatabaseSession.queryByAgent(lEntitySection, lData, anEntity);
				if(((Value) lExchangeData.get(0)).isNotEmpty()) {
					// Multiplico el precio por el factor y redondeo
					return FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue(), (Long) ((Value) lExchangeData.get(0)).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
				} else {
					return FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue(), (Long) ((Value) ((Vector) lFoundPrice.firstElement()).get(2)).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
				}
			} else {
				return FixedPointMath.fromMicros(((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
			}			
		}
		
		return null;
	}

}
