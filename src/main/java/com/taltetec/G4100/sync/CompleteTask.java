/*
 * Panel that resets its integer field whenever it takes focus; it also keeps the importer passed
 * in as its owner.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CompleteTask extends WatermarkedPanel {
    final GenericImporter owner;
final IntegerField command;
    CompleteTask(GenericImporter owner, IntegerField command) {
        this.owner = owner;
this.command = command;
    }
    @Override
    public void focus() {
command.reset(); }
}
