/*
 * Pairs a help label built from the setting with a SelectorField bound to it, and shows the
 * field's component as this row's only component.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.field.SelectorField;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class SimplePanel extends BasePanel {

    public SimplePanel(Setting settings) {

        labels.add(new HelpLabel(settings));

        controls.add(new SelectorField(settings));

        components.add(controls.lastElement().getComponent());
    }
}
