package com.taltetec.G4100.layoutEditor;

import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.model.Bucket;
import com.taltetec.G4100.core.model.ItemList;
import com.taltetec.G4100.core.model.Placement;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.tables.ElementosPantallasTpv;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.transfer.TpvFlavor;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ShortcutPanel;
import com.taltetec.G4100.ui.panels.CellGridPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class ScreenLayoutEditor implements CloseGuard {

    // The panel that contains the grids and action buttons
    ShortcutPanel grid;
    // Key the stored layout belongs to
    LongValue session;
    // Set after a drag so the click that ends it is ignored
    boolean dirty = false;
    // The entire screen layout content
    Bucket layout;

    /**
     * layout.id is used as the column count and layout.version as the row count; every grid and
     * array below is sized [id][version].
     */
    public ScreenLayoutEditor(LongValue session) {
        this.session = session;

        // Load page settings
        Vector filterFields = new Vector();
        filterFields.add(new FilterCondition(TpvScreen.getInstance().getField(1)));
        filterFields.add(new FilterCondition(TpvScreen.getInstance().getField(2)));
        // The result must hold two IntValues, first the columns, then the rows; otherwise the
        // casts below fail.
        Vector result = DatabaseSession.getInstance().queryByAgent(TpvScreen.getInstance(), filterFields, session);

        // Load layout
        layout = new Bucket(((IntValue) result.elementAt(0)).getInteger(), ((IntValue) result.elementAt(1)).getInteger());

        // A blank panel
        grid = new ShortcutPanel(this);

        // Render the grid
        loadLayout(true);
    }

    public WatermarkedPanel getGrid() {
        return grid;
    }

    /**
     * The designer's window panel, as the desktop frames open it (Pantallas TPV menu).
     */
    public WatermarkedPanel getPanel() {
        return getGrid();
    }

    /**
     * Rebuilds the layout from the database, keeping the grid size. The home screen "" always
     * exists, even when no rows are stored.
     */
    public void loadLayout(boolean refresh) {
        // Clean up previous layout
        layout = new Bucket(layout.id, layout.version);

        // Add blank screen
        layout.attributes.put("", new ItemList());

        // Fields to read
        Vector fields = new Vector();
        // The order here must match the elementAt indexes below and the order of fields 2..7 in
        // saveLayout.
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(2)));
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(3)));
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(6)));
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(4)));
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(5)));
        fields.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(7)));

        // Table query
        Vector filter = new Vector();
        // Only rows whose field 0 equals this session are read.
        filter.add(new FilterNode(new FilterCondition(ElementosPantallasTpv.getInstance().getField(0)), session));

        // Read all
        for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(ElementosPantallasTpv.getInstance(), fields, filter))
        {
            // Read row details
            String screen = ((Value) row.elementAt(0)).asText();
            int level = (Integer) ((Value) row.elementAt(1)).getValue();
            // The label holds the article key for level 1 or the target screen name for level 2.
            String label = (String) ((Value) row.elementAt(2)).getValue();
            int column = (Integer) ((Value) row.elementAt(3)).getValue();
            int screenRow = (Integer) ((Value) row.elementAt(4)).getValue();

            // New placement
            Placement item = new Placement(column, screenRow, level, label);

            // Process linked objects
            item.owner = (LabelValue) row.get(5);

            // Default to show image
            item.style = item.owner.data;

            // Retrieve the associated screen
            ItemList list = (ItemList) layout.attributes.computeIfAbsent(screen, k -> new ItemList());

            // Load the placement if within bounds
            if (item.column < layout.id && item.row < layout.version)
                list.entries.add(item);
        }

        // Present all
        if (refresh)
            refreshGrid();
    }

    /**
     * Drops all pages and rebuilds them, so the home screen is always the first page and the
     * others follow map order.
     */
    final void refreshGrid() {
        // Reset grid cells
        grid.pageTabs.clearPages();

        // Render the home screen layout
        populateGrid(((ItemList) layout.attributes.get("")).entries, Messages.get("principal"));

        // Render all screens
        for (Map.Entry item : (Set<Map.Entry>) layout.attributes.entrySet()) {
            // Skip top screen
            if (((String) item.getKey()).isEmpty())
                continue;

            populateGrid(((ItemList) item.getValue()).entries, ((String) item.getKey()).isEmpty() ? Messages.get("principal") : (String) item.getKey());
        }
    }

    // Add new page
    public void createPage() {
        // Create page from text box
        TextFieldPanel textField = new TextFieldPanel(50);
        // Names are capped at 50 characters. An empty name matches the home screen key and is
        // rejected as a duplicate.
        textField.applyDocument(DocumentFactory.createLimitedDocument(50));

        // Confirm
        if (Dialogs.confirmPanel(textField, Messages.get("nombre")) == JOptionPane.OK_OPTION)
        {
            // Verify name is not used
            if (layout.attributes.containsKey(textField.getEnteredText()))
                SpeechUtil.playSound("mal.wav");
            else
            {
                // Add placement screen
                layout.attributes.put(textField.getEnteredText(), new ItemList());

                // Add empty
                populateGrid(new Vector(), textField.getEnteredText());
            }
        }
    }

    /**
     * Selecting an entry deletes that screen without confirmation, along with every link to it.
     */
    public PopupMenuPanel buildPageMenu() {
        // Target menu
        PopupMenuPanel menu = new PopupMenuPanel();

        // List all screens
        for (String name : (Set<String>) layout.attributes.keySet()) {
            // Ignore top screen
            if (name.isEmpty())
                continue;

            // Menu entry
            CheckMenuItem item = new CheckMenuItem(name, (ActionEvent evt) -> {
                // Remove table
                layout.attributes.remove(name);

                // Remove references to screen
                for (Map.Entry item1 : (Set<Map.Entry>) layout.attributes.entrySet()) {
                    Vector elements = ((ItemList) item1.getValue()).entries;

                    // Iterates backwards so removing an element does not shift the ones still to
                    // visit.
                    for (int x = elements.size() - 1; x >= 0; x--) {
                        Placement check = (Placement) elements.get(x);

                        // Level 2 placements are links to a screen named by their label.
                        if (check.level == 2 && check.label.equals(name))
                            elements.remove(x);
                    }
                }

                // Update view
                refreshGrid();
            });

            item.setChecked(true);
            menu.addChild(item);
        }

        // Add page action
        menu.addChild(new ActionMenuItem(null, Messages.get("nuevaFicha"), (ActionEvent evt) -> {
            // Confirm
            createPage();
        }));

        // Return the menu
        return menu;
    }

    /**
     * Builds one page. The arrays are indexed [column][row], and cells without a level 1 or 2
     * placement stay empty.
     */
    private void populateGrid(Vector placements, String screenName) {
        // Screen grid panel
        CellGridPanel grid = new CellGridPanel(layout.id, layout.version);

        // Prepare panel data
        ImageValue items[][] = new ImageValue[layout.id][layout.version];
        String itemLabels[][] = new String[layout.id][layout.version];
        ImageTransferable transfer[][] = new ImageTransferable[layout.id][layout.version];

        // Articles to load
        Vector articleIds = new Vector();

        // Search for articles to retrieve
        for (Placement item : (Vector<Placement>) placements)
            switch (item.level) {
                // Only articles whose caption is not yet cached are fetched. A non-numeric label
                // throws NumberFormatException.
                case 1:
                    // If it is an article
                    if (item.caption == null)
                        articleIds.add(new LongValue(Long.parseLong(item.label)));
                    break;
            }

        // Fields to read
        Vector fields = new Vector();
        // articleData rows are key, caption (field 0) and image (field 8), in this order.
        fields.add(new FilterCondition(Articles.getInstance().getKeyField()));
        fields.add(new FilterCondition(Articles.getInstance().getField(0)));
        fields.add(new FilterCondition(Articles.getInstance().getField(8)));

        // Table query
        Vector filterFields = new Vector();
        // A single query fetches every article on the page.
        filterFields.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), articleIds));

        // Grab article data
        Vector articleData = DatabaseSession.getInstance().queryFromStart(Articles.getInstance(), fields, filterFields);

        // Fill panel data
        for (Placement item : (Vector<Placement>) placements)
            switch (item.level) {
                // Other levels are not drawn, but they stay in the list and are saved.
                default:
                    break;

		// Article label
                case 1:
                    // Retrieve caption
                    if (item.caption == null)
                        for (Vector data : (Vector<Vector>) articleData)
                            if (((Value) data.elementAt(0)).asText().equals(item.label)) {
                                // The caption is cached on the placement, so later refreshes skip
                                // the lookup.
                                item.caption = ((TextValue) data.elementAt(1)).getText();
                                break;
                            }

                    // Image
                    if (item.style == null)
                        for (Vector data : (Vector<Vector>) articleData)
                            if (((Value) data.elementAt(0)).asText().equals(item.label)) {
                                // The article image is only used when the placement has no image
                                // of its own.
                                item.style = ((LabelValue) data.elementAt(2)).data;
                                break;
                            }

                    // Caption found
                    if (item.caption != null) {
                        // An article not found in the database leaves its cell empty and not
                        // clickable.
                        items[item.column][item.row] = item.style;
                        itemLabels[item.column][item.row] = item.caption;
                        filterFields = new Vector();
                        filterFields.add(new LongValue(Long.parseLong(item.label)));

                        // Action
                        transfer[item.column][item.row] = item;
                    }
                    break;
                case 2:
                    // Image
                    if (item.style != null)
                        items[item.column][item.row] = item.style;
                    else
                        items[item.column][item.row] = IconLoader.load("nuevo.png");

                    itemLabels[item.column][item.row] = item.label;

                    // Action
                    transfer[item.column][item.row] = item;
                    break;
            }

        // Populate
        grid.populate(items, itemLabels, transfer, new TpvFlavor());

        // Capture clicks
        grid.addClickListener(new CellDropHandler(this, placements));
        this.grid.pageTabs.addPage(screenName, grid);
    }

    /**
     * Replaces every stored row of this session, so each screen in memory must be written here or
     * it is lost.
     */
    public void saveLayout() {
        // Clean up previous values
        Vector filterFields = new Vector();
        filterFields.add(new FilterNode(new FilterCondition(ElementosPantallasTpv.getInstance().getField(0)), session));
        DatabaseSession.getInstance().delete(ElementosPantallasTpv.getInstance(), filterFields);

        // Fields to write
        Vector fields = new Vector();
        // Column order must match the value order built for each row.
        fields.add(ElementosPantallasTpv.getInstance().getField(0));
        fields.add(ElementosPantallasTpv.getInstance().getField(2));
        fields.add(ElementosPantallasTpv.getInstance().getField(3));
        fields.add(ElementosPantallasTpv.getInstance().getField(6));
        fields.add(ElementosPantallasTpv.getInstance().getField(4));
        fields.add(ElementosPantallasTpv.getInstance().getField(5));
        fields.add(ElementosPantallasTpv.getInstance().getField(7));

        // Rows to write
        Vector values = new Vector();

        // Parse all items
        for (Map.Entry table : (Set<Map.Entry>) layout.attributes.entrySet())
            // Read sheet
            for (Placement item : (Vector<Placement>) ((ItemList) table.getValue()).entries) {
                // Image not stored yet
                if (item.owner != null && item.owner.key.getLong() <= 0)
                    if (item.owner.data != null) {
                        // Fields to write
                        Vector imageFields = new Vector();
                        imageFields.add(Images.getInstance().getField(0));

                        // Rows to write
                        Vector imageValues = new Vector();
                        imageValues.add(item.owner.data);

                        // Create record
                        item.owner.key = DatabaseSession.getInstance().insert(Images.getInstance(), imageFields, imageValues, true);
                    }

                // Row to write
                Vector value = new Vector();
                value.add(session);
                value.add(new TextValue((String) table.getKey()));
                value.add(new IntValue(item.level));
                value.add(new TextValue(item.label));
                value.add(new IntValue(item.column));
                value.add(new IntValue(item.row));
                // Placements without an image are stored with key 0.
                value.add(item.owner == null ? new LongValue(0L) : item.owner.key);

                // Add to list
                values.add(value);
            }

        // Execute update
        DatabaseSession.getInstance().queryAll(ElementosPantallasTpv.getInstance(), fields, values, false);
    }

    /**
     * Compares the memory layout with a fresh load. loadLayout(false) replaces the layout without
     * redrawing, so the memory copy is restored on both paths.
     */
    @Override
    public boolean permitirCerrar(boolean askConfirmation) {
        // User prompt enabled
        if (askConfirmation) {
            // Current grid
            Bucket current = layout;

            // Reload grid
            loadLayout(false);

            // If the lineup is different
            if (!current.equals(layout)) {
                // Restore memory image
                layout = current;

                // Confirm before replacing
                int selection = Dialogs.confirmText(Messages.get("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"), Messages.get("pantallasTPV"));

                // Cancel or closing the dialog keeps the editor open; "No" closes without saving.
                if (selection == JOptionPane.CANCEL_OPTION || selection == JOptionPane.CLOSED_OPTION)
                    return false;

                // User wants to replace previous
                if (selection == JOptionPane.YES_OPTION)
                    saveLayout();
            }
            else
                // Restore memory image
                layout = current;
        }

        // Without a prompt, closing is always allowed.
        return true;
    }

    // Fill the home screen with the articles sold most, by the quantity of the sales lines
    public void reset() {
        // Invoice lines, with their article's key read through the line's article field
        Section lines = DatabaseSession.getInstance().sessionHelper.getTable(97);
        Vector lineFields = new Vector();
        lineFields.add(new FilterCondition(Articles.getInstance().getKeyField(), new FilterList((ListField) lines.getField(1), true)));
        lineFields.add(new FilterCondition(lines.getField(2)));
        // The line's key keeps two equal lines apart
        lineFields.add(new FilterCondition(lines.getKeyField()));

        // Quantity sold of each article
        HashMap<String, Double> sold = new HashMap<>();
        for (Vector line : (Vector<Vector>) DatabaseSession.getInstance().query(lines, lineFields, new Vector()))
            if (((Value) line.get(0)).isNotEmpty())
                sold.merge(((Value) line.get(0)).asText(), ((DecimalValue) line.get(1)).toDouble(), Double::sum);
        Vector<String> articles = new Vector<>(sold.keySet());
        articles.sort((a, b) -> Double.compare(sold.get(b), sold.get(a)));

        // Clean up previous layout
        layout = new Bucket(layout.id, layout.version);
        layout.attributes.put("", new ItemList());

        // Place the articles as autoFillFamilies places the families, with a portal to a next screen
        placeOnPages(articles, (article, col, row) -> new Placement(col, row, 1, article));

        // Present all
        refreshGrid();
    }

    // Reset families to screen
    public void autoFillFamilies() {
        // Filter for the articles to include
        FilterPanel filterPanel = new FilterPanel(Articles.getInstance());

        // Confirm
        if (Dialogs.confirmPanel(filterPanel.getFilterView(), Messages.get("familias")) == JOptionPane.OK_OPTION)
        {
            // Link through the article's family field
            FilterList sectionFilter = new FilterList((ListField) Articles.getInstance().getField(15), true);

            // Fields to read
            Vector articleFields = new Vector();
            articleFields.add(new FilterCondition(Articles.getInstance().getKeyField()));
            articleFields.add(new FilterCondition(Articles.getInstance().getField(15)));

            // Sort
            Vector sortFields = new Vector();
            // Articles are ordered by field 54 descending, then by the sort field.
            sortFields.add(new FilterCondition(Articles.getInstance().getField(54)));
            sortFields.add(new FilterCondition(Articles.getInstance().getSortField()));

            // With orders
            Vector sortOrders = new Vector();
            sortOrders.add(SortOrder.DESCENDING);
            sortOrders.add(SortOrder.ASCENDING);

            // Table query
            Vector filters = filterPanel.getCurrentFilter();
            // This condition on field 15 is appended to the user's filter and also applies to the
            // family query below.
            filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(15)), new LongValue(0L), 8));

            // Grab article data
            Vector articles = DatabaseSession.getInstance().querySorted(Articles.getInstance(), articleFields, filters, 0, sortFields, sortOrders, false, false);

            // Fields to read
            Vector familyFields = new Vector();
            // Family data is read through the article's field 15: key, name and image.
            familyFields.add(new FilterCondition(FamilyTable.getInstance().getKeyField(), sectionFilter));
            familyFields.add(new FilterCondition(FamilyTable.getInstance().getField(0), sectionFilter));
            familyFields.add(new FilterCondition(FamilyTable.getInstance().getField(12), sectionFilter));

            // Sort
            sortFields = new Vector();
            sortFields.add(new FilterCondition(FamilyTable.getInstance().getField(6), sectionFilter));
            sortFields.add(new FilterCondition(FamilyTable.getInstance().getKeyField(), sectionFilter));

            // With orders
            sortOrders = new Vector();
            sortOrders.add(SortOrder.DESCENDING);
            sortOrders.add(SortOrder.ASCENDING);

            // Grab section data
            Vector families = DatabaseSession.getInstance().querySorted(Articles.getInstance(), familyFields, filters, 0, sortFields, sortOrders, true, false);

            // Clean up previous layout
            layout = new Bucket(layout.id, layout.version);

            // Add blank screen to home screen
            layout.attributes.put("", new ItemList());

            // Readable name for each family
            HashMap<Long, String> names = new HashMap();

            // Names already used
            HashSet<String> used = new HashSet();

            // Create family panels
            placeOnPages((Vector<Vector>) families, (family, col, row) -> {
                // Family name, made unique with random characters
                String scrname = ((Value) family.get(1)).asText();
                // Screen names are map keys, so a repeated family name gets 2 random characters
                // appended until it is unused.
                while (used.contains(scrname))
                    scrname += TextUtils.randomString(2, true);

                // Collision-free name
                used.add(scrname);
                // The articles loop finds its family's screen name through this map, keyed by the
                // family key.
                names.put((Long) ((Value) family.get(0)).getValue(), scrname);

                // Add placement for family
                Placement item = new Placement(col, row, 2, scrname);
                item.owner = (LabelValue) family.get(2);
                item.style = item.owner.data;
                return item;
            });

            // Per family screen name, the next free cell as {column, row, continuation}.
            // Continuation 0 is the screen named after the family, and continuation n is "family
            // n+1".
            HashMap<String, int[]> cursors = new HashMap<>();

            // Fill all panels
            for (Vector article : (Vector<Vector>) articles) {
                // Find family panel by name
                String family = names.get(((Long) ((Value) article.get(1)).getValue()).longValue());
                int[] cursor = cursors.computeIfAbsent(family, k -> new int[]{0, 0, 0});
                // position is the same array as cursor, so column changes land in the map
                // directly. vert and offset are copies and are written back at the end of the
                // loop.
                int position[] = cursor, vert = position[1];
                int offset = position[2];

                // Get or create the table
                ItemList items = (ItemList) layout.attributes.computeIfAbsent(family + (offset == 0 ? "" : (" " + (offset + 1))), k -> new ItemList());

                // Next position is outside of the table
                if (position[0] == layout.id - 1 && vert == layout.version - 1)
                {
                    // Move to a new table
                    offset++;

                    // Add a portal to another family panel in this family
                    Placement item = new Placement(position[0], vert, 2, family + " " + (offset + 1));
                    // The bottom-right cell links to the family's next continuation screen. With a
                    // 4x3 grid, the first 11 articles fill "F", the link to "F 2" takes the
                    // twelfth cell, and the following articles start at 0,0 of "F 2".
                    items.entries.add(item);

                    // Create a new bucket for it
                    items = new ItemList();
                    layout.attributes.put(family + " " + (offset + 1), items);

                    // Top left corner of a new table
                    position[0] = 0;
                    vert = 0;
                }
                else // A family continues on the first spot in this panel
                    if (offset > 0 && position[0] == 0 && vert == layout.version - 1 && layout.id > 1) {
                        // A back-button completes the screen to allow user to return
                        Placement item = new Placement(position[0], vert, 2, family + (offset - 1 == 0 ? "" : (" " + offset)));
                        items.entries.add(item);

                        // Room to place the article
                        position[0]++;
                    }

                // Place an item
                Placement item = new Placement(position[0], vert, 1, ((Value) article.get(0)).asText());
                items.entries.add(item);

                position[0]++;

                // Next row
                if (position[0] == layout.id) {
                    vert++;
                    position[0] = 0;
                }

                // Update settings
                cursor[0] = position[0];
                cursor[1] = vert;
                cursor[2] = offset;
            }

            // Add last placement to return
            for (Map.Entry<String, int[]> data : cursors.entrySet()) {
                // Information about the screen
                int position[] = data.getValue(), vert = position[1];
                int offset = position[2];

                // A continuation screen whose filling never placed an article at column 0 of the
                // last row has no back link yet, so it is added here at the bottom-left cell.
                if (offset > 0 && (vert < layout.version - 1 || position[0] == 0)) {
                    // Add back button
                    ItemList items = (ItemList) layout.attributes.computeIfAbsent(data.getKey() + " " + (offset + 1), k -> new ItemList());

                    Placement item = new Placement(0, layout.version - 1, 2, data.getKey() + (offset - 1 == 0 ? "" : (" " + offset)));
                    items.entries.add(item);
                }
            }

            // Present all
            refreshGrid();
        }
    }

    // Lays one cell per value out on the home screen and its numbered screens "P1", "P2"...: the last
    // cell of a full screen is a portal to the next one, a continuation screen gets a back button at
    // column 0 of its last row, and the last screen one at the bottom-left when the loop gave it none.
    private <T> void placeOnPages(Vector<T> values, CellMaker<T> maker) {
        // Family counter
        int col = 0, row = 0, page = 0;

        for (T family : values) {
            // Get or create the home screen
            ItemList items = (ItemList) layout.attributes.get(page == 0 ? "" : ("P" + page));

            // Check for empty space on last spot
            if (col == layout.id - 1 && row == layout.version - 1) {
                // Add a portal to the current top screen
                Placement item = new Placement(col, row, 2, "P" + (++page));
                items.entries.add(item);

                // Create a new bucket for it
                items = new ItemList();
                layout.attributes.put("P" + page, items);

                // Move to the new table
                col = 0;
                row = 0;
            }
            else // A family will start on the first slot in this screen
                if (page > 0 && col == 0 && row == layout.version - 1 && layout.id > 1) {
                    // A back-button completes the screen to never stall the user
                    Placement item = new Placement(col, row, 2, page - 1 == 0 ? "" : ("P" + (page - 1)));
                    items.entries.add(item);

                    // Room to place the family panel
                    col++;
                }

            Placement item = maker.place(family, col, row);
            items.entries.add(item);

            // Advance to the next slot
            col++;

            // Next row
            if (col == layout.id) {
                // The cursor wraps to the next row after the last column.
                row++;
                col = 0;
            }
        }

        // Add last placement to return
        if (page > 0 && (row < layout.version - 1 || col == 0)) {
            // Add back button
            ItemList items = (ItemList) layout.attributes.computeIfAbsent("P" + page, k -> new ItemList());

            // The last family page only gets its back link in the loop when a family reaches
            // column 0 of the last row. Otherwise it is added here at the bottom-left cell.
            Placement item = new Placement(0, layout.version - 1, 2, page - 1 == 0 ? "" : ("P" + (page - 1)));
            items.entries.add(item);
        }
    }

    // Makes the placement of a value at a cell
    private interface CellMaker<T> {
        Placement place(T value, int col, int row);
    }
}
