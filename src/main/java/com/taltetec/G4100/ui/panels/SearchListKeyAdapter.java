/*
 * Handles keys on SearchListPanel's search field. The arrow keys move and redraw the table
 * selection, Enter stores column 0 of the selected row as the owner's selected Value and closes
 * the ProductSearch, and Escape closes it.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import com.taltetec.G4100.search.ProductSearch;
import com.taltetec.G4100.datetime.Value;

class SearchListKeyAdapter extends KeyAdapter
{
  final SearchListPanel owner;
  final ProductSearch listener;

  SearchListKeyAdapter(SearchListPanel parent, ProductSearch l)
  {
    owner = parent;
    listener = l;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_DOWN)
    {
      owner.resultList.selectNext();
      owner.resultList.refresh();
    }
    else if (e.getKeyCode() == KeyEvent.VK_UP)
    {
      owner.resultList.selectPrevious();

      owner.resultList.refresh();
    }
    else if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // With no selected row, Enter does nothing and the search stays open.
      if (owner.resultList.getSelectedRowValues() != null)
      {
        Vector r = owner.resultList.getSelectedRowValues();
        if (r != null)
        {
          owner.selected = (Value) r.get(0);

          listener.close();
        }
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      // Escape leaves selected untouched, so getSelected still returns null unless a row was
      // picked earlier.
      listener.close();
    }
  }
}
