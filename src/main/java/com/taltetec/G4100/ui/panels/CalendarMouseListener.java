package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import com.taltetec.G4100.core.sections.SectionTransferable;

/**
 * A double click on a timeline cell hands its item to the calendar's owner, as the day chart
 * does: a SectionTransferable of the calendar's section holding the item.
 */
class CalendarMouseListener extends MouseAdapter {

	final CalendarView graph;

	CalendarMouseListener(CalendarView graph) {
		super();
		this.graph = graph;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2 || graph.owner == null || graph.visibleColumns == null) {
			return;
		}
		ListCell cell = graph.findEventAt(e.getX(), e.getY());
		if (cell != null && cell.item != null) {
			Vector items = new Vector();
			items.add(cell.item);
			graph.owner.submit(new SectionTransferable(graph.session, items), null);
		}
	}
}
