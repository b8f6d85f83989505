/*
 * Selection callback that copies a chosen id into the result tab of an IncidentView.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.field.BaseField;

class SelectionListener2 extends ActionHandler {
  @Override
  public void onSelect(LongValue id) {
    // Acts only in mode 2, writing into the first control of resultTab; other modes ignore the
    // selection.
    if(panel.mode == 2) ((BaseField) panel.resultTab.getControls().firstElement()).setValue2((Value) id);
  }

  final IncidentView panel;

  SelectionListener2(IncidentView v) {
    panel = v;
  }

}
