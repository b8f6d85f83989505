/*
 * Panel that hands its focus on to its text field panel and keeps a reference to the importer that
 * owns it.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class RefreshTask extends WatermarkedPanel {
    final GenericImporter owner;
final TextFieldPanel action;
    RefreshTask(GenericImporter owner, TextFieldPanel action) {
        this.owner = owner;
this.action = action;
    }
    @Override
    public void focus() {
action.focus(); }
}
