package com.taltetec.G4100.report;

import com.taltetec.G4100.column.QueryColumn;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.query.FilterNode;
import com.taltetec.G4100.report.company.CompanySelector;
import com.taltetec.G4100.report.data.DatabaseSession;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Builds a print document from a layout and the rows picked in a browser.
 */
public class ReportBuilder {
    /**
     * Gathers detail rows, agent records, summary results, resolved expressions and prompted
     * values from the layout's bands, and hands them to CellPainter.buildLayout. browserKeys must
     * not be null and must hold LongValue entries.
     */
    public static PrintDocument buildDocument(DatabaseSession dataSession, PrintLayout printLayout, Vector browserKeys, int browserType) {
        Vector headerRows;
        Vector detailRows;
        Vector agentCellRecords;
        Vector summaryResults;
        Vector cellRecords;
        // Every band is sorted first because the loops below walk the rows in index order.
        // agentSources, summaryCells, cellRecords and parameterQueue are filled in that sorted
        // order.
        Collections.sort(printLayout.headerBand.rows);
        Collections.sort(printLayout.detailBand.rows);
        Collections.sort(printLayout.footerBand.rows);
        Collections.sort(printLayout.summaryBand.rows);
        Collections.sort(printLayout.groupBand.rows);
        Collections.sort(printLayout.pageBand.rows);
        CellPainter cellPainter = new CellPainter(printLayout);
        headerRows = new Vector<>();
        detailRows = new Vector<>();
        agentCellRecords = new Vector<>();
        summaryResults = new Vector<>();
        cellRecords = new Vector<>();
        // Detail rows are built only for a layout with a secondary form and no primary form;
        // otherwise detailRows reaches buildLayout empty.
        if (printLayout.secondaryForm != null && printLayout.primaryForm == null) {
            Vector dataFilters = new Vector<>();
            if (printLayout.dataFilter != null) {
                dataFilters.add(printLayout.dataFilter);
            }
            dataFilters.add(new FilterCondition(printLayout.secondaryForm.getTableName()));
            ReportBuilder.collectFields(dataFilters, printLayout.footerBand.rows, printLayout.version);
            Vector browserRows = new Vector<>();
            Vector filterNodes = new Vector<>();
            filterNodes.add(new FilterNode(new FilterCondition(printLayout.secondaryForm.getTableName()), browserKeys));
            if (dataFilters.size() > 0) {
                browserRows = dataSession.queryFromStart(printLayout.secondaryForm, dataFilters, filterNodes);
            }
            Vector sourceRows = browserRows;
            Vector selectedRows = new Vector<>();
            int index;
            // Selected rows follow the order of browserKeys, not the query order. Keys with no
            // matching row are skipped, and a repeated key yields its row again. Rows are cloned
            // so the column removals below leave the query result untouched.
            for (index = 0; index < browserKeys.size(); ++index) {
                for (int inner = 0; inner < sourceRows.size(); ++inner) {
                    // A data filter, when present, is added ahead of the table condition. Each
                    // result row then starts with the copy count and the key sits in column 1;
                    // otherwise the key is column 0. Only the first row matching a key is taken.
                    if (!((LongValue) browserKeys.elementAt(index)).equals(((Vector) sourceRows.elementAt(inner)).elementAt(printLayout.dataFilter != null ? 1 : 0))) continue;
                    selectedRows.add(((Vector) sourceRows.elementAt(inner)).clone());
                    break;
                }
            }
            Vector rowCopies = new Vector<>();
            // repeatCount numbers every printed copy across all rows, while copy + 1 restarts for
            // each row. For example, two rows repeated 2 and 3 times give copy numbers 1, 2 and 1,
            // 2, 3, and running numbers 1 to 5.
            int repeatCount = 1;
            for (index = 0; index < selectedRows.size(); ++index) {
                int repeat = 1;
                if (printLayout.dataFilter != null) {
                    // the first column holds how many copies of the row to print
                    try {
                        // The count is parsed as a double and truncated, so "2.7" prints 2 copies.
                        // Text that cannot be parsed leaves it at 1, and a count of 0 or less
                        // prints no copies of the row.
                        repeat = (int)Double.parseDouble(((Value)((Vector)selectedRows.elementAt(index)).elementAt(0)).asText());
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Counts above 1000 fall back to a single copy rather than being capped at
                    // 1000.
                    if (repeat > 1000) {
                        repeat = 1;
                    }
                    ((Vector)selectedRows.elementAt(index)).removeElementAt(0);
                }
                // By here the key has moved to column 0. It feeds addRenderedCells and is then
                // removed, so appendResults sees only the data columns. rowCopies gets exactly one
                // entry per selected row, which keeps its index aligned with selectedRows.
                rowCopies.add(new Vector());
                ReportBuilder.addRenderedCells(dataSession, (Vector)rowCopies.lastElement(), printLayout.footerBand.rows, printLayout.secondaryForm, (LongValue)((Vector)selectedRows.elementAt(index)).elementAt(0));
                ((Vector)selectedRows.elementAt(index)).removeElementAt(0);
                for (int copy = 0; copy < repeat; ++copy) {
                    detailRows.add(new Vector());
                    ReportBuilder.appendResults(dataSession, (Vector)detailRows.lastElement(), (Vector)selectedRows.elementAt(index), 0, (Vector)rowCopies.elementAt(index), 0, printLayout.footerBand.rows, printLayout.version, copy + 1, repeatCount++);
                }
            }
            // elementIndex tracks the value column each footer element occupies in a detail row,
            // in sorted footer order, so clearDuplicates gets the column of a required field.
            // Labels and fields take one column when they have a source or content. Computed
            // elements take one only when their type is 100 or more. Barcodes with decimals == 1
            // take up to six, one per non-null part.
            int elementIndex = 0;
            for (int index2 = 0; index2 < printLayout.footerBand.rows.size(); ++index2) {
                if (printLayout.footerBand.rows.elementAt(index2) instanceof LabelElement) {
                    if (((LabelElement)printLayout.footerBand.rows.elementAt(index2)).source == null) continue;
                    ++elementIndex;
                    continue;
                }
                if (printLayout.footerBand.rows.elementAt(index2) instanceof FieldElement) {
                    if (((FieldElement)printLayout.footerBand.rows.elementAt(index2)).content == null) continue;
                    if (((FieldElement)printLayout.footerBand.rows.elementAt(index2)).required) {
                        ReportBuilder.clearDuplicates(detailRows, elementIndex);
                    }
                    ++elementIndex;
                    continue;
                }
                if (printLayout.footerBand.rows.elementAt(index2) instanceof ComputedElement) {
                    if (((ComputedElement)printLayout.footerBand.rows.elementAt(index2)).type < 100) continue;
                    ++elementIndex;
                    continue;
                }
                if (!(printLayout.footerBand.rows.elementAt(index2) instanceof BarcodeElement)) continue;
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).decimals != 1) {
                    if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).source == null) continue;
                    ++elementIndex;
                    continue;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).source != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).maxValue != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).prefix != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).suffix != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).condition != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).minValue == null) continue;
                ++elementIndex;
            }
        }
        // Agent sources come from type 0 computed elements that have a source, gathered band by
        // band in the order header, detail, footer, summary, group, page. The query runs only when
        // at least one exists.
        Vector agentSources = new Vector<>();
        for (int index = 0; index < printLayout.headerBand.rows.size(); ++index) {
            if (!(printLayout.headerBand.rows.elementAt(index) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).type != 0 || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source);
        }
        for (int i = 0; i < printLayout.detailBand.rows.size(); ++i) {
            if (!(printLayout.detailBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.footerBand.rows.size(); ++i) {
            if (!(printLayout.footerBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.summaryBand.rows.size(); ++i) {
            if (!(printLayout.summaryBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.groupBand.rows.size(); ++i) {
            if (!(printLayout.groupBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.pageBand.rows.size(); ++i) {
            if (!(printLayout.pageBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source);
        }
        if (agentSources.size() > 0) {
            agentCellRecords = dataSession.queryByAgent(dataSession.sessionHelper.getConnection(86), agentSources, CompanySelector.getGlobalCompany());
        }
        if (printLayout.secondaryForm != null) {
            // Each type 9 computed element with a source becomes one QueryColumn whose leftOutput
            // is that source, in the same band order.
            Vector summaryCells = new Vector<>();
            for (int index = 0; index < printLayout.headerBand.rows.size(); ++index) {
                if (!(printLayout.headerBand.rows.elementAt(index) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).type != 9 || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source;
            }
            for (int i = 0; i < printLayout.detailBand.rows.size(); ++i) {
                if (!(printLayout.detailBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.footerBand.rows.size(); ++i) {
                if (!(printLayout.footerBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.summaryBand.rows.size(); ++i) {
                if (!(printLayout.summaryBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.groupBand.rows.size(); ++i) {
                if (!(printLayout.groupBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.pageBand.rows.size(); ++i) {
                if (!(printLayout.pageBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new QueryColumn(4));
                ((QueryColumn)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source;
            }
            if (!summaryCells.isEmpty()) {
                Vector summaryFilters = new Vector();
                // With null browserKeys the summary query runs without the key filter.
                if (browserKeys != null) {
                    summaryFilters.add(new FilterNode(new FilterCondition(printLayout.secondaryForm.getTableName()), browserKeys));
                }
                Vector summaryTree = new Vector();
                summaryResults = dataSession.queryCombined(summaryCells, printLayout.secondaryForm, summaryTree, summaryFilters, false);
            }
        }
        Vector systemParams = new Vector();
        systemParams.add(new FilterCondition(dataSession.sessionHelper.getConnection(270).getField(2)));
        // Every type 6 computed element gets one resolved entry, in band order, whatever its
        // expression holds.
        for (int formIndex = 0; formIndex < printLayout.headerBand.rows.size(); ++formIndex) {
            if (!(printLayout.headerBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.headerBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.detailBand.rows.size(); ++formIndex) {
            if (!(printLayout.detailBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.detailBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.footerBand.rows.size(); ++formIndex) {
            if (!(printLayout.footerBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.footerBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.summaryBand.rows.size(); ++formIndex) {
            if (!(printLayout.summaryBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.summaryBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.groupBand.rows.size(); ++formIndex) {
            if (!(printLayout.groupBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.groupBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.pageBand.rows.size(); ++formIndex) {
            if (!(printLayout.pageBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.resolveCellValue(dataSession, ((ComputedElement)printLayout.pageBand.rows.elementAt(formIndex)).expression, printLayout.version));
        }
        Vector parameterQueue = new Vector();
        // One panel is reused for every type 3 prompt, so its text is cleared before each dialog.
        // Answers are queued in the order the prompts are shown, band by band, and an empty answer
        // still adds an entry.
        TextFieldPanel promptPanel = new TextFieldPanel(30);
        for (int elemIndex = 0; elemIndex < printLayout.headerBand.rows.size(); ++elemIndex) {
            if (!(printLayout.headerBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.headerBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.detailBand.rows.size(); ++elemIndex) {
            if (!(printLayout.detailBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.detailBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.footerBand.rows.size(); ++elemIndex) {
            if (!(printLayout.footerBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.footerBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.summaryBand.rows.size(); ++elemIndex) {
            if (!(printLayout.summaryBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.summaryBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.groupBand.rows.size(); ++elemIndex) {
            if (!(printLayout.groupBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.groupBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.pageBand.rows.size(); ++elemIndex) {
            if (!(printLayout.pageBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.pageBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        // counts the leading keys whose value is zero
        int pageNumber = 0;
        // Counting stops at the first non-zero key: keys 0, 0, 5, 0 give 2, and an empty key list
        // gives 0.
        for (int keyIndex = 0; keyIndex < browserKeys.size() && ((LongValue)browserKeys.elementAt(keyIndex)).getLong().longValue() == 0L; ++keyIndex) {
            ++pageNumber;
        }
        PrintDocument document = null;
        // Only browser type 3 gets a fresh PDF document and property map; other types pass null.
        if (browserType == 3) {
            document = new PrintDocument();
            document.document = new PDDocument();
            document.properties = new HashMap<>();
        }
        PrintDocument printDocument = cellPainter.buildLayout(headerRows, detailRows, agentCellRecords, cellRecords, parameterQueue, summaryResults, pageNumber, "", browserType, document);
        // This pads elements from printerSettings, each time taking the entry at the current size,
        // until both hold the same number.
        while (printDocument.printerSettings != null && printDocument.printerSettings.getCount() != printDocument.elements.size()) {
            printDocument.elements.add(printDocument.printerSettings.getElement(printDocument.elements.size()));
        }
        printDocument.file = FileDialogs.createTempFile("html_print", ".html");
        // The name is written with the platform default charset. A write failure is only printed,
        // and the document is still returned.
        try (FileOutputStream fileOutputStream = new FileOutputStream(printDocument.file)) {
            fileOutputStream.write(printDocument.name.getBytes());
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return printDocument;
    }

}
