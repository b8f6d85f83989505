/*
 * Shows a help label with the given title above the component returned by the body's
 * createUpdateTask, and adds no controls.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class InfoPanel extends BasePanel {

    public InfoPanel(String title, TicketLinesBase body) {

        labels.add(new HelpLabel(title));

        components.add(body.createUpdateTask());
    }
}
