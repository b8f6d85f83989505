/*
 * Accepts a message string through show; implementers decide how to present it.
 */
package com.taltetec.G4100.support.callbacks;

public interface MessageSink {

	public void show(String message);

}
