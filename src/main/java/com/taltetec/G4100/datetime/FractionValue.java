/*
 * Pairs two values shown as "a / b". Two pairs are equal when both parts are equal, and they are
 * ordered by the first part, then by the second. getValue gives an empty string rather than either
 * part.
 */
package com.taltetec.G4100.datetime;

public class FractionValue extends Value {
	public Value first;
	public Value second;
	
	public FractionValue(Value a,Value b){
		first = a;
		second = b;
	}
	
	
	public Object getValue() {
		return "";
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FractionValue){
			return first.equals(((FractionValue)o).first) && second.equals(((FractionValue)o).second);  
		}
		return false;
	}

	@Override
	public String asText() {
		return first.asText() + " / " + second.asText();
	}


	public int compareValues(Value o) {
		if (o instanceof FractionValue){
			int i = first.compareTo(((FractionValue)o).first);
			if (i!=0){
				return i;
			}
			else {
				return second.compareTo(((FractionValue)o).second);
			}
		}
		// Against any other type the order is 0.
		return 0;
	}


	@Override
	public int compareTo(Object o) {
		return this.compareValues((Value) o);
	}
}
