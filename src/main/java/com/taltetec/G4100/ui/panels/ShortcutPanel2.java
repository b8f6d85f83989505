/*
 * Shows a desktop of shortcut tiles placed on a fixed 20 by 20 grid of square cells and stores
 * that layout per user as rows of MyMenuTable. Every tile is a component whose tag is an ImageTile
 * holding its grid column, row and file name. The items vector lists these components in the order
 * they were added; findFreeCell checks it for collisions, and saveLayout and resetLayout write it
 * out. Each stored row encodes the tile kind as a text code (ad:, ff:, dg:, dgg:, cm: or
 * ultimasNoticias). load and loadDefaultLayout decode that code back into the matching add method,
 * and the save methods rebuild it from the widget class. Rows under user key 0 form a shared
 * default, used when a user has none. Built with a host, the panel is the editable desktop with
 * drag and drop; without one, it becomes a smaller copy where activating a tile also closes the
 * panel.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.transfer.MenuItemFlavor;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.tiles.SavedDistributionTile;
import com.taltetec.G4100.core.tiles.ReportTile;
import com.taltetec.G4100.core.tiles.MenuItemTile;
import com.taltetec.G4100.core.tiles.HelpTile;
import com.taltetec.G4100.core.tiles.DataTile;
import com.taltetec.G4100.core.tiles.ReportPreviewTile;
import com.taltetec.G4100.core.tiles.ImageTile;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.MyMenuTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dashboard.MessagePanel;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class ShortcutPanel2 extends WatermarkedPanel {
    /**
     * An alias of this panel, handed to the drop handler, the listeners and
     * MenuActions.closePanel.
     */
    ShortcutPanel2 self = this;
    /**
     * Every tile component added by the add methods, in the order added. findFreeCell treats their
     * bounds as occupied space, getLayout collects their tags, and saveLayout and resetLayout
     * write one row per element, so each new tile must be added here as well as to the panel.
     */
    Vector items = new Vector();
    /**
     * Filled by the constructor; the first index is the column (x) and the second the row (y), so
     * cells[2][1] lies in column 2, row 1. Indexes outside 0..19 throw
     * ArrayIndexOutOfBoundsException.
     */
    Rectangle[][] cells = new Rectangle[20][20];
    /**
     * Gap around and between cells; the hostless panel shrinks it before the grid is built.
     */
    int margin = ThemeManager.scale(10);
    int cellSize = ThemeManager.panelWidth;
    String text = "";
    /**
     * Null marks the hostless, compact panel: the constructor skips drop and resize handling, and
     * the add methods make activating a tile also close this panel.
     */
    JComponent host;

    /**
     * Crea un panel para accesos directos.
     * @param host Contenedor donde se pondrá el panel de accesos directos.
     * @param shortcutPanel Panel de accesos directos con el que inicializar los valores; null para cargar la distribución guardada.
     */
    public ShortcutPanel2(JComponent host, ShortcutPanel2 shortcutPanel) {

        // Tiles are positioned by setBounds on grid rectangles, not by a layout manager.
        setLayout2(null);

        this.host = host;

        if (host != null) {
            // Only drops carrying MenuItemFlavor data are accepted.
            DragSupport.enableDropTarget(this, new DropHandler(self, host), new DataFlavor[]{MenuItemFlavor.getInstance()});

            // The resize listener and the empty-area mouse listener are both given the host; the
            // panel starts at the host's current size.
            host.addComponentListener(new ResizeListener4(this, host));
            setSize2(host.getSize());

            getPanel().addMouseListener(new EmptyAreaMenuListener(this, host));

        } else {

            // Compact mode uses smaller gaps and cells at 66 percent. The compound assignment
            // truncates back to int, so a cellSize of 95 becomes 62 (62.7 truncated).
            margin = ThemeManager.scale(2);
            cellSize *= 0.66;

            // The panel takes keyboard focus so that its key listener receives typed keys.
            getPanel().setFocusable(true);
            getPanel().requestFocus();
            getPanel().addKeyListener(new KeySearchListener(self));

        }

        // This must run after the margin and cellSize adjustments above. Cell (i, j) starts at
        // margin + i*(cellSize+margin) across and margin + j*(cellSize+margin) down. With margin
        // 10 and cellSize 100, cells[2][1] is at (230, 120) and is 100 by 100.
        for (int i = 0; i < 20; i++)
            for (int j = 0; j < 20; j++)
                cells[i][j] = new Rectangle(margin + i * (cellSize + margin), margin + j * (cellSize + margin), cellSize, cellSize);

        if (shortcutPanel == null) {
            // With no panel to copy, the tiles come from the stored layout; false means no user
            // prompt, even in guest mode.
            load(false);
        } else {
            // Despite their names, rowMax ends one past the rightmost column any copied tile
            // covers, and colMax one past the lowest row; together they size the panel to fit the
            // copy.
            int rowMax = -1;
            int colMax = -1;

            // Each tile of the other panel is rebuilt as a new widget at the same grid position,
            // keeping its file name, through the same add methods the loaders use. HelpTile
            // entries are skipped by continue, so they are neither copied nor counted in the size.
            for (ImageTile shortcut : (Vector<ImageTile>) shortcutPanel.getLayout()) {
                if (shortcut instanceof MenuItemTile)
                    addShortcutTile(cells[shortcut.gridColumn][shortcut.gridRow], ((MenuItemTile) shortcut).m, shortcut.fileName);
                else if (shortcut instanceof DataTile)
                    addFunctionTile(cells[shortcut.gridColumn][shortcut.gridRow], ((DataTile) shortcut).source, ((DataTile) shortcut).report, shortcut.fileName);
                else if (shortcut instanceof ReportPreviewTile)
                    addReportTile(cells[shortcut.gridColumn][shortcut.gridRow], ((ReportPreviewTile) shortcut).report, shortcut.fileName, false);
                else if (shortcut instanceof ReportTile)
                    addComparisonFromItem(cells[shortcut.gridColumn][shortcut.gridRow], ((ReportTile) shortcut).report, shortcut.fileName);
                else if (shortcut instanceof HelpTile)
                    continue;
                // A tile at column 1 with columnSpan 2 pushes rowMax to 3.
                if (shortcut.gridColumn + shortcut.columnSpan > rowMax)
                    rowMax = shortcut.gridColumn + shortcut.columnSpan;
                if (shortcut.gridRow + shortcut.rowSpan > colMax)
                    colMax = shortcut.gridRow + shortcut.rowSpan;
            }

            // Width is two outer margins plus n cells and the n-1 gaps between them. With margin
            // 2, cellSize 66 and three columns, that is 4 + 198 + 4 = 206 pixels; height is
            // computed the same way from colMax.
            setSize2(new Dimension(
                    margin * 2 + rowMax * cellSize + (rowMax - 1) * margin,
                    margin * 2 + colMax * cellSize + (colMax - 1) * margin));
        }
    }

    /**
     * Returns the cell, widened to the tile's span, whose center lies nearest to suggestion,
     * scanning all 400 grid positions column by column. With checkOverlap, any position whose
     * widened rectangle intersects a tile in items is skipped. Returns null when every position is
     * skipped or no center is closer than 10000 pixels. The result is a new Rectangle, so callers
     * may widen it freely.
     */
    private Rectangle findFreeCell(Point suggestion, boolean checkOverlap, ImageTile shortcut) {

        double distance = 10000.0;
        Rectangle closestCell = null;

        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 20; j++) {
                // Copying keeps the shared cells grid unchanged while the rectangle is widened.
                Rectangle cell = new Rectangle(cells[i][j]);
                // Each extra span step adds one cell and one gap, so columnSpan 2 with cellSize
                // 100 and margin 10 gives a width of 210.
                for (int k = 1; k < shortcut.columnSpan; k++)
                    cell.width += cellSize + margin;
                for (int k = 1; k < shortcut.rowSpan; k++)
                    cell.height += cellSize + margin;
                Point center = new Point((int)cell.getCenterX(), (int)cell.getCenterY());
                if (checkOverlap) {
                    boolean occurs = false;
                    for (ComponentPanel component : (Vector<ComponentPanel>) items) {
                        // Any intersection rules the position out, including a partial overlap
                        // with a wider tile anchored at another position.
                        if (component.getComponent2().getBounds().intersects(cell)) {
                            occurs = true;
                            break;
                        }
                    }
                    if (occurs) continue;
                }
                // Strict less-than keeps the first of several equally distant positions. Column 0
                // is scanned before column 1, so from a suggestion of (0, 0) with cells[0][0]
                // taken, cells[0][1] (column 0, row 1) wins over cells[1][0].
                if (suggestion.distance(center) < distance) {
                    distance = suggestion.distance(center);
                    closestCell = cell;
                }
            }
        }

        return closestCell;
    }

    /**
     * Inverts the grid formula with integer division: x 230 with margin 10 and cellSize 100 gives
     * (230-10)/110 = 2. A widened rectangle keeps its top-left corner, so it maps to the top-left
     * cell it covers.
     */
    private Point toGridPoint(Rectangle cell) {
        Point gridPoint = new Point();
        gridPoint.x = (cell.x - margin) / (cellSize + margin);
        gridPoint.y = (cell.y - margin) / (cellSize + margin);
        return gridPoint;
    }

    /**
     * Rebuilds the tiles from the stored rows; in guest mode it first asks whose layout to load.
     */
    final void reload() {
        load(true);
    }

    /**
     * Replaces all tiles with the rows stored for one user, decoding each row's text code into the
     * matching add method. With externalUser set in guest mode, the user is picked in a dialog
     * first. Cancelling that dialog leaves the current tiles untouched.
     */
    private void load(boolean externalUser) {
        LongValue user = Aplicacion.connectionState.getKey();
        // The dialog holds one field for field 3 of MyMenuTable, preset from the connection state.
        // Any confirmPanel result other than 0 ends the method before anything is cleared.
        if (externalUser && AppConfig.guestMode) {
            FieldRow userPanel = new FieldRow(
                new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)));
            ((BaseField)userPanel.getFields().firstElement()).setValue2(Aplicacion.connectionState);
            Vector panels = new Vector();
            panels.add(new Vector());
            ((Vector)panels.firstElement()).add(userPanel);
            if (Dialogs.confirmPanel(new ResultGridPanel(panels), Messages.get("usuario")) != 0) return;
            // The key of the chosen user replaces that of the connected user for the query below.
            user = ((ReferenceValue)((BaseField)userPanel.getFields().firstElement()).getValue()).getKey();
        }

        clear();
        // items must be emptied along with the panel's children, because findFreeCell and
        // saveLayout read it and would otherwise still see removed tiles.
        items.removeAllElements();

        // Each result row comes back in this order: element 0 is the grid column, 1 the grid row,
        // 2 the kind code and 3 the file name (field 4). The condition keeps only the rows whose
        // field 3 equals the user key.
        Vector fields = new Vector();
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(0)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(1)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(2)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(4)));

        Vector conds = new Vector();
        conds.add(new FilterNode(
            new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)),
            user));

        Vector result = DatabaseSession.getInstance().queryFromStart(MyMenuTable.getMyMenuTable(), fields, conds);
        // An empty result skips all decoding and loads the default layout instead.
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); i++) {
                // Field 0 holds the grid column, as saveLayout writes it. So row is used as the
                // first (column) index of cells, and col as the row index.
                int row = ((IntValue)((Vector) result.elementAt(i)).elementAt(0)).getInteger();

                int col = ((IntValue)((Vector) result.elementAt(i)).elementAt(1)).getInteger();

                String type = ((TextValue)((Vector) result.elementAt(i)).elementAt(2)).getString();

                // "ad:" is followed by a menu code looked up in the full menu tree. An unparsable
                // code, or any exception while building the tile, is printed and only that row is
                // skipped; a code with no matching item adds nothing.
                if (type.startsWith("ad:")) {
                    String handlerS = type.substring(3);
                    try {
                        MenuItem menuItem = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), Integer.parseInt(handlerS));
                        if (menuItem != null) {
                            addShortcutTile(cells[row][col], menuItem,
                                ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.startsWith("ff:")) {
                    // An "ff:" code joins a table caption and a record key with "@@": "ff:T@@42"
                    // gives table T and key 42. The text must contain "@@", and the key must parse
                    // as a long.
                    String fromTableAndKey = type.substring(3);
                    String tableName = fromTableAndKey.substring(0, fromTableAndKey.indexOf("@@"));
                    String keyS = fromTableAndKey.substring(fromTableAndKey.indexOf("@@") + 2);
                    // The first table whose caption matches gets the tile and the scan stops; a
                    // row naming no known table is dropped.
                    Iterator iterator = DatabaseSession.getInstance().tables.all().iterator();
                    while (iterator.hasNext()) {
                        Section table = (Section) iterator.next();
                        if (table != null && table.getCaption().equals(tableName)) {
                            try {
                                addFunctionTile(cells[row][col], table, new LongValue(Long.parseLong(keyS)),
                                    ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                } else if (type.startsWith("dg:")) {
                    // "dg:" carries a saved-distribution key, shown as a plain report button; a
                    // key that is not found adds nothing.
                    String keyS = type.substring(3);
                    addReportTile(cells[row][col], new LongValue(Long.parseLong(keyS)),
                        ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText(), false);
                } else if (type.equals("ultimasNoticias")) {
                    // The news tile spans two columns and two rows: one cell plus one cellSize and
                    // margin in each direction, which is 210 by 210 with cellSize 100 and margin
                    // 10.
                    Rectangle cell = new Rectangle(cells[row][col]);
                    cell.width += cellSize + margin;
                    cell.height += cellSize + margin;
                    addLatestNewsTile(cell,
                        ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                } else if (type.startsWith("dgg:")) {
                    // "dgg:" builds the chart form of a saved distribution over the same 2-by-2
                    // area. A "dg:" test never matches it, because its third character is ':'
                    // rather than 'g'.
                    Rectangle cell = new Rectangle(cells[row][col]);
                    cell.width += cellSize + margin;
                    cell.height += cellSize + margin;
                    String keyS = type.substring(4);
                    addReportTile(cell, new LongValue(Long.parseLong(keyS)),
                        ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText(), true);
                } else if (type.startsWith("cm:")) {
                    // "cm:" carries a comparison key from DashboardTable. Codes matching none of
                    // these forms are ignored.
                    String keyS = type.substring(3);
                    addComparisonFromItem(cells[row][col], new LongValue(Long.parseLong(keyS)),
                        ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                }
            }

            // updateUI is called on the host once, after all tiles are added.
            host.updateUI();

            // The main menu is rebuilt only when the desktop frame exists.
            if (MainDesktopFrame.getInstance() != null)
                MainDesktopFrame.getInstance().buildMenu();

        } else loadDefaultLayout();
    }

    /**
     * Loads the shared layout stored under user key 0. When none is stored, a built-in list of
     * rows is used; it lives only in memory and is never written to the database. Rows are decoded
     * as in load, with the differences noted below.
     */
    final void loadDefaultLayout() {
        clear();
        items.removeAllElements();

        Vector fields = new Vector();
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(0)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(1)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(2)));
        fields.add(new FilterCondition(MyMenuTable.getMyMenuTable().getField(4)));

        Vector conds = new Vector();
        conds.add(new FilterNode(
            new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)),
            new LongValue(0L)));

        Vector result = DatabaseSession.getInstance().queryFromStart(MyMenuTable.getMyMenuTable(), fields, conds);
        // The 13 built-in rows fill a 4-by-4 block. Menu shortcuts take columns 0 and 1 of rows 0
        // and 1. The 2-by-2 news tile sits at column 2, row 0 and covers columns 2-3 of rows 0-1.
        // Shortcuts fill all four columns of rows 2 and 3. Elements follow the query order:
        // column, row, code, file name.
        if (result.isEmpty()) {
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new TextValue("ad:1001"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new TextValue("ad:1101"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new TextValue("ultimasNoticias"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new TextValue("ad:1201"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new TextValue("ad:1202"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new TextValue("ad:1203"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new TextValue("ad:120901"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new TextValue("ad:1204"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new TextValue("ad:1401"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(0));
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new TextValue("ad:1304"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(1));
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new TextValue("ad:2403"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(2));
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new TextValue("ad:1403"));
            ((Vector)result.lastElement()).add(new TextValue(""));
            result.add(new Vector());
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new IntValue(3));
            ((Vector)result.lastElement()).add(new TextValue("ad:1601"));
            ((Vector)result.lastElement()).add(new TextValue(""));
        }

        for (int i = 0; i < result.size(); i++) {
            int row = ((IntValue)((Vector) result.elementAt(i)).elementAt(0)).getInteger();
            int col = ((IntValue)((Vector) result.elementAt(i)).elementAt(1)).getInteger();
            String type = ((TextValue)((Vector) result.elementAt(i)).elementAt(2)).getString();

            if (type.startsWith("ad:")) {
                String handlerS = type.substring(3);
                // Here a failing "ad:" row is skipped silently, with nothing printed.
                try {
                    MenuItem menuItem = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), Integer.parseInt(handlerS));
                    if (menuItem != null) {
                        addShortcutTile(cells[row][col], menuItem,
                            ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                    }
                } catch (Exception e) {
                }
            } else if (type.startsWith("ff:")) {
                String fromTableAndKey = type.substring(3);
                String tableName = fromTableAndKey.substring(0, fromTableAndKey.indexOf("@@"));
                String keyS = fromTableAndKey.substring(fromTableAndKey.indexOf("@@") + 2);
                // Unlike load, this scan does not stop at the first match, so each table whose
                // caption matches adds a tile at that cell.
                for (Section table : (Vector<Section>) DatabaseSession.getInstance().tables.asList()) {
                    if (table != null && table.getCaption().equals(tableName)) {
                        addFunctionTile(cells[row][col], table, new LongValue(Long.parseLong(keyS)),
                            ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
                    }
                }
            } else if (type.startsWith("dg:")) {
                String keyS = type.substring(3);
                addReportTile(cells[row][col], new LongValue(Long.parseLong(keyS)),
                    ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText(), false);
            } else if (type.equals("ultimasNoticias")) {
                Rectangle cell = new Rectangle(cells[row][col]);
                cell.width += cellSize + margin;
                cell.height += cellSize + margin;
                addLatestNewsTile(cell,
                    ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
            } else if (type.startsWith("dgg:")) {
                Rectangle cell = new Rectangle(cells[row][col]);
                cell.width += cellSize + margin;
                cell.height += cellSize + margin;
                String keyS = type.substring(4);
                addReportTile(cell, new LongValue(Long.parseLong(keyS)),
                    ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText(), true);
            } else if (type.startsWith("cm:")) {
                String keyS = type.substring(3);
                addComparisonFromItem(cells[row][col], new LongValue(Long.parseLong(keyS)),
                    ((Value)((Vector) result.elementAt(i)).elementAt(3)).asText());
            }
        }

        host.updateUI();

        if (MainDesktopFrame.getInstance() != null)
            MainDesktopFrame.getInstance().buildMenu();
    }

    /**
     * Replaces the stored rows of one user with one row per tile in items, then reloads. In guest
     * mode the user is chosen in a dialog first, and cancelling it stores nothing.
     */
    final void saveLayout() {
        LongValue user = Aplicacion.connectionState.getKey();
        if (AppConfig.guestMode) {
            FieldRow userPanel = new FieldRow(
                new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)));
            ((BaseField)userPanel.getFields().firstElement()).setValue2(Aplicacion.connectionState);
            Vector panels = new Vector();
            panels.add(new Vector());
            ((Vector)panels.firstElement()).add(userPanel);
            if (Dialogs.confirmPanel(new ResultGridPanel(panels), Messages.get("usuario")) != 0) return;
            user = ((ReferenceValue)((BaseField)userPanel.getFields().firstElement()).getValue()).getKey();
        }

        Vector conditions = new Vector();
        conditions.add(new FilterNode(
            new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)),
            user));
        // Deleting the user's rows first makes the stored set exactly the current tiles, with no
        // duplicates from earlier saves.
        DatabaseSession.getInstance().removeRecords(MyMenuTable.getMyMenuTable(), conditions);

        // The values below are built in this same order: column, row, kind code, user, file name.
        Vector fields = new Vector();
        fields.add(MyMenuTable.getMyMenuTable().getField(0));
        fields.add(MyMenuTable.getMyMenuTable().getField(1));
        fields.add(MyMenuTable.getMyMenuTable().getField(2));
        fields.add(MyMenuTable.getMyMenuTable().getField(3));
        fields.add(MyMenuTable.getMyMenuTable().getField(4));

        for (int i = 0; i < items.size(); i++) {
            Vector values = new Vector();
            values.add(new IntValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).gridColumn));
            values.add(new IntValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).gridRow));
            // The widget class picks the kind code, mirroring what load decodes:
            // ConfiguredIconButton gives "ad:" plus the menu code, and LabeledIconButtonSecond
            // gives "ff:" plus caption, "@@" and key. LabeledIconButtonAlt gives "dg:", NewsPanel
            // "ultimasNoticias", HeaderedPanel "dgg:" and LabeledIconButton "cm:". A new tile kind
            // needs a branch here, in resetLayout and in both loaders.
            if (items.elementAt(i) instanceof ConfiguredIconButton)
                values.add(new TextValue("ad:" +
                    ((MenuItemTile)((ComponentPanel)items.elementAt(i)).tag).m.code));
            else if (items.elementAt(i) instanceof LabeledIconButtonSecond)
                values.add(new TextValue("ff:" +
                    ((DataTile)((ComponentPanel)items.elementAt(i)).tag).source.getCaption() + "@@" +
                    ((DataTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            else if (items.elementAt(i) instanceof LabeledIconButtonAlt)
                values.add(new TextValue("dg:" +
                    ((ReportPreviewTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            else if (items.elementAt(i) instanceof NewsPanel)
                values.add(new TextValue("ultimasNoticias"));
            else if (items.elementAt(i) instanceof HeaderedPanel)
                values.add(new TextValue("dgg:" +
                    ((SavedDistributionTile)((ComponentPanel)items.elementAt(i)).tag).menuItem.asText()));
            else if (items.elementAt(i) instanceof LabeledIconButton)
                values.add(new TextValue("cm:" +
                    ((ReportTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            values.add(user);
            values.add(
                new TextValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).fileName));
            // Each row is written through firstRecord with the five fields and their values.
            DatabaseSession.getInstance().firstRecord(MyMenuTable.getMyMenuTable(), fields, values, false);
        }

        // Reloading rebuilds the widgets from the rows just written; in guest mode this asks for
        // the user again.
        reload();
    }

    /**
     * Stores the current tiles as the shared default layout. Rows whose field 3 is 0 are deleted,
     * then the tiles are written. Finally loadDefaultLayout rebuilds the desktop from the rows
     * whose field 3 is 0.
     */
    final void resetLayout() {
        Vector conditions = new Vector();
        conditions.add(new FilterNode(
            new FilterCondition(MyMenuTable.getMyMenuTable().getField(3)),
            new LongValue(0L)));
        DatabaseSession.getInstance().removeRecords(MyMenuTable.getMyMenuTable(), conditions);

        // Field 3 is not among the written fields, so each value row below holds column, row, kind
        // code and file name, in that order.
        Vector fields = new Vector();
        fields.add(MyMenuTable.getMyMenuTable().getField(0));
        fields.add(MyMenuTable.getMyMenuTable().getField(1));
        fields.add(MyMenuTable.getMyMenuTable().getField(2));
        fields.add(MyMenuTable.getMyMenuTable().getField(4));

        for (int i = 0; i < items.size(); i++) {
            Vector values = new Vector();
            values.add(new IntValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).gridColumn));
            values.add(new IntValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).gridRow));
            if (items.elementAt(i) instanceof ConfiguredIconButton)
                values.add(new TextValue("ad:" +
                    ((MenuItemTile)((ComponentPanel)items.elementAt(i)).tag).m.code));
            else if (items.elementAt(i) instanceof LabeledIconButtonSecond)
                values.add(new TextValue("ff:" +
                    ((DataTile)((ComponentPanel)items.elementAt(i)).tag).source.getCaption() + "@@" +
                    ((DataTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            else if (items.elementAt(i) instanceof LabeledIconButtonAlt)
                values.add(new TextValue("dg:" +
                    ((ReportPreviewTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            else if (items.elementAt(i) instanceof NewsPanel)
                values.add(new TextValue("ultimasNoticias"));
            else if (items.elementAt(i) instanceof HeaderedPanel)
                values.add(new TextValue("dgg:" +
                    ((SavedDistributionTile)((ComponentPanel)items.elementAt(i)).tag).menuItem.asText()));
            else if (items.elementAt(i) instanceof LabeledIconButton)
                values.add(new TextValue("cm:" +
                    ((ReportTile)((ComponentPanel)items.elementAt(i)).tag).report.asText()));
            values.add(
                new TextValue(((ImageTile)((ComponentPanel)items.elementAt(i)).tag).fileName));
            DatabaseSession.getInstance().firstRecord(MyMenuTable.getMyMenuTable(), fields, values, false);
        }

        loadDefaultLayout();
    }

    /**
     * A null cell, which findFreeCell returns when no position is free, adds nothing.
     */
    private void addShortcutTile(Rectangle cell, MenuItem menuItem, String fileName) {

        if (cell == null) return;

        MenuItemTile shortcut = new MenuItemTile(menuItem, fileName);
        ConfiguredIconButton newButton = new ConfiguredIconButton(shortcut.m, cellSize);

        // The tile records the grid position of the cell's top-left corner; saveLayout stores
        // these numbers, not pixel bounds.
        Point gridPoint = toGridPoint(cell);
        shortcut.gridColumn = gridPoint.x;
        shortcut.gridRow = gridPoint.y;

        // Bounds are set before the tile joins items, so later findFreeCell calls treat this area
        // as taken.
        newButton.getButton().setBounds(cell);
        items.add(newButton);

        // On the desktop, the button runs the menu item's action and gets a mouse listener tied to
        // its tile. In compact mode it runs the action and then closes this panel.
        if (host != null) {
            newButton.addActionListener3(shortcut.m.action);
            newButton.addMouseListener(new RowPopupListener(self, shortcut, newButton));
        } else {
            newButton.addActionListener3(e -> {
                shortcut.m.action.actionPerformed(e);
                MenuActions.closePanel(self);
            });
            // A non-empty file name is shown uppercased in front: file name "a" and item name "X"
            // give "(A) X". fileName must not be null here.
            if (shortcut.fileName.length() > 0) newButton.setText5("(" + shortcut.fileName.toUpperCase() + ") " + shortcut.m.name);
        }

        // The tag links the widget to its tile; getLayout, saveLayout and dropTile all find tiles
        // through it.
        newButton.tag = shortcut;
        DragSupport.enableDrag(newButton);
        addChild(newButton);
    }

    /**
     * The cell passed in is already widened to 2 by 2 by the loaders. Dragging and the tile's
     * action are attached to the header button rather than the whole panel, and there is no
     * separate compact-mode behaviour.
     */
    private void addLatestNewsTile(Rectangle cell, String fileName) {

        HelpTile shortcut = new HelpTile(fileName);

        MessagePanel newsFeed = new MessagePanel(cell);
        // The news panel wraps the scroll pane of a message panel sized to cell.
        NewsPanel newsPanelNet = new NewsPanel(newsFeed.getScrollPane());

        Point gridPoint = toGridPoint(cell);
        shortcut.gridColumn = gridPoint.x;
        shortcut.gridRow = gridPoint.y;

        newsPanelNet.getPanel().setBounds(cell);
        items.add(newsPanelNet);

        // The tag must be set before the drag setup, because that setup is handed the tag itself
        // as the ImageTransferable.
        newsPanelNet.tag = shortcut;
        DragSupport.enableDragWithListenerAndImage(newsPanelNet.getHeaderButton(), null, (ImageTransferable) newsPanelNet.tag);
        addChild(newsPanelNet);
        newsPanelNet.getHeaderButton().addActionListener(new ItemPopupListener(self, newsPanelNet));

    }

    private boolean addItemTile(Rectangle cell, MenuItem menuItem) {
        if (menuItem.handler == null) return false;
        Section table = FavoriteTable.getInstance();
        Vector conditions = new Vector();
        conditions.add(new FilterNode(
            new FilterCondition(FavoriteTable.getInstance().getField(0)),
            new LongValue(menuItem.handler.code)));
        if (DatabaseSession.getInstance().countFor(table, conditions) > 0) {
            ReferenceValue item = AccountSearch.select((CatalogBase)table, conditions);
            if (item == null) {
                return false;
            }

            DataTile shortcut = new DataTile(
                menuItem.handler, item.getKey(), item.getTitle().asText(), "");
            LabeledIconButtonSecond newButton = new LabeledIconButtonSecond(
                menuItem.handler.getIcon().equals("comodin.png") ? menuItem.iconName : menuItem.handler.getIcon(), item.getTitle().asText(), cellSize);

            Point gridPoint = toGridPoint(cell);
            shortcut.gridColumn = gridPoint.x;
            shortcut.gridRow = gridPoint.y;

            newButton.getButton().setBounds(cell);
            items.add(newButton);

            newButton.addActionListener3(e ->
                MenuActions.showEntityDetail(menuItem.handler, item.getKey()));
            newButton.addMouseListener(new ShortcutItemPopupListener(self, shortcut, newButton));

            newButton.tag = shortcut;
            DragSupport.enableDrag(newButton);
            addChild(newButton);

            return true;
        }
        return false;
    }

    /**
     * The record is loaded from FavoriteTable by key. When it is not found, nothing is added and
     * false is returned.
     */
    private boolean addFunctionTile(Rectangle cell, Section entity, LongValue item, String fileName) {
        ReferenceValue entityData = DatabaseSession.getInstance().loadRecord(FavoriteTable.getInstance(), item);
        if (entityData == null) return false;

        // The title comes from the loaded record, while the icon and the detail view come from the
        // entity passed in.
        DataTile shortcut = new DataTile(
            entity, item, entityData.getTitle().asText(), fileName);
        LabeledIconButtonSecond newButton = new LabeledIconButtonSecond(
            entity.getIcon(), entityData.getTitle().asText(), cellSize);

        Point gridPoint = toGridPoint(cell);
        shortcut.gridColumn = gridPoint.x;
        shortcut.gridRow = gridPoint.y;

        newButton.getButton().setBounds(cell);
        items.add(newButton);

        // Activating the button opens the detail of key item in entity. Compact mode also closes
        // this panel and prefixes the file name, as in addShortcutTile.
        if (host != null) {
            newButton.addActionListener3(e ->
                MenuActions.showEntityDetail(entity, item));
            newButton.addMouseListener(new ShortcutRowPopupListener(self, shortcut, newButton));
        } else {
            newButton.addActionListener3(e -> {
                MenuActions.showEntityDetail(entity, item);
                MenuActions.closePanel(self);
            });
            if (shortcut.fileName.length() > 0) newButton.setText5("(" + shortcut.fileName.toUpperCase() + ") " + entityData.getTitle().asText());
        }

        newButton.tag = shortcut;
        DragSupport.enableDrag(newButton);
        addChild(newButton);

        return true;
    }

    /**
     * Adds a saved distribution from a dropped menu item. Nothing is added and false is returned
     * unless the handler is a SavedDistributionTable, getVersion reports above 0, and the user
     * picks a record; cancelling the pick gives null and so false.
     */
    final boolean addChoiceTile(Rectangle cell, MenuItem menuItem) {
        if (menuItem.handler == null) return false;
        if (!(menuItem.handler instanceof SavedDistributionTable)) return false;
        if (DatabaseSession.getInstance().getVersion(menuItem.handler) <= 0L) return false;
        ReferenceValue item = AccountSearch.select((CatalogBase) menuItem.handler);
        if (item == null) return false;

        RadioButtonField radioButton1 = new RadioButtonField(Messages.get("accesoDirecto"));
        RadioButtonField radioButton2 = new RadioButtonField(Messages.get("grafica"));

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(radioButton1.getRadioButton());
        radioGroup.add(radioButton2.getRadioButton());

        // The shortcut option is preselected.
        radioButton1.setSelected2(true);

        WatermarkedPanel choicePanel = new WatermarkedPanel();
        choicePanel.addChild(radioButton1);
        choicePanel.addChild(radioButton2);

        // The dialog's result is not read; only the radio state afterwards decides the form. So
        // the shortcut is built unless the chart option ended up selected.
        Dialogs.showPanel(choicePanel, Messages.get("distribucionGuardada"));

        if (radioButton2.isSelected2()) {

            SavedDistributionTile shortcut = new SavedDistributionTile(
                item.getKey(), item.getTitle().asText(), "");
            // The chart is placed at the free position nearest the drop cell's center, widened to
            // the tile's span. The shortcut form below uses cell exactly as given.
            Rectangle closestCell = findFreeCell(
                new Point((int)cell.getCenterX(), (int)cell.getCenterY()), true, shortcut);

            ComponentPanel reportPanel = ChartPanel.createLoadingPanel(item.getKey());
            HeaderedPanel newWidget = new HeaderedPanel(
                item.getTitle().asText(),
                e -> MenuActions.showTransactionReport(item.getKey()),
                reportPanel);

            Point gridPoint = toGridPoint(closestCell);
            shortcut.gridColumn = gridPoint.x;
            shortcut.gridRow = gridPoint.y;

            newWidget.getPanel().setBounds(closestCell);
            items.add(newWidget);

            // The tag is assigned before the drag setup, which receives it as the
            // ImageTransferable.
            newWidget.tag = shortcut;
            DragSupport.enableDragWithListenerAndImage(newWidget.getHeaderButton(), null, (ImageTransferable) newWidget.tag);
            addChild(newWidget);
            newWidget.getHeaderButton().addActionListener(new RowPopupListener2(self, newWidget));

        } else {

            ReportPreviewTile shortcut = new ReportPreviewTile(item.getKey(),
                item.getTitle().asText(), "");
            LabeledIconButtonAlt newButton = new LabeledIconButtonAlt(
                "informes.png", item.getTitle().asText(), cellSize);

            Point gridPoint = toGridPoint(cell);
            shortcut.gridColumn = gridPoint.x;
            shortcut.gridRow = gridPoint.y;

            newButton.getButton().setBounds(cell);
            items.add(newButton);

            newButton.addActionListener3(e ->
                MenuActions.showTransactionReport(item.getKey()));
            newButton.addMouseListener(new DirectAccessMenuListener(self, shortcut, newButton));

            newButton.tag = shortcut;
            DragSupport.enableDrag(newButton);
            addChild(newButton);

        }

        return true;
    }

    /**
     * With useDefault a chart widget is built and fileName is not kept. Otherwise a report button
     * is built with fileName. A key whose saved distribution no longer exists adds nothing and
     * returns false.
     */
    private boolean addReportTile(Rectangle cell, LongValue item, String fileName, boolean useDefault) {
        ReferenceValue report = DatabaseSession.getInstance().loadRecord(SavedDistributionTable.getInstance(), item);
        if (report == null) return false;

        // Only the button form below checks host; the chart form gets the same listeners in both
        // modes.
        if (useDefault) {

            SavedDistributionTile shortcut = new SavedDistributionTile(
                report.getKey(), report.getTitle().asText(), "");

            ComponentPanel reportPanel = ChartPanel.createLoadingPanel(report.getKey());
            HeaderedPanel newWidget = new HeaderedPanel(
                report.getTitle().asText(),
                e -> MenuActions.showTransactionReport(report.getKey()),
                reportPanel);

            Point gridPoint = toGridPoint(cell);
            shortcut.gridColumn = gridPoint.x;
            shortcut.gridRow = gridPoint.y;

            // The chart fills the whole cell passed in; the loaders widen it to 2 by 2 beforehand.
            newWidget.getPanel().setBounds(cell);
            items.add(newWidget);

            newWidget.tag = shortcut;
            DragSupport.enableDragWithListenerAndImage(newWidget.getHeaderButton(), null, (ImageTransferable) newWidget.tag);
            addChild(newWidget);
            newWidget.getHeaderButton().addActionListener(new DeleteMenuListener(self, newWidget));

        } else {

            ReportPreviewTile shortcut = new ReportPreviewTile(item,
                report.getTitle().asText(), fileName);
            LabeledIconButtonAlt newButton = new LabeledIconButtonAlt(
                "informes.png", report.getTitle().asText(), cellSize);

            Point gridPoint = toGridPoint(cell);
            shortcut.gridColumn = gridPoint.x;
            shortcut.gridRow = gridPoint.y;

            newButton.getButton().setBounds(cell);
            items.add(newButton);

            // On the desktop, activating opens the transaction report. Compact mode also closes
            // this panel and prefixes the file name, as in addShortcutTile.
            if (host != null) {
                newButton.addActionListener3(e ->
                    MenuActions.showTransactionReport(item));
                newButton.addMouseListener(new DirectAccessItemMenuListener(self, shortcut, newButton));
            } else {
                newButton.addActionListener3(e -> {
                    MenuActions.showTransactionReport(item);
                    MenuActions.closePanel(self);
                });
                if (shortcut.fileName.length() > 0) newButton.setText5("(" + shortcut.fileName.toUpperCase() + ") " + report.getTitle().asText());
            }

            newButton.tag = shortcut;
            DragSupport.enableDrag(newButton);
            addChild(newButton);

        }

        return true;
    }

    /**
     * Adds a comparison tile from a dropped menu item. Nothing is added and false is returned
     * unless the handler is a DashboardTable, getVersion reports above 0, and the user picks a
     * record. There is no compact-mode branch, so the tile always gets the desktop listeners.
     */
    final boolean addComparisonFromItem(Rectangle cell, MenuItem menuItem) {
        if (menuItem.handler == null) return false;
        if (!(menuItem.handler instanceof DashboardTable)) return false;
        if (DatabaseSession.getInstance().getVersion(menuItem.handler) <= 0L) return false;
        ReferenceValue item = AccountSearch.select((CatalogBase) menuItem.handler);
        if (item == null) return false;

        ReportTile shortcut = new ReportTile(
            item.getKey(), item.getTitle().asText(), "");
        LabeledIconButton newButton = new LabeledIconButton(
            "informes.png", item.getTitle().asText(), cellSize);

        Point gridPoint = toGridPoint(cell);
        shortcut.gridColumn = gridPoint.x;
        shortcut.gridRow = gridPoint.y;

        newButton.getButton().setBounds(cell);
        items.add(newButton);

        newButton.addActionListener3(e ->
            MenuActions.showAdvancedReports(item.getKey()));
        newButton.addMouseListener(new DirectAccessCodeMenuListener(self, shortcut, newButton));

        newButton.tag = shortcut;
        DragSupport.enableDrag(newButton);
        addChild(newButton);

        return true;
    }

    /**
     * Rebuilds a stored comparison tile from its key. A key whose comparison no longer exists adds
     * nothing and returns false.
     */
    private boolean addComparisonFromItem(Rectangle cell, LongValue report, String fileName) {
        ReferenceValue reportData = DatabaseSession.getInstance().loadRecord(DashboardTable.getInstance(), report);
        if (reportData == null) return false;

        // Same construction as the menu-item form, except that compact mode closes this panel
        // after opening the reports.
        ReportTile shortcut = new ReportTile(report, reportData.getTitle().asText(), fileName);
        LabeledIconButton newButton = new LabeledIconButton(
            "informes.png", reportData.getTitle().asText(), cellSize);

        Point gridPoint = toGridPoint(cell);
        shortcut.gridColumn = gridPoint.x;
        shortcut.gridRow = gridPoint.y;

        newButton.getButton().setBounds(cell);
        items.add(newButton);

        if (host != null) {
            newButton.addActionListener3(e ->
                MenuActions.showAdvancedReports(report));
            newButton.addMouseListener(new DirectAccessCodeMenuListener(self, shortcut, newButton));
        } else {
            newButton.addActionListener3(e -> {
                MenuActions.showAdvancedReports(report);
                MenuActions.closePanel(self);
            });
            if (shortcut.fileName.length() > 0) newButton.setText5("(" + shortcut.fileName.toUpperCase() + ") " + reportData.getTitle().asText());
        }

        newButton.tag = shortcut;
        DragSupport.enableDrag(newButton);
        addChild(newButton);

        return true;
    }

    /**
     * Places the shortcut at the free position nearest the top-left corner. With only cells[0][0]
     * taken it lands at column 0, row 1; with cells[0][1] also taken, at column 1, row 0. Nothing
     * is added when no position is free.
     */
    public void addShortcut(MenuItem menuItem) {
        Rectangle cell = findFreeCell(new Point(0, 0), true, new MenuItemTile(menuItem, ""));
        addShortcutTile(cell, menuItem, "");
        // updateUI is called after the tile is added.
        getPanel().updateUI();
    }

    public void addFunction(Section table, LongValue item) {
        // The new DataTile only sizes the search. The key is looked up before the cell is used, so
        // a null cell is reached only for a key that exists.
        Rectangle cell = findFreeCell(new Point(0, 0), true, new DataTile(table, item, "", ""));
        addFunctionTile(cell, table, item, "");
        getPanel().updateUI();
    }

    /**
     * Collects the tags of the tiles in items order. They are the live tile objects, so changing
     * their grid fields changes what saveLayout writes for this panel.
     */
    public Vector getLayout() {
        Vector shortcuts = new Vector();
        for (ComponentPanel item : (Vector<ComponentPanel>) items)
            if (item.tag instanceof ImageTile)
                shortcuts.add((ImageTile)item.tag);
        return shortcuts;
    }

    /** Other names of addShortcut and addFunction, as the menus' "llevar a mi menú" entries call them. */
    public void addToMyMenu(MenuItem menuItem) {
        addShortcut(menuItem);
    }

    public void addToMenu(com.taltetec.G4100.tables.Section table, LongValue item) {
        addFunction(table, item);
    }

    /** Other names of removeChild and removeAllChildren, as the tiles' menus call them. */
    void removeTile(ComponentPanel tile) {
        removeChild(tile);
    }

    void removeItem(ComponentPanel tile) {
        removeChild(tile);
    }

    void clearTiles() {
        removeAllChildren();
    }

    void clearAll() {
        removeAllChildren();
    }

    /**
     * A tile of this desktop that is dropped moves to the free cell nearest the point. A menu item
     * dragged from the menus becomes a saved distribution or comparison tile when its table holds
     * one (the user picks which), and a plain menu shortcut otherwise.
     */
    void dropTile(ImageTile tile, Point point) {
        // A tile already on this desktop is found by identity of its tag.
        for (ComponentPanel item : (Vector<ComponentPanel>) items) {
            if (item.tag != tile) continue;
            // The tile leaves items while the target is searched, so its own bounds do not block a
            // nearby target. It then rejoins at the end of items, which changes only the order of
            // saved rows. When no position is free, it keeps its old bounds and grid fields.
            items.remove(item);
            Rectangle cell = findFreeCell(point, true, tile);
            items.add(item);
            if (cell == null) return;
            item.getComponent2().setBounds(cell);
            Point gridPoint = toGridPoint(cell);
            tile.gridColumn = gridPoint.x;
            tile.gridRow = gridPoint.y;
            // Returning at once is required: items changed during the for-each loop, and advancing
            // the Vector's iterator again would throw ConcurrentModificationException.
            return;
        }
        // A dropped tile of any other kind that is not already on the desktop is ignored.
        if (!(tile instanceof MenuItemTile)) return;
        MenuItem menuItem = ((MenuItemTile) tile).m;
        // The free position is sized by a new MenuItemTile for the dropped item.
        Rectangle cell = findFreeCell(point, true, new MenuItemTile(menuItem, ""));
        if (cell == null) return;
        // Short-circuit order: the comparison form is tried only when the saved-distribution form
        // added nothing, and the plain shortcut only when both added nothing.
        if (!addChoiceTile(cell, menuItem) && !addComparisonFromItem(cell, menuItem))
            addShortcutTile(cell, menuItem, "");
    }
}
