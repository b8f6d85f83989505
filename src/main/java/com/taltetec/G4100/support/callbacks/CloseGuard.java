/*
 * Declares one boolean query, permitirCerrar, which takes a fromTimer flag; implementers decide
 * the answer.
 */
package com.taltetec.G4100.support.callbacks;

public interface CloseGuard {

	public boolean permitirCerrar(boolean fromTimer);

}
