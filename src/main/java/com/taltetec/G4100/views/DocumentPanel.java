/*
 * Builds a document view on top of ContextMenu. The constructor adds toolbar buttons for
 * traceability, signing, sharing and downloading, a summary entry in the cell editor menu, and a
 * file drop target on the selection2 table. Each action first reads the current selection: the
 * first element of selection when mode is 1, or keys from the selection2 table when mode is 3. It
 * then queries or updates the source table through the DatabaseSession singleton. collectRowValues
 * and collectLinks fill the parallel label and section vectors the parent uses to lay out a
 * record, and long signing or download work is passed to DocumentSigningThread or
 * DocumentDownloadThread.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.ArchivadoresDocumentos;
import com.taltetec.G4100.tables.Authorizations;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ReadingTable;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.report.access.TextSummarizer;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.PairFormPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.signature.PdfSigner;
import com.taltetec.G4100.signature.SignPadHelper;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Document panel whose field indexes into source (0 to 17) are fixed, so the source table must
 * expose that column layout for the queries and updates below to line up.
 */
public class DocumentPanel
extends ContextMenu
{
    /**
     * Wires every toolbar action into the parent's panel layout in a fixed order: trace, sign,
     * share and export buttons with separators, then the summary menu item, then drag and drop.
     * The lambdas read mode, selection and selection2 when they run, not when they are built, so
     * they always act on the current selection.
     */
    public DocumentPanel(AttachmentBaseTable source)
    {
        super(source);
        ImageButton traceButton = new ImageButton("trazabilidad.png", ThemeManager.largeSpacing);
        traceButton.addActionListener3((e) ->
        {
            // Documents to trace: one key in mode 1, every page key of selection2 in mode 3, and
            // nothing in any other mode, which leaves the action doing nothing.
            Vector lines = new Vector();
            if (mode == 1)
                lines.add((LongValue)(selection.elementAt(0)));
            if (mode == 3)
                lines = selection2.getPageKeys();
            if (lines.size() > 0)
            {
                // For every union table, collect the records linked to the selected documents
                Vector unions = DatabaseSession.getInstance().sessionHelper.findUnions();
                // linesPerUnion is kept parallel to unions: entry i holds the distinct
                // first-column values found for union i, possibly empty, so indexes can be shared
                // between the two vectors.
                Vector linesPerUnion = new Vector();
                int unionsWithLines = 0;
                for (UnionDocumentos union : (Vector<UnionDocumentos>)unions)
                {
                    linesPerUnion.add(new Vector());
                    Vector filters = new Vector();
                    filters.add(new FilterCondition(union.getField(1)));
                    Vector filterNodes = new Vector();
                    filterNodes.add(new FilterNode(new FilterCondition(union.getField(0)), lines));
                    // Selects union field 1 for rows whose field 0 is one of the selected
                    // documents, and keeps each first-column value only once even if several
                    // documents point at the same record.
                    for (Vector row : (Vector<Vector>)DatabaseSession.getInstance().queryOrderedFull(union, filters, filterNodes, 0, null, null, false))
                        if (!((Vector)(linesPerUnion.lastElement())).contains(row.elementAt(0)))
                            ((Vector)(linesPerUnion.lastElement())).add((LongValue)(row.elementAt(0)));
                    // Counting unions with hits picks the display: none shows a not-found message,
                    // one opens a plain listing, and two or more build a combined dialog.
                    if (((Vector)(linesPerUnion.lastElement())).size() > 0)
                        ++unionsWithLines;
                }
                // For example, two documents linked only to records of a single union give
                // unionsWithLines 1, so the loop below finds that union and opens its listing
                // filtered by key.
                if (unionsWithLines == 0)
                    Dialogs.showInfo(Messages.get("noEncontrado"));
                else if (unionsWithLines == 1)
                    for (int unionIndex = 0; unionIndex < unions.size(); ++unionIndex)
                    {
                        if (((Vector)(linesPerUnion.elementAt(unionIndex))).size() > 0)
                        {
                            Vector filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(((UnionDocumentos)(unions.elementAt(unionIndex))).origin.getKeyField()), (Vector)(linesPerUnion.elementAt(unionIndex))));
                            MenuActions.showListing(((UnionDocumentos)(unions.elementAt(unionIndex))).origin, filters);
                            break;
                        }
                    }
                else
                {
                    // Multi-union view: one titled SortableTable per union with hits, stacked
                    // vertically in a grid that stretches both ways inside a scroll panel.
                    WatermarkedPanel grid = new WatermarkedPanel();
                    grid.setLayout2(new GridBagLayout());
                    grid.getPanel().setPreferredSize(new Dimension(800, 600));
                    int rowIndex = 0;
                    // sortables gets exactly one entry per union, null for unions without hits, so
                    // the index captured by each row-open callback still addresses the right
                    // table.
                    Vector sortables = new Vector();
                    for (int i = 0; i < unions.size(); ++i)
                        if (((Vector)(linesPerUnion.elementAt(i))).size() > 0)
                        {
                            final int index = i;
                            // Opening a row shows the entity detail of the first current page key
                            // of this table, looked up through sortables at the same index as the
                            // union.
                            SortableTable table = new SortableTable(((UnionDocumentos)(unions.elementAt(i))).origin, false, (s, e2) -> MenuActions.showEntityDetail(((UnionDocumentos)(unions.elementAt(index))).origin, (LongValue)(((SortableTable)(sortables.elementAt(index))).getCurrentPageKeys().elementAt(0))), false);
                            table.getPanel().addBorder(new StyledTitledBorder(((UnionDocumentos)(unions.elementAt(i))).origin.getTableName()));
                            grid.addChild(table.getPanel(), new GridBagConstraints(0, rowIndex++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
                            Vector filters = new Vector();
                            filters.add(new FilterNode(new FilterCondition(((UnionDocumentos)(unions.elementAt(i))).origin.getKeyField()), (Vector)(linesPerUnion.elementAt(i))));
                            table.loadRecords(filters);
                            sortables.add(table);
                        }
                        else
                            sortables.add(null);
                    WatermarkedPanel panel = new WatermarkedPanel();
                    panel.setLayout2(new BorderLayout());
                    panel.addChild(new ScrollPanel(grid), BorderLayout.CENTER);
                    // The panel is shown as a dialog titled and iconed like the trace button.
                    MenuActions.showDialogPanel(panel, Messages.get("trazabilidad"), "trazabilidad.png");
                }
            }
        });
        traceButton.setTooltip(Messages.get("trazabilidad"));
        getPanelLayout().addSeparator();
        getPanelLayout().addComponent(traceButton);
        ImageButton signButton = new ImageButton("firmar.png", ThemeManager.largeSpacing);
        signButton.setTooltip(Messages.get("firmarFichero"));
        // Signing runs on the current selection and refreshes the panel through the listener once
        // signDocuments calls it back.
        signButton.addActionListener3((e) -> signDocuments((e2) -> refresh()));
        getPanelLayout().addSeparator();
        getPanelLayout().addComponent(signButton);
        ImageButton shareButton = new ImageButton("comunicar.png", ThemeManager.largeSpacing);
        shareButton.setTooltip(Messages.get("compartir"));
        shareButton.addActionListener3((e) ->
        {
            // The share menu is rebuilt on every click so that the enabled state of its items
            // reflects the selection at that moment.
            PopupMenuPanel menu = new PopupMenuPanel();
            final ActionMenuItem copyItem = new ActionMenuItem(null, Messages.get("enlace"), (e2) ->
            {
                if (mode == 1)
                {
                    // Field 16 of source holds the share code; an empty value means the document
                    // is not shared.
                    final LongValue record = (LongValue)(selection.elementAt(0));
                    Vector keys = new Vector();
                    keys.add(new FilterCondition(source.getField(16)));
                    String code = ((Value)(DatabaseSession.getInstance().queryByAgent(source, keys, record).firstElement())).asText();
                    // Create a share code the first time the document is shared
                    if (code.isEmpty())
                    {
                        // The new 20-character code is stored before the link is shown, so the
                        // copied link already resolves to this record.
                        code = TextUtils.randomAlphanumeric(20);
                        Vector keyFields = new Vector();
                        keyFields.add(source.getField(16));
                        Vector keyValues = new Vector();
                        keyValues.add(new TextValue(code));
                        DatabaseSession.getInstance().updateLinks(source, record, keyFields, keyValues);
                    }
                    WatermarkedPanel panel = new WatermarkedPanel();
                    panel.setLayout2(new GridBagLayout());
                    HelpLabel linkLabel;
                    // The link base comes from the url_documentos setting, with a trailing slash
                    // added if missing, so a base without one still yields base, slash, then code;
                    // when the setting is empty, a fallback address is built from Aplicacion
                    // fields.
                    String baseUrl = ValueCache.getByName("url_documentos").asText();
                    if (!baseUrl.isEmpty())
                    {
                        if (!baseUrl.endsWith("/"))
                            baseUrl = baseUrl + "/";
                        linkLabel = new HelpLabel(baseUrl + code);
                    }
                    else
                        linkLabel = new HelpLabel("https://" + Aplicacion.userName + "/SP/" + Aplicacion.lastActivityTime + "/doc/" + code);
                    ImageButton copyButton = new ImageButton(Messages.get("copiar"));
                    copyButton.addActionListener3((e3) -> DeviceUtils.copyTextValueToClipboard(new TextValue(linkLabel.getText3())));
                    ImageButton stopSharingButton = new ImageButton(Messages.get("dejarDeCompartir"));
                    // Stops sharing by writing an empty code into field 16, which makes the next
                    // share generate a new code, and then closes the dialog.
                    stopSharingButton.addActionListener3((e3) ->
                    {
                        Vector fields = new Vector();
                        fields.add(source.getField(16));
                        Vector values = new Vector();
                        values.add(new TextValue(""));
                        DatabaseSession.getInstance().updateLinks(source, record, fields, values);
                        MenuActions.closeWindow(panel.getPanel());
                    });
                    panel.addChild(linkLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    panel.addChild(copyButton, new GridBagConstraints(0, 1, 1, 1, 0.1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    panel.addChild(stopSharingButton, new GridBagConstraints(1, 1, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                    Dialogs.showPanel(panel, Messages.get("compartir"));
                }
            });
            // Link sharing needs a single record, so it is only enabled in mode 1.
            copyItem.setEnabled2((mode == 1));
            menu.addChild(copyItem);
            final ActionMenuItem emailItem = new ActionMenuItem(null, Messages.get("enviarEmail"), (e2) ->
            {
                // recipients stays null outside modes 1 and 3, and then nothing is sent.
                Vector recipients = null;
                if (mode == 1)
                {
                    recipients = new Vector();
                    recipients.add(DatabaseSession.getInstance().loadRecord(source, (LongValue)(selection.elementAt(0))));
                }
                else if (mode == 3)
                {
                    Vector emailFilter = new Vector();
                    emailFilter.add(new FilterNode(new FilterCondition(source.getKeyField()), selection2.getPageKeys()));
                    // In mode 3 the full rows of every page key are loaded, so one email can carry
                    // several documents.
                    recipients = DatabaseSession.getInstance().queryDefault(source, emailFilter);
                }
                if ((recipients != null) && !recipients.isEmpty())
                    MenuActions.sendEmailAttachments(recipients);
            });
            // Email is enabled for a single record or for a non-empty page of the selection2
            // table.
            emailItem.setEnabled2((mode == 1) || ((mode == 3) && !selection2.getPageKeys().isEmpty()));
            menu.addChild(emailItem);
            menu.showAt(shareButton, 10, 10);
        });
        getPanelLayout().addComponent(shareButton);
        ImageButton exportButton = new ImageButton("exportar.png", ThemeManager.largeSpacing);
        exportButton.setTooltip(Messages.get("descargar"));
        exportButton.addActionListener3((e) -> buildTableButtons());
        getPanelLayout().addComponent(exportButton);
        // The summary entry works only in mode 1. It reads the file name (field 11), folder (field
        // 10) and current summary (field 9), then extracts text from plain text, markup or PDF
        // files.
        getPanelLayout().cellEditor.addComponent(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("resumen"), (e) ->
        {
            if (mode == 1)
            {
                final LongValue record = (LongValue)(selection.get(0));
                Vector fields = new Vector();
                fields.add(new FilterCondition(source.getField(11)));
                fields.add(new FilterCondition(source.getField(10)));
                fields.add(new FilterCondition(source.getField(9)));
                // values holds the requested fields in order, so index 0 is the file name, index 1
                // the folder and index 2 the existing summary.
                Vector values = DatabaseSession.getInstance().queryByAgent(source, fields, record);
                if (values != null)
                {
                    // The name is lowercased only for the extension checks; the original case is
                    // still used to fetch the file.
                    String fileName = ((Value)(values.get(0))).asText().toLowerCase();
                    String text = null;
                    // Text files are read directly through FileDialogs.readTextDefault; a file
                    // that cannot be fetched leaves text null.
                    if (fileName.endsWith(".txt") || fileName.endsWith(".html") || fileName.endsWith(".htm") || fileName.endsWith(".xml"))
                    {
                        File file = FileStorage.fetchFile(((Value)(values.get(1))).asText(), ((Value)(values.get(0))).asText());
                        if ((file != null) && file.exists())
                            text = FileDialogs.readTextDefault(file);
                    }
                    else if (fileName.endsWith(".pdf"))
                    {
                        File file = FileStorage.fetchFile(((Value)(values.get(1))).asText(), ((Value)(values.get(0))).asText());
                        if ((file != null) && file.exists())
                            try
                            {
                                // PDF text is pulled out with PDFBox; any failure is printed and
                                // leaves text null, which leads to the invalid-format error below.
                                PDDocument document = PDDocument.load(file);
                                PDFTextStripper stripper = new PDFTextStripper();
                                text = stripper.getText(document);
                                document.close();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                    }
                    if (text != null)
                    {
                        // Only a non-empty summary is saved. An empty or null result changes
                        // nothing and shows no message.
                        String summary = TextSummarizer.summarizeText(text);
                        if ((summary != null) && !summary.isEmpty())
                        {
                            // The new summary is appended after the existing field 9 text on a new
                            // line, so earlier summaries are kept.
                            String prefix = ((Value)(values.get(2))).asText();
                            if (!prefix.isEmpty())
                                prefix += "\n";
                            Vector keyFields = new Vector();
                            keyFields.add(source.getField(9));
                            Vector summaryValues = new Vector();
                            summaryValues.add(new TextValue(prefix + summary));
                            DatabaseSession.getInstance().updateLinks(source, record, keyFields, summaryValues);
                            SpeechUtil.playSound("ok.wav");
                            refresh();
                        }
                    }
                    else
                        Dialogs.showError(Messages.get("formatoNoValido"));
                }
            }
        }));
        // Files dropped on the selection2 table are handed to a DocumentDropListener bound to this
        // panel, and only the file-list data flavor is accepted.
        DocumentDropListener dropListener = new DocumentDropListener(this);
        DragSupport.enableDrop(selection2.getTable(), dropListener, new DataFlavor[] { DataFlavor.javaFileListFlavor });
    }
    /**
     * Adds an editor row for each source field that has no preset value. Rows go into the last
     * group of the last section of values, so values must already hold a section with at least one
     * group, or lastElement throws. The order of the checks is the order on screen.
     */
    @Override
    protected void collectRowValues(Vector values, Vector errors, Vector labels, Vector footerCallbacks)
    {
        if (!source.getField(0).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ActionRow(new FilterCondition(source.getField(0))));
        if (!source.getField(1).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ActionRow(new FilterCondition(source.getField(1))));
        if (!source.getField(2).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new FieldRow(new FilterCondition(source.getField(2))));
        if (!source.getField(3).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ComboPanel(new FilterCondition(source.getField(3))));
        if (!source.getField(4).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ComboPanel(new FilterCondition(source.getField(4))));
        if (!source.getField(17).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ComboPanel(new FilterCondition(source.getField(17))));
        if (!source.getField(5).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new FieldRow(new FilterCondition(source.getField(5))));
        if (!source.getField(6).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new ReadPanelWithFont(new FilterCondition(source.getField(6))));
        if (!source.getField(7).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new FieldRow(new FilterCondition(source.getField(7))));
        if (!source.getField(12).hasValue())
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new LinkedTextRow(new FilterCondition(source.getField(12))));
        // Field 10 opens a new group in the same section, paired in one panel with field 11, so
        // the two always appear together.
        if (!source.getField(10).hasValue())
        {
            ((Vector)(values.lastElement())).add(new Vector());
            ((Vector)(((Vector)(values.lastElement())).lastElement())).add(new PairFormPanel(new FilterCondition(source.getField(10)), new FilterCondition(source.getField(11))));
        }
        // Fields 8, 9 and 13 each get their own labeled section. labels and footerCallbacks grow
        // together, one label per section, and that pairing must be kept.
        if (!source.getField(8).hasValue())
        {
            labels.add(Messages.get("comentario"));
            footerCallbacks.add(new Vector());
            ((Vector)(footerCallbacks.lastElement())).add(new Vector());
            ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new FormPanel(new FilterCondition(source.getField(8))));
        }
        if (!source.getField(9).hasValue())
        {
            labels.add(Messages.get("resumen"));
            footerCallbacks.add(new Vector());
            ((Vector)(footerCallbacks.lastElement())).add(new Vector());
            ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new FormPanel(new FilterCondition(source.getField(9))));
        }
        // The signing section pairs field 13 with field 14, which signDocuments fills with the
        // signed content and its file name.
        if (!source.getField(13).hasValue())
        {
            labels.add(Messages.get("firmado"));
            footerCallbacks.add(new Vector());
            ((Vector)(footerCallbacks.lastElement())).add(new Vector());
            ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new PairFormPanel(new FilterCondition(source.getField(13)), new FilterCondition(source.getField(14))));
        }
    }
    /**
     * Appends three labeled sections with list editors over link tables: filers keyed by field 1,
     * readings by DOCUMENT_INDEX, and authorizations by documentColumn. Each editor refreshes the
     * panel when changed and is registered through attachItem.
     */
    @Override
    protected void collectLinks(Vector labels, Vector footerCallbacks)
    {
        labels.add(Messages.get("archivadores"));
        footerCallbacks.add(new Vector());
        ((Vector)(footerCallbacks.lastElement())).add(new Vector());
        ListEditor archivadoresEditor = new ListEditor(this, ArchivadoresDocumentos.getInstance(), ArchivadoresDocumentos.getInstance().getField(1), (e) -> refresh());
        // selectedIndex differs for each editor (3, 4 and 5), matching the order in which the
        // sections are appended.
        archivadoresEditor.selectedIndex = 3;
        ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new InfoPanel("", archivadoresEditor));
        attachItem(archivadoresEditor);
        labels.add(Messages.get("lecturas"));
        footerCallbacks.add(new Vector());
        ((Vector)(footerCallbacks.lastElement())).add(new Vector());
        ListEditor readingsEditor = new ListEditor(this, ReadingTable.getInstance(), ReadingTable.getInstance().getField(ReadingTable.DOCUMENT_INDEX), (e) -> refresh());
        readingsEditor.selectedIndex = 4;
        ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new InfoPanel("", readingsEditor));
        attachItem(readingsEditor);
        labels.add(Messages.get("autorizaciones"));
        footerCallbacks.add(new Vector());
        ((Vector)(footerCallbacks.lastElement())).add(new Vector());
        ListEditor authorizationsEditor = new ListEditor(this, Authorizations.instance(), Authorizations.instance().getField(Authorizations.documentColumn), (e) -> refresh());
        authorizationsEditor.selectedIndex = 5;
        ((Vector)(((Vector)(footerCallbacks.lastElement())).lastElement())).add(new InfoPanel("", authorizationsEditor));
        attachItem(authorizationsEditor);
    }
    /**
     * Signs exactly one document; any other selection size does nothing. Once every signature row
     * has an image, it regenerates the signed PDF and stores it. Otherwise it captures the missing
     * signatures, either on a signature device in a background thread or directly through
     * PdfSigner, and then regenerates. listener runs when the work ends on this thread, and is
     * passed on to DocumentSigningThread in the device case.
     */
    public void signDocuments(ActionListener listener)
    {
        Vector selected = new Vector();
        if (mode == 1)
            selected.add((LongValue)(selection.elementAt(0)));
        else if (mode == 3)
            selected.addAll(selection2.getAllRows());
        if (selected.size() == 1)
        {
            Vector keys = new Vector();
            keys.add(new FilterCondition(Signatures.getInstance().getKeyField()));
            keys.add(new FilterCondition(Signatures.getInstance().getField(1)));
            keys.add(new FilterCondition(Signatures.getInstance().getField(2)));
            Vector filterNodes = new Vector();
            filterNodes.add(new FilterNode(new FilterCondition(Signatures.getInstance().getField(0)), (Value)(selected.firstElement())));
            // Each signature row holds the row key, field 1 (the signer label used in the target
            // text and as map key) and field 2 (the stored signature image).
            Vector signRows = DatabaseSession.getInstance().queryOrderedFull(Signatures.getInstance(), keys, filterNodes, 0, null, null, false);
            // Without signature rows a single empty one is still signed
            if (signRows.size() == 0)
            {
                // The placeholder has key 0, an empty label and an empty image, so it counts as
                // unsigned and is inserted as a new Signatures row once signed.
                signRows.add(new Vector());
                ((Vector)(signRows.lastElement())).add(new LongValue(0L));
                ((Vector)(signRows.lastElement())).add(new TextValue(""));
                ((Vector)(signRows.lastElement())).add(new LongValue(0L));
            }
            // hasUnsigned is true as soon as any row lacks an image in column 2; only when it
            // stays false is the document treated as fully signed.
            boolean hasUnsigned = false;
            for (Vector row : (Vector<Vector>)signRows)
                if (((Value)(row.elementAt(2))).isEmpty2())
                {
                    hasUnsigned = true;
                    break;
                }
            PrintLayout printLayout = null;
            AttachmentBaseTable attachedTable = null;
            LongValue unionRecord = null;
            Vector signKeys = new Vector();
            signKeys.add(new FilterCondition(source.getField(0)));
            signKeys.add(new FilterCondition(source.getField(10)));
            signKeys.add(new FilterCondition(source.getField(15)));
            signKeys.add(new FilterCondition(source.getField(13)));
            signKeys.add(new FilterCondition(source.getField(11)));
            // signValues follows the order of signKeys: path (field 0), folder (field 10),
            // document reference (field 15), previous signed content (field 13) and file name
            // (field 11).
            Vector signValues = DatabaseSession.getInstance().queryByAgent(source, signKeys, (LongValue)(selected.firstElement()));
            String docPath = ((Value)(signValues.elementAt(0))).asText();
            String folder = ((Value)(signValues.elementAt(1))).asText();
            String fileName = ((Value)(signValues.elementAt(4))).asText();
            // Every ".pdf" in the name is replaced, e.g. a file named contract.pdf becomes
            // contract_ plus the lowercased signed label plus .pdf.
            String signedName = fileName.replace(".pdf", "_" + Messages.get("firmado").toLowerCase() + ".pdf");
            ReferenceValue documentRef = (ReferenceValue)(signValues.elementAt(2));
            LongValue documentId = documentRef.getKey();
            String oldFileName = ((Value)(signValues.elementAt(3))).asText();
            // A positive referenced document key loads its print layout; when that layout's
            // primary form is an attachment table, the matching union record is looked up so the
            // signed PDF can be regenerated from it.
            if (documentId.getValue5() > 0)
            {
                printLayout = new PrintLayout(DatabaseSession.getInstance(), documentId);
                if (printLayout.primaryForm instanceof AttachmentBaseTable)
                {
                    attachedTable = (AttachmentBaseTable)(printLayout.primaryForm);
                    UnionDocumentos union = UnionDocumentos.findUnionDocumentos(attachedTable);
                    signKeys.clear();
                    signKeys.add(new FilterCondition(union.getField(1)));
                    filterNodes.clear();
                    filterNodes.add(new FilterNode(new FilterCondition(union.getField(0)), (Value)(selected.firstElement())));
                    // unionRecord is set only when exactly one union row links to this document;
                    // with none or several it stays null and no signed PDF is regenerated.
                    Vector unionRecords = DatabaseSession.getInstance().queryOrderedFull(union, signKeys, filterNodes, 1, null, null, false);
                    if (unionRecords.size() == 1)
                        unionRecord = (LongValue)(((Vector)(unionRecords.firstElement())).firstElement());
                }
            }
            if (!hasUnsigned)
            {
                if (unionRecord != null)
                {
                    // The previous signed file named in field 13 is deleted before it is replaced.
                    if (!oldFileName.isEmpty())
                        FileStorage.deleteFile(oldFileName);
                    Vector unionRecords = new Vector();
                    unionRecords.add(unionRecord);
                    Vector keyFields = new Vector();
                    keyFields.add(new FilterCondition(Signatures.getInstance().getField(1)));
                    keyFields.add(new FilterCondition(Signatures.getInstance().getField(2)));
                    filterNodes.clear();
                    filterNodes.add(new FilterNode(new FilterCondition(Signatures.getInstance().getField(0)), (Value)(selected.firstElement())));
                    filterNodes.add(new FilterNode(new FilterCondition(Signatures.getInstance().getField(2)), new LongValue(0L), 8));
                    // Signed rows (field 2 compared with 0 using operator 8) give a map from
                    // signer label to the image data, which is passed as parameters when the
                    // layout is rendered.
                    Vector fieldRows = DatabaseSession.getInstance().queryOrderedFull(Signatures.getInstance(), keyFields, filterNodes, 0, null, null, true);
                    HashMap map = new HashMap();
                    for (Vector entry : (Vector<Vector>)fieldRows)
                        map.put(((Value)(entry.elementAt(0))).asText(), ((LabelValue)(entry.elementAt(1))).data);
                    File file = FileDialogs.createTempFile("firmado", ".pdf");
                    ReportBuilder.saveToFileWithParams(DatabaseSession.getInstance(), attachedTable, printLayout, unionRecords, file, map);
                    // The rendered PDF's text is written to field 13 and the derived signed file
                    // name to field 14, the two fields shown in the signing section.
                    String target = FileStorage.readFileText(file);
                    Vector signFields = new Vector();
                    signFields.add(source.getField(13));
                    signFields.add(source.getField(14));
                    Vector signValues2 = new Vector();
                    signValues2.add(new TextValue(target));
                    signValues2.add(new TextValue(signedName));
                    DatabaseSession.getInstance().updateLinks(source, (LongValue)(selected.firstElement()), signFields, signValues2);
                }
                Dialogs.showInfo(Messages.get("firmado"));
                listener.actionPerformed(null);
            }
            else
            {
                // Unsigned path: the original file is fetched, and a signature template image is
                // taken first from the union's attachment table layout and then from the source
                // table's layout.
                File file = FileStorage.fetchFile(folder, fileName);
                ImageValue signature = null;
                if (unionRecord != null)
                {
                    // ValueCache supplies the layout record configured for the table; a key of 0
                    // or less means none is set and that source is skipped.
                    LongValue imageRecord = (LongValue)(ValueCache.getValueOf(ValueCache.getListFor(attachedTable)));
                    if (imageRecord.getValue5() > 0)
                    {
                        Vector unionRecords = new Vector();
                        unionRecords.add(unionRecord);
                        signature = FileDialogs.parseDocument((File)(ReportBuilder.buildDocument(DatabaseSession.getInstance(), attachedTable, new PrintLayout(DatabaseSession.getInstance(), imageRecord), unionRecords, 1).elements.firstElement()));
                    }
                }
                if (signature == null)
                {
                    LongValue imageRecord = (LongValue)(ValueCache.getValueOf(ValueCache.getListFor(source)));
                    if (imageRecord.getValue5() > 0)
                        signature = FileDialogs.parseDocument((File)(ReportBuilder.buildDocument(DatabaseSession.getInstance(), source, new PrintLayout(DatabaseSession.getInstance(), imageRecord), selected, 1).elements.firstElement()));
                }
                // With a signature device attached, capture runs in DocumentSigningThread with all
                // gathered state, and the progress dialog is sized to the number of signature
                // rows.
                if (SignPadHelper.hasSignatureDevice())
                {
                    // The firmar_previsualizar setting opens the original file first so the signer
                    // can read it.
                    if ((Boolean)(ValueCache.getByName("firmar_previsualizar").getValue()))
                        DeviceUtils.openFile(file);
                    ProgressDialog progress = new ProgressDialog(Messages.get("firmar"), false, true);
                    progress.setProgress(signRows.size());
                    progress.showDialog();
                    new DocumentSigningThread(this, "FirmaSignoTec", signRows, docPath, file, signature, selected, progress, unionRecord, oldFileName, filterNodes, attachedTable, printLayout, signedName, listener).start();
                }
                else
                {
                    // Without a device, each unsigned row is signed in turn with the target text
                    // made of the path, two spaces and the signer label; rows that already have an
                    // image are skipped.
                    for (int i = 0; i < signRows.size(); ++i)
                    {
                        Vector row = (Vector)(signRows.elementAt(i));
                        String target = docPath + "  " + ((Value)(row.elementAt(1))).asText();
                        if (((Value)(row.elementAt(2))).isEmpty2())
                        {
                            ImageValue signedImage = PdfSigner.signFile(file, signature, target);
                            // A null result from PdfSigner leaves that row unsigned and does not
                            // stop the loop; storage failures are only printed.
                            if (signedImage != null)
                                try
                                {
                                    Vector signFields = new Vector();
                                    signFields.add(Signatures.getInstance().getField(2));
                                    Vector signValues2 = new Vector();
                                    signValues2.add(ImageResizer.createImageRecord(DatabaseSession.getInstance(), signedImage));
                                    // Existing signature rows are updated, missing ones inserted
                                    if ((Long)(((Value)(row.firstElement())).getValue()) > 0)
                                        DatabaseSession.getInstance().updateLinks(Signatures.getInstance(), (LongValue)(row.firstElement()), signFields, signValues2);
                                    else
                                    {
                                        signFields.add(Signatures.getInstance().getField(0));
                                        signValues2.add((Value)(selected.firstElement()));
                                        // A new row links the signature image (field 2) to the
                                        // document through field 0.
                                        DatabaseSession.getInstance().firstRecord(Signatures.getInstance(), signFields, signValues2, false);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                        }
                    }
                    // Same regeneration as the fully signed path, so the signed PDF in field 13
                    // includes the images just stored.
                    if (unionRecord != null)
                    {
                        if (!oldFileName.isEmpty())
                            FileStorage.deleteFile(oldFileName);
                        Vector unionRecords = new Vector();
                        unionRecords.add(unionRecord);
                        Vector signFields = new Vector();
                        signFields.add(new FilterCondition(Signatures.getInstance().getField(1)));
                        signFields.add(new FilterCondition(Signatures.getInstance().getField(2)));
                        filterNodes.clear();
                        filterNodes.add(new FilterNode(new FilterCondition(Signatures.getInstance().getField(0)), (Value)(selected.firstElement())));
                        filterNodes.add(new FilterNode(new FilterCondition(Signatures.getInstance().getField(2)), new LongValue(0L), 8));
                        Vector fieldRows = DatabaseSession.getInstance().queryOrderedFull(Signatures.getInstance(), signFields, filterNodes, 0, null, null, true);
                        HashMap map = new HashMap();
                        for (Vector entry : (Vector<Vector>)fieldRows)
                            map.put(((Value)(entry.elementAt(0))).asText(), ((LabelValue)(entry.elementAt(1))).data);
                        File signedFile = FileDialogs.createTempFile("firmado", ".pdf");
                        ReportBuilder.saveToFileWithParams(DatabaseSession.getInstance(), attachedTable, printLayout, unionRecords, signedFile, map);
                        String target = FileStorage.readFileText(signedFile);
                        Vector signFieldsX = new Vector();
                        signFieldsX.add(source.getField(13));
                        signFieldsX.add(source.getField(14));
                        Vector signValues2 = new Vector();
                        signValues2.add(new TextValue(target));
                        signValues2.add(new TextValue(signedName));
                        DatabaseSession.getInstance().updateLinks(source, (LongValue)(selected.firstElement()), signFieldsX, signValues2);
                        // Unlike the fully signed path, the regenerated PDF can be opened here for
                        // preview when firmar_previsualizar is on.
                        if ((Boolean)(ValueCache.getByName("firmar_previsualizar").getValue()))
                            DeviceUtils.openFile(signedFile);
                    }
                    // Called even when no row could be signed, so callers always get their
                    // refresh.
                    listener.actionPerformed(null);
                }
            }
        }
    }
    /**
     * Despite the name, this is the download action. It offers four choices, asks for a zip file,
     * and hands the selected keys to DocumentDownloadThread. An empty selection, a declined dialog
     * or a cancelled file pick each end without doing anything.
     */
    private void buildTableButtons()
    {
        Vector items = new Vector();
        if (mode == 1)
            items.add((LongValue)(selection.elementAt(0)));
        else if (mode == 3)
            items.addAll(selection2.getPageKeys());
        if (items.size() > 0)
        {
            RadioButtonField originalsButton = new RadioButtonField(Messages.get("originales"));
            RadioButtonField originalSignedButton = new RadioButtonField(Messages.get("originalesYFirmados"));
            RadioButtonField unsignedAndSignedButton = new RadioButtonField(Messages.get("originalesSinFirmarYFirmados"));
            RadioButtonField signedButton = new RadioButtonField(Messages.get("firmados"));
            // The four radio buttons share one ButtonGroup, so exactly one choice is active,
            // starting with originals only.
            ButtonGroup group = new ButtonGroup();
            group.add(originalsButton.getRadioButton());
            group.add(originalSignedButton.getRadioButton());
            group.add(unsignedAndSignedButton.getRadioButton());
            group.add(signedButton.getRadioButton());
            originalsButton.setSelected2(true);
            WatermarkedPanel panel = new WatermarkedPanel();
            panel.setLayout2(new GridBagLayout());
            panel.addChild(originalsButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(originalSignedButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(unsignedAndSignedButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(signedButton, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            // Only a dialog result of 0 continues to the download.
            if (Dialogs.confirmPanel(panel, Messages.get("descargar")) == 0)
            {
                // The selected option is passed on as a number: 1 originals, 2 originals and
                // signed, 3 unsigned originals and signed, 4 signed only.
                int choice;
                if (originalsButton.isSelected2())
                    choice = 1;
                else if (originalSignedButton.isSelected2())
                    choice = 2;
                else if (unsignedAndSignedButton.isSelected2())
                    choice = 3;
                else
                    choice = 4;
                File zipFile = FileDialogs.pickSaveFileNamed(".zip");
                if (zipFile != null)
                {
                    ProgressDialog progress = new ProgressDialog(Messages.get("descargar"), false, true);
                    progress.showDialog();
                    // The download runs in its own thread; the progress dialog is shown before it
                    // starts.
                    new DocumentDownloadThread(this, "Descarga documentos", zipFile, items, progress, choice).start();
                }
            }
        }
    }
    /**
     * Returns a name not yet in names and adds it there, so repeated calls with one shared set
     * keep names distinct.
     */
    private String uniqueFileName(HashSet names, String candidate)
    {
        // The suffix goes before the first dot, e.g. with a.pdf already taken the result is
        // a_0.pdf, then a_1.pdf; a name like a.b.pdf becomes a_0.b.pdf, and a name without a dot
        // gets the suffix at its end.
        int index = candidate.indexOf(".");
        int suffix = 0;
        String result = candidate;
        // Each try starts again from candidate, so suffixes never pile up, e.g. a_0_1.pdf cannot
        // occur.
        while (names.contains(result))
        {
            if (index > -1)
                result = candidate.substring(0, index) + "_" + suffix + candidate.substring(index);
            else
                result = candidate + "_" + suffix;
            ++suffix;
        }
        names.add(result);
        return result;
    }
}
