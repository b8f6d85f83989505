/*
 * Action listener that asks the toolbar's controller to show its sign dialog, passing no listener
 * and no value.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListener implements ActionListener {
   final MainToolbar owner;
   ClearListener(MainToolbar _owner) {owner = _owner;}

   @Override
   public void actionPerformed (ActionEvent ev) {owner.controller.showSignDialog((ActionListener) null, (LongValue) null);}

}
