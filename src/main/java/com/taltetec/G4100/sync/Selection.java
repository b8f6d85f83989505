/*
 * Holds a done flag, two LongValue keys, and row and alert vectors, all starting unset.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.datetime.LongValue;

import java.util.Vector;

public class Selection {
	public boolean done = false;
	public LongValue first = null;
	public LongValue second = null;
	public Vector rows = null;
	public Vector alerts = null;
}
