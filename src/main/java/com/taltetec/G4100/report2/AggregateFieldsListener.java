package com.taltetec.G4100.report2;

import java.awt.Point;

import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.support.callbacks.PointHandler;

/**
 * Field menus of a distribution group (sum, mean, median, minimum, maximum): choosing a field adds
 * its aggregate of this kind to the group's results, and choosing it again removes it. The menu's
 * checked fields follow.
 */
abstract class AggregateFieldsListener extends PointHandler {

	final ReportPresenter group;

	/**
	 * Cell2 kind of the aggregate: 4 sum, 5 mean, 8 maximum, 18 minimum, 20 median.
	 */
	final int kind;

	AggregateFieldsListener(ReportPresenter group, int kind) {
		this.group = group;
		this.kind = kind;
	}

	/**
	 * The group's menu this listener was built for; it is read on each choice, as the menu is
	 * created after its listener.
	 */
	abstract SelectionMenu menu();

	@Override
	public void handle(Object value, Point point) {
		Cell2 aggregate = new Cell2(kind);
		aggregate.leftOutput = ((FilterItem) value).condition;
		if (group.grid.removeAggregate(aggregate)) {
			menu().getSelected().remove(aggregate.leftOutput);
		} else {
			group.grid.addAggregate(aggregate);
			menu().getSelected().add(aggregate.leftOutput);
		}
		// Several aggregates can be checked only when there is no second slot.
		group.grid.setCheckMode(group.secondSlot.getSelected() == null);
	}
}
