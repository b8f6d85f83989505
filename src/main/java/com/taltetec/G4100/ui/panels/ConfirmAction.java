/*
 * Swing action that runs the callback only after the contact dialog confirms discarding its
 * content.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConfirmAction extends AbstractAction
{
  final ContactDialog panel;
  final PointHandler callback;

  ConfirmAction(ContactDialog panel,PointHandler callback)
  {
    this.panel=panel;
    this.callback=callback;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // If confirmation is refused, nothing happens; otherwise the handler gets 0 and null.
    if (panel.confirmDiscard()) callback.handle(0,null);
  }
}
