/*
 * Key listener that sends the contact dialog when Enter is pressed with Control held down.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CtrlEnterKeyListener extends KeyAdapter
{
  final ContactDialog panel;

  CtrlEnterKeyListener(ContactDialog panel)
  {
    this.panel=panel;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode()==KeyEvent.VK_ENTER && e.isControlDown()) panel.send();
  }
}
