/*
 * Panel whose focus resets the first control of its group. That control must exist and be a
 * BaseField. The owning importer is kept as a field.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class FirstItemTask extends WatermarkedPanel {
    final GenericImporter owner;
final BasePanel group;
    FirstItemTask(GenericImporter owner, BasePanel group) {
        this.owner = owner;
this.group = group;
    }
    @Override
    public void focus() {
((BaseField) group.getControls().firstElement()).reset(); }
}
