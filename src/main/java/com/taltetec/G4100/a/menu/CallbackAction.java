package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Taking focus passes it to the wrapped radio-button command. The owner table is kept alongside it.
 */
class CallbackAction extends WatermarkedPanel {
    
    CallbackAction(SortableTable owner, RadioButtonField command) {
        this.owner = owner;
        this.command = command;
    }
    final SortableTable owner;
    final RadioButtonField command;

    //----------------------------------------------------------------------------------------------
    @Override
    public void focus() {
        command.focus();
    }

}
