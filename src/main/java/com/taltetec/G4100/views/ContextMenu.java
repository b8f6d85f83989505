package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.checks.EmptyFieldMessage;
import com.taltetec.G4100.app.checks.FieldChecker;
import com.taltetec.G4100.app.checks.QuickEntryDialog;
import com.taltetec.G4100.app.clipboard.AccountSearch;
import com.taltetec.G4100.app.clipboard.CardHolder;
import com.taltetec.G4100.app.company.CompanySelector;
import com.taltetec.G4100.app.customization.ArticleLine;
import com.taltetec.G4100.app.customization.CellStyle2;
import com.taltetec.G4100.app.customization.ColorGroupRegistry;
import com.taltetec.G4100.app.customization.ReportTemplateRegistry;
import com.taltetec.G4100.app.data.DatabaseSession;
import com.taltetec.G4100.app.features.FeatureFlags;
import com.taltetec.G4100.app.filters.AccountChooser;
import com.taltetec.G4100.app.filters.FilterPanel;
import com.taltetec.G4100.app.filters.SelectionPanel;
import com.taltetec.G4100.app.forms.fields.BaseField;
import com.taltetec.G4100.app.forms.fields.BaseTextField;
import com.taltetec.G4100.app.forms.fields.CodeSearchPanel;
import com.taltetec.G4100.app.forms.fields.EditableCell;
import com.taltetec.G4100.app.forms.fields.GroupedCodeField;
import com.taltetec.G4100.app.forms.fields.HelpableTextField;
import com.taltetec.G4100.app.forms.fields.RadioField;
import com.taltetec.G4100.app.forms.fields.RecordSearchPanel;
import com.taltetec.G4100.app.forms.fields.SearchPanel;
import com.taltetec.G4100.app.forms.fields.TextInputPanel;
import com.taltetec.G4100.app.forms.panels.BasePanel;
import com.taltetec.G4100.app.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.app.history.ChangeHistoryPanel;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.lists.SortableTable;
import com.taltetec.G4100.app.settings.ValueCache;
import com.taltetec.G4100.app.states.PickerField;
import com.taltetec.G4100.core.config.Setting;
import com.taltetec.G4100.core.fields.CodeField;
import com.taltetec.G4100.core.fields.Field;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filters.FilterNode;
import com.taltetec.G4100.core.references.FilterColumn;
import com.taltetec.G4100.core.references.FilterCondition;
import com.taltetec.G4100.core.sections.AttachmentBaseTable;
import com.taltetec.G4100.core.sections.BaseTable;
import com.taltetec.G4100.core.sections.CatalogBase;
import com.taltetec.G4100.core.sections.CompanyEntity;
import com.taltetec.G4100.core.sections.CountedTable;
import com.taltetec.G4100.core.sections.CountryTypes;
import com.taltetec.G4100.core.sections.SavedDistributionTable;
import com.taltetec.G4100.core.sections.SavedImportTable;
import com.taltetec.G4100.core.sections.Section;
import com.taltetec.G4100.core.sections.TablaBase;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.gui.dialogs.Dialogs;
import com.taltetec.G4100.gui.icons.IconLoader;
import com.taltetec.G4100.gui.theme.ThemeManager;
import com.taltetec.G4100.gui.widgets.ActionMenuItem;
import com.taltetec.G4100.gui.widgets.ColorChooserField;
import com.taltetec.G4100.gui.widgets.ComponentPanel;
import com.taltetec.G4100.gui.widgets.GroupedMenu;
import com.taltetec.G4100.gui.widgets.ImageButton;
import com.taltetec.G4100.gui.widgets.PopupMenuPanel;
import com.taltetec.G4100.gui.widgets.SmallActionMenuItem;
import com.taltetec.G4100.gui.widgets.SmallMenu;
import com.taltetec.G4100.gui.widgets.TabbedListPanel;
import com.taltetec.G4100.gui.widgets.WatermarkedPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Builds the browsing and editing view of one section: the code-field toolbar, the record list,
 * filters, parent chooser and report menus. The listeners branch on mode 1 and 3; in mode 1,
 * selection holds the open record with its id at index 0 and its code at index 1.
 */
public class ContextMenu implements DataSource, CloseGuard {
    Semaphore lock = new Semaphore(100);
    AttachmentBaseTable source;
    LongValue selectedId;
    TabbedListPanel panel;
    Vector actions, extras;
    Vector selection;
    protected Vector bindings;
    FilterPanel table;
    public SortableTable selection2;
    AccountChooser controller = null;
    Vector activeFilters = new Vector();
    ImageButton childrenButton = null;
    public int mode = 0;
    boolean deleted = false, readOnly = false;
    PickerField stateModel;
    SelectionPanel extraSequence;
    LongValue lastRecord = null;
    Vector labels = new Vector();
    Vector hints = new Vector();
    Vector extraData = new Vector();
    Vector buttons;
    WatermarkedPanel toolbar;
    QuickEntryDialog eventHandler;
    EmptyFieldMessage integrityChecker;
    FieldChecker duplicateFinder;
    ContextMenu owner = this;
    Vector allItems = new Vector();
    Vector entries = new Vector();
    Vector pending = new Vector();
    LongValue primaryCertificate, endKey, current;
    public boolean active = false;
    Vector columns, certificateEntries;

    /**
     * Opens on the record id cached for this section's link setting.
     */
    public ContextMenu(AttachmentBaseTable source) {
        this(source, (LongValue) ValueCache.getValueOf(ValueCache.getLinkFor((Section) source)));
    }

    public ContextMenu(AttachmentBaseTable source, LongValue selectedId) {
        this.source = source;
        this.selectedId = selectedId;
        columns = ReportBuilder.queryEntriesByType(source);
        certificateEntries = ReportBuilder.queryEntries(source);
        eventHandler = new QuickEntryDialog(source, this);
        integrityChecker = new EmptyFieldMessage(source);
        duplicateFinder = new FieldChecker(source);
        buttons = new Vector();
        // For each colour group of this section, a hidden colour button is added. labels,
        // extraData and hints grow in step with buttons, so index i refers to the same group in
        // all four.
        for (CellStyle2 aux : (Vector<CellStyle2>) ColorGroupRegistry.getGroups())
            if (aux.article.equals(source)) {
                buttons.add(new ColorChooserField(false));
                ((ColorChooserField) buttons.lastElement()).setActionListener(new RowDoubleClickListener(owner, aux));
                ((ColorChooserField) buttons.lastElement()).setColor(aux.textColor);
                ((ColorChooserField) buttons.lastElement()).getLabel().setToolTipText(aux.label);
                labels.add(aux.format);
                extraData.add(aux.variants);
                hints.add(aux.hint);
            }
        Vector aux0 = source.getStates(true);
        stateModel = new PickerField(aux0, true);
        extraSequence = new SelectionPanel(stateModel.getSelected());
        // A change in the extra selection while in mode 3 switches to edit mode before the
        // references are updated.
        extraSequence.addChangeListener((o) -> {
            if (mode == 3) {
                setEditMode(true);
            }
            updateReferences();
        });
        // Rebuilds the extra-sequence tree from the table filter plus the chooser filters. table
        // is assigned further down this constructor, so this listener must not fire before then.
        stateModel.addListener((o) -> {
            Vector aux = new Vector<>(table.getCurrentFilter());
            if (controller != null)
                aux.addAll(controller.getFilters());
            extraSequence.setRoot(stateModel.getSelected(), aux);
            if (mode == 3) {
                aux.addAll(extraSequence.getSelection());
                boolean changed = false;
                // Same length and equal nodes at each index means unchanged. The check depends on
                // order, so the same nodes in a different order count as a change and switch to
                // edit mode.
                if (aux.size() == activeFilters.size()) {
                    int comp = 1;
                    for (int i = 0; i < aux.size(); i++) {
                        if (!((FilterNode) aux.elementAt(i)).equals(activeFilters.elementAt(i))) {
                            comp = 0;
                            break;
                        }
                    }
                    changed = comp == 0;
                } else {
                    changed = true;
                }
                if (changed) {
                    setEditMode(true);
                }
            }
        });
        bindings = new Vector();
        // readOnly controls whether the favorites are opened on entry and is passed to the panel.
        if (!source.editable) {
            readOnly = true;
        }
        CodeField editor = source.getCodeField();
        LabeledFieldPanel field = new LabeledFieldPanel(new FilterCondition(editor), true, owner);
        ((BaseField) field.getFields().firstElement()).addChangeListener(new CodeFieldListener(owner, source, field));
        ((EditableCell) field.getFields().firstElement()).getEditor().popupMenu.insert(new ActionMenuItem(null, Messages.get("aPortaFichas"),
                (o) -> {
                    // Only mode 1 has an open record to store, namely its id at selection index 0.
                    if (mode == 1) {
                        Vector aux = new Vector();
                        aux.add((LongValue) selection.elementAt(0));
                        CardHolder.store(source, aux);
                    }
                }), -1);
        ((EditableCell) field.getFields().firstElement()).getEditor().popupMenu
                .insert(new ActionMenuItem(null, Messages.get("desdePortaFichas"), (o) -> {
                    // Searches only among the ids held for this section. A null result means
                    // nothing was picked, and no record is opened.
                    Vector aux = new Vector();
                    aux.add(new FilterNode(new FilterCondition(source.getIdField()), CardHolder.getIds(source)));
                    ReferenceValue aux2 = AccountSearch.search((CatalogBase) source, aux);
                    if (aux2 != null) {
                        openRecord(aux2.getKey());
                    }
                }), -1);
        ((BaseField) field.getFields().firstElement()).addListener(new CodeSelectionListener(owner, source));
        toolbar = new WatermarkedPanel();
        toolbar.setLayout2(new GridBagLayout());
        // The code field panel's components are replaced by one toolbar row. Column 0 holds the
        // code field, column 1 the children button and column 2 onward the colour buttons. Column
        // 1 is left empty when there is no children button.
        field.getComponents().removeAllElements();
        field.getComponents().add(toolbar);
        toolbar.addChild(((BaseField) field.getFields().firstElement()).getComponent(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        if (source.getCodeField().hasCodes) {
            childrenButton = new ImageButton("comodin.png", ThemeManager.toolbarHeight - 3);
            childrenButton.setBorderWidth(1);
            childrenButton.setTooltip(Messages.get("hijos"));
            childrenButton.addActionListener3((o) -> {
                // Lists the records one level below the open record, limited to the same parent
                // for child tables. It needs an open record, so it only acts in mode 1.
                if (mode == 1) {
                    Vector aux = new Vector(), aux2 = new Vector();
                    aux.add(new FilterCondition(source.getIdField()));
                    aux.add(new FilterCondition(source.getCodeField()));
                    aux.add(new FilterCondition(source.getNameField()));
                    aux2.add(new FilterNode(new FilterCondition(source.getCodeField()), (Value) selection.elementAt(1),
                            13));
                    if (source instanceof BaseTable) {
                        Vector aux3 = new Vector();
                        aux3.add(new FilterCondition(((BaseTable) source).getParentField()));
                        aux3 = DatabaseSession.getInstance().queryRecord(source, aux3, (LongValue) selection.elementAt(0));
                        aux2.add(new FilterNode(new FilterCondition(((BaseTable) source).getParentField()),
                                (Value) aux3.firstElement()));
                    }
                    aux = DatabaseSession.getInstance().query((Section) source, aux, aux2);
                    Vector aux3 = source.getCodeField().levels;
                    // code length of the level right below the selected record
                    int target = 0;
                    // Works out the code length of the level just below the selected record by
                    // adding level lengths until the sum passes the selected code's length. With
                    // levels 2, 2, 3 and selected code "0102" (length 4), the sums are 2, 4 and
                    // then 7, so only rows with 7-character codes are listed. If the selected code
                    // is already as long as all levels together, target ends at that total. Any
                    // exception while adding a level is ignored and the loop goes on.
                    for (int i : (Vector<Integer>) aux3) {
                        try {
                            target += i;
                            if (target > ((Value) selection.elementAt(1)).asText().length()) {
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                    PopupMenuPanel popup = new PopupMenuPanel();
                    for (Vector line : (Vector<Vector>) aux) {
                        if (((Value) line.elementAt(1)).asText().length() == target) {
                            LongValue auxl = (LongValue) line.firstElement();
                            popup.addItem(new ActionMenuItem(null,
                                    "[" + ((Value) line.elementAt(1)).asText() + "] "
                                            + ((Value) line.elementAt(2)).asText(),
                                    (o1) -> openRecord(auxl)));
                        }
                    }
                    if (aux.size() > 0) {
                        popup.showAt(childrenButton, 10, 10);
                    }
                }
            });
            toolbar.addChild(childrenButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
        }
        for (int i = 0; i < buttons.size(); i++) {
            toolbar.addChild((ComponentPanel) buttons.elementAt(i), new GridBagConstraints(i + 2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
            ((ColorChooserField) buttons.elementAt(i)).setVisible2(false);
        }
        // aux is a list of groups, each group a list of rows and each row a list of panels. The
        // code field panel is put into the first row of the first group. The second collector of
        // each pair is used only when the first returns false.
        Vector aux = new Vector();
        Vector aux2 = new Vector();
        aux.add(new Vector());
        ((Vector) aux.firstElement()).add(new Vector());
        ((Vector) ((Vector) aux.firstElement()).firstElement()).add(field);
        Vector aux4 = new Vector<>(), aux5=new Vector<>();
        if (!groupRows(aux, aux2, aux4, aux5)) {
            collectRowValues(aux, aux2, aux4, aux5);
        }
        if (!collectActions(aux4, aux5)) {
            collectLinks(aux4, aux5);
        }
        // allItems ends up as a flat list of every panel from the main groups, the footer rows and
        // the sections.
        for (Iterator i = aux.iterator(); i.hasNext();) {
            for (Vector vector : (Iterable<Vector>) i.next()) {
                allItems.addAll(vector);
            }
        }
        for (Vector vector : (Vector<Vector>) aux2) {
            allItems.addAll(vector);
        }
        for (Iterator i = aux5.iterator(); i.hasNext();) {
            for (Vector vector : (Iterable<Vector>) i.next()) {
                allItems.addAll(vector);
            }
        }
        selection2 = new SortableTable(source, true, (it, c) -> {
            // A negative index means no row was picked. Element 0 of a row is the record id.
            if (it > -1) { // open the selected record
                openRecord((LongValue) selection2.getSelectedRow().elementAt(0));
            }
        }, false);
        selection2.addListener(new ClickHandler(owner));
        selection2.setItemClickHandler(new ItemClickHandler(owner));
        table = new FilterPanel(source, false);
        table.setQuickFilterListener(new popupListeners(owner));
        table.addFocusListener(new refreshListeners(owner));
        // The import entries are the saved imports whose field 2 equals this table's name,
        // followed by built-in entries with ids 0, -1 and, when more than one window is open, -2.
        // icons is kept parallel to actionList.
        Vector vec = new Vector();
        vec.add(new FilterCondition(SavedImportTable.getInstance().getIdField()));
        vec.add(new FilterCondition(SavedImportTable.getInstance().getCodeField()));
        vec.add(new FilterCondition(SavedImportTable.getInstance().getNameField()));
        Vector aux7 = new Vector();
        aux7.add(new FilterNode(new FilterCondition(SavedImportTable.getInstance().getField(2)), new TextValue(source.getTableName())));
        aux7 = DatabaseSession.getInstance().query((Section) SavedImportTable.getInstance(), vec, aux7);
        Vector actionList = new Vector();
        Vector icons = new Vector();
        for (Vector vector : (Vector<Vector>) aux7) {
            actionList.add(new ReferenceValue((LongValue) vector.elementAt(0), (NumericValue) vector.elementAt(1),
                    (TextValue) vector.elementAt(2)));
            icons.add("comodin.png");
        }
        actionList.add(new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(Messages.get("importadorGenerico"))));
        icons.add("importar.png");
        actionList.add(new ReferenceValue(new LongValue(-1L), new NumericValue(0L), new TextValue(Messages.get("INube"))));
        icons.add("nube.png");
        if (Aplicacion.openWindows.size() > 1) {
            actionList.add(new ReferenceValue(new LongValue(-2L), new NumericValue(0L), new TextValue(Messages.get("otraInstalacion"))));
            icons.add("isbue-logo.png");
        }
        ReferenceValue selectedEntry = null;
        // A child table opens with a parent already chosen. For a company parent this is the
        // current company. Otherwise it is the first link setting whose value matches an existing
        // parent record, limited to the current company when the grandparent is the company.
        if (source instanceof BaseTable) {
            if (((BaseTable) source).getParentField().getSource() instanceof AttachmentBaseTable) {
                AttachmentBaseTable father = (AttachmentBaseTable) ((BaseTable) source).getParentField().getSource();
                int type = -1;
                vec = new Vector();
                vec.add(new FilterCondition(father.getIdField()));
                vec.add(new FilterCondition(father.getCodeField()));
                vec.add(new FilterCondition(father.getNameField()));
                Vector aux3 = null;
                if (father.equals(CompanyEntity.getInstance())) {
                    type = 0;
                    selectedEntry = CompanySelector.getCurrent();
                } else {
                    for (int i = 0; i < source.linkSettings.size(); i++) {
                        LongValue settingValue = (LongValue) ValueCache
                                .getValueOf((Setting) source.linkSettings.elementAt(i));
                        Vector filters = new Vector();
                        filters.add(new FilterNode(new FilterCondition(father.getIdField()), settingValue));
                        if (father instanceof BaseTable) {
                            AttachmentBaseTable grandfather = (AttachmentBaseTable) ((BaseTable) father).getParentField().getSource();
                            if (grandfather.equals(CompanyEntity.getInstance())) {
                                if (CompanySelector.getCurrentId() == null) {
                                    Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",
                                            new String[]{grandfather.getLabel(1)}));
                                    // Returning here ends construction before the panel, actions
                                    // and menus are built.
                                    return;
                                }
                                filters.add(new FilterNode(new FilterCondition(((BaseTable) father).getParentField()),
                                        CompanySelector.getCurrentId()));
                            }
                        }
                        aux3 = DatabaseSession.getInstance().query((Section) father, vec, filters);
                        if (aux3.size() > 0) {
                            selectedEntry = new ReferenceValue((LongValue) ((Vector) aux3.firstElement()).elementAt(0),
                                    (NumericValue) ((Vector) aux3.firstElement()).elementAt(1),
                                    (TextValue) ((Vector) aux3.firstElement()).elementAt(2));
                            break;
                        }
                    }
                }
                // Falls back to the first parent record. A row needs id, code and name (at least
                // three values), or construction stops with an error.
                if (selectedEntry == null) {
                    Vector filters = new Vector();
                    if (father instanceof BaseTable) {
                        AttachmentBaseTable grandfather = (AttachmentBaseTable) ((BaseTable) father).getParentField()
                                .getSource();
                        if (grandfather.equals(CompanyEntity.getInstance())) {
                            if (CompanySelector.getCurrentId() == null) {
                                Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",
                                        new String[]{grandfather.getLabel(1)}));
                                return;
                            }
                            filters.add(new FilterNode(new FilterCondition(((BaseTable) father).getParentField()),
                                    CompanySelector.getCurrentId()));
                        }
                    }
                    aux3 = DatabaseSession.getInstance().queryFirst(father, vec, filters);
                    if (aux3 == null || aux3.size() <= 2) {
                        Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes",
                                new String[]{father.getLabel(1)}));
                        return;
                    }
                    selectedEntry = new ReferenceValue((LongValue) aux3.elementAt(0), (NumericValue) aux3.elementAt(1),
                            (TextValue) aux3.elementAt(2));
                    // A company picked this way becomes the current company, so later lookups that
                    // read it agree with this view.
                    if (type == 0) {
                        CompanySelector.setCurrent(selectedEntry);
                    }
                }
            } else {
                // The parent is a plain table. CountryTypes starts on a fixed id, and any other
                // table starts on the id that findId returns for 0.
                TablaBase aux3 = ((TablaBase) ((BaseTable) source).getParentField().getSource());
                if (aux3 instanceof CountryTypes) {
                    selectedEntry = new ReferenceValue(new LongValue(724L), new NumericValue(724L),
                            aux3.getText(new LongValue(724L)));
                } else {
                    long auxId = aux3.findId(new LongValue(0L));
                    selectedEntry = new ReferenceValue(new LongValue(auxId), new NumericValue(auxId),
                            aux3.getText(new LongValue(auxId)));
                }
            }
            // Runs when the parent choice changes. actions is assigned later in the constructor,
            // so this callback relies on not running during construction. It compares table,
            // chooser and extra filters with activeFilters in the same order-sensitive way as the
            // state listener.
            controller = new AccountChooser(((BaseTable) source).getParentField(), selectedEntry, (o) -> {
                table.setChooser(controller);
                panel.setSelection(controller.getSelection());
                if (mode == 3) {
                    Vector filters = new Vector();
                    filters.addAll(table.getCurrentFilter());
                    filters.addAll(controller.getFilters());
                    filters.addAll(extraSequence.getSelection());
                    boolean changed = false;
                    if (filters.size() == activeFilters.size()) {
                        int comp = 1;
                        for (int i = 0; i < filters.size(); i++) {
                            if (!((FilterNode) filters.elementAt(i)).equals(activeFilters.elementAt(i))) {
                                comp = 0;
                                break;
                            }
                        }
                        changed = comp == 0;
                    } else {
                        changed = true;
                    }
                    if (changed) {
                        setEditMode(true);
                    }
                } else if (mode == 1) {
                    if (source instanceof CountedTable) {
                        applyCount((NumericValue) selection.elementAt(1), false);
                    } else {
                        cancel2();
                    }
                }
                for (int i = 0; i < actions.size(); i++) {
                    Field column = ((BaseField) actions.elementAt(i)).getCondition().column;
                    // Lists of kind 2 are reloaded with only the records under the newly chosen
                    // parent. This reads the first chooser filter, so the chooser must have at
                    // least one.
                    if (column instanceof ListField && ((ListField) column).getKind() == 2) {
                        if (actions.elementAt(i) instanceof SearchPanel) {
                            Vector aux3 = new Vector();
                            aux3.add(new FilterNode(new FilterCondition(((BaseTable) ((ListField) column).getSource()).getParentField()),
                                    ((FilterNode) controller.getFilters().firstElement()).value));
                            ((SearchPanel) actions.elementAt(i)).loadRecords(aux3);
                        } else if (actions.elementAt(i) instanceof RecordSearchPanel) {
                            Vector aux3 = new Vector();
                            aux3.add(new FilterNode(new FilterCondition(((BaseTable) ((ListField) column).getSource()).getParentField()),
                                    ((FilterNode) controller.getFilters().firstElement()).value));
                            ((RecordSearchPanel) actions.elementAt(i)).loadRecords(aux3);
                        }
                    }
                }
            });
            table.setChooser(controller);
            panel = new TabbedListPanel(owner, aux, selection2.getComponent(), table.getPanel(), controller.getComponent(), actionList, icons,
                    ((BaseTable) source).getParentField().getTitle(), selectedEntry,
                    ((BaseTable) source).getParentField().getSource().getIcon(), readOnly,
                    stateModel.getContainer(), extraSequence.getPanel(), source.getOptions());
        } else {
            panel = new TabbedListPanel(owner, aux, selection2.getComponent(), table.getPanel(), null, actionList, icons,
                    null, null, null, readOnly,
                    stateModel.getContainer(), extraSequence.getPanel(), source.getOptions());
        }
        // open(0) returns a count. The favorites bar is shown on entry only when the setting is on
        // and that count is above zero.
        if (readOnly) {
            int favorites = open(0);
            if ((Boolean) ValueCache.getSetting("barra_favoritos_visible_al_entrar").getValue() && favorites > 0) {
                showFavorites();
            }
        }
        buildTableButtons();
        // Footer rows are also appended to the last group of aux so that the field scan below
        // includes them.
        if (aux2.size() > 0) {
            panel.setFooter(aux2);
            for (Vector line : (Vector<Vector>) aux2) {
                ((Vector) aux.lastElement()).add(line);
            }
        }
        for (int i = 0; i < aux4.size() && i < aux5.size(); i++) {
            int index = panel.addSection((Vector) aux5.elementAt(i), (String) aux4.elementAt(i));
            // A section counts as non-empty when any panel in any of its rows has at least one
            // field. Only non-empty sections are kept in entries, together with their tab index.
            boolean empty = true;
            for (int j = 0; j < ((Vector) aux5.elementAt(i)).size(); j++) {
                ((Vector) aux.lastElement()).add((Vector) ((Vector) aux5.elementAt(i)).elementAt(j));
                for (int k = 0; k < ((Vector) ((Vector) aux5.elementAt(i)).elementAt(j)).size(); k++) {
                    if (((BasePanel) ((Vector) ((Vector) aux5.elementAt(i)).elementAt(j)).elementAt(k))
                            .getFields().size() > 0) {
                        empty = false;
                        break;
                    }
                }
            }
            if (!empty) {
                ResultHolder tmp = new ResultHolder();
                tmp.lines = (Vector) aux5.elementAt(i);
                tmp.index = index;
                entries.add(tmp);
            }
        }
        // extras starts with the id condition, so extras[n + 1] always belongs to actions[n]. Only
        // fields that have a condition are collected. The scan walks every group, row, panel and
        // field of aux, so footer and section rows must already be added to aux before this loop.
        actions = new Vector();
        extras = new Vector();
        extras.add(new FilterCondition(source.getIdField()));
        for (int i = 0; i < aux.size(); i++) {
            for (int j = 0; j < ((Vector) aux.elementAt(i)).size(); j++) {
                for (int k = 0; k < ((Vector) ((Vector) aux.elementAt(i)).elementAt(j)).size(); k++) {
                    for (int l = 0; l < ((BasePanel) ((Vector) ((Vector) aux.elementAt(i)).elementAt(j))
                            .elementAt(k)).getFields().size(); l++) {
                        if (((BaseField) ((BasePanel) ((Vector) ((Vector) aux.elementAt(i)).elementAt(j)).elementAt(k))
                                .getFields().elementAt(l)).getCondition() != null) {
                            actions.add((BaseField) ((BasePanel) ((Vector) ((Vector) aux.elementAt(i)).elementAt(j)).elementAt(k))
                                    .getFields().elementAt(l));
                            extras.add(((BaseField) actions.lastElement()).getCondition());
                            // The sum is zero only for the first field of the first panel of the
                            // first row, which is the code field, so every other field gets the
                            // focus handler.
                            if (i + j + k + l > 0) {
                                ((BaseField) actions.lastElement()).addListener(new FocusGainHandler(owner));
                            }
                        }
                    }
                }
            }
        }
        // Bindings are refreshed and the view is reset only after actions and extras are complete.
        refreshBindings();
        cancel2();
        Vector aux6 = source.getLinks();
        Vector aux13 = null;
        if (FeatureFlags.distributionsEnabled) {
            getMenuBar().reportsMenu.add(new SmallActionMenuItem(IconLoader.load("informes.png", ThemeManager.largeSpacing,
                    ThemeManager.largeSpacing), Messages.format("distribucionDe1", new String[]{getSection().getTitle()}), (o) -> {
                refreshView();
            }));
            Vector aux14 = new Vector();
            for (FilterColumn auxCol : (Vector<FilterColumn>) aux6) {
                aux14.add(new ActionMenuItem(null, Messages.format("distribucionDe1", new String[]{auxCol.title}),
                        (o) -> MenuActions.showEntityDetail(auxCol.key.getTable(), auxCol.key)));
            }
            if (aux14.size() > 0) {
                SmallMenu allMenu = new SmallMenu(IconLoader.load("informes.png", ThemeManager.largeSpacing,
                        ThemeManager.largeSpacing), Messages.format("distribucionesPor1", new String[]{getSection().getLabel(1)}));
                getMenuBar().reportsMenu.add(allMenu);
                for (ActionMenuItem item : (Vector<ActionMenuItem>) aux14) {
                    allMenu.add(item);
                }
            }
            // Saved distributions of this section or of sections linked to it
            Vector aux12 = new Vector();
            // The order of these columns sets the positions in each result row: 0 is the table
            // name matched against section names, 1 and 2 are column references, 3 is the menu
            // text and 4 is the id passed to the report.
            vec = new Vector();
            vec.add(new FilterCondition(SavedDistributionTable.getInstance().getField(1)));
            vec.add(new FilterCondition(SavedDistributionTable.getInstance().getField(2)));
            vec.add(new FilterCondition(SavedDistributionTable.getInstance().getField(3)));
            vec.add(new FilterCondition(SavedDistributionTable.getInstance().getField(0)));
            vec.add(new FilterCondition(SavedDistributionTable.getInstance().getIdField()));
            aux13 = DatabaseSession.getInstance().query((Section) SavedDistributionTable.getInstance(), vec,
                    new Vector());
            // Each saved distribution is matched to a loaded section by table name. Rows whose
            // table matches no section are skipped.
            for (Vector line : (Vector<Vector>) aux13) {
                Section linked = null;
                for (Section col : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections()) {
                    if (col != null && col.getTableName().equals(((Value) line.firstElement()).asText())) {
                        linked = col;
                        break;
                    }
                }
                if (linked != null) {
                    if (linked.equals(getSection())) {
                        // distributions saved in this section
                        aux12.add(new ActionMenuItem(null, ((Value) line.elementAt(3)).asText(),
                                (o) -> MenuActions.showTransactionReport((LongValue) line.elementAt(4))));
                    } else if (((Value) line.elementAt(1)).asText().length() > 0) {
                        FilterCondition condition = new FilterCondition(linked, (TextValue) line.elementAt(1));
                        // distributions saved elsewhere whose column links to this section
                        if (condition.column instanceof ListField && ((ListField) condition.column).getSource().equals(getSection())) {
                            aux12.add(new ActionMenuItem(null, ((Value) line.elementAt(3)).asText(),
                                    (o) -> MenuActions.showTransactionReport((LongValue) line.elementAt(4))));
                        }
                    } else if (((Value) line.elementAt(2)).asText().length() > 0) {
                        FilterCondition condition = new FilterCondition(linked, (TextValue) line.elementAt(2));
                        // distributions saved elsewhere whose column links to this section
                        if (condition.column instanceof ListField && ((ListField) condition.column).getSource().equals(getSection())) {
                            aux12.add(new ActionMenuItem(null, ((Value) line.elementAt(3)).asText(),
                                    (o) -> MenuActions.showTransactionReport((LongValue) line.elementAt(4))));
                        }
                    }
                }
            }
            if (aux12.size() > 0) {
                SmallMenu savedMenu = new SmallMenu(
                        IconLoader.load("informes.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
                        Messages.get("distribucionesGuardadas"));
                getMenuBar().reportsMenu.add(savedMenu);
                for (ActionMenuItem item : (Vector<ActionMenuItem>) aux12) {
                    savedMenu.add(item);
                }
            }
        }
        // Builds one submenu per visible link column that points from another section to this one.
        // Links from this section to itself are skipped.
        Vector templates = ReportTemplateRegistry.getTemplates();
        Vector aux8 = new Vector();
        for (int i = 0; i < aux6.size(); i++) {
            if (!((FilterColumn) aux6.elementAt(i)).hidden && !((FilterColumn) aux6.elementAt(i)).excluded) {
                Section linkedSection = ((FilterColumn) aux6.elementAt(i)).section;
                if (linkedSection.equals(getSection()))
                    continue;
                ListField refField = ((FilterColumn) aux6.elementAt(i)).key;
                GroupedMenu menu1 = new GroupedMenu(
                        IconLoader.load(linkedSection.getIcon(), ThemeManager.toolbarHeight, ThemeManager.toolbarHeight),
                        ((FilterColumn) aux6.elementAt(i)).title);
                int added = 0;
                for (ArticleLine auxLine : (Vector<ArticleLine>) templates) {
                    if (auxLine.article.equals(linkedSection)) {
                        Vector templateLines = auxLine.lines;
                        LongValue reportId = auxLine.articleId;
                        // shown means a template line already filters on the link column with a
                        // non-empty value. Such templates are left out because the link filter is
                        // added here when the report runs.
                        boolean shown = false;
                        for (Vector line : (Vector<Vector>) templateLines) {
                            if (new FilterCondition(linkedSection, (TextValue) line.firstElement())
                                    .equals(new FilterCondition(((FilterColumn) aux6.elementAt(i)).key))) {
                                if (!((Value) line.elementAt(1)).asText().isEmpty()) {
                                    shown = true;
                                    break;
                                }
                            }
                        }
                        if (!shown) {
                            added++;
                            menu1.add(new ActionMenuItem(null, auxLine.code, (o) -> {
                                FilterPanel filterPanel = new FilterPanel(linkedSection, false, null, true);
                                filterPanel.load(templateLines);
                                Vector filters = filterPanel.getCurrentFilter();
                                // In mode 1 the link column is filtered by the code at selection
                                // index 1.
                                if (mode == 1) {
                                    filters.add(new FilterNode(new FilterCondition(refField),
                                            new TextValue(((Value) selection.elementAt(1)).asText()), 5));
                                    MenuActions.showReport(linkedSection, filters, reportId);
                                } else if (mode == 3) {
                                    // Mode 3 filters by the codes of the rows selected in the
                                    // list.
                                    Vector ids = selection2.getSelectedIds();
                                    if (!ids.isEmpty()) {
                                        Vector codeColumns = new Vector();
                                        codeColumns.add(new FilterCondition(getSection().getCodeField()));
                                        Vector idFilter = new Vector();
                                        idFilter.add(new FilterNode(new FilterCondition(getSection().getIdField()), ids));
                                        Vector codes = DatabaseSession.getInstance().query((Section) getSection(),
                                                codeColumns, idFilter);
                                        StringBuilder auxBuilder = new StringBuilder();
                                        for (Vector line : (Vector<Vector>) codes) {
                                            auxBuilder.append(((Value) line.firstElement()).asText()).append(", ");
                                        }
                                        String tmp = auxBuilder.toString();
                                        // Joins the codes of the selected records and drops the
                                        // trailing ", ". Codes "01" and "02" give "01, 02". If no
                                        // ids are selected, the report opens with only the
                                        // template filters.
                                        tmp = tmp.substring(0, tmp.length() - 2);
                                        filters.add(new FilterNode(new FilterCondition(refField), new TextValue(tmp), 5));
                                    }
                                    MenuActions.showReport(linkedSection, filters, reportId);
                                } else {
                                    MenuActions.showReport(linkedSection, filters, reportId);
                                }
                            }));
                        }
                    }
                }
                // aux13 is null when distributions are disabled, so only templates are offered
                // then.
                if (aux13 != null)
                    for (Vector line : (Vector<Vector>) aux13) {
                        Section aux15 = null;
                        for (Section col : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections()) {
                            if (col != null && col.getTableName().equals(((Value) line.firstElement()).asText())) {
                                aux15 = col;
                                break;
                            }
                        }
                        // Saved distributions of the linked section are offered only when their
                        // stored column does not reference the link column. The same order of
                        // checks applies: position 1 first, and position 2 only when position 1 is
                        // empty.
                        if (aux15 != null && aux15.equals(linkedSection)) {
                            boolean shown = false;
                            if (((Value) line.elementAt(1)).asText().length() > 0) {
                                if (new FilterCondition(aux15, (TextValue) line.elementAt(1)).references(refField)) {
                                    shown = true;
                                }
                            } else if (((Value) line.elementAt(2)).asText().length() > 0) {
                                if (new FilterCondition(aux15, (TextValue) line.elementAt(2)).references(refField)) {
                                    shown = true;
                                }
                            }
                            if (!shown) {
                                added++;
                                menu1.add(new ActionMenuItem(null, ((Value) line.elementAt(3)).asText(), (e) -> {
                                    if (mode == 1) {
                                        Vector filter = new Vector();
                                        filter.add(new FilterNode(new FilterCondition(refField),
                                                new TextValue(((Value) selection.elementAt(1)).asText()), 5));
                                        MenuActions.showTransactionReportFiltered((LongValue) line.elementAt(4),
                                                null, filter);
                                    } else if (mode == 3) {
                                        Vector ids = selection2.getSelectedIds();
                                        // With nothing selected, the distribution opens without
                                        // the link filter.
                                        if (ids.isEmpty()) {
                                            MenuActions.showTransactionReport((LongValue) line.elementAt(4));
                                        } else {
                                            Vector codeColumns = new Vector();
                                            codeColumns.add(new FilterCondition(getSection().getCodeField()));
                                            Vector idFilter = new Vector();
                                            idFilter.add(new FilterNode(new FilterCondition(getSection().getIdField()), ids));
                                            Vector codes = DatabaseSession.getInstance().query((Section) getSection(),
                                                    codeColumns, idFilter);
                                            StringBuilder auxBuilder = new StringBuilder();
                                            for (Vector line1 : (Vector<Vector>) codes) {
                                                auxBuilder.append(((Value) line1.firstElement()).asText()).append(", ");
                                            }
                                            String tmp = auxBuilder.toString();
                                            // Same join as the template reports: codes "01" and
                                            // "02" give "01, 02".
                                            tmp = tmp.substring(0, tmp.length() - 2);
                                            Vector filter = new Vector();
                                            filter.add(new FilterNode(new FilterCondition(refField), new TextValue(tmp), 5));
                                            MenuActions.showTransactionReportFiltered((LongValue) line.elementAt(4),
                                                    null, filter);
                                        }
                                    } else {
                                        MenuActions.showTransactionReport((LongValue) line.elementAt(4));
                                    }
                                }));
                            }
                        }
                    }
                // Link columns with no template and no distribution get no submenu.
                if (added > 0)
                    aux8.add(menu1);
            }
        }
        if (aux8.size() > 0) {
            SmallMenu menu1 = new SmallMenu(IconLoader.load("informes-avanzados.png", ThemeManager.largeSpacing,
                    ThemeManager.largeSpacing), Messages.get("informesPersonalizados"));
            getMenuBar().reportsMenu.add(menu1);
            for (GroupedMenu item : (Vector<GroupedMenu>) aux8) {
                menu1.add(item);
            }
        }
        updateReferences();
        // Add filter option to each field's context menu
        for (BaseField field2 : (Vector<BaseField>) actions) {
            // Adds the field's current value as a filter on the list, using the field's own
            // condition, and refreshes the references.
            ActionListener filterAction = (o) -> {
                Vector filters = new Vector();
                filters.add(new FilterNode(field2.getCondition(), field2.getValue()));
                table.addFilters(filters);
                updateReferences();
            };
            if (field2 instanceof BaseTextField) {
                ((BaseTextField) field2).getEditor().popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof SearchPanel) {
                ((SearchPanel) field2).editor.popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof RecordSearchPanel) {
                ((RecordSearchPanel) field2).editor.popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof CodeSearchPanel) {
                ((CodeSearchPanel) field2).editor.popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -1);
            } else if (field2 instanceof TextInputPanel) {
                ((TextInputPanel) field2).editor.popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof GroupedCodeField) {
                ((GroupedCodeField) field2).editor.popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof RadioField) {
                ((RadioField) field2).popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            } else if (field2 instanceof HelpableTextField) {
                ((HelpableTextField) field2).popupMenu
                        .insert(new ActionMenuItem(null, Messages.get("filtrar"), filterAction), -2);
            }
            // if configured add history option
            if (source.tracksChanges) {
                // History items are added only for audited columns in sections that track changes.
                // They act only in mode 1, using the open record id at selection index 0.
                if (field2.getCondition() != null && field2.getCondition().column.isAudited()) {
                    ActionListener changesAction = (o) -> {
                        if (mode == 1) {
                            ChangeHistoryPanel.showChanges(source,
                                    (LongValue) selection.elementAt(0), field2.getCondition());
                        }
                    };
                    if (field2 instanceof BaseTextField) {
                        ((BaseTextField) field2).getEditor().popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof SearchPanel) {
                        ((SearchPanel) field2).editor.popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof RecordSearchPanel) {
                        ((RecordSearchPanel) field2).editor.popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof CodeSearchPanel) {
                        ((CodeSearchPanel) field2).editor.popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -1);
                    } else if (field2 instanceof TextInputPanel) {
                        ((TextInputPanel) field2).editor.popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof GroupedCodeField) {
                        ((GroupedCodeField) field2).editor.popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof RadioField) {
                        ((RadioField) field2).popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    } else if (field2 instanceof HelpableTextField) {
                        ((HelpableTextField) field2).popupMenu.insert(
                                new ActionMenuItem(null, Messages.get("cambios"), changesAction), -2);
                    }
                }
            }
        }
        // controller is set only for BaseTable sources, so the cast after it holds. When the
        // parent section uses selection mode 1, the parent chooser and the parent menu item are
        // disabled.
        if (controller != null && ((BaseTable) source).getParentField().getSource() instanceof AttachmentBaseTable
                && ((AttachmentBaseTable) ((BaseTable) source).getParentField().getSource()).getSelectionMode() == 1) {
            controller.getComponent().setEnabled(false);
            getMenuBar().parentItem.setEnabled(false);
        }
        primaryCertificate = (LongValue) ValueCache.getValueOf(ValueCache.getFormFor(source));
        endKey = (LongValue) ValueCache.getValueOf(ValueCache.getPanelFor(source));
        current = (LongValue) ValueCache.getValueOf(ValueCache.getDialogFor(source));
        // The dialog item and the form are enabled only when their cached values are non-empty.
        getMenuBar().dialogItem.setEnabled(!current.isEmpty());
        getMenuBar().setFormEnabled(!primaryCertificate.isEmpty());
        // The refresh key binding exists only when a form value is cached for this section, in
        // line with setFormEnabled above.
        if (!primaryCertificate.isEmpty()) {
            RefreshAction action = new RefreshAction(owner);
            String key = "ctrl F12";
            KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
            // WHEN_IN_FOCUSED_WINDOW makes ctrl F12 work anywhere in the window, not only when the
            // panel has focus. The same string is the key in both the input map and the action
            // map.
            getPanel().getComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
            getPanel().getComponent().getActionMap().put(key, action);
        }
    }

}
