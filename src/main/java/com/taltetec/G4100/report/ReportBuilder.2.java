package com.taltetec.G4100.report;

import com.taltetec.G4100.report.text.Messages;
import com.taltetec.G4100.report.table.SortableTable;
import com.taltetec.G4100.report.database.DatabaseSession;
import com.taltetec.G4100.report.company.CompanySelector;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.field.JoinField;
import com.taltetec.G4100.core.field.NumberField;
import com.taltetec.G4100.core.field.DecimalField;
import com.taltetec.G4100.core.field.RelationField;
import com.taltetec.G4100.core.value.Value;
import com.taltetec.G4100.core.value.TextValue;
import com.taltetec.G4100.core.value.NumericValue;
import com.taltetec.G4100.core.value.CurrencyValue;
import com.taltetec.G4100.core.value.DecimalValue;
import com.taltetec.G4100.core.value.IntValue;
import com.taltetec.G4100.core.value.LongValue;
import com.taltetec.G4100.core.value.LabelValue;
import com.taltetec.G4100.core.element.BandElement;
import com.taltetec.G4100.core.element.FieldElement;
import com.taltetec.G4100.core.element.BoxElement;
import com.taltetec.G4100.core.element.LabelElement;
import com.taltetec.G4100.core.element.LineElement;
import com.taltetec.G4100.core.element.ComputedElement;
import com.taltetec.G4100.core.element.PrintLayout;
import com.taltetec.G4100.core.element.ReportLayout;
import com.taltetec.G4100.core.query.FilterCondition;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.DataTablePanel2;

import io.isbue.openSansFont.OpenSansFont;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class ReportBuilder {

    /**
     * Lays out a printable listing from either a sortable table or a data table panel:
     * page header with the filter summary, column header band, detail rows with totals
     * and the page-number footer. Returns null when there is nothing to print.
     */
    public static PrintLayout buildLayout(Vector groupTitles, Vector groupColumns, SortableTable table,
                                          DataTablePanel2 dataTablePanel, ReportLayout layout) {
        if (layout == null) {
            return null;
        }
        // The large font is 1.5 times the layout size in integer arithmetic, so 10 gives 15 and 9
        // gives 13.
        Font regularFont = OpenSansFont.getFont(0, layout.fontSize);
        Font boldFont = OpenSansFont.getFont(1, layout.fontSize);
        Font largeFont = OpenSansFont.getFont(0, (layout.fontSize * 3) / 2);
        PrintLayout printLayout = new PrintLayout();

        // The input width goes into lblReportHeight and the input height into lblReportWidth, and
        // everything below reads them under these names.
        printLayout.pageLayoutName = layout.title;
        printLayout.lblReportHeight = layout.width;
        printLayout.lblReportWidth = layout.height;
        // Converts 300 dpi dots to millimetres: 2480 / 300 * 25.4 = 209.97, truncated to 209. If
        // the first result is larger and the second is positive, the two are swapped so dpiReport
        // holds the smaller one, and esParcial records that the swap happened.
        printLayout.dpiReport = (int) ((printLayout.lblReportHeight / 300.0d) * 25.4d);
        printLayout.ancho = (int) ((printLayout.lblReportWidth / 300.0d) * 25.4d);
        if (printLayout.dpiReport > printLayout.ancho && printLayout.ancho > 0) {
            int temp = printLayout.dpiReport;
            printLayout.dpiReport = printLayout.ancho;
            printLayout.ancho = temp;
            printLayout.esParcial = true;
        }

        // Margins are set here only when lblReportWidth is zero. headerText is 8% of
        // lblReportHeight and is reused as borderX, e.g. 2480 * 0.08 = 198.4, rounded to 198.
        // Otherwise these fields keep the values the new PrintLayout started with.
        if (printLayout.lblReportWidth == 0) {
            printLayout.headerText = (int) Math.round(printLayout.lblReportHeight * 0.08d);
            printLayout.maxHeight = 200;
            printLayout.borderY = 200;
            printLayout.borderX = printLayout.headerText;
        }
        // Printable width between the margins, e.g. 2480 - 198 - 198 = 2084. All header and column
        // x positions are laid out inside this width.
        printLayout.borderWidth = (printLayout.lblReportHeight - printLayout.headerText) - printLayout.borderX;

        // 300 dpi / 72 points per inch
        float fontScale = 4.1666665f;
        // Measures at print resolution: 300 / 72 = 4.1666665, so a 10 pt font is measured at about
        // 41.7 px. lineHeight and the width of "99999" size the header rows and the page-number
        // fields.
        FontMetrics fontMetrics = new Canvas().getFontMetrics(boldFont.deriveFont(boldFont.getSize() * 4.1666665f));
        int lineHeight = fontMetrics.getHeight();
        int width = (int) fontMetrics.getStringBounds("99999", null).getWidth();

        // Each header FieldElement is followed at once by its text in printLayout.items, so the
        // two lists grow in step.
        FieldElement headerLabelCompanyName = new FieldElement(printLayout.headerBand);

        headerLabelCompanyName.width = printLayout.borderWidth / 2;
        headerLabelCompanyName.height = 1;
        headerLabelCompanyName.column = new FilterCondition((Field) null);
        headerLabelCompanyName.autoHeight = true;
        headerLabelCompanyName.wordWrap = true;
        headerLabelCompanyName.alignment = 4;
        headerLabelCompanyName.font = largeFont;
        printLayout.headerBand.rows.add(headerLabelCompanyName);
        printLayout.items.add(new TextValue(CompanySelector.getGlobalInstallationName()));
        FieldElement headerLabelDateTime = new FieldElement(printLayout.headerBand);
        headerLabelDateTime.x = printLayout.borderWidth / 2;
        headerLabelDateTime.width = printLayout.borderWidth / 2;
        headerLabelDateTime.height = (lineHeight * 3) / 2;
        headerLabelDateTime.column = new FilterCondition((Field) null);
        headerLabelDateTime.autoHeight = false;
        headerLabelDateTime.wordWrap = true;
        headerLabelDateTime.alignment = 8;
        headerLabelDateTime.font = regularFont;
        printLayout.headerBand.rows.add(headerLabelDateTime);
        printLayout.items.add(layout.headerValue);
        FieldElement headerLabelFilterName = new FieldElement(printLayout.headerBand);
        headerLabelFilterName.y = 1;
        headerLabelFilterName.background = Color.DARK_GRAY;
        headerLabelFilterName.foreground = Color.WHITE;
        headerLabelFilterName.width = printLayout.borderWidth;
        headerLabelFilterName.height = 1;
        headerLabelFilterName.column = new FilterCondition((Field) null);
        headerLabelFilterName.autoHeight = true;
        headerLabelFilterName.wordWrap = true;
        headerLabelFilterName.alignment = 4;
        headerLabelFilterName.font = largeFont;
        printLayout.headerBand.rows.add(headerLabelFilterName);
        printLayout.items.add(new TextValue(layout.title));
        int currentRow = 3;
        // One block per group whose flag in layout.rows is true. layout.rows needs an entry per
        // group title, and layout.columns needs one flag vector per group, matched by index to
        // groupColumns. currentRow moves down once for the group title and once per enabled
        // column.
        for (int i = 0; i < groupTitles.size(); i++) {
            if (((Boolean) layout.rows.elementAt(i)).booleanValue()) {
                FieldElement filterGroupHeader = new FieldElement(printLayout.headerBand);
                filterGroupHeader.y = currentRow++;
                filterGroupHeader.background = Color.LIGHT_GRAY;
                filterGroupHeader.width = printLayout.borderWidth;
                filterGroupHeader.height = 1;
                filterGroupHeader.column = new FilterCondition((Field) null);
                filterGroupHeader.autoHeight = true;
                filterGroupHeader.wordWrap = true;
                filterGroupHeader.alignment = 4;
                filterGroupHeader.font = regularFont;
                printLayout.headerBand.rows.add(filterGroupHeader);
                printLayout.items.add(new TextValue((String) groupTitles.elementAt(i)));
                for (int j = 0; j < ((Vector) groupColumns.elementAt(i)).size(); j++) {
                    if (((Boolean) ((Vector) layout.columns.elementAt(i)).elementAt(j)).booleanValue()) {
                        // The strings of an enabled column share the printable width equally, e.g.
                        // three strings in 2084 get 694 each at x 0, 694 and 1388. The first
                        // string is the bold label and grows to fit its text; the rest are
                        // lineHeight high and do not grow.
                        for (int k = 0; k < ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size(); k++) {
                            FieldElement filterDataRow = new FieldElement(printLayout.headerBand);
                            filterDataRow.y = currentRow;
                            filterDataRow.x = (printLayout.borderWidth / ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size()) * k;
                            filterDataRow.width = printLayout.borderWidth / ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size();
                            if (k == 0) {
                                filterDataRow.height = 1;
                            } else {
                                filterDataRow.height = lineHeight;
                            }
                            filterDataRow.column = new FilterCondition((Field) null);
                            filterDataRow.autoHeight = k == 0;
                            filterDataRow.wordWrap = true;
                            filterDataRow.alignment = 4;
                            if (k == 0) {
                                filterDataRow.font = boldFont;
                            } else {
                                filterDataRow.font = regularFont;
                            }
                            printLayout.headerBand.rows.add(filterDataRow);
                            printLayout.items.add(new TextValue((String) ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).elementAt(k)));
                        }
                        currentRow++;
                    }
                }
            }
        }
        Vector headerGroups = new Vector();
        Vector highlightedColumns;
        Vector rows;
        Vector columnNames;
        // A non-null table takes precedence, and dataTablePanel is read only when table is null.
        if (table != null) {
            highlightedColumns = new Vector();
            Vector selectedRecords;
            // With a selection column but nothing ticked, the user is asked whether to print all
            // records. Any answer other than 0 cancels the whole layout with null.
            if (table.selectionColumn > -1) {
                selectedRecords = table.getSelectedRecords();
                if (selectedRecords.isEmpty() && !table.getRecords().isEmpty()) {
                    if (Dialogs.confirm(Messages.format("noHayLineasSeleccionadasTodo1", new String[]{String.valueOf(table.getRecords().size())})) != 0) {
                        return null;
                    }
                    selectedRecords = table.getRecords();
                }
            } else {
                selectedRecords = table.getRecords();
            }
            // With no records at all, a message is shown and null is returned.
            if (selectedRecords.isEmpty()) {
                Dialogs.showMessage(Messages.get("listadoVacio"));
                return null;
            }
            // The "showing x of y" subtitle appears only when a subset is printed.
            if (selectedRecords.size() != table.getRecords().size()) {
                FieldElement headerLabelSubtitle = new FieldElement(printLayout.headerBand);
                headerLabelSubtitle.y = currentRow++;
                headerLabelSubtitle.x = 0;
                headerLabelSubtitle.width = printLayout.borderWidth;
                headerLabelSubtitle.column = new FilterCondition((Field) null);
                headerLabelSubtitle.autoHeight = true;
                headerLabelSubtitle.wordWrap = true;
                headerLabelSubtitle.height = 1;
                headerLabelSubtitle.alignment = 4;
                headerLabelSubtitle.font = boldFont;
                printLayout.headerBand.rows.add(headerLabelSubtitle);
                printLayout.items.add(new TextValue(Messages.format("mostrando1registrosDe2", new String[]{String.valueOf(selectedRecords.size()), String.valueOf(table.getRecords().size())})));
            }
            // Column 0 of the query is the key field. Rows are matched to records by element 0,
            // and the column loop below starts at 1 to skip it.
            Vector sqlColumns = (Vector) table.getColumns().clone();
            Vector<FilterNode> sqlRows = new Vector<>();
            // Only the chosen records are fetched, filtered on the key field.
            sqlRows.add(new FilterNode(new FilterCondition(table.getTableDefinition().getKeyField()), selectedRecords));
            Vector queryRows = DatabaseSession.getInstance().query(table.getTableDefinition(), sqlColumns, sqlRows, 0, table.sortColumn, table.sortOrder, true);
            // keep the rows in the order of the selected records
            Vector orderedRows = new Vector();
            // Linear search per selected record. A record with no row in the query result is left
            // out of the listing.
            Iterator recordIterator = selectedRecords.iterator();
            while (recordIterator.hasNext()) {
                LongValue rrn = (LongValue) recordIterator.next();
                Iterator rowIterator = queryRows.iterator();
                while (true) {
                    if (!rowIterator.hasNext()) {
                        break;
                    }
                    Vector queryRow = (Vector) rowIterator.next();
                    if (((Value) queryRow.elementAt(0)).equals(rrn)) {
                        orderedRows.add(queryRow);
                        break;
                    }
                }
            }
            rows = orderedRows;
            if (table.cache != null) {
                int column = -1;
                boolean sortedByVisibleColumn = false;
                // The first sort key that is not UNSORTED decides. Its view index counts the
                // selection column, so indices at or after it drop by one to match visibleColumns.
                // An index past visibleColumns means a cached extra column. With no active key,
                // column stays -1 and nothing is reordered.
                Iterator keyIterator = table.grid.getSorter().getSortKeys().iterator();
                while (true) {
                    if (keyIterator.hasNext()) {
                        RowSorter.SortKey sortKey = (RowSorter.SortKey) keyIterator.next();
                        if (sortKey.getSortOrder() != SortOrder.UNSORTED) {
                            column = sortKey.getColumn();
                            if (table.selectionColumn != -1 && column >= table.selectionColumn) {
                                column--;
                            }
                            if (table.visibleColumns.size() > column) {
                                sortedByVisibleColumn = true;
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // sorted by one of the extra columns: reorder the rows by the cached values
                if (table.cache != null && column > -1 && !sortedByVisibleColumn) {
                    // Cached rows are rebuilt as [key, extra values...], so extra column n sits at
                    // n + 1. The direction comes from table.sortOrder, not from the sort key's own
                    // order.
                    int extraColumn = column - table.visibleColumns.size();
                    Vector extraRows = new Vector();
                    Iterator entryIterator = table.cache.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<Long, Vector> entry = (Map.Entry) entryIterator.next();
                        extraRows.add(new Vector());
                        ((Vector) extraRows.lastElement()).add(new LongValue(entry.getKey().longValue()));
                        ((Vector) extraRows.lastElement()).addAll(entry.getValue());
                    }
                    int sortIndex = extraColumn;
                    if (table.sortOrder.equals(SortOrder.ASCENDING)) {
                        extraRows.sort(Comparator.comparing(extraRow -> {
                            return (Value) ((Vector) extraRow).elementAt(sortIndex + 1);
                        }));
                    } else {
                        extraRows.sort((o1, o2) -> {
                            return ((Value) ((Vector) o2).elementAt(sortIndex + 1)).compareTo((Value) ((Vector) o1).elementAt(sortIndex + 1));
                        });
                    }
                    // Rows are taken in cache order, and a printed row whose key has no cache
                    // entry is dropped here.
                    Vector sortedRows = new Vector();
                    Iterator extraIterator = extraRows.iterator();
                    while (extraIterator.hasNext()) {
                        Vector extraRow = (Vector) extraIterator.next();
                        Iterator candidateIterator = rows.iterator();
                        while (true) {
                            if (!candidateIterator.hasNext()) {
                                break;
                            }
                            Vector candidate = (Vector) candidateIterator.next();
                            if (((Value) candidate.firstElement()).equals(extraRow.firstElement())) {
                                sortedRows.add(candidate);
                                break;
                            }
                        }
                    }
                    rows = sortedRows;
                }
            }
            columnNames = new Vector();
            int valueIndex = 1;
            Vector totalsRow = new Vector();
            boolean hasTotals = false;
            // totalsRow gets one cell per printed column, key excluded, with an empty TextValue
            // where nothing is summed. This keeps it aligned with the data rows once their key is
            // removed.
            for (int i = 1; i < sqlColumns.size(); i++) {
                FilterCondition col = (FilterCondition) sqlColumns.elementAt(i);
                columnNames.add(TextUtils.toHeaderText(col.getTitle()));
                // hidden values are printed as asterisks
                if ((col.field instanceof LookupField) && ((LookupField) col.field).getWidth() == 4) {
                    // Same length as the hidden text: "1234" prints as "****".
                    for (int r = 0; r < rows.size(); r++) {
                        ((Vector) rows.elementAt(r)).setElementAt(new TextValue(TextUtils.pad("", '*', ((Value) ((Vector) rows.elementAt(r)).elementAt(valueIndex)).getText().length())), valueIndex);
                    }
                }
                if (col.field instanceof RelationField) {
                    hasTotals = true;
                    totalsRow.add(new IntValue(0));
                    for (int r = 0; r < rows.size(); r++) {
                        ((IntValue) totalsRow.lastElement()).add((IntValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof NumberField) {
                    hasTotals = true;
                    // The decimals for the total come from the first row's value, and every row of
                    // the column is cast to CurrencyValue.
                    totalsRow.add(new CurrencyValue(0L, ((CurrencyValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((CurrencyValue) totalsRow.lastElement()).add((CurrencyValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof DecimalField) {
                    // JoinField columns are summed as DecimalValue, the same as DecimalField
                    // columns.
                    hasTotals = true;
                    totalsRow.add(new DecimalValue(0L, ((DecimalValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof JoinField) {
                    hasTotals = true;
                    totalsRow.add(new DecimalValue(0L, ((DecimalValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else {
                    totalsRow.add(new TextValue(""));
                }
                valueIndex++;
            }
            // The cached extra values are appended after the query values, and then the key at 0
            // is removed. Both branches drop the key so each row matches columnNames.
            if (table.extraColumnNames != null) {
                for (int r = 0; r < rows.size(); r++) {
                    ((Vector) rows.elementAt(r)).addAll((Collection) table.cache.get(((Value) ((Vector) rows.elementAt(r)).elementAt(0)).getKey()));
                    ((Vector) rows.elementAt(r)).removeElementAt(0);
                }
                for (int extra = 0; extra < table.extraColumnNames.size(); extra++) {
                    columnNames.add((String) table.extraColumnNames.elementAt(extra));
                    // Each extra column's type is taken from the first cache entry. Its totals are
                    // summed from the cache over all selected records, not over the printed rows.
                    Value sample = (Value) ((Vector) ((Map.Entry) table.cache.entrySet().iterator().next()).getValue()).elementAt(extra);
                    if (sample instanceof IntValue) {
                        hasTotals = true;
                        totalsRow.add(new IntValue(0));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((IntValue) totalsRow.lastElement()).add((IntValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else if (sample instanceof CurrencyValue) {
                        hasTotals = true;
                        totalsRow.add(new CurrencyValue(0L, ((CurrencyValue) sample).getDecimals()));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((CurrencyValue) totalsRow.lastElement()).add((CurrencyValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else if (sample instanceof DecimalValue) {
                        hasTotals = true;
                        totalsRow.add(new DecimalValue(0L, ((DecimalValue) sample).getDecimals()));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else {
                        totalsRow.add(new TextValue(""));
                    }
                }
            } else {
                for (int r = 0; r < rows.size(); r++) {
                    ((Vector) rows.elementAt(r)).removeElementAt(0);
                }
            }
            if (hasTotals) {
                // the first text cell of the totals row carries the label and the row count
                for (int i = 0; i < totalsRow.size(); i++) {
                    if (totalsRow.elementAt(i) instanceof TextValue) {
                        // The count is the number of data rows before the totals row is appended.
                        // If no cell is a TextValue, the totals row gets no label.
                        totalsRow.setElementAt(new TextValue(Messages.get("total") + " (" + rows.size() + ")"), i);
                        break;
                    }
                }
                rows.add(totalsRow);
            }
        } else {
            highlightedColumns = dataTablePanel.getHighlightedColumns();
            columnNames = (Vector) dataTablePanel.getColumnNames().clone();
            // The selection column is dropped from the names and from the copied totals row so
            // both line up with the printed columns.
            if (dataTablePanel.getSelectionColumn() > -1) {
                columnNames.removeElementAt(dataTablePanel.getSelectionColumn());
            }
            rows = dataTablePanel.getRows();
            if (dataTablePanel.getTotalsRow() != null && dataTablePanel.getTotalsRow().size() > 0) {
                rows.add((Vector) dataTablePanel.getTotalsRow().clone());
                if (dataTablePanel.getSelectionColumn() > -1) {
                    ((Vector) rows.lastElement()).removeElementAt(dataTablePanel.getSelectionColumn());
                }
            }
            headerGroups = dataTablePanel.getHeaderGroups();
            // Walks from the end so a removal does not shift indices still to be visited.
            // panelColumn maps the print index back to the panel index by stepping over the
            // selection column. Highlighted indices past the hidden column move down by one, and
            // one equal to it is removed.
            for (int i = columnNames.size() - 1; i >= 0; i--) {
                int panelColumn = i;
                if (dataTablePanel.getSelectionColumn() > -1 && i >= dataTablePanel.getSelectionColumn()) {
                    panelColumn++;
                }
                if (dataTablePanel.getHiddenColumns().contains(Integer.valueOf(panelColumn))) {
                    columnNames.removeElementAt(i);
                    if (dataTablePanel.getTotalsRow() != null && dataTablePanel.getTotalsRow().size() > 0) {
                        ((Vector) rows.lastElement()).removeElementAt(i);
                    }
                    for (int h = highlightedColumns.size() - 1; h >= 0; h--) {
                        if (((Integer) highlightedColumns.elementAt(h)).intValue() > panelColumn) {
                            highlightedColumns.setElementAt(Integer.valueOf(((Integer) highlightedColumns.elementAt(h)).intValue() - 1), h);
                        } else if (((Integer) highlightedColumns.elementAt(h)).intValue() == panelColumn) {
                            highlightedColumns.removeElementAt(h);
                        }
                    }
                }
            }
        }
        printLayout.headerBand.height = currentRow + ((lineHeight * 3) / 2);
        // Every value, totals row included, is formatted before the widths are computed from these
        // same rows.
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            Vector dataRow = (Vector) rowIterator.next();
            Iterator valueIterator = dataRow.iterator();
            while (valueIterator.hasNext()) {
                ((Value) valueIterator.next()).applyFormat(createNumberFormat(0L, DatabaseSession.getInstance()), false);
            }
        }
        // Widths are measured with the fonts scaled to 300 dpi and fitted to borderWidth, one per
        // entry in columnNames.
        Vector columnWidths = computeColumnWidths(columnNames, rows, boldFont.deriveFont(boldFont.getSize() * 4.1666665f), regularFont.deriveFont(regularFont.getSize() * 4.1666665f), printLayout.borderWidth);
        int yOffset = 0;
        // grouped column titles, from the outermost group down; equal neighbours are merged
        for (int groupIndex = headerGroups.size() - 1; groupIndex >= 0; groupIndex--) {
            // Each header group is one row, lineHeight tall, and the column titles go below the
            // last one.
            Vector group = (Vector) headerGroups.get(groupIndex);
            String referenceText = null;
            int xOffset = 0;
            for (int i = 0; i < group.size(); i++) {
                String itemText = (String) group.get(i);
                // A null entry leaves a white box over its column. A text equal to the previous
                // one widens the last two detail elements, the label and its box, instead of
                // adding new ones, so those two must have been the last added. A null entry never
                // merges, because referenceText is then null.
                if (itemText == null) {
                    BoxElement borderBox = new BoxElement(printLayout.detailBand);
                    borderBox.x = xOffset;
                    borderBox.y = yOffset;
                    borderBox.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    borderBox.height = lineHeight;
                    borderBox.foreground = Color.WHITE;
                    borderBox.background = Color.WHITE;
                    printLayout.detailBand.rows.add(borderBox);
                } else if (itemText.equals(referenceText)) {
                    ((BandElement) printLayout.detailBand.rows.get(printLayout.detailBand.rows.size() - 1)).width += ((Integer) columnWidths.elementAt(i)).intValue();
                    ((BandElement) printLayout.detailBand.rows.get(printLayout.detailBand.rows.size() - 2)).width += ((Integer) columnWidths.elementAt(i)).intValue();
                } else {
                    FieldElement itemLabel = new FieldElement(printLayout.detailBand);
                    itemLabel.x = xOffset;
                    itemLabel.y = yOffset;
                    itemLabel.column = new FilterCondition((Field) null);
                    itemLabel.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    itemLabel.height = lineHeight;
                    itemLabel.alignment = 0;
                    itemLabel.font = boldFont;
                    itemLabel.background = Color.DARK_GRAY;
                    itemLabel.foreground = Color.WHITE;
                    printLayout.detailBand.rows.add(itemLabel);
                    printLayout.items.add(new TextValue(itemText));
                    BoxElement borderBox2 = new BoxElement(printLayout.detailBand);
                    borderBox2.x = xOffset;
                    borderBox2.y = yOffset;
                    borderBox2.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    borderBox2.height = lineHeight;
                    borderBox2.foreground = Color.WHITE;
                    printLayout.detailBand.rows.add(borderBox2);
                }
                referenceText = itemText;
                xOffset += ((Integer) columnWidths.elementAt(i)).intValue();
            }
            yOffset += lineHeight;
        }
        int xOffset2 = 0;
        // One bold title cell per printed column, placed left to right by columnWidths. Its
        // alignment follows the type of the first row's value, and with no rows every title gets
        // 4.
        for (int i = 0; i < columnNames.size(); i++) {
            FieldElement itemLabel2 = new FieldElement(printLayout.detailBand);
            itemLabel2.x = xOffset2;
            itemLabel2.y = yOffset;
            itemLabel2.column = new FilterCondition((Field) null);
            if (layout.compact) {
                // Each column keeps a 15 px gap to the next, except the last. A width of 300 gives
                // 285 in compact mode and 291 otherwise, or 300 and 306 for the last column. The
                // width never falls below 1.
                itemLabel2.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0), 1);
                itemLabel2.autoHeight = true;
                itemLabel2.wordWrap = true;
                itemLabel2.height = 1;
            } else {
                itemLabel2.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0) + 6, 1);
                itemLabel2.height = lineHeight;
            }
            // numeric columns are right aligned
            if (rows.size() > 0 && ((((Vector) rows.firstElement()).elementAt(i) instanceof IntValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue) || ((((Vector) rows.firstElement()).elementAt(i) instanceof NumericValue) && !((NumericValue) ((Vector) rows.firstElement()).elementAt(i)).leftAligned))) {
                itemLabel2.alignment = 5;
            } else {
                itemLabel2.alignment = 4;
            }
            itemLabel2.font = boldFont;
            itemLabel2.background = Color.DARK_GRAY;
            itemLabel2.foreground = Color.WHITE;
            printLayout.detailBand.rows.add(itemLabel2);
            printLayout.items.add(new TextValue((String) columnNames.elementAt(i)));
            xOffset2 += ((Integer) columnWidths.elementAt(i)).intValue();
        }
        // Compact titles start one unit high and grow with their text, so only 2 is reserved
        // beyond the group rows. Otherwise one lineHeight is reserved per group plus one for the
        // title row. With two groups and lineHeight 50, this gives 102 or 150.
        printLayout.detailBand.height = layout.compact ? 2 + (headerGroups.size() * lineHeight) : lineHeight + (headerGroups.size() * lineHeight);
        printLayout.detailBand.lineColor = Color.DARK_GRAY;
        // The footer band holds one line across the full width plus one field per column. These
        // fields add no entry to printLayout.items.
        LineElement headerLine = new LineElement(printLayout.footerBand);

        headerLine.x = 0;
        headerLine.y = 0;
        headerLine.width = printLayout.borderWidth;
        headerLine.height = 0;
        printLayout.footerBand.rows.add(headerLine);
        int xOffset3 = 0;
        // Default band height is 6 in compact mode and lineHeight + 5 otherwise. A LabelValue
        // column replaces it with its square size + 5, and the last such column wins.
        int footerLineY = layout.compact ? 6 : lineHeight + 5;
        for (int i = 0; i < columnNames.size(); i++) {
            FieldElement itemLabel3 = new FieldElement(printLayout.footerBand);
            itemLabel3.y = 3;
            itemLabel3.x = xOffset3;
            // LabelValue columns get a square cell as tall as the column is wide, with no gap and
            // no highlight.
            if (rows.size() > 0 && (((Vector) rows.firstElement()).elementAt(i) instanceof LabelValue)) {
                itemLabel3.width = ((Integer) columnWidths.elementAt(i)).intValue();
                itemLabel3.height = ((Integer) columnWidths.elementAt(i)).intValue();
                footerLineY = itemLabel3.height + 5;
                itemLabel3.alignment = 4;
            } else {
                if (layout.compact) {
                    itemLabel3.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0), 1);
                    itemLabel3.autoHeight = true;
                    itemLabel3.wordWrap = true;
                    itemLabel3.height = 1;
                } else {
                    itemLabel3.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0) + 6, 1);
                    itemLabel3.height = lineHeight;
                }
                // Highlights are matched by print column index i.
                if (highlightedColumns.contains(Integer.valueOf(i))) {
                    itemLabel3.highlighted = true;
                }
                if (rows.size() > 0 && ((((Vector) rows.firstElement()).elementAt(i) instanceof IntValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue) || ((((Vector) rows.firstElement()).elementAt(i) instanceof NumericValue) && !((NumericValue) ((Vector) rows.firstElement()).elementAt(i)).leftAligned))) {
                    itemLabel3.alignment = 5;
                } else {
                    itemLabel3.alignment = 4;
                }
            }
            itemLabel3.column = new FilterCondition((Field) null);
            itemLabel3.font = regularFont;
            printLayout.footerBand.rows.add(itemLabel3);
            xOffset3 += ((Integer) columnWidths.elementAt(i)).intValue();
        }
        printLayout.data = rows;
        printLayout.footerBand.height = footerLineY;
        LabelElement slashLabel = new LabelElement(printLayout.summaryBand);

        // The page-number fields sit at the right edge. With borderWidth 2084, width 150 and
        // lineHeight 50, the valueType 1 field covers 1734 to 1884, the slash 1884 to 1934, and
        // the valueType 2 field 1934 to 2084.
        slashLabel.x = (printLayout.borderWidth - width) - lineHeight;
        slashLabel.height = lineHeight;
        slashLabel.width = lineHeight;
        slashLabel.alignment = 3;
        slashLabel.font = regularFont;
        slashLabel.text = "/";
        printLayout.summaryBand.rows.add(slashLabel);
        ComputedElement totalPageComputedElement = new ComputedElement(printLayout.summaryBand);

        totalPageComputedElement.x = (printLayout.borderWidth - (width * 2)) - lineHeight;
        totalPageComputedElement.height = lineHeight;
        totalPageComputedElement.width = width;
        totalPageComputedElement.alignment = 5;
        totalPageComputedElement.font = regularFont;
        totalPageComputedElement.valueType = 1;
        printLayout.summaryBand.rows.add(totalPageComputedElement);
        ComputedElement pageNumberComputedElement = new ComputedElement(printLayout.summaryBand);

        pageNumberComputedElement.x = printLayout.borderWidth - width;
        pageNumberComputedElement.height = lineHeight;
        pageNumberComputedElement.width = width;
        pageNumberComputedElement.alignment = 4;
        pageNumberComputedElement.font = regularFont;
        pageNumberComputedElement.valueType = 2;
        printLayout.summaryBand.rows.add(pageNumberComputedElement);
        printLayout.summaryBand.height = lineHeight;
        printLayout.groupBand.height = 0;
        printLayout.showBorder = true;
        printLayout.pageBand.height = 0;
        return printLayout;
    }

}
