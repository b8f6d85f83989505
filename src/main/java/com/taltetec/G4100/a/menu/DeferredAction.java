package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

//--------------------------------------------------------------------------------------------------
class DeferredAction extends WatermarkedPanel {

    DeferredAction(TablePanel owner, RadioButtonField command) {
        this.owner = owner;
        this.command = command;
    }
    final TablePanel owner;
    final RadioButtonField command;
    
    //----------------------------------------------------------------------------------------------
    @Override
    public void focus() {
        // This matches CallbackAction, but for a TablePanel owner: taking focus passes it to the wrapped
        // command.
        command.focus();
    }

}
