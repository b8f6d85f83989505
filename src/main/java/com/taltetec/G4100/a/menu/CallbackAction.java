package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Running this panel fires the wrapped radio-button command. The owner table is kept alongside it.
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
    public void run() {
        command.fire();
    }

}
