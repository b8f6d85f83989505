/*
 * Drives a paged print preview whose pages are image files rendered on demand. It runs in one of
 * two modes chosen by the constructor: with config set it prints records of a Section through
 * ReportBuilder, and with config null it prints every layout of a FormatProvider through
 * CellPainter. parts holds one PrintDocument per record or layout taken, formatCursor counts how
 * many have been taken, and pageFiles lists rendered pages in display order, with currentPage as
 * an index into it. loadNextPage renders at most one page or unit per call, while startPrint hands
 * the rest to a worker thread and calls back once everything exists; printing and the last-page
 * jump depend on that callback. In record mode a grid of copies fields and search rows lets the
 * user rebuild the record list through reset.
 */
package com.taltetec.G4100.print;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.support.callbacks.FormatProvider;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.DocumentToolbarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.util.FileEntry;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PrintPreviewController {
    DocumentToolbarPanel view;
    Section documentSource;
    /**
     * Index into pageFiles of the page on view. It is -1 before any page is shown, so the first
     * loadNextPage moves it to 0.
     */
    int currentPage;
    PrintLayout config;
    Vector filter;
    /**
     * Record keys to print, one entry per copy, in print order. It is null in provider mode.
     */
    Vector records;
    /**
     * Number of records or layouts already turned into parts. Both threads advance it, and
     * startPrint and updatePageLabel compare it with records.size() or formatCount to tell whether
     * rendering is done.
     */
    int formatCursor;
    /**
     * Copies fields, one per grid row, at the same index as the matching search panel in rows.
     * reset reads the two lists pairwise.
     */
    Vector sections;
    /**
     * For each distinct key given to the constructor, how often it occurred. Parallel to sections
     * and rows by index.
     */
    Vector counts;
    Vector rows;
    /**
     * Count of blank LongValue(0) entries that reset puts before the chosen records. It is only
     * laid out when the layout has no primaryForm.
     */
    IntegerField header;
    String title;
    /**
     * Rendered page files in display order. The preview, the page label and printPdf all read it.
     */
    Vector pageFiles;
    Vector parts;
    /**
     * Number of layouts the FormatProvider serves, read at indexes 0 to formatCount - 1.
     */
    int formatCount;
    FormatProvider formatSource;
    /**
     * The first layout loaded in provider mode. printDocument takes page size, auto-print flag and
     * pdfFile from it, because config is null in that mode.
     */
    PrintLayout selectedFormat;
    /**
     * One listener shared by every search row, so Enter either adds a row or moves focus on.
     */
    KeyListener enterListener;

    public PrintPreviewController(Section main, PrintLayout printLayout, Vector vector, String titleText) {
        // Same as the five-argument constructor with no filter.
        this(main, printLayout, vector, null, titleText);
    }

    /**
     * Needs at least one row, since lastElement throws NoSuchElementException on an empty Vector.
     */
    public void refreshLastRow() {
        ((CodeSearchPanel) rows.lastElement()).refresh();
    }

    public void addRow() {
        sections.add(new IntegerField(3));
        // New rows search primaryForm when present, else secondaryForm, like the rows built in the
        // constructor. The new copies field starts with no value set.
        rows.add(new CodeSearchPanel(config.primaryForm != null ? config.primaryForm : config.secondaryForm));
        ((CodeSearchPanel) rows.lastElement()).searchField.getTextField().removeKeyListener(((CodeSearchPanel) rows.lastElement()).searchField.getTextField().getKeyListeners()[0]);
        ((CodeSearchPanel) rows.lastElement()).addFieldKeyListener(enterListener);
        // After the add, sections.size() equals rows.size() and gives the next free grid row: row
        // 0 holds the header and rows from 1 hold earlier entries. Column 1 takes the copies field
        // and column 2 the search panel.
        view.spacerPanel.addComponent(((IntegerField) sections.lastElement()).getPanel(), new GridBagConstraints(1, sections.size(), 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        view.spacerPanel.addComponent(((CodeSearchPanel) rows.lastElement()).getPanel(), new GridBagConstraints(2, rows.size(), 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Lays the panel out again so the new components appear before focus moves to the copies
        // field.
        view.getPanel().updateUI();
        ((IntegerField) sections.lastElement()).focus();
    }

    /**
     * Rebuilds records from the form and restarts the preview from nothing. Example: header 2, a
     * row with key 7 and copies 3, and a row with copies 0 give [0, 0, 7, 7, 7].
     */
    public void reset() {
        // The filter is dropped, so later builds run with null.
        filter = null;
        records.clear();
        int blankCount = header.readNumber().getInteger();
        for (int i = 0; i < blankCount; ++i) {
            records.add(new LongValue(0L));
        }
        for (int i = 0; i < sections.size(); ++i) {
            int copies = ((IntegerField) sections.elementAt(i)).readNumber().getInteger();
            ReferenceValue referenceValue = ((CodeSearchPanel) rows.elementAt(i)).getSelection();
            // Rows with no copies, no selection, or a selection whose id is not positive add
            // nothing.
            if (copies > 0 && referenceValue != null && referenceValue.getId() > 0L) {
                for (int j = 0; j < copies; ++j) {
                    records.add(referenceValue.getKey());
                }
            }
        }
        // All rendered state is discarded. currentPage -1 and cursor 0 make loadNextPage build and
        // show the first page again.
        pageFiles = new Vector();
        parts = new Vector();
        formatCursor = 0;
        currentPage = -1;
        loadNextPage();
        updatePageLabel();
    }

    public PrintPreviewController(Section main, PrintLayout printLayout, Vector vector, Vector filterValues, String titleText) {
        title = titleText;
        documentSource = main;
        view = new DocumentToolbarPanel(this);
        config = printLayout;
        records = vector;
        filter = filterValues;
        counts = new Vector();
        sections = new Vector();
        rows = new Vector();
        header = new IntegerField(3);
        header.setIntValue(new IntValue(0));
        enterListener = new EnterKeyAdapter(this);
        // The blank-count header and its label sit in grid row 0 only when the layout has no
        // primaryForm.
        if (printLayout.primaryForm == null) {
            view.spacerPanel.addComponent(header.getPanel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            view.spacerPanel.addComponent(new HelpLabel(Messages.get("saltar")), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        int row = 1;
        // Groups equal keys, compared by equals, so each distinct key gets one read-only row whose
        // copies field shows how often it occurs; records itself keeps every duplicate. Example:
        // [7, 7, 9] gives a row for 7 showing 2 and a row for 9 showing 1.
        Vector seen = new Vector();
        for (LongValue value : ((Vector<LongValue>)vector)) {
            int index = seen.indexOf(value);
            if (index == -1) {
                seen.add(value);
                counts.add(1);
                sections.add(new IntegerField(3));
                ((IntegerField) sections.lastElement()).setIntValue(new IntValue(1));
                rows.add(new CodeSearchPanel(printLayout.primaryForm != null ? printLayout.primaryForm : printLayout.secondaryForm));
                ((CodeSearchPanel) rows.lastElement()).setValue((Value) value);
                ((CodeSearchPanel) rows.lastElement()).setEditable(false);
                ((CodeSearchPanel) rows.lastElement()).addFieldKeyListener(enterListener);
                view.spacerPanel.addComponent(((IntegerField) sections.lastElement()).getPanel(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                view.spacerPanel.addComponent(((CodeSearchPanel) rows.lastElement()).getPanel(), new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                ++row;
                continue;
            }
            // A repeated key raises the count of its first row and rewrites that row's copies
            // field.
            counts.set(index, (Integer) counts.elementAt(index) + 1);
            ((IntegerField) sections.elementAt(index)).setIntValue(new IntValue((Integer) counts.elementAt(index)));
        }
        view.titleField.showText(printLayout.name);
        pageFiles = new Vector();
        parts = new Vector();
        formatCursor = 0;
        currentPage = -1;
        loadNextPage();
        updatePageLabel();
    }

    /**
     * Provider mode: config and records stay null, which every method uses to choose the layout
     * path. sections, rows and header are left null because no row grid is built.
     */
    public PrintPreviewController(int count, FormatProvider provider) {
        title = "";
        documentSource = null;
        view = new DocumentToolbarPanel(this);
        records = null;
        filter = null;
        counts = null;
        formatCount = count;
        formatSource = provider;
        config = null;
        pageFiles = new Vector();
        parts = new Vector();
        formatCursor = 0;
        currentPage = -1;
        // The copy button is switched off in this mode.
        view.copyButton.setActive(false);
        loadNextPage();
        updatePageLabel();
    }

    /**
     * Makes sure every page is rendered, then runs actionListener. If work remains, it shows a
     * ProgressDialog primed with the work already done and starts the matching thread, which calls
     * the listener from that thread only if it finishes uncancelled. If nothing remains, the
     * listener runs at once on the caller's thread.
     */
    private void startPrint(ActionListener actionListener) {
        boolean started = false;
        if (config != null) {
            // Work remains when records are left, or when the last part has printerSettings whose
            // pageCount differs from its rendered elements. With no documentSource nothing starts,
            // and the listener runs directly.
            if (documentSource != null && (formatCursor < records.size() || ((PrintDocument) parts.lastElement()).printerSettings != null && ((PrintDocument) parts.lastElement()).printerSettings.pageCount() != ((PrintDocument) parts.lastElement()).elements.size())) {
                started = true;
                ProgressDialog progressDialog = new ProgressDialog(Messages.get("imprimir"), ((PrintDocument) parts.lastElement()).printerSettings != null, true);
                // The main bar counts units, and formatCursor - 1 steps mark the finished ones
                // because the last part taken is still open. Example: cursor 3 of 10 records and a
                // last part with 2 of 5 pages rendered give main 2 of 10 and sub 2 of 5.
                progressDialog.setTotal(records.size());
                for (int i = 0; i < formatCursor - 1; ++i) {
                    progressDialog.advance();
                }
                if (((PrintDocument) parts.lastElement()).printerSettings != null) {
                    progressDialog.setSubTotal(((PrintDocument) parts.lastElement()).printerSettings.pageCount());
                    for (int i = 0; i < ((PrintDocument) parts.lastElement()).elements.size(); ++i) {
                        progressDialog.advanceSub();
                    }
                }
                progressDialog.display();
                new PrintDocumentThread(this, "Print", progressDialog, actionListener).start();
            }
        } else if (formatCursor < formatCount || ((PrintDocument) parts.lastElement()).printerSettings != null && ((PrintDocument) parts.lastElement()).printerSettings.pageCount() != ((PrintDocument) parts.lastElement()).elements.size()) {
            started = true;
            ProgressDialog progressDialog = new ProgressDialog(Messages.get("imprimir"), ((PrintDocument) parts.lastElement()).printerSettings != null, true);
            // Same priming as the record branch, with formatCount as the total.
            progressDialog.setTotal(formatCount);
            for (int i = 0; i < formatCursor - 1; ++i) {
                progressDialog.advance();
            }
            if (((PrintDocument) parts.lastElement()).printerSettings != null) {
                progressDialog.setSubTotal(((PrintDocument) parts.lastElement()).printerSettings.pageCount());
                for (int i = 0; i < ((PrintDocument) parts.lastElement()).elements.size(); ++i) {
                    progressDialog.advanceSub();
                }
            }
            progressDialog.display();
            new PrintFormatsThread(this, "Print", progressDialog, actionListener).start();
        }
        if (!started) {
            actionListener.actionPerformed(null);
        }
    }

    /**
     * Prints pageFiles only after startPrint has rendered all of them. Settings come from config,
     * or from selectedFormat in provider mode.
     */
    public void printDocument() {
        this.startPrint(event -> {
            if (config != null) {
                ReportBuilder.printPdf(pageFiles, config.pageWidthMm, config.pageHeightMm, config.printAutomatically, title, false, config.pdfFile);
            } else {
                ReportBuilder.printPdf(pageFiles, selectedFormat.pageWidthMm, selectedFormat.pageHeightMm, selectedFormat.printAutomatically, title, false, selectedFormat.pdfFile);
            }
        });
    }

    /**
     * Writes the whole output as a PDF the user names, suggested from baseFileName, and opens it.
     * Cancelling the picker or declining to overwrite returns without writing. Errors are only
     * printed.
     */
    public void saveAsPdf() {
        try {
            File file = FileDialogs.pickPdfFile(baseFileName() + ".pdf");
            if (file == null) {
                return;
            }
            if (file.exists() && Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != 0) {
                return;
            }
            // Record mode regenerates the PDF from all records and the filter, not from the
            // preview's page files.
            if (config != null) {
                ReportBuilder.saveToFileWithSections(DatabaseSession.getInstance(), documentSource, config, records, filter, file, null);
            } else {
                PrintDocument printDocument = new PrintDocument();
                printDocument.document = new PDDocument();
                printDocument.properties = new HashMap();
                // Provider mode draws every layout by passing the same PrintDocument to each
                // buildLayout call, then saves and closes its single PDDocument.
                for (int i = 0; i < formatCount; ++i) {
                    PrintLayout printLayout = formatSource.getFormato(i);
                    new CellPainter(printLayout).buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 3, printDocument);
                }
                printDocument.document.save(file);
                printDocument.document.close();
            }
            DeviceUtils.openFile(file);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the same PDF as saveAsPdf into a temp file. It then gets a DocumentEntity record from
     * firstRecord by three fields, paired in order with the title (underscores as spaces), the
     * file's text and the file name, and opens that record in the editor. Errors are only printed.
     */
    public void sendPdfByMail() {
        try {
            File file = FileDialogs.createTempFile(baseFileName(), ".pdf");
            if (config != null) {
                ReportBuilder.saveToFileWithSections(DatabaseSession.getInstance(), documentSource, config, records, filter, file, null);
            } else {
                PrintDocument printDocument = new PrintDocument();
                printDocument.document = new PDDocument();
                printDocument.properties = new HashMap();
                for (int i = 0; i < formatCount; ++i) {
                    PrintLayout printLayout = formatSource.getFormato(i);
                    new CellPainter(printLayout).buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 3, printDocument);
                }
                printDocument.document.save(file);
                printDocument.document.close();
            }
            String fileText = FileStorage.readFileText(file);
            Vector vector = new Vector();
            vector.add(DocumentEntity.getInstance().getField(0));
            vector.add(DocumentEntity.getInstance().getField(10));
            vector.add(DocumentEntity.getInstance().getField(11));
            Vector<TextValue> values = new Vector<TextValue>();
            values.add(new TextValue(baseFileName().replace("_", " ")));
            values.add(new TextValue(fileText));
            values.add(new TextValue(baseFileName() + ".pdf"));
            LongValue longValue = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), vector, values, true);
            MenuActions.showRecordEditorFor(DocumentEntity.getInstance(), longValue);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows a popup at the email button with a PDF and an HTML attachment choice. Each builds its
     * file only when clicked and hands it to sendEmailWithSubjectAndAttachment, with baseFileName
     * (underscores as spaces) as the subject.
     */
    public void addAttachments() {
        PopupMenuPanel popupMenuPanel = new PopupMenuPanel();
        popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("adjuntar") + " (PDF)", event -> {

            File file = FileDialogs.createTempFile("pdf", ".pdf");
            if (config != null) {
                ReportBuilder.saveToFileWithSections(DatabaseSession.getInstance(), documentSource, config, records, filter, file, null);
            } else {
                PrintDocument printDocument = new PrintDocument();
                printDocument.document = new PDDocument();
                printDocument.properties = new HashMap();
                for (int i = 0; i < formatCount; ++i) {
                    PrintLayout printLayout = formatSource.getFormato(i);
                    new CellPainter(printLayout).buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 3, printDocument);
                }
                // A failed save here is only printed, and no mail is prepared with the file.
                try {
                    printDocument.document.save(file);
                    printDocument.document.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            MenuActions.sendEmailWithSubjectAndAttachment(null, baseFileName().replace("_", " "), null, new FileEntry(file, baseFileName() + ".pdf"));

        }));
        popupMenuPanel.addChild(new ActionMenuItem(null, Messages.get("adjuntar") + " (HTML)", event -> {

            // In record mode the HTML comes from buildDocumentWithMaps when a primaryForm exists,
            // else from createReport for a secondaryForm. With neither form, or a null result,
            // nothing is sent.
            if (config != null) {
                if (config.primaryForm != null) {
                    PrintDocument printDocument = ReportBuilder.buildDocumentWithMaps(DatabaseSession.getInstance(), documentSource, config, records, filter, 2, null, null);
                    if (printDocument != null) {
                        MenuActions.sendEmailWithSubjectAndAttachment(null, baseFileName().replace("_", " "), null, new FileEntry(printDocument.file, baseFileName() + ".html"));
                    }
                } else if (config.secondaryForm != null) {
                    PrintDocument printDocument = ReportBuilder.createReport(DatabaseSession.getInstance(), config, records, 2);
                    if (printDocument != null) {
                        MenuActions.sendEmailWithSubjectAndAttachment(null, baseFileName().replace("_", " "), null, new FileEntry(printDocument.file, baseFileName() + ".html"));
                    }
                }
            } else {
                // In provider mode the name of each layout's built PrintDocument is appended to
                // one string and written to a single temp HTML file. If the string is empty, no
                // mail is prepared.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < formatCount; ++i) {
                    PrintLayout printLayout = formatSource.getFormato(i);
                    PrintDocument printDocument = new CellPainter(printLayout).buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 2, null);
                    if (printDocument != null) {
                        stringBuilder.append(printDocument.name);
                    }
                }
                if (stringBuilder.length() > 0) {
                    File file = FileDialogs.createTempExportable("html_print", ".html", new TextValue(stringBuilder.toString()));
                    MenuActions.sendEmailWithSubjectAndAttachment(null, baseFileName().replace("_", " "), null, new FileEntry(file, baseFileName() + ".html"));
                }
            }

        }));
        popupMenuPanel.showAt(view.emailButton, 10, 10);
    }

    /**
     * Starts from the section's name for the record count plus an underscore. With fewer than 4
     * records it appends, for each record, its description for an AttachmentBaseTable section or
     * its numeric key otherwise, each followed by an underscore. The final substring drops the
     * trailing underscore. Example: keys 5 and 8 with a plain section named N give N_5_8, and 4 or
     * more records give just N.
     */
    private String baseFileName() {
        StringBuilder stringBuilder;
        if (config != null) {
            // documentSource, when set, takes the place of the form section.
            Section section = config.primaryForm != null ? config.primaryForm : config.secondaryForm;
            if (documentSource != null) {
                section = documentSource;
            }
            stringBuilder = new StringBuilder(section.getNameByLevel(records.size()) + "_");
            if (records.size() < 4) {
                if (section instanceof AttachmentBaseTable) {
                    for (LongValue value : (Vector<LongValue>)records) {
                        stringBuilder.append(DatabaseSession.getInstance().loadRecord((AttachmentBaseTable) section, value).getDescription().getText()).append("_");
                    }
                } else {
                    for (LongValue value : (Vector<LongValue>)records) {
                        stringBuilder.append(value.longValue()).append("_");
                    }
                }
            }
        } else {
            // Provider mode uses the first layout's name.
            stringBuilder = new StringBuilder(formatSource.getFormato(0).name + "_");
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * pageFiles must not be empty, or elementAt(0) throws.
     */
    public void goToFirstPage() {
        currentPage = 0;
        view.openFile((File) pageFiles.elementAt(currentPage));
        updatePageLabel();
    }

    public void goToPreviousPage() {
        // Does nothing on the first page.
        if (currentPage > 0) {
            --currentPage;
            view.openFile((File) pageFiles.elementAt(currentPage));
            updatePageLabel();
        }
    }

    /**
     * Renders every remaining page first, then shows the last one. The callback may run on the
     * worker thread.
     */
    public void goToLastPage() {
        this.startPrint(event -> {
            currentPage = pageFiles.size() - 1;
            view.openFile((File) pageFiles.get(currentPage));
            updatePageLabel();
        });
    }

    /**
     * Shows the next page, rendering more only when the view is on the last rendered page. Each
     * call renders at most one page or one new unit, so the preview grows as the user pages
     * forward.
     */
    public void loadNextPage() {
        if (config != null) {
            if (config.primaryForm != null) {
                if (currentPage + 1 >= pageFiles.size()) {
                    // In primaryForm and provider modes one part is added per cursor step, so
                    // parts.elementAt(formatCursor - 1) is the last part. While its
                    // printerSettings report more pages than are rendered, one more page is
                    // rendered and listed.
                    if (formatCursor > 0 && ((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings != null && ((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings.pageCount() > ((PrintDocument) parts.elementAt(formatCursor - 1)).elements.size()) {
                        ((PrintDocument) parts.elementAt(formatCursor - 1)).elements.add(((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings.renderPage(((PrintDocument) parts.elementAt(formatCursor - 1)).elements.size()));
                        pageFiles.add((File) ((PrintDocument) parts.lastElement()).elements.lastElement());
                    } else if (formatCursor < records.size()) {
                        Vector<LongValue> vector = new Vector<LongValue>();
                        vector.add((LongValue) records.elementAt(formatCursor++));
                        parts.add(ReportBuilder.buildDocumentWithMaps(DatabaseSession.getInstance(), documentSource, config, vector, filter, 1, null, null));
                        pageFiles.addAll(((PrintDocument) parts.lastElement()).elements);
                    }
                }
            } else if (config.secondaryForm != null && formatCursor < records.size()) {
                formatCursor = records.size();
                parts.add(ReportBuilder.createReport(DatabaseSession.getInstance(), config, records, 1));
                pageFiles.addAll(((PrintDocument) parts.lastElement()).elements);
            }
        } else if (currentPage + 1 >= pageFiles.size()) {
            if (formatCursor > 0 && ((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings != null && ((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings.pageCount() > ((PrintDocument) parts.elementAt(formatCursor - 1)).elements.size()) {
                ((PrintDocument) parts.elementAt(formatCursor - 1)).elements.add(((PrintDocument) parts.elementAt(formatCursor - 1)).printerSettings.renderPage(((PrintDocument) parts.elementAt(formatCursor - 1)).elements.size()));
                pageFiles.add((File) ((PrintDocument) parts.lastElement()).elements.lastElement());
            } else if (formatCursor < formatCount) {
                PrintLayout printLayout = formatSource.getFormato(formatCursor++);
                CellPainter cellPainter = new CellPainter(printLayout);
                parts.add(cellPainter.buildLayout(printLayout.items, printLayout.extraItems, new Vector(), new Vector(), new Vector(), new Vector(), 0, "", 1, null));
                pageFiles.addAll(((PrintDocument) parts.lastElement()).elements);
                // The first layout loaded names the preview and supplies print settings for
                // printDocument.
                if (formatCursor == 1) {
                    selectedFormat = printLayout;
                    view.titleField.showText(selectedFormat.name);
                }
            }
        }
        // If nothing new was rendered, the view stays where it is. Example: with 3 pages and
        // currentPage 2 a fourth page is rendered, then 3 < 4 moves the view to index 3.
        if (currentPage + 1 < pageFiles.size()) {
            view.openFile((File) pageFiles.elementAt(++currentPage));
            updatePageLabel();
        }
    }

    public WatermarkedPanel getView() {
        return view;
    }

    /**
     * Shows current / total, giving the total only once every record or layout is taken and the
     * last part has no printerSettings or is fully rendered; otherwise ? stands in its place.
     * Example: page 1 with 3 of 10 records taken shows " 1 / ? ". parts must not be empty, and the
     * worker threads also call this.
     */
    final void updatePageLabel() {
        if (config != null) {
            view.spacerLabel.showText(" " + (currentPage + 1) + " / " + (formatCursor == records.size() && (((PrintDocument) parts.lastElement()).printerSettings == null || ((PrintDocument) parts.lastElement()).elements.size() == ((PrintDocument) parts.lastElement()).printerSettings.pageCount()) ? (String.valueOf(pageFiles.size())) : "?") + " ");
        } else {
            view.spacerLabel.showText(" " + (currentPage + 1) + " / " + (formatCursor == formatCount && (((PrintDocument) parts.lastElement()).printerSettings == null || ((PrintDocument) parts.lastElement()).elements.size() == ((PrintDocument) parts.lastElement()).printerSettings.pageCount()) ? (String.valueOf(pageFiles.size())) : "?") + " ");
        }
    }

    /**
     * Defers the reload to the Swing event thread, so callers on any thread can request it.
     */
    public void refreshView() {
        SwingUtilities.invokeLater(() -> view.reload());
    }
}
