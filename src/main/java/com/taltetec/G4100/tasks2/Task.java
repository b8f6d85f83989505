/*
 * Base for runnable steps. ints, sources, sourceTasks and results are parallel vectors: each input
 * slot adds one entry to all four, namely an index, a page or task source, and a null result.
 * Subclasses implement execute; newList returns an empty Vector unless overridden, and priority
 * defaults to 0.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

public abstract class Task {

	public Vector ints;
	public Vector sources;
	public Vector sourceTasks;
	public Vector results;
	public int priority = 0;
	
	public Task() {
		ints = new Vector();
		sources = new Vector();
		results = new Vector();
		sourceTasks = new Vector();
	}
	
	public Vector newList() {
		return new Vector();
	}

	public abstract void execute(ProgressDialog progressDialog);

}
