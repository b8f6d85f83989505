/*
 * Base for refreshable screens: subclasses supply refresh, state updates and the content panel,
 * while this class keeps a help topic id, the locked and active flags and an F5 binding. setLocked
 * and setActive store their flag first and then call updateState, so the subclass sees the new
 * value.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.ui.panels.ChartToolBar;

import javax.swing.KeyStroke;

public abstract class RefreshablePanel implements com.taltetec.G4100.support.callbacks.CloseGuard {
    private int helpId;
    ChartToolBar owner;

    public RefreshablePanel(int helpId) {
        this.helpId = helpId;
    }

    public abstract void refresh();

    public abstract void setDirty(boolean dirty);

    public abstract void setIndex(int index);

    public abstract void updateState();

    public abstract com.taltetec.G4100.ui.panels.WatermarkedPanel getContentPanel();

    public void showHelp() {
        com.taltetec.G4100.report.MenuActions.showHelpForTopic(this.helpId);
    }

    public void registerF5() {
        RefreshKeyAction refreshKeyAction = new RefreshKeyAction(this);
        String str = "F5";
        KeyStroke keyStrokeF5 = KeyStroke.getKeyStroke("F5");
        // The input map and the action map share the string "F5" as key, which is what links the
        // keystroke to the action. Both go on the content panel, so getContentPanel() must already
        // return it.
        getContentPanel().getPanel().getInputMap(1).put(keyStrokeF5, str);
        getContentPanel().getPanel().getActionMap().put(str, refreshKeyAction);
    }

    boolean locked = false;

    public void setLocked(boolean lock) {
        this.locked = lock;
        updateState();
    }

    boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
        updateState();
    }

    @Override
    public boolean permitirCerrar(boolean forzar) {
        // Suelta la referencia que guarda la barra antes de cerrar
        if (owner != null) owner.refreshThread = null;
        // Closing is never refused, whatever forzar is.
        return true;
    }
}
