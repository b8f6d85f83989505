/*
 * Shows a grid of item buttons and turns clicks, and optionally drops, into Point(column, row)
 * notifications for every registered listener. The constructor builds the buttons once and stores
 * them in cells, a vector of rows that each hold a vector of buttons, so
 * cells.elementAt(y).elementAt(x) is column x, row y. populate then fills captions and images from
 * arrays indexed [column][row]. When a flavor is given, it also wires drop targets through
 * CellClickRelay and drag sources for the cells that have a transferable.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.transfer.ImageTransferable;

public class CellGridPanel extends WatermarkedPanel {
   Vector clickListeners;
   int columns;
   int rows;
   Vector cells;

   public CellGridPanel(int columns, int rows) {
      this.clickListeners = new Vector();
      this.cells = new Vector();
      this.columns = columns;
      this.rows = rows;
      // GridLayout takes rows before columns and fills itself row by row, which matches the order
      // the buttons are added below.
      this.setPanelLayout(new GridLayout(rows, columns, 2, 2));

      for(int y = 0; y < rows; ++y) {
         this.cells.add(new Vector());

         for(int x = 0; x < columns; ++x) {
            ((Vector)this.cells.lastElement()).add(new ItemButton());
            final int finalX = x;
            final int finalY = y;
            ((ItemButton)((Vector)this.cells.lastElement()).lastElement())
               .addActionListener7((e) -> {
                  for (PointHandler handler : (Vector<PointHandler>) this.clickListeners) {
                     // A click passes a null source, while a drop relayed by CellClickRelay passes
                     // the drop's source.
                     handler.handle(null, new Point(finalX, finalY));
                  }
               });
            this.addChild((ComponentPanel)((Vector)this.cells.lastElement()).lastElement());
         }
      }

   }

   /**
    * All four arrays must be at least columns by rows, in [column][row] order. transferables is
    * read only when df is non-null, so it may be null otherwise, and a null caption is shown as an
    * empty string.
    */
   public void populate(ImageValue[][] images, String[][] captions, ImageTransferable[][] transferables, DataFlavor df) {
      for(int y = 0; y < this.rows; ++y) {
         final int finalY = y;

         for(int x = 0; x < this.columns; ++x) {
            final int finalX = x;
            String caption = "";
            if (captions[x][y] != null) {
               caption = captions[x][y];
            }

            ((ItemButton)((Vector)this.cells.elementAt(y)).elementAt(x)).setText9(caption);
            ((ItemButton)((Vector)this.cells.elementAt(y)).elementAt(x)).setItem(images[x][y]);
            if (df != null) {
               DragSupport.enableDrop((ComponentPanel)((Vector)this.cells.elementAt(y)).elementAt(x),
                     new CellClickRelay(this, finalX, finalY), new DataFlavor[]{df});
               // Only cells with a transferable become drag sources. The transferable is kept in
               // the button's tag for the drag code to pick up.
               if (transferables[x][y] != null) {
                  ((ItemButton)((Vector)this.cells.elementAt(y)).elementAt(x)).tag = transferables[x][y];
                  DragSupport.enableDrag((ComponentPanel)((Vector)this.cells.elementAt(y)).elementAt(x));
               }
            }
         }
      }

   }

   public void addClickListener(PointHandler ph) {
      this.clickListeners.add(ph);
   }
}
