/*
 * Drives the print-format designer for one stored format. It loads a PrintLayout by id and builds
 * a side tree whose six entries choose the band to edit, plus a panel that shows the page and the
 * element editor. Picking a band clears the selection and swaps the tree to that band's elements,
 * where a click selects an element and a popup deletes it. Page points are resolved through
 * sectionAt, sectionOffset and findItemIn, which stack the bands vertically, and the arrow keys
 * run the move actions on the selection. Save, print, suspend and close first push the element
 * panel's values into the model through the controller.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.element.Snapshot;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ArticlePanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Collections;
import java.util.Vector;

import javax.swing.KeyStroke;

public class ReportEditor implements CloseGuard {
    /**
     * The edited layout: its bands, the selectedBand being edited, and elements, the current
     * selection that the move actions and the menu handlers read and change.
     */
    PrintLayout model;

    /**
     * Created last in the constructor; the handlers call view.getForm().refresh() to repaint the
     * page after each change.
     */
    ArticlePanel view;

    /**
     * selectedIndex and anchorIndex, together with pendingSelection, are set back to 0 and null by
     * resetState and setSuspended.
     */
    int selectedIndex = 0;
    int anchorIndex   = 0;

    Vector pendingSelection = null;

    /**
     * While true, every tree and popup handler built here returns without acting; setSuspended
     * sets this flag and resetState clears it.
     */
    boolean suspended = false;

    int rowHeight;
    int columnWidth;
    int headerHeight;
    int footerHeight;
    int sideMargin;
    int lineSpacing;
    int pageWidth;

    /**
     * Owns the element panel. Its refresh() redraws the panel after selection changes, and
     * storeValues(false) copies the panel's fields into the model before save, print, suspend and
     * close.
     */
    FontPanelController controller;
    /**
     * The format under the element panel's names, loaded from model and written back to it by
     * the controller.
     */
    public DesignerContext AppContext = new DesignerContext();
    /**
     * Assign mode applies the panel's position, size and options to every selected element. The
     * editor has no command that turns it on, so the panel always edits the selection.
     */
    boolean assignMode = false;
    /**
     * The record AccountSearch picked for print previews. It is kept after the first success so
     * later previews skip the search, and the search runs again while it is null.
     */
    ReferenceValue   exporter      = null;
    /**
     * The side tree, showing either rootSection's band list or, after rebuildMenu, the elements of
     * the selected band.
     */
    VerticalMenuPanel treeModel;
    /**
     * The root of the band list; setSuspended shows it again.
     */
    MenuItem          rootSection = new MenuItem(0, Messages.get("zonas"), null, null, null, null, null);

    /**
     * The view is created after the model, the controller and the band tree because it takes
     * controller.getPanel() and treeModel. The menu handlers use view only when clicked, and by
     * then it is set.
     */
    public ReportEditor(LongValue formatId) {
        model       = new PrintLayout(DatabaseSession.getInstance(), formatId);
        controller  = new FontPanelController(this);
        treeModel   = new VerticalMenuPanel(ThemeManager.dialogMaxWidth, null);

        // Each band entry selects its band and drops the old selection, because those elements
        // belong to the previous band. It then refreshes and replaces the tree with the new band's
        // elements.
        MenuItem header = new MenuItem(1, Messages.get("cabeceraDeDocumento"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.headerBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(header);

        MenuItem detail = new MenuItem(2, Messages.get("cabeceraDePagina"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.detailBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(detail);

        MenuItem footer = new MenuItem(3, Messages.get("lineas"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.footerBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(footer);

        MenuItem summary = new MenuItem(4, Messages.get("pieDePagina"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.summaryBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(summary);

        MenuItem group = new MenuItem(5, Messages.get("pieDeDocumento"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.groupBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(group);

        MenuItem page = new MenuItem(5, Messages.get("anexo"), rootSection, null, null, event -> {
            if (!suspended) {
                model.selectedBand = model.pageBand;
                model.elements.clear();
                controller.refresh();
                view.getForm().refresh();

                rebuildMenu();
            }
        }, null);

        rootSection.addChild(page);
        treeModel.populate(rootSection, false);

        view = new ArticlePanel(this, controller.getPanel(), treeModel, new ReportEditorListener(this));

        // Each arrow key is mapped to an action name in the panel's input map, and the action map
        // ties that name to the move action for the whole selection.
        view.getPanel().getInputMap().put(KeyStroke.getKeyStroke("UP"), "Arriba");
        view.getPanel().getActionMap().put("Arriba", new MoveUpAction(this));
        view.getPanel().getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "Abajo");
        view.getPanel().getActionMap().put("Abajo", new MoveDownAction(this));
        view.getPanel().getInputMap().put(KeyStroke.getKeyStroke("LEFT"), "Izq");
        view.getPanel().getActionMap().put("Izq", new MoveLeftAction(this));
        view.getPanel().getInputMap().put(KeyStroke.getKeyStroke("RIGHT"), "Der");
        view.getPanel().getActionMap().put("Der", new MoveRightAction(this));
    }

    /**
     * Requires a non-null selectedBand, because equals is called on it; refreshMenu checks this.
     * The root is labelled after the band, and the final branch also covers pageBand. Each element
     * becomes node i + 1, in the band's list order.
     */
    final void rebuildMenu() {
        MenuItem root;
        Snapshot section = model.selectedBand;
        if (section.equals(model.headerBand)) {
            root = new MenuItem(0, Messages.get("cabeceraDeDocumento"), null, null, null, null, null);
        } else if (section.equals(model.detailBand)) {
            root = new MenuItem(0, Messages.get("cabeceraDePagina"), null, null, null, null, null);
        } else if (section.equals(model.footerBand)) {
            root = new MenuItem(0, Messages.get("lineas"), null, null, null, null, null);
        } else if (section.equals(model.summaryBand)) {
            root = new MenuItem(0, Messages.get("pieDePagina"), null, null, null, null, null);
        } else if (section.equals(model.groupBand)) {
            root = new MenuItem(0, Messages.get("pieDeDocumento"), null, null, null, null, null);
        } else {
            root = new MenuItem(0, Messages.get("anexo"), null, null, null, null, null);
        }

        for (int i = 0; i < section.items.size(); i++) {
            Element2 object = (Element2) section.items.elementAt(i);
            // The handlers capture the local object, so each node keeps its own element after the
            // loop moves on.
            MenuItem node = new MenuItem(i + 1, ((Element2) section.items.elementAt(i)).getDisplayText(), root, null, null, event -> {
                if (!suspended) {
                    // Ctrl toggles the element in the selection, otherwise it becomes the only selected one
                    if ((event.getModifiers() & 2) == 2) {
                        if (model.elements.contains(object)) {
                            model.elements.removeElement(object);
                        } else {
                            model.elements.add(object);
                        }
                    } else {
                        model.elements.clear();
                        model.elements.add(object);
                    }

                    controller.refresh();
                    view.getForm().refresh();
                }
            }, null);

            node.view = new PopupMenuPanel();
            // Delete removes the element from the band being edited, clears the selection and
            // rebuilds the tree, so the numbering follows the shorter list.
            node.view.addChild(new ActionMenuItem(null, Messages.get("borrar"), event -> {
                if (!suspended) {
                    model.selectedBand.items.removeElement(object);
                    model.elements.clear();
                    controller.refresh();
                    view.getForm().refresh();
                    rebuildMenu();
                }
            }));

            root.addChild(node);
        }

        treeModel.populate(root, false);
    }

    /**
     * Calls model.loadSettings(), then resets the selection bookkeeping and the suspended flag.
     * The page is refreshed before the element panel, and the sidebar is expanded last.
     */
    public void resetState() {
        model.loadSettings();
        pendingSelection = null;
        anchorIndex      = 0;
        selectedIndex    = 0;
        suspended        = false;

        view.getForm().refresh();
        controller.refresh();
        view.getSidebar().expand();
    }

    /**
     * Pulls every element of the six bands back inside its band. The height bound is each band's
     * version. The width bound is the page width less gridWidth and gridHeight, except for
     * footerBand, which is bounded by model.spacing.
     */
    public void clampElements() {
        int width  = model.pageWidth  - model.gridWidth    - model.gridHeight;

        clampSection(model.headerBand.items,  width, model.headerBand.version);
        clampSection(model.detailBand.items,  width, model.detailBand.version);
        clampSection(model.footerBand.items,  model.spacing, model.footerBand.version);
        clampSection(model.summaryBand.items, width, model.summaryBand.version);
        clampSection(model.groupBand.items,   width, model.groupBand.version);
        clampSection(model.pageBand.items,    width, model.pageBand.version);
    }

    private void clampSection(Vector items, int maxWidth, int maxHeight) {
        // Walks the list backwards, so removing element i does not skip the element after it.
        for (int i = items.size() - 1; i >= 0; i--) {
            Element2 item = (Element2) items.elementAt(i);
            if (item instanceof LineElement) {
                // For lines, width and height hold the end point coordinates
                int minX = Math.min(item.x, item.width);
                int maxX = Math.max(item.x, item.width);
                int minY = Math.min(item.y, item.height);
                int maxY = Math.max(item.y, item.height);

                // Example: with maxWidth 40, x 50 and width 10, minX is 10 and maxX is 40. Since x
                // was the larger end, it becomes 40 and width becomes 10, which keeps the line's
                // direction.
                if (minX < 0)        minX = 0;
                if (maxX > maxWidth) maxX = maxWidth;

                if (minY < 0)         minY = 0;
                if (maxY > maxHeight) maxY = maxHeight;

                // A line clamped to a single point is dropped. For example, (-5, 3) to (0, 3)
                // becomes (0, 3) to (0, 3).
                if (minX == maxX && minY == maxY) {
                    items.removeElementAt(i);
                } else {
                    if (item.x <= item.width) {
                        item.x     = minX;
                        item.width = maxX;
                    } else {
                        item.width = minX;
                        item.x     = maxX;
                    }

                    if (item.y <= item.height) {
                        item.y      = minY;
                        item.height = maxY;
                    } else {
                        item.height = minY;
                        item.y      = maxY;
                    }
                }
            } else {
                // The right and bottom rules run after the zero rules, so they decide the position
                // when an element is larger than the band. For example, width 50 with maxWidth 40
                // puts x at -10.
                if (item.x < 0)                        item.x = 0;
                if (item.x + item.width  > maxWidth)   item.x = maxWidth  - item.width;
                if (item.y < 0)                        item.y = 0;
                if (item.y + item.height > maxHeight)  item.y = maxHeight - item.height;
            }
        }
    }

    public void refreshView() {
        // Repaints only the page; the element panel and the tree are left as they are.
        view.getForm().refresh();
    }

    /** Repaints the page after the element panel stored its values. */
    public void refreshLayout() {
        refreshView();
    }

    /** Rebuilds the band tree after the element panel stored its values (names may change). */
    public void refreshMenu() {
        if (model.selectedBand != null) {
            rebuildMenu();
        }
    }

    // Returns the resize handle at the point: 1 left, 2 right, plus 3 top or 6 bottom; 0 if none
    int handleAt(Element2 element, int x, int y) {
        // Handle zones are 8 units deep outside the element. The point is compared with the stored
        // coordinates directly, with no band offset added.
        if (element == null) {
            return 0;
        }

        int value = 0;
        // A line has only two zones: an 8 by 8 box above and left of its start (x, y), which gives
        // 1, and one below and right of its end (width, height), which gives 2.
        if (element instanceof LineElement) {
            if (y >= element.y - 8 && y <= element.y && x >= element.x - 8 && x <= element.x) {
                return 1;
            }

            if (y >= element.height && y <= element.height + 8 && x >= element.width && x <= element.width + 8) {
                return 2;
            }

            return 0;
        }

        // For a box at x 10, y 10, 20 by 20, the point (5, 5) lies in both the left strip and the
        // top strip, giving 1 + 3 = 4. The point (35, 35) gives 2 + 6 = 8, and (20, 5) gives 3.
        if (y >= element.y - 8 && y <= element.y + element.height + 8) {
            if (x >= element.x - 8 && x <= element.x) {
                value = 1;
            } else if (x >= element.x + element.width && x <= element.x + element.width + 8) {
                value = 2;
            }
        }

        if (x >= element.x - 8 && x <= element.x + element.width + 8) {
            if (y >= element.y - 8 && y <= element.y) {
                value += 3;
            } else if (y >= element.y + element.height && y <= element.y + element.height + 8) {
                value += 6;
            }
        }

        return value;
    }

    /**
     * Finds the band under the point, then the element under it, with that band's elements shifted
     * down by the band's offset. Returns null when the point is outside every band.
     */
    final Element2 itemAt(int x, int y) {
        Snapshot layout = sectionAt(x, y);
        if (layout != null) {
            return findItemIn(layout, x, y, sectionOffset(layout));
        }

        return null;
    }

    private Element2 findItemIn(Snapshot s, int x, int y, int z) {
        // Sorting reorders the band's own list in the elements' natural order, and the next
        // rebuildMenu shows that order too. Scanning from the end means the last element in that
        // order wins where elements overlap.
        Collections.sort(s.items);

        for (int i = s.items.size() - 1; i >= 0; i--) {
            if (containsPoint((Element2) s.items.elementAt(i), x, y, z)) {
                return (Element2) s.items.elementAt(i);
            }
        }

        return null;
    }

    /**
     * z is the band offset, added to the stored y values so they match page coordinates; points on
     * the edges count as inside.
     */
    private boolean containsPoint(Element2 item, int x, int y, int z) {
        if (item instanceof LineElement) {
            int minX = Math.min(item.x,         item.width);
            int maxX = Math.max(item.x,         item.width);
            int minY = Math.min(item.y + z,     z + item.height);
            int maxY = Math.max(item.y + z,     z + item.height);

            // Widen thin lines to their thickness so they can be hit
            if (maxX - minX < ((LineElement) item).thickness) {
                // Example: a vertical line at x 20 with thickness 4 spans 0 wide, so a correction
                // of 2 widens it to 18..22. Integer division means thickness 3 widens it by 1 on
                // each side.
                int correction = (((LineElement) item).thickness - (maxX - minX)) / 2;
                minX -= correction;
                maxX += correction;
            }

            if (maxY - minY < ((LineElement) item).thickness) {
                int correction = (((LineElement) item).thickness - (maxY - minY)) / 2;
                minY -= correction;
                maxY += correction;
            }

            return minX <= x && maxX >= x && minY <= y && maxY >= y;
        }

        return item.x <= x
            && item.x + item.width >= x
            && item.y + z <= y
            && item.y + z + item.height >= y;
    }

    final Snapshot sectionAt(int x, int y) {
        // x must lie in [0, usable width). Each band runs from its own offset to the next band's
        // offset, so the gap of 3 below a band counts as part of that band, and a negative y maps
        // to headerBand.
        int width = model.pageWidth - model.gridWidth - model.gridHeight;
        if (x < 0 || x >= width) {
            return null;
        }

        if (y < sectionOffset(model.detailBand)) {
            return model.headerBand;
        }

        if (y < sectionOffset(model.footerBand)) {
            return model.detailBand;
        }

        if (y < sectionOffset(model.summaryBand)) {
            return model.footerBand;
        }

        if (y < sectionOffset(model.groupBand)) {
            return model.summaryBand;
        }

        if (y < sectionOffset(model.pageBand)) {
            return model.groupBand;
        }

        // The last band covers its offset through offset + version; points lower than that hit
        // nothing.
        if (y < sectionOffset(model.pageBand) + model.pageBand.version + 1) {
            return model.pageBand;
        }

        return null;
    }

    public PrintLayout getModel() {
        return model;
    }

    /**
     * The two tables the format prints from, as the element editor's field pickers read them:
     * rows is the document table (the layout's primaryForm, whose columns the header and footer
     * bands print) and groups its lines table (secondaryForm, printed by the lines band, where the
     * line-copies column is picked). Read from the layout on each call, so a table chosen later is
     * seen.
     */
    public FormatTables getDocumentType() {
        return new FormatTables(model.primaryForm, model.secondaryForm);
    }

    /** The document table and the lines table of a print format (see getDocumentType). */
    public static class FormatTables {
        /** The document table, or null when the format has none. */
        public final Section rows;
        /** The lines table, or null when the format has none. */
        public final Section groups;

        FormatTables(Section rows, Section groups) {
            this.rows = rows;
            this.groups = groups;
        }
    }

    public WatermarkedPanel getView() {
        return view;
    }

    /**
     * The designer's window panel, as the desktop frames open it (Formatos menu).
     */
    public WatermarkedPanel getPanel() {
        return getView();
    }

    /**
     * Name of the print format being edited, shown in the window title.
     */
    public String getFormatName() {
        return model.name;
    }

    // Bands are stacked vertically with a gap of 3 between them
    public int sectionOffset(Snapshot section) {
        // Example: a header version of 40 and a detail version of 30 put detailBand at 43 and
        // footerBand at 76. A band that matches none of the six gets 0, the same as headerBand.
        int offset = 0;
        if (section.equals(model.headerBand)) {
            return offset;
        }

        offset += model.headerBand.version + 3;

        if (section.equals(model.detailBand)) {
            return offset;
        }

        offset += model.detailBand.version + 3;

        if (section.equals(model.footerBand)) {
            return offset;
        }

        offset += model.footerBand.version + 3;

        if (section.equals(model.summaryBand)) {
            return offset;
        }

        offset += model.summaryBand.version + 3;

        if (section.equals(model.groupBand)) {
            return offset;
        }

        offset += model.groupBand.version + 3;

        if (section.equals(model.pageBand)) {
            return offset;
        }

        return 0;
    }

    public void save() {
        // Panel values are stored first, so edits still in the element panel are saved.
        controller.storeValues(false);
        model.saveSettings();
    }

    public void print() {
        controller.storeValues(false);

        // The preview uses primaryForm when it is set, otherwise secondaryForm, and is keyed by
        // one record chosen through AccountSearch. With no form, or when no record is found,
        // nothing is shown.
        Vector keys = new Vector();
        if (model.primaryForm != null) {
            if (exporter == null) {
                // The cached record is reused on later calls, so the search runs only until one is
                // found.
                exporter = AccountSearch.find((CatalogBase) model.primaryForm);
            }

            if (exporter == null) {
                return;
            }

            keys.add(exporter.getKey());

            ReportBuilder.showPreviewAsync(model.primaryForm, model, keys);
        } else if (model.secondaryForm != null) {
            if (exporter == null) {
                exporter = AccountSearch.find((CatalogBase) model.secondaryForm);
            }

            if (exporter == null) {
                return;
            }

            keys.add(exporter.getKey());

            ReportBuilder.showPreviewAsync(model.secondaryForm, model, keys);
        }
    }

    public void setSuspended(boolean value) {
        // Runs the same steps whether value is true or false: panel values are stored, the band
        // and the selection are dropped, the controller lays out its panel again, and the tree
        // returns to the band list.
        controller.storeValues(false);
        suspended        = value;
        model.selectedBand = null;
        model.elements.clear();
        pendingSelection = null;
        anchorIndex      = 0;
        selectedIndex    = 0;

        controller.rebuildLayout();

        controller.getPanel().getPanel().updateUI();
        view.getForm().refresh();
        treeModel.populate(rootSection, false);
    }

    @Override
    public boolean permitirCerrar(boolean normal) {
        // Only a normal close checks for changes: the panel is stored, a fresh copy of the format
        // is read by ownerId and compared with differsFrom. An answer of 2 or -1 keeps the window
        // open, 0 saves and then closes, and any other answer closes without saving. The tree is
        // stopped before a normal close, and any other close returns true at once.
        if (normal) {
            controller.storeValues(false);
            PrintLayout stored = new PrintLayout(DatabaseSession.getInstance(), model.ownerId);
            if (stored.differsFrom(model)) {
                int resp = Dialogs.confirmText(Messages.get("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"), Messages.get("formatos"));
                if (resp == 2 || resp == -1) {
                    return false;
                }

                if (resp == 0) {
                    save();
                }
            }

            treeModel.stop();
        }

        return true;
    }

    public String getTitle() {
        // Returns the same value as getFormatName.
        return model.name;
    }
}
