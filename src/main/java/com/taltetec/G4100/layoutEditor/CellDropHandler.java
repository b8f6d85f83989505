package com.taltetec.G4100.layoutEditor;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.model.Placement;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ArticleSelectionPanel;

import java.awt.Point;
import java.util.Vector;

import javax.swing.JOptionPane;

class CellDropHandler extends PointHandler {

    final Vector cells;
    final ScreenLayoutEditor editor;

    CellDropHandler(ScreenLayoutEditor editor, Vector cells) {
        this.editor = editor;
        this.cells = cells;
    }

    @Override
    public void handle(Object obj, Point dest) {
        // Get position
        int col = dest.x;
        int row = dest.y;

        // Check for a placeholder at this position
        Placement displaced = null;
        for (Placement check : (Vector<Placement>) cells)
            if (check.column == col && check.row == row) {
                displaced = check;
                break;
            }

        // Instance dropped
        if (obj instanceof Placement) {
            // Remember the drag
            editor.dirty = true;

            // Exchange with moving object
            Placement source = (Placement) obj;

            // Ignore move to same spot
            if (source.column == col && source.row == row)
                return;

            // Exchange spots
            if (displaced != null) {
                displaced.column = source.column;
                displaced.row = source.row;
            }

            // Move the other in place
            source.column = col;
            source.row = row;

            // View state
            int state = editor.grid.pageTabs.getSelectedPage();

            // Rebuild
            editor.refreshGrid();

            // Restore view
            editor.grid.pageTabs.setSelectedPage(state);
        }
        else
            // Click without dragged data
            if (obj == null) {
                // Do not edit if a node was just moved
                if (editor.dirty) {
                    editor.dirty = false;
                    return;
                }

                // Articles panel
                ArticleSelectionPanel panel = new ArticleSelectionPanel(editor.layout.attributes.keySet());

                // Check for existing data
                if (displaced != null) {
                    // Well, it depends on what we are editing
                    switch (displaced.level) {
                        case 1:
                            // Edit article
                            panel.setArticle(new LongValue(Long.parseLong(displaced.label)));
                            panel.setImage(displaced.owner);
                            break;
                        case 2:
                            // Edit screen
                            panel.setScreen(displaced.label);
                            panel.setImage(displaced.owner);
                            break;
                    }
                } else
                    // Default to empty
                    panel.selectEmpty();

                // Confirm
                if (Dialogs.confirmPanel(panel, Messages.get("elemento")) == JOptionPane.OK_OPTION) {
                    // Remove existing
                    if (displaced != null)
                        cells.remove(displaced);

                    int mode = panel.getSelectedMode();

                    // Depending on element type
                    switch (mode) {
                        case 1:
                            // Article
                            cells.add(new Placement(col, row, mode, panel.getArticle().asText()));

                            // Initialize value
                            ((Placement) cells.lastElement()).owner = panel.getImage();

                            // Default style should be data
                            ((Placement) cells.lastElement()).style = ((Placement) cells.lastElement()).owner.data;
                            break;
                        case 2:
                            // Screen
                            cells.add(new Placement(col, row, mode, panel.getScreenName()));

                            // Initialize value
                            ((Placement) cells.lastElement()).owner = panel.getImage();

                            // Default style should be data
                            ((Placement) cells.lastElement()).style = ((Placement) cells.lastElement()).owner.data;

                            break;
                    }

                    // View state
                    int state = editor.grid.pageTabs.getSelectedPage();

                    // Rebuild
                    editor.refreshGrid();

                    // Restore view
                    editor.grid.pageTabs.setSelectedPage(state);
                }
            }
    }
}
