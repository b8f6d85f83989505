package com.taltetec.G4100.datetime;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.cache.ValueCache;

/**
 * Fixed-point number stored with six implied decimals and rounded to the given number of decimals.
 */
public class DecimalValue extends Value {
	private long amount;
	private int decimals ;
	private static final long [] scales = {1000000, 100000, 10000, 1000, 100, 10, 1};
	
	public DecimalValue(long val, int decimals) {
		this.amount =  val;
		this.decimals = decimals ;
		roundToScale() ;
	}
	

	/**
	 * Rounds half away from zero to a multiple of scales[decimals]; decimals outside 0..6 skip
	 * rounding. Example: decimals 2, 1234567 plus 5000 is 1239567, minus 9567, giving 1230000
	 * (1.23).
	 */
	public void roundToScale() {
		long i = 1 ;
		try {
			i = scales[decimals] ;
		}
		catch (Exception e) {	
		}
		
		if (amount>0) {
			amount += i/2 ;
		}
		else {
			amount -= i/2 ;
		}
		amount -= (amount % i) ;
	}	

	
	public Long getAmount(){
		return amount;
	}
	
	public int getDecimals() {
		return decimals ;
	}

	
	public boolean equals(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getAmount()==null;
			}
			if (o instanceof DecimalValue){
				return ((DecimalValue)o).getAmount().longValue() == getAmount().longValue();
			}
		}
		return false;
	}
	
	public void add(DecimalValue v){
        amount += v.amount;
        roundToScale() ;
	}
	
	public void subtract(DecimalValue v){
        amount -= v.amount;
        roundToScale() ;
	}
	
	/**
	 * Product comes from FixedPointMath.multiplyRoundMicros, then is re-rounded to this value's
	 * decimals.
	 */
	public void multiply(DecimalValue v){
        amount = FixedPointMath.multiplyRoundMicros(amount, v.amount) ;
        roundToScale() ;
	}
	
	/**
	 * Returns a new value at the given decimals and leaves this one unchanged.
	 */
	public DecimalValue multiplyRounded(DecimalValue v,int decimals) {
		return FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(amount, v.getAmount()).longValue(), decimals) ;
	}
	
	/**
	 * No re-rounding is needed: negating a rounded amount stays on the same scale.
	 */
	public void negate() {
		amount *= -1 ;
	}
	
	public String asText(){
		return TextUtils.formatNumber(amount,6,decimals,1);
	}
	
	@Override
	public String toScreenString() {
		int i = 1 ;
		try {
			i = ((Long)ValueCache.getByName("formato_numerico_pantalla").getValue()).intValue() ;
		}
		catch (Exception e) {
			
		}
		
		return TextUtils.formatNumber(amount, 6, decimals, i) ;
	}
	
	@Override
	public String toPlainString() {
		return TextUtils.formatNumber(amount, 6, decimals, 2) ;
	}
	
	public String toMarkedString() {
		String txt = null;
		if (this.format==null) {
			txt = asText();
		}
		else {
			if ((format.getMaximumFractionDigits()!=2) && (format.getMaximumFractionDigits()!=0)) format.setMinimumFractionDigits(decimals) ;
			txt = format.format(amount / 1000000.0);
		}
		if (marked) {
			return "##"+txt+"##" ;
		}
		else {
			return txt ;
		}
	}
	
	
	public boolean isNotEmpty() {
		return amount != 0;
	}
	
	public int compareValues(Value o) {
		if (o instanceof DecimalValue){
			if (((DecimalValue)o).getAmount() > amount) return -1;
			if (((DecimalValue)o).getAmount() < amount) return 1;
		}
		else if (o instanceof CurrencyValue){
			// Cents times 10000 gives the six-decimal scale; for example 150 cents becomes
			// 1500000.
			if (((CurrencyValue)o).getCents() * 10000 > amount) return -1;
			if (((CurrencyValue)o).getCents() * 10000 < amount) return 1;
		}
		return 0;
	}
	
	/**
	 * Built through the constructor, so the copy is rounded again, which changes nothing if
	 * already rounded.
	 */
	public DecimalValue copy() {
		return new DecimalValue(amount,decimals) ;
	}

	/**
	 * Example: 1500000 gives 1.5.
	 */
	public double toDouble() {
		return amount/1000000.0 ;
	}
	
	
	public Long getValue() {
		return this.getAmount() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o);
	}

	@Override
	public Object clone(){
		return copy();
	}

	/** The amount in millionths, as getAmount. */
	public Long getLong() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getRaw() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getUnscaled() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getCents() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getMicros() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getLongValue() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getNumber() {
		return getAmount();
	}

	/** The amount in millionths as a primitive long. */
	public long longValue() {
		return amount;
	}

	/** The number of decimals, as getDecimals. */
	public int getScale() {
		return getDecimals();
	}

	/** The amount as shown on screen, as toScreenString. */
	public String format() {
		return toScreenString();
	}

	/** The amount with a decimal point and no grouping, as asText. */
	public String toDecimalString() {
		return asText();
	}

	/** Orders against another amount, as compareValues. */
	public int compareWith(Value o) {
		return compareValues(o);
	}

	/** The amount in millionths, as getAmount. */
	public Long getDecimal() {
		return getAmount();
	}

	/** The amount in millionths, as getAmount. */
	public Long getScaled() {
		return getAmount();
	}
}
