/*
 * A task with one input slot from the given page and index that also carries a Value and an int
 * index; its execute body is empty.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

public class LineTask extends Task {

	public Value value;
	public int index;

	public LineTask(Page currentPage, int currentIndex, Value value, int index) {
		ints.add(Integer.valueOf(currentIndex));
		sources.add(currentPage);
		results.add(null);
		sourceTasks.add(null);
		this.value = value;
		this.index = index;
	}
	@Override
	public void execute(ProgressDialog progressDialog) {

	}

}
