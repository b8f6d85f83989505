package com.taltetec.G4100.views;

import com.taltetec.G4100.catalog.LiderpapelFeedImporter;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Section;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Imports a LiderPapel orders CSV as purchase delivery notes (one per order, in the default
 * purchase series, asking for the supplier), then opens the note, or lists them when there are
 * several.
 */
class LiderPapelImportThread extends PurchaseFileImportThread
{
    LiderPapelImportThread(DocumentDetailPanel owner, String name, File file, ProgressDialog progress)
    {
        super(owner, name, file, progress);
    }

    @Override
    boolean importText(String text)
    {
        Vector notes = LiderpapelFeedImporter.importOrdersCsv(text, null, null, true, new HashMap());
        if (notes == null) return false;
        if (notes.size() == 1) {
            SwingUtilities.invokeLater(() -> owner.openRecord((LongValue) notes.firstElement()));
        } else if (notes.size() > 1) {
            Vector conditions = new Vector<FilterNode>();
            conditions.add(new FilterNode(new FilterCondition(owner.source.getPrimaryField()), notes));
            MenuActions.showListing((Section) owner.source, conditions);
        }
        return true;
    }
}
