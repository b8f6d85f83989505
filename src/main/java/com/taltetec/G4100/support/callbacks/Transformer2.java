/*
 * Converts one Object into another through its single abstract method, convert.
 */
package com.taltetec.G4100.support.callbacks;

public abstract class Transformer2 {

	public abstract Object convert(Object value);

}
