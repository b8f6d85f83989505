package com.taltetec.G4100.report;

import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Panel que delega el foco en un panel de resultados
 */
class DelegatingTask extends WatermarkedPanel {
    /** Panel de resultados */
    final ResultGridPanel task;

    /**
     * Constructor
     * @param panel panel de resultados
     */
    DelegatingTask(ResultGridPanel panel) {
        task = panel;
    }

    /** Focalizar */
    @Override
    public void focus() {
        // Forwards focus to the wrapped grid, so the grid gets the focus rather than this panel.
        task.focus();
    }
}
