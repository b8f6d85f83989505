package com.taltetec.G4100.views;

import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.editor.ArticleEditor;
import com.taltetec.G4100.app.editor.CellEditor;
import com.taltetec.G4100.app.editor.ConversationPanel;
import com.taltetec.G4100.app.editor.JournalEntryPanel;
import com.taltetec.G4100.app.editor.LineEditor;
import com.taltetec.G4100.app.editor.LineEditor2;
import com.taltetec.G4100.app.editor.LineEditor3;
import com.taltetec.G4100.app.editor.LineItemsController;
import com.taltetec.G4100.app.editor.ListEditor;
import com.taltetec.G4100.app.editor.MessageComposerPanel;
import com.taltetec.G4100.app.editor.PurchaseLineEditor;
import com.taltetec.G4100.app.editor.SaleLineEditor;
import com.taltetec.G4100.app.editor.SalesLineEditor;
import com.taltetec.G4100.app.editor.SalesLineEditor2;
import com.taltetec.G4100.app.editor.SalesLineEditor3;
import com.taltetec.G4100.app.editor.SignatureEditor;
import com.taltetec.G4100.app.editor.TicketLinesBase;
import com.taltetec.G4100.app.editor.WeighingActionDialog;
import com.taltetec.G4100.app.forms.panels.InfoPanel;
import com.taltetec.G4100.app.pagedmenu.MenuItem;
import com.taltetec.G4100.app.pagedmenu.PagedMenu;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.filter.FilterColumn;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.CertificatesTable;
import com.taltetec.G4100.core.tables.ClienteTable;
import com.taltetec.G4100.core.tables.ConsumptionLine;
import com.taltetec.G4100.core.tables.CreditorsTable;
import com.taltetec.G4100.core.tables.DocumentEntity;
import com.taltetec.G4100.core.tables.DocumentLines;
import com.taltetec.G4100.core.tables.DocumentoComercial;
import com.taltetec.G4100.core.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.core.tables.IncidentContactTable;
import com.taltetec.G4100.core.tables.IncidentModule;
import com.taltetec.G4100.core.tables.IncidentObservationTable;
import com.taltetec.G4100.core.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.core.tables.InventoryCountLines;
import com.taltetec.G4100.core.tables.InventoryCountTable;
import com.taltetec.G4100.core.tables.InvoiceExpenseLines;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.Kit;
import com.taltetec.G4100.core.tables.KitLines;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.ManufacturingLines;
import com.taltetec.G4100.core.tables.ManufacturingTable;
import com.taltetec.G4100.core.tables.ProveedorTable;
import com.taltetec.G4100.core.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.core.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.core.tables.ResourceRental;
import com.taltetec.G4100.core.tables.SalesDocument;
import com.taltetec.G4100.core.tables.Signatures;
import com.taltetec.G4100.core.tables.TankCountLines;
import com.taltetec.G4100.core.tables.TankCountTable;
import com.taltetec.G4100.core.tables.TransportistaTable;
import com.taltetec.G4100.desktop.panels.TabbedListPanel;
import com.taltetec.G4100.desktop.theme.ThemeManager;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Popup menu that opens and closes tabs with related tables for the current source, and keeps the
 * open editors and their tab positions in step.
 */
public class ContextMenu implements DataSource, CloseGuard {
	/**
	 * Open editors (TicketLinesBase), each holding the tab index it was added at.
	 */
	protected Vector bindings;
	public int mode = 0;
	
	ContextMenu owner = this;
	AttachmentBaseTable source;
	TabbedListPanel panel;
	Vector selection;
	/**
	 * ResultHolder entries whose index follows tab positions and is shifted when a tab closes.
	 */
	Vector entries = new Vector();
	LongValue current;

	public void showPopupMenu() {
		final PagedMenu popup = new PagedMenu(false, ThemeManager.MenuLabels.previousPage, ThemeManager.MenuLabels.nextPage);
		Vector menuItems = new Vector();
		final Vector columns = source.getActions();
		MenuItem item;
		for (int a=0; a<columns.size(); a++) {
			// Only visible columns whose table has a page size of at least 2 get an entry.
			if (((FilterColumn) columns.elementAt(a)).table.getPageSize()>=2 && ((FilterColumn) columns.elementAt(a)).hidden==false) {
				final int index = a;
				item=null;
				// Embedded client, supplier, creditor and carrier tables get no action of their
				// own. They still appear below if they have sub-options, as a parent-only entry.
				if (!((FilterColumn) columns.elementAt(a)).embedded || !(((FilterColumn) columns.elementAt(a)).table instanceof ClienteTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof ProveedorTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof CreditorsTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof TransportistaTable)) {
					ActionListener action = new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							// Choosing an entry whose tab is already open closes that tab
							for (int a=bindings.size()-1; a>=0; a--) {
								// Only bindings with a tab (selectedIndex not -1) count. A fresh
								// FilterCondition is built for the comparison, so a match needs
								// FilterCondition equality to compare contents rather than
								// identity.
								if (((TicketLinesBase) bindings.elementAt(a)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(a)).getTicket().equals(((FilterColumn) columns.elementAt(index)).table) && ((TicketLinesBase) bindings.elementAt(a)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(index)).relation))) {
									panel.selectTab(((TicketLinesBase) bindings.elementAt(a)).selectedIndex);
									// Shift the tab indices that followed the closed one
									for (int b=0; b<bindings.size(); b++)
										if (b!=a && ((TicketLinesBase) bindings.elementAt(a)).selectedIndex<((TicketLinesBase) bindings.elementAt(b)).selectedIndex)
											((TicketLinesBase)bindings.elementAt(b)).selectedIndex--;
									// Result holders keep tab indices too and are shifted by the
									// same rule, or they would point one tab too far.
									for (ResultHolder a2 : (Vector<ResultHolder>) entries) {
										if (a2.index>((TicketLinesBase) bindings.elementAt(a)).selectedIndex)
											a2.index--;
									}
									// Remove the binding only after the shifts, which read its
									// index.
									bindings.removeElementAt(a);
									buildReferenceItems();
									return;
								}
							}
							String text = ((FilterColumn) columns.elementAt(index)).title;
							if (text!=null) {
								TicketLinesBase content;
								// The first matching branch wins. DocumentLines appears twice and
								// is told apart only by the relation's table, so changing the
								// order changes which editor opens.
								if (((FilterColumn) columns.elementAt(index)).table instanceof DocumentLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof DocumentoComercial)
									content=new SalesLineEditor2((DocumentLines) ((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof PurchaseDocumentLineTable && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof SalesDocument)
									content=new PurchaseLineEditor((PurchaseDocumentLineTable) ((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if ((((FilterColumn) columns.elementAt(index)).table instanceof InternalIncidentNoteTable || ((FilterColumn) columns.elementAt(index)).table instanceof PublicIncidentNoteTable || ((FilterColumn) columns.elementAt(index)).table instanceof IncidentObservationTable) && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof IncidentModule)
									content=new ArticleEditor(((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof LedgerEntry && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof JournalEntries)
									content=new JournalEntryPanel((LedgerContextMenu) ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ManufacturingLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof ManufacturingTable)
									content=new LineItemsController(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof KitLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof Kit)
									content=new SalesLineEditor3(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof InventoryCountLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof InventoryCountTable)
									content=new LineEditor2(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof TankCountLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof TankCountTable)
									content=new SalesLineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof Signatures && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof DocumentEntity)
									content=new SignatureEditor(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof InvoiceExpenseLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof ExpenseInvoiceTable)
									content=new LineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof IncidentContactTable && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof IncidentModule)
									content=new MessageComposerPanel(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof DocumentLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof CertificatesTable)
									content=new WeighingActionDialog(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ResourceRental)
									content=new LineEditor3(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation), event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ConsumptionLine && ((((FilterColumn) columns.get(index)).relation).getTable()) instanceof ManufacturingTable)
									content=new SaleLineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).embedded) {
									// An embedded column with a field opens a conversation panel.
									// Without a field it falls back to a cell editor, which
									// receives the null field.
									if (((FilterColumn) columns.elementAt(index)).embeddedField!=null)
										content=new ConversationPanel(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, ((FilterColumn) columns.elementAt(index)).embeddedField);
									else
										content=new CellEditor(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, ((FilterColumn) columns.elementAt(index)).embeddedField);
								}
								else
									content=new ListEditor(owner, ((FilterColumn) columns.elementAt(index)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation), event -> refresh());
								// A section is a list of rows, each a list of panels. Here it is
								// one row holding one panel.
								Vector a2 = new Vector();
								a2.add(new Vector());
								((Vector) a2.lastElement()).add(new InfoPanel("", content));
								// addSection returns the new tab's index, and the binding keeps it
								// so later closings can find and shift it.
								content.selectedIndex=panel.addSection(a2, text);
								attachItem(content);
								// Mode 1 reads the first selected value, so selection must hold at
								// least one LongValue then.
								if (mode==1)
									content.canMove((LongValue) selection.elementAt(0));
								panel.setSelectedTab(content.selectedIndex);
								buildReferenceItems();
							}
						}
					};
					item = new MenuItem(((FilterColumn) columns.elementAt(index)).title, ((FilterColumn) columns.elementAt(index)).title, true, false);
					item.action=action;
				}
				// Each related table's own related tables become sub-options under its entry.
				final Vector dependencies = ((FilterColumn) columns.elementAt(index)).table.getActions();
				Vector options = new Vector();
				for (int b=0; b<dependencies.size(); b++) {
					// Sub-options leave out embedded columns, so every sub-option opens as a plain
					// list editor.
					if (((FilterColumn) dependencies.elementAt(b)).table.getPageSize()>=2 && ((FilterColumn) dependencies.elementAt(b)).hidden==false && ((FilterColumn) dependencies.elementAt(b)).embedded==false) {
						final int index2 = b;
						ActionListener action2 = new ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								for (int a=bindings.size()-1; a>=0; a--) {
									// A sub-option's tab is filtered by the outer relation chained
									// with the inner one, so it is matched against that combined
									// condition, not the inner relation alone.
									if (((TicketLinesBase) bindings.elementAt(a)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(a)).getTicket().equals(((FilterColumn) dependencies.elementAt(index2)).table) && ((TicketLinesBase) bindings.elementAt(a)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(index)).relation, new FilterList(((FilterColumn) dependencies.elementAt(index2)).relation, true)))) {
										panel.selectTab(((TicketLinesBase) bindings.elementAt(a)).selectedIndex);
										for (int b=0; b<bindings.size(); b++)
											if (b!=a && ((TicketLinesBase) bindings.elementAt(a)).selectedIndex<((TicketLinesBase) bindings.elementAt(b)).selectedIndex)
												((TicketLinesBase)bindings.elementAt(b)).selectedIndex--;
										for (ResultHolder a2 : (Vector<ResultHolder>) entries) {
											if (a2.index>((TicketLinesBase) bindings.elementAt(a)).selectedIndex)
												a2.index--;
										}
										bindings.removeElementAt(a);
										buildReferenceItems();
										return;
									}
								}
								String text = ((FilterColumn) columns.elementAt(index)).title+" - "+((FilterColumn) dependencies.elementAt(index2)).title;
								if (text!=null) {
									TicketLinesBase content = new ListEditor(owner, ((FilterColumn) dependencies.elementAt(index2)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation, new FilterList(((FilterColumn) dependencies.elementAt(index2)).relation, true)), event -> refresh());
									Vector sections = new Vector();
									sections.add(new Vector());
									((Vector) sections.lastElement()).add(new InfoPanel("", content));
									content.selectedIndex=panel.addSection(sections, text);
									attachItem(content);
									if (mode==1)
										content.canMove((LongValue) selection.elementAt(0));
									panel.setSelectedTab(content.selectedIndex);
									buildReferenceItems();
								}
							}
						};
						MenuItem optionItem2 = new MenuItem(((FilterColumn) dependencies.elementAt(b)).title, ((FilterColumn) dependencies.elementAt(b)).title, true, false);
						optionItem2.action=action2;
						for (int c=0; c<bindings.size(); c++)
							if (((TicketLinesBase) bindings.elementAt(c)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(c)).getTicket().equals(((FilterColumn) dependencies.elementAt(b)).table) && ((TicketLinesBase) bindings.elementAt(c)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(a)).relation, new FilterList(((FilterColumn) dependencies.elementAt(b)).relation, true)))) {
								optionItem2.checked=true;
								break;
							}
						// The key matches the tab title built when the option is chosen, outer
						// title, then " - ", then inner title.
						optionItem2.key=((FilterColumn) columns.elementAt(index)).title+" - "+((FilterColumn) dependencies.elementAt(index2)).title;
						options.add(optionItem2);
					}
				}
				if (options.size()>0) {
					// The item is still null when the column was skipped above. It is created here
					// with no action, only to carry the sub-options.
					if (item==null)
						item = new MenuItem(((FilterColumn) columns.elementAt(a)).title, ((FilterColumn) columns.elementAt(a)).title, false, false);
					item.children = new ItemListSource(this, options);
				}
				if (item!=null) {
					for (int b=0; b<bindings.size(); b++)
						if (((TicketLinesBase) bindings.elementAt(b)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(b)).getTicket().equals(((FilterColumn) columns.elementAt(a)).table) && ((TicketLinesBase) bindings.elementAt(b)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(a)).relation))) {
							item.checked=true;
							break;
						}
					menuItems.add(item);
				}
			}
		}

		popup.setRoot(menuItems);
		// Component.getMousePosition returns null when the pointer is not over the status panel,
		// so this must only run while the pointer is over it; the menu's corner lands 10 pixels up
		// and left of the pointer.
		popup.show(panel, panel.getStatusPanel().getMousePosition().x-10, panel.getStatusPanel().getMousePosition().y-10);
	}
}
