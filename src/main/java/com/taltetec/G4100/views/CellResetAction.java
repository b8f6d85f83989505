/*
 * Watermarked panel whose focus callback moves no focus; instead each call resets the wrapped
 * editable cell, so focusing this panel triggers that cell's reset.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class CellResetAction extends WatermarkedPanel {
    final ContextMenu owner;
    final EditableCell editableCell;

    CellResetAction(ContextMenu owner, EditableCell editableCell) {
        this.owner = owner;
        this.editableCell = editableCell;
    }

    @Override
    public void focus() {
        editableCell.reset();
    }
}
