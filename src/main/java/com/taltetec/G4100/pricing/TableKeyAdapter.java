/*
 * Handles function keys on one editor of a table row, taking the article key from element 4 of
 * that row. F2, F3 or F12 without Shift write a label built for that key into the editor, if one
 * is returned; F4 looks up a lot from the key and the editor's text and opens its record.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.LongValue;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class TableKeyAdapter extends KeyAdapter {

  final Vector rows;
  final int currentRow;
  final Vector editors;
  final int currentEditor;

  TableKeyAdapter(Vector rows, int currentRow, Vector editors, int currentEditor) {

    super();
    this.rows = rows;
    this.currentRow = currentRow;
    this.editors = editors;
    this.currentEditor = currentEditor;
  }

  public void keyReleased(KeyEvent e) {

    // Shift+F12 and every other key are ignored.
    if (e.getKeyCode() == KeyEvent.VK_F2
      || e.getKeyCode() == KeyEvent.VK_F3
      || (e.getKeyCode() == KeyEvent.VK_F12 && !e.isShiftDown())) {

      String label =
        ArticleLookup.buildLabelWithKey(
          ((ReferenceValue) ((Vector) rows.elementAt(currentRow)).elementAt(4)).getKey(),
          e);
      if (label != null) {
        ((TextFieldPanel) editors.elementAt(currentEditor)).setText(label);
      }
    } else if (e.getKeyCode() == KeyEvent.VK_F4) {
      LongValue lot =
        ArticleLookup.findLotByUsage(
          ((ReferenceValue) ((Vector) rows.elementAt(currentRow)).elementAt(4)).getKey(),
          ((TextFieldPanel) editors.elementAt(currentEditor)).getText(),
          false);

      // A null lot or an id of zero or below opens nothing.
      if (lot != null && lot.getLong() > 0) {
        MenuActions.showRecordEditorFor(Lot.getInstance(), lot);
      }
    }
  }
}
