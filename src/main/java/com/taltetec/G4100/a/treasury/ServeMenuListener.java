/*
 * Same right-click flow as the delivery-note invoicing menu, applied to PurchaseOrderDocument
 * records. It uses the owner's filter rows, the optional dates from both date selector items, and
 * fixed conditions on fields 40 and 16. Its second entry calls generateDocuments directly on the
 * event thread with the matched records and LongValue(5L). No progress dialog and no follow-up
 * prompt are shown.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

class ServeMenuListener extends MouseAdapter {
	/**
	 * Receives the first popup item's event unchanged.
	 */
	final ActionListener action;
	
	/**
	 * Source of filterPanel and of the two ShortcutDatePanel items read by index, which must be
	 * present.
	 */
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
			options.addCriterion((ListField) PurchaseOrderDocument.getInstance().getField(3), true);
		
			// Copied so the added conditions do not change the collection the filter panel
			// returned.
			Vector filters = new Vector(this.owner.filterPanel.getFilteredRows(options));
			
			// Empty date items add no bound; item 0 uses operator 3 and item 1 operator 4 on field
			// 1.
			if (!((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(0)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)), date, 3));
			}
			
			if (!((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(1)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(1)), date, 4));
			}
			
			filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(40)), new TextValue("1,2"), 10));
			// The value list for field 16 differs from the invoicing listener's; the field 40
			// condition is the same.
			filters.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getField(16)), new TextValue("4,5"), 10));
				
			Vector result = DatabaseSession.getInstance().findRecords(PurchaseOrderDocument.getInstance(), filters);
			
			// No popup appears when no records match.
			if (result.size() > 0) {
				PopupMenuPanel popupMenu = new PopupMenuPanel();
				
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("irA"), this.action::actionPerformed));
				
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("servir"), actionEvent -> { 
					// Runs synchronously when the item is chosen, using the records matched at
					// click time.
					DocumentGenerator.generateDocuments(PurchaseOrderDocument.getInstance(), result, new LongValue(5L));
				}));
												
				// Shown at the click point relative to the clicked component, which must be a
				// JComponent.
				popupMenu.showAt((JComponent) e.getSource(), e.getX(), e.getY());
			}
		}
	}
}
