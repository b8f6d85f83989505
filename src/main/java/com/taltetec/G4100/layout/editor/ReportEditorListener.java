package com.taltetec.G4100.layout.editor;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Vector;

import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.element.BoxElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.Snapshot;
import com.taltetec.G4100.ui.grid.GridListener;

/**
 * Mouse work on the print format designer's page: with a tool picked, a press places a new element
 * of that kind at the pointer; otherwise it picks the element under the pointer
 * (Ctrl adds it to or takes it from the selection) and makes its band current, a drag moves the
 * selected elements or, from a handle of a single selected element, resizes it, and the release
 * pulls everything back inside its band. Hovering over a handle shows a resize cursor. Points are
 * page units, with y counted from the top of the first band.
 */
class ReportEditorListener implements GridListener {

    final ReportEditor owner;

    /**
     * Last point of the press or drag, so each drag step moves by the distance since the last one.
     */
    int lastX;
    int lastY;

    /**
     * Handle grabbed by the press, as ReportEditor.handleAt numbers them; 0 moves the selection.
     */
    int handle = 0;

    ReportEditorListener(ReportEditor owner) {
        this.owner = owner;
    }

    /**
     * Handle of the only selected element under the point, or 0.
     */
    private int handleUnder(int x, int y) {
        Vector selected = owner.model.elements;
        if (selected.size() != 1) {
            return 0;
        }
        Element2 element = (Element2) selected.firstElement();
        return owner.handleAt(element, x, y - owner.sectionOffset(element.section));
    }

    /**
     * A new element for a tool as ToolSelectionPanel.getMode numbers them, in the kinds of
     * PrintLayout's loader: 0 label, 1 field, 2 box, 3 line, 4 computed, 5 barcode. A line ends at
     * its width and height, so it starts level and as long as the default width.
     */
    private static Element2 create(int tool, Snapshot band, int x, int y) {
        Element2 element = switch (tool) {
            case 0 -> new LabelElement(band);
            case 1 -> new FieldElement(band);
            case 2 -> new BoxElement(band);
            case 3 -> new LineElement(band);
            case 4 -> new ComputedElement(band);
            default -> new BarcodeElement(band);
        };
        element.x = x;
        element.y = y;
        if (element instanceof LineElement) {
            element.width += x;
            element.height = y;
        }
        return element;
    }

    @Override
    public void setCellValue(int button, int x, int y, boolean controlDown) {
        if (owner.suspended) {
            return;
        }
        lastX = x;
        lastY = y;
        handle = button == MouseEvent.BUTTON1 ? handleUnder(x, y) : 0;
        Snapshot under = owner.sectionAt(x, y);
        int tool = owner.view.getToolSelection().getMode();
        if (button == MouseEvent.BUTTON1 && tool >= 0 && under != null) {
            // The picked tool places a new element of its kind at the pointer, in the band under
            // it; the new element is selected and the tool cleared.
            Element2 created = create(tool, under, x, y - owner.sectionOffset(under));
            under.items.add(created);
            owner.model.elements.clear();
            owner.model.elements.add(created);
            owner.model.selectedBand = under;
            owner.view.getToolSelection().deselectAll();
            owner.rebuildMenu();
            handle = 0;
        } else if (handle == 0) {
            Element2 hit = owner.itemAt(x, y);
            if (controlDown) {
                if (hit != null && owner.model.elements.contains(hit)) {
                    owner.model.elements.removeElement(hit);
                } else if (hit != null) {
                    owner.model.elements.add(hit);
                }
            } else if (hit == null || !owner.model.elements.contains(hit)) {
                owner.model.elements.clear();
                if (hit != null) {
                    owner.model.elements.add(hit);
                }
            }
            Snapshot band = owner.sectionAt(x, y);
            if (band != null && band != owner.model.selectedBand) {
                owner.model.selectedBand = band;
                owner.rebuildMenu();
            }
        }
        owner.controller.refresh();
        owner.refreshView();
    }

    @Override
    public void moveCell(int x, int y) {
        if (owner.suspended || owner.model.elements.isEmpty()) {
            return;
        }
        int dx = x - lastX;
        int dy = y - lastY;
        lastX = x;
        lastY = y;
        if (handle != 0) {
            resize((Element2) owner.model.elements.firstElement(), dx, dy);
        } else {
            // A line keeps its end point in width and height, so both ends move with it.
            for (Element2 element : (Vector<Element2>) owner.model.elements) {
                element.x += dx;
                element.y += dy;
                if (element instanceof LineElement) {
                    element.width += dx;
                    element.height += dy;
                }
            }
        }
        owner.refreshView();
    }

    /**
     * Handles 1 and 2 are the left and right edges, 3 and 6 the top and bottom ones, and their sums
     * the corners. On a line, 1 moves its start point and 2 its end point.
     */
    private void resize(Element2 element, int dx, int dy) {
        if (element instanceof LineElement) {
            if (handle == 1) {
                element.x += dx;
                element.y += dy;
            } else {
                element.width += dx;
                element.height += dy;
            }
            return;
        }
        int horizontal = handle % 3 == 0 ? 0 : (handle == 1 || handle == 4 || handle == 7 ? 1 : 2);
        int vertical = handle >= 6 ? 6 : (handle >= 3 ? 3 : 0);
        if (horizontal == 1) {
            element.x += dx;
            element.width = Math.max(1, element.width - dx);
        } else if (horizontal == 2) {
            element.width = Math.max(1, element.width + dx);
        }
        if (vertical == 3) {
            element.y += dy;
            element.height = Math.max(1, element.height - dy);
        } else if (vertical == 6) {
            element.height = Math.max(1, element.height + dy);
        }
    }

    @Override
    public void selectCell(int x, int y) {
        if (owner.suspended) {
            return;
        }
        handle = 0;
        owner.clampElements();
        owner.controller.refresh();
        owner.refreshView();
    }

    @Override
    public void resizeCell(int x, int y) {
        int cursor;
        switch (handleUnder(x, y)) {
            case 1:
            case 2:
                cursor = Cursor.E_RESIZE_CURSOR;
                break;
            case 3:
            case 6:
                cursor = Cursor.N_RESIZE_CURSOR;
                break;
            case 4:
            case 8:
                cursor = Cursor.NW_RESIZE_CURSOR;
                break;
            case 5:
            case 7:
                cursor = Cursor.NE_RESIZE_CURSOR;
                break;
            default:
                cursor = Cursor.DEFAULT_CURSOR;
        }
        owner.view.getPanel().setCursor(Cursor.getPredefinedCursor(cursor));
    }
}
