/*
 * Builds and shows a quick entry or quick edit form for one table section, then stores what the
 * user types. The form is built once on the first showForm call: row fields come either from the
 * line view rows linked to the template or from the section's own editable fields. fieldRows,
 * labelRows and rowTexts share one index per row, and every later call reuses them. showDialog and
 * repeatEntry pair showForm with saveRecord to add new records, and saveAll pairs it with
 * updateRecord to edit existing ones. Both save paths then write per-language texts through
 * saveChildren and run empty-field and duplicate checks that only warn.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

public class QuickEntryDialog {
    /**
     * Table whose fields make up the form rows and into which records are read, added and updated.
     */
    Section section;
    /**
     * Passed to ElementFactory each time the field rows are built.
     */
    ContextMenu session;
    /**
     * Record whose id selects the line view rows that define the form; an id above zero picks the
     * template layout, otherwise the section's own fields are used.
     */
    LongValue template = null;
    WatermarkedPanel mainPanel = null;
    WatermarkedPanel fieldsPanel = null;
    /**
     * One BasePanel per form row, whose first control is the BaseField bound to that row's field.
     * It stays null until the first showForm call, so the methods that read it need that call
     * first.
     */
    Vector fieldRows = null;
    /**
     * Label row panels kept at the same index as fieldRows, so labelRows.get(i) always belongs to
     * fieldRows.get(i).
     */
    Vector labelRows = null;
    /**
     * Fields with fixed values that are stored with every saved record but left out of the form;
     * index i of extraFields pairs with index i of extraValues.
     */
    Vector extraFields = new Vector();
    Vector extraValues = new Vector();
    /**
     * Fields given a starting value on every showForm call, paired by index with presetValues.
     */
    Vector presetFields = new Vector();
    Vector presetValues = new Vector();
    EmptyFieldMessage validator = null;
    FieldChecker duplicateChecker = null;
    Vector extraRows;
    /**
     * Text put into the row whose field equals the section's selected item, taking the place of
     * that row's restored value.
     */
    String presetValue = null;
    /**
     * Per-row slot that is either null or a HashMap from Long language id to String text;
     * saveChildren turns the non-null slots into translation records, and showForm resets a slot
     * to null whenever it resets that row.
     */
    Vector rowTexts = new Vector();

    public QuickEntryDialog(Section context) {
        this(context, null);
    }

    public QuickEntryDialog(Section context, ContextMenu session) {
        this(context, session, null, null);
    }

    /**
     * additionalRows, when given, is a Vector of Vectors of BasePanel that is laid out as extra
     * columns to the right of the form.
     */
    public QuickEntryDialog(Section context, ContextMenu session, LongValue template, Vector additionalRows) {
        section = context;
        this.session = session;
        extraRows = additionalRows;
        validator = new EmptyFieldMessage(context);
        duplicateChecker = new FieldChecker(context);

        // Without an explicit template, the template comes from the cached value of the menu
        // setting for this section, which sets the layout chosen on the first showForm.
        if (template == null) {
            this.template = (LongValue) ValueCache.getValueOf(ValueCache.getMenuFor(context));
        } else {
            this.template = template;
        }
    }

    /**
     * Presets are applied on every showForm call, so adding one takes effect on the next call.
     * Because lookup uses indexOf, only the first preset added for a field counts.
     */
    public void addPresetValue(Field field, Value value) {
        presetFields.add(field);
        presetValues.add(value);
    }

    /**
     * Extra fields are kept out of the form only when the form is first built. Their values are
     * appended to every saveRecord call, and they also satisfy the required-field check without
     * needing a row.
     */
    public void addExtraField(Field field, Value value) {
        extraFields.add(field);
        extraValues.add(value);
    }

    /**
     * Only empties the stored pairs; a form that is already built does not gain rows for fields
     * that were extras.
     */
    public void clearExtras() {
        extraFields.removeAllElements();
        extraValues.removeAllElements();
    }

    public void setPresetValue(String value) {
        presetValue = value;
    }

    public LongValue showDialog() {
        return runDialog(false);
    }

    /**
     * Shows the form again after each successful save and stops on cancel, or when saveRecord
     * returns null or a record id of zero or less. Labels are shown, so rows whose label control
     * is checked keep their values for the next entry.
     */
    public void repeatEntry() {
        LongValue record;

        do {
            record = runDialog(true);
        } while ((record != null) && (record.getId() > 0));
    }

    /**
     * Shows each record in turn for editing and updates it on accept; the first cancel stops the
     * loop, leaving the remaining records untouched.
     */
    public void saveAll(Vector records) {
        LongValue record;

        for (Iterator i = records.iterator(); i.hasNext(); ) {
            record = (LongValue) i.next();

            if (!showForm(false, record)) {
                break;
            }

            updateRecord(record);
        }
    }

    /**
     * Change listeners keyed by field label, so two fields with the same label share one entry and
     * the later addEditor call wins.
     */
    HashMap editors = new HashMap();

    /**
     * Editors are attached only while the form is being built, so this has to be called before the
     * first showForm; later calls never reach the controls.
     */
    public void addEditor(Field field, ActionHandler editor) {
        editors.put(field.getLabel(), editor);
    }

    /**
     * Matches the row by field identity (==) and sets only the first match; a field with no row is
     * silently ignored.
     */
    public void setFieldValue(Field field, Value value) {
        for (int index = 0; index < fieldRows.size(); index++) {
            if (((BaseField) ((BasePanel) fieldRows.elementAt(index)).getControls().
                            firstElement()).
                    getContext().field == field) {
                ((BaseField) ((BasePanel) fieldRows.get(index)).getControls().firstElement()).
                        setValue(value);

                break;
            }
        }
    }

    /**
     * Returns the current control value of the first row bound to this exact field object, or null
     * if no row has it.
     */
    public Value getFieldValue(Field field) {
        for (int index = 0; index < fieldRows.size(); index++) {
            if (((BaseField) ((BasePanel) fieldRows.elementAt(index)).getControls().
                            firstElement()).
                    getContext().field == field) {
                return ((BaseField) ((BasePanel) fieldRows.get(index)).getControls().firstElement()).
                        getValue();
            }
        }

        return null;
    }

    /**
     * Builds the form on first use, resets and fills the rows, then shows an accept/cancel dialog
     * until it is cancelled or accepted without a repeated code. The label column is shown only
     * when showLabels is true. When record is non-null, its stored values are loaded and the
     * dialog is titled as an edit. Returns true only when the user accepted.
     */
    public boolean showForm(boolean showLabels, LongValue record) {
        FilterCondition conditionField;
        FilterCondition fc;
        Vector queryFields;
        Value defaultValue;
        Section vtl;
        Vector rowList;
        Vector fields;
        Vector startWith;
        Vector sortFields;
        Vector sortOrders;
        Vector elements;

        // Building happens once per instance; every later call skips this block and reuses the
        // same row panels.
        if (fieldsPanel == null) {
            if ((template != null) && (template.getId() > 0)) {
                vtl = VistaTablaLineas.getVistaTablaLineas();
                startWith = new Vector();
                // Reads the line view rows whose item 0 equals the template, returning only item
                // 1, sorted ascending by items 7, 8 and 9 and then by id so the row order is
                // stable.
                startWith.add(new FilterNode(new FilterCondition(vtl.getItem(0)),
                        template));
                queryFields = new Vector();
                queryFields.add(new FilterCondition(vtl.getItem(1)));
                sortFields = new Vector();
                sortFields.add(new FilterCondition(VistaTablaLineas.
                        getVistaTablaLineas().getItem(7)));
                sortFields.add(new FilterCondition(VistaTablaLineas.
                        getVistaTablaLineas().getItem(8)));
                sortFields.add(new FilterCondition(VistaTablaLineas.
                        getVistaTablaLineas().getItem(9)));
                sortFields.add(new FilterCondition(VistaTablaLineas.
                        getVistaTablaLineas().getIdField()));
                sortOrders = new Vector();
                sortOrders.add(SortOrder.ASCENDING);
                sortOrders.add(SortOrder.ASCENDING);
                sortOrders.add(SortOrder.ASCENDING);
                sortOrders.add(SortOrder.ASCENDING);
                fields = DatabaseSession.getInstance().queryWithLists(vtl, queryFields, startWith, 0, sortFields, sortOrders, false, false);
                rowList = new Vector();

                for (Iterator i = fields.iterator(); i.hasNext(); ) {
                    // Each result row holds one text in its first column, from which a condition
                    // on this section is built. The row is kept only if that condition has
                    // criteria with no values and its field is not an extra.
                    fc = new FilterCondition(section, (TextValue) ((Vector) i.next()).firstElement());

                    if ((fc.criteria != null) &&
                        (fc.criteria.getValues().size() == 0) &&
                        !extraFields.contains(fc.field)) {
                        rowList.add(fc);
                    }
                }

                // For BaseTable sections the table column is forced to be the first row, taking
                // any existing occurrence out first so it is not listed twice.
                if (section instanceof BaseTable) {
                    conditionField = new FilterCondition(((BaseTable) section).getTablaColumn());

                    if (rowList.contains(conditionField)) {
                        rowList.removeElement(conditionField);
                    }

                    if (!extraFields.contains(conditionField.field)) {
                        rowList.insertElementAt(conditionField, 0);

                        // If the column's own default is empty, the section's settings are tried
                        // in order and the first non-empty cached value is used. For example, if
                        // the default and setting 0 are empty and setting 1 has a value, setting
                        // 1's value becomes the preset.
                        defaultValue = conditionField.field.getDefaultValue();

                        for (int i = 0; (i < section.fields.size()) &&
                                     defaultValue.isEmpty(); i++) {
                            defaultValue = ValueCache.getValueOf((Setting) section.fields.elementAt(i));
                        }

                        // Added as a preset so the table column starts with this value on every
                        // showForm call; since building runs once, it is appended only once.
                        presetFields.add(conditionField.field);
                        presetValues.add(defaultValue);
                    }
                }

                // Adds one null text slot per row so rowTexts indices line up with fieldRows.
                for (Iterator i = rowList.iterator(); i.hasNext(); ) {
                    fc = (FilterCondition) i.next();
                    rowTexts.add(null);
                }

                elements = new Vector();
                elements.add(new Vector()); // label rows
                // elements holds the label rows at index 0, the field rows at index 1 and any
                // extraRows after them; the click handler gets this same vector and the row list.
                elements.add(ElementFactory.createElements(rowList,session,new CellClickHandler(this,rowList,elements))); // field rows

                // One empty label row per field row keeps labelRows the same length as fieldRows,
                // which the layout and reset loops index in parallel.
                for (int i = 0; i < ((Vector) elements.lastElement()).size(); i++) {
                    ((Vector) elements.firstElement()).add(new TextFieldRow(""));
                }

                if (extraRows != null) {
                    elements.addAll(extraRows);
                }

                fieldsPanel = new WatermarkedPanel();
                fieldsPanel.setPanelLayout(new GridBagLayout());

                labelRows = (Vector) elements.elementAt(0);
                fieldRows = (Vector) elements.elementAt(1);
            } else {
                // Without a usable template, rows come straight from the section's fields.
                rowList = new Vector();

                Vector items;

                // Attachment tables use only their visible items and put the auxiliary field first
                // when it is visible; other sections use all items.
                if (section instanceof AttachmentBaseTable) {
                    items = section.getVisibleItems();

                    if (((AttachmentBaseTable) section).getAuxiliaryField().isVisible()) {
                        items.insertElementAt(((AttachmentBaseTable) section).getAuxiliaryField(),
                                              0);
                    }
                } else {
                    items = section.getItems();
                }

                for (Iterator i = items.iterator(); i.hasNext(); ) {
                    Field field = (Field) i.next();

                    // extra fields are stored without being shown
                    if (!extraFields.contains(field) && (field.isEditable())) {
                        // Only editable fields that are not extras become rows, so a required
                        // field that is neither editable nor an extra later fails the required
                        // check in saveRecord.
                        rowList.add(new FilterCondition(field));
                    }
                }

                if (section instanceof BaseTable) {
                    // Same table-column handling as the template branch: moved to the front, and
                    // given a preset from its default or the first non-empty setting.
                    conditionField = new FilterCondition(((BaseTable) section).getTablaColumn());

                    if (rowList.contains(conditionField)) {
                        rowList.removeElement(conditionField);
                    }

                    if (!extraFields.contains(conditionField.field)) {
                        rowList.insertElementAt(conditionField, 0);

                        defaultValue = conditionField.field.getDefaultValue();

                        for (int i = 0; (i < section.fields.size()) &&
                                     defaultValue.isEmpty(); i++) {
                            defaultValue = ValueCache.getValueOf((Setting) section.fields.elementAt(i));
                        }

                        presetFields.add(conditionField.field);
                        presetValues.add(defaultValue);
                    }
                }

                for (Iterator i = rowList.iterator(); i.hasNext(); ) {
                    fc = (FilterCondition) i.next();
                    rowTexts.add(null);
                }

                elements = new Vector();
                elements.add(new Vector()); // label rows
                // Unlike the template branch, the lookup handler also receives the record passed
                // to this first call.
                elements.add(ElementFactory.createElements(rowList,session,
                        new CellLookupHandler(this, rowList, record, elements))); // field rows

                for (int i = 0; i < ((Vector) elements.lastElement()).size();
                     i++) {
                    ((Vector) elements.firstElement()).add(new TextFieldRow(""));
                }

                if (extraRows != null) {
                    elements.addAll(extraRows);
                }

                fieldsPanel = new WatermarkedPanel();
                fieldsPanel.setPanelLayout(new GridBagLayout());

                labelRows = (Vector) elements.elementAt(0);
                fieldRows = (Vector) elements.elementAt(1);
            }

            // Attaches each registered editor to the row whose field label matches the key used in
            // addEditor.
            for (int i = 0; i < fieldRows.size(); i++) {
                Field field = ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                                 firstElement()).getContext().field;
                ActionHandler editor = (ActionHandler) editors.get(field.
                getLabel());

                if (editor != null) {
                    ((BaseField) ((BasePanel) fieldRows.get(i)).getControls().firstElement()).
                            addChangeListener(editor);
                }
            }
        }

        // Lays out each row in three grid columns: the label row in column 0, the field's label in
        // column 1 and its input in column 2, all in grid row i.
        for (int i = 0; i < fieldRows.size(); i++) {
            // los campos que no se pueden pulsar no pueden tener el foco
            ((BaseField) ((BasePanel) labelRows.get(i)).getControls().get(0)).
                    getComponent().getComponent2().setFocusable(false);

            fieldsPanel.addChild((ComponentPanel) ((BasePanel) labelRows.get(i)).getComponents().get(0),
                                 new GridBagConstraints(0, i, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    ThemeManager.FIELD_INSETS, 0, 0));
            fieldsPanel.addChild((ComponentPanel) ((BasePanel) fieldRows.get(i)).getLabels().
                                 get(0),
                                 new GridBagConstraints(1, i, 1, 1, 0, 0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                    ThemeManager.FIELD_INSETS, 0, 0));
            // Only the input column has a horizontal weight, so extra width goes to the inputs.
            fieldsPanel.addChild((ComponentPanel) ((BasePanel) fieldRows.get(i)).getComponents().get(0),
                                 new GridBagConstraints(2, i, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    ThemeManager.FIELD_INSETS, 0, 0));
        }

        // Extra row vector i goes in grid column 3 + i, with its j-th panel in grid row j; the
        // weight of 100 lets these columns take most of the spare width.
        if (extraRows != null) {
            for (int i = 0; i < extraRows.size(); i++) {
                for (int j = 0; j < ((Vector) extraRows.get(i)).size(); j++) {
                    fieldsPanel.addChild((ComponentPanel) ((BasePanel) ((Vector) extraRows.get(i)).get(j)).getComponents().get(0),
                                         new GridBagConstraints(3 + i, j, 1, 1,
                            100, 0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, ThemeManager.FIELD_INSETS, 0, 0));
                }
            }
        }

        // Resets each row before display. Code rows (LabeledFieldPanel) are cleared, the
        // selected-item row takes presetValue when one is set, and any other row restores its
        // value unless labels are shown and its label control reads true. A row that keeps its
        // value also keeps its text slot. The label column is then shown or hidden to match
        // showLabels.
        for (int i = 0; i < fieldRows.size(); i++) {
            if (fieldRows.get(i) instanceof LabeledFieldPanel) {
                ((BaseField) ((BasePanel) fieldRows.get(i)).getControls().get(0)).clear();
            } else if ((presetValue != null) &&
                       ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                        firstElement()).
                       getContext().field.equals(section.getSelectedItem())) {
                ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                 firstElement()).
                        setValue(new TextValue(presetValue));
                rowTexts.setElementAt(null, i);
            } else if (!showLabels ||
                       !(Boolean) ((BaseField) ((BasePanel) labelRows.elementAt(i)).getControls().firstElement()).
                       getValue().getValue()) {
                ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                 firstElement()).
                        restoreValue();
                rowTexts.setElementAt(null, i);
            }

            ((ComponentPanel) ((BasePanel) labelRows.elementAt(i)).getComponents().firstElement()).
                    setShown(showLabels);
        }

        // Presets are applied after the reset so they override both cleared and restored values.
        for (int i = 0; i < fieldRows.size(); i++) {
            int index = presetFields.indexOf(((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                             firstElement()).
                    getContext().field);

            if (index > -1) {
                ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                 firstElement()).
                        setValue((Value) presetValues.elementAt(index));
            }
        }

        // When editing, the stored values are read for every row's field in fieldRows order and
        // assigned back by index, replacing any preset.
        if (record != null) {
            fields = new Vector();

            for (Iterator i = fieldRows.iterator(); i.hasNext(); ) {
                FilterCondition element = ((BaseField) ((BasePanel) i.next()).getControls().
                           firstElement()).getContext();
                fields.add(element);
            }

            Vector values = DatabaseSession.getInstance().readValues(section, fields, record);

            for (int i = 0; i < fieldRows.size(); i++) {
                ((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                 firstElement()).
                        setValue((Value) values.elementAt(i));
            }
        }

        // A new outer panel is made on each call around the reused fields panel.
        mainPanel = new ResultPanel(this);
        mainPanel.setPanelLayout(new BorderLayout());
        mainPanel.addChild(fieldsPanel, BorderLayout.CENTER);

        WatermarkedPanel auxPanel;
        ImageButton button;

        // Only new entries in account tables get buttons to fill the account from a client,
        // supplier or creditor.
        if ((record == null) && (section instanceof AccountTable)) {
            auxPanel = new WatermarkedPanel();

            button = new ImageButton(Messages.get("cliente"));
            // After a client is picked, each CodeField row gets the client-accounts prefix
            // setting, a dot and the result's range text, formatted with the auxiliary field's
            // mask. For example, prefix "430" and range "15" are formatted from "430.15". The row
            // for the section's selected item receives the result's key.
            button.addClickListener(e -> {
                ReferenceValue result = AccountSearch.search(PersonaTable.getPersonaTable());

                if (result != null) {
                    String prefix = ValueCache.getByName("cont_fac_cuenta_clientes").asText();

                    for (Iterator j = fieldRows.iterator(); j.hasNext(); ) {
                        BaseField field = (BaseField) ((BasePanel) j.next()).getControls().get(0);

                        if (field.getContext().field instanceof CodeField) {
                            field.
                                    setValue(new NumericValue(MaskFormatter2.
                                    formatWithMask(prefix + "." + result.getRange().asText(),
                                                   ((AccountTable) section).
                                                   getAuxiliaryField())));
                        } else if (field.getContext().field.equals(section.getSelectedItem())) {
                            field.setValue(result.getKey());
                        }
                    }
                }
            });
            auxPanel.addChild(button);

            // Same fill as the client button, but it searches suppliers and uses the
            // supplier-accounts prefix setting.
            button = new ImageButton(Messages.get("proveedor"));
            button.addClickListener(e -> {
                ReferenceValue result = AccountSearch.search(ProveedorTable.getInstance());

                if (result != null) {
                    String prefix = ValueCache.getByName("cont_fac_c_cuenta_proveedores").asText();

                    for (Iterator j = fieldRows.iterator(); j.hasNext(); ) {
                        BaseField field = (BaseField) ((BasePanel) j.next()).getControls().get(0);

                        if (field.getContext().field instanceof CodeField) {
                            field.
                                    setValue(new NumericValue(MaskFormatter2.
                                    formatWithMask(prefix + "." + result.getRange().asText(),
                                                   ((AccountTable) section).
                                                   getAuxiliaryField())));
                        } else if (field.getContext().field.equals(section.getSelectedItem())) {
                            field.setValue(result.getKey());
                        }
                    }
                }
            });
            auxPanel.addChild(button);

            // Same fill again, using the creditors table and the creditor-accounts prefix setting.
            button = new ImageButton(Messages.get("acreedor"));
            button.addClickListener(e -> {
                ReferenceValue result = AccountSearch.search(CreditorsTable.getInstance());

                if (result != null) {
                    String prefix = ValueCache.getByName("cont_fac_g_cuenta_acreedores").asText();

                    for (Iterator j = fieldRows.iterator(); j.hasNext(); ) {
                        BaseField field = (BaseField) ((BasePanel) j.next()).getControls().get(0);

                        if (field.getContext().field instanceof CodeField) {
                            field.
                                    setValue(new NumericValue(MaskFormatter2.
                                    formatWithMask(prefix + "." + result.getRange().asText(),
                                                   ((AccountTable) section).
                                                   getAuxiliaryField())));
                        } else if (field.getContext().field.equals(section.getSelectedItem())) {
                            field.setValue(result.getKey());
                        }
                    }
                }
            });
            auxPanel.addChild(button);

            mainPanel.addChild(auxPanel, BorderLayout.NORTH);
        }

        boolean recordAccepted;
        int choice;

        // The dialog is shown again as long as an accepted form has a repeated code; cancel leaves
        // recordAccepted true and ends the loop.
        do {
            recordAccepted = true;
            choice = Dialogs.acceptCancelPanel(mainPanel,
                    Messages.get((record == null) ? "altaRapida" : "modificacionRapida"));

            // The repeated-code check runs only on accept and only for attachment tables.
            if ((choice == 0) && (section instanceof AttachmentBaseTable)) {
                for (Iterator i = fieldRows.iterator(); i.hasNext(); ) {
                    BasePanel panel = (BasePanel) i.next();

                    // solo los campos de codigo se comprueban para clave repetida
                    if (!(panel instanceof LabeledFieldPanel)) {
                        continue;
                    }

                    // Counts records whose auxiliary field equals this code; for BaseTable
                    // sections the count is narrowed to the same table-column value.
                    NumericValue codeValue = (NumericValue) ((BaseField) panel.getControls().get(0)).getValue();
                    Vector startNodes = new Vector();
                    startNodes.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) section).getAuxiliaryField()),
                                                  codeValue));

                    // Uses the fixed extra value for the table column when there is one, otherwise
                    // the value typed in its row; if neither exists, the count is not narrowed by
                    // table column.
                    if (section instanceof BaseTable) {
                        int index = extraFields.indexOf(((BaseTable) section).getTablaColumn());

                        // the column has a fixed extra value
                        if (index > -1) {
                            startNodes.add(new FilterNode(new FilterCondition((Field) extraFields.get(index)),
                                                          (Value) extraValues.get(index)));
                        } else {
                            // otherwise take the value entered in the form
                            for (Iterator j = fieldRows.iterator();
                                 j.hasNext(); ) {
                                BasePanel panel2 = (BasePanel) j.next();
                                BaseField entityField = (BaseField) panel2.getControls().get(0);

                                if (entityField.getContext().field == ((BaseTable) section).getTablaColumn()) {
                                    startNodes.add(new FilterNode(new FilterCondition(((BaseTable) section).
                                            getTablaColumn()),
                                                                  entityField.
                                                                  getValue()));

                                    break;
                                }
                            }
                        }
                    }

                    int count = DatabaseSession.getInstance().countFor(section,
                                                                       startNodes);

                    // when editing, the record being edited does not count as a repeat
                    if ((record != null) && (count > 0)) {
                        // Subtracts the matches that are the edited record itself. For example, 1
                        // match that is the edited record gives 1 - 1 = 0, so the form is
                        // accepted.
                        Vector ownNodes = new Vector(startNodes);
                        ownNodes.add(new FilterNode(new FilterCondition(section.getIdField()), record));
                        count -= DatabaseSession.getInstance().countFor(section, ownNodes);
                    }

                    // Every code row with a repeat shows its own error; the last one flagged gets
                    // the focus, and the dialog is shown again.
                    if (count > 0) {
                        SpeechUtil.playSound("mal.wav");
                        Dialogs.showError(Messages.get("codigoRepetido"));
                        ((BaseField) panel.getControls().get(0)).focus();

                        recordAccepted = false;
                    }
                }
            }
        } while (!recordAccepted);

        // Choice 0 is accept; any other choice counts as cancel.
        return choice == 0;
    }

    /**
     * Stores the form as a new record and returns it, or returns null without storing when a
     * required field or the table column has no value. play adds a success sound when the returned
     * id is above zero. The empty-field and duplicate checks run after storing and only warn.
     */
    public LongValue saveRecord(boolean play) {
        Vector fields = new Vector();
        Vector values = new Vector();
        Value value;

        // Builds parallel field and value lists from the rows, in row order.
        for (Iterator i = fieldRows.iterator(); i.hasNext(); ) {
            BasePanel panel = (BasePanel) i.next();

            // los campos de solo etiqueta no se guardan si estan vacios
            if ((panel instanceof LabeledFieldPanel) &&
                ((BaseField) panel.getControls().firstElement()).getValue().isEmpty()) {
                continue;
            }

            fields.add(((BaseField) panel.getControls().firstElement()).getContext().field);
            values.add(((BaseField) panel.getControls().firstElement()).getValue());
        }

        // Each required field, and the table column of a BaseTable, must have a non-empty row
        // value unless it is an extra. The first one that fails shows an error naming it and stops
        // the save.
        for (Iterator i = section.getItems().iterator(); i.hasNext(); ) {
            Field field = (Field) i.next();

            if ((field.isRequired()) ||
                ((section instanceof BaseTable) &&
                 (field == ((BaseTable) section).getTablaColumn()))) {
                if (!extraFields.contains(field)) {
                    int index = fields.indexOf(field);

                    if (index < 0) {
                        Dialogs.showError(Messages.format("elCampo1EsNecesario",
                                new String[]{field.getDisplayName()}));

                        return null;
                    } else {
                        value = (Value) values.elementAt(index);

                        if (value.isEmpty()) {
                            Dialogs.showError(Messages.format("elCampo1EsNecesario",
                                    new String[]{field.getDisplayName()}));

                            return null;
                        }
                    }
                }
            }
        }

        // Extras are appended after the check, so the stored data always contains them even though
        // they have no rows.
        for (int i = 0; i < extraFields.size(); i++) {
            fields.add((Field) extraFields.elementAt(i));
            values.add((Value) extraValues.elementAt(i));
        }

        LongValue record = DatabaseSession.getInstance().firstRecord(section,
                fields, values, true);

        if (play && (record != null) && (record.getId() > 0)) {
            SpeechUtil.playSound("ok.wav");
        }

        // Translations are written against the returned record before the checks run.
        saveChildren(record);

        // checkFields starts with the id field and values with the record, so index i in one list
        // matches index i in the other.
        Vector checkFields = new Vector();
        checkFields.add(new FilterCondition(section.getIdField()));
        values.insertElementAt(record, 0);

        String error;

        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            checkFields.add(new FilterCondition((Field) i.next()));
        }

        // validate required fields
        if (validator != null) {
            // The validator's message is shown with help topic 4301 but does not undo the save.
            error = validator.describeEmptyFields(checkFields, values);

            if (error != null) {
                Dialogs.showErrorWithHelp(error, 4301);
            }
        }

        // check duplicate values
        if (duplicateChecker != null) {
            // For attachment tables the user may open a listing of the duplicates plus the new
            // record, filtered by id; other sections only get a warning with help topic 4300.
            Vector records = duplicateChecker.findDuplicates(checkFields, values);

            if (records.size() > 0) {
                if (section instanceof AttachmentBaseTable) {
                    if (Dialogs.confirmWithHelp(Messages.get("camposRepetidos") + '\n' + Messages.get("deseasAbrirlos"),
                                    4300) ==
                        0) {
                        records.add(record);

                        Vector filterNodes = new Vector();
                        filterNodes.add(new FilterNode(new FilterCondition(section.getIdField()),
                                                       records));
                        MenuActions.showListing(section, filterNodes);
                    }
                } else {
                    Dialogs.showWarningDialog(Messages.get("camposRepetidos"), null,
                                    4300);
                }
            }
        }

        return record;
    }

    /**
     * Writes every row's current value to the given record, including empty code rows, unlike
     * saveRecord. It always plays the success sound, then writes translations and runs the same
     * two warning-only checks as saveRecord.
     */
    public void updateRecord(LongValue record) {
        Vector fields = new Vector();
        Vector values = new Vector();

        for (Iterator i = fieldRows.iterator(); i.hasNext(); ) {
            BasePanel panel = (BasePanel) i.next();

            fields.add(((BaseField) panel.getControls().firstElement()).getContext().field);
            values.add(((BaseField) panel.getControls().firstElement()).getValue());
        }

        // Values are passed in row order so each one pairs with the field at the same index.
        DatabaseSession.getInstance().updateLinks(section, record, fields, values);
        SpeechUtil.playSound("ok.wav");

        saveChildren(record);

        Vector checkFields = new Vector();
        checkFields.add(new FilterCondition(section.getIdField()));
        // Puts the record at index 0 so values line up with checkFields, which starts with the id
        // field.
        values.insertElementAt(record, 0);

        String error;

        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            checkFields.add(new FilterCondition((Field) i.next()));
        }

        // validate required fields
        if (validator != null) {
            error = validator.describeEmptyFields(checkFields, values);

            if (error != null) {
                Dialogs.showErrorWithHelp(error, 4301);
            }
        }

        // check duplicate values
        if (duplicateChecker != null) {
            Vector records = duplicateChecker.findDuplicates(checkFields, values);

            if (records.size() > 0) {
                if (section instanceof AttachmentBaseTable) {
                    if (Dialogs.confirmWithHelp(Messages.get("camposRepetidos") + '\n' + Messages.get("deseasAbrirlos"),
                                    4300) ==
                        0) {
                        records.add(record);

                        Vector filterNodes = new Vector();
                        filterNodes.add(new FilterNode(new FilterCondition(section.getIdField()),
                                                       records));
                        MenuActions.showListing(section, filterNodes);
                    }
                } else {
                    Dialogs.showWarningDialog(Messages.get("camposRepetidos"), null,
                                4300);
                }
            }
        }
    }

    /**
     * Saves only when the form was accepted; it never passes a record, so it always creates a new
     * one.
     */
    private LongValue runDialog(boolean showLabels) {
        if (showForm(showLabels, null)) {
            return saveRecord(true);
        } else {
            return null;
        }
    }

    /**
     * Writes the texts gathered in rowTexts to the section's translation table, keyed by the saved
     * record (item 0) and language (item 1). Each language found in any slot gets one translation
     * record: existing ones are updated and missing ones are inserted together.
     */
    private void saveChildren(LongValue savedRecord) {
        // save translations
        if (section.hasTranslations()) {
            TranslationTable table = section.getDetailSection();
            Vector queryFields = new Vector();
            queryFields.add(new FilterCondition(table.getIdField()));
            queryFields.add(new FilterCondition(table.getItem(1)));

            Vector startNodes = new Vector();
            startNodes.add(new FilterNode(new FilterCondition(table.getItem(0)),
                                          savedRecord));

            // Each result row holds the translation record id at index 0 and its language value at
            // index 1.
            Vector translationValues = DatabaseSession.getInstance().queryFromStart(table,
                                                                                    queryFields,
                                                                                    startNodes);
            Vector fields = new Vector();
            Vector newFieldLinks = new Vector();
            Vector newLanguageIds = new Vector();
            newFieldLinks.add(table.getItem(0));
            newFieldLinks.add(table.getItem(1));

            // For each row with texts, the translation field with the same label is found, and
            // every language id used is collected once. The value lists below stay aligned with
            // fields only if each such row has a same-labelled field.
            for (int i = 0; i < rowTexts.size(); i++) {
                if (rowTexts.elementAt(i) == null) {
                    continue;
                }

                for (Iterator j = table.getItems().iterator(); j.hasNext(); ) {
                    Field field = (Field) j.next();

                    if (field.getLabel().equals(((BaseField) ((BasePanel) fieldRows.elementAt(i)).getControls().
                                                firstElement()).
                                                getContext().field.getLabel())) {
                        newFieldLinks.add(field);
                        fields.add(field);

                        break;
                    }
                }

                for (Iterator j = ((HashMap) rowTexts.elementAt(i)).keySet().iterator();
                     j.hasNext(); ) {
                    long id = (Long) j.next();

                    if (!newLanguageIds.contains(id)) {
                        newLanguageIds.add(id);
                    }
                }
            }

            Vector newRecords = new Vector();

            // Looks for an existing translation record for this language among those already
            // stored for the saved record.
            for (Iterator i = newLanguageIds.iterator(); i.hasNext(); ) {
                long languageId = (Long) i.next();
                LongValue record = null;

                for (Iterator j = translationValues.iterator(); j.hasNext(); ) {
                    Vector data = (Vector) j.next();

                    if (((Long) ((Value) data.elementAt(1)).getValue()).longValue() ==
                        languageId) {
                        record = (LongValue) data.elementAt(0);

                        break;
                    }
                }

                Vector newFieldValues = new Vector();

                // A language with no translation record starts its value list with the owner
                // record and the language id, matching the first two entries of newFieldLinks.
                if (record == null) {
                    newFieldValues.add(savedRecord);
                    newFieldValues.add(new LongValue(languageId));

                    newRecords.add(newFieldValues);
                }

                // One text per row with texts, in row order, with an empty text where that row has
                // none for this language. For example, slots {1: A} and {1: B, 2: C} give language
                // 1 the texts A, B and language 2 the texts "", C.
                for (int j = 0; j < rowTexts.size(); j++) {
                    if (rowTexts.elementAt(j) == null) {
                        continue;
                    }

                    String value = (String) ((HashMap) rowTexts.elementAt(j)).get(languageId);

                    if (value != null) {
                        newFieldValues.add(new TextValue(value));
                    } else {
                        newFieldValues.add(new TextValue(""));
                    }
                }

                // Existing records are updated with only the text fields, so their owner and
                // language stay as they are.
                if (record != null) {
                    DatabaseSession.getInstance().updateLinks(table, record,
                            fields, newFieldValues);
                }
            }

            // All new translation records are passed in one queryAll call, with field list item 0,
            // item 1 and then the text fields.
            if (!newRecords.isEmpty()) {
                DatabaseSession.getInstance().queryAll(table, newFieldLinks, newRecords, false);
            }
        }
    }
}
