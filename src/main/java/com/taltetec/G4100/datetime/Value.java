package com.taltetec.G4100.datetime;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Base for typed cell values. Subclasses supply getValue, equals, asText and compareTo, with the
 * raw Comparable taking any Object.
 */
public abstract class Value implements Serializable, Comparable {
	DecimalFormat format = null;
	boolean 	  marked = false;
	
	public abstract Object getValue();
	@Override
	public abstract boolean equals(Object object);
	public abstract String asText();
	
	public String toPlainString(){
		return asText() ;
	}
	
	public boolean isNotEmpty() {
		return (isEmpty2()==false) ;
	}

	public boolean isEmpty2() {
		return false ;
	}
	
	public void setFormatting(DecimalFormat df,boolean mark){
		format = df;
		marked = mark;
	}
	
	/**
	 * When marked, the text is wrapped in "##" on both sides.
	 */
	public String toMarkedString(){
		if (marked){
			return "##"+asText()+"##" ;
		}
		else { 
			return asText();
		}
	}
	
	public String toScreenString() {
		return asText();
	}

	/** The value's text, as asText; the name most callers read it under. */
	public String getText() {
		return asText();
	}

	/** The value's text, as asText. */
	public String asString() {
		return asText();
	}

	/** The value's text, as asText. */
	public String getString() {
		return asText();
	}

	/** The value's text, as asText. */
	public String getLabel() {
		return asText();
	}

	/** The value's text, as asText. */
	public String text() {
		return asText();
	}

	/** The value's text, as asText. */
	public String getDisplayText() {
		return asText();
	}

	/** The wrapped object, as getValue. */
	public Object getData() {
		return getValue();
	}

	/**
	 * The wrapped number narrowed to an Integer, for settings and spinners that hold a count;
	 * null when the value holds no number.
	 */
	public Integer getInteger() {
		Object v = getValue();
		return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
	}

	/** The wrapped object, as getValue. */
	public Object get() {
		return getValue();
	}

	/** The wrapped object, as getValue. */
	public Object asTyped() {
		return getValue();
	}

	/** The wrapped object, as getValue. */
	public Object getObject() {
		return getValue();
	}

	/** The wrapped object, as getValue. */
	public Object raw() {
		return getValue();
	}

	/** Whether the value is empty, as isEmpty2. */
	public boolean isEmpty() {
		return isEmpty2();
	}

	/** Whether the value is empty, as isEmpty2. */
	public boolean isEmptyValue() {
		return isEmpty2();
	}

	/** Whether the value is empty, as isEmpty2. */
	public boolean isBlank() {
		return isEmpty2();
	}

	/** Whether the value is empty, as isEmpty2. */
	public boolean isEmpty3() {
		return isEmpty2();
	}

	/** Sets the number format and the marking, as setFormatting. */
	public void applyFormat(DecimalFormat df, boolean mark) {
		setFormatting(df, mark);
	}

	/** Sets the number format and the marking, as setFormatting. */
	public void setFormat(DecimalFormat df, boolean mark) {
		setFormatting(df, mark);
	}

	/** The text as shown on screen, as toScreenString. */
	public String toDisplayString() {
		return toScreenString();
	}

	/** Whether the value is empty (isEmpty2()), under the name the price tables test a read value by. */
	public boolean isNull() {
		return isEmpty2();
	}

	/** getValue() under the name the accounting code and the phone fields read the plain value by. */
	public Object getRawValue() {
		return getValue();
	}

	/** The text the table's screen reader speaks for the value: what the screen shows (toScreenString()). */
	public String toSpeechText() {
		return toScreenString();
	}
}
