/*
 * A watermarked panel bound to one formula number field; its focus call resets that field instead
 * of running the inherited focus behaviour.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ExecuteAction extends WatermarkedPanel {
    final ActionMenu outer;
    final FormulaNumberField field;

    ExecuteAction(ActionMenu menu, FormulaNumberField numberField) {
        super();
        outer = menu;
        field = numberField;
    }

    @Override
    public void focus() {
        field.reset();
    }
}
