/*
 * Whenever the search field loses focus it requests focus again, which keeps arrow, Enter and
 * shortcut keys on the field where ItemKeyAdapter listens.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ItemSelectionFocusAdapter extends FocusAdapter
{
  final ItemSelectionPanel owner;

  ItemSelectionFocusAdapter(ItemSelectionPanel parent)
  {
    owner = parent;
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    owner.searchField.focus();
  }
}
