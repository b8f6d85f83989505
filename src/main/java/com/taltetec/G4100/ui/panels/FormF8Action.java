/*
 * F8 action for SearchFormPanel: it sets the selection bar's mode to -1, then calls the listener,
 * which receives null instead of the key event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class FormF8Action extends AbstractAction
{
  final SearchFormPanel owner;
  final ActionListener listener;

  FormF8Action(SearchFormPanel parent, ActionListener l)
  {
    owner = parent;
    listener = l;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.selectionBar.mode = -1;
    listener.actionPerformed(null);
  }
}
