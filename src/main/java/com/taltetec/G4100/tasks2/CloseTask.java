/*
 * A task with one input slot, taken from the given page at the given index; execute sets the
 * global company to the LongValue held in that slot.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;

public class CloseTask extends Task {

	public CloseTask(Page currentPage, int currentIndex) {
		// Appends entry 0 to each of the four parallel vectors, with a null result until the slot
		// is filled.
		ints.add(Integer.valueOf(currentIndex));
		sources.add(currentPage);
		results.add(null);
		sourceTasks.add(null);
	}

	@Override
	public void execute(ProgressDialog progressDialog) {
		CompanySelector.setGlobalCompany(((LongValue) results.elementAt(0)));
	}

}
