package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.CalendarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Fila de filtro sin texto de etiqueta que muestra el panel recibido.
 */
public class EmptyFilter extends BasePanel {

    public EmptyFilter(CalendarPanel filter) {

        // Every panel here adds exactly one label, and this empty one keeps that count for this
        // row.
        labels.add(new HelpLabel(""));
        components.add(filter.getPanel());

    }

}
