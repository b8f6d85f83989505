/*
 * Lays out a search screen as a single grid bag column: a SearchToolBar on top, a text field below
 * it, and the caller's content beneath. The content is either a split with a header-over-list
 * panel on the left and a preview on the right, or a single detail panel. The same ActionListener
 * drives the toolbar and, when useF8 is set, an F8 key binding whose action writes -1 to
 * selectionBar.mode before calling it. getText and getSelectedIndex expose the field's text and
 * the bar's mode.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class SearchDetailPanel extends WatermarkedPanel
{
  public TextFieldPanel searchField;
  /**
   * This field is public and is read by DetailF8Action and F8ShortcutAction, which set its mode
   * field directly.
   */
  public SearchToolBar selectionBar;
  SplitPanel splitPane;
  WatermarkedPanel detailPanel;

  /**
   * Creates a search panel with two stacked panels on the left of a split and a preview panel on the right
   */
  public SearchDetailPanel(WatermarkedPanel headerPanel, WatermarkedPanel listPanel,
      WatermarkedPanel previewPanel, ActionListener listener, boolean useF8)
  {
    super();

    this.setLayout2(new GridBagLayout());

    // Add selection bar at top
    selectionBar = new SearchToolBar(listener, true, useF8, null);
    this.addChild(selectionBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    searchField = new TextFieldPanel(0);
    this.addChild(searchField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    detailPanel = new WatermarkedPanel();
    detailPanel.setLayout2(new GridBagLayout());

    // The header keeps its natural height (weighty 0) while the list gets weighty 1, so any extra
    // height in the left pane goes to the list.
    detailPanel.addChild(headerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));
    detailPanel.addChild(listPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    splitPane = new SplitPanel(1);
    splitPane.setLeftComponent2(detailPanel);
    splitPane.setRightComponent2(previewPanel);

    this.addChild(splitPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, F8 fires whenever focus is anywhere inside this
    // panel. The string "F8" serves as both the input-map key and the action-map key, so the two
    // puts must use the same value.
    if (useF8)
    {
      DetailF8Action f8Action = new DetailF8Action(this, listener);

      String key = "F8";
      KeyStroke f8Key = KeyStroke.getKeyStroke(key);
      this.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f8Key,
          key);
      this.getPanel().getActionMap().put(key, f8Action);
    }
  }

  /**
   * Creates a search panel with just a detail panel (no preview)
   */
  public SearchDetailPanel(WatermarkedPanel detailPanel, ActionListener listener, boolean useF8)
  {
    super();

    this.setLayout2(new GridBagLayout());

    // Add selection bar at top (spans 2 columns)
    selectionBar = new SearchToolBar(listener, true, useF8, null);
    this.addChild(selectionBar, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    searchField = new TextFieldPanel(0);
    this.addChild(searchField, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    // The detail panel takes weights of 1.0 in both directions, so it absorbs all the space left
    // below the search field.
    this.addChild(detailPanel, new GridBagConstraints(0, 2, 1, 2, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.BOTH,
        new Insets(2, 2, 2, 2), 0, 0));

    if (useF8)
    {
      // This is the same binding as in the split constructor, with F8ShortcutAction in place of
      // DetailF8Action.
      F8ShortcutAction f8Action = new F8ShortcutAction(this, listener);

      String key = "F8";
      KeyStroke f8Key = KeyStroke.getKeyStroke(key);
      this.getPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(f8Key,
          key);
      this.getPanel().getActionMap().put(key, f8Action);
    }
  }

  public String getText()
  {
    return searchField.getText5();
  }

  /**
   * Returns the bar's mode; the F8 actions write -1 to selectionBar.mode before calling the
   * listener.
   */
  public int getSelectedIndex()
  {
    return selectionBar.getMode();
  }
}
