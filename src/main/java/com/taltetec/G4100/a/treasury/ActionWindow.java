/*
 * Abstract base for a window shown through a WatermarkedPanel, whose state setters and refresh are
 * supplied by subclasses. The base class handles closing and binds F5 to a refresh action.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import javax.swing.KeyStroke;

public abstract class ActionWindow implements com.taltetec.G4100.support.callbacks.CloseGuard {
    private int windowId;

    public abstract WatermarkedPanel getPanel();

    protected com.taltetec.G4100.ui.panels.ChartToolBar2 owner;

    @Override
    public boolean permitirCerrar(boolean i) {
        if (owner != null)
            owner.worker = null;
        return true;
    }

    public ActionWindow(int w) {
        windowId = w;
    }

    public void bindF5() {
        final com.taltetec.G4100.a.treasury.RefreshAction2 action = new com.taltetec.G4100.a.treasury.RefreshAction2(this);
        final String c = "F5";
        KeyStroke k = KeyStroke.getKeyStroke(c);
        // The same "F5" string is the keystroke spec and the action key that ties the input map to
        // the action map; Swing's input map 1 fires while focus is inside the panel.
        getPanel().getPanel().getInputMap(1).put(k, c);
        getPanel().getPanel().getActionMap().put(c, action);
    }

    public void closeWindow() {
        MenuActions.closePanel(getPanel());
    }

    public abstract void setEnabled(boolean i);

    public abstract void setVisible(boolean i);

    public abstract void setSource(com.taltetec.G4100.ui.panels.ComponentPanel i);

    public abstract void setMode(int m);

    public abstract void setReadOnly(boolean i);

    public abstract void refresh();
}
