package com.taltetec.G4100.tables;

import com.taltetec.G4100.support.callbacks.Selection;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterList;

import java.util.Vector;

/**
 * Loads the tree rows of a related table, one level down from a section's tree along one of its
 * actions (Section.getTreeRows). The action's key, as false, is added to a copy of the criteria
 * gathered so far, as RowFetchTask does for the filter rows.
 */
class TreeIndexLoader extends Selection {

	/** Section whose action at index is followed. */
	final Section owner;

	/** The criteria gathered on the way here. */
	final FilterList criteria;

	final int index;

	/** Passed on, so the next level also builds its action rows. */
	final boolean processTasks;

	TreeIndexLoader(Section owner, FilterList criteria, int index, boolean processTasks) {
		this.owner = owner;
		this.criteria = criteria;
		this.index = index;
		this.processTasks = processTasks;
	}

	/** Always true: the rows are built when getItems is called. */
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public Vector getItems() {
		FilterColumn action = (FilterColumn)owner.getActions().elementAt(index);
		FilterList filter = criteria.copy();
		filter.addCriterion(action.key, false);
		return action.table.buildTreeRows(filter, processTasks);
	}
}
