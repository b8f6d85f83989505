package com.taltetec.G4100.model;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;

import java.util.Iterator;
import java.util.Vector;

/**
 * Rates from table 118, loaded at construction and again by loadAll.
 */
public class RateTable {
	
	public RateTable(DatabaseSession session) {
		this.session = session;
		Vector remoteTableDivisas = new Vector();
		remoteTableDivisas.add(new FilterCondition(session.sessionHelper.getTable(118).getField(1)));
		remoteTableDivisas.add(new FilterCondition(session.sessionHelper.getTable(118).getField(2)));
		Vector localTableDivisas = new Vector();
		localTableDivisas.add(
			new FilterNode(
			new FilterCondition(session.sessionHelper.getTable(118).getField(3)), 
			new BooleanValue(false)));
		// Only rows whose field 3 is false are kept. Element 0 is field 1, element 1 is field 2.
		Vector tableDivisas = session.queryFromStart(session.sessionHelper.getTable(118), remoteTableDivisas, localTableDivisas);
		for (Iterator i = tableDivisas.iterator(); i.hasNext(); ) {
			Vector row = (Vector)i.next();
			rates.add(new SortSpec());
			((SortSpec)rates.lastElement()).vatRate = (CurrencyValue)(row.elementAt(0));
			((SortSpec)rates.lastElement()).surchargeRate = (DecimalValue)(row.elementAt(1));
		}
	}
	
	/**
	 * Returns the first match in load order. An unknown key never yields null but a new
	 * DecimalValue built from 0L on each call.
	 */
	public DecimalValue findRate(CurrencyValue key) {
		for (Iterator i = rates.iterator(); i.hasNext(); ) {
			SortSpec spec = (SortSpec)i.next();
			if (spec.vatRate.equals(key)) 
				return(spec.surchargeRate);
		}
		return(new DecimalValue(0L, 2));
	}
	
	/**
	 * Keys come in load order, and duplicates, if any, are kept.
	 */
	public Vector getKeys() {
		Vector result = new Vector();
		for (Iterator i = rates.iterator(); i.hasNext(); ) {
			SortSpec spec = (SortSpec)i.next();
			result.add(spec.vatRate);
		}
		return(result);
	}
	
	Vector rates = new Vector();
	DatabaseSession session;

	/** getKeys() under the name the invoice accounting walks the VAT rates by. */
	public Vector getRates() {
		return getKeys();
	}

	/**
	 * Loads the rates of table 118 again (a rate entered in the settings' valid VAT rates since the
	 * start counts) and returns their keys, as the article panel and the line editors load them.
	 */
	public Vector loadAll() {
		rates = new RateTable(session).rates;
		return getKeys();
	}
}
