/*
 * A watermarked panel whose focus() passes focus straight to the wrapped password field, so
 * focusing the panel puts input into that field.
 */
package com.taltetec.G4100.sales;

import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class DelegatingAction extends WatermarkedPanel {
    final PasswordField target;
    final PosScreen owner;
    DelegatingAction(PosScreen owner, PasswordField v){ this.owner = owner; target = v; }
    @Override
    public void focus(){ target.focus(); }
}
