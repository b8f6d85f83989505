/*
 * Builds a lookup panel that stacks a filter toolbar, a search field and a results table in a grid
 * bag, pinned to the given width and a scaled height of 500. A pick is stored in selection and
 * then the ItemLookup is closed; the caller reads it back with getSelection. A pick can come from
 * Enter through ListKeyHandler, from the table's row action, or from a negative toolbar mode.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JToggleButton;

import com.taltetec.G4100.search.ItemLookup;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;

public class ListSearchPanel extends WatermarkedPanel {

	public ListSearchPanel(ItemLookup lookup, Vector items, boolean newEnabled, boolean deleteEnabled, int w,
			boolean includeExtra) {

		searchField = new TextFieldPanel(0);
		searchField.addKeyListener(new ListKeyHandler(this, lookup, newEnabled, deleteEnabled));
		searchField.addFocusListener(new SearchFocusHandler(this));

		itemList = new DataTablePanel2(items, items.size() - 2);
		itemList.hideColumn(0);
		if (includeExtra) itemList.hideColumn(1);
		// The row action builds the ReferenceValue with the same column rules as Enter in
		// ListKeyHandler. Nothing happens when no row is selected.
		itemList.setRowActionListener((row, column) -> {
			Vector item = itemList.getSelectedRowValues();
			if (item != null) {
				if (item.elementAt(1) instanceof NumericValue) {
					if ((item.size() != 3) && (item.elementAt(3) instanceof TextValue))
						selection = new ReferenceValue((LongValue) item.elementAt(0), (NumericValue) item.elementAt(1),
								(TextValue) item.elementAt(3));
					else
						selection = new ReferenceValue((LongValue) item.elementAt(0), (NumericValue) item.elementAt(1),
								(TextValue) item.elementAt(2));
				} else
					selection = new ReferenceValue((LongValue) item.elementAt(0), new NumericValue(0L),
							(TextValue) item.elementAt(1));

				lookup.close();
			}
		});

		setLayout(new GridBagLayout());

		filterPanel = new SearchToolBar(e -> {
			int mode = filterPanel.getMode();
			// Only negative modes act here. The mode becomes the reference's id, with null number
			// and text, and then the lookup closes. A mode of 0 or more does nothing.
			if (mode < 0) {
				selection = new ReferenceValue(new LongValue(filterPanel.getMode()), null, null);
				lookup.close();
			}
		}, !newEnabled, deleteEnabled, true, e -> {
			// Turning the toggle on clears the search text; whether it is on or off, the lookup's
			// last query is cleared.
			if (((JToggleButton) e.getSource()).isSelected()) searchField.setText("");
			lookup.clearLastQuery();
		});
		add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		add(searchField, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				ThemeManager.smallInsets, 0, 0));
		add(itemList, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				ThemeManager.smallInsets, 0, 0));
		// Preferred, minimum, maximum and current size are all set to w by the scaled 500, so
		// layouts neither stretch nor shrink the panel.
		getPanel().setPreferredSize(new Dimension(w, ThemeManager.scale(500)));
		getPanel().setMinimumSize(new Dimension(w, ThemeManager.scale(500)));
		getPanel().setMaximumSize(new Dimension(w, ThemeManager.scale(500)));
		getPanel().setSize(new Dimension(w, ThemeManager.scale(500)));

	}

	/**
	 * Null until a pick or a toolbar or key command sets it.
	 */
	public ReferenceValue getSelection() {
		return selection;
	}

	public void setItems(Vector items) {
		this.items = items;
		itemList.setData(items, -1, 0);
	}

	public String getSearchText() {
		return searchField.getText();
	}

	public void setFilterSelected(boolean b) {
		filterPanel.favoritesButton.setSelected(b);
	}

	public boolean isFilterSelected() {
		return filterPanel.favoritesButton.isSelected();
	}

	public TextFieldPanel searchField = null;
	DataTablePanel2 itemList = null;
	ReferenceValue selection = null;
	public SearchToolBar filterPanel = null;
	Vector items = null;
}
