/*
 * F8 action for the detail-only SearchDetailPanel constructor: it writes -1 to the selection bar's
 * mode before calling the listener with a null event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class F8ShortcutAction extends AbstractAction
{
  final SearchDetailPanel owner;
  final ActionListener listener;

  F8ShortcutAction(SearchDetailPanel parent, ActionListener l)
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
