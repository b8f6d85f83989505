/*
 * Right-click handler for the paging bar's timeline toggle: a button 3 click calls the owning
 * table's setMode(3, true), while the toggle's normal selection passes false.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.a.menu.SortableTable;

class TimelineViewMouseListener extends MouseAdapter
{
	final PagingPanel pagingPanel;

	final SortableTable owner;

	TimelineViewMouseListener(PagingPanel _pagingPanel, SortableTable _owner)
	{
		pagingPanel = _pagingPanel;
		owner = _owner;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		if (event.getButton() == MouseEvent.BUTTON3)
			owner.setMode(3, true);
	}
}
