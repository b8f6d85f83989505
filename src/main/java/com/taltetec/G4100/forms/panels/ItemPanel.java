/*
 * Pairs a help label built from the setting's label with a ListComboField bound to the setting,
 * and shows that field's component.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.field.ListComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class ItemPanel extends BasePanel {

    public ItemPanel(Setting setting) {

        labels.add(new HelpLabel(setting.label));

        controls.add(new ListComboField(setting));

        components.add(controls.lastElement().getComponent());
    }
}
