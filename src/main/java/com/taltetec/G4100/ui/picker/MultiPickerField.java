/*
 * Lets the user choose several catalog entries from a SelectionMenu opened by the caption button,
 * and shows them as a row of bracketed labels followed by a count placeholder. Toggles made in the
 * menu reach selectedItems through MultiPickerToggleHandler. The menu's load and save actions
 * first let the user pick a saved view record from defaultCatalog; loadItems then reads that
 * view's lines from viewLinesTable, or saveSelection rewrites them and logs the change.
 * changeListener, if set, hears about toggles and loads but not saves.
 */
package com.taltetec.G4100.ui.picker;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.pagedmenu.SelectionMenu;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SortOrder;

public class MultiPickerField {

	Section catalog;
	ImageButton label;
	Vector selectedItems;
	Section defaultCatalog;
	Section viewLinesTable;
	SelectionMenu picker;
	Vector catalogItems;
	WatermarkedPanel panel;
	HelpLabel selectionText, placeholderText;
	ActionListener changeListener;

	public MultiPickerField(Section catalog, String caption) {
		this.selectedItems = new Vector();
		this.defaultCatalog = TableView.getInstance();
		// Lines of a view live in viewLinesTable as (view key, item value) pairs; the changelog
		// entry is written against defaultCatalog.
		this.viewLinesTable = VistaTablaLineas.getVistaTablaLineas();
		this.catalog = catalog;
		this.changeListener = null;
		Vector selectables = new Vector();		// filters used when loading and saving the selection
		// Limits the view search to records whose first column equals this catalog's code, so only
		// views for this catalog are offered.
		selectables.add(new FilterNode(new FilterCondition(defaultCatalog.getItem(0)), new LongValue(catalog.code)));
		panel = new WatermarkedPanel();
		// Kept so updateSelection can hand the same rows back to the menu.
		catalogItems = catalog.buildRows(false);
		picker = new SelectionMenu(catalogItems, new MultiPickerToggleHandler(this), true, true,
				e -> {
						ReferenceValue selected = AccountSearch.search(defaultCatalog, selectables, null,
								DatabaseSession.getInstance(), Messages.format("cargar1", new String[] {Messages.get("vista")}));
						if (selected != null) loadItems(selected.getKey());
					}, 
					e -> {
						ReferenceValue selected = AccountSearch.search(defaultCatalog, selectables, null,
								DatabaseSession.getInstance(), Messages.format("guardar1", new String[] {Messages.get("vista")}));
						if (selected != null) saveSelection(selected.getKey());
					} );
		label = new ImageButton(caption);
		label.addActionListener3(e -> {picker.show(label, 10, 10);});
		panel.addChild(label);
		selectionText = new HelpLabel("");
		panel.addChild(selectionText);
		placeholderText = new HelpLabel("[???]");
		panel.addChild(placeholderText);
	}
	
	public void setChangeListener(ActionListener listener) {
		this.changeListener = listener;
	}
	
	public WatermarkedPanel getPanel() {
		return panel;
	}
	
	/**
	 * Replaces selectedItems with a new Vector, so a reference obtained earlier from
	 * getSelectedItems stops tracking the field. A view key of zero or less leaves the selection
	 * empty. Each line's item value becomes a FilterCondition on the catalog, and conditions for
	 * which hasRequiredColumn is true are dropped; for example, three stored lines with one of
	 * them flagged give two selected items.
	 */
	private void loadItems(LongValue view) {
		selectedItems = new Vector();
		if (view.getValue5() > 0) {
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(viewLinesTable.getItem(0)), view));
			Vector columns = new Vector();
			columns.add(new FilterCondition(viewLinesTable.getItem(1)));
			Vector filtro = new Vector();
			filtro.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(7)));
			filtro.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(8)));
			filtro.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getItem(9)));
			filtro.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getHelper()));
			// Each of the four entries in filtro takes one ASCENDING entry here, in the same
			// order.
			Vector orden = new Vector();
			orden.add(SortOrder.ASCENDING);
			orden.add(SortOrder.ASCENDING);
			orden.add(SortOrder.ASCENDING);
			orden.add(SortOrder.ASCENDING);
			Vector rows = DatabaseSession.getInstance().queryWithLists(viewLinesTable, columns, filters, 0, filtro, orden, false, false);
			if (rows.size() > 0) for (int i = 0; i < rows.size(); i++) {
				selectedItems.add(new FilterCondition(catalog, (TextValue) ((Vector) rows.elementAt(i)).firstElement()));
				if (((FilterCondition) selectedItems.lastElement()).hasRequiredColumn()) {
					selectedItems.removeElementAt(selectedItems.size() - 1);
				}
			}
		}
		updateSelection();
		if (changeListener != null) changeListener.actionPerformed(null);
	}
	
	/**
	 * Rebuilds the label as "(label) " per item, so items A and B give "(A) (B) ", and resets the
	 * count to "[???]" until showCount is called again.
	 */
	public void updateSelection() {
		picker.setSelected(selectedItems);
		picker.setItems(catalogItems);
		StringBuilder selectionLabel = new StringBuilder();
		for (int i = 0; i < selectedItems.size(); i++) {
			selectionLabel.append("(" + ((FilterCondition) selectedItems.elementAt(i)).toLabel() + ") ");
		}
		selectionText.setText3(selectionLabel.toString());
		placeholderText.setText3("[???]");
	}
	
	/**
	 * Deletes every stored line of the view before inserting one (view key, item value) line per
	 * selected item, so a save replaces the view's contents instead of adding to them; an empty
	 * selection leaves the view with no lines. The changelog entry is written afterwards in every
	 * case.
	 */
	private void saveSelection(LongValue view) {
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(viewLinesTable.getItem(0)), view));
		DatabaseSession.getInstance().removeRecords(viewLinesTable, filters);
		Vector columns = new Vector();
		columns.add(viewLinesTable.getItem(0));
		columns.add(viewLinesTable.getItem(1));
		for (int i = 0; i < selectedItems.size(); i++) {
			Vector values = new Vector();
			values.add(view);
			values.add(((FilterCondition) selectedItems.elementAt(i)).toValue());
			DatabaseSession.getInstance().firstRecord(viewLinesTable, columns, values, false);
		}
		// add a line to changelog
		ChangeLog changelog = new ChangeLog(defaultCatalog);
		Vector columnas = new Vector();
		columnas.add(changelog.getItem(0));
		columnas.add(changelog.getItem(3));
		columnas.add(changelog.getItem(6));
		Vector valores = new Vector();
		valores.add(view);
		valores.add(new TextValue(Messages.format("fichaDe1Modificada", new String[] {Messages.get("vista")})));
		valores.add(Aplicacion.connectionState);
		DatabaseSession.getInstance().firstRecord(changelog, columnas, valores, false);
	}
	
	/**
	 * Returns the live Vector, which toggles change in place.
	 */
	public Vector getSelectedItems() {
		return selectedItems;
	}
	
	public void showCount(int count) {
		placeholderText.setText3("[" + count + "]");
	}

}
