/*
 * A data table panel built from pages, a count and a refresh listener. When its work completes, it
 * passes the owner table's title to the exportable-file save dialog and shows a success message if
 * the save returns a result.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import java.awt.event.ActionListener;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
class CompletionNotifier extends DataTablePanel2 {

    //----------------------------------------------------------------------------------------------
    CompletionNotifier(SortableTable owner, Vector pages, int todo, ActionListener refresher) {
        super(pages, todo, refresher);
        this.owner = owner;
    }
    final SortableTable owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCompleted() {
        String title =owner.getTitle();
        // With no title, no save is attempted and no message is shown.
        if (title!=null) {
            // The success message is shown only when the save call returns non-null, so a null
            // result ends the method silently.
            if (FileDialogs.saveExportable("", new TextValue(title))!=null) {
                Dialogs.showInfo(Messages.get("completadoConExito"));
            }
        }
    }
    
}
