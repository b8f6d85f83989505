/*
 * Holds a money amount as a count of hundredths plus how many decimals to keep. The count is
 * rounded on construction and after each add, so the digits below that precision stay zero. Text
 * comes from TextUtils.formatNumber, or from a DecimalFormat set through Value.setFormatting.
 * Comparisons also accept a DecimalValue by scaling cents up to its millionths.
 */
package com.taltetec.G4100.datetime;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.cache.ValueCache;

public class CurrencyValue extends Value {
	private long cents;
	private int decimals ;
	private static final int [] scales = {100,10,1};
	
	public CurrencyValue(long val,int decimals){
		cents =  val;
		this.decimals = decimals ;
		roundToScale();
	}
	
	/**
	 * Rounds half away from zero to the step scales[decimals]. For example, decimals 0 gives step
	 * 100, so 1250 becomes 1300, -1250 becomes -1300 and 1249 becomes 1200. Decimals outside 0 to
	 * 2 make the lookup throw, which keeps step 1 and leaves the count unchanged.
	 */
	public void roundToScale() {
		int i = 1 ;
		try {
			i = scales[decimals] ;
		}
		catch (Exception e) {	
		}
		if (cents>0) {
			cents += i/2 ;
		}
		else {
			cents -= i/2 ;
		}
		cents -= (cents % i) ;
	}
	
	public Long getCents(){
		return cents;
	}
	
	public boolean equals(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getCents()==null;
			}
			if (o instanceof CurrencyValue){
				return ((CurrencyValue)o).getCents().longValue() == getCents().longValue();
			}
		}
		return false;
	}
	
	/**
	 * The sum is rounded to this value's own decimals, not the argument's.
	 */
	public void add(CurrencyValue v){
		cents += v.cents;
		roundToScale();
	}
	
	public String asText(){
		return TextUtils.formatNumber(cents,2,decimals,1);
	}
	
	@Override
	public String toScreenString() {
		int i = 1 ;
		try {
			i = ((Long)ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue() ;
		}
		catch (Exception e) {
			
		}
		
		return TextUtils.formatNumber(cents,2,decimals,i);
	}
	
	public String toMarkedString(){
		String txt = null;
		if (this.format==null){
			txt = asText();
		}
		else {
			// This changes the shared format object itself, so the minimum digits set here stay
			// for later users of that format.
			if ((format.getMaximumFractionDigits()!=2) && (format.getMaximumFractionDigits()!=0)) format.setMinimumFractionDigits(decimals) ;
			txt = format.format(cents / 100.0);
		}
		if (marked){
			return "##"+txt+"##" ;
		}
		else {
			return txt ;
		}
	}
	
	public String toPlainString(){
		return TextUtils.formatNumber(cents,2,decimals,2);
	}
	
	public boolean isNotEmpty() {
		return cents != 0;
	}
	
	public int compareValues(Value o){
		if (o instanceof DecimalValue){
			// One cent equals 10000 millionths, so 5 cents compares equal to a DecimalValue
			// holding 50000.
			if (((DecimalValue)o).getAmount() > cents * 10000) return -1;
			if (((DecimalValue)o).getAmount() < cents * 10000) return 1;
		}
		else if (o instanceof CurrencyValue){
			if (((CurrencyValue)o).getCents() > this.cents) return -1;
			if (((CurrencyValue)o).getCents() < this.cents) return 1;
		}
		return 0;
	}
	
	public int getDecimals() {
		return decimals ;
	}

	
	public Object getValue() {
		return this.getCents() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o);
	}

	/** The amount in cents, as getCents. */
	public Long getLong() {
		return getCents();
	}

	/** The amount in cents, as getCents. */
	public Long getRawValue() {
		return getCents();
	}

	/** The amount in cents, as getCents. */
	public Long getAmount() {
		return getCents();
	}

	/** The amount in cents, as getCents. */
	public Long getUnscaled() {
		return getCents();
	}
}
