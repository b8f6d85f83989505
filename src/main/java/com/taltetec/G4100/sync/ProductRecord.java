/*
 * Serializable holder of a product's text fields, a two-decimal price, a count and a tag list kept
 * free of duplicates.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;

import java.io.Serializable;
import java.util.Vector;

class ProductRecord implements Serializable {
	public String label = "";
	public String title = "";
	public String code = "";
	public String note = "";
	public DecimalValue price = new DecimalValue(0, 2);
	public Vector tags = new Vector();
	public LongValue quantity = new LongValue(0);

	/**
	 * Membership uses equals, so an equal tag string is stored only once.
	 */
	public void addIfAbsent(String tag) {
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}
}
