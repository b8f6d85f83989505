/*
 * A form field that picks a record of its column's source table from a typed number or auxiliary
 * code, or from search dialogs opened through the box's context menu. resolveInput turns the typed
 * text into a record id by counting auxiliary-field matches, querying the key and text columns, or
 * falling back to a filtered pick dialog, barcode parsing or clearing. The id, shown text and tag
 * value live in shared fields that setValue2, clear2 and the menu actions update together, and
 * each change goes to an optional RecordFormController and to the change listeners. While a
 * RecordPanel picker is open, setValue2, clear2 and buildResult work through it instead.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.support.callbacks.Supplier;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.views.RecordPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.SwingConstants;

public class RecordSearchPanel extends BaseField {
    public TextFieldPanel searchBox;
    /** The entry of this field; the record window adds its filter and history entries to its menu. */
    public TextFieldPanel editor;

    /**
     * Tag value of the chosen record, taken from a ReferenceValue's tag or from the second element
     * of a two-element key/text row.
     */
    TextValue selectedValue;
    /**
     * Id of the chosen record; 0 means none. clear2 resets it to 0, and the open and organizer
     * actions act on it only when it is above 0.
     */
    long recordId;
    /**
     * Text last resolved; resolveInput does nothing while the box still shows this text, so clear2
     * setting it to "" makes the next typed text resolve again.
     */
    String recordText;
    /**
     * Filters applied to every lookup. It starts as the very same Vector as baseCriteria, and
     * addCriteria swaps in a copy so the base list is never extended.
     */
    Vector criteria;
    Vector baseCriteria;
    /**
     * Extra criteria handed to the search dialogs. The default yields null, which resolveInput
     * turns into an empty Vector before adding to it.
     */
    Supplier criteriaSupplier = new NullSupplier(this);
    /**
     * Source table of the ListField column; whether it is an AttachmentBaseTable, BaseTable,
     * Articles or TablaBase decides how the box is sized and how text is resolved.
     */
    CatalogBase target;
    RecordFormController callback = null;
    RecordFormController altCallback = null;
    /**
     * When not null, value loading, clearing and result building go through this panel rather than
     * the text box.
     */
    RecordPanel picker = null;

    public RecordSearchPanel(FilterCondition fc) {

        this(fc, null);
    }

    public RecordSearchPanel(FilterCondition fc, RecordFormController callback) {

        // The column must be a ListField, or the casts below throw ClassCastException. target and
        // criteria are set before buildUi because the box size depends on target and the menu
        // listeners read both.
        super(fc, new WatermarkedPanel());
        {
            this.callback = callback;
            target = ((ListField) fc.column).getSource();
            baseCriteria = ((ListField) fc.column).getItems();
            criteria = baseCriteria;
            buildUi();
        }
    }

    /**
     * Rebuilds from a copy of baseCriteria on each call, so calls replace each other instead of
     * piling up: with base [a], adding [b] and then [c] leaves [a, c].
     */
    public void addCriteria(Vector newCriteria) {

        criteria = FilterNode.copyAll(baseCriteria);
        criteria.addAll(newCriteria);
    }

    /**
     * Creates the text box, sized by the target's auxiliary field, and wires its menu entries,
     * listeners and layout.
     */
    private void buildUi() {

        {
            // A textual auxiliary field gets a box and a document of the mask's total width.
            if (target instanceof AttachmentBaseTable && ((AttachmentBaseTable) target).getAuxiliaryField().textual) {
                searchBox = new TextFieldPanel(MaskFormatter2.totalWidth(((AttachmentBaseTable) target).getAuxiliaryField()));
                editor = searchBox;
                searchBox.setDocument3(DocumentFactory.createNumericDocument(MaskFormatter2.totalWidth(((AttachmentBaseTable) target).getAuxiliaryField())));
            }
            else {
                // Otherwise the width comes from the auxiliary field's type, or 9 for tables
                // without one; Articles targets get a document built with 100 instead.
                searchBox = new TextFieldPanel(target instanceof AttachmentBaseTable ? ((AttachmentBaseTable) target).getAuxiliaryField().getType() : 9);
                editor = searchBox;
                if (target instanceof Articles) {
                    searchBox.setDocument3(DocumentFactory.createNumericDocument(100));
                }
                else {
                    searchBox.setDocument3(DocumentFactory.createNumericDocument(target instanceof AttachmentBaseTable ? ((AttachmentBaseTable) target).getAuxiliaryField().getType() : 9));
                }
            }

            // Search entry: runs AccountSearch with the field's criteria plus the supplier's. A
            // null result leaves the field as it was; a chosen record goes to the open picker, or
            // else is stored, shown and forwarded to the callback and listeners.
            searchBox.contextMenu.add(new ActionMenuItem(null, Messages.get("buscar"), new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    ReferenceValue rv = AccountSearch.search(target, criteria, (Vector) criteriaSupplier.get(), DatabaseSession.getInstance(), null);
                    if (rv != null) {
                        if (picker != null) {
                            picker.applyRecord(rv);
                        }
                        else {
                            recordId = rv.getValue6();
                            recordText = rv.getRange().getText();
                            searchBox.setText7(recordText);
                            selectedValue = rv.getTag();
                            if (callback != null) {
                                callback.applyKey(new LongValue(recordId));
                            }
                            fireChange(new LongValue(recordId));
                        }
                    }
                }
            }));
            // Open entry: resolves any unresolved typed text first, so the editor opens on the
            // record just typed; without a record it opens an empty editor. It does nothing for
            // targets that are not AttachmentBaseTable.
            searchBox.contextMenu.add(new ActionMenuItem(null, Messages.get("irA"), new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    resolveInput();
                    if (target instanceof AttachmentBaseTable) {
                        if (recordId > 0) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable) target, new LongValue(recordId));
                        }
                        else {
                            MenuActions.showRecordEditor((AttachmentBaseTable) target);
                        }
                    }
                }
            }));
            searchBox.textField().setHorizontalAlignment(SwingConstants.RIGHT);
            // NavigationKeyListener is added here and TypeAheadKeyListener at the end, after the
            // menu entries.
            searchBox.addKeyListener7(new NavigationKeyListener(RecordSearchPanel.this));
            searchBox.addMouseListener2(new DoubleClickListener(RecordSearchPanel.this));
            getComponent().setLayout2(new GridBagLayout());
            getComponent().addChild(searchBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            // Goes through the addFocusListener2 override, so the listener sits on the inner text
            // box.
            addFocusListener2(new FocusLossListener(RecordSearchPanel.this));
            // Organizer entries exist only for AttachmentBaseTable targets.
            if (target instanceof AttachmentBaseTable) {

                searchBox.contextMenu.add(new ActionMenuItem(null, Messages.get("aPortaFichas"), new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Resolves the typed text before caching, so the record shown is the one
                        // stored.
                        resolveInput();
                        if (recordId > 0) {
                            Vector v = new Vector();
                            v.add(new LongValue(recordId));
                            OrganizerCache.addToCache((AttachmentBaseTable) target, v);
                        }
                    }
                }));
                searchBox.contextMenu.add(new ActionMenuItem(null, Messages.get("desdePortaFichas"), new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        // Works on a copy so the key-column filter over the cached records does
                        // not stay in the field's criteria.
                        Vector residentCriteria = FilterNode.copyAll(criteria);
                        residentCriteria.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) target).getKeyColumn()), OrganizerCache.getCached((AttachmentBaseTable) target)));
                        ReferenceValue rv = AccountSearch.search(target, residentCriteria, (Vector) criteriaSupplier.get(), DatabaseSession.getInstance(), null);
                        if (rv != null) {
                            recordId = rv.getValue6();
                            recordText = rv.getRange().getText();
                            searchBox.setText7(recordText);
                            selectedValue = rv.getTag();
                            if (callback != null) {
                                callback.applyKey(new LongValue(recordId));
                            }
                            fireChange(new LongValue(recordId));
                        }
                    }
                }));
            }
            searchBox.contextMenu.add(new ActionMenuItem(null, Messages.get("ayuda"), new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    FieldTooltip.showFieldTooltip(getContext().appContext, getComponent());
                }
            }));
            searchBox.addKeyListener7(new TypeAheadKeyListener(RecordSearchPanel.this));
        }
    }

    @Override
    public void restoreValue() {

        // Selects the restored text so that the next keystroke replaces it.
        super.restoreValue();
        searchBox.selectAll2();
    }

    /**
     * Turns the box text into recordId and selectedValue, or clears the field, then fires a
     * change. Stage one counts auxiliary-field matches on BaseTable targets, stage two queries by
     * key or number, and only a two-element key/text row counts as success. Example: with one
     * match, resolved2 stays false and stage two fetches the row; with none, stage two is skipped,
     * filter stays null, and the field beeps and clears, or parses a barcode for Articles.
     */
    void resolveInput() {

        if (!searchBox.getText5().equals(recordText)) {
            recordText = searchBox.getText5();
            try {
                // true once the auxiliary-field check has settled the lookup
                boolean resolved2 = false;
                Vector filter = null;
                // several matches that need the user to pick one
                boolean failed2 = false;
                // Stage one runs only for BaseTable targets and non-empty text.
                if (target instanceof BaseTable && recordText.isEmpty() == false) {
                    // Match on Aux field
                    NumericValue value;
                    if (((BaseTable) target).getAuxiliaryField().textual) {
                        value = new NumericValue(searchBox.getText5());
                    }
                    else {
                        // Non-numeric text throws here and ends in the catch, which clears the
                        // field.
                        value = new NumericValue(Long.parseLong(searchBox.getText5()));
                    }
                    // The clone keeps the auxiliary filter out of the field's own criteria.
                    Vector auxFilter = (Vector) criteria.clone();
                    auxFilter.add(new FilterNode(new FilterCondition(((BaseTable) target).getAuxiliaryField()), value));
                    int ct = DatabaseSession.getInstance().countFor((Section) target, auxFilter);
                    // Zero matches settles the lookup with no row, so stage two is skipped and the
                    // no-match branch below runs.
                    if (ct == 0) {
                        resolved2 = true;
                    }
                    else if (ct > 1) {
                        // Several matches: for company-scoped tables the global company narrows
                        // them, and exactly one key/text row settles the lookup. Anything else
                        // sets failed2, so the user picks from a dialog.
                        if (((BaseTable) target).getTablaColumn().getSource() instanceof CompanyEntity) {
                            Vector residentCriteria = (Vector) criteria.clone();
                            residentCriteria.add(new FilterNode(new FilterCondition(((BaseTable) target).getTablaColumn()), CompanySelector.getGlobalCompany()));
                            Vector fc = new Vector();
                            fc.add(new FilterCondition(((AttachmentBaseTable) target).getKeyColumn()));
                            fc.add(new FilterCondition(((AttachmentBaseTable) target).getTextColumn()));
                            filter = DatabaseSession.getInstance().queryRowsForParent((AttachmentBaseTable) target, fc, value, residentCriteria);
                            if (filter != null && filter.size() == 2) {
                                resolved2 = true;
                            }
                            else {
                                resolved2 = true;
                                failed2 = true;
                            }
                        }
                        else {
                            resolved2 = true;
                            failed2 = true;
                        }
                    }
                }
                // Stage two runs when stage one found exactly one match, or did not run at all.
                if (resolved2 == false) {
                    if (target instanceof AttachmentBaseTable && ((AttachmentBaseTable) target).getAuxiliaryField().textual) {
                        // Textual auxiliary codes are first reformatted with the mask, and the
                        // formatted text is what gets queried.
                        searchBox.setValue4(new TextValue(MaskFormatter2.formatWithMask(searchBox.getText5(), ((AttachmentBaseTable) target).getAuxiliaryField())));
                        recordText = searchBox.getText5();
                        Vector fc = new Vector();
                        fc.add(new FilterCondition(((AttachmentBaseTable) target).getKeyColumn()));
                        fc.add(new FilterCondition(((AttachmentBaseTable) target).getTextColumn()));
                        filter = DatabaseSession.getInstance().queryRowsForParent((AttachmentBaseTable) target, fc, new NumericValue(searchBox.getText5()), criteria);
                    }
                    else if (recordText.length() <= 9 && recordText.isEmpty() == false) {
                        long tempId = Long.parseLong(searchBox.getText5());
                        if (tempId > 0) {
                            if (target instanceof AttachmentBaseTable) {
                                Vector fc = new Vector();
                                fc.add(new FilterCondition(((AttachmentBaseTable) target).getKeyColumn()));
                                fc.add(new FilterCondition(((AttachmentBaseTable) target).getTextColumn()));
                                filter = DatabaseSession.getInstance().queryRowsForParent((AttachmentBaseTable) target, fc, new NumericValue(tempId), criteria);
                            }
                            else if (tempId <= ((TablaBase) target).size2()) {
                                filter = new Vector();
                                filter.add(new LongValue(tempId));
                                filter.add(new TextValue(((TablaBase) target).valueAt(new LongValue(tempId)).getText()));
                            }
                        }
                    }
                }
                // Success stores the id and tag only; recordText keeps the typed text, so the same
                // text is not resolved again.
                if (filter != null && filter.size() == 2) {
                    recordId = ((LongValue) filter.elementAt(0)).getValue5();
                    selectedValue = ((TextValue) filter.elementAt(1));
                    if (callback != null) {
                        callback.applyKey(new LongValue(recordId));
                    }
                }
                else {
                    // Several matches: a dialog filtered by the auxiliary value lets the user
                    // choose, and cancelling it clears the field.
                    if (failed2) {
                        NumericValue value;
                        if (((AttachmentBaseTable) target).getAuxiliaryField().textual) {
                            value = new NumericValue(searchBox.getText5());
                        }
                        else {
                            value = new NumericValue(Long.parseLong(searchBox.getText5()));
                        }
                        Vector extraCriteria = (Vector) criteriaSupplier.get();
                        // Copies the supplier's list so that adding the auxiliary filter leaves
                        // the supplier's Vector as it was.
                        Vector residentFilter = extraCriteria != null ? new Vector(extraCriteria) : new Vector();
                        residentFilter.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) target).getAuxiliaryField()), value));
                        ReferenceValue rv = RecordSearchDialog.pickFichaFiltered((AttachmentBaseTable) target, criteria, residentFilter);
                        if (rv != null) {
                            recordId = rv.getValue6();
                            recordText = rv.getRange().getText();
                            searchBox.setText7(recordText);
                            selectedValue = rv.getTag();
                            if (callback != null) {
                                callback.applyKey(new LongValue(recordId));
                            }
                        }
                        else {
                            clear2();
                        }
                    }
                    else {
                        // No single match: for Articles the text is parsed as a barcode, and a
                        // header found there is passed to setValue2, which handles it by its type.
                        if (target instanceof Articles && recordText.length() > 0) {
                            ProfileSettings it = ArticleLookup.parseBarcode(searchBox.getText5());
                            if (it.header == null) {
                                clear2();
                                SpeechUtil.playSound("mal.wav");
                            }
                            else {
                                setValue2(it.header);
                            }
                        }
                        else {
                            // Empty text clears silently; unmatched non-empty text plays the error
                            // sound first.
                            if (recordText.length() > 0) {
                                SpeechUtil.playSound("mal.wav");
                            }
                            clear2();
                        }
                    }
                }
            }
            catch (Exception e) {

                // Any exception, such as a failed number parse or query, leaves the field cleared.
                clear2();
            }
            // Fires on every resolution of changed text, with 0 when the field was cleared.
            fireChange(new LongValue(recordId));
        }
    }

    @Override
    public void clear2() {

        if (picker != null) {
            // An open picker is reset with key -1.
            picker.loadKey(new LongValue(-1L));
        }
        recordId = 0;
        searchBox.clear();
        recordText = "";
        if (callback != null) {
            callback.clearValues();
        }
    }

    @Override
    public void setValue2(Value value) {

        if (picker != null) {
            if (value instanceof ReferenceValue) {
                picker.loadKey(((ReferenceValue) value).getKey());
            }
            else if (value instanceof LongValue) {
                picker.loadKey(((LongValue) value));
            }
        }
        if (value instanceof ReferenceValue) {
            recordId = ((ReferenceValue) value).getValue6();
            if (recordId == 0) {
                recordText = "";
                searchBox.clear();
                if (callback != null) {
                    callback.clearValues();
                }
            }
            else {
                recordText = ((ReferenceValue) value).getRange().getText();
                searchBox.setText7(recordText);
                searchBox.selectAll2();
                if (callback != null) {
                    callback.applyKey(new LongValue(recordId));
                }
            }
            selectedValue = ((ReferenceValue) value).getTag();
        }
        else if (value instanceof LongValue) {
            // recordText is not updated in this branch, so a later resolveInput sees new text in
            // the box, looks it up again and fires a change.
            recordId = ((LongValue) value).getValue5();
            if (((LongValue) value).getValue5() == 0L) {
                searchBox.clear();
                selectedValue = null;
                if (callback != null) {
                    callback.clearValues();
                }
            }
            else {
                if (target instanceof AttachmentBaseTable) {
                    Vector fc = new Vector();
                    fc.add(new FilterCondition(((AttachmentBaseTable) target).getAuxiliaryField()));
                    fc.add(new FilterCondition(((AttachmentBaseTable) target).getTextColumn()));
                    // Fetches the auxiliary field and text column for the id; the first element is
                    // shown in the box and the second becomes the tag.
                    Vector filter = DatabaseSession.getInstance().queryRows((AttachmentBaseTable) target, fc, (LongValue) value, criteria);
                    Value val = (Value) filter.elementAt(0);
                    searchBox.setValue4(new TextValue(val.getValue().toString()));
                    searchBox.selectAll2();
                    selectedValue = ((TextValue) filter.elementAt(1));
                    if (callback != null) {
                        callback.applyKey(new LongValue(recordId));
                    }
                }
                else if (target instanceof TablaBase) {
                    // Plain tables show the id itself and take the tag from valueAt.
                    searchBox.setValue4(new TextValue(String.valueOf(recordId)));
                    searchBox.selectAll2();
                    selectedValue = ((TablaBase) target).valueAt(new LongValue(recordId));
                    if (callback != null) {
                        callback.applyKey(new LongValue(recordId));
                    }
                }
            }
        }
        else if (value instanceof NumericValue) {
            searchBox.setText7(((NumericValue) value).getText());
            searchBox.selectAll2();
            // Text set this way is resolved at once, as if the user had typed it.
            resolveInput();
        }
    }

    /**
     * With a picker open, returns the picker's commit. Otherwise it resolves the box text first,
     * then returns the id with the auxiliary value and tag. An id of 0, or a box whose text does
     * not parse as a number for non-textual codes, gives a ReferenceValue with only the id.
     */
    public ReferenceValue buildResult() {

        if (picker != null) {
            return picker.commit();
        }
        else {
            resolveInput();
            if (recordId > 0) {
                if (target instanceof AttachmentBaseTable && ((AttachmentBaseTable) target).getAuxiliaryField().textual) {
                    return new ReferenceValue(new LongValue(recordId), new NumericValue(searchBox.getText5()), selectedValue);
                }
                else {
                    try {
                        long val = Long.parseLong(searchBox.getText5());
                        return new ReferenceValue(new LongValue(recordId), new NumericValue(val), selectedValue);
                    }
                    catch (Exception e) {
                        return new ReferenceValue(new LongValue(recordId), null, null);
                    }
                }
            }
            else {
                return new ReferenceValue(new LongValue(recordId), null, null);
            }
        }
    }

    @Override
    public void reset() {

        // Only moves the focus to the box; the value is left unchanged.
        searchBox.focus();
    }

    @Override
    public void addFocusListener2(FocusListener fl) {

        // Focus and key listeners are attached to the inner box, because that is what receives
        // input.
        searchBox.addFocusListener5(fl);
    }

    @Override
    public void addKeyListener2(KeyListener kl) {

        searchBox.addKeyListener7(kl);
    }

    @Override
    public void attachListeners() {

        // Resets the box's key listeners; those added in buildUi live on the box too.
        searchBox.resetKeyListeners();
    }

    @Override
    public void onActivate() {

        searchBox.selectAll2();
    }

    /**
     * Created lazily, and the same panel is returned until clearPicker; contextMenu is used only
     * on the call that creates it. The cast requires an AttachmentBaseTable target.
     */
    public RecordPanel openPicker(ContextMenu contextMenu) {

        if (picker == null) {
            picker = new RecordPanel((AttachmentBaseTable) target, this, contextMenu);
        }
        return picker;
    }

    public boolean isPickerActive() {

        return picker != null;
    }

    public void clearPicker() {

        // Afterwards setValue2, clear2 and buildResult work on the text box again.
        picker = null;
    }

    /**
     * Tells the change listeners that key is now the field's record. The caller has already
     * stored the id and shown text, and decides itself whether the callback hears of it.
     */
    public void selectRecord(LongValue key) {

        fireChange(key);
    }

    /**
     * Shows the auxiliary text, notifies the listeners, then loads the callback with the key, or
     * clears it when the key is 0; recordId and recordText are not stored here.
     */
    public void selectRecord(LongValue key, NumericValue aux) {

        searchBox.setText7(aux.asText());
        fireChange(key);
        if (callback != null) {
            if (key.getValue5() == 0) {
                callback.clearValues();
            }
            else {
                callback.applyKey(key);
            }
        }
    }

    @Override
    public void setEnabled3(boolean b) {

        // Enabled state lives only on the text box.
        searchBox.setEnabled2(b);
    }

    @Override
    public boolean isEnabled() {

        return searchBox.isEnabled2();
    }

    @Override
    public Value getValue() {

        // Each call runs buildResult, so it may resolve typed text, query the database and fire a
        // change.
        return buildResult();
    }

    /** The widget laid out in forms: other name of getComponent. */
    public com.taltetec.G4100.ui.panels.ComponentPanel getView() {
        return getComponent();
    }

    /** Other name of addCriteria: the record window limits the choice to the parent's records. */
    public void loadRecords(Vector filters) { addCriteria(filters); }

    /** Other name of isPickerActive: the field's record is open in a picker tab. */
    public boolean isEditing() { return isPickerActive(); }

    /** Other name of openPicker, as the record window checks the open picker for changes. */
    public RecordPanel getEditor(ContextMenu contextMenu) { return openPicker(contextMenu); }
}
