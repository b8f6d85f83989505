/*
 * Edits the lines of a count document: a sortable list shows the lines of the header passed to
 * loadLines, and an entry form takes article, finish, lot, quantity and notes, typed or read from
 * a barcode. loadArticle and parseLotCode fill the form from a parsed code, and resolveSelection
 * turns the finish and lot text into keys, creating a missing lot if allowed, and looks for an
 * existing line with the same article, finish and lot. canSave then rewrites a line loaded from
 * the list, replaces or adds to the quantity of a matching line, or inserts a new one, and clears
 * the form. The state these methods share is the editing flag, the resolved article key, finish1,
 * lot, pendingLine and editedLine; saving, cancelling and loading lines reset it.
 * updateTheoreticalQty runs after each of these steps and shows the expected quantity for the
 * current selection.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FixedPointMath;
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
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PagedRecordListPanel;
import com.taltetec.G4100.ui.panels.InventoryCountLinePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Line editor for counts. Provides article, lot and finish search,
 * quantity entry, the theoretical quantity of the entered article
 * and creation of missing lots.
 */
public class SalesLineEditor extends TicketLinesBase {

    /**
     * Lines of the current header; selecting a row calls loadSelectedLine.
     */
    SortableTable lineList;

    /** Parent controller. */
    ContextMenu owner;

    /**
     * Combines the toolbar, the line list and the entry form; createUpdateTask hands it out as the
     * editor's panel.
     */
    PagedRecordListPanel<ArticleLinesToolbar> view;

    InventoryCountLinePanel form;

    /**
     * Set once loadArticle or loadSelectedLine has filled the form; while it is true loadArticle
     * does nothing, so a typed article is parsed only once per entry.
     */
    boolean editing = false;

    /**
     * Key of the article in the form, or null when none was resolved or the code did not match an
     * article.
     */
    LongValue currentLine3;
    /**
     * Finish key from resolveSelection: 0 when the article has no finish rows, null when
     * resolution failed.
     */
    LongValue finish1;
    /**
     * Lot key from resolveSelection: 0 when the lot field is empty or the user chose not to create
     * the lot.
     */
    LongValue lot;

    /**
     * Existing line that matches article, finish and lot, as found by resolveSelection(true), or
     * the line loaded from the list; canSave updates it instead of inserting.
     */
    LongValue pendingLine;
    /**
     * Set only by loadSelectedLine; with replace selected, canSave rewrites article, finish, lot,
     * quantity and notes of this line.
     */
    LongValue editedLine;
    /**
     * Value read from field 3 of the header record in loadLines; used as a header filter when
     * summing delivery note lines.
     */
    LongValue finishSet;
    /**
     * Shown in the form label and stored in column 5 when a new line is inserted.
     */
    DecimalValue theoreticalQty = null;

    /**
     * Dates taken from a scanned code; when a lot is created, extraInfo1 goes to lot field 6 and
     * extraInfo2 to lot field 5.
     */
    CalendarDate extraInfo1 = null;
    CalendarDate extraInfo2 = null;
    /**
     * True when the last scanned code carried a leftBorder date; resolveSelection then creates a
     * missing lot without asking.
     */
    boolean lotCreated = false;
    /**
     * Set whenever a scanned code supplied a multiplier, lot text or date.
     */
    boolean linked = false;

    /**
     * Set by a successful save so that the reload triggered by owner.refresh keeps the form
     * visible; loadLines clears it after use.
     */
    boolean skipReset = false;

    RecordFormController articlePopup;
    RecordFormController lotPopup;
    RecordFormController finishPopup;

    /**
     * Settings read once per editor: finishes count as used when the setting is above 1, lots need
     * both lot flags.
     */
    final boolean usesFinishes = (Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L;
    final boolean usesLots = (Boolean) ValueCache.getByName("usar_lotes").getValue() && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue();
    final boolean directLotCreation = (Boolean) ValueCache.getByName("creacion_directa_lote").getValue();
    /**
     * Any setting value other than 2 makes replace, not sum, the default quantity mode.
     */
    final boolean replaceSumOnCount = ((Long) ValueCache.getByName("intro_lineas_recuento_sustituir_suma").getValue()) != 2L;
    final boolean overlappedSearch = (Boolean) ValueCache.getByName("intro_lineas_busqueda_superpuesta").getValue();

    /**
     * Creates the editor.
     */
    public SalesLineEditor(ContextMenu owner) {
        super();
        articlePopup = new RecordFormController(Articles.getInstance(), Messages.get("articulo"));
        lotPopup = new RecordFormController(Lot.getInstance(), Messages.get("lote"));
        finishPopup = new RecordFormController(FinishSetTable.getInstance(), Messages.get("conjuntoDeAcabados"));
        this.ticket = TankCountLines.getInstance();
        this.owner = owner;
        // The list is keyed on ticket column 0, the header reference, the same column loadLines
        // filters on.
        lineList = new SortableTable(ticket, true, ticket.getItem(0),
                (e1, e) -> { loadSelectedLine(); }, false);
        // The form is built with the finish and lot flags, so those fields only take part when the
        // settings enable them.
        form = new InventoryCountLinePanel(usesFinishes, usesLots, false);
        if (replaceSumOnCount) {
            form.replaceRadio.setSelected(true);
        } else {
            form.sumRadio.setSelected(true);
        }
        view = new PagedRecordListPanel<>(new ArticleLinesToolbar(false), lineList.getPanel(), form);
        form.articleField.getTextField().getDocument().addDocumentListener(new AltTextChangeListener(this));
        SimpleEnterKeyHandler enterHandler = new SimpleEnterKeyHandler(this);
        form.articleField.attachHandlers();
        form.articleField.addKeyListener2(enterHandler);
        form.articleField.getTextField().addKeyListener(new TildeKeyReleaseHandler(this));
        form.quantityField.attachHandlers();
        form.quantityField.addKeyListener2(enterHandler);
        form.quantityField.addFocusListener2(new FocusGainedSelectHandler(this));
        form.lotField.attachHandlers();
        form.lotField.addKeyListener2(enterHandler);
        // Lot search works only after an article has been resolved; it fills the lot field with a
        // label built from the article.
        form.lotField.searchMenu.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
            if (editing && currentLine3 != null && currentLine3.getValue5() > 0L) {
                String label = ArticleLookup.buildLabelDefault(currentLine3);
                if (label != null) {
                    form.lotField.setText(label);
                }
            }
        }));
        form.lotField.getTextField().addKeyListener(new TildeFieldKeyHandler(this));
        form.lotField.addKeyListener2(new ShortcutKeyReleaseHandler(this));
        form.finishField.attachHandlers();
        form.finishField.addKeyListener2(enterHandler);
        // Finish search needs a resolved article; its finish reference filters the finish
        // catalogue on field 0 and the chosen record's field 1 text goes into the finish field.
        form.finishField.searchMenu.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
            if (currentLine3 != null && currentLine3.getValue5() > 0L) {
                LongValue finishRef2 = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentLine3);
                if (finishRef2 != null && finishRef2.getValue5() > 0L) {
                    Vector<FilterNode> filters = new Vector<>();
                    filters.add(new FilterNode(new FilterCondition(Acabados.find().getField(0)), finishRef2));
                    ReferenceValue ref = AccountSearch.search((CatalogBase) Acabados.find(), filters);
                    if (ref != null) {
                        Vector<FilterCondition> cols = new Vector<>();
                        cols.add(new FilterCondition(Acabados.find().getField(1)));
                        Vector<Value> results = DatabaseSession.getInstance().queryByAgent(Acabados.find(), cols, ref.getKey());
                        if (results != null) {
                            form.finishField.setText(results.firstElement().asText());
                        }
                    }
                } else {
                    // The article has no finish reference, so there is nothing to search; the user
                    // gets an error sound and message.
                    SpeechUtil.playSound("mal.wav");
                    Dialogs.showError(Messages.get("elArticuloNoTieneAcabados"));
                }
            }
        }));
        form.finishField.addKeyListener2(new ShortcutKeyPressHandler(this));
        form.notesArea.textArea().addKeyListener(new ControlEnterKeyHandler(this));
        // The chosen article code is written with a leading "=", the same form loadSelectedLine
        // uses; focus is then moved on so the field's focus handlers deal with the new text.
        form.articleField.searchMenu.addMenuItem(new ActionMenuItem(null, Messages.get("buscar"), (e) -> {
            ReferenceValue ref = AccountSearch.search((CatalogBase) Articles.getInstance());
            if (ref != null) {
                form.articleField.setText("=" + ref.getRange().getValue5());
                form.articleField.getTextField().requestFocus();
                form.articleField.getTextField().transferFocus();
            }
        }));
        form.articleField.addKeyListener2(new PopupMenuHost(this));
        form.articleField.addFocusListener2(new AltFocusLostValidator(this));
        form.lotField.addFocusListener2(new AltFocusLostCommitter(this));
        form.finishField.addFocusListener2(new AltFocusLostRefresher(this));
        // Add opens an empty form, trash runs refreshLines, lines prints a listing of the header's
        // lines.
        view.listView.addButton.addActionListener((e) -> {
            refresh();
        });
        view.listView.deleteButton.addActionListener((e) -> {
            deleteSelectedLines();
        });
        view.listView.editButton.addActionListener((e) -> {
            loadSelectedLine();
        });
        view.listView.viewButton.addActionListener((e) -> {
            openAttachment();
        });
        view.listView.trashButton.addActionListener((e) -> {
            refreshLines();
        });
        view.listView.linesButton.addActionListener((e) -> {
            printSelected();
        });
        // Save and cancel go through the same checks as the inherited canSave and canCancel calls.
        form.saveButton.addActionListener((e) -> {
            canSave();
        });
        form.cancelButton.addActionListener((e) -> {
            canCancel();
        });
        // Starts with false passed to the list, before any header is loaded.
        setLinesEnabled(false);
    }

    /**
     * Sets whether line list action buttons are enabled.
     *
     * @param status true to enable controls
     */
    public void setLinesEnabled(boolean status) {
        // Forwards the flag to the list's setBusy.
        lineList.setBusy(status);
    }

    /**
     * Resolves the code typed in the article field and fills the form from it.
     */
    final void loadArticle() {
        // Only parses when no entry is in progress, so canSave calling this again does not
        // overwrite a line loaded from the list.
        if (!editing) {
            linked = false;
            // The parsed header holds the article key, its code (range) and its name (tag); the
            // other parts are optional extras carried by the code.
            ProfileSettings parsed = ArticleLookup.parseBarcode(form.articleField.getText());
            currentLine3 = null;
            if (parsed != null && parsed.header != null) {
                // A bare "+" is replaced by "=" and the resolved article code, so the field shows
                // what was found.
                if (form.articleField.getText().equals("+")) {
                    form.articleField.setText("=" + parsed.header.getRange().asText());
                }
                currentLine3 = parsed.header.getKey();
                form.notesField.setText(parsed.header.getTag().asText());
                // A nonzero multiplier from the code is kept; otherwise the default multiplier
                // value built with the sales quantity decimals is restored.
                if (parsed.leftColumn != null && parsed.leftColumn.getAmount().longValue() != 0L) {
                    form.multiplierField.setValue(parsed.leftColumn);
                    linked = true;
                } else {
                    form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
                }
                if (parsed.subtitle != null) {
                    form.lotField.setText(parsed.subtitle);
                    linked = true;
                } else {
                    // A code without lot text clears the lot field, so a lot from the previous
                    // entry is not carried over.
                    form.lotField.reset();
                }
                if (parsed.leftBorder != null) {
                    extraInfo1 = parsed.leftBorder;
                    linked = true;
                } else {
                    extraInfo1 = null;
                }
                if (parsed.manufactureDate != null) {
                    extraInfo2 = parsed.manufactureDate;
                    linked = true;
                } else {
                    extraInfo2 = null;
                }
                // Only a code carrying a leftBorder date allows a lot to be created without asking
                // in resolveSelection.
                lotCreated = parsed.leftBorder != null;
                form.finishField.reset();
            }
            // Also covers a null parse result: the entry fields are cleared and the notes field
            // reports that the article does not exist.
            if (currentLine3 == null) {
                form.lotField.reset();
                form.finishField.reset();
                form.notesArea.reset();
                form.notesField.setText(Messages.get("elArticuloNoExiste"));
            }
            // Runs while editing is still false, so here it only clears the theoretical quantity
            // label.
            updateTheoreticalQty();
            editing = true;
        }
    }

    /**
     * Applies a code read into the lot field.
     *
     * @return false if the code belongs to another article
     */
    final boolean parseLotCode() {
        // Like loadArticle but for a code read into the lot field; currentLine3 must already be
        // set, since it is compared against the code's article.
        linked = false;
        ProfileSettings parsed = ArticleLookup.parseBarcode(form.lotField.getText());
        if (parsed.header != null) {
            if (form.articleField.getText().equals("+")) {
                form.articleField.setText("=" + parsed.header.getRange().asText());
            }
            // A code naming a different article is rejected with an error sound and leaves the
            // form unchanged from here on.
            if (parsed.header.getKeyValue() > 0L && !currentLine3.equals(parsed.header.getKey())) {
                SpeechUtil.playSound("mal.wav");
                return false;
            }
            if (parsed.leftColumn != null && parsed.leftColumn.getAmount().longValue() != 0L) {
                form.multiplierField.setValue(parsed.leftColumn);
                linked = true;
            } else {
                form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
            }
            if (parsed.subtitle != null) {
                // The lot text from the code replaces the scanned code in the field; without it
                // the field keeps the text as typed.
                form.lotField.setText(parsed.subtitle);
                linked = true;
            }
            if (parsed.leftBorder != null) {
                extraInfo1 = parsed.leftBorder;
                linked = true;
            } else {
                extraInfo1 = null;
            }
            if (parsed.manufactureDate != null) {
                extraInfo2 = parsed.manufactureDate;
                linked = true;
            } else {
                extraInfo2 = null;
            }
            lotCreated = parsed.leftBorder != null;
        }
        return true;
    }

    /**
     * Loads the lines of the given header into the list and clears the entry form.
     *
     * @param key header reference
     * @param index row to select, or -1
     * @return always true
     */
    @Override
    public boolean loadLines(LongValue key, int index) {
        // A null key empties the list; otherwise the list is filtered on column 0 equal to the
        // header key.
        this.currentLine = key;
        if (this.currentLine == null) {
            lineList.reset();
        } else {
            Vector<FilterNode> filters = new Vector<>();
            filters.add(new FilterNode(new FilterCondition(ticket.getItem(0)), key));
            lineList.loadRecords((Vector) filters);
            // With -1 the list is moved with goBack instead of selecting a given row.
            if (index == -1) {
                lineList.goBack();
            }
            Vector<FilterCondition> colHolder = new Vector<>();
            colHolder.add(new FilterCondition(TankCountTable.getInstance().getField(3)));
            // Reads field 3 of the header; the query must return a row, since firstElement is
            // taken without a check.
            finishSet = ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(TankCountTable.getInstance(), colHolder, key).firstElement()).getKey();
        }
        // Any entry in progress is dropped and the form cleared, because its lines belong to the
        // previous header.
        editing = false;
        currentLine3 = null;
        form.articleField.reset();
        form.quantityField.clear();
        form.lotField.reset();
        form.finishField.reset();
        form.notesArea.reset();
        form.notesField.reset();
        // After a save the form stays open for the next entry; in every other case it is hidden.
        if (!skipReset) {
            form.setVisible2(false);
        }
        skipReset = false;
        if (index > -1) {
            lineList.selectRow(index);
        }
        form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
        // editing is false here, so this only clears the theoretical quantity label.
        updateTheoreticalQty();
        return true;
    }

    @Override
    public boolean canSave() {
        // A page size below 4 on the line table counts as missing privileges; the error shows help
        // topic 4308.
        if (ticket.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(
                Messages.get("sinPrivilegios"), 4308);
            return false;
        }
        // With the form hidden there is nothing to save and the call succeeds.
        if (form.isVisible2()) {
            // Resolves a typed article that has not been parsed yet; after this editing is true.
            loadArticle();
            if (editing && currentLine3 != null) {
                // Finish and lot keys are resolved again without a search for a matching line;
                // pendingLine keeps the match found by the last updateTheoreticalQty.
                if (!resolveSelection(false)) return false;
                // Destination columns and source values must stay in the same order, with finish
                // (column 3) before lot (column 2) in both.
                if (editedLine != null && form.replaceRadio.isSelected()) {
                    Vector dest = new Vector<>();
                    dest.add(ticket.getItem(1));
                    if (usesFinishes) {
                        dest.add(ticket.getItem(3));
                    }
                    if (usesLots) {
                        dest.add(ticket.getItem(2));
                    }
                    dest.add(ticket.getItem(4));
                    dest.add(ticket.getItem(6));
                    Vector<Value> src = new Vector<>();
                    src.add(currentLine3);
                    if (usesFinishes) {
                        src.add(finish1);
                    }
                    if (usesLots) {
                        src.add(lot);
                    }
                    // The stored quantity is the entered quantity times the multiplier, computed
                    // by FixedPointMath and rebuilt with the quantity field's decimals.
                    src.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(form.quantityField.getDecimalValue().getAmount(), form.multiplierField.getDecimalValue().getAmount()).longValue(), form.quantityField.getDecimalValue().getDecimals()));
                    src.add(new TextValue(form.notesArea.getText()));
                    DatabaseSession.getInstance().updateLinks(ticket, editedLine, dest, src);
                } else if (pendingLine != null) {
                    if (form.replaceRadio.isSelected()) {
                        Vector dest = new Vector<>();
                        dest.add(ticket.getItem(4));
                        dest.add(ticket.getItem(6));
                        Vector<Value> src = new Vector<>();
                        src.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(form.quantityField.getDecimalValue().getAmount(), form.multiplierField.getDecimalValue().getAmount()).longValue(), form.quantityField.getDecimalValue().getDecimals()));
                        src.add(new TextValue(form.notesArea.getText()));
                        DatabaseSession.getInstance().updateLinks(ticket, pendingLine, dest, src);
                    } else {
                        // Sum mode: the line's current quantity is read, add is called on it with
                        // the entered amount, and the notes are appended so the vector lines up
                        // with columns 4 and 6.
                        Vector<FilterCondition> lookup = new Vector<>();
                        lookup.add(new FilterCondition(ticket.getItem(4)));
                        Vector<Value> existing = DatabaseSession.getInstance().queryByAgent(ticket, lookup, pendingLine);
                        ((DecimalValue) existing.firstElement()).add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(form.quantityField.getDecimalValue().getAmount(), form.multiplierField.getDecimalValue().getAmount()).longValue(), form.quantityField.getDecimalValue().getDecimals()));
                        Vector dest = new Vector<>();
                        dest.add(ticket.getItem(4));
                        dest.add(ticket.getItem(6));
                        existing.add(new TextValue(form.notesArea.getText()));
                        DatabaseSession.getInstance().updateLinks(ticket, pendingLine, dest, existing);
                    }
                } else {
                    // No matching line: a new one is inserted with header, article, finish, lot,
                    // quantity, theoretical quantity and notes.
                    Vector dest = new Vector<>();
                    dest.add(ticket.getItem(0));
                    dest.add(ticket.getItem(1));
                    if (usesFinishes) {
                        dest.add(ticket.getItem(3));
                    }
                    if (usesLots) {
                        dest.add(ticket.getItem(2));
                    }
                    dest.add(ticket.getItem(4));
                    dest.add(ticket.getItem(5));
                    dest.add(ticket.getItem(6));
                    Vector<Value> src = new Vector<>();
                    src.add(currentLine);
                    src.add(currentLine3);
                    if (usesFinishes) {
                        src.add(finish1);
                    }
                    if (usesLots) {
                        src.add(lot);
                    }
                    src.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(form.quantityField.getDecimalValue().getAmount(), form.multiplierField.getDecimalValue().getAmount()).longValue(), form.quantityField.getDecimalValue().getDecimals()));
                    src.add(theoreticalQty);
                    src.add(new TextValue(form.notesArea.getText()));
                    DatabaseSession.getInstance().firstRecord(ticket, dest, src, false);
                }
                // After a save all entry state is dropped so the next scan starts a new line.
                SpeechUtil.playSound("ok.wav");
                editing = false;
                currentLine3 = null;
                editedLine = null;
                pendingLine = null;
                form.articleField.reset();
                form.quantityField.clear();
                form.lotField.reset();
                form.finishField.reset();
                form.notesArea.reset();
                form.notesField.reset();
                form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
                // Keeps the form visible through the reload that owner.refresh may trigger.
                skipReset = true;
                owner.refresh();
                updateTheoreticalQty();
                // Focus is requested after pending events run, so the reload's changes do not take
                // it from the article field.
                SwingUtilities.invokeLater(() -> {
                    form.articleField.focus();
                });
            } else if (editing) {
                form.notesField.setText(Messages.get("elArticuloNoExiste"));
                form.articleField.selectAll();
                form.articleField.focus();
                updateTheoreticalQty();
                SpeechUtil.playSound("mal.wav");
                return false;
            }
            // Also reached after a successful save; the form stays open for the next line.
            form.articleField.focus();
            return true;
        } else
            return true;
    }

    @Override
    public boolean canCancel() {
        // Asks before discarding only when the form is open with article text; any answer other
        // than 0 keeps the entry.
        if (isEditable()) {
            if (Dialogs.confirmMessage(Messages.get("sePerderanLosCambiosRealizadosDeseaContinuar")) != 0) {
                return false;
            }
        }
        editing = false;
        currentLine3 = null;
        pendingLine = null;
        editedLine = null;
        form.articleField.reset();
        form.quantityField.clear();
        form.lotField.reset();
        form.finishField.reset();
        form.notesArea.reset();
        // Unlike loadLines, cancelling always hides the form and clears skipReset.
        form.setVisible2(false);
        skipReset = false;
        form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
        updateTheoreticalQty();
        return true;
    }

    @Override
    public WatermarkedPanel createUpdateTask() {
        return view;
    }

    @Override
    public boolean isEditable() {
        // The form counts as edited only while visible and with text in the article field.
        if (form.isVisible2()) {
            return form.articleField.getText().length() > 0;
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {
        // Opening a new entry first goes through canCancel, so unsaved input can stop it, and asks
        // the owner to save.
        if (canCancel()) {
            owner.save();
            // An empty form is opened only when a header is loaded; the quantity mode goes back to
            // its configured default.
            if (currentLine != null) {
                editing = false;
                currentLine3 = null;
                form.articleField.reset();
                form.quantityField.clear();
                form.lotField.reset();
                form.finishField.reset();
                form.notesArea.reset();
                form.setVisible2(true);
                form.articleField.focus();
                form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
                if (replaceSumOnCount) {
                    form.replaceRadio.setSelected(true);
                } else {
                    form.sumRadio.setSelected(true);
                }
            }
        }
    }

    /**
     * Loads article, quantity, lot, finish and notes of the selected line into the form.
     */
    public void loadSelectedLine() {
        // Loads the first key of the current selection, as both editedLine and pendingLine, so
        // saving updates this line.
        if (lineList.getCurrentPageKeys() == null) return;
        editedLine = pendingLine = (LongValue) lineList.getCurrentPageKeys().elementAt(0);
        Vector<FilterCondition> queryParts = new Vector<>();
        // Articulo
        FilterList articleJoin = new FilterList();
        articleJoin.addCriterion((ListField) ticket.getItem(1), true);
        queryParts.add(new FilterCondition(Articles.getInstance().getKeyField(), articleJoin));
        queryParts.add(new FilterCondition(Articles.getInstance().getCodeField(), articleJoin));
        queryParts.add(new FilterCondition(Articles.getInstance().getNameField(), articleJoin));
        // Cantidad
        queryParts.add(new FilterCondition(ticket.getItem(4)));
        // Lote
        FilterList lotJoin = new FilterList();
        lotJoin.addCriterion((ListField) ticket.getItem(2), true);
        queryParts.add(new FilterCondition(Lot.getInstance().getNumberField(), lotJoin));
        queryParts.add(new FilterCondition(Lot.getInstance().getField(0), lotJoin));
        // Acabados
        FilterList finishJoin = new FilterList();
        finishJoin.addCriterion((ListField) ticket.getItem(3), true);
        queryParts.add(new FilterCondition(Acabados.find().getField(1), finishJoin));
        // Notas
        queryParts.add(new FilterCondition(ticket.getItem(6)));
        // Result positions follow the order of the query parts: 0 article key, 1 code, 2 name, 3
        // quantity, 4 lot number, 5 lot field 0, 6 finish text, 7 notes.
        Vector<Value> results = DatabaseSession.getInstance().queryByAgent(ticket,
                queryParts, pendingLine);
        currentLine3 = (LongValue) results.elementAt(0);
        form.articleField.setText("=" + results.elementAt(1).asText());
        form.notesField.setText(results.elementAt(2).asText());
        form.quantityField.setValue(results.elementAt(3));
        String result = "";
        // The lot text shown depends on referencia_lotes_1: 1 takes the lot number unless it is
        // "0", 2 takes lot field 0, any other value leaves it empty.
        switch (((LongValue) ValueCache.getByName("referencia_lotes_1")).getValue5().intValue()) {
            case 1:
                if (!results.elementAt(4).asText().equals("0")) result = results.elementAt(4).asText();
                break;
            case 2:
                result = results.elementAt(5).asText();
        }
        // If the first setting gave no text, referencia_lotes_2 is applied the same way; for
        // example 1 then 2 with number "0" shows field 0.
        if (result.length() == 0) {
            switch (((LongValue) ValueCache.getByName("referencia_lotes_2")).getValue5().intValue()) {
                case 1:
                    if (!results.elementAt(4).asText().equals("0")) result = results.elementAt(4).asText();
                    break;
                case 2:
                    result = results.elementAt(5).asText();
            }
        }
        form.lotField.setText(result);
        form.finishField.setText(results.elementAt(6).asText());
        form.notesArea.setText(results.elementAt(7).asText());
        form.setVisible2(true);
        editing = true;
        form.multiplierField.setValue(new DecimalValue(1000000L, ((IntValue) ValueCache.getByName("decimales_cantidades_ventas")).getInteger()));
        // A loaded line is always saved in replace mode, so its quantity is overwritten rather
        // than added to.
        form.replaceRadio.setSelected(true);
        updateTheoreticalQty();
        form.articleField.focus();
    }

    /**
     * Opens the first attachment or link of the selected line; nothing happens without a
     * selection.
     */
    public void openAttachment() {
        if (lineList.getCurrentPageKeys() == null) return;
        lineList.refreshColumns();
        // Works on a copy so removing columns does not change the list's own columns.
        Vector<FilterCondition> queryParts = (Vector<FilterCondition>) lineList.getColumns().clone();
        // Walks backwards so removing an element does not shift the ones still to be checked.
        for (int i3 = queryParts.size() - 1; i3 >= 0; i3--) {
            if (!(queryParts.elementAt(i3).column instanceof ListField && ((ListField) queryParts.elementAt(i3).column).getSource() instanceof AttachmentBaseTable) && !(queryParts.elementAt(i3).column instanceof LookupField && ((LookupField) queryParts.elementAt(i3).column).getWidth() == 1)) {
                queryParts.removeElementAt(i3);
            }
        }
        Vector<Value> results = DatabaseSession.getInstance().queryByAgent(ticket, queryParts, (LongValue) lineList.getCurrentPageKeys().elementAt(0));
        // i2 tracks the result position, which follows the kept columns in order, one value per
        // column.
        int i2 = 0;
        for (int i3 = 0; i3 < queryParts.size(); i3++) {
            if (queryParts.elementAt(i3).column instanceof ListField && ((ListField) queryParts.elementAt(i3).column).getSource() instanceof AttachmentBaseTable) {
                LongValue key = ((ReferenceValue) results.elementAt(i2++)).getKey();
                // An empty attachment reference (key 0) is skipped and the next column is tried.
                if (key.getValue5() > 0L) {
                    MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField) queryParts.elementAt(i3).column).getSource(), key);
                    return;
                }
            } else if (queryParts.elementAt(i3).column instanceof LookupField && ((LookupField) queryParts.elementAt(i3).column).getWidth() == 1) {
                TextValue url = (TextValue) results.elementAt(i2++);
                // A blank text is skipped; the first nonblank one is opened with
                // DeviceUtils.openUrl and the method stops.
                if (url.getText().trim().length() > 0) {
                    DeviceUtils.openUrl(url.getText());
                    return;
                }
            }
        }
    }

    public void deleteSelectedLines() {
        // The prompt shows the number of selected keys; only answer 0 goes ahead, and the list is
        // refreshed afterwards through the owner.
        if (lineList.getPageKeys().size() == 0) return;
        if (Dialogs.confirmMessage(Messages.get("deseasBorrarLas1LineasSeleccionadas", new String[]{String.valueOf(lineList.getPageKeys().size())})) == 0) {
            for (LongValue key : (Vector<LongValue>) lineList.getPageKeys()) {
                DatabaseSession.getInstance().isLinked(ticket, key);
            }
            owner.refresh();
        }
    }

    public void refreshLines() {
        // Lets the user pick records filtered on the current header; each picked key is passed to
        // attachAgent, and a null result skips the refresh.
        if (currentLine != null) {
            Vector<FilterNode> cond = new Vector<>();
            cond.add(new FilterNode(new FilterCondition(ticket.getItem(0)), currentLine));
            Vector<ReferenceValue> searchPages = RecordSearchDialog.searchFichasWithMode(ticket, cond, DatabaseSession.getInstance(), true);
            if (searchPages != null) {
                for (ReferenceValue page : searchPages) {
                    DatabaseSession.getInstance().attachAgent(ticket, page.getKey());
                }
                owner.refresh();
            }
        }
    }

    /**
     * Returns the line table descriptor.
     *
     * @return the line table descriptor
     */
    @Override
    public Section getTicket() {
        return ticket;
    }

    @Override
    public FilterCondition getSelection() {
        // Line selection is on column 0, the header reference.
        return new FilterCondition(ticket.getItem(0));
    }

    /**
     * Runs only for an entry with an article key of at least 1; otherwise the label is cleared.
     */
    final void updateTheoreticalQty() {
        if (editing && currentLine3 != null && currentLine3.getValue5() >= 1L) {
            // Also resets pendingLine to a matching line; its result is ignored, so a failed
            // finish leaves finish1 null and that filter is left out below.
            resolveSelection(true);
            theoreticalQty = null;
            // For a new line the expected quantity is a sum over delivery note lines with the same
            // article, finish and lot.
            if (pendingLine == null) {
                FilterList headerJoin = new FilterList((ListField) DeliveryNoteLines.getInstance().getField(0), true);
                Cell2 operation = new Cell2(4);
                operation.leftOutput = new FilterCondition(DeliveryNoteLines.getInstance().getField(2));
                Vector<FilterCondition> queryParts = new Vector<>();
                queryParts.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)));
                Vector<FilterNode> cond = new Vector<>();
                cond.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(1)), currentLine3));
                if (finish1 != null) {
                    cond.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(8)), finish1));
                }
                if (lot != null) {
                    cond.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(9)), lot));
                }
                // Further filters: line field 20 false, header field 3 equal to finishSet and
                // header field 2 equal to 2.
                cond.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(20)), new BooleanValue(false)));
                cond.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(3), headerJoin), finishSet));
                cond.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getField(2), headerJoin), new LongValue(2L)));
                Vector<Vector<Value>> sums = DatabaseSession.getInstance().queryByOperation(DeliveryNoteLines.getInstance(), operation, queryParts, cond);
                if (sums.size() > 0) {
                    // The sum is element 1 of the first row, after the field 1 value of that row.
                    theoreticalQty = (DecimalValue) ((Vector) sums.get(0)).get(1);
                }
            } else {
                // An existing line shows the theoretical quantity stored in its column 5.
                Vector<FilterCondition> queryParts = new Vector<>();
                queryParts.add(new FilterCondition(ticket.getItem(5)));
                theoreticalQty = (DecimalValue) DatabaseSession.getInstance().queryByAgent(ticket, queryParts, pendingLine).firstElement();
            }
            // No matching rows gives zero, so the label and a new line always get a value.
            if (theoreticalQty == null) {
                theoreticalQty = new DecimalValue(0L, 0);
            }
            form.spacerLabel.setText(Messages.get("cantidadTeorica") + ": " + theoreticalQty.asText());
        } else {
            if (form.spacerLabel != null) form.spacerLabel.setText("");
        }
    }

    public void printSelected() {
        Vector<FilterNode> filters = new Vector<>();
        // Without a loaded header the listing gets no filter.
        if (currentLine != null) {
            filters.add(new FilterNode(new FilterCondition(ticket.getItem(0)), currentLine));
        }
        MenuActions.showListingFromVector(ticket, filters);
    }

    private void showArticlePopup(LongValue key) {
        articlePopup.applyKey(key);
        // The popup sits above the field: for example a field at y 500, a popup 200 high and a
        // toolbar height of 30 give y 240.
        Point point = SwingUtilities.convertPoint(form.articleField.getTextField(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(articlePopup.getPanel(), point.x, point.y - articlePopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, form.articleField);
    }

    final void showLotPopup(LongValue key) {
        lotPopup.applyKey(key);
        Point point = SwingUtilities.convertPoint(form.lotField.getTextField(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(lotPopup.getPanel(), point.x, point.y - lotPopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, form.lotField);
    }

    final void showFinishPopup(LongValue key) {
        finishPopup.applyKey(key);
        Point point = SwingUtilities.convertPoint(form.finishField.getTextField(), 0, 0, MainDesktopFrame.getInstance());
        MainDesktopFrame.getInstance().showModalAt(finishPopup.getPanel(), point.x, point.y - finishPopup.getPanel().getPanel().getPreferredSize().height - ThemeManager.toolbarHeight * 2, form.finishField);
    }

    /**
     * Resolves finish and lot from the entry fields, creating the lot if needed.
     * With findExisting set, also looks up a line with the same article, finish and lot.
     */
    private boolean resolveSelection(boolean findExisting) {
        // A null result means the finish text could not be matched; the finish field is selected
        // for correction.
        if (usesFinishes) {
            String query = form.finishField.getText();
            LongValue finishRef = ArticleLookup.computeFinishReference(DatabaseSession.getInstance(), currentLine3);
            Vector<Value> results = ArticleLookup.findArticleRows(finishRef, query);
            if (results == null) {
                SpeechUtil.playSound("mal.wav");
                form.finishField.selectAll();
                form.finishField.focus();
                finish1 = null;
                return false;
            }
            // No rows means the article has no finishes, stored as key 0.
            if (results.size() == 0) {
                finish1 = new LongValue(0L);
            } else if (results.size() == 1) {
                // A single row with an empty field: its text is put into the field and resolution
                // retried once with that text.
                if (query.isEmpty() && !results.firstElement().asText().isEmpty()) {
                    form.finishField.setText(results.firstElement().asText());
                    return resolveSelection(findExisting);
                }
                SpeechUtil.playSound("mal.wav");
                form.finishField.selectAll();
                form.finishField.focus();
                finish1 = null;
                return false;
            } else {
                finish1 = (LongValue) results.elementAt(0);
            }
        }
        if (usesLots) {
            lot = ArticleLookup.findLotByUsage(currentLine3, form.lotField.getText(), lotCreated);
            // Creation is considered only when no lot was found and lot text was entered.
            if ((lot == null || lot.getValue5() == 0L) && form.lotField.getText().length() > 0) {
                boolean createLot = lotCreated;
                if (!lotCreated) {
                    if (directLotCreation) {
                        createLot = true;
                    } else {
                        // Answer 0 asks for an expiry date before creating, 1 goes on without a
                        // lot, any other answer cancels.
                        int result = Dialogs.confirmText(Messages.get("elLoteIntroducidoNoExisteDeseasCrearlo"), Messages.get("lote"));
                        if (result == 0) {
                            CampoFecha dateField = new CampoFecha();
                            if (Dialogs.confirmPanel(dateField.getPanel(), Messages.get("fechaDeCaducidad")) == 0) {
                                extraInfo1 = dateField.getDate();
                                createLot = true;
                            } else {
                                return false;
                            }
                        } else if (result == 1) {
                            createLot = false;
                        } else {
                            return false;
                        }
                    }
                }
                if (createLot) {
                    // The lot is created with article (field 3), lot text (field 0) and the
                    // optional dates, in matching order.
                    Vector queryParts = new Vector<>();
                    queryParts.add(Lot.getInstance().getField(3));
                    queryParts.add(Lot.getInstance().getField(0));
                    if (extraInfo1 != null) {
                        queryParts.add(Lot.getInstance().getField(6));
                    }
                    if (extraInfo2 != null) {
                        queryParts.add(Lot.getInstance().getField(5));
                    }
                    Vector<Value> src = new Vector<>();
                    src.add(currentLine3);
                    src.add(new TextValue(form.lotField.getText()));
                    if (extraInfo1 != null) {
                        src.add(extraInfo1);
                    }
                    if (extraInfo2 != null) {
                        src.add(extraInfo2);
                    }
                    lot = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), queryParts, src, true);
                }
            }
            // A lot still null with text entered is an error; an empty field gives key 0.
            if (lot == null) {
                if (!form.lotField.getText().isEmpty()) {
                    form.lotField.selectAll();
                    form.lotField.focus();
                    SpeechUtil.playSound("mal.wav");
                    return false;
                }
                lot = new LongValue(0L);
            }
        }
        // Looks for the first line of this header with the same article, finish and lot, and loads
        // its notes into the form.
        if (findExisting) {
            // Cleared first, so a line loaded from the list stays pending only if it still
            // matches.
            pendingLine = null;
            if (currentLine3 != null && currentLine3.getValue5() > 0L) {
                Vector<FilterNode> filters = new Vector<>();
                filters.add(new FilterNode(new FilterCondition(ticket.getItem(0)), currentLine));
                filters.add(new FilterNode(new FilterCondition(ticket.getItem(1)), currentLine3));
                if (usesFinishes) {
                    filters.add(new FilterNode(new FilterCondition(ticket.getItem(3)), finish1));
                }
                if (usesLots) {
                    filters.add(new FilterNode(new FilterCondition(ticket.getItem(2)), lot));
                }
                Vector<FilterCondition> queryParts = new Vector<>();
                queryParts.add(new FilterCondition(ticket.getHelper()));
                queryParts.add(new FilterCondition(ticket.getItem(6)));
                Vector<Vector<Value>> results = DatabaseSession.getInstance().queryFirst(ticket, queryParts, filters, 1);
                if (results.size() > 0) {
                    pendingLine = (LongValue) results.firstElement().elementAt(0);
                    form.notesArea.setText(results.firstElement().elementAt(1).asText());
                }
            }
        }
        return true;
    }

}
