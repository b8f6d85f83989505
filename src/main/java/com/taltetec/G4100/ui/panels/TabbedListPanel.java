/*
 * Lays out a record form. The top area holds a header toolbar, hidden message, filter and action
 * bars, and an optional status panel. Below it, a scrollable stack of result grids sits above a
 * tab area, beside a hidden detail panel, with a hidden side panel to the west. The ContextMenu
 * controller receives the tab events, popup events and the key bindings set up here, and most of
 * those bindings do nothing while its active flag is set. Callers switch between list and detail
 * with setCompact, mark the busy state with setBusy and add tabs with addSection.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.theme.ThemeManager;

public class TabbedListPanel extends WatermarkedPanel {

	public TabbedListPanel(ContextMenu controller, Vector listData, WatermarkedPanel detailFields, WatermarkedPanel actionMenu,
			WatermarkedPanel status, Vector headers, Vector headerNotes, String lookupColumnName,
			ReferenceValue defaultValue, String tableName, boolean optionSelected, WatermarkedPanel sideHeader, WatermarkedPanel sideBody, boolean allowNew) {

		this.controller = controller;
		detailPanel = detailFields;
		this.actionBar = actionMenu;
		statusPanel = status;

		// The two listeners handed to TabbedPanel call the controller's showPopupMenu and
		// showContextMenu.
		tabs = new TabbedPanel(e -> controller.showPopupMenu(), e -> controller.showContextMenu());

		setLayout(new BorderLayout());

		header = new MainToolbar(this.controller, headers, headerNotes, lookupColumnName, defaultValue, tableName,
				allowNew);

		arrowButton = new FlatButton("flecha_arriba.png", ThemeManager.padding, ThemeManager.scrollColors);
		// tag holds a Boolean that is true while the sections are shown and the up-arrow icon is
		// set. The toggle listener unboxes it, so it must never be null.
		arrowButton.tag = true;
		// collapses or expands all sections and flips the arrow icon
		ActionListener toggleListener = e -> {
			if ((Boolean) arrowButton.tag) {
				for (ResultGridPanel section : sections)
					section.setVisible(false);
				arrowButton.tag = false;
				arrowButton.setIcon("flecha_abajo.png", ThemeManager.padding);
			} else {
				for (ResultGridPanel section : sections)
					section.setVisible(true);
				arrowButton.tag = true;
				arrowButton.setIcon("flecha_arriba.png", ThemeManager.padding);
			}
			// Invalidating and updating the list area makes the layout take up the new section
			// visibility.
			listArea.getPanel().invalidate();
			listArea.getPanel().updateUI();
		};
		arrowButton.addActionListener(toggleListener);

		sections = new Vector<>();
		gridPanel = new WatermarkedPanel();
		gridPanel.setLayout(new GridBagLayout());

		// Makes one ResultGridPanel per element of listData, each placed in grid-bag row k. Each
		// element must itself be a Vector, or the cast throws.
		for (int k = 0; k < listData.size(); k++) {
			sections.add(new ResultGridPanel((Vector) listData.elementAt(k)));
			gridPanel.add(sections.lastElement(), new GridBagConstraints(0, k, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Grid row 1000 puts the arrow button below the sections whenever listData has fewer than
		// 1000 elements. The button sits at the west edge at its own size.
		gridPanel.add(arrowButton, new GridBagConstraints(0, 1000, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		listPane = new ScrollPanel(gridPanel);

		listArea = new WatermarkedPanel();
		listArea.setLayout(new BorderLayout());
		// The section stack sits above the tabs in the list area, and setFooter adds a totals row
		// to its south.
		listArea.add(listPane, BorderLayout.NORTH);
		listArea.add(tabs, BorderLayout.CENTER);

		centerPanel = new WatermarkedPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(header, BorderLayout.NORTH);
		bodyPanel = new WatermarkedPanel();
		bodyPanel.setLayout(new BorderLayout());
		// With optionSelected, the filter bar topBar is created but starts hidden. Without it,
		// topBar stays null, which setFilterVisible checks.
		if (optionSelected) {
			topBar = new ToolBarPanel(0);
			bodyPanel.add(topBar, BorderLayout.NORTH);
			topBar.setVisible(false);
		}
		// The message bar and the action menu also start hidden; setBusy is what shows the action
		// menu.
		messageLabel = new ToolBarPanel(0);
		messageLabel.setVisible(false);
		bodyPanel.add(messageLabel, BorderLayout.CENTER);
		bodyPanel.add(actionMenu, BorderLayout.SOUTH);
		actionMenu.setVisible(false);
		centerPanel.add(bodyPanel, BorderLayout.CENTER);
		// A null status leaves the south of the top area empty.
		if (status != null)
			centerPanel.add(status, BorderLayout.SOUTH);
		add(centerPanel, BorderLayout.NORTH);

		mainPanel = new WatermarkedPanel();
		mainPanel.setLayout(new GridBagLayout());
		// listArea and detailFields share one grid-bag row with equal weight. While the detail
		// panel is hidden, the list takes the full width, and setCompact swaps which of the two
		// shows.
		mainPanel.add(listArea, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(detailFields, new GridBagConstraints(1, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		detailFields.setVisible(false);
		add(mainPanel, BorderLayout.CENTER);

		tabs.setTabsVisible(false);
		// Selecting the last tab sends the selection back to the first. The controller is then
		// given the selected index through deselectTab, and the form repaints.
		tabs.getTabbedPane().addChangeListener(event -> {
			if (tabs.getTabbedPane().getSelectedIndex() == tabs.getTabbedPane().getTabCount() - 1)
				tabs.getTabbedPane().setSelectedIndex(0);
			this.controller.deselectTab(getSelectedTab());
			getPanel().repaint();
		});

		sidePanel = new WatermarkedPanel();
		sidePanel.setLayout(new BorderLayout());
		sidePanel.add(sideHeader, BorderLayout.NORTH);
		sidePanel.add(new ScrollPanel(sideBody), BorderLayout.CENTER);
		add(sidePanel, BorderLayout.WEST);

		// Stays hidden until setSidePanelVisible shows it.
		sidePanel.setVisible(false);

		// The function-key bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire only
		// while focus is inside this form. Each one maps a keystroke to an action-map key with the
		// same text.
		EscapeAction2 escapeAction = new EscapeAction2(this);
		KeyStroke escapeKeystroke = KeyStroke.getKeyStroke("ESCAPE");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeystroke, "ESCAPE");
		getPanel().getActionMap().put("ESCAPE", escapeAction);

		F5Action f5Action = new F5Action(this);
		KeyStroke f5Keystroke = KeyStroke.getKeyStroke("F5");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f5Keystroke, "F5");
		getPanel().getActionMap().put("F5", f5Action);

		F6Action2 f6Action = new F6Action2(this);
		KeyStroke f6Keystroke = KeyStroke.getKeyStroke("F6");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f6Keystroke, "F6");
		getPanel().getActionMap().put("F6", f6Action);

		F7Action f7Action = new F7Action(this);
		KeyStroke f7Keystroke = KeyStroke.getKeyStroke("F7");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f7Keystroke, "F7");
		getPanel().getActionMap().put("F7", f7Action);

		F8Action f8Action = new F8Action(this);
		KeyStroke f8Keystroke = KeyStroke.getKeyStroke("F8");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f8Keystroke, "F8");
		getPanel().getActionMap().put("F8", f8Action);

		ShiftF9Action shiftF9Action = new ShiftF9Action(this);
		KeyStroke shiftF9Keystroke = KeyStroke.getKeyStroke("shift F9");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftF9Keystroke, "shift F9");
		getPanel().getActionMap().put("shift F9", shiftF9Action);

		ShiftF10Action shiftf10Action = new ShiftF10Action(this);
		KeyStroke shiftf10Keystroke = KeyStroke.getKeyStroke("shift F10");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftf10Keystroke, "shift F10");
		getPanel().getActionMap().put("shift F10", shiftf10Action);

		ShiftF11Action shiftF11Action = new ShiftF11Action(this);
		KeyStroke shiftF11Keystroke = KeyStroke.getKeyStroke("shift F11");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftF11Keystroke, "shift F11");
		getPanel().getActionMap().put("shift F11", shiftF11Action);

		ShiftF12Action shiftf12Action = new ShiftF12Action(this);
		KeyStroke shiftf12Keystroke = KeyStroke.getKeyStroke("shift F12");
		getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shiftf12Keystroke, "shift F12");
		getPanel().getActionMap().put("shift F12", shiftf12Action);

		// Alt F5 and Alt F7 use WHEN_IN_FOCUSED_WINDOW, so they fire from any component in the
		// window, even one outside this form.
		ToggleAction altF5Action = new ToggleAction(this);
		KeyStroke altF5Keystroke = KeyStroke.getKeyStroke("alt F5");
		getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(altF5Keystroke, "alt F5");
		getPanel().getActionMap().put("alt F5", altF5Action);

		// Alt F7 runs the same listener as the arrow button, so the key and the click flip the
		// same tag state.
		DelegatingAction altF7Action = new DelegatingAction(this, toggleListener);
		KeyStroke altF7Keystroke = KeyStroke.getKeyStroke("alt F7");
		getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(altF7Keystroke, "alt F7");
		getPanel().getActionMap().put("alt F7", altF7Action);

		// Ctrl Down and Ctrl Up are bound on the list area alone, so they step through tabs only
		// while focus is inside it.
		NextTabAction nextTabAction = new NextTabAction(this);
		KeyStroke ctrlDownKeystroke = KeyStroke.getKeyStroke("ctrl DOWN");
		listArea.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlDownKeystroke, "ctrl DOWN");
		listArea.getPanel().getActionMap().put("ctrl DOWN", nextTabAction);
		PreviousTabAction prevTabAction = new PreviousTabAction(this);
		KeyStroke ctrlUpKeystroke = KeyStroke.getKeyStroke("ctrl UP");
		listArea.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrlUpKeystroke, "ctrl UP");
		listArea.getPanel().getActionMap().put("ctrl UP", prevTabAction);

	}

	/**
	 * true shows the detail panel in place of the list area. false shows the list again and
	 * focuses the first section, which needs listData to have held at least one element, because
	 * Vector.firstElement throws on an empty vector.
	 */
	public void setCompact(boolean b) {
		if (b) {
			listArea.setVisible(false);
			detailPanel.setVisible(true);
		} else {
			listArea.setVisible(true);
			detailPanel.setVisible(false);
			sections.firstElement().focus();
		}
		header.setCompact(b);
		getPanel().invalidate();
		getPanel().updateUI();
	}

	/**
	 * Shows or hides the action bar and mirrors the state on the header's filterButton2. The UI
	 * refresh and the focus move are queued with invokeLater, so they run after the current event
	 * finishes and the bar is visible.
	 */
	public void setBusy(boolean b) {
		actionBar.setVisible(b);
		getHeader().filterButton2.setSelected(b);
		SwingUtilities.invokeLater(() -> {
			getPanel().updateUI();
			if (b)
				actionBar.focus();
		});
	}

	public void setSidePanelVisible(boolean b) {
		sidePanel.setVisible(b);
		getPanel().updateUI();
	}

	/**
	 * Adds a grid for data as a new tab titled s and returns what addTab2 returns. A grid whose
	 * panel uses BorderLayout goes in as it is; any other grid is wrapped in a ScrollPanel.
	 */
	public int addSection(Vector data, String s) {

		tabItems.add(new ResultGridPanel(data));
		if (tabItems.lastElement().getPanel()
				.getLayout() instanceof BorderLayout)
			return tabs.addTab2(s, tabItems.lastElement());
		return tabs.addTab2(s, new ScrollPanel(tabItems.lastElement()));
	}

	/**
	 * Removes any earlier footer first, so repeated calls keep a single totals row. The footer
	 * never shows a vertical scrollbar, and its horizontal scrollbar gets a zero preferred size so
	 * it takes no height.
	 */
	public void setFooter(Vector data) {
		if (footer != null) listArea.remove(footer);
		footer = new ScrollPanel(new ResultGridPanel(data));
		footer.scrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		footer.scrollPane().getHorizontalScrollBar().setPreferredSize(new Dimension(0, 0));
		listArea.add(footer, BorderLayout.SOUTH);
	}

	public void selectTab(int i) {
		tabs.removeTab(i);
	}

	public void setTabEnabled(int i, boolean b) {
		tabs.setTabHidden(i, b);
	}

	public int getSelectedTab() {
		return tabs.getSelectedTabIndex();
	}

	public void setSelectedTab(int tab) {
		tabs.selectTab(tab);
	}

	public TabbedPanel tabs;
	ContextMenu controller;
	ScrollPanel listPane, footer;
	WatermarkedPanel listArea, mainPanel, gridPanel;
	FlatButton arrowButton;
	Vector<ResultGridPanel> sections;

	WatermarkedPanel sidePanel;
	public MainToolbar getHeader() {
		return header;
	}

	WatermarkedPanel centerPanel, actionBar, statusPanel, bodyPanel;
	public ToolBarPanel topBar = null;
	public ToolBarPanel messageLabel = null;
	WatermarkedPanel detailPanel;
	MainToolbar header;
	/**
	 * Holds the grids that addSection created, in the order their tabs were added.
	 */
	Vector<ResultGridPanel> tabItems = new Vector<>();
	public void toggleStatus() {
		statusPanel.setVisible(!statusPanel.isVisible());
	}

	public void setSelection(ReferenceValue r) {
		header.setSelectedRecord(r);
	}

	/**
	 * The watermark colour becomes red in both cases. true writes the localized "borrado" text,
	 * and false clears the watermark with a null string.
	 */
	public void setDeleted(boolean b) {
		header.setDeleteMode(b);
		setWatermarkColor(Color.RED);
		if (b)
			setWatermark(Messages.get("borrado"));
		else
			setWatermark((String) null);
	}

	/** The body of the form (the list area beside the detail fields), as the record window lays it out again. */
	public JComponent getBody() {
		return mainPanel.getPanel();
	}

	/** The list area, where the record window opens its menus. */
	public JComponent getView() {
		return listArea.getPanel();
	}

	/**
	 * The form that holds the tab strip with its add button: the tab menu opens at the pointer in
	 * it, in the form's own coordinates.
	 */
	public JComponent getStatusPanel() {
		return getPanel();
	}

	/** Brings the tab to the front. */
	public void showTab(int tab) {
		tabs.selectTab(tab);
	}

	/** Shows or hides the bar of filter buttons (only forms built with it have one). */
	public void setFilterVisible(boolean visible) {
		if (topBar != null)
			topBar.setVisible(visible);
		getPanel().updateUI();
	}

	/** Shows or hides the totals row under the list, once setFooter has given one. */
	public void setTotalsVisible(boolean visible) {
		if (footer != null)
			footer.setVisible(visible);
		getPanel().updateUI();
	}

	/** The colour the record's notice (setMessage) is written in. */
	public void setHighlight(Color color) {
		setWatermarkColor(color);
	}

	/** Writes a notice about the record across the form, as the "borrado" mark is written. */
	public void setMessage(String message) {
		setWatermark(message);
	}
}
