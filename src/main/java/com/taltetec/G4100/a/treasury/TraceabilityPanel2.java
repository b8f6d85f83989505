/*
 * Searches for an article, a serial or both across four document kinds and shows one coloured row
 * per article and serial, with each document's id and date side by side. refresh() runs four
 * queries on purchase delivery note lines, purchase invoice lines, delivery note lines and invoice
 * lines. groupRows merges each result into shared rows under slot 1 to 4, and newRow builds the
 * empty rows it fills. refresh then adds a status code and text to each row, sorts the rows and
 * hands them with colour groups to resultTable. The column layout ties together the header, the
 * double-click handler, groupRows and the status loop, so an index change must be made in all of
 * them.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.HashMap;
import java.util.Vector;

public class TraceabilityPanel2 extends com.taltetec.G4100.a.treasury.ActionWindow {
    com.taltetec.G4100.ui.panels.ChartToolBar2 toolbar;
    com.taltetec.G4100.ui.panels.DataTablePanel2 resultTable;
    com.taltetec.G4100.ui.panels.WatermarkedPanel mainPanel;
    com.taltetec.G4100.ui.panels.WatermarkedPanel filterPanel;
    com.taltetec.G4100.ui.panels.WatermarkedPanel headerPanel;
    com.taltetec.G4100.ui.field.PageRangeEditor articleField;
    com.taltetec.G4100.ui.field.TranslatableTextField serialField;

    public TraceabilityPanel2() {
        super(19);
        toolbar = new com.taltetec.G4100.ui.panels.ChartToolBar2(this);
        // Both fields filter on the purchase delivery note line table: the article field on item 1
        // and the serial field on item 11. These are the same item numbers refresh filters on in
        // each of its four queries.
        articleField = new com.taltetec.G4100.ui.field.PageRangeEditor(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable.getInstance().getItem(1)));
        serialField = new com.taltetec.G4100.ui.field.TranslatableTextField(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable.getInstance().getItem(11)));

        // Twelve titles. Indices 0 to 4 are the colour code and the four document ids, 5 the
        // article and 6 the serial. 7 to 10 are the dates for purchase delivery note, purchase
        // invoice, delivery note and invoice, and 11 is the status text that refresh appends.
        Vector<String> header = new Vector();
        header.add("idColor");
        header.add("idAC");
        header.add("idFC");
        header.add("idAV");
        header.add("idFV");
        header.add(com.taltetec.G4100.app.text.Messages.get("articulo"));
        header.add(com.taltetec.G4100.app.text.Messages.get("serial"));
        header.add(com.taltetec.G4100.app.text.Messages.get("entrada"));
        header.add(com.taltetec.G4100.app.text.Messages.get("facturaDeCompras"));
        header.add(com.taltetec.G4100.app.text.Messages.get("albaran"));
        header.add(com.taltetec.G4100.app.text.Messages.get("factura"));
        header.add(com.taltetec.G4100.app.text.Messages.get("situacion"));
        resultTable = new com.taltetec.G4100.ui.panels.DataTablePanel2(header, 6);

        // The colour code and the ids stay in each row for colouring and for the double-click
        // lookup, but are not shown.
        resultTable.hideColumn(0);
        resultTable.hideColumn(1);
        resultTable.hideColumn(2);
        resultTable.hideColumn(3);
        resultTable.hideColumn(4);
        
        resultTable.setDoubleClickListener((row, column) -> {
            // A click on any column below 7 opens the article held in row column 5. Columns 7 to
            // 10 open the document whose id sits six places to the left: a click in column 9 reads
            // id index 3 and opens it through AlbaranView. Column 11 maps to null and does
            // nothing.
            if (column < 7) {
                com.taltetec.G4100.datetime.ReferenceValue ref =
                        (com.taltetec.G4100.datetime.ReferenceValue) ((Vector) resultTable.getRows().get(row)).get(5);
                com.taltetec.G4100.report.MenuActions.showEntityDetail(com.taltetec.G4100.tables.Articles.getInstance(), ref.getKey());
            } else {
                com.taltetec.G4100.tables.BaseTable baseTable = switch(column) {
                    case 7 -> com.taltetec.G4100.tables.DeliveryNotes.getInstance();
                    case 8 -> com.taltetec.G4100.tables.PurchaseInvoice.getInstance();
                    case 9 -> com.taltetec.G4100.tables.AlbaranView.getAlbaran();
                    case 10 -> com.taltetec.G4100.tables.InvoiceListView.getInvoiceView();
                    default -> null;
                };
                if (baseTable != null) {
                    com.taltetec.G4100.datetime.LongValue id = (com.taltetec.G4100.datetime.LongValue) ((Vector) resultTable.getRows().get(row)).get(column - 6);
                    // An empty id means that document kind never matched this row, so no editor
                    // opens.
                    if (!id.isEmpty2()) {
                        com.taltetec.G4100.report.MenuActions.showRecordEditorFor(
                                (com.taltetec.G4100.tables.AttachmentBaseTable) baseTable, id);
                    }
                }
            }
        });

        filterPanel = new com.taltetec.G4100.ui.panels.WatermarkedPanel();
        filterPanel.setBorder(new com.taltetec.G4100.borders.StyledTitledBorder(com.taltetec.G4100.app.text.Messages.get("filtro")));
        filterPanel.setLayout(new java.awt.GridBagLayout());

        filterPanel.add(new com.taltetec.G4100.ui.panels.HelpLabel(com.taltetec.G4100.app.text.Messages.get("articulo")), new java.awt.GridBagConstraints(0, 0, 1, 1, 0D, 0D, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
        filterPanel.add(articleField.getComponent(), new java.awt.GridBagConstraints(1, 0, 1, 1, 0D, 0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));

        filterPanel.add(new com.taltetec.G4100.ui.panels.HelpLabel(com.taltetec.G4100.app.text.Messages.get("serial")), new java.awt.GridBagConstraints(2, 0, 1, 1, 0D, 0D, java.awt.GridBagConstraints.EAST, java.awt.GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
        filterPanel.add(serialField.getComponent(), new java.awt.GridBagConstraints(3, 0, 1, 1, 1D, 0D, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));

        headerPanel = new com.taltetec.G4100.ui.panels.WatermarkedPanel();
        headerPanel.setLayout(new java.awt.BorderLayout());
        headerPanel.add(toolbar, java.awt.BorderLayout.NORTH);
        headerPanel.add(filterPanel, java.awt.BorderLayout.CENTER);
        
        mainPanel = new com.taltetec.G4100.ui.panels.WatermarkedPanel();
        mainPanel.setLayout(new java.awt.BorderLayout());
        mainPanel.add(headerPanel, java.awt.BorderLayout.NORTH);
        mainPanel.add(resultTable, java.awt.BorderLayout.CENTER);
    }

    @Override
    public void refresh() {
        // With neither an article nor a serial given, the search stops with an error sound and
        // focus moves to the article field. Nothing is queried and the table keeps its previous
        // rows.
        if (articleField.commitAndGetText().isEmpty2() && serialField.getValue2().isEmpty2()) {
            com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
            articleField.focus();
            return;
        }
        
        // data holds every output row in the order it is created. map points each
        // article-and-serial key to its first row, and map2 points a key to the extra rows made
        // when one document kind hits it more than once. All three are shared by the four
        // groupRows calls, so a later document kind fills the same row as an earlier one.
        Vector<Vector<com.taltetec.G4100.datetime.Value>> data = new Vector();
        HashMap<String, Vector<com.taltetec.G4100.datetime.Value>> map = new HashMap();
        HashMap<String, Vector<Vector<com.taltetec.G4100.datetime.Value>>> map2 = new HashMap();
        
        com.taltetec.G4100.tables.Section deliveryNoteLine = com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable.getInstance();
        com.taltetec.G4100.tables.Section deliveryNote = com.taltetec.G4100.tables.DeliveryNotes.getInstance();
        
        // The FilterList on the line's item 0 links each line to its header, so the last two
        // columns can read the header's helper and item 1.
        com.taltetec.G4100.filter.FilterList helperFilter = new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField) deliveryNoteLine.getItem(0), true);
        
        // Result rows come back in this column order: 0 article, 1 serial, 2 line item 2, 3 header
        // helper, 4 header item 1. groupRows reads them by position, so the order must match in
        // all four queries.
        Vector<com.taltetec.G4100.filter.FilterCondition> columns = new Vector();
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(1)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(11)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(2)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNote.getHelper(), helperFilter));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNote.getItem(1), helperFilter));

        Vector<com.taltetec.G4100.core.query.FilterNode> filters = new Vector();
        // Each field picks one of two filter forms. An empty field gets a fixed empty value with
        // mode 1; a filled one gets the field's own value with mode 13 for the serial or 5 for the
        // article. The same pattern repeats in each query below.
        if (serialField.getValue2().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(11)), new TextValue(""), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(11)), serialField.getValue2(), 13));
        }
        
        if (articleField.peekText().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(1)), new LongValue(0L), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLine.getItem(1)), articleField.commitAndGetText(), 5));
        }
        
        Vector<Vector<com.taltetec.G4100.datetime.Value>> result = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(deliveryNoteLine, columns, filters);
        // Purchase delivery note lines go to slot 1: id in column 1, date in column 7.
        groupRows(result, data, map, map2, 1);

        com.taltetec.G4100.tables.Section purchaseInvoiceLine = com.taltetec.G4100.tables.PurchaseInvoiceLineTable.getInstance();
        com.taltetec.G4100.tables.Section purchaseInvoice = com.taltetec.G4100.tables.PurchaseInvoice.getInstance();
        
        helperFilter = new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField) purchaseInvoiceLine.getItem(0), true);
        
        columns = new Vector();
        columns.add(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(1)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(11)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(2)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoice.getHelper(), helperFilter));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoice.getItem(1), helperFilter));

        filters = new Vector();
        if (serialField.getValue2().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(11)), new TextValue(""), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(11)), serialField.getValue2(), 13));
        }
        
        if (articleField.peekText().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(1)), new LongValue(0L), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(purchaseInvoiceLine.getItem(1)), articleField.commitAndGetText(), 5));
        }
        
        result = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(purchaseInvoiceLine, columns, filters);
        // Purchase invoice lines go to slot 2: id in column 2, date in column 8.
        groupRows(result, data, map, map2, 2);

        com.taltetec.G4100.tables.Section deliveryNoteLineTable = com.taltetec.G4100.tables.DeliveryNoteLines.getInstance();
        com.taltetec.G4100.tables.Section deliveryNoteTable = com.taltetec.G4100.tables.AlbaranView.getAlbaran();
        
        helperFilter = new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField) deliveryNoteLineTable.getItem(0), true);
        
        columns = new Vector();
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(1)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(11)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(2)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteTable.getHelper(), helperFilter));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteTable.getItem(1), helperFilter));

        filters = new Vector();
        if (serialField.getValue2().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(11)), new TextValue(""), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(11)), serialField.getValue2(), 13));
        }
        
        if (articleField.peekText().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(1)), new LongValue(0L), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(deliveryNoteLineTable.getItem(1)), articleField.commitAndGetText(), 5));
        }
        
        result = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(deliveryNoteLineTable, columns, filters);
        // Delivery note lines go to slot 3: id in column 3, date in column 9.
        groupRows(result, data, map, map2, 3);
        
        com.taltetec.G4100.tables.Section invoiceView1 = com.taltetec.G4100.tables.FacturasLineasView.getFacturasLineas();
        com.taltetec.G4100.tables.Section invoiceView2 = com.taltetec.G4100.tables.InvoiceListView.getInvoiceView();
        
        helperFilter = new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField) invoiceView1.getItem(0), true);
        
        columns = new Vector();
        columns.add(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(1)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(11)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(2)));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(invoiceView2.getHelper(), helperFilter));
        columns.add(new com.taltetec.G4100.filter.FilterCondition(invoiceView2.getItem(1), helperFilter));

        filters = new Vector();
        if (serialField.getValue2().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(11)), new TextValue(""), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(11)), serialField.getValue2(), 13));
        }
        
        if (articleField.peekText().isEmpty2()) {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(1)), new LongValue(0L), 1));
        } else {
            filters.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(invoiceView1.getItem(1)), articleField.commitAndGetText(), 5));
        }
        
        result = com.taltetec.G4100.access.DatabaseSession.getInstance().queryFromStart(invoiceView1, columns, filters);
        // Invoice lines go to slot 4: id in column 4, date in column 10.
        groupRows(result, data, map, map2, 4);
        
        // La columna 0 recibe el código de situación, que decide el color de la fila
        for (Vector<com.taltetec.G4100.datetime.Value> row : data) {
            // The checks run in this order and the first one that matches wins. A key in map2
            // means some document kind hit the pair twice, so every row of that pair, the first
            // one and each extra, gets code 4. Otherwise a row gets code 3 when it has a delivery
            // note id (column 3) but no purchase delivery note id (column 1), code 2 when it has
            // both, and code 1 when it has only the purchase one.
            if (map2.containsKey(((com.taltetec.G4100.datetime.ReferenceValue) row.get(5)).getKey().getValue5() + row.get(6).asText())) {
                row.setElementAt(new LongValue(4L), 0);
                row.add(new TextValue(com.taltetec.G4100.app.text.Messages.get("duplicado")));
                continue;
            }
            if (row.get(1).isEmpty2() && !row.get(3).isEmpty2()) {
                row.setElementAt(new LongValue(3L), 0);
                row.add(new TextValue(com.taltetec.G4100.app.text.Messages.format("falta1", new String[] { com.taltetec.G4100.app.text.Messages.get("entrada") })));
                continue;
            }
            if (!row.get(1).isEmpty2() && !row.get(3).isEmpty2()) {
                row.setElementAt(new LongValue(2L), 0);
                row.add(new TextValue(com.taltetec.G4100.app.text.Messages.get("vendido")));
                continue;
            }
            if (!row.get(1).isEmpty2() && row.get(3).isEmpty2()) {
                row.setElementAt(new LongValue(1L), 0);
                row.add(new TextValue(com.taltetec.G4100.app.text.Messages.get("enAlmacen")));
                continue;
            }
            // A row with neither id 1 nor id 3, for example one found only on invoices, keeps code
            // 0 from newRow. Each path appends exactly one text, which becomes column 11 and
            // matches the twelfth header title.
            row.add(new TextValue(com.taltetec.G4100.app.text.Messages.get("sinAlbaran")));
        }

        // Rows sort by article, then serial, then the four dates in column order, each compared
        // with its own compareTo. List.sort is stable, so rows that tie on all six keep the order
        // in which groupRows created them.
        data.sort((r1, r2) -> {
            for (int k = 5; k <= 10; k++) {
                int c = r1.get(k).compareTo(r2.get(k));
                if (c != 0) return c;
            }
            return 0;
        });
        
        Vector<Vector> groups = new Vector();
        Vector<java.awt.Color> backgroundColors = new Vector();
        Vector<java.awt.Color> foregroundColors = new Vector();
        
        // Each group holds one colour code and pairs by position with the colour at the same
        // index: code 1 green, 0 blue, 3 yellow, 4 red. All three lists must stay the same length
        // and in the same order.
        groups.add(new Vector<>());
        groups.lastElement().add(new LongValue(1L));
        groups.add(new Vector<>());
        groups.lastElement().add(new LongValue(0L));
        groups.add(new Vector<>());
        groups.lastElement().add(new LongValue(3L));
        groups.add(new Vector<>());
        groups.lastElement().add(new LongValue(4L));

        backgroundColors.add(com.taltetec.G4100.theme.ThemeManager.pastelGreen);
        backgroundColors.add(com.taltetec.G4100.theme.ThemeManager.pastelBlue);
        backgroundColors.add(com.taltetec.G4100.theme.ThemeManager.pastelYellow);
        backgroundColors.add(com.taltetec.G4100.theme.ThemeManager.pastelRed);

        foregroundColors.add(com.taltetec.G4100.theme.ThemeManager.foregroundColor);
        foregroundColors.add(com.taltetec.G4100.theme.ThemeManager.foregroundColor);
        foregroundColors.add(com.taltetec.G4100.theme.ThemeManager.foregroundColor);
        foregroundColors.add(com.taltetec.G4100.theme.ThemeManager.foregroundColor);

        resultTable.setData(data);

        // En el tema oscuro se invierte el orden de los colores
        if (com.taltetec.G4100.theme.ThemeManager.isDarkTheme()) {
            // The same two colour lists swap argument places between the two themes; the groups
            // are passed unchanged.
            resultTable.setRowColors(groups, backgroundColors, foregroundColors);
        } else {
            resultTable.setRowColors(groups, foregroundColors, backgroundColors);
        }
    }

    // Agrupa las líneas por artículo y serie; las repetidas van a filas extra
    private void groupRows(Vector<Vector<com.taltetec.G4100.datetime.Value>> source, Vector<Vector<com.taltetec.G4100.datetime.Value>> output, HashMap<String, Vector<com.taltetec.G4100.datetime.Value>> map, HashMap<String, Vector<Vector<com.taltetec.G4100.datetime.Value>>> map2, int index) {
        rows:
        for (Vector row : source) {
            // The key joins the article key's getValue5 and the serial text, so a value 12 with
            // serial A7 gives "12A7". Rows from different document kinds with the same pair
            // therefore meet on one key.
            String key = ((com.taltetec.G4100.datetime.ReferenceValue) row.get(0)).getKey().getValue5() + ((com.taltetec.G4100.datetime.Value) row.get(1)).asText();
            Vector<Value> existingRow = map.get(key);
            
            // The first sighting of a pair, from any document kind, creates its main row and
            // records it in both output and map.
            if (existingRow == null) {
                existingRow = newRow((com.taltetec.G4100.datetime.Value) row.get(0), (com.taltetec.G4100.datetime.Value) row.get(1));
                output.add(existingRow);
                map.put(key, existingRow);
            }
            
            // If this kind's slot is still free, the header helper goes to column index and header
            // item 1 to index + 6, and the source row is done. For example, index 2 writes columns
            // 2 and 8.
            if (existingRow.get(index).isEmpty2()) {
                existingRow.setElementAt((com.taltetec.G4100.datetime.Value) row.get(3), index);
                existingRow.setElementAt((com.taltetec.G4100.datetime.Value) row.get(4), index + 6);
                continue;
            }
            
            // The slot is already taken, so the pair repeats for this kind. The first repeat
            // creates the extra-row list together with one new row, which the loop below fills at
            // once.
            Vector<Vector<com.taltetec.G4100.datetime.Value>> extraRows = map2.get(key);
            if (extraRows == null) {
                extraRows = new Vector();
                extraRows.add(newRow((com.taltetec.G4100.datetime.Value) row.get(0), (com.taltetec.G4100.datetime.Value) row.get(1)));
                output.add(extraRows.lastElement());
                map2.put(key, extraRows);
            }
            
            // The first extra row whose slot for this kind is still free is reused. Repeats from
            // different kinds therefore share rows before another row is added.
            for (Vector extraRow : extraRows) {
                if (((com.taltetec.G4100.datetime.Value) extraRow.get(index)).isEmpty2()) {
                    extraRow.setElementAt((com.taltetec.G4100.datetime.Value) row.get(3), index);
                    extraRow.setElementAt((com.taltetec.G4100.datetime.Value) row.get(4), index + 6);
                    // continue rows leaves this inner loop and moves on to the next source row.
                    continue rows;
                }
            }
            
            // Every extra row already has this slot taken, so one more row is added to the list
            // and to output and filled right here.
            extraRows.add(newRow((com.taltetec.G4100.datetime.Value) row.get(0), (com.taltetec.G4100.datetime.Value) row.get(1)));
            output.add(extraRows.lastElement());
            extraRows.lastElement().setElementAt((com.taltetec.G4100.datetime.Value) row.get(3), index);
            extraRows.lastElement().setElementAt((com.taltetec.G4100.datetime.Value) row.get(4), index + 6);
        }
    }

    // Fila: idColor, idAC, idFC, idAV, idFV, artículo, serie y las cuatro fechas
    private Vector<Value> newRow(com.taltetec.G4100.datetime.Value first, com.taltetec.G4100.datetime.Value second) {
        // Only the article and serial come from the caller. groupRows later fills one id at index
        // 1 to 4 and one date at that index + 6, and refresh overwrites index 0 and appends index
        // 11.
        Vector row = new Vector();
        row.add(new LongValue(0L)); // idColor
        row.add(new LongValue(0L)); // idAC
        row.add(new LongValue(0L)); // idFC
        row.add(new LongValue(0L)); // idAV
        row.add(new LongValue(0L)); // idFV
        row.add(first);
        row.add(second);
        row.add(new CalendarDate(false));
        row.add(new CalendarDate(false));
        row.add(new CalendarDate(false));
        row.add(new CalendarDate(false));
        return row;
    }

    /**
     * Read-only, mode and source settings have no effect on this screen.
     */
    @Override
    public void setReadOnly(boolean readOnly) {}
    @Override
    public void setMode(int mode) {}
    @Override
    public void setSource(com.taltetec.G4100.ui.panels.ComponentPanel panel) {}
    
    boolean locked = false;
    boolean active = true;
    
    /**
     * setVisible stores its flag in locked; updateFilter then reapplies the rule for the filter
     * panel.
     */
    @Override
    public void setVisible(boolean visible) {
        locked = visible;
        updateFilter();
    }
    
    /**
     * setEnabled stores its flag in active and reapplies the same rule.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.active = enabled;
        updateFilter();
    }

    private void updateFilter() {
        // The filter panel is enabled only while locked is false and active is true.
        filterPanel.setEnabled(!locked && active);
    }

    @Override
    public com.taltetec.G4100.ui.panels.WatermarkedPanel getPanel() {
        // The whole screen, with toolbar and filters on top and results in the centre, is this one
        // panel.
        return mainPanel;
    }
}
