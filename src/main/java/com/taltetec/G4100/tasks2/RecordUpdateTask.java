/*
 * A task that passes one input value to applyLookupDefault for a setting. The constructor chosen
 * decides whether the input comes from a page or from another task, and the other source is stored
 * as null in its parallel vector.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.settings2.Setting;

import java.util.Vector;

public class RecordUpdateTask extends Task {

	public Setting target;

	public RecordUpdateTask(Setting var, Page currentPage,
			int currentIndex) {
		this.target = var;
		ints.add(Integer.valueOf(currentIndex));
		sources.add(currentPage);
		results.add(null);
		sourceTasks.add(null);
	}

	public RecordUpdateTask(Setting var, Task currentTask,
			int currentIndex) {
		this.target = var;
		ints.add(Integer.valueOf(currentIndex));
		sources.add(null);
		results.add(null);
		sourceTasks.add(currentTask);
	}

	@Override
	public void execute(ProgressDialog progressDialog) {
		// The same slot-0 value fills all four positions of the Vector passed to
		// applyLookupDefault.
		Vector set = new Vector();
		set.add(((Value) results.elementAt(0)));
		set.add(((Value) results.elementAt(0)));
		set.add(((Value) results.elementAt(0)));
		set.add(((Value) results.elementAt(0)));
		DatabaseSession.getInstance().applyLookupDefault(target, set);
	}

}
