/*
 * Holds the tile store being edited, its grid view, its properties panel, and the selection and
 * drag state that ShapeMouseHandler reads and writes. On a press the handler uses handleAt to test
 * for a resize band on the selected shape and shapeAt to find the shape under the cursor. The
 * properties panel mirrors document.selected. save copies pending form edits into the selected
 * tile before the store is written.
 */
package com.taltetec.G4100.editor2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.tiles2.ColoredTile;
import com.taltetec.G4100.core.tiles2.Tile;
import com.taltetec.G4100.core.tiles2.TileStore;
import com.taltetec.G4100.ui.panels.ListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Collections;

public class ShapeEditor {

    TileStore document;
    ListPanel view;
    
    ShapePropertiesPanel propertiesPanel;
    
    /**
     * Handle code of the current drag, as handleAt returns it, or 8 for a newly created shape; 0
     * means the press selects or moves.
     */
    int hitCode = 0;
    Tile selected;

    int pressX, pressY;
    int pressButton;
    /**
     * Geometry of the selected shape taken at press time; drag deltas are applied to these rather
     * than to the live values, so successive drag events do not add up.
     */
    int originX, originY;
    int originWidth, originHeight;

    LongValue context;
    
    public ShapeEditor(LongValue context) {
        super();
        
        document = new TileStore(context);
        this.context = context;
        
        propertiesPanel = new ShapePropertiesPanel(this);
        view = new ListPanel(this, propertiesPanel.getPanel(), new ShapeMouseHandler(this));
    }

    // Returns 1/2 for the left/right edge, plus 3/6 for the top/bottom edge (corners add up), 0 if no handle is hit.
    final int handleAt(Tile shape, int x, int y) {
        // A ColoredTile's id and kind are its centre, while a plain Tile's are its top-left
        // corner; each band reaches 4 pixels outside an edge. Example: a Tile at id 10 and kind
        // 20, 30 wide and 40 high, pressed at (8, 62) scores 1 for the left band and 6 for the
        // bottom band, 7 in all.
        if (shape == null) return 0;        
        int code = 0;
        
        if (shape instanceof ColoredTile) {
            if (y >= shape.kind - shape.height/2 - 4 && y <= shape.kind + shape.height/2 + 4) {
                if (x >= shape.id - shape.width/2 - 4 && x <= shape.id - shape.width/2) {
                    code = 1;
                } else if (x >= shape.id + shape.width/2 && x <= shape.id + shape.width/2 + 4) {
                    code = 2;
                }
            }
            if (x >= shape.id - shape.width/2 - 4 && x <= shape.id + shape.width/2 + 4) {
                if (y >= shape.kind - shape.height/2 - 4 && y <= shape.kind - shape.height/2) {
                    code += 3;
                } else if (y >= shape.kind + shape.height/2 && y <= shape.kind + shape.height/2 + 4) {
                    code += 6;
                }
            }
            
        } else {
            if (y >= shape.kind - 4 && y <= shape.kind + shape.height + 4) {
                if (x >= shape.id - 4 && x <= shape.id) {
                    code = 1;
                } else if (x >= shape.id + shape.width && x <= shape.id + shape.width + 4) {
                    code = 2;
                }
            }
            if (x >= shape.id - 4 && x <= shape.id + shape.width + 4) {
                if (y >= shape.kind - 4 && y <= shape.kind) {
                    code += 3;
                } else if (y >= shape.kind + shape.height && y <= shape.kind + shape.height + 4) {
                    code += 6;
                }
            }
            
        }
        return code;
    }

    final Tile shapeAt(int x, int y) {
        // Sorting reorders the store's list in place; the backward scans then let the last match
        // in sorted order win, and every ColoredTile is tried before any plain Tile.
        Collections.sort(document.tiles);
        for (int n = document.tiles.size() - 1; n >= 0; n--) {
            if ((document.tiles.elementAt(n) instanceof ColoredTile) && containsPoint((Tile)document.tiles.elementAt(n), x, y)) {
                return (Tile)document.tiles.elementAt(n);
            }
        }
        for (int n = document.tiles.size() - 1; n >= 0; n--) {
            if (!(document.tiles.elementAt(n) instanceof ColoredTile) && containsPoint((Tile)document.tiles.elementAt(n), x, y)) {
                return (Tile)document.tiles.elementAt(n);
            }
        }
        
        return null;
    }

    private boolean containsPoint(Tile shape, int x, int y) {
        if (shape instanceof ColoredTile) {
            // Bounds are inclusive and half sizes are integer-divided, so a width of 7 spans id-3
            // to id+3.
            return shape.id - shape.width/2 <= x && shape.id + shape.width/2 >= x  &&
                shape.kind - shape.height/2 <= y && shape.kind + shape.height/2 >= y;
        }
        return (shape.id <= x && shape.id + shape.width >= x  &&
                shape.kind <= y && shape.kind + shape.height >= y);
    }

    public TileStore getDocument() {
        return document;
    }

    public WatermarkedPanel getView() {
        return view;
    }

    public void init() {
    }
    
    public void save() {
        // Field edits not yet copied into the selected tile would otherwise be lost when saveTiles
        // writes it.
        if (document.selected != null) {
            propertiesPanel.writeBack();
        }
        document.saveTiles(context);
    }

    public void repaint() {
        view.getGrid().redraw();
    }

}
