/*
 * Works like the plain table key handler, but reads the article key from element 5 of the current
 * row and passes the stored initial value when building a label. F2, F3 or F12 without Shift fill
 * the editor with the returned label; F4 opens the lot matching the key and the editor's text.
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

class TableSearchKeyAdapter extends KeyAdapter {

  final Vector rows;
  final int currentRow;
  /**
   * Fixed when the handler is created and passed on every label request, whatever the editor
   * currently shows.
   */
  final ReferenceValue initialValue;
  final Vector editors;
  final int currentEditor;

  TableSearchKeyAdapter(Vector rows, int currentRow, ReferenceValue initialValue, Vector editors, int currentEditor) {

    super();
    this.rows = rows;
    this.currentRow = currentRow;
    this.initialValue = initialValue;
    this.editors = editors;
    this.currentEditor = currentEditor;
  }

  public void keyReleased(KeyEvent e) {

    // Shift+F12 and all other keys do nothing.
    if (e.getKeyCode() == KeyEvent.VK_F2
      || e.getKeyCode() == KeyEvent.VK_F3
      || (e.getKeyCode() == KeyEvent.VK_F12 && !e.isShiftDown())) {

      String label =
        ArticleLookup.buildLabelWithMatch(
          ((ReferenceValue) ((Vector) rows.elementAt(currentRow)).elementAt(5)).getKey(),
          e,
          initialValue);
      // A null label leaves the editor's text unchanged.
      if (label != null) {
        ((TextFieldPanel) editors.elementAt(currentEditor)).setText(label);
      }
    } else if (e.getKeyCode() == KeyEvent.VK_F4) {
      LongValue lot =
        ArticleLookup.findLotByUsage(
          ((ReferenceValue) ((Vector) rows.elementAt(currentRow)).elementAt(5)).getKey(),
          ((TextFieldPanel) editors.elementAt(currentEditor)).getText(),
          false);

      // Only a lot with a positive id opens in the lot editor.
      if (lot != null && lot.getLong() > 0) {
        MenuActions.showRecordEditorFor(Lot.getInstance(), lot);
      }
    }
  }
}
