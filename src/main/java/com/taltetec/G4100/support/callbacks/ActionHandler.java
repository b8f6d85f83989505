/*
 * Callback whose single abstract method, onSelect, receives a LongValue agent.
 */
package com.taltetec.G4100.support.callbacks;

import com.taltetec.G4100.datetime.LongValue;

public abstract class ActionHandler {

	public abstract void onSelect(LongValue agent);

}
