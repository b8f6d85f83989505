/*
 * Holds its owning DocumentProcessor and a ComboField, and passes every focus request on to that
 * combo field.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class DelegatingCommand extends WatermarkedPanel {

  final ComboField action;
  final DocumentProcessor owner;

  DelegatingCommand(DocumentProcessor owner, ComboField action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void focus() {
    action.focus();
  }
}
