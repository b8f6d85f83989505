/*
 * Wraps an int as a Value. Equality and ordering use the number alone. Text is plain,
 * screen-formatted through a cached setting, or produced by a DecimalFormat set through
 * Value.setFormatting.
 */
package com.taltetec.G4100.datetime;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.cache.ValueCache;

public class IntValue extends Value {
	private int value;
	
	public IntValue(int val) {
		value = val;
	}
	
	public Integer getInteger() {
		return value;
	}
	
	public boolean equals(Object o) {
		if (o==null) return false;

		if (o instanceof Value) {
			if (((Value)o).getValue()==null){
				return getInteger()==null;
			}
			if (o instanceof IntValue){
				return ((IntValue)o).getInteger().intValue() == getInteger().intValue();
			}
		}

		return false;
	}

	
	/**
	 * This is plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
	 */
	public void add(IntValue v) {
		this.value += v.value;
	}
	
	public String toScreenString() {
		// The display style comes from the cached entry named "formato_numerico_pantalla". If
		// reading or casting it throws, style 1 is kept.
		int i = 1 ;
		try {
			i = ((Long)ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue() ;
		}
		catch (Exception e) {
			
		}
		
		return TextUtils.formatNumber(value,0,0,i);
	}


	public String asText(){
		return String.valueOf(value);
	}
	
	public String toMarkedString(){
		String txt = null;
		if (this.format==null){
			txt = asText();
		}
		else {
			// Unlike the decimal types, the format gets the int as is, with no scaling and no
			// change to its fraction digits.
			txt = format.format(this.value);
		}
		if (marked){
			return "##"+txt+"##" ;
		}
		else {
			return txt ;
		}
	}
	
	public boolean isNotEmpty() {
		return value != 0;
	}
	
	public int compareValues(Value o){
		if (o instanceof IntValue){
			if (((IntValue)o).getInteger().intValue() > value) return -1;
			if (((IntValue)o).getInteger().intValue() < value) return 1;
		}
		return 0;
	}

	@Override
	public Object getValue() {
		return this.getInteger() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o) ;
	}
	
	

	/** The number, as getInteger. */
	public int intValue() {
		return getInteger();
	}

	/** The number, as getInteger (typed, so callers can assign it to an int). */
	@Override
	public Integer get() {
		return getInteger();
	}

	/** The number, as getInteger. */
	public Integer getNumber() {
		return getInteger();
	}

	/** Orders against another number, as compareValues. */
	public int compareWith(IntValue o) {
		return compareValues(o);
	}
}
