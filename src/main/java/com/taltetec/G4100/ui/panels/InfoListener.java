/*
 * Action listener that calls generateCertificates on the toolbar's controller for every action.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfoListener implements ActionListener {
   final MainToolbar owner;
   InfoListener(MainToolbar _owner) {owner = _owner;}

   @Override
   public void actionPerformed (ActionEvent ev) {owner.controller.generateCertificates();}

}
