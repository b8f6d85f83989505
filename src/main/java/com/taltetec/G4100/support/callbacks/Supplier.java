/*
 * Produces an Object on demand through its one abstract method, get.
 */
package com.taltetec.G4100.support.callbacks;

public abstract class Supplier {

	public abstract Object get();

}
