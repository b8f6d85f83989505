/*
 * Edits the lines that belong to one parent record in ConsumptionLine, using a table of its lines
 * and a field panel for one line's article, quantity, lot, finish set, serial and notes.
 * loadTicket fills the table and clears the panel, refresh opens the panel for a new line, and
 * editSelectedLine loads an existing line and keeps its values in the saved fields. canSave
 * inserts a new row through saveLineFields, or writes only the changed columns of an existing one.
 * loadSelectedArticle turns the typed article text into currentArticle and currentLot, and the
 * loaded flag makes it do so once per entry. selectedLine separates the two modes: null means a
 * new line is being entered.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.SimpleSalesLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * currentLine, hasError and the base setErrorMessage come from TicketLinesBase; currentLine holds
 * the key of the parent record whose lines are shown and is assigned in loadTicket.
 */
public class SaleLineEditor extends TicketLinesBase {

    /**
     * Lists the ConsumptionLine rows of the current parent record; the row callback passed in the
     * constructor opens a row through editSelectedLine.
     */
    SortableTable lineTable;
    ContextMenu parentWindow;

    PagedRecordListPanel<ArticleLinesToolbar> formPanel;
    SimpleSalesLinePanel lineFields;

    /**
     * True once the article text has been resolved, by loadSelectedArticle or editSelectedLine;
     * every path that clears the panel sets it back to false so the next save resolves the text
     * again.
     */
    boolean loaded = false;

    /**
     * Key of the resolved article, or null when the panel is clear or the text matched no article;
     * canSave writes it to line column 1.
     */
    LongValue currentArticle;
    /**
     * Result of ArticleLookup.computeFinishReference for the current article; the finish-set
     * search item filters Acabados by it and reports that the article has no finishes when it is
     * null or not positive.
     */
    LongValue currentLot;
    /**
     * Lot date taken from the barcode's leftBorder or entered in the date dialog; canSave writes
     * it to Lot item 6 when a lot is created, and leaves that column out when it is null.
     */
    CalendarDate lotDetail = null;
    CalendarDate lotManufactureDate = null;
    /**
     * True when the parsed barcode carried a leftBorder date; an unknown lot is then created
     * without asking the user.
     */
    boolean lotCreatable = false;

    /**
     * Key of the line being edited; null while a new line is entered.
     */
    LongValue selectedLine = null;

    // Set after a new line is stored so the next reload keeps the edit mode.
    boolean suppressRefresh = false;

    RecordFormController articleSearch;
    RecordFormController lotSearch;
    RecordFormController finishSetSearch;

    /**
     * The saved fields hold the values editSelectedLine loaded and are set only there, so they are
     * read only while selectedLine is set; isEditable and canSave compare the current field
     * contents against them to find the changed columns.
     */
    Value savedQuantity;
    Value savedArticle;
    Value savedLot;
    Value savedFinishSet;
    Value savedSerial;
    Value savedSerialKey;

    Vector searchFields;

    /**
     * Finish sets count as enabled only when uso_de_acabados exceeds 1. These flags are read once
     * per editor. The casts and unboxing require each cache entry to hold a Long or a Boolean.
     */
    final boolean usesFinishSets = (Long) ValueCache.getByName("uso_de_acabados").getObject() > 1L;


    /**
     * Lots need both the general setting and the sales setting to be on.
     */
    final boolean usesLots = (Boolean) ValueCache.getByName("usar_lotes").getObject() &&
            (Boolean) ValueCache.getByName("usar_lotes_ventas").getObject();

    final boolean usesSerials = (Boolean) ValueCache.getByName("usar_numeros_seriales").getObject();

    final boolean showsOverlaySearch = (Boolean) ValueCache.getByName("intro_lineas_busqueda_superpuesta").getObject();

    // True while the article search dialog is open.
    boolean lookingUpLot = false;

    /**
     * Builds the three search controllers, the line table and the field panel, then wires the
     * field listeners and toolbar buttons; the line table starts with setLineTableEnabled(false).
     */
    public SaleLineEditor(ContextMenu parentWindow) {
        articleSearch = new RecordFormController(Articles.getInstance(), Messages.get("articulo"));
        lotSearch = new RecordFormController(Lot.getInstance(), Messages.get("lote"));
        finishSetSearch = new RecordFormController(FinishSetTable.getInstance(), Messages.get("conjuntoDeAcabados"));
        this.parentWindow = parentWindow;
        // Item 0 of ConsumptionLine is the column that links a line to its parent record;
        // loadTicket and getSelection filter on the same column.
        lineTable = new SortableTable(ConsumptionLine.getInstance(), true, ConsumptionLine.getInstance().getItem(0), (row, column) -> editSelectedLine(), false);
        lineFields = new SimpleSalesLinePanel(usesFinishSets, usesLots, usesSerials);

        searchFields = new Vector();

        // Stores only one component, the last optional field the configuration enables: the serial
        // field first, then the lot field, then the finish field, and otherwise the quantity
        // editor.
        if (usesSerials)
            searchFields.add(lineFields.serialField.getTextComponent());
        else if (usesLots)
            searchFields.add(lineFields.lotField.getTextComponent());
        else if (usesFinishSets)
            searchFields.add(lineFields.finishField.getTextComponent());
        else
            searchFields.add(lineFields.quantityField.getEditor().getTextComponent());

        // Joins the toolbar, the table panel and the field panel; createUpdateTask hands this
        // panel to the caller.
        formPanel = new PagedRecordListPanel<>(new ArticleLinesToolbar(false), lineTable.getPanel(), lineFields);
        lineFields.articleField.getTextComponent().getDocument().addDocumentListener(new ResetTextListener(this));
        // One EnterNavigationListener instance is shared by the article, quantity, lot, finish and
        // serial fields, and each field is initialized before its listeners are added.
        EnterNavigationListener enterListener = new EnterNavigationListener(this);
        lineFields.articleField.initialize();
        lineFields.articleField.addListener(enterListener);
        lineFields.articleField.getTextComponent().addKeyListener(new TildeAppendListener(this));
        lineFields.quantityField.initialize();
        lineFields.quantityField.addListener(enterListener);
        lineFields.quantityField.addListener(new FocusGainedRefresher(this));
        lineFields.lotField.initialize();
        lineFields.lotField.addListener(enterListener);
        // Lot search works only after the article has been resolved and its key is positive; when
        // ArticleLookup.buildLabelDefault returns null, the lot field is left as it was.
        lineFields.lotField.popupMenu.addItem(new ActionMenuItem(null, Messages.get("buscar"), (ActionEvent ev) -> {
            if (loaded) {
                if (currentArticle != null && currentArticle.getLong() > 0) {
                    String label = ArticleLookup.buildLabelDefault(currentArticle);
                    if (label != null)
                        lineFields.lotField.setText(label);
                }
            }
        }));
        lineFields.lotField.addListener(new ItemKeyReleaseListener(this));
        lineFields.finishField.initialize();
        lineFields.finishField.addListener(enterListener);
        // Finish search needs a positive article key. With a positive currentLot it lets the user
        // pick an Acabados record filtered on item 0, reads that record's item 1 and puts the text
        // in the finish field. With no lot reference it plays the error sound and shows an error
        // instead.
        lineFields.finishField.popupMenu.addItem(new ActionMenuItem(null, Messages.get("buscar"), (ActionEvent ev) -> {
            if (currentArticle != null && currentArticle.getLong() > 0) {
                if (currentLot != null && currentLot.getLong() > 0) {
                    Vector vector = new Vector();

                    vector.add(new FilterNode(new FilterCondition(Acabados.find().getItem(0)), currentLot));
                    ReferenceValue match = AccountSearch.select((CatalogBase) Acabados.find(), vector);
                    if (match != null) {
                        Vector vector1 = new Vector();
                        vector1.add(new FilterCondition(Acabados.find().getItem(1)));
                        // queryByAgent is asked for one column here, so the first element of the
                        // result is that column's value for the chosen record.
                        vector = DatabaseSession.getInstance().queryByAgent(Acabados.find(), vector1, match.getKey());
                        if (vector != null) {
                            lineFields.finishField.setText(((Value) vector.firstElement()).asText());
                        }
                    }
                } else {
                    SpeechUtil.playSound("mal.wav");
                    Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
                }
            }
        }));
        lineFields.finishField.addListener(new ItemKeyPressListener(this));
        lineFields.serialField.initialize();
        lineFields.serialField.addListener(enterListener);

        // While the article search dialog is open, lookingUpLot is true. A pick writes "=" plus
        // the record's range text, the same form editSelectedLine uses and loadSelectedArticle
        // parses; focus is then moved past the field.
        lineFields.articleField.popupMenu.addItem(new ActionMenuItem(null, Messages.get("buscar"),
                (ActionEvent ev) -> {
                    lookingUpLot = true;
                    ReferenceValue match = AccountSearch.select((CatalogBase) Articles.getInstance());
                    lookingUpLot = false;
                    if (match != null) {
                        lineFields.articleField.setText("=" + match.getRange().getText());
                        lineFields.articleField.focus();
                        lineFields.articleField.getTextComponent().transferFocus();
                    }
                }
        ));
        lineFields.articleField.addListener(new ArticleFieldListener(this));
        lineFields.articleField.addListener(new EditorFocusLostListener(this, parentWindow));

        lineFields.notesArea.textArea().addKeyListener(new CellNavigationKeyListener(this));

        // The add button goes through refresh, which may ask to discard unsaved input, saves the
        // parent window and then opens an empty panel for a new line.
        formPanel.listView.addButton.addActionListener((ActionEvent ev) -> {
            refresh();
        });
        formPanel.listView.deleteButton.addActionListener((ActionEvent ev) -> {
            deleteSelectedLines();
        });

        formPanel.listView.editButton.addActionListener((ActionEvent ev) -> {
            editSelectedLine();
        });

        // The view button calls assignLotsAndSerials, which opens the first attachment record or
        // non-blank link found on the current line.
        formPanel.listView.viewButton.addActionListener((ActionEvent event) -> {
            assignLotsAndSerials();
        });
        formPanel.listView.trashButton.addActionListener((ActionEvent event) -> {
            clearLineLots();
        });

        // The save and cancel buttons ignore the boolean results; the user sees failures through
        // the sound and dialogs those methods raise.
        lineFields.saveButton.addActionListener((ActionEvent event) -> {
            canSave();
        });
        lineFields.cancelButton.addActionListener((ActionEvent event) -> {
            canCancel();
        });

        formPanel.listView.linesButton.addActionListener((ActionEvent event) -> {
            openLineDetails();
        });

        formPanel.listView.addButton.addMouseListener2(new ContextMenuBuilder(this, parentWindow));
        // setLineTableEnabled passes its flag straight to the table's setBusy, so the table starts
        // with setBusy(false).
        setLineTableEnabled(false);
    }

    public void setLineTableEnabled(boolean value) {
        lineTable.setBusy(value);
    }

    /**
     * Parses the article field with ArticleLookup.parseBarcode only when loaded is false. From the
     * result, header gives the article record, leftColumn a quantity, subtitle a lot text,
     * leftBorder and manufactureDate lot dates, and footer a serial. It always ends with loaded
     * set to true, found or not.
     */
    final void loadSelectedArticle() {
        if (!loaded) {
            ProfileSettings profile = ArticleLookup.parseBarcode(lineFields.articleField.getText());

            // Cleared first so that text matching no article leaves currentArticle null and takes
            // the not-found branch below.
            currentArticle = null;

            if (profile.header != null) {
                // A lone "+" is replaced by the "=" form of the found article's range text, so the
                // field shows what was resolved.
                if (lineFields.articleField.getText().equals("+")) {
                    lineFields.articleField.setText("=" + profile.header.getRange().asText());
                }

                currentArticle = profile.header.getKey();
                lineFields.notesField.setText(profile.header.getTag().asText());

                // A barcode quantity replaces the typed quantity only when it is present and
                // non-zero; otherwise the typed value stays.
                if (profile.leftColumn != null && profile.leftColumn.getNumber().longValue() != 0) {
                    lineFields.quantityField.setValue(profile.leftColumn);
                }

                // Any lot text the user typed is overwritten by the barcode's lot, or cleared when
                // the barcode carries none.
                if (profile.subtitle != null) {
                    lineFields.lotField.setText(profile.subtitle);
                } else
                    lineFields.lotField.clear();

                lotDetail = profile.leftBorder;
                lotManufactureDate = profile.manufactureDate;

                // The barcode serial is used only when serials are enabled; in every other case
                // the serial field is cleared.
                if (profile.footer != null && usesSerials) {
                    lineFields.serialField.setText(profile.footer);
                } else
                    lineFields.serialField.clear();

                lotCreatable = profile.leftBorder != null;

                lineFields.finishField.clear();
            }

            if (currentArticle != null) {
                // The default sales quantity is filled in only when the setting is on and the
                // field is still empty, so a quantity that was typed or taken from the barcode
                // wins.
                if ((Boolean) ValueCache.getByName("intro_lineas_ventas_poner_cant_1").getObject()) {
                    if (lineFields.quantityField.isEmpty()) {
                        lineFields.quantityField.setValue(ValueCache.getByName("cantidad_por_omision_en_ventas"));
                    }
                }
                currentLot = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentArticle);
            } else {
                lineFields.lotField.clear();
                lineFields.serialField.clear();
                lineFields.finishField.clear();
                lineFields.notesArea.clear();
                lineFields.notesField.setText(Messages.get("elArticuloNoExiste"));
                currentLot = null;
            }
            loaded = true;
        }
    }

    /**
     * Shows the lines of the given parent record, or an empty table when line is null, and clears
     * the panel. A currentRecord of -1 calls goBack on the table, and a value of 0 or more selects
     * that row. It always returns true.
     */
    public boolean loadTicket(LongValue line, int currentRecord) {
        currentLine = line;

        selectedLine = null;

        if (currentLine == null)
            lineTable.reset();
        else {
            Vector vector = new Vector();
            vector.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance().getItem(0)), line));
            lineTable.loadRecords(vector);

            if (currentRecord == -1)
                lineTable.goBack();
        }

        loaded = false;

        currentArticle = null;
        currentLot = null;

        lineFields.articleField.clear();
        lineFields.quantityField.reset();
        lineFields.lotField.clear();
        lineFields.finishField.clear();
        lineFields.serialField.clear();
        lineFields.notesArea.clear();
        lineFields.notesField.clear();

        // suppressRefresh counts for one reload only: when set, the panel stays editable for the
        // next line, and it is then reset.
        if (!suppressRefresh) lineFields.setEditable(false);
        suppressRefresh = false;


        if (currentRecord > -1)
            lineTable.selectRow(currentRecord);

        return true;
    }


    @Override
    public boolean canSave() {
        // A ConsumptionLine page size below 4 stops the save with the no-privileges error, help
        // topic 4308, before any field is read.
        if (ConsumptionLine.getInstance().getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return false;
        }


        // A panel that is not editable has nothing to store, which counts as success.
        if (!lineFields.isEditable()) return true;

        // loadSelectedArticle always leaves loaded true, so the else-if branch below covers every
        // case where the article text matched nothing.
        loadSelectedArticle();
        if (loaded && (currentArticle != null)) {
            // Unless intro_lineas_ventas_permi_cant_0 is set, a quantity whose whole part is 0 is
            // rejected and the quantity is selected for retyping; 0.4, for example, has longValue
            // 0 and is rejected too.
            if (!(Boolean) ValueCache.getByName("intro_lineas_ventas_permi_cant_0").getObject())
                if (lineFields.quantityField.getValue().getAmount().longValue() == 0) {
                    lineFields.quantityField.getEditor().selectAll();
                    lineFields.quantityField.focus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }

            // New-line branch. The lot text is looked up for the article; an empty lot text skips
            // the creation step and stores lot 0.
            if (selectedLine == null) {
                LongValue lot = ArticleLookup.findLotByUsage(currentArticle, lineFields.lotField.getText(), lotCreatable);
                if ((lot == null || lot.getLong() == 0) && lineFields.lotField.getText().length() > 0) {
                    boolean shouldUseLot = lotCreatable;

                    if (!lotCreatable) {
                        // Answer 0 creates the lot after asking for a date, and cancelling the
                        // date dialog aborts the save. Answer 1 saves the line with no lot, so lot
                        // becomes 0. Any other answer aborts.
                        int usage = Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"), Messages.get("lote"));
                        if (usage == 0) {
                            CampoFecha field = new CampoFecha();
                            if (Dialogs.confirmPanel(field.getComponent(), Messages.get("fechaDeCaducidad")) != 0)
                                return false;


                            lotDetail = field.getDate();
                            shouldUseLot = true;
                        } else if (usage == 1)
                            shouldUseLot = false;
                        else return false;
                    }

                    if (shouldUseLot) {
                        // Column and value lists are built in parallel and must stay in the same
                        // order: article in Lot item 3, lot text in item 0, then item 6 and item 5
                        // only when their dates are present. The key firstRecord returns becomes
                        // the line's lot.
                        Vector vector = new Vector();
                        vector.add(Lot.getInstance().getItem(3));
                        vector.add(Lot.getInstance().getItem(0));
                        if (lotDetail != null)
                            vector.add(Lot.getInstance().getItem(6));
                        if (lotManufactureDate != null)
                            vector.add(Lot.getInstance().getItem(5));

                        Vector vector1 = new Vector();
                        vector1.add(currentArticle);
                        vector1.add(new TextValue(lineFields.lotField.getText()));
                        if (lotDetail != null)
                            vector1.add(lotDetail);
                        if (lotManufactureDate != null)
                            vector1.add(lotManufactureDate);
                        lot = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), vector, vector1, true);
                    }
                }

                if (lot == null)
                    lot = new LongValue(0L);

                // The notes area text is passed as serialKey, which saveLineFields writes to line
                // column 3.
                saveLineFields(lineFields.quantityField.getValue(), new TextValue(lineFields.finishField.getText()), lot, new TextValue(lineFields.serialField.getText()), new TextValue(lineFields.notesArea.getText()));
                SpeechUtil.playSound("ok.wav");

                // Clears the panel but leaves it editable; suppressRefresh makes the next
                // loadTicket keep it that way, and the focus request waits until the current event
                // has finished.
                loaded = false;
                currentArticle = null;
                currentLot = null;
                lineFields.articleField.clear();
                lineFields.quantityField.reset();
                lineFields.lotField.clear();
                lineFields.finishField.clear();
                lineFields.serialField.clear();
                lineFields.notesArea.clear();
                lineFields.notesField.clear();

                suppressRefresh = true;
                parentWindow.refresh();
                SwingUtilities.invokeLater(() -> lineFields.articleField.focus());
            } else {

                // Edit branch. lot stays null unless the lot text differs from the loaded one, and
                // a null lot means column 5 is not written.
                LongValue lot = null;

                if (!savedLot.equals(new TextValue(lineFields.lotField.getText()))) {

                    lot = ArticleLookup.findLotByUsage(currentArticle, lineFields.lotField.getText(), lotCreatable);
                    if ((lot == null || lot.getLong() == 0) && lineFields.lotField.getText().length() > 0) {
                        boolean shouldUseLot = lotCreatable;

                        if (!lotCreatable) {
                            int usage = Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"), Messages.get("lote"));
                            if (usage == 0) {
                                CampoFecha field = new CampoFecha();
                                if (Dialogs.confirmPanel(field.getComponent(), Messages.get("fechaDeCaducidad")) != 0)
                                    return false;

                                lotDetail = field.getDate();
                                shouldUseLot = true;
                            } else if (usage == 1) {
                                shouldUseLot = false;
                            } else
                                return false;
                        }

                        if (shouldUseLot) {
                            Vector vector = new Vector();
                            vector.add(Lot.getInstance().getItem(3));
                            vector.add(Lot.getInstance().getItem(0));
                            if (lotDetail != null)
                                vector.add(Lot.getInstance().getItem(6));
                            if (lotManufactureDate != null)
                                vector.add(Lot.getInstance().getItem(5));

                            Vector vector1 = new Vector();
                            vector1.add(currentArticle);
                            vector1.add(new TextValue(lineFields.lotField.getText()));
                            if (lotDetail != null)
                                vector1.add(lotDetail);
                            if (lotManufactureDate != null)
                                vector1.add(lotManufactureDate);

                            lot = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), vector, vector1, true);
                        }
                    }
                    // Once the lot text has changed, an unresolved lot becomes 0, so emptying the
                    // lot field removes the line's lot.
                    if (lot == null)
                        lot = new LongValue(0L);
                }

                // Parallel lists hold only the columns that changed. For example, changing the
                // quantity from 2 to 3 and nothing else leaves one column, item 2 with value 3,
                // for updateLinks.
                Vector vector = new Vector();
                Vector values = new Vector();

                // Both sides carry the "=" prefix, so retyping the same article under another code
                // still counts as a change and rewrites column 1 with currentArticle.
                if (!savedArticle.equals(new TextValue(lineFields.articleField.getText()))) {
                    vector.add(ConsumptionLine.getInstance().getItem(1));
                    values.add(currentArticle);
                }

                if (!savedQuantity.equals(lineFields.quantityField.getValue())) {
                    vector.add(ConsumptionLine.getInstance().getItem(2));
                    values.add(lineFields.quantityField.getValue());
                }

                if (lot != null) {
                    vector.add(ConsumptionLine.getInstance().getItem(5));
                    values.add(lot);
                }

                if (!savedFinishSet.equals(new TextValue(lineFields.finishField.getText()))) {
                    vector.add(ConsumptionLine.getInstance().getItem(4));
                    values.add(new TextValue(lineFields.finishField.getText()));
                }

                if (!savedSerial.equals(new TextValue(lineFields.serialField.getText()))) {
                    vector.add(ConsumptionLine.getInstance().getItem(6));
                    values.add(new TextValue(lineFields.serialField.getText()));
                }

                if (!savedSerialKey.equals(new TextValue(lineFields.notesArea.getText()))) {
                    vector.add(ConsumptionLine.getInstance().getItem(3));
                    values.add(new TextValue(lineFields.notesArea.getText()));
                }

                // Cleared so that any reload after an edit leaves the panel read-only.
                suppressRefresh = false;

                // With no changed columns, nothing is written and the parent window is not
                // refreshed.
                if (vector.size() > 0)
                    DatabaseSession.getInstance().updateLinks(ConsumptionLine.getInstance(), selectedLine, vector, values);

                SpeechUtil.playSound("ok.wav");

                loaded = false;
                currentArticle = null;
                currentLot = null;
                lineFields.articleField.clear();
                lineFields.quantityField.reset();
                lineFields.lotField.clear();
                lineFields.finishField.clear();
                lineFields.serialField.clear();
                lineFields.notesArea.clear();
                lineFields.setEditable(false);

                selectedLine = null;

                if (vector.size() > 0)
                    parentWindow.refresh();

            }

        } else if (loaded) {
            // Reached when the article text matched nothing: the message is shown, the text is
            // selected for retyping and the save fails.
            lineFields.notesField.setText(Messages.get("elArticuloNoExiste"));
            lineFields.articleField.selectAll();
            lineFields.articleField.focus();
            SpeechUtil.playSound("mal.wav");
            return false;
        }
        lineFields.articleField.focus();
        return true;
    }

    @Override
    public boolean canCancel() {

        if (isEditable()) {
            if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar")) != 0)
                return false;
        }

        selectedLine = null;

        loaded = false;

        currentArticle = null;
        currentLot = null;

        lineFields.articleField.clear();
        lineFields.quantityField.reset();
        lineFields.lotField.clear();
        lineFields.finishField.clear();
        lineFields.serialField.clear();
        lineFields.notesArea.clear();

        lineFields.setEditable(false);
        lineFields.setEditable(false);
        suppressRefresh = false;

        return true;
    }

    @Override
    public WatermarkedPanel createUpdateTask() {
        return formPanel;
    }


    @Override
    public boolean isEditable() {
        if (lineFields.isEditable()) {
            if (selectedLine == null) return lineFields.articleField.getText().length() > 0;
            else {
                if (!savedFinishSet.equals(new TextValue(lineFields.finishField.getText()))) return true;
                if (!savedLot.equals(new TextValue(lineFields.lotField.getText()))) return true;
                if (!savedArticle.equals(new TextValue(lineFields.articleField.getText()))) return true;
                if (!savedQuantity.equals(lineFields.quantityField.getValue())) return true;
                if (!savedSerial.equals(new TextValue(lineFields.serialField.getText()))) return true;
                return !savedSerialKey.equals(new TextValue(lineFields.notesArea.getText()));
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        if (hasError()) return;

        if (!canCancel()) return;
        selectedLine = null;

        parentWindow.save();

        if (currentLine != null) {
            loaded = false;

            currentArticle = null;
            currentLot = null;
            lineFields.articleField.clear();
            lineFields.quantityField.reset();
            lineFields.lotField.clear();
            lineFields.finishField.clear();
            lineFields.serialField.clear();
            lineFields.notesArea.clear();
            lineFields.setEditable(false);
            lineFields.setEditable(true);
            lineFields.articleField.focus();
        }
    }

    /**
     * Loads the line whose key is first among the table's current page keys. The query returns one
     * value per requested column, in order: 0 article key, 1 article code, 2 article selected
     * item, 3 quantity, 4 lot code, 5 lot item 0, 6 finish, 7 serial, 8 notes.
     */
    public void editSelectedLine() {
        if (hasError()) return;

        if (lineTable.getCurrentPageKeys() == null) return;

        selectedLine = (LongValue) lineTable.getCurrentPageKeys().elementAt(0);

        Vector attachmentColumns = new Vector();

        FilterList articleFilter = new FilterList();
        // The Articles and Lot columns are reached through the line's link columns, item 1 for the
        // article and item 5 for the lot, each given to its FilterCondition as a FilterList.
        articleFilter.addCriterion((ListField) ConsumptionLine.getInstance().getItem(1), true);
        attachmentColumns.add(new FilterCondition(Articles.getInstance().getHelper(), articleFilter));
        attachmentColumns.add(new FilterCondition(Articles.getInstance().getCodeColumn(), articleFilter));
        attachmentColumns.add(new FilterCondition(Articles.getInstance().getSelectedItem(), articleFilter));
        attachmentColumns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(2)));

        FilterList lotFilter = new FilterList();
        lotFilter.addCriterion((ListField) ConsumptionLine.getInstance().getItem(5), true);
        attachmentColumns.add(new FilterCondition(Lot.getInstance().getCodeColumn(), lotFilter));
        attachmentColumns.add(new FilterCondition(Lot.getInstance().getItem(0), lotFilter));

        attachmentColumns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(4)));
        attachmentColumns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(6)));
        attachmentColumns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(3)));

        Vector values = DatabaseSession.getInstance().queryByAgent(ConsumptionLine.getInstance(), attachmentColumns, selectedLine);
        currentArticle = (LongValue) values.elementAt(0);
        lineFields.articleField.setText("=" + ((Value) values.elementAt(1)).asText());
        lineFields.notesField.setText(((Value) values.elementAt(2)).asText());
        lineFields.quantityField.setValue((Value) values.elementAt(3));

        String detailedLot = "";

        // The configured lot reference decides which lot column is shown; the second setting is the fallback.
        int buildingLabel = ((LongValue) ValueCache.getByName("referencia_lotes_1")).getLong().intValue();
        // A setting of 1 shows the lot code (position 4), 2 shows lot item 0 (position 5), and any
        // other value shows nothing. For example, with referencia_lotes_1 at 2 and an empty lot
        // item 0, referencia_lotes_2 is tried next.
        switch (buildingLabel) {
            case 1:
                detailedLot = ((Value) values.elementAt(4)).asText();
                break;

            case 2:
                detailedLot = ((Value) values.elementAt(5)).asText();
                break;
        }

        if (detailedLot.length() == 0) {
            buildingLabel = ((LongValue) ValueCache.getByName("referencia_lotes_2")).getLong().intValue();
            switch (buildingLabel) {
                case 1:
                    detailedLot = ((Value) values.elementAt(4)).asText();
                    break;

                case 2:
                    detailedLot = ((Value) values.elementAt(5)).asText();
                    break;
            }
        }

        lineFields.lotField.setText(detailedLot);
        lineFields.finishField.setText(((Value) values.elementAt(6)).asText());
        lineFields.serialField.setText(((Value) values.elementAt(7)).asText());
        lineFields.notesArea.setText(((Value) values.elementAt(8)).asText());

        lineFields.setEditable(true);

        // The article is stored with the same "=" prefix the field shows, so an untouched field
        // compares equal.
        savedArticle = new TextValue("=" + ((Value) values.elementAt(1)).asText());
        savedQuantity = (Value) values.elementAt(3);
        savedLot = new TextValue(detailedLot);
        savedFinishSet = (Value) values.elementAt(6);
        savedSerial = (Value) values.elementAt(7);
        savedSerialKey = (Value) values.elementAt(8);
        // loaded is set so a save that leaves the article untouched reuses the article key already
        // loaded.
        loaded = true;
        currentLot = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentArticle);
        lineFields.articleField.focus();
    }

    /**
     * Inserts a line for the current parent record and article; columns and values are filled in
     * parallel, and firstRecord receives them in matching order.
     */
    private void saveLineFields(Value quantity, Value attributes, Value lot, Value serialCode, Value serialKey) {
        Vector columns = new Vector();
        Vector values = new Vector();

        columns.add(ConsumptionLine.getInstance().getItem(0));
        values.add(currentLine);

        columns.add(ConsumptionLine.getInstance().getItem(1));
        values.add(currentArticle);

        columns.add(ConsumptionLine.getInstance().getItem(2));
        values.add(quantity);

        columns.add(ConsumptionLine.getInstance().getItem(4));
        values.add(attributes);

        columns.add(ConsumptionLine.getInstance().getItem(5));
        values.add(lot);

        columns.add(ConsumptionLine.getInstance().getItem(6));
        values.add(serialCode);

        columns.add(ConsumptionLine.getInstance().getItem(3));
        values.add(serialKey);

        DatabaseSession.getInstance().firstRecord(ConsumptionLine.getInstance(), columns, values, false);
    }

    /**
     * Works on a copy of the table's column list, so the table's own columns are left as they are.
     * It keeps only link columns whose source is an AttachmentBaseTable and lookup columns of
     * width 1. It then opens the record editor for the first link with a positive key, or the
     * first non-blank lookup text as a URL, and nothing when neither is found.
     */
    public void assignLotsAndSerials() {
        if (lineTable.getCurrentPageKeys() == null) return;

        lineTable.refreshColumns();
        Vector attachmentColumns = (Vector) lineTable.getColumns().clone();
        // Keep only attachment-table columns and width-1 lookup columns.
        for (int columnIndex = attachmentColumns.size() - 1; columnIndex >= 0; columnIndex--) {
            if (!(((FilterCondition) attachmentColumns.elementAt(columnIndex)).column instanceof ListField) ||
                    (!(((ListField) ((FilterCondition) attachmentColumns.elementAt(columnIndex)).column).getSource() instanceof AttachmentBaseTable))) {
                if (!(((FilterCondition) attachmentColumns.elementAt(columnIndex)).column instanceof LookupField) ||
                        (((LookupField) ((FilterCondition) attachmentColumns.elementAt(columnIndex)).column).getWidth() != 1)) {
                    attachmentColumns.removeElementAt(columnIndex);
                }
            }
        }

        Vector values = DatabaseSession.getInstance().queryByAgent(ConsumptionLine.getInstance(), attachmentColumns, (LongValue) lineTable.getCurrentPageKeys().elementAt(0));
        // Every retained column matches one of the two branches below, so attachmentPos advances
        // once per column and stays aligned with the query values.
        int attachmentPos = 0;
        for (int mapIndex = 0; mapIndex < attachmentColumns.size(); mapIndex++) {
            if (((FilterCondition) attachmentColumns.elementAt(mapIndex)).column instanceof ListField &&
                    (((ListField) ((FilterCondition) attachmentColumns.elementAt(mapIndex)).column).getSource() instanceof AttachmentBaseTable)) {
                LongValue value = ((ReferenceValue) values.elementAt(attachmentPos++)).getKey();

                if (value.getLong() > 0) {
                    MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField) ((FilterCondition) attachmentColumns.elementAt(mapIndex)).column).getSource(), value);
                    return;
                }
            } else if (((FilterCondition) attachmentColumns.elementAt(mapIndex)).column instanceof LookupField &&
                    (((LookupField) ((FilterCondition) attachmentColumns.elementAt(mapIndex)).column).getWidth() == 1)) {
                TextValue value = (TextValue) values.elementAt(attachmentPos++);

                if (value.getText().trim().length() > 0) {
                    DeviceUtils.openUrl(value.getText());
                    return;
                }
            }
        }

    }

    /**
     * Works on the table's page keys; the prompt shows their count, and an empty list returns at
     * once.
     */
    public void deleteSelectedLines() {
        if (hasError()) return;

        if (lineTable.getPageKeys().size() == 0) return;

        // Only answer 0 goes ahead: isLinked is called on ConsumptionLine for each listed key, and
        // the parent window is then refreshed once.
        if (Dialogs.confirmMessage(Messages.format("deseasBorrarLas1LineasSeleccionadas", new String[]{String.valueOf(lineTable.getPageKeys().size())})) == 0) {
            Vector items = lineTable.getPageKeys();
            for (LongValue selected : (Vector<LongValue>) items) {
                DatabaseSession.getInstance().isLinked(ConsumptionLine.getInstance(), selected);
            }
            parentWindow.refresh();
        }
    }

    /**
     * Lets the user pick among the current record's lines in the search dialog, calls attachAgent
     * on ConsumptionLine for each picked key and refreshes the parent window. Nothing happens when
     * no parent record is loaded.
     */
    public void clearLineLots() {
        if (hasError()) return;

        if (currentLine != null) {
            Vector vector = new Vector();
            vector.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance().getItem(0)), currentLine));

            Vector filteredVector = RecordSearchDialog.searchFichasWithMode(ConsumptionLine.getInstance(), vector, DatabaseSession.getInstance(), true);
            Iterator iter = filteredVector.iterator();
            while (iter.hasNext()) {
                DatabaseSession.getInstance().attachAgent(ConsumptionLine.getInstance(), ((ReferenceValue) iter.next()).getKey());
            }

            parentWindow.refresh();
        }
    }

    @Override
    public Section getTicket() {
        return ConsumptionLine.getInstance();
    }

    @Override
    public FilterCondition getSelection() {
        return new FilterCondition(ConsumptionLine.getInstance().getItem(0));
    }

    /**
     * Opens the ConsumptionLine listing with the parent window's search criteria, limited to the
     * current record's lines when a record is loaded and unfiltered otherwise.
     */
    public void openLineDetails() {
        Vector vector = new Vector();
        if (currentLine != null) {
            vector.add(new FilterNode(getSelection(), currentLine));
        }
        MenuActions.showListingWithModel(getTicket(), vector, parentWindow.getSearchCriteria());
    }

    /**
     * Shows the search panel just above the field: its y is the field's top minus the panel's
     * preferred height minus two toolbar heights. For example, 500 - 200 - 2*30 gives 240. The lot
     * and finish popups below use the same placement.
     */
    private void showArticlePopup(LongValue code) {
        articleSearch.applyKey(code);
        Point location = SwingUtilities.convertPoint(lineFields.articleField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(articleSearch.getPanel(), location.x, (location.y - articleSearch.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2), lineFields.articleField);
    }

    final void showLotPopup(LongValue code) {
        lotSearch.applyKey(code);
        Point location = SwingUtilities.convertPoint(lineFields.lotField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(lotSearch.getPanel(), location.x, (location.y - lotSearch.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2), lineFields.lotField);
    }

    final void showFinishSetPopup(LongValue code) {
        finishSetSearch.applyKey(code);
        Point location = SwingUtilities.convertPoint(lineFields.finishField.getTextComponent(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(finishSetSearch.getPanel(), location.x, (location.y - finishSetSearch.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2), lineFields.finishField);
    }

    @Override
    public void setErrorMessage(String message) {
        super.setErrorMessage(message);

        lineTable.setEditing(message == null);
    }

    /** Loads the lines of the given record (TicketLinesBase.loadLines), as loadTicket does. */
    @Override
    public boolean loadLines(LongValue lineId, int index) {
    	return loadTicket(lineId, index);
    }
}
