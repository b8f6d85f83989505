/*
 * Holds its owning ActionMenu and a ResultGridPanel, and passes every focus request on to that
 * grid panel.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class DelegatingAction extends WatermarkedPanel {

  final ResultGridPanel action;
  final ActionMenu owner;

  DelegatingAction(ActionMenu owner, ResultGridPanel action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public void focus() {
    action.focus();
  }
}
