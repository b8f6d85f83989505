package com.taltetec.G4100.editor;

import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class WeightPanel extends WatermarkedPanel
{
    WeightPanel(UnitSwitchKeyListener p, DecimalField v)
    {
        parent=p;
        value=v;
    }

    /**
     * Every time the panel is shown, the gross field is cleared and activated for input.
     */
    @Override
    public void onShown()
    {
        value.reset();
        value.onActivate();
    }

    final DecimalField value;
    final UnitSwitchKeyListener parent;
}
