/*
 * Turns grid mouse events into edits on the editor's selected shape. A press records the point and
 * button, checks handleAt for a resize band, and otherwise selects the shape under the cursor,
 * creates a new shape when an element mode is chosen, or offers a delete menu on right click. It
 * then snapshots the shape's geometry. moveCell resizes or moves relative to that snapshot and the
 * press point, so it depends on a press having come first; resizeCell only changes the cursor.
 */
package com.taltetec.G4100.editor2;

import com.taltetec.G4100.ui.grid.GridListener;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.tiles2.ColoredTile;
import com.taltetec.G4100.core.tiles2.Tile;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

class ShapeMouseHandler implements GridListener {

    final ShapeEditor editor;
    
    ShapeMouseHandler(ShapeEditor editor) {
        this.editor = editor;
    }

    @Override
    public void setCellValue(int button, int x, int y, boolean isSelected) {

        // Applies form edits before the selection can change, since refresh later rebuilds the
        // form from the tile.
        editor.propertiesPanel.writeBack();
        editor.pressX = x;
        editor.pressY = y;
        editor.pressButton = button;

        // Only a left press can grab a handle of the already selected shape; any other press goes
        // on to selection.
        if (button == MouseEvent.BUTTON1 && editor.selected != null) {
            editor.hitCode = editor.handleAt(editor.selected, x, y);
        } else {
            editor.hitCode = 0;
        }

        if (editor.hitCode == 0) {
            editor.selected = editor.shapeAt(editor.pressX, editor.pressY);

            int detail = editor.view.getElementPanel().getMode();
            if (detail >= 0) {
                // a new shape is resized from its bottom-right corner while dragging
                editor.hitCode = 8;
                
                switch(detail) {
                case 0:
                    editor.document.tiles.add(new Tile());
                    break;
                case 1:
                    editor.document.tiles.add(new ColoredTile());
                    break;
                }
                ((Tile)editor.document.tiles.lastElement()).loadImage();
                editor.selected = (Tile)editor.document.tiles.lastElement();
                editor.selected.id = editor.pressX;
                editor.selected.kind = editor.pressY;
                
                // Moving the press point onto the default bottom-right corner makes that corner
                // track the cursor. For a plain Tile placed at x 100 with width w, pressX becomes
                // 100+w, and a drag to x 160 gives width w + (160 - (100+w)) = 60.
                editor.pressX += editor.selected.width;
                editor.pressY += editor.selected.height;

                editor.view.getElementPanel().deselectAll();
            }
            if (editor.selected != null && button == MouseEvent.BUTTON3) {
                PopupMenuPanel menu = new PopupMenuPanel();            
                // The action reads editor.selected when the item is chosen, not when the menu is
                // built.
                menu.addChild(new ActionMenuItem(null, Messages.get("borrar"), (e) -> {
                    editor.document.tiles.removeElement(editor.selected);
                    editor.selected = null;
                    editor.propertiesPanel.refresh();
                    editor.view.getGrid().redraw();
                }));
                menu.showAt(editor.view.getGrid(), x, y);
            }
                
            // The properties panel and save work from document.selected, so it is synced here; it
            // changes only on presses that grab no handle.
            editor.document.selected = editor.selected;
            editor.propertiesPanel.refresh();
            editor.view.getGrid().redraw();
                
        }
        
        // Taken after any creation, so a new shape's drag starts from its placed position.
        if (editor.selected != null) {
            editor.originX = editor.selected.id;
            editor.originY = editor.selected.kind;
            editor.originWidth = editor.selected.width;
            editor.originHeight = editor.selected.height;
        }
    }

    @Override
    public void selectCell(int x, int y) {
    }

    @Override
    public void moveCell(int x, int y) {
        
        if (editor.hitCode > 0) {
            // A ColoredTile is sized around its centre, so the cursor offset counts double and the
            // centre stays put; a plain Tile's top-left corner follows a top or left handle.
            int factor = editor.selected instanceof ColoredTile ? 2 : 1;
            int shift = 2 - factor;
            int code = editor.hitCode;

            // Codes 6 to 8 mean the bottom band and 3 to 5 the top band; subtracting leaves 0, 1
            // or 2 for the horizontal part. Example: a ColoredTile 40 high dragged 5 down by its
            // bottom band becomes 50 high, and each edge moves 5 around the fixed centre.
            if (code >= 6) { 
                if (editor.originHeight + factor * (y - editor.pressY) > 0) {
                    editor.selected.height = editor.originHeight + factor * (y - editor.pressY);
                } else {
                    // Size stays at least 1 once the drag crosses the opposite edge.
                    editor.selected.height = 1;
                }
                code -= 6;
            } else if (code >= 3) { 
                if (editor.originHeight - factor * (y - editor.pressY) > 0) {
                    if (editor.originY + shift * (y - editor.pressY) >= 0) {
                        editor.selected.kind = editor.originY + shift * (y - editor.pressY);
                        editor.selected.height = editor.originHeight - factor * (y - editor.pressY);                        
                    } else {
                        // Stops at the top of the grid. A plain Tile at kind 20, 40 high, dragged
                        // up 30 would reach -10, so kind becomes 0 and height 60, and the bottom
                        // stays at 60.
                        editor.selected.kind = 0;        
                        editor.selected.height = editor.originHeight + editor.originY;
                    }
                } else {
                    editor.selected.height = 1;
                }
                code -= 3;
            }

            if (code == 2) {
                if (editor.originWidth + factor * (x - editor.pressX) > 0) {
                    editor.selected.width = editor.originWidth + factor * (x - editor.pressX);
                } else {
                    editor.selected.width = 1;
                }
            } else if (code == 1) {
                if (editor.originWidth - factor * (x - editor.pressX) > 0) {
                    if (editor.originX + shift * (x - editor.pressX) >= 0) {
                        editor.selected.id = editor.originX + shift * (x - editor.pressX);
                        editor.selected.width = editor.originWidth - factor * (x - editor.pressX);
                    } else {
                        editor.selected.id = 0;
                        editor.selected.width = editor.originWidth + editor.originX;
                    }
                } else {
                    // Keeps the right edge in place: id + 1 equals originX + originWidth.
                    editor.selected.id = editor.originWidth + editor.originX - 1; 
                    editor.selected.width = 1;
                }
            }
            editor.view.getGrid().redraw();
            editor.propertiesPanel.refresh();

        } else if (editor.pressButton == MouseEvent.BUTTON1 && editor.selected != null) {
            // A plain move adds the drag delta to the snapshot and clamps each coordinate at 0.
            if (editor.originX + x - editor.pressX > 0) {
                editor.selected.id = editor.originX + x - editor.pressX;
            } else {
                editor.selected.id = 0;
            }
            if (editor.originY + y - editor.pressY > 0) {
                editor.selected.kind = editor.originY + y - editor.pressY;
            } else {
                editor.selected.kind = 0;        
            }

            editor.propertiesPanel.refresh();
            editor.view.getGrid().redraw();
        }
    }

    @Override
    public void resizeCell(int x, int y) {
        // Picks the cursor from the handle under the hover point: vertical for 3 and 6, horizontal
        // for 1 and 2, NW for the 4 and 8 corners, and NE for the 5 and 7 corners.
        int code = 0;
        if (editor.selected != null) {
            code = editor.handleAt(editor.selected, x, y);
        } 
        if (code > 0) {
            if (code == 6 || code == 3) {
                editor.view.getGrid().getCanvas().setCursor(
                    new Cursor(Cursor.N_RESIZE_CURSOR)
                );
            } else if (code == 1 || code == 2) {
                editor.view.getGrid().getCanvas().setCursor(
                    new Cursor(Cursor.E_RESIZE_CURSOR)
                );
            } else if (code == 8 || code == 4) {
                editor.view.getGrid().getCanvas().setCursor(
                    new Cursor(Cursor.NW_RESIZE_CURSOR)
                );
            } else {
                editor.view.getGrid().getCanvas().setCursor(
                    new Cursor(Cursor.NE_RESIZE_CURSOR)
                );
            }
        } else {
            editor.view.getGrid().getCanvas().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

}
