/*
 * A weighing dialog panel that, when asked to focus, resets the gross weight field and then
 * activates it for input.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class WeightPanel extends WatermarkedPanel
{
    WeightPanel(UnitSwitchKeyListener p, DecimalEntryField v)
    {
        parent=p;
        value=v;
    }

    @Override
    public void focus()
    {
        value.reset();
        value.onActivate();
    }

    final DecimalEntryField value;
    final UnitSwitchKeyListener parent;
}
