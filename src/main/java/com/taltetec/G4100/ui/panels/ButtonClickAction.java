/*
 * Swing action that, when fired, programmatically clicks the button wrapped by the given panel's
 * cancelButton.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ButtonClickAction extends AbstractAction {

   final SimpleSalesLinePanel panel;

   ButtonClickAction(SimpleSalesLinePanel p) {
      super();
      panel = p;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      panel.cancelButton.getButton().doClick();
   }
}
