/*
 * Builds a single-column pick list for ProductSearch: a search field above a result table, fixed
 * at 400 pixels wide and 500 scaled high. A double-click, or Enter on the field, stores the
 * selected row's first value in selected and closes the search. Callers fill the table with
 * setItems and read the choice with getSelected.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import com.taltetec.G4100.search.ProductSearch;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.theme.ThemeManager;

public class SearchListPanel extends WatermarkedPanel
{
  public TextFieldPanel searchField = new TextFieldPanel(0);
  DataTablePanel2 resultList;
  Vector items;
  Value selected;

  public SearchListPanel(ProductSearch model, String column)
  {
    super();

    searchField.addKeyListener7(new SearchListKeyAdapter(this, model));

    searchField.addFocusListener5(new SearchListFocusAdapter(this));

    // There is one column, headed by the caller's text, and index 0 is the only column the table
    // can sort on.
    Vector cols = new Vector();
    cols.add(column);

    resultList = new DataTablePanel2(cols, 0);
    resultList.addDoubleClickListener((row, col) -> {
      Vector r = resultList.getSelectedRowValues();

      if (r != null)
      {
        selected = (Value) r.get(0);

        model.close();
      }

    });

    setLayout2(new GridBagLayout());

    addChild(searchField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

    addChild(resultList, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));

    // Fixed panel size with scaled height
    this.getPanel().setPreferredSize(new Dimension(400, ThemeManager.scale(500)));
    // Minimum, maximum and current size match the preferred size, so the panel stays fixed
    // wherever layouts honour them.
    this.getPanel().setMinimumSize(new Dimension(400, ThemeManager.scale(500)));
    this.getPanel().setMaximumSize(new Dimension(400, ThemeManager.scale(500)));
    this.getPanel().setSize(new Dimension(400, ThemeManager.scale(500)));
  }

  /**
   * Returns null until a row is chosen by Enter or a double-click.
   */
  public Value getSelected()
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
}
