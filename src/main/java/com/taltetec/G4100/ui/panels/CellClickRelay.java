/*
 * Forwards a drop on one grid cell to the grid's click listeners. It reports the cell's fixed
 * column and row rather than the drop point, so drops and button clicks reach listeners in the
 * same form.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Point;
import java.util.Vector;

import com.taltetec.G4100.support.callbacks.PointHandler;

class CellClickRelay extends PointHandler {
   final int column;
   final int row;
   final CellGridPanel grid;

   CellClickRelay(CellGridPanel grid, int column, int row) {
      this.grid = grid;
      this.column = column;
      this.row = row;
   }

   @Override
   public void handle(Object source, Point p) {
      for (PointHandler handler : (Vector<PointHandler>) this.grid.clickListeners) {
         handler.handle(source, new Point(this.column, this.row));
      }
   }
}
