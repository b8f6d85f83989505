package com.taltetec.G4100.datetime;

public class NumericValue extends Value {
	long number;
	String text;
	public boolean isText = false;
	/** isText under the names the report builder reads it by: a text code is left-aligned and never counts as a zero to omit; set with it. */
	public boolean leftAligned = false, empty = false;
	
	/**
	 * Values above 999999999 or below zero are stored as 0; for example 1000000000 becomes 0.
	 */
	public NumericValue(long val){
		number = val;
		if ((number>999999999) || (number<0)) number = 0; 
	}
	
	/**
	 * Text form keeps the string as given, and number stays 0.
	 */
	public NumericValue(String val){
		isText = true;
		leftAligned = empty = true;
		text = val;
		if (text==null) text = "";
	}
	
	public String getText(){
		if (isText){
			return text;
		}
		else {
			return String.valueOf(number);
		}
	}

	public long getNumber(){
		return number;
	}
	
	/**
	 * Compared through the text form, so numeric 5 equals text "5" but not "05".
	 */
	public boolean equals(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getText()==null;
			}
			if (o instanceof NumericValue){
				return ((NumericValue)o).getText().equals(getText());
			}
		}
		return false;
	}
	
	public String asText(){
		if (isText){
			return text;
		}
		else {
			return String.valueOf(number);
		}
	}
	
	/**
	 * The receiver's isText picks the rule: text receivers compare strings lexicographically,
	 * numeric ones compare number fields. Null sorts below everything.
	 */
	public int compareValues(Value o){
		if (o==null){
			return 1;
		}
		else {
			if (o instanceof NumericValue){
				if (isText){
					if (text==null){
						if (((NumericValue)o).text==null){
							return 0;
						}
						else {
							return -1;
						}
					}
					else {
						if (((NumericValue)o).text==null){
							return 1;
						}
						else {
							return text.compareTo(((NumericValue)o).text);
						}
					}
				}
				else {
					if (((NumericValue)o).number>number) return -1;
					if (((NumericValue)o).number<number) return 1;
				}
			}
		}
		return 0;
	}

	
	@Override
	public boolean isEmpty2() {
		if (isText){
			return (text==null) || (text.length() < 1);
		}
		// A numeric value of zero counts as empty.
		return (number < 1) ;
	}

	@Override
	public Object getValue() {
		return this.getText() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o);
	}

	/** The code as text, as getText. */
	public String getCode() {
		return getText();
	}

	/** The code as text, as getText; callers put it into SQL and messages. */
	public String value() {
		return getText();
	}

	/** The numeric code, as getNumber. */
	public long getLong() {
		return getNumber();
	}

	/** The numeric code, as getNumber. */
	public Long getLongValue() {
		return getNumber();
	}

	/** The numeric code, as getNumber. */
	public long longValue() {
		return getNumber();
	}

	/** getNumber() boxed, under the name the sales line editors test a line number by (above 0 when set). */
	public Long getValue5() {
		return getNumber();
	}
}
