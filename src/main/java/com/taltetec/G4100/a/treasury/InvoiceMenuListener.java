/*
 * On a secondary-button click, gathers the owner panel's delivery-note filter rows, adds its
 * optional date bounds and two fixed field conditions, and queries matching delivery notes. A
 * popup appears only when at least one record matches. Its first entry forwards the event to the
 * supplied listener. Its second converts the matched records into purchase invoices on a worker
 * thread behind a progress dialog, then offers a listing of the invoices it created.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

class InvoiceMenuListener extends MouseAdapter {
	/**
	 * Receives the popup's first item's event unchanged; the owner decides what that item does.
	 */
	final ActionListener action;
	
	/**
	 * Must expose filterPanel and a summary whose dateSelector holds ShortcutDatePanel items at
	 * indexes 0 and 1, or the casts and lookups in mouseClicked fail.
	 */
	final BalanceSummaryPanel owner;
			
	InvoiceMenuListener(BalanceSummaryPanel owner, ActionListener action) {
		super();
		
		this.owner = owner;
		this.action = action;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only the secondary button is handled; other clicks leave the component unchanged.
		if (e.getButton() == MouseEvent.BUTTON3) {
			FilterList options = new FilterList();
			options.addCriterion((ListField) DeliveryNotes.getInstance().getField(3), true);
		
			// Copying into a new Vector lets the date and fixed conditions below be appended
			// without touching the collection getFilteredRows returned.
			Vector filters = new Vector(this.owner.filterPanel.getFilteredRows(options));

			// Item 0 bounds field 1 with operator 3 and item 1 with operator 4; an empty item adds
			// no condition, leaving that side of the range open.
			if (!((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(0)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(0)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)), date, 3));
			}
			
			if (!((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(1)).isEmpty()) {
				CalendarDate date = ((ShortcutDatePanel) this.owner.summary.dateSelector.getItems().elementAt(1)).getDate();
			
				filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(1)), date, 4));
			}
			
			// These two conditions are added on every click, whatever the owner's filters are.
			filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(40)), new TextValue("1,2"), 10));
			filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(16)), new TextValue("5,6"), 10));
			
			Vector result = DatabaseSession.getInstance().findRecords(DeliveryNotes.getInstance(), filters);
			
			// With no matching notes no popup is shown, so the click has no visible effect.
			if (result.size() > 0) {
				PopupMenuPanel popupMenu = new PopupMenuPanel();
				
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("irA"), this.action::actionPerformed));
				
				popupMenu.addChild(new ActionMenuItem(null, Messages.get("facturar"), actionEvent -> { 
					// The dialog is created before the worker starts so createDocument can report
					// progress into it.
					ProgressDialog progressBar = new ProgressDialog(Messages.get("facturar"), true, false);
					
					progressBar.setMode(2);
					
					// The records captured at click time are converted, even if the owner's
					// filters change before the item is chosen.
					Thread thread = new Thread(()-> {
						Vector list = DocumentGenerator.createDocument(DeliveryNotes.getInstance(), result, PurchaseInvoice.getInstance(), progressBar);
						
						// Closed before the question is asked so it does not stay over the
						// confirmation.
						progressBar.dispose();
						
						if (list != null && list.size() > 0) {
							// Ask whether to open the generated invoices
							int confirm = Dialogs.confirm(Messages.format("seHanGenerado12", new String[] {String.valueOf(list.size()), Messages.get("facturas")}) + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados"));
							
							// Only a return of 0 opens the listing; any other answer leaves the
							// invoices unopened.
							if (confirm == 0) {
								Vector filterTree = new Vector();
								
								// One node matches the invoice id field against the whole returned
								// list of ids.
								filterTree.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getIdField()), list));
								
								MenuActions.showListingWithFlag(PurchaseInvoice.getInstance(), filterTree, true);
							}
						}
					});
					
					thread.start();
				}));
												
				// The popup is placed at the click point relative to the clicked component, which
				// must be a JComponent.
				popupMenu.showAt((JComponent) e.getSource(), e.getX(), e.getY());
			}
		}
	}
}
