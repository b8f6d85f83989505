/*
 * Builds a pick-one dialog body for AccountSearch: a search toolbar, a text field and a result
 * table stacked in a grid bag. Keys on the field go to ItemKeyAdapter. A double-click or Enter
 * stores the chosen row in selected as a ReferenceValue, while toolbar actions with a negative
 * mode store only that mode as the id; each path then calls model.close(). The owner reads the
 * outcome through getSelected and supplies rows through setItems.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JToggleButton;

import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;

public class ItemSelectionPanel extends WatermarkedPanel
{
  public TextFieldPanel searchField;

  DataTablePanel2 resultList;
  ReferenceValue selected = null;
  SearchToolBar selectionBar;
  Vector items;

  public ItemSelectionPanel(AccountSearch model, Vector columnNames, boolean useAdd,
      boolean useNATransactions, int width, boolean showNumber)
  {
    super();

    searchField = new TextFieldPanel(0);
    searchField.addKeyListener7(new ItemKeyAdapter(this, model, useAdd, useNATransactions));
    
    // The sort column defaults to the last column, and four columns with showNumber use column 2
    // instead. For example, 3 columns give 2, 4 columns with showNumber give 2, and 4 columns
    // without it give 3.
    int sortColumn = columnNames.size() - 1;
    
    if (columnNames.size() == 4 && showNumber)
    {
      sortColumn = 2;
    }

    searchField.addFocusListener5(new ItemSelectionFocusAdapter(this));

    resultList = new DataTablePanel2(columnNames, sortColumn);
    // Column 0 holds the LongValue id and is never shown; with four columns and no showNumber,
    // number column 1 is hidden as well.
    resultList.setHiddenColumn(0);
    
    if (columnNames.size() == 4 && !showNumber)
    {
      resultList.setHiddenColumn(1);
    }

    // Uses the same row-to-ReferenceValue mapping as the Enter branch in ItemKeyAdapter; a
    // double-click with no selected row leaves the dialog open.
    resultList.addDoubleClickListener((row, col) -> {
      Vector r = resultList.getSelectedRowValues();

      if (r != null)
      {
        if (r.elementAt(1) instanceof NumericValue)
        {
          if (r.size() != 3 && r.elementAt(3) instanceof TextValue)
          {
            selected = new ReferenceValue((LongValue) r.elementAt(0), (NumericValue) r.elementAt(1),
                (TextValue) r.elementAt(3));
          }
          else
          {
            selected = new ReferenceValue((LongValue) r.elementAt(0), (NumericValue) r.elementAt(1),
                (TextValue) r.elementAt(2));

          }
        }
        else
        {
          selected = new ReferenceValue((LongValue) r.elementAt(0), new NumericValue(0L),
              (TextValue) r.elementAt(1));

        }

        model.close();
      }

    });

    setLayout2(new GridBagLayout());

    // Only a negative bar mode ends the search here. The mode itself becomes the id, in the same
    // id-only form that F3 and F8 produce.
    ActionListener listener = e -> {
      if (selectionBar.getMode() < 0)
      {
        selected = new ReferenceValue(new LongValue(selectionBar.getMode()), null, null);
        model.close();
      }
    };

    boolean showFilter = !useAdd && useNATransactions;

    selectionBar = new SearchToolBar(listener, !useAdd, showFilter, e -> {
      
      // Clearing the field before model.refresh() makes the refresh run with empty search text
      // whenever the favorites toggle is switched on. The event source must be a JToggleButton for
      // the cast to succeed.
      JToggleButton favoritesButton = (JToggleButton) e.getSource();

      if (favoritesButton.isSelected())
      {
        searchField.setText7("");
      }

      model.refresh();
    });
    addChild(selectionBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));

    addChild(searchField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

    addChild(resultList, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        ThemeManager.smallInsets, 0, 0));
    
    // Width comes from the caller and height is 500 scaled. Preferred, minimum, maximum and
    // current size are set alike, so layouts that honour them keep the panel fixed.
    this.getPanel().setPreferredSize(new Dimension(width, ThemeManager.scale(500)));
    this.getPanel().setMinimumSize(new Dimension(width, ThemeManager.scale(500)));
    this.getPanel().setMaximumSize(new Dimension(width, ThemeManager.scale(500)));
    this.getPanel().setSize(new Dimension(width, ThemeManager.scale(500)));
  }

  /**
   * Returns null if the dialog closed by Escape before anything was chosen; setItems does not
   * reset it.
   */
  public ReferenceValue getSelected()
  {
    return selected;
  }

  public void setItems(Vector items)
  {
    this.items = items;

    resultList.setData(items, -1, 0);
  }

  public String getText()
  {
    return searchField.getText5();
  }

  public void setFilterEnabled(boolean applyCurrentAssigned)
  {
    selectionBar.favoritesButton.setSelected3(applyCurrentAssigned);
  }

  public boolean isFilterEnabled()
  {
    return selectionBar.favoritesButton.isSelected3();
  }
}
