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
}
