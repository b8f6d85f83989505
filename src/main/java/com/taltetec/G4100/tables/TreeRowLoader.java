package com.taltetec.G4100.tables;

import com.taltetec.G4100.support.callbacks.Selection;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;

import java.util.Vector;

/**
 * Loads the tree rows of the table a list item points to, one level down from a section's tree
 * (Section.getTreeRows). The list item at index, as true, is added to a copy of the criteria
 * gathered so far.
 */
class TreeRowLoader extends Selection {

	/** Section whose item at index is the list that leads to source. */
	final Section outer;

	/** The table whose tree rows are loaded; it must be a Section. */
	final CatalogBase source;

	/** The criteria gathered on the way here. */
	final FilterList criteria;

	final int index;

	/** Passed on, so the next level also builds its action rows. */
	final boolean processTasks;

	TreeRowLoader(Section outer, CatalogBase source, FilterList criteria, int index, boolean processTasks) {
		this.outer = outer;
		this.source = source;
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
		FilterList filter = criteria.copy();
		filter.addCriterion((ListField)outer.items.elementAt(index), true);
		return ((Section)source).buildTreeRows(filter, processTasks);
	}
}
