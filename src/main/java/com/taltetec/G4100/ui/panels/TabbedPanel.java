/*
 * Wraps a JTabbedPane and keeps parallel vectors of titles, content panels, header labels and
 * optional check boxes, all indexed by a memory index that stays stable while tabs are hidden.
 * hiddenTabs lists memory indexes left out of the pane, so pane (GUI) positions can differ from
 * memory indexes; selectTab, getSelectedTabIndex, removeTab and setTabHidden convert between the
 * two. When built with an add-tab listener, a last placeholder tab carries a button and new tabs
 * are inserted before it. Removing or hiding a tab rebuilds the whole pane from the vectors, and
 * many public methods are other names for the same few operations.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.theme.ThemeManager;

public class TabbedPanel extends ComponentPanel {
    /**
     * tabTitles, tabPanels, tabLabels and tabCheckItems are kept the same length and order: each
     * add appends one entry to all four, and removeTab removes the same index from all four.
     */
    Vector tabTitles = new Vector();
    Vector tabPanels = new Vector();
    /**
     * Boxed Integer memory indexes of tabs kept out of the pane; it is searched with contains, so
     * order does not matter.
     */
    Vector hiddenTabs = new Vector();

    Vector tabCheckItems = new Vector();
    Vector tabLabels = new Vector();
    /**
     * Null unless an add-tab listener was given; several methods test it to know whether the pane
     * ends with the placeholder tab.
     */
    ImageButton addTabButton = null;

    public TabbedPanel() {
		this(null);
	}

	public TabbedPanel(ActionListener addTabListener) {
		this(addTabListener, null);
	}

    public TabbedPanel(ActionListener addTabListener, ActionListener onRightClick) {
        super();
        setComponent(new JTabbedPane());
        // The cached value is cast to boolean, so it must hold a Boolean; when true the tab
        // headers run down the left side.
        if ((boolean)ValueCache.getByName("interfaz_pestanas_vertical").getValue())
            getTabbedPane().setTabPlacement(SwingConstants.LEFT);
        getTabbedPane().setFocusable(false);
        // setTabsVisible later swaps this UI for a variant that reserves no header space.
        getTabbedPane().setUI(new BasicTabbedPaneUI());
        // Agregar un botón de nueva pestaña
        if (null != addTabListener) {
        	addTabButton = new FlatButton("nuevo.png", ThemeManager.smallPadding, ThemeManager.scrollColors);
        	addTabButton.addActionListener3(addTabListener);
        	// The placeholder tab has an empty page, and its header is replaced by the button so
        	// clicking it fires addTabListener.
        	getTabbedPane().addTab("", new WatermarkedPanel().getPanel());
        	getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - 1, addTabButton.getButton());
        }
        if (null != onRightClick)
            addTabButton.addMouseListener(new RightClickListener(this, onRightClick));
    }

    public JTabbedPane getTabbedPane() {
        return (JTabbedPane)super.getComponent2();
    }

    public int addTab2(String title, ComponentPanel panel) {
        return addTabWithListener(title, panel, null);
    }

    public int addTabWithListener(String title, ComponentPanel panel, ActionListener checkListener) {
            tabTitles.add(title);
            tabPanels.add(panel);

            if (null != addTabButton) {
            	// Inserting at count-1 keeps the placeholder last; once the count reaches 2 (the
            	// first real tab plus the placeholder), selecting 0 keeps the empty placeholder
            	// page from staying shown.
            	getTabbedPane().insertTab(title, null, panel.getComponent2(), "", getTabbedPane().getTabCount() - 1);
            	if (getTabbedPane().getTabCount() == 2)
            		getTabbedPane().setSelectedIndex(0);
            }
            else
                getTabbedPane().addTab(title, panel.getComponent2());

            // With a listener the header becomes a bar holding a check box and the title; a click
            // on the box runs the listener and then selects this tab, found by indexOf on the
            // panel so it still resolves after earlier tabs are removed.
            if (null != checkListener) {
                CheckBoxPanel checkBox = new CheckBoxPanel("");
                checkBox.getCheckBox().setOpaque(false);
                tabCheckItems.add(checkBox);
                checkBox.addActionListener8(checkListener);
                checkBox.addActionListener8((e) -> {
                    selectTab(tabPanels.indexOf(panel));
                });

                ButtonBarPanel tabComponent = new ButtonBarPanel();
                tabComponent.addChild(checkBox);
                HelpLabel titleLabel = new HelpLabel(title);
                titleLabel.getLabel().setOpaque(false);
                tabLabels.add(titleLabel);
                tabComponent.addChild(titleLabel);
                tabComponent.getPanel().setOpaque(false);
                // The new tab's header is the last one, or the one just before the placeholder.
                getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - (null != addTabButton ? 2 : 1), tabComponent.getPanel());
            }
            else {
                HelpLabel titleLabel = new HelpLabel(title);
                titleLabel.getLabel().setOpaque(false);
                tabLabels.add(titleLabel);

                getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - (null != addTabButton ? 2 : 1), titleLabel.getLabel());
                // A null entry keeps tabCheckItems aligned with the other vectors.
                tabCheckItems.add(null);
        }
        // The returned memory index equals the new tab's position in tabTitles.
        return tabTitles.size() - 1;
    }

    public void setTabTitle(String title, int tabIndex) {
        tabTitles.setElementAt(title, tabIndex);
        HelpLabel titleLabel = (HelpLabel)tabLabels.elementAt(tabIndex);
        // The shown header is this label, so its text changes while the pane's own title string
        // for the tab stays as it was.
        titleLabel.setText3(title);
    }

    public boolean isTabChecked(int tabIndex) {
        // An index past the end, or a tab made without a check box, yields false instead of an
        // exception.
        if (tabCheckItems.size() > tabIndex && null != tabCheckItems.elementAt(tabIndex))
            return ((CheckBoxPanel)tabCheckItems.elementAt(tabIndex)).isChecked();
        return false;
    }

    public void setTabChecked(int tabIndex, boolean checked) {
        if (tabCheckItems.size() > tabIndex && null != tabCheckItems.elementAt(tabIndex))
            ((CheckBoxPanel)tabCheckItems.elementAt(tabIndex)).setChecked(checked);
    }

    public void removeTab(int tabIndex) {
        int currentSelection = getTabbedPane().getSelectedIndex();

        // Obtener el indice en memoria de la pestaña seleccionada
        int guiSelectedIndex = -1;
        int memorySelectedIndex = -1;
        // Walks GUI and memory counters together, skipping hidden indexes. Example: hidden {1} and
        // GUI selection 1 give 0 on the first pass, then 1 skipped to 2, so memorySelectedIndex is
        // 2; with no selection (-1) both stay -1.
        while (guiSelectedIndex < currentSelection) {
            guiSelectedIndex++;
            memorySelectedIndex++;

            while (hiddenTabs.contains(memorySelectedIndex))
                memorySelectedIndex++;
        }

        tabTitles.removeElementAt(tabIndex);
        tabPanels.removeElementAt(tabIndex);
        tabLabels.removeElementAt(tabIndex);
        tabCheckItems.removeElementAt(tabIndex);
        // removeElement boxes the int and removes the matching value, not the element at that
        // position; then hidden indexes above the removed slot shift down by one.
        hiddenTabs.removeElement(tabIndex);
        for (int i = 0; i < hiddenTabs.size(); i++) {
            int hiddenIndex = (Integer)hiddenTabs.elementAt(i);
            if (hiddenIndex > tabIndex)
                hiddenTabs.setElementAt(hiddenIndex - 1, i);
        }

        // Example: selected memory index 3 with no hidden tabs, and tab 1 removed, makes the
        // selection move from GUI 3 to 2; removing the selected tab itself falls back to 0.
        if (tabIndex < memorySelectedIndex)
            currentSelection--;
        else if (tabIndex == memorySelectedIndex)
            currentSelection = 0;

        // Arrancar desde cero
        getTabbedPane().removeAll();
        // Volver a insertar las pestañas visibles
        int tabHeight = 0;
        // Visible tabs are re-added in memory order while tabHeight counts pane positions, so each
        // header lands on the tab just added; headers come from tabLabels only, so a tab built
        // with a check box comes back showing only its title label.
        for(int i = 0; i < tabTitles.size(); i++) {
            if (!hiddenTabs.contains(i)) {
                getTabbedPane().addTab((String)tabTitles.elementAt(i), ((ComponentPanel)tabPanels.elementAt(i)).getComponent2());
                getTabbedPane().setTabComponentAt(tabHeight, ((HelpLabel)tabLabels.elementAt(i)).getLabel());
                tabHeight++;
            }
        }
        // The placeholder is re-added last, as in the constructor.
        if (null != addTabButton) {
        	getTabbedPane().addTab("", new WatermarkedPanel().getPanel());
        	getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - 1, addTabButton.getButton());
        }
        // currentSelection is a GUI position on the rebuilt pane, shifted above to follow the
        // selected tab.
        getTabbedPane().setSelectedIndex(currentSelection);
    }

    @Override
    public void removeAllChildren() {
        // The four parallel vectors are emptied together, and the pane is left holding only the
        // placeholder, if there is one, selected.
        tabTitles.clear();
        tabPanels.clear();
        tabLabels.clear();
        tabCheckItems.clear();
        // Arrancar desde cero
        getTabbedPane().removeAll();
        if (null != addTabButton) {
        	getTabbedPane().addTab("", new WatermarkedPanel().getPanel());
        	getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - 1, addTabButton.getButton());
        	getTabbedPane().setSelectedIndex(0);
        }
    }

    public void setTabHidden(int tabIndex, boolean hidden) {
        int currentSelection = getTabbedPane().getSelectedIndex();

        // Obtener el indice en memoria de la pestaña seleccionada
        int guiSelectedIndex = -1;
        int memorySelectedIndex = -1;
        while (guiSelectedIndex < currentSelection) {
            guiSelectedIndex++;
            memorySelectedIndex++;

            while (hiddenTabs.contains(memorySelectedIndex))
                memorySelectedIndex++;
        }

        // With hidden true the index leaves hiddenTabs and the tab returns to the pane; with false
        // it is added and the tab leaves the pane. A call that changes nothing returns before the
        // rebuild.
        if (hidden) {
            if (!hiddenTabs.contains(tabIndex))
                return; // La pestaña ya esta visible
            // Remover la pestaña del listado de ocultas
            hiddenTabs.removeElement(tabIndex);
        }
        else {
            if (hiddenTabs.contains(tabIndex))
                return; // La pestaña ya esta oculta
            // Agregar la pestaña al listado de ocultas
            hiddenTabs.add(tabIndex);
        }

        // A tab below the selected one coming back moves the selection's GUI position up one, and
        // one going away moves it down one; the selected tab itself resets the selection to 0.
        // Example: hidden {1} and selected memory 4 at GUI 3; showing tab 1 makes it GUI 4.
        if (tabIndex < memorySelectedIndex) {
            if (hidden)
                currentSelection++;
            else
                currentSelection--;
        }
        else if (tabIndex == memorySelectedIndex)
            currentSelection = 0;

        // Arrancar desde cero
        getTabbedPane().removeAll();
        // Volver a insertar las pestañas visibles
        int tabHeight = 0;
        // Same rebuild as in removeTab, using only the title labels as headers.
        for(int i = 0; i < tabTitles.size(); i++) {
            if (!hiddenTabs.contains(i)) {
                getTabbedPane().addTab((String)tabTitles.elementAt(i), ((ComponentPanel)tabPanels.elementAt(i)).getComponent2());
                getTabbedPane().setTabComponentAt(tabHeight, ((HelpLabel)tabLabels.elementAt(i)).getLabel());
                tabHeight++;
            }
        }
        if (null != addTabButton) {
        	getTabbedPane().addTab("", new WatermarkedPanel().getPanel());
        	getTabbedPane().setTabComponentAt(getTabbedPane().getTabCount() - 1, addTabButton.getButton());
        }
        getTabbedPane().setSelectedIndex(currentSelection);
    }

    public void setCheckedTabs(Vector indexes) {
        // indexes must hold Integer values, since contains compares them with the boxed loop
        // counter.
        for (int i = 0; i < tabTitles.size(); i++)
            ((HelpLabel)tabLabels.elementAt(i)).setHighlighted(indexes.contains(i));
    }

    public void selectTab(int tabIndex) {
        // Converts a memory index to a GUI position by subtracting one per hidden tab below it.
        // Example: hidden {0, 2} and tabIndex 3 give GUI 1.
        int currentSelection = tabIndex;
        Iterator<Integer> hiddenTabsIterator = hiddenTabs.iterator();
        while (hiddenTabsIterator.hasNext()) {
            if (hiddenTabsIterator.next() < tabIndex)
                currentSelection--;
        }
        getTabbedPane().setSelectedIndex(currentSelection);
    }

    public int getSelectedTabIndex() {
        // Inverse of selectTab, with the same walk as removeTab. Example: hidden {0} and GUI 0
        // give memory index 1; with no selection it returns -1.
        int currentSelection = getTabbedPane().getSelectedIndex();
        // Obtener el indice en memoria de la pestaña seleccionada
        int selectedTabHeight = -1;
        int tabHeight = -1;
        while (selectedTabHeight < currentSelection) {
            selectedTabHeight++;
            tabHeight++;

            while (hiddenTabs.contains(tabHeight))
                tabHeight++;
        }
        return tabHeight;
    }

    @Override
    public JComponent getComponent2() {
        // Returning the pane itself means callers place the JTabbedPane directly in their layouts.
        return getTabbedPane();
    }


    /** Other name of addTab2. */
    public int addTab(String title, ComponentPanel panel) {
        return addTab2(title, panel);
    }

    /** Other name of addTab2. */
    public int addPage(String title, ComponentPanel panel) {
        return addTab2(title, panel);
    }

    /** Other name of getSelectedTabIndex. */
    public int getSelectedTab() {
        return getSelectedTabIndex();
    }

    /**
     * Other name of getSelectedTabIndex.
     */
    public int getSelection() {
        return getSelectedTabIndex();
    }

    /** Other names of getSelectedTabIndex, selectTab and removeAllChildren, as the pages of a window. */
    public int getSelectedPage() {
        return getSelectedTabIndex();
    }

    public void setSelectedPage(int tabIndex) {
        selectTab(tabIndex);
    }

    public void clearPages() {
        removeAllChildren();
    }

    /** Adds a tab for the view and returns its index, as the list windows name it. */
    public int setTabTitle(String title, ComponentPanel view) {
        return addTab2(title, view);
    }

    /** Whether the selected tab's check box is checked. */
    public boolean isChecked() {
        // Uses the memory index, so it reads the check box of the tab actually shown even when
        // earlier tabs are hidden.
        return isTabChecked(getSelectedTabIndex());
    }

    /**
     * Shows or hides the strip of tab headers; with the strip hidden only the selected tab's
     * content shows, and tabs are changed from code.
     */
    public void setTabsVisible(boolean visible) {
        if (visible) {
            // A plain basic UI brings back the normal headers after they were hidden.
            getTabbedPane().setUI(new BasicTabbedPaneUI());
            return;
        }
        // Height and width are both zeroed so the strip takes no room whether the headers are on
        // top or at the left.
        getTabbedPane().setUI(new BasicTabbedPaneUI() {
            @Override
            protected int calculateTabAreaHeight(int placement, int runCount, int maxTabHeight) {
                return 0;
            }

            @Override
            protected int calculateTabAreaWidth(int placement, int runCount, int maxTabWidth) {
                return 0;
            }

            @Override
            protected void paintTabArea(java.awt.Graphics g, int placement, int selectedIndex) {
                // The headers take no room, so none are painted either.
                return;
            }
        });
    }

    /** addTab2 with the panel first, as the ledger report calls it. */
    public int addTab2(ComponentPanel panel, String title) {
        return addTab2(title, panel);
    }

    /** Checks or unchecks the selected tab's check box. */
    public void setChecked(boolean checked) {
        // Works on the memory index of the selection, so hidden tabs before it don't shift which
        // check box is set.
        setTabChecked(getSelectedTabIndex(), checked);
    }

    /** Lets the user work the tabs (true) or not. */
    public void setUsable(boolean usable) {
        setEnabled2(usable);
    }

    /** Other name of setCheckedTabs: highlights the tabs holding data or unsaved lines. */
    public void markDirty(Vector indexes) { setCheckedTabs(indexes); }

    /** Other name of setCheckedTabs: an empty vector takes the highlight off every tab. */
    public void setItems(Vector indexes) { setCheckedTabs(indexes); }
}
