package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.data.tables.ServableDocumentTable;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.ui.panels.ContextMenuItem;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.app.pricing.DocumentConversion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Right-click menu for the balance summary. It finds documents that match the summary's filters,
 * the optional date range and the fixed conditions. The menu appears only if at least one exists.
 */
class ServeMenuListener extends MouseAdapter {
	final ActionListener action;
	
	final BalanceSummaryPanel owner;
			
	ServeMenuListener(BalanceSummaryPanel owner, ActionListener action) {
		super();
		
		this.owner = owner;
		this.action = action;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			FilterList options = new FilterList();
			options.addCriterion((Field) ServableDocumentTable.getInstance().getField(3), Boolean.valueOf(true));
		
			// Copied into a new Vector, so the nodes added below do not change the list returned
			// by buildFilters.
			Vector filters = new Vector(this.owner.filterBuilder.buildFilters(options));
			
			// Each bound is added only when its date field is filled. Otherwise that side of the
			// range is open.
			if (!((ShortcutDatePanel) this.owner.view.dateRange.getFields().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.view.dateRange.getFields().elementAt(0)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(ServableDocumentTable.getInstance().getField(1)), date, 3));
			}
			
			if (!((ShortcutDatePanel) this.owner.view.dateRange.getFields().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.view.dateRange.getFields().elementAt(1)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(ServableDocumentTable.getInstance().getField(1)), date, 4));
			}
			
			// The text values are comma-separated lists used with operator 10.
			filters.add(new FilterNode(new FilterCondition(ServableDocumentTable.getInstance().getField(40)), new TextValue("1,2"), 10));
			filters.add(new FilterNode(new FilterCondition(ServableDocumentTable.getInstance().getField(16)), new TextValue("4,5"), 10));
				
			Vector result = DatabaseSession.getInstance().findRecords(ServableDocumentTable.getInstance(), filters);
			
			// With no matching documents no menu is shown, so the click does nothing.
			if (result.size() > 0) {
				ContextMenu popupMenu = new ContextMenu();
				
				popupMenu.addChild(new ContextMenuItem(null, Messages.get("irA"), this.action::actionPerformed));
				
				// Uses the rows found at click time. Any change to the data before the item is
				// chosen is not picked up.
				popupMenu.addChild(new ContextMenuItem(null, Messages.get("servir"), actionEvent -> { 
					DocumentConversion.generateDocuments(ServableDocumentTable.getInstance(), result, new LongValue(5L));
				}));
												
				popupMenu.showAt((JComponent) e.getSource(), e.getX(), e.getY());
			}
		}
	}
}
