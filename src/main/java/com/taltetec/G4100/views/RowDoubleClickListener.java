/*
 * Mouse listener that opens the color table's record editor for the item's productId on a double
 * click; single clicks do nothing.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.model.CellStyle2;
import com.taltetec.G4100.tables.TableColorTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowDoubleClickListener extends MouseAdapter {
    final ContextMenu owner;
    final CellStyle2 item;

    RowDoubleClickListener(ContextMenu owner,CellStyle2 item) {
        this.owner=owner;
        this.item = item;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        // Any count above one qualifies, so a triple click also opens the editor.
        if (mouseEvent.getClickCount()>1) {
            MenuActions.showRecordEditorFor(TableColorTable.getInstance(), item.productId);
        }
    }
}
