/*
 * Right-click handler for the paging bar's week toggle: only a button 3 click reaches the owning
 * table, as setMode(2, true); other mouse buttons do nothing here.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.a.menu.SortableTable;

class WeekViewMouseListener extends MouseAdapter
{
	final PagingPanel pagingPanel;

	final SortableTable owner;

	WeekViewMouseListener(PagingPanel _pagingPanel, SortableTable _owner)
	{
		pagingPanel = _pagingPanel;
		owner = _owner;
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		if (event.getButton() == MouseEvent.BUTTON3)
			owner.setMode(2, true);
	}
}
