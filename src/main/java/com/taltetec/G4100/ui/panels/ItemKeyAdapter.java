/*
 * Handles keys typed in ItemSelectionPanel's search field. The arrow keys move and redraw the
 * result table's selection, and Enter turns the selected row into the owner's selected
 * ReferenceValue. Enter (with a row selected), Escape, F3 and F8 each end the search through
 * AccountSearch.close, and every result is written into the owner before close is called.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;

class ItemKeyAdapter extends KeyAdapter
{
  final ItemSelectionPanel owner;
  final AccountSearch listener;
  /**
   * These hold the panel's constructor flags: F3 is honoured only when useAdd is false, and F8
   * only when useNATransactions is true.
   */
  final boolean useNATransactions, useAdd;

  ItemKeyAdapter(ItemSelectionPanel parent, AccountSearch l, boolean canAddOrSearch,
      boolean showAllTransactionsOption)
  {
    owner = parent;
    listener = l;
    useAdd = canAddOrSearch;
    useNATransactions = showAllTransactionsOption;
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
      // Enter with no selected row does nothing, so the dialog stays open.
      if (owner.resultList.getSelectedRowValues() != null)
      {
        Vector r = owner.resultList.getSelectedRowValues();

        if (r != null)
        {
          // The row layout decides where the text comes from. For [id, number, x, text] it is
          // column 3, for [id, number, text] it is column 2, and for [id, text] the number is 0
          // and the text is column 1. The size check short-circuits before elementAt(3) is read on
          // three-column rows.
          if (r.elementAt(1) instanceof NumericValue)
          {
            if (r.size() != 3 && r.elementAt(3) instanceof TextValue)
            {
              owner.selected = new ReferenceValue((LongValue) r.elementAt(0),
                  (NumericValue) r.elementAt(1), (TextValue) r.elementAt(3));

            }
            else
            {
              owner.selected = new ReferenceValue((LongValue) r.elementAt(0),
                  (NumericValue) r.elementAt(1), (TextValue) r.elementAt(2));
            }
          }
          else
          {
            owner.selected = new ReferenceValue((LongValue) r.elementAt(0), new NumericValue(0L),
                (TextValue) r.elementAt(1));
          }

          listener.close();
        }
      }
    }
    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      listener.close();
    }
    else if (e.getKeyCode() == KeyEvent.VK_F3 && !useAdd)
    {
      // F3 and F8 set only an id, -3 or -1, with a null number and text, so callers must check the
      // id before using the other parts.
      owner.selected = new ReferenceValue(new LongValue(-3L), null, null);
      listener.close();
    }
    else if (e.getKeyCode() == KeyEvent.VK_F8 && useNATransactions)
    {
      owner.selected = new ReferenceValue(new LongValue(-1L), null, null);
      listener.close();
    }
  }
}
