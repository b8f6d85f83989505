/*
 * Stacks a SearchToolBar, the caller's ResultTabsPanel and a content panel in one grid bag column.
 * When useF8 is set, it binds F8 anywhere inside the panel to FormF8Action, which sets the bar's
 * mode to -1 and calls the same listener the toolbar uses.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.theme.ThemeManager;

public class SearchFormPanel extends WatermarkedPanel
{
  public SearchToolBar selectionBar;

  public SearchFormPanel(RecordSearchDialog model, ResultTabsPanel selectionTab,
      WatermarkedPanel contentPanel, ActionListener listener, boolean useF8)
  {
    super();

    this.setLayout2(new GridBagLayout());

    // With tabs: add selection bar and tabs
    selectionBar = new SearchToolBar(listener, true, useF8, null);
    this.addChild(selectionBar, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    this.addChild(selectionTab, new GridBagConstraints(0, 1, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        ThemeManager.smallInsets, 0, 0));

    // Only the content panel has weighty 1.0, so it takes all the extra height while the bar and
    // tabs keep their natural height.
    this.addChild(contentPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        ThemeManager.smallInsets, 0, 0));

    if (useF8)
    {
      FormF8Action f8Action = new FormF8Action(this, listener);

      String key = "F8";
      KeyStroke f8Key = KeyStroke.getKeyStroke(key);
      this.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f8Key,
          key);
      this.getPanel().getActionMap().put(key, f8Action);
    }
  }

  public int getSelectedIndex()
  {
    return selectionBar.getMode();
  }

  /**
   * Hides the bar's search and new buttons; no selection or mode is changed.
   */
  public void clearSelection()
  {
    selectionBar.searchButton.setVisible2(false);
    selectionBar.newButton.setVisible2(false);
  }
}
