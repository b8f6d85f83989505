/*
 * A task that finds the first record of a section matching a list of fields. addCriterion adds one
 * field plus one input slot, so criteria and results stay the same length. execute stores the
 * found value in result, and newList wraps it in a one-element Vector, which holds null before
 * execute runs.
 */
package com.taltetec.G4100.tasks2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

public class QueryTask extends Task {

	public Section source;
	public Vector criteria;
	public LongValue result = null;

	public QueryTask(Section section) {
		source = section;
		criteria = new Vector();
	}
	public void addCriterion(Field field, Page currentPage, int currentIndex) {
		criteria.add(field);
		ints.add(Integer.valueOf(currentIndex));
		sources.add(currentPage);
		results.add(null);
		sourceTasks.add(null);
	}
	@Override
	public Vector newList() {
		Vector resultList = new Vector();
		resultList.add(result);
		return resultList;
	}
	@Override
	public void execute(ProgressDialog progressDialog) {
		this.result = DatabaseSession.getInstance().firstRecord(source, criteria, results, true);
	}

}
