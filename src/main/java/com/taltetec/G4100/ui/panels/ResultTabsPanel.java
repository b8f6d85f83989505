package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.picker.MultiPickerField;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The filter panel of a record list: one tab for each group of filter fields (the groups are
 * joined with "or"), a toolbar that switches the whole filter on and off, adds and removes groups
 * and opens the filter menu, and the duplicates and quick-filter pickers, shown by the owner when
 * their menu items are checked. While the filter is switched off the panel carries a watermark.
 */
public class ResultTabsPanel extends WatermarkedPanel {

	/** The filter this panel shows; it keeps the groups in the order of the tabs. */
	final FilterPanel owner;

	/** One tab for each group of filter fields. */
	public final JTabbedPane tabbedPane = new JTabbedPane();

	/** Switches the whole filter on (selected) or off. */
	public final ToggleButtonPanel filterToggle = new ToggleButtonPanel("filtro.png", ThemeManager.mediumSpacing);

	/** Applies the records handed in from outside (another window); shown only when there are some. */
	public final CheckMenuItem externalFilter = new CheckMenuItem(null, null);

	/** Marks that the user's role adds a filter of its own to this table; hidden unless it does. */
	public final ImageButton additionalFilterField = new ImageButton("filtro.png", ThemeManager.smallSpacing);

	final ToolBarPanel toolbar = new ToolBarPanel(0);

	/**
	 * @param showMenu whether the filter menu button is offered
	 * @param editable whether groups can be added and removed
	 */
	public ResultTabsPanel(FilterPanel owner, boolean showMenu, boolean editable, MultiPickerField duplicates,
			MultiPickerField quickFilter) {
		this.owner = owner;
		setLayout2(new BorderLayout());
		filterToggle.setTooltip(Messages.get("filtro"));
		filterToggle.setSelected3(true);
		filterToggle.addActionListener5(e -> owner.setEnabled(filterToggle.isSelected3()));
		toolbar.addChild(filterToggle);
		if (showMenu) {
			ImageButton menuButton = new ImageButton("opciones.png", ThemeManager.mediumSpacing);
			menuButton.setTooltip(Messages.get("menu"));
			menuButton.addActionListener3(e -> owner.showMenu());
			toolbar.addChild(menuButton);
		}
		if (editable) {
			ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
			addButton.setTooltip(Messages.get("agregar") + " " + Messages.get("grupo"));
			addButton.addActionListener3(e -> owner.addGroupAndSelect());
			ImageButton removeButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
			removeButton.setTooltip(Messages.get("borrar") + " " + Messages.get("grupo"));
			removeButton.addActionListener3(e -> owner.removeGroup());
			toolbar.addSeparator();
			toolbar.addChild(addButton);
			toolbar.addChild(removeButton);
		}
		toolbar.addSeparator();
		toolbar.addChild(externalFilter);
		externalFilter.setVisible2(false);
		toolbar.addChild(additionalFilterField);
		additionalFilterField.setVisible2(false);
		getPanel().add(toolbar.getComponent2(), BorderLayout.NORTH);

		// A right click on the tabs opens the field menu of the selected group.
		tabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3 && tabbedPane.getSelectedIndex() >= 0)
					owner.showContextMenu();
			}
		});
		getPanel().add(tabbedPane, BorderLayout.CENTER);

		JPanel pickers = new JPanel(new BorderLayout());
		pickers.setOpaque(false);
		if (duplicates != null) {
			pickers.add(duplicates.getPanel().getComponent2(), BorderLayout.NORTH);
			duplicates.getPanel().setVisible2(false);
		}
		if (quickFilter != null) {
			pickers.add(quickFilter.getPanel().getComponent2(), BorderLayout.SOUTH);
			quickFilter.getPanel().setVisible2(false);
		}
		getPanel().add(pickers, BorderLayout.SOUTH);
	}

	/** Adds the view of a new group as the last tab; tabs are numbered from 1. */
	public void addView(WatermarkedPanel view) {
		tabbedPane.addTab(Messages.get("grupo") + " " + (tabbedPane.getTabCount() + 1), view.getComponent2());
	}

	/** Removes every group's tab. */
	public void clearViews() {
		tabbedPane.removeAll();
	}

	/** Removes the tab of group i and numbers the remaining tabs again. */
	public void removeView(int i) {
		tabbedPane.removeTabAt(i);
		for (int k = 0; k < tabbedPane.getTabCount(); k++)
			tabbedPane.setTitleAt(k, Messages.get("grupo") + " " + (k + 1));
	}

	/** The index of the selected group, -1 when there is none. */
	public int getSelectedIndex() {
		return tabbedPane.getSelectedIndex();
	}

	/** Shows text as the panel's watermark (the filter is off), or clears it when text is null. */
	public void setDisabledText(String text) {
		setWatermarkText(text);
	}
}
