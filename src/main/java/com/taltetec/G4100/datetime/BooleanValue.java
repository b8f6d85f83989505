/*
 * Wraps one flag as a Value. Its text comes from localized yes/no and true/false messages looked
 * up through Messages, and it orders false before true.
 */
package com.taltetec.G4100.datetime;

import com.taltetec.G4100.app.text.Messages;

public class BooleanValue extends Value {
	boolean value;
	
	public BooleanValue(boolean val){
		value = val;
	}
	
	/**
	 * True only when the text exactly equals the message for key "si"; any other text gives false.
	 */
	public BooleanValue(String val){
		value = (Messages.get("si").equals(val));
	}
	
	public Boolean getBoolean(){
		return value;
	}
	
	public String toString(){
		return value?Messages.get("verdadero"):Messages.get("falso");
	}

	public boolean equals(Object o){
		if (o==null) return false;
		if (o instanceof Value){
			if (((Value)o).getValue()==null){
				return getBoolean()==null;
			}
			if (o instanceof BooleanValue){
				return ((BooleanValue)o).getBoolean().equals(value);
			}
		}
		return false;
	}
	
	public String asText(){
		return value?Messages.get("si"):Messages.get("no");
	}

	public boolean isNotEmpty() {
		return false ;
	}
	
	public void setValue(boolean val){
		this.value = val;
	}
	
	/**
	 * False sorts before true. Equal flags, or an argument that is not a BooleanValue, give 0.
	 */
	public int compareValues(Value o){
		if (o instanceof BooleanValue){
			if (((BooleanValue)o).getBoolean().booleanValue() && (!this.value)) return -1;
			if ((!((BooleanValue)o).getBoolean().booleanValue()) && this.value) return 1;
		}
		return 0;
	}

	
	public Object getValue() {
		return this.getBoolean() ;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o);
	}

	/** The flag, as getBoolean. */
	public Boolean value() {
		return getBoolean();
	}
}
