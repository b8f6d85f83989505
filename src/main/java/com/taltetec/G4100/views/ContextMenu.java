package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.a.accountdigits.EmptyFieldMessage;
import com.taltetec.G4100.a.accountdigits.FieldChecker;
import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.model.CellStyle2;
import com.taltetec.G4100.model.ColorGroupRegistry;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.ui.field.GroupedCodeField;
import com.taltetec.G4100.ui.field.HelpableTextField;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.ui.field.SearchPanel;
import com.taltetec.G4100.ui.field.TextInputPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.history.ChangeHistoryPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.core.sections.CountedTable;
import com.taltetec.G4100.tables.CountryTypes;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ColorChooserField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.GroupedMenu;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.SmallMenu;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.ui.panels.ImagePanel;
import java.util.HashMap;
import javax.swing.SortOrder;
import com.taltetec.G4100.editor.ArticleEditor;
import com.taltetec.G4100.editor.CellEditor;
import com.taltetec.G4100.editor.ConversationPanel;
import com.taltetec.G4100.editor.JournalEntryPanel;
import com.taltetec.G4100.editor.LineEditor;
import com.taltetec.G4100.editor.LineEditor2;
import com.taltetec.G4100.editor.LineItemsController;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.editor.MessageComposerPanel;
import com.taltetec.G4100.editor.PurchaseLineEditor;
import com.taltetec.G4100.editor.SaleLineEditor;
import com.taltetec.G4100.editor.SalesLineEditor;
import com.taltetec.G4100.editor.SalesLineEditor2;
import com.taltetec.G4100.editor.SalesLineEditor3;
import com.taltetec.G4100.editor.SignatureEditor;
import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.CertificatesTable;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.IncidentContactTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.IncidentObservationTable;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.InterventionLines;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.OpenTabTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.tables.TransportistaTable;
import java.util.HashSet;
import com.taltetec.G4100.tables.AbstractVatBreakdownTable;
import com.taltetec.G4100.tables.ArchivedDocumentBreakdownDef;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.editor.LineEditor3;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.pagedmenu.MenuItem;
import com.taltetec.G4100.pagedmenu.PagedMenu;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.search.SearchDialog;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.a.accountdigits.AccountCodeShifter;
import com.taltetec.G4100.a.accountdigits.ItemMerger;
import com.taltetec.G4100.a.accountdigits.TableSelector;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import java.awt.Color;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.sync.BatchProcessor;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.dialog.EmissionDialog;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.element.ElementSpec;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import java.io.File;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.compile.SelectionPanel;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.InvoiceTypes;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import com.taltetec.G4100.report.RemoteExporter;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.ui.panels.MainToolbar;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.forms.panels.PairFormPanel;
import com.taltetec.G4100.tables.UnionIncidencias;
import java.awt.Component;
import com.taltetec.G4100.dialog.EmissionDialog;
import com.taltetec.G4100.dialog.SectionChecks;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.forms.panels.AddressPanel;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.compile.SelectionPanel;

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
    Vector<BaseField> actions;
    Vector extras;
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
    QuickEntryDialog entryDialog;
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
        this.selectedId = amount = selectedId;
        columns = ReportBuilder.queryEntriesByType(source);
        certificateEntries = ReportBuilder.queryEntries(source);
        entryDialog = new QuickEntryDialog(source, this);
        integrityChecker = new EmptyFieldMessage(source);
        duplicateFinder = new FieldChecker(source);
        buttons = new Vector();
        // For each colour group of this section, a hidden colour button is added. labels,
        // extraData and hints grow in step with buttons, so index i refers to the same group in
        // all four.
        for (CellStyle2 aux : (Vector<CellStyle2>) ColorGroupRegistry.getGroups())
            if (aux.article.equals(source)) {
                buttons.add(new ColorChooserField(false));
                ((ColorChooserField) buttons.lastElement()).addMouseListener2(new RowDoubleClickListener(owner, aux));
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
                        OrganizerCache.addToCache(source, aux);
                    }
                }), -1);
        ((EditableCell) field.getFields().firstElement()).getEditor().popupMenu
                .insert(new ActionMenuItem(null, Messages.get("desdePortaFichas"), (o) -> {
                    // Searches only among the ids held for this section. A null result means
                    // nothing was picked, and no record is opened.
                    Vector aux = new Vector();
                    aux.add(new FilterNode(new FilterCondition(source.getIdField()), OrganizerCache.getCached(source)));
                    ReferenceValue aux2 = AccountSearch.search((CatalogBase) source, aux);
                    if (aux2 != null) {
                        openRecord(aux2.getKey());
                    }
                }), -1);
        ((BaseField) field.getFields().firstElement()).addKeyListener(new CodeSelectionListener(owner, source));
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
        table.setQuickFilterListener(new FilterChangeListener(owner));
        table.addFocusListener(new FilterChangeListener(owner));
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
                    selectedEntry = CompanySelector.getGlobalInstallation();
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
                        CompanySelector.setGlobalInstallation(selectedEntry);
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
            chooser = columnNames = controller = new AccountChooser(((BaseTable) source).getParentField(), selectedEntry, (o) -> {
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
                    Field column = actions.elementAt(i).getCondition().column;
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
        // buildFilterButtons(0) returns a count. The favorites bar is shown on entry only when the setting is on
        // and that count is above zero.
        if (readOnly) {
            int favorites = buildFilterButtons(0);
            if ((Boolean) ValueCache.getSetting("barra_favoritos_visible_al_entrar").getValue() && favorites > 0) {
                showFavorites();
            }
        }
        buildTableViewButtons();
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
                            extras.add(actions.lastElement().getCondition());
                            // The sum is zero only for the first field of the first panel of the
                            // first row, which is the code field, so every other field gets the
                            // focus handler.
                            if (i + j + k + l > 0) {
                                actions.lastElement().addFocusListener(new FocusGainHandler(owner));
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
        if (RolePermissions.distributions) {
            getMenuBar().reportsMenu.add(new SmallActionMenuItem(IconLoader.load("informes.png", ThemeManager.largeSpacing,
                    ThemeManager.largeSpacing), Messages.format("distribucionDe1", new String[]{getSection().getTitle()}), (o) -> {
                refreshView();
            }));
            Vector aux14 = new Vector();
            for (FilterColumn auxCol : (Vector<FilterColumn>) aux6) {
                aux14.add(new ActionMenuItem(null, Messages.format("distribucionDe1", new String[]{auxCol.title}),
                        (o) -> MenuActions.showDistributionReportWith(auxCol.table, auxCol.key)));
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
                    if (col != null && col.getCaption().equals(((Value) line.firstElement()).asText())) {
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
        Vector templates = EntryRegistry.getEntries();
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
                            if (col != null && col.getCaption().equals(((Value) line.firstElement()).asText())) {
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
        for (BaseField field2 : actions) {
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
            if (source.visible) {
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
	/** Table whose query is loaded from the chosen buttons. */
	public SortableTable sortableTable;

	/** Key of the table lines configuration read in {@link #groupRows(Vector,Vector,Vector,Vector)}: the record view (selectedId). */
	LongValue amount;

	Semaphore jobSlots = new Semaphore(100);

	/** Account selection component. */
	AccountChooser chooser=null;

	private int buildFilterButtons(int showCompactForm) {
		panel.topBar.clear();
		ImagePanel fb;
		fb = new ImagePanel(IconLoader.load("filtro.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing,ThemeManager.lightTheme,ThemeManager.highlightColor));
		fb.addMouseListener2(new FilterButtonAction(this,fb));
		panel.topBar.add(fb);
		int rv=0;

		// con 2 solo se muestran las entradas visibles
		if (showCompactForm==0) {
			// Starting with 0, the mode becomes 2 as soon as one visible entry exists for source,
			// so only visible entries get buttons. Any other non-2 value shows every entry of
			// source.
			for (ArticleLine element : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
				if (element.article.equals(this.source) &&
						element.visible) {
						showCompactForm=2;
						break;
				}
			}
		}
		// se elige un formulario para el article que esta cargado
		for (ArticleLine element : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
			if (element.article.equals(this.source) &&
					(showCompactForm!=2 || element.visible)) {
					ImageButton fb2= new ImageButton(element.code,element.image);
					fb2.setTooltip(element.name);
					fb2.addActionListener3(e -> {
						if (source instanceof BaseTable) {
							boolean rb=false;
							// si se ha filtrado por la columna, se deshabilita el switch de cuenta
							for (int q=0;q<element.lines.size();q++) {
								if (!((Value)((Vector)element.lines.elementAt(q)).elementAt(0)).asText().isEmpty()) {
									if (new FilterCondition(this.source,(TextValue)((Vector)element.lines.elementAt(q)).elementAt(0)).
											equals(new FilterCondition(((BaseTable)source).getTablaColumn())) &&
											!((Value)((Vector)element.lines.elementAt(q)).elementAt(1)).asText().isEmpty()) {
										rb=true;
										break;
									}
								}
							}
							chooser.setEnabled(!rb);
						}
						this.table.loadRows(element.lines);
						// An article id of 0 or less means the entry has no stored query, so the
						// previous query is cleared rather than kept.
						if (element.articleId!=null && element.articleId.getValue5()>0) {
							this.selection2.loadQuery(element.articleId);
						}
						else {
							selection2.query=null;
						}
						if (element.active) {
							this.setFilterVisible(true);
						}
						else {
							table.setEnabled(true);
						}
						// Mode 3 keeps the view out of edit mode whatever button is pressed.
						if (mode!=3) {
							setEditMode(true);
						}
					});
					fb2.addMouseListener2(new FilterItemAction(this,element,showCompactForm,fb2));
					panel.topBar.add(fb2);
					rv++;
			}
		}
		// añade limpiar
		if (rv>0) {
			ImageButton clearButton = new ImageButton("limpiar.png", ThemeManager.smallSpacing);
			clearButton.setTooltip(Messages.get("limpiar"));
			clearButton.addActionListener3(e->{
				table.removeCurrentGroup();
			});
			panel.topBar.separate();
			panel.topBar.add(clearButton);
		}
		panel.topBar.getComponent().updateUI();
		return rv;
	}

	void buildTableViewButtons() {
		panel.messageLabel.clear();
		ImagePanel fb = new ImagePanel(IconLoader.load("tabla.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing,ThemeManager.lightTheme,ThemeManager.highlightColor));
		panel.messageLabel.add(fb);
		Vector colp2 = new Vector<>();
		colp2.add(new FilterCondition(TableView.getInstance().getPrimaryField()));
		colp2.add(new FilterCondition(TableView.getInstance().getField(1)));
		colp2.add(new FilterCondition(TableView.getInstance().getField(5)));
		Vector valp2 = new Vector<>();
		// Only entries of the current source are listed, ascending by their code (as TablePanel lists them). Each row
		// gives id, label and tooltip at positions 0, 1 and 2.
		valp2.add(new FilterNode(new FilterCondition(TableView.getInstance().getField(0)),new LongValue(this.source.id)));
		// entradas de la tabla en orden ascendente
		for (Vector element : (Vector<Vector>) DatabaseSession.getInstance().queryFirstSorted(TableView.getInstance(), colp2,valp2,0,new FilterCondition(TableView.getInstance().getAuxiliaryField()),SortOrder.ASCENDING)) {
			ImageButton fb2 = new ImageButton(((Value)element.elementAt(1)).asText());
			fb2.setTooltip(((Value)element.elementAt(2)).asText());
			fb2.addActionListener3(e -> {
					// Position 0 holds the id as a LongValue; loadQuery receives it directly.
					this.selection2.loadQuery(((LongValue)element.elementAt(0)));
					if (mode!=3) {
						setEditMode(true);
					}
			});
			fb2.addMouseListener2(new ContextMenuListener2(this,fb2,element));
			panel.messageLabel.add(fb2);
		}
		panel.messageLabel.getComponent().updateUI();
	}

	/**
	 * Shows the favourites bar (the stored-filter buttons buildFilterButtons put in the top bar).
	 */
	public void showFavorites() {
		if (panel.topBar!=null) {
			panel.topBar.setVisible(true);
			panel.getBody().updateUI();
		}
	}

	public void toggleFilterPanel() {
		// The bars may be null before they are built, so toggling is skipped then.
		if (panel.topBar!=null) {
			panel.topBar.setVisible(!panel.topBar.isVisible());
			panel.getBody().updateUI();
		}
	}

	public void toggleTablePanel() {
		if (panel.messageLabel!=null) {
		panel.messageLabel.setVisible(!panel.messageLabel.isVisible());
		panel.getBody().updateUI();
		}
	}

	/**
	 * Sorts the elements of the configured table lines into groups and subgroups.
	 * @param vsub Groups of the form, each made of subgroups of elements.
	 * @param vgroup Group that receives the elements labelled only with "@".
	 * @param vsuba Names of the labelled subgroups.
	 * @param vsubg Labelled subgroups made up of elements.
	 * @return false if there is no table lines configuration
	 */
	protected boolean groupRows(Vector vsub,Vector vgroup,Vector vsuba,Vector vsubg) {
		// parte de configuracion desde la tabla
		if (this.amount.getValue5()>0) {
			Vector colp = new Vector<>();
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(1)));
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(7)));
			colp.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(8)));

			Vector valp2 = new Vector<>();
			valp2.add(new FilterNode(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(0)),this.amount));

			Vector sortColumns = new Vector<>();
			sortColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(7)));
			sortColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(8)));
			sortColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getField(9)));
			sortColumns.add(new FilterCondition(VistaTablaLineas.getVistaTablaLineas().getPrimaryField()));

			Vector direccionp=new Vector();
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			direccionp.add(SortOrder.ASCENDING);
			Vector elvp = DatabaseSession.getInstance().queryWithLists(VistaTablaLineas.getVistaTablaLineas(), colp, valp2,0,sortColumns,direccionp,false,false);

			HashMap labels = new HashMap<>();
			HashMap hvsub = new HashMap<>();
			// Se registra el grupo superior (primera columna) con la clave vacia
			labels.put("", (Vector) vsub.firstElement());
			hvsub.put("", new HashMap());
			((HashMap) hvsub.get("")).put(0, (Vector) ((Vector)vsub.firstElement()).firstElement());
			// Se recorren las filas; se ignoran las columnas de id, de codigo y la propia columna de la tabla
			Vector el;
			for (int q=0;q<elvp.size();q++) {
				el = (Vector) elvp.elementAt(q);
				// Column 0 of each row names a column of source. Rows whose name resolves to no
				// column are skipped.
				FilterCondition elcmp = new FilterCondition(this.source, ((TextValue) el.get(0)));
				if (elcmp.column != null) {
					// Columns flagged by hasRequiredColumn, id and code columns, and the table's
					// own column never become form elements.
					if (!elcmp.hasRequiredColumn() &&
							!(elcmp.column instanceof IdField) &&
							!(elcmp.column instanceof CodeField) &&
							!(this.source instanceof BaseTable &&
									elcmp.column==((BaseTable)this.source).getTablaColumn())) {
						String gr = ((Value) el.get(1)).asText();
						int element = (Integer)((Value)el.get(2)).getValue();

						((Vector)((HashMap) hvsub.computeIfAbsent(gr, k -> {
							HashMap zi = new HashMap();
							if (!gr.startsWith("@")) {
								// Crea un grupo inicial si no existe ningun grupo
								if (hvsub.isEmpty()) {
									labels.put(gr,vsub.firstElement());
									zi.put(element, (Vector) ((Vector) vsub.firstElement()).firstElement());
								} else {
									// nuevo grupo
									Vector w1 = new Vector<>();
									vsub.add(w1);
									labels.put(gr, w1);
								}
						} else {
							// Traduce la id si corresponde a una etiqueta de grupo
							if (gr.length() == 1) {
								labels.put(gr, vgroup);
							} else {
								String labelnombre = gr.substring(1);
								if (gr.length() > 2) {
									// Exactly two digits after "@" are stripped from the name, so
									// "@05Prices" is listed as "Prices" and "@Extra" as "Extra".
									boolean hasNumber = gr.substring(1, 3).matches("\\d{2,2}");
									if (hasNumber) {
										labelnombre = gr.substring(3);
									}
								}
								Vector w1 = new Vector();
								vsuba.add(labelnombre);
								vsubg.add(w1);
								labels.put(gr, w1);
							}
						}
						return zi;
						})).computeIfAbsent(element,k->{
							Vector avl = new Vector();
							((Vector)labels.get(gr)).add(avl);
							return avl;
						})).add(buildElement(elcmp));
					}
				}
			}
				// Returns true whenever a configuration key is set, even if the query gives no
				// rows.
				return true;
		}
		return false;
	}

	/**
	 * Groups the fields of {@link #source} that are not hidden.
	 * @param vpreg Groups of the form; its first group receives the general fields
	 * @param vpregft Not used here
	 * @param vpregfila Names of the text field subgroups
	 * @param vpregcol Subgroups, one per text field
	 */
	protected void collectRowValues(Vector vpreg, Vector vpregft, Vector vpregfila, Vector vpregcol) {
		for (int i=0;i<this.source.getFields().size();i++) {
			// For a BaseTable, field 0 is left out; every other source keeps all its fields.
			if (!(this.source instanceof BaseTable) ||
					i!=0){
					   // Hidden fields are always skipped. Text fields get their own named
					   // subgroup in vpregfila/vpregcol. Image list fields get their own subgroup
					   // in the first group. Everything else joins the first subgroup of the first
					   // group.
					   if (this.source.getField(i) instanceof TextField) {
						   if (!this.source.getField(i).isHidden()){
							   // cada campo de texto forma su propio subgrupo
							   vpregfila.add(this.source.getField(i).getName());
							   vpregcol.add(new Vector());
							   ((Vector)vpregcol.lastElement()).add(new Vector());
							   ((Vector)((Vector)vpregcol.lastElement()).lastElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
						   }
					   }
					   else {
						   // es de tipo multiple image
						   if (this.source.getField(i) instanceof ListField && ((ListField)this.source.getField(i)).getReferencedTable() instanceof Images) {
							   if (!this.source.getField(i).isHidden()){
							   ((Vector)vpreg.firstElement()).add(new Vector());
							   ((Vector)((Vector)vpreg.firstElement()).lastElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
							   }
						   }
						   else {
							   if (!this.source.getField(i).isHidden()){
								   // General. Se agrupa el resto (grupo id=0).
								  ((Vector)((Vector)vpreg.firstElement()).firstElement()).add(buildElement(new FilterCondition(this.source.getField(i))));
							   }
						   }
					   }
			}
		}
	}

	/**
	 * Every form element is created with this menu as its owner.
	 */
	protected BasePanel buildElement(FilterCondition el) {
		return ElementFactory.createElement(el, this);
	}
    Value currentValue;

    // Adds one tab per related table whose "table+key" entry is stored in the open-tab table.
    // Returns false when no entry is stored at all.
    protected boolean collectActions(final Vector<String> titles, final Vector<Vector<Vector<InfoPanel>>> panelRows) {
        // Only column 3 of the open-tab table is selected, so each returned record holds that one
        // value at position 0.
        final var filter = new Vector<FilterCondition>();
        filter.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));

        final var conditions = new Vector<FilterNode>();
        // Entries are scoped to this source table's name and to the connected user's key, so
        // another user's entries never open tabs here.
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(0)), new TextValue(this.source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(1)), Aplicacion.connectionState.getUserKey()));

        final Vector<Vector<Value>> records = DatabaseSession.current().select(OpenTabTable.getInstance(), filter, conditions);

        // False means no entry is stored. True with zero tabs means entries exist but none
        // matched.
        if (records.size() == 0) {
            return false;
        }

        // A set, so duplicate entries collapse. Each link can still yield at most one tab.
        final var values = new HashSet<String>();

        for (int index = 0; index < records.size(); index++) {
            final var value = records.elementAt(index).elementAt(0).asText();

            // An empty entry means no tab is to be opened
            if (value.isEmpty()) {
                // This returns before any tab is added, even if other entries were already read,
                // and the caller still gets true.
                return true;
            }

            values.add(value);
        }

        final var columns = this.source.getLinks();
        var customOrder = 0;

        for (int index = 0; index < columns.size(); index++) {
            // Only links of level 2 or more qualify. Visible links to AgentTable, ProveedorTable,
            // CreditorsTable or TransportistaTable are skipped, but hidden links to them are kept.
            if (columns.elementAt(index).table.getLevel() >= 2 &&
                    (!columns.elementAt(index).visible ||
                            (!(columns.elementAt(index).table instanceof AgentTable) && !(columns.elementAt(index).table instanceof ProveedorTable) &&
                                    !(columns.elementAt(index).table instanceof CreditorsTable) && !(columns.elementAt(index).table instanceof TransportistaTable)))) {
                final var condition = new FilterCondition(columns.elementAt(index).key);

                // The entry must read as table name, "+", then the key condition's text. For a
                // table named "Lines" whose key renders as "12", the stored entry is "Lines+12".
                if (values.contains(columns.elementAt(index).table.getTableName() + "+" + condition.toValue().asText())) {
                    // The chain is order-sensitive and the first match wins. DocumentLines opens
                    // SalesLineEditor2 when its key points at DocumentoComercial, and a plain ListEditor
                    // only at CertificatesTable. ResourceRental matches whatever the
                    // key points at.
                    TicketLinesBase editor;

                    if (columns.elementAt(index).table instanceof DocumentLines && columns.elementAt(index).key.getTable() instanceof DocumentoComercial) {
                        editor = new SalesLineEditor2((DocumentLines) columns.elementAt(index).table, this);
                    } else if (columns.elementAt(index).table instanceof PurchaseDocumentLineTable && columns.elementAt(index).key.getTable() instanceof SalesDocument) {
                        editor = new PurchaseLineEditor((PurchaseDocumentLineTable) columns.elementAt(index).table, this);
                    } else if ((columns.elementAt(index).table instanceof InternalIncidentNoteTable || columns.elementAt(index).table instanceof PublicIncidentNoteTable ||
                            columns.elementAt(index).table instanceof IncidentObservationTable) && columns.elementAt(index).key.getTable() instanceof IncidentModule) {
                        editor = new ArticleEditor(columns.elementAt(index).table, this);
                    } else if (columns.elementAt(index).table instanceof com.taltetec.G4100.tables.LedgerEntry && columns.elementAt(index).key.getTable() instanceof JournalEntries) {
                        // This branch requires this object to be an EntryEditor; otherwise the cast
                        // throws ClassCastException.
                        editor = new JournalEntryPanel((EntryEditor) this);
                    } else if (columns.elementAt(index).table instanceof ManufacturingLines && columns.elementAt(index).key.getTable() instanceof ManufacturingTable) {
                        editor = new LineItemsController(this);
                    } else if (columns.elementAt(index).table instanceof KitLines && columns.elementAt(index).key.getTable() instanceof Kit) {
                        editor = new SalesLineEditor3(this);
                    } else if (columns.elementAt(index).table instanceof InventoryCountLines && columns.elementAt(index).key.getTable() instanceof InventoryCountTable) {
                        editor = new LineEditor2(this);
                    } else if (columns.elementAt(index).table instanceof TankCountLines && columns.elementAt(index).key.getTable() instanceof TankCountTable) {
                        editor = new SalesLineEditor(this);
                    } else if (columns.elementAt(index).table instanceof Signatures && columns.elementAt(index).key.getTable() instanceof DocumentEntity) {
                        // The callback refreshes this view whenever the editor fires it.
                        editor = new SignatureEditor(this, columns.elementAt(index).table, columns.elementAt(index).key, event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof InvoiceExpenseLines && columns.elementAt(index).key.getTable() instanceof ExpenseInvoiceTable) {
                        editor = new LineEditor(this);
                    } else if (columns.elementAt(index).table instanceof IncidentContactTable && columns.elementAt(index).key.getTable() instanceof IncidentModule) {
                        editor = new MessageComposerPanel(this);
                    } else if (columns.elementAt(index).table instanceof DocumentLines && columns.elementAt(index).key.getTable() instanceof CertificatesTable) {
                        editor = new ListEditor(this, columns.elementAt(index).table, columns.elementAt(index).key, event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof ResourceRental) {
                        editor = new com.taltetec.G4100.editor.LineEditor3(this, columns.elementAt(index).table, new FilterCondition(columns.elementAt(index).key),
                                event -> ContextMenu.this.refresh());
                    } else if (columns.elementAt(index).table instanceof ConsumptionLine && columns.get(index).key.getTable() instanceof ManufacturingTable) {
                        editor = new SaleLineEditor(this);
                    } else if (columns.elementAt(index).visible) {
                        if (columns.elementAt(index).parentColumn != null) {
                            editor = new ConversationPanel(this, columns.elementAt(index).table, columns.elementAt(index).key, columns.elementAt(index).parentColumn);
                        } else {
                            editor = new CellEditor(this, columns.elementAt(index).table, columns.elementAt(index).key, null);
                        }
                    } else {
                        editor = new ListEditor(this, columns.elementAt(index).table, new FilterCondition(columns.elementAt(index).key), event -> ContextMenu.this.refresh());
                    }

                    // These editors are appended; all others are placed first, in the order found
                    if (editor instanceof MessageComposerPanel || editor instanceof CellEditor || editor instanceof ConversationPanel ||
                            (editor instanceof ListEditor && !(this.source instanceof Intervenciones && columns.elementAt(index).table instanceof InterventionLines))) {
                        // Each tab is one row holding a single InfoPanel with an empty label.
                        // selectedIndex records the tab's position at the moment it is added.
                        titles.add(columns.elementAt(index).title);
                        panelRows.add(new Vector<Vector<InfoPanel>>());
                        panelRows.lastElement().add(new Vector<InfoPanel>());
                        panelRows.lastElement().lastElement().add(new InfoPanel("", editor));
                        editor.selectedIndex = titles.size() - 1;

                        this.attachItem(editor);
                    } else {
                        // customOrder counts the tabs placed in front, so inserting at it keeps
                        // them in discovery order ahead of appended ones. With two front tabs
                        // already, the third goes to index 2.
                        titles.insertElementAt(columns.elementAt(index).title, customOrder);
                        panelRows.insertElementAt(new Vector<Vector<InfoPanel>>(), customOrder);
                        panelRows.elementAt(customOrder).add(new Vector<InfoPanel>());
                        panelRows.elementAt(customOrder).lastElement().add(new InfoPanel("", editor));
                        editor.selectedIndex = customOrder;

                        this.attachItem(editor);
                        customOrder += 1;
                    }
                }

                // Nested tabs are checked for every qualifying link, whether or not the link's own
                // tab opened. Only hidden references of level 2 or more count.
                final var references = columns.elementAt(index).table.getLinks();

                for (int referenceIndex = 0; referenceIndex < references.size(); referenceIndex++) {
                    if (references.elementAt(referenceIndex).table.getLevel() >= 2 && !references.elementAt(referenceIndex).visible) {
                        // Combines the link's key with the reference's key fixed to true. Its text
                        // forms the part of the entry after "table+".
                        final var booleanCondition = new FilterCondition(columns.elementAt(index).key, new FilterList(references.elementAt(referenceIndex).key, true));

                        if (values.contains(references.get(referenceIndex).table.getTableName() + "+" + booleanCondition.toValue().asText())) {
                            final TicketLinesBase nestedEditor = new ListEditor(this, references.elementAt(referenceIndex).table, booleanCondition, event -> ContextMenu.this.refresh());
                            // Nested tabs are always appended, titled "link - reference".
                            titles.add(columns.elementAt(index).title + " - " + references.elementAt(referenceIndex).title);
                            panelRows.add(new Vector<Vector<InfoPanel>>());
                            panelRows.lastElement().add(new Vector<InfoPanel>());
                            panelRows.lastElement().lastElement().add(new InfoPanel("", nestedEditor));
                            nestedEditor.selectedIndex = titles.size() - 1;

                            this.attachItem(nestedEditor);
                        }
                    }
                }
            }
        }

        // Returns true even when no entry matched any link.
        return true;
    }

    /**
     * Unlike collectActions, entries are matched against the source's field keys, not "table+key"
     * text. Empty entries are kept rather than stopping the scan.
     */
    private void refreshBindings() {
        final var filter = new Vector<FilterCondition>();
        filter.add(new FilterCondition(OpenTabTable.getInstance().getColumn(3)));

        final var conditions = new Vector<FilterNode>();
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(0)), new TextValue(this.source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getColumn(1)), Aplicacion.connectionState.getUserKey()));

        final Vector<Vector<Value>> records = DatabaseSession.current().select(OpenTabTable.getInstance(), filter, conditions);
        final var values = new HashSet<String>();

        for (int index = 0; index < records.size(); index++) {
            values.add(records.elementAt(index).elementAt(0).asText());
        }

        for (int index = 0; index < this.source.getFields().size(); index++) {
            if (values.contains(this.source.getField(index).getKey())) {
                for (int actionIndex = 0; actionIndex < this.actions.size(); actionIndex++) {
                    // An action matches only when its context name is a reference ListField equal
                    // to this field, and its source is an AttachmentBaseTable above level 3. That
                    // is a stricter threshold than the level 2 used for tabs.
                    if (this.actions.elementAt(actionIndex).getContext().name.isReference() && this.actions.elementAt(actionIndex).getContext().name instanceof ListField &&
                            ((ListField) this.actions.elementAt(actionIndex).getContext().name).getSource() instanceof AttachmentBaseTable &&
                            this.actions.elementAt(actionIndex).getContext().name.equals(this.source.getField(index)) &&
                            ((AttachmentBaseTable) ((ListField) this.actions.elementAt(actionIndex).getContext().name).getSource()).getLevel() > 3) {
                        // Re-resolves the record while keeping the value the picker held before
                        if (this.actions.elementAt(actionIndex) instanceof RecordSearchPanel) {
                            // The value is read before recordId is reassigned, then written back
                            // through the picker afterwards.
                            final var previousValue = ((RecordSearchPanel) this.actions.elementAt(actionIndex)).buildResult().getValue();

                            this.actions.elementAt(actionIndex).getComponent().recordId = this.panel.tabs.addTab(this.actions.elementAt(actionIndex).getContext().name.getDisplayName(),
                                    ((RecordSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).getView());

                            ((RecordSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).setValue(previousValue);
                        } else if (this.actions.elementAt(actionIndex) instanceof CodeSearchPanel) {
                            final var previousValue = ((CodeSearchPanel) this.actions.elementAt(actionIndex)).getSelection().getValue();

                            this.actions.elementAt(actionIndex).getComponent().recordId = this.panel.tabs.addTab(this.actions.elementAt(actionIndex).getContext().name.getDisplayName(),
                                    ((CodeSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).getView());

                            ((CodeSearchPanel) this.actions.elementAt(actionIndex)).openPicker(this).setValue(previousValue);
                        }

                        // Any matching action is disabled, including one that is neither a
                        // RecordSearchPanel nor a CodeSearchPanel.
                        this.actions.elementAt(actionIndex).setEnabled3(false);
                    }
                }
            }
        }
    }

    // Actualiza en la tabla de pestañas abiertas las referencias del usuario actual a esta tabla
    void buildReferenceItems()
        {
        Vector conditions, tuple;
        int i, j, start;
        FilterCondition cond;

        // Eliminar los registros previos de la tabla para el usuario actual
        conditions= new Vector();
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getField(0)), new TextValue(source.getTableName())));
        conditions.add(new FilterNode(new FilterCondition(OpenTabTable.getInstance().getField(1)), Aplicacion.connectionState.getUserKey()));
        // Old rows for this table and user are removed first so repeated calls do not pile up
        // rows; the match is on field 0 (table name) and field 1 (user key).
        DatabaseSession.getInstance().removeRecords(OpenTabTable.getInstance(), conditions);
 
        // Listar los campos de la tabla con un panel de búsqueda activo que apunta a otra tabla
        start= 0;
        tuple= new Vector();
        // Only actions whose record or code search picker is active and whose context is a
        // ListField sourced from an AttachmentBaseTable are considered.
        for (i= 0; i < actions.size(); i++)
            if ( (actions.elementAt(i) instanceof RecordSearchPanel && ((RecordSearchPanel) actions.elementAt(i)).isPickerActive() || actions.elementAt(i) instanceof CodeSearchPanel && ((CodeSearchPanel) actions.elementAt(i)).hasPicker()) && actions.elementAt(i).getContext().name instanceof ListField && ((ListField) actions.elementAt(i).getContext().name).getSource() instanceof AttachmentBaseTable)
                for (j= 0; j < source.getFields().size(); j++)
                   if ( actions.elementAt(i).getContext().name.equals(source.getField(j)) )
                       {
                       tuple.add(new Vector());
                       ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                       ((Vector) tuple.lastElement()).add(Aplicacion.connectionState);
                       ((Vector) tuple.lastElement()).add(new TextValue(source.getField(j).getFieldName()));
                       // At most one row per action: only the first source field that equals its
                       // context is recorded.
                       break;
                       }
        start+= tuple.size();

        // Añadir las tablas relacionadas que tienen un editor abierto con la misma condición
        Vector columns= source.getRelations();
        for (i= 0; i < columns.size(); i++)
            if ( ((FilterColumn) columns.elementAt(i)).table.getLevel() >= 2 && (!((FilterColumn) columns.elementAt(i)).visible || !(((FilterColumn) columns.elementAt(i)).table instanceof AgentTable || ((FilterColumn) columns.elementAt(i)).table instanceof ProveedorTable || ((FilterColumn) columns.elementAt(i)).table instanceof CreditorsTable || ((FilterColumn) columns.elementAt(i)).table instanceof TransportistaTable)) )
                {
                for (j= 0; j < bindings.size(); j++)
                     if ( (!(source instanceof PersonaTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof PersonaTable) || !((TicketLinesBase) bindings.elementAt(j)).getSelection().equals(new FilterCondition(PersonaTable.getPersonaTable().getField(23)))) && (!(source instanceof DocumentoComercial) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof DocumentLines)) && (!(source instanceof SalesDocument) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof PurchaseDocumentLineTable)) && (!(source instanceof ExpenseInvoiceTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof InvoiceExpenseLines)) && (!(source instanceof DocumentoComercial) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof ArchivedDocumentBreakdownDef)) && (!(source instanceof SalesDocument) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof AbstractVatBreakdownTable)) && (!(source instanceof ExpenseInvoiceTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof ExpenseInvoiceBreakdownDef)) && (!(source instanceof CollectionRemittance) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof CollectionsList)) && (!(source instanceof PaymentRemittance) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof PaymentTable)) && (!(source instanceof InventoryCountTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof InventoryCountLines)) && (!(source instanceof ManufacturingTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof ManufacturingLines)) && (!(source instanceof ManufacturingTable) || !(((TicketLinesBase) bindings.elementAt(j)).getTicket() instanceof ConsumptionLine)) && ((TicketLinesBase) bindings.elementAt(j)).selectedIndex != -1 && ((TicketLinesBase) bindings.elementAt(j)).getTicket().equals( ((FilterColumn) columns.elementAt(i)).table) )
                        {
                        cond= new FilterCondition( ((FilterColumn) columns.elementAt(i)).key);
                        if ( ((TicketLinesBase) bindings.elementAt(j)).getSelection().equals(cond) )
                            {
                            tuple.add(new Vector());
                            ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                            ((Vector) tuple.lastElement()).add(Aplicacion.connectionState);
                            ((Vector) tuple.lastElement()).add(new TextValue( ((FilterColumn) columns.get(i)).table.getTableName() +"+"+ cond.toValue().getText()));
                            // Only the first editor whose selection equals the key condition adds
                            // a row for this relation.
                            break;
                            }
                        }
                // Repetir con las tablas relacionadas de segundo nivel
                Vector labels= ((FilterColumn) columns.elementAt(i)).table.getRelations();
                for (j= 0; j < labels.size(); j++)
                   {
                   // Second-level relations are checked even when the first-level one had no
                   // match, but only hidden ones from level 2 up.
                   if ( ((FilterColumn) labels.elementAt(j)).table.getLevel() >= 2 && !((FilterColumn) labels.elementAt(j)).visible )
                       {
                       // The condition joins the first-level key with a true-valued list on the
                       // second-level key, and editor selections are compared against it.
                       cond= new FilterCondition( ((FilterColumn) columns.elementAt(i)).key, new FilterList( ((FilterColumn) labels.elementAt(j)).key, true));
                       for (int t= 0; t < bindings.size(); t++)
                            if ( ((TicketLinesBase) bindings.elementAt(t)).selectedIndex != -1 && ((TicketLinesBase) bindings.elementAt(t)).getTicket().equals( ((FilterColumn) labels.elementAt(j)).table) && ((TicketLinesBase) bindings.elementAt(t)).getSelection().equals(cond) )
                                {
                                tuple.add(new Vector());
                                ((Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
                                ((Vector) tuple.lastElement()).add(Aplicacion.connectionState);
                                ((Vector) tuple.lastElement()).add(new TextValue(((FilterColumn) labels.get(j)).table.getTableName() +"+"+ cond.toValue().getText()));
                                // At most one row for each second-level relation.
                                break;
                                }
                        }
                   }
                }                  
        
        // Columnas de las filas que se pasan a la tabla de pestañas abiertas; sin referencias se pasa una fila vacía
        Vector conds= new Vector();
        // Rows are passed as fields 0, 1 and 3 in that order, matching each tuple's table name,
        // current user and reference text; field 2 is not set.
        conds.add(OpenTabTable.getInstance().getField(0));
        conds.add(OpenTabTable.getInstance().getField(1));
        conds.add(OpenTabTable.getInstance().getField(3));
        // Only rows added after start count here, so the empty placeholder row is written when no
        // related table matched, even if search-panel rows were found.
        if (tuple.size() - start == 0)
	 {
	 tuple.add(new Vector());
         ( (Vector) tuple.lastElement()).add(new TextValue(source.getTableName()));
         ( (Vector) tuple.lastElement()).add(Aplicacion.connectionState);
         ( (Vector) tuple.lastElement()).add(new TextValue(""));
         }
                                 
       DatabaseSession.getInstance().queryAll(OpenTabTable.getInstance(), conds, tuple, false);
       }
                  
    // Crear un editor por cada tabla relacionada cuyo primer campo apunta a esta tabla
    protected void collectLinks(Vector labels, Vector withAction)
       {
       Vector columns;
       int i;
        
       columns= source.getRelations();
       for (i= 0; i < columns.size(); i++)
            if ( !((FilterColumn) columns.elementAt(i)).visible && !(((FilterColumn) columns.elementAt(i)).table instanceof AttachmentBaseTable) && ((FilterColumn) columns.elementAt(i)).table.getField(0) instanceof ListField && ((ListField) ((FilterColumn) columns.elementAt(i)).table.getField(0)).getSource().equals(source) )
                {
                labels.add( ((FilterColumn) columns.elementAt(i)).title);
                // withAction runs parallel to labels. Each entry holds one inner Vector holding
                // the InfoPanel that wraps the editor.
                withAction.add(new Vector());
                ((Vector) withAction.lastElement()).add(new Vector());
                // The editor's callback reloads this view.
                ListEditor e= new ListEditor(this, ((FilterColumn) columns.elementAt(i)).table, new FilterCondition (((FilterColumn) columns.elementAt(i)).key), event -> reload());
                ((Vector) ((Vector) withAction.lastElement()).lastElement()).add(new InfoPanel("", e));
                // The editor's selectedIndex is set to the index of its own label, for example 0
                // for the first link added.
                e.selectedIndex= labels.size() - 1;
                attachItem(e);
		}
        }

	public void showPopupMenu() {
		final PagedMenu popup = new PagedMenu(false, ThemeManager.MenuLabels.previousPage, ThemeManager.MenuLabels.nextPage);
		Vector menuItems = new Vector();
		final Vector columns = source.getActions();
		MenuItem item;
		for (int a=0; a<columns.size(); a++) {
			// Only visible columns whose table has a page size of at least 2 get an entry.
			if (((FilterColumn) columns.elementAt(a)).table.getPageSize()>=2 && ((FilterColumn) columns.elementAt(a)).hidden==false) {
				final int index = a;
				item=null;
				// Embedded client, supplier, creditor and carrier tables get no action of their
				// own. They still appear below if they have sub-options, as a parent-only entry.
				if (!((FilterColumn) columns.elementAt(a)).embedded || !(((FilterColumn) columns.elementAt(a)).table instanceof PersonaTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof ProveedorTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof CreditorsTable) && !(((FilterColumn) columns.elementAt(a)).table instanceof TransportistaTable)) {
					ActionListener action = new ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							// Choosing an entry whose tab is already open closes that tab
							for (int a=bindings.size()-1; a>=0; a--) {
								// Only bindings with a tab (selectedIndex not -1) count. A fresh
								// FilterCondition is built for the comparison, so a match needs
								// FilterCondition equality to compare contents rather than
								// identity.
								if (((TicketLinesBase) bindings.elementAt(a)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(a)).getTicket().equals(((FilterColumn) columns.elementAt(index)).table) && ((TicketLinesBase) bindings.elementAt(a)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(index)).relation))) {
									panel.selectTab(((TicketLinesBase) bindings.elementAt(a)).selectedIndex);
									// Shift the tab indices that followed the closed one
									for (int b=0; b<bindings.size(); b++)
										if (b!=a && ((TicketLinesBase) bindings.elementAt(a)).selectedIndex<((TicketLinesBase) bindings.elementAt(b)).selectedIndex)
											((TicketLinesBase)bindings.elementAt(b)).selectedIndex--;
									// Result holders keep tab indices too and are shifted by the
									// same rule, or they would point one tab too far.
									for (ResultHolder a2 : (Vector<ResultHolder>) entries) {
										if (a2.index>((TicketLinesBase) bindings.elementAt(a)).selectedIndex)
											a2.index--;
									}
									// Remove the binding only after the shifts, which read its
									// index.
									bindings.removeElementAt(a);
									buildReferenceItems();
									return;
								}
							}
							String text = ((FilterColumn) columns.elementAt(index)).title;
							if (text!=null) {
								TicketLinesBase content;
								// The first matching branch wins. DocumentLines appears twice and
								// is told apart only by the relation's table, so changing the
								// order changes which editor opens.
								if (((FilterColumn) columns.elementAt(index)).table instanceof DocumentLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof DocumentoComercial)
									content=new SalesLineEditor2((DocumentLines) ((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof PurchaseDocumentLineTable && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof SalesDocument)
									content=new PurchaseLineEditor((PurchaseDocumentLineTable) ((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if ((((FilterColumn) columns.elementAt(index)).table instanceof InternalIncidentNoteTable || ((FilterColumn) columns.elementAt(index)).table instanceof PublicIncidentNoteTable || ((FilterColumn) columns.elementAt(index)).table instanceof IncidentObservationTable) && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof IncidentModule)
									content=new ArticleEditor(((FilterColumn) columns.elementAt(index)).table, ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof LedgerEntry && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof JournalEntries)
									content=new JournalEntryPanel((EntryEditor) ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ManufacturingLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof ManufacturingTable)
									content=new LineItemsController(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof KitLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof Kit)
									content=new SalesLineEditor3(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof InventoryCountLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof InventoryCountTable)
									content=new LineEditor2(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof TankCountLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof TankCountTable)
									content=new SalesLineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof Signatures && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof DocumentEntity)
									content=new SignatureEditor(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof InvoiceExpenseLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof ExpenseInvoiceTable)
									content=new LineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof IncidentContactTable && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof IncidentModule)
									content=new MessageComposerPanel(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).table instanceof DocumentLines && ((((FilterColumn) columns.elementAt(index)).relation).getTable()) instanceof CertificatesTable)
									content=new ListEditor(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ResourceRental)
									content=new LineEditor3(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation), event -> refresh());
								else if (((FilterColumn) columns.elementAt(index)).table instanceof ConsumptionLine && ((((FilterColumn) columns.get(index)).relation).getTable()) instanceof ManufacturingTable)
									content=new SaleLineEditor(ContextMenu.this);
								else if (((FilterColumn) columns.elementAt(index)).embedded) {
									// An embedded column with a field opens a conversation panel.
									// Without a field it falls back to a cell editor, which
									// receives the null field.
									if (((FilterColumn) columns.elementAt(index)).embeddedField!=null)
										content=new ConversationPanel(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, ((FilterColumn) columns.elementAt(index)).embeddedField);
									else
										content=new CellEditor(ContextMenu.this, ((FilterColumn) columns.elementAt(index)).table, ((FilterColumn) columns.elementAt(index)).relation, ((FilterColumn) columns.elementAt(index)).embeddedField);
								}
								else
									content=new ListEditor(owner, ((FilterColumn) columns.elementAt(index)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation), event -> refresh());
								// A section is a list of rows, each a list of panels. Here it is
								// one row holding one panel.
								Vector a2 = new Vector();
								a2.add(new Vector());
								((Vector) a2.lastElement()).add(new InfoPanel("", content));
								// addSection returns the new tab's index, and the binding keeps it
								// so later closings can find and shift it.
								content.selectedIndex=panel.addSection(a2, text);
								attachItem(content);
								// Mode 1 reads the first selected value, so selection must hold at
								// least one LongValue then.
								if (mode==1)
									content.canMove((LongValue) selection.elementAt(0));
								panel.setSelectedTab(content.selectedIndex);
								buildReferenceItems();
							}
						}
					};
					item = new MenuItem(((FilterColumn) columns.elementAt(index)).title, ((FilterColumn) columns.elementAt(index)).title, true, false);
					item.action=action;
				}
				// Each related table's own related tables become sub-options under its entry.
				final Vector dependencies = ((FilterColumn) columns.elementAt(index)).table.getActions();
				Vector options = new Vector();
				for (int b=0; b<dependencies.size(); b++) {
					// Sub-options leave out embedded columns, so every sub-option opens as a plain
					// list editor.
					if (((FilterColumn) dependencies.elementAt(b)).table.getPageSize()>=2 && ((FilterColumn) dependencies.elementAt(b)).hidden==false && ((FilterColumn) dependencies.elementAt(b)).embedded==false) {
						final int index2 = b;
						ActionListener action2 = new ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								for (int a=bindings.size()-1; a>=0; a--) {
									// A sub-option's tab is filtered by the outer relation chained
									// with the inner one, so it is matched against that combined
									// condition, not the inner relation alone.
									if (((TicketLinesBase) bindings.elementAt(a)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(a)).getTicket().equals(((FilterColumn) dependencies.elementAt(index2)).table) && ((TicketLinesBase) bindings.elementAt(a)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(index)).relation, new FilterList(((FilterColumn) dependencies.elementAt(index2)).relation, true)))) {
										panel.selectTab(((TicketLinesBase) bindings.elementAt(a)).selectedIndex);
										for (int b=0; b<bindings.size(); b++)
											if (b!=a && ((TicketLinesBase) bindings.elementAt(a)).selectedIndex<((TicketLinesBase) bindings.elementAt(b)).selectedIndex)
												((TicketLinesBase)bindings.elementAt(b)).selectedIndex--;
										for (ResultHolder a2 : (Vector<ResultHolder>) entries) {
											if (a2.index>((TicketLinesBase) bindings.elementAt(a)).selectedIndex)
												a2.index--;
										}
										bindings.removeElementAt(a);
										buildReferenceItems();
										return;
									}
								}
								String text = ((FilterColumn) columns.elementAt(index)).title+" - "+((FilterColumn) dependencies.elementAt(index2)).title;
								if (text!=null) {
									TicketLinesBase content = new ListEditor(owner, ((FilterColumn) dependencies.elementAt(index2)).table, new FilterCondition(((FilterColumn) columns.elementAt(index)).relation, new FilterList(((FilterColumn) dependencies.elementAt(index2)).relation, true)), event -> refresh());
									Vector sections = new Vector();
									sections.add(new Vector());
									((Vector) sections.lastElement()).add(new InfoPanel("", content));
									content.selectedIndex=panel.addSection(sections, text);
									attachItem(content);
									if (mode==1)
										content.canMove((LongValue) selection.elementAt(0));
									panel.setSelectedTab(content.selectedIndex);
									buildReferenceItems();
								}
							}
						};
						MenuItem optionItem2 = new MenuItem(((FilterColumn) dependencies.elementAt(b)).title, ((FilterColumn) dependencies.elementAt(b)).title, true, false);
						optionItem2.action=action2;
						for (int c=0; c<bindings.size(); c++)
							if (((TicketLinesBase) bindings.elementAt(c)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(c)).getTicket().equals(((FilterColumn) dependencies.elementAt(b)).table) && ((TicketLinesBase) bindings.elementAt(c)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(a)).relation, new FilterList(((FilterColumn) dependencies.elementAt(b)).relation, true)))) {
								optionItem2.checked=true;
								break;
							}
						// The key matches the tab title built when the option is chosen, outer
						// title, then " - ", then inner title.
						optionItem2.key=((FilterColumn) columns.elementAt(index)).title+" - "+((FilterColumn) dependencies.elementAt(index2)).title;
						options.add(optionItem2);
					}
				}
				if (options.size()>0) {
					// The item is still null when the column was skipped above. It is created here
					// with no action, only to carry the sub-options.
					if (item==null)
						item = new MenuItem(((FilterColumn) columns.elementAt(a)).title, ((FilterColumn) columns.elementAt(a)).title, false, false);
					item.children = new ItemListSource(this, options);
				}
				if (item!=null) {
					for (int b=0; b<bindings.size(); b++)
						if (((TicketLinesBase) bindings.elementAt(b)).selectedIndex!=-1 && ((TicketLinesBase) bindings.elementAt(b)).getTicket().equals(((FilterColumn) columns.elementAt(a)).table) && ((TicketLinesBase) bindings.elementAt(b)).getSelection().equals(new FilterCondition(((FilterColumn) columns.elementAt(a)).relation))) {
							item.checked=true;
							break;
						}
					menuItems.add(item);
				}
			}
		}

		popup.setRoot(menuItems);
		// Component.getMousePosition returns null when the pointer is not over the form,
		// so this must only run while the pointer is over it; the menu's corner lands 10 pixels up
		// and left of the pointer.
		popup.show(panel, panel.getStatusPanel().getMousePosition().x-10, panel.getStatusPanel().getMousePosition().y-10);
	}
    
    /** The selected record. */
    LongValue selectedRecord;
    
    public void showContextMenu(){
        
        PagedMenu menu = new PagedMenu(false,ThemeManager.MenuLabels.secondary,ThemeManager.MenuLabels.primary);
        Vector actions= new Vector();
        for(int i=0;i<this.actions.size();i++){
           
            // Only stored list fields whose source is an attachment table get a menu item; every
            // other field is left out.
            if(this.actions.elementAt(i).getBinding().field.isStored()){
                if(this.actions.elementAt(i).getBinding().field instanceof ListField && ((ListField) this.actions.elementAt(i).getBinding().field).getSource() instanceof AttachmentBaseTable){
                    // The last argument is true exactly when this field's picker is open, and
                    // choosing the item then closes that picker instead of opening it.
                    MenuItem action= new MenuItem(this.actions.elementAt(i).getBinding().field.getDisplayName(),this.actions.elementAt(i).getBinding().field.getDisplayName(),true,(this.actions.elementAt(i) instanceof RecordSearchPanel && ((RecordSearchPanel)this.actions.elementAt(i)).isPickerActive()) || (this.actions.elementAt(i) instanceof CodeSearchPanel && ((CodeSearchPanel)this.actions.elementAt(i)).hasPicker()));
                    // The loop index is copied into a final local so the lambda can capture it.
                    final int index_temp=i;
                    action.action=(ae)->{
                        if((this.actions.elementAt(index_temp) instanceof RecordSearchPanel && ((RecordSearchPanel)this.actions.elementAt(index_temp)).isPickerActive())
                                || (this.actions.elementAt(index_temp) instanceof CodeSearchPanel && ((CodeSearchPanel)this.actions.elementAt(index_temp)).hasPicker()))
                        { //close tab
                            // recordId holds the tab index of this field's picker. Removing a tab
                            // shifts the later tabs down by one, so every recordId above the
                            // removed one is decremented below.
                            panel.tabs.removeTab(((int)this.actions.elementAt(index_temp).getComponent().recordId));
                            //readjust recordIDs
                            for(int i1=0;i1<this.actions.size();i1++){
                                // Fields whose picker was never opened have no recordId and are
                                // left alone.
                                if (this.actions.elementAt(i1).getComponent().recordId != null) {
                                if(((int)this.actions.elementAt(i1).getComponent().recordId> (int)this.actions.elementAt(index_temp).getComponent().recordId)){
                                    this.actions.elementAt(i1).getComponent().recordId= ((int)this.actions.elementAt(i1).getComponent().recordId)-1;
                                }
                                }
                            }
                            if(this.actions.elementAt(index_temp) instanceof RecordSearchPanel)
                            ((RecordSearchPanel)this.actions.elementAt(index_temp)).clearPicker();
                            else if(this.actions.elementAt(index_temp) instanceof CodeSearchPanel)
                            ((CodeSearchPanel)this.actions.elementAt(index_temp)).clearPicker();
                            this.actions.elementAt(index_temp).setEnabled3(true);
                        }
                        else{
                            // Opening a picker needs access level 4 on the list's source table;
                            // below that the user gets a sound and an error with help topic 4308.
                            if(((AttachmentBaseTable)(((ListField)this.actions.elementAt(index_temp).getBinding().field).getSource())).getAccessLevel()<4){
                                SpeechUtil.playSound("mal.wav");
                                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
                                return;
                            }
                            if(this.actions.elementAt(index_temp) instanceof RecordSearchPanel){
                                // The current key is read before the picker opens so the picker
                                // can be positioned on the same record.
                                LongValue line=((RecordSearchPanel)this.actions.elementAt(index_temp)).buildResult().getKey();
                                this.actions.elementAt(index_temp).getComponent().recordId=this.panel.tabs.addTab(this.actions.elementAt(index_temp).getBinding().field.getDisplayName(),((RecordSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).getView());
                                ((RecordSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).select(line);
                            }
                            else if(this.actions.elementAt(index_temp) instanceof CodeSearchPanel){
                                LongValue line=((CodeSearchPanel)this.actions.elementAt(index_temp)).getSelection().getKey();
                                this.actions.elementAt(index_temp).getComponent().recordId=this.panel.tabs.addTab(this.actions.elementAt(index_temp).getBinding().field.getDisplayName(),((CodeSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).getView());
                                ((CodeSearchPanel)this.actions.elementAt(index_temp)).openPicker(ContextMenu.this).select(line);
                            }
                            this.actions.elementAt(index_temp).setEnabled3(false);
                            panel.showTab(((int)this.actions.elementAt(index_temp).getComponent().recordId));
                        }
                        
                        // Runs after both closing and opening so the reference items match the new
                        // set of tabs.
                        buildReferenceItems();
                    };
                    actions.add(action);
                }
            }
        }
        menu.setRoot(actions);
        // The menu opens 10 pixels up and left of the pointer over the panel's view.
        menu.show(panel,panel.getView().getMousePosition().x-10,panel.getView().getMousePosition().y-10);
    }
    
    /**
  * Adds the change listener.
  *
  * @param element the element
  */
 public void addChangeListener(TicketLinesBase element){
        bindings.add(element);
    }
    
    /**
 * Gets the panel.
 *
 * @return the panel
 */
public TabbedListPanel getPanel(){
        return this.panel;
    }
    
    /**
 * Open records.
 */
public void openRecords(){
        Vector records=null;
        // Mode 1 lists only the first selected key, and mode 3 lists the current page keys but
        // stops if there are none. Mode 2 never lists, and any other mode passes null records.
        if(mode==1){
            records= new Vector();
            records.add((LongValue)selection.firstElement());
        }
        else if(mode==3){
            records=selection2.getPageKeys();
            if(records.size()==0)return;
        }
        else if(mode==2){
            return;
        }
        MenuActions.showListing(source, records);
    }

    /**
 * Restore data.
 */
public void restoreData(){
        // Restoring needs access level 4 or higher and a source that logs its changes; otherwise
        // this returns without a message.
        if(source.getAccessLevel()<4){
            return;
        }
        if(source.visible==false){
            return;
        }
        Vector records=null;
        if(mode==1){
            records= new Vector();
            records.add((LongValue)selection.elementAt(0));
        }
        else if(mode==3){
            records=selection2.getPageKeys();
        }
        // In mode 2, or with an empty page, there are no records, so nothing is restored.
        if(records==null ||records.size()==0){
            return;
        }
        if(Dialogs.confirmDelicateAction(Messages.get("restaurarDatos"))!=0){
            return;
        }
        final ChangeLog log= new ChangeLog(source);
        Vector orders= source.getConditions(true);
        // The first condition from getConditions is dropped and never offered as a restorable
        // field.
        orders.removeElementAt(0);
        PickerField filterPanel=new PickerField(orders,false);
        DateInputPanel datePanel= new DateInputPanel(new FilterCondition(log.getColumn(7)));
        WatermarkedPanel panel= new WatermarkedPanel();
        panel.setContentLayout(new GridBagLayout());
        panel.addContent(filterPanel.getContainer(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        panel.addContent(new HelpLabel(Messages.get("fechaDeValor")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        panel.addContent(datePanel.getInputView(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        int result=Dialogs.confirmPanel(panel, Messages.get("restaurarDatos"));
        if(result!=0){
            return;
        }
        // The restore stops silently when no column was chosen, when the filter has more than one
        // value, or when its single value is not an equality test.
        if(filterPanel.getSelected()==null || filterPanel.getSelected().column==null){
            return;
        }
        // More than one criteria value is not handled, so the restore ends here without a message.
        if(filterPanel.getSelected().criteria.getValues().size()>1){return;}
        if(filterPanel.getSelected().criteria.getValues().size()==1 && filterPanel.getSelected().criteria.isEquality()==false){
            return;
        }
        if(datePanel.isEmpty()){
            return;
        }
        final FilterCondition filter= filterPanel.getSelected();
        // Computed fields are not stored, so there is nothing to write back.
        if(filter.column.isStored()==false){
            Dialogs.showError(Messages.get("esteCampoEsCalculado"));
            return;
        }
        final DateTime date= datePanel.getDate();
        final ProgressDialog progressDialog= new ProgressDialog(Messages.get("restaurarDatos"),false,true);
        progressDialog.open();
        final Vector finalRecords=records;
        new Thread(()->{
            final Field field=filter.column;
            // Exactly one equality value means the chosen field is a linked one and its owner
            // table is restored; no value means the field belongs to the source table.
            if(filter.criteria.getValues().size()==1){
            // look up the logged values of the field for every selected record
            final Vector fields= new Vector();
            fields.add(new FilterCondition(log.getColumn(4)));
            fields.add(new FilterCondition(log.getColumn(2)));
            final Vector filters= new Vector();
            filters.add(new FilterNode(new FilterCondition(log.getColumn(0)),new LongValue(0L)));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(7)),date,3));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(3)),new TextValue(field.getOwner().getLabel()+" - "+field.getDisplayName())));
            filters.add(new FilterNode(new FilterCondition(log.getColumn(1)),new TextValue(field.getOwner().getName())));
            final Vector finalFields= new Vector();
            finalFields.add(field);
            progressDialog.setProgress(finalRecords.size());
            for(final LongValue index:(Vector<LongValue>)finalRecords){
                ((FilterNode)filters.elementAt(0)).value=index;
                // Rows are ordered by log column 7 ascending, so for each target record the
                // earliest matching entry comes first; with limit 0 every matching row is
                // returned.
                Vector rows=DatabaseSession.getInstance().queryOrderedFull(log, fields, filters, 0, new FilterCondition(log.getColumn(7)), SortOrder.ASCENDING, false);
                // each target record is written once, from its first matching log entry
                HashSet hash= new HashSet();
                for(Vector row:(Vector<Vector>)rows){
                    try{
                        LongValue value=(LongValue)row.get(1);
                        // Rows with a null target key are skipped, and so are targets already
                        // written from an earlier row. The key in row element 1 comes from log
                        // column 2.
                        if(value.isNull() || hash.contains(value.longValue()))continue;
                        Value val=(Value)row.elementAt(0);
                        // The log stores values as text, so each field type parses the text back
                        // into the value class it is written with. A reference field becomes true
                        // only when the text equals the localized "si" message.
                        if(field instanceof ReferenceField){
                            val= new BooleanValue(val.asText().equals(Messages.get("si")));
                        }
                        else if(field instanceof NumberField){
                            val=FixedPointMath.parseCents(val.asText(), ((NumberField)field).getDecimals());
                        }
                        else if(field instanceof DecimalField){
                            val=FixedPointMath.parseMicros(val.asText(), ((DecimalField)field).getPrecision());
                        }
                        else if(field instanceof RelationField){
                            val=new IntValue(Integer.parseInt(val.asText()));
                        }
                        else if(field instanceof ImageField){
                            val=new CalendarDate(val.asText());
                        }
                        else if(field instanceof CheckField){
                            val=new DateTime(val.asText());
                        }
                        else if(field instanceof DateField){
                            val=new TimeOfDay(val.asText());
                        }
                        else if(field instanceof ListField){
                            val=new LongValue(Long.parseLong(val.asText()));
                        }
                        Vector vs= new Vector();
                        vs.add(val);
                        // The write goes to the field's owner table, keyed by the linked record
                        // from the log, not to the selected record itself.
                        DatabaseSession.getInstance().updateLinks(field.getOwner(), value, finalFields, vs);//set the first available value
                        hash.add(value.longValue());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Progress advances once per selected record. Cancelling is checked between
                // records, so the current record always finishes, and a cancelled run returns
                // without refreshing the view.
                progressDialog.reset();
                if(progressDialog.isCancelled()){
                    progressDialog.close();
                    return;
                }
            }
            }
            else{
                final Vector fields= new Vector();
                fields.add(new FilterCondition(log.getColumn(4)));
                final Vector filters= new Vector();
                filters.add(new FilterNode(new FilterCondition(log.getColumn(0)),new LongValue(0L)));
                filters.add(new FilterNode(new FilterCondition(log.getColumn(7)),date,3));
                filters.add(new FilterNode(new FilterCondition(log.getColumn(3)),new TextValue(field.getDisplayName())));
                // This branch looks up entries by display name alone with an empty owner name,
                // unlike the linked-field branch, which uses the owner label and name.
                filters.add(new FilterNode(new FilterCondition(log.getColumn(1)),new TextValue("")));
                final Vector finalFields= new Vector();
                finalFields.add(field);
                progressDialog.setProgress(finalRecords.size());
                for(final LongValue index:(Vector<LongValue>)finalRecords){
                    ((FilterNode)filters.elementAt(0)).value=index;
                    // With limit 1 only the earliest matching entry is fetched, and it is written
                    // back to the selected record in the source table.
                    Vector rows=DatabaseSession.getInstance().queryOrderedFull(log, fields, filters, 1, new FilterCondition(log.getColumn(7)), SortOrder.ASCENDING, false);
                    if(rows.size()>0){
                        try{
                            Value val=(Value)((Vector)rows.elementAt(0)).elementAt(0);
                            if(field instanceof ReferenceField){
                                val= new BooleanValue(val.asText().equals(Messages.get("si")));
                            }
                            else if(field instanceof NumberField){
                                val=FixedPointMath.parseCents(val.asText(), ((NumberField)field).getDecimals());
                            }
                            else if(field instanceof DecimalField){
                                val=FixedPointMath.parseMicros(val.asText(), ((DecimalField)field).getPrecision());
                            }
                            else if(field instanceof RelationField){
                                val=new IntValue(Integer.parseInt(val.asText()));
                            }
                            else if(field instanceof ImageField){
                                val=new CalendarDate(val.asText());
                            }
                            else if(field instanceof CheckField){
                                val=new DateTime(val.asText());
                            }
                            else if(field instanceof DateField){
                                val=new TimeOfDay(val.asText());
                            }
                            else if(field instanceof ListField){
                                val=new LongValue(Long.parseLong(val.asText()));
                            }
                            Vector vs= new Vector();
                            vs.add(val);
                            DatabaseSession.getInstance().updateLinks(source, index, finalFields, vs);
                        }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                progressDialog.reset();
                if(progressDialog.isCancelled()){
                    progressDialog.close();
                    return;
                }
                }
                
            }
            progressDialog.close();
            // The refresh runs on the Swing event thread because this code runs on a worker
            // thread.
            SwingUtilities.invokeLater(()->{
                refresh();
            });
        }).start();
          
        
    }

    /**
 * Choose filter.
 */
public void chooseFilter(){
        Vector filters=new Vector();
        // Controller filters are added only for base tables, so other sources search without them.
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        ReferenceValue found=AccountSearch.find((CatalogBase)source,filters);
        // A null result means the search was cancelled and nothing is loaded.
        if(found!=null)
        loadRecord(found.getRange());
    }
    
    /**
 * Sets the filter visible.
 *
 * @param value true for visible
 */
public void setFilterVisible(boolean value){
        panel.setFilterVisible(value);
        // References are updated after the layout changes so they follow the panel's new visible
        // parts.
        updateReferences();
    }
    
    /**
 * Sets the totals visible.
 *
 * @param value true for visible
 */
public void setTotalsVisible(boolean value){
    panel.setTotalsVisible(value);
    updateReferences();
    }
    
    /**
 * Show sort dialog.
 */
public void showSortDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        ReferenceValue found=RecordSearchDialog.findFicha(source,filters,null,DatabaseSession.getInstance());
        if(found!=null)
        loadRecord(found.getRange());
        
    }
    
    /**
 * Show find dialog.
 */
public void showFindDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        ReferenceValue found=SearchDialog.showSearchDialog(source,filters,null,false,DatabaseSession.getInstance());
        if(found!=null)
        loadRecord(found.getRange());
    }
    
    /**
 * Show find dialog.
 */
public void showFindAllDialog(){
        Vector filters=new Vector();
        if(source instanceof BaseTable)
            filters.addAll(controller.getFilters());
        ReferenceValue found=SearchDialog.showSearchDialog(source,filters,null,true,DatabaseSession.getInstance());
        if(found!=null)
        loadRecord(found.getRange());
    }

	public void fillGaps() {
		// A locked code field disables the gap search entirely.
		if (source.getAuxiliaryField().locked) return;
		Vector selection = new Vector();
		if (source instanceof BaseTable) {
			selection.addAll(controller.getExtra());
		}
		Vector ranges = new Vector();
		ranges.add(new FilterCondition(source.getAuxiliaryField()));
		Vector a = DatabaseSession.getInstance().getLowest(source, ranges, selection);
		// A null result from either bound query ends the action without a message.
		if (a == null) return;
		Vector b = DatabaseSession.getInstance().getHighest(source, ranges, selection);
		if (b == null) return;
		IntegerField from = new IntegerField(9), to = new IntegerField(9);
		// The lower bound defaults to the larger of the lowest code and the highest minus 10000.
		// Example: lowest 5 and highest 25000 give 15000 to 25000.
		from.setValue2(new IntValue((int)Math.max(((NumericValue)a.firstElement()).getNumber(), ((NumericValue)b.firstElement()).getNumber() - 10000)));
		to.setValue2(new IntValue((int)((NumericValue)b.firstElement()).getNumber()));
		WatermarkedPanel p = new WatermarkedPanel();
		p.setLayout2(new GridBagLayout());
		p.add2(new HelpLabel(Messages.get("desde")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(from.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(new HelpLabel(Messages.get("hasta")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(to.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// A result of 0 means the user accepted the dialog.
		if (Dialogs.confirmMessageIn(p, Messages.get("huecos")) == 0) {
			if (!from.isEmpty()) selection.add(new FilterNode((FilterCondition)ranges.firstElement(), from.readNumber(), 3));
			if (!to.isEmpty()) selection.add(new FilterNode((FilterCondition)ranges.firstElement(), to.readNumber(), 4));
			Vector gaps = DatabaseSession.getInstance().query(source, ranges, selection, 0, new FilterCondition(source.getAuxiliaryField()), SortOrder.ASCENDING);
			Vector holes = new Vector();
			for (Vector i : (Vector<Vector>)gaps) {
				holes.add((NumericValue)i.firstElement());
			}
			// collect the unused codes lying between the used ones
			Vector numbers = new Vector();
			if (holes.size() > 0) {
				long current = 0;
				// With an empty lower bound the walk starts at 0, so codes from 1 up to the first
				// used code are also reported.
				if (!from.isEmpty()) current = from.readNumber().getInteger().intValue();
				for (int j = 0; j < holes.size(); j++) {
					long n = ((NumericValue)holes.elementAt(j)).getNumber();
					// The walk only moves upward, so it relies on the rows being sorted ascending.
					// Every value strictly between the previous used code and the next one is
					// collected. Example: start 3 with used codes 3, 4, 7 gives 5 and 6.
					while (current != n) {
						current++;
						if (current < n) numbers.add(new NumericValue(current));
					}
				}
			}
			// This local shadows the table field for the rest of the block.
			FilteredItemSource source = new FilteredItemSource(this, "", Messages.get("huecos"), numbers);
			if (numbers.size() > 0) {
				ReferenceValue ref = AccountSearch.find(source);
				if (ref != null) loadRecord(ref.getRange());
			}
		}
	}

	public void showRelated() {
		Vector filterNodes = table.getFilterRows();
		if (source instanceof BaseTable) filterNodes.addAll(controller.getExtra());
		MenuActions.showRelatedListing(source, filterNodes);
	}

	public void editSelected() {
		Vector sources = new Vector();
		sources.add(source);
		if (mode == 1) {
			Vector keys = new Vector();
			keys.add((LongValue)selection.elementAt(0));
			// In mode 1 only the loaded record is processed, in mode 3 the current page is
			// processed, and other modes do nothing.
			TableSelector.processInBackground(sources, keys, event -> refresh());
		} else if (mode == 3) {
			TableSelector.processInBackground(sources, selection2.getPageKeys(), event -> refresh());
		}
	}

	public void batchEdit() {
		if (mode == 3) {
			Vector keys = selection2.getPageKeys();
			// At least two records on the page are required.
			if (keys.size() > 1) {
				// The refresh is posted to the event thread because the callback may arrive from
				// elsewhere.
				ItemMerger.merge(source, keys, table.getDuplicates(), event -> SwingUtilities.invokeLater(() -> refresh()));
			} else {
				Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
			}
		} else {
			Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
		}
	}

	public void batchCopy() {
		if (mode == 3) {
			Vector keys = selection2.getPageKeys();
			if (keys.size() > 1) {
				AccountCodeShifter.changeAccountCodes(source, keys, event -> SwingUtilities.invokeLater(() -> refresh()));
			} else {
				Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
			}
		} else {
			Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
		}
	}

	public void changeCode2() {
		// Access levels below 4 may not change codes.
		if (source.getAccessLevel() < 4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showMessage(Messages.get("sinPrivilegios"), 4308);
			return;
		}
		// Element 0 of the selection is the record key and element 1 is its current code.
		NumericValue V = (NumericValue)selection.elementAt(1);
		LabeledFieldPanel code = new LabeledFieldPanel(new FilterCondition(source.getAuxiliaryField()));
		Vector p = new Vector();
		p.add(new Vector());
		((Vector)p.lastElement()).add(code);
		ResultGridPanel dd = new ResultGridPanel(p);
		// The dialog keeps reappearing until a unique code is saved or the user declines.
		while(Dialogs.confirmMessageIn(dd, Messages.format("cambiar1", new String[] {Messages.get("codigo")})) == 0) {
			NumericValue newValue = (NumericValue)((BaseField)code.getControls().firstElement()).getValue();
			// A numeric code of zero is refused unless the value is text.
			if (newValue.isText || newValue.getNumber() != 0) {
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), newValue));
				if (source instanceof BaseTable) filter.addAll(controller.getExtra());
				// The uniqueness check uses the same extra filters as the chooser whenever the
				// source is a BaseTable.
				if (DatabaseSession.getInstance().search(source, filter).size() > 0) {
					Dialogs.alert(Messages.format("elCodigoDe1YaEstaEnUsoEscogeUnoDiferente", new String[] {source.getNameByLevel(1)}));
				} else {
					Vector f = new Vector();
					f.add(source.getAuxiliaryField());
					Vector values = new Vector();
					values.add(newValue);
					DatabaseSession.getInstance().update(source, getHeader(), f, values);
					SpeechUtil.playSound("ok.wav");
					// The counter is adjusted with whichever of the old and new codes is larger,
					// and the flag is true only when the new code is the larger one.
					if (V.getNumber() < newValue.getNumber()) adjustCounter(newValue, controller != null ? controller.getSelectedRecord().getKey() : null, true);
					else adjustCounter(V, controller != null ? controller.getSelectedRecord().getKey() : null, false);
					refresh();
					break;
				}
			} else {
				SpeechUtil.playSound("mal.wav");
			}
		}
	}

	public void printRecord() {
		// the record shown (mode 1) or the records on the page (mode 3), as print() takes them
		if (mode == 1)
			MenuActions.print(source, new Vector(selection.subList(0, 1)));
		else if (mode == 3 && selection2.getMode() == 0)
			MenuActions.print(source, selection2.getPageKeys());
	}

	protected void loadRecord(Vector record) {
		if (record == null) {
			cancel2();
		} else {
			if (mode == 3) {
				lastRecord = null;
				setEditMode(false);
			}
			// Each bound tab is enabled according to whether its binding accepts the record key.
			for (int i = 0; i < bindings.size(); i++) {
				panel.setTabEnabled(((TicketLinesBase)bindings.elementAt(i)).selectedIndex, ((TicketLinesBase)bindings.elementAt(i)).canMove((LongValue)record.elementAt(0)));
			}
			// The record holds its key at index 0, and field i-1 takes element i, so actions must
			// stay in record column order.
			for (int i = 1; i < record.size(); i++) {
				actions.elementAt(i - 1).setValue2((Value)record.elementAt(i));
			}
			// tabs that hold data or pending changes get marked
			Vector dirty = new Vector();
			// A tab is marked when any field on any of its lines holds a value.
			for (ResultHolder j : (Vector<ResultHolder>)entries) {
				boolean empty = true;
				for (Vector k : (Vector<Vector>)j.lines) {
					for (BasePanel b : (Vector<BasePanel>)k) {
						for (BaseField f : (Vector<BaseField>)b.getControls()) {
							if (f.getValue().isNotEmpty()) {
								empty = false;
								break;
							}
						}
					}
				}
				if (!empty) dirty.add(j.index);
			}
			for (TicketLinesBase v : (Vector<TicketLinesBase>)bindings) {
				if (v instanceof CellEditor && ((CellEditor)v).hasPendingChanges() || v instanceof ConversationPanel && ((ConversationPanel)v).hasDirty()) dirty.add(v.selectedIndex);
			}
			panel.tabs.markDirty(dirty);
			// labels, extraData and buttons are parallel and indexed together.
			for (int i = 0; i < labels.size(); i++) {
				((FilterPanel)labels.elementAt(i)).loadRows((Vector)extraData.elementAt(i));
				// The filter rows are copied, so adding the key does not change the panel's own
				// list.
				Vector filterNodes = new Vector(((FilterPanel)labels.elementAt(i)).getFilterRows());
				filterNodes.add(new FilterNode(new FilterCondition(source.getKeyField()), (Value)record.elementAt(0)));
				Vector results = DatabaseSession.getInstance().search(source, filterNodes);
				((ColorChooserField)buttons.elementAt(i)).setActive(results.size() > 0);
			}
			mode = 1;
			// The second field is reset after all the values have been loaded.
			if (actions.size() > 1) actions.elementAt(1).reset();
			for (int i = 0; i < actions.size(); i++) {
				Field associatedField = actions.elementAt(i).getContext().name;
				if (associatedField instanceof ListField && ((ListField)associatedField).getKind() == 1) {
					if (actions.elementAt(i) instanceof CodeSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), (Value)record.elementAt(0)));
						((CodeSearchPanel)actions.elementAt(i)).applyFilter(f);
					} else if (actions.elementAt(i) instanceof RecordSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), (Value)record.elementAt(0)));
						((RecordSearchPanel)actions.elementAt(i)).addCriteria(f);
					}
				}
			}
			selection = record;
			refreshState();
		}
		// This runs for a null record as well, so the deleted state is always cleared.
		deleted = false;
		panel.setDeleted(false);
		for (int i = 0; i < buttons.size(); i++) {
			// The first enabled button with a non-blank hint wins. Its hue and brightness are kept
			// and its saturation is forced to 1.0.
			if (((ColorChooserField)buttons.elementAt(i)).isEnabled2() && !((String)hints.elementAt(i)).trim().isEmpty()) {
				Color col = ((ColorChooserField)buttons.elementAt(i)).getColor();
				float[] hsb = new float[3];
				Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), hsb);
				panel.setHighlight(Color.getHSBColor(hsb[0], 1.0f, hsb[2]));
				panel.setMessage(((String)hints.elementAt(i)).trim());
				break;
			}
		}
	}

	public void setEditMode(boolean newMode) {
		applyEditMode(newMode, true);
	}

	public void applyEditMode(boolean newMode, boolean editing) {
		if (controller != null) {
			controller.setBusy(newMode);
		}
		activeFilters = new Vector();
		activeFilters.addAll(table.getFilterRows());
		if (controller != null) {
			activeFilters.addAll(controller.getExtra());
		}
		activeFilters.addAll(extraSequence.getSelection());
		if (newMode) {
			// Declining to discard changes returns here, but the busy flag and activeFilters have
			// already been updated.
			if ((mode == 1 || mode == 2) && !confirmDiscardChanges()) return;
			// The loaded record's key is remembered so that leaving table view can reopen it.
			if (mode == 1) lastRecord = (LongValue)selection.elementAt(0);
			if (mode == 0) lastRecord = null;
			mode = 3;
			selection = null;
			panel.setCompact(newMode);
			selection2.loadRecords(activeFilters);
			deleted = false;
			panel.setDeleted(false);
		} else {
			// The remembered record is reopened only when editing is true. Otherwise the form is
			// simply cleared.
			if (lastRecord != null && editing) {
				mode = 0;
				cancel2();
				panel.setCompact(newMode);
				openRecord(lastRecord);
			} else {
				mode = 0;
				cancel2();
				panel.setCompact(newMode);
			}
		}
		refreshState();
	}

	/** Starts a new record (the toolbar's "nuevo", F8), as relinkRecords does; the name the menus use. */
	public void createNew() {
		relinkRecords();
	}

	/**
	 * Opens the table view with the given filter nodes applied, as removeItems does; the name the
	 * menus use when they open a listing.
	 */
	public void showTable(Vector filters) {
		removeItems(filters);
	}

	public void relinkRecords() {
		// Nothing is reset if cancel2 reports that the current edit could not be dropped.
		if (cancel2()) {
			Vector dd = table.getFilterRows();
			Vector keys = new Vector();
			Vector values = new Vector();
			collectEntries(keys, values, dd);
			for (int i = 1; i < actions.size(); i++) {
				if (actions.elementAt(i).getContext().name.isVisible() && actions.elementAt(i).getContext().name instanceof ListField) {
					int ix = keys.indexOf(actions.elementAt(i).getContext());
					if (ix > -1) {
						try {
							// The parse only tests whether the filter value is numeric. If it is
							// not, the field falls back to restoreValue.
							long val = Long.parseLong(((Value)values.elementAt(ix)).asText());
						} catch (Exception ex) {
							actions.elementAt(i).restoreValue();
						}
					} else {
						actions.elementAt(i).restoreValue();
					}
				} else {
					actions.elementAt(i).restoreValue();
				}
				// The second field is reset right after its restore.
				if (i == 1) actions.elementAt(i).reset();
			}
			// A second pass fills visible list fields from numeric filter values, after the first
			// pass has restored all the others.
			for (int i = 1; i < actions.size(); i++) {
				if (actions.elementAt(i).getContext().name.isVisible() && actions.elementAt(i).getContext().name instanceof ListField) {
					int ix = keys.indexOf(actions.elementAt(i).getContext());
					if (ix > -1) {
						try {
							long val = Long.parseLong(((Value)values.elementAt(ix)).asText());
							actions.elementAt(i).setValue2(new NumericValue(val));
						} catch (Exception ex) {
						}
					}
				}
			}
			((EditableCell)actions.firstElement()).showPlaceholder();
			// Mode 2 is set only after the fields are prepared. Mode 1 is a loaded record, and
			// mode 3 is the table view.
			mode = 2;
			for (int i = 0; i < actions.size(); i++) {
				Field associatedField = actions.elementAt(i).getContext().name;
				if (associatedField instanceof ListField && ((ListField)associatedField).getKind() == 1) {
					if (actions.elementAt(i) instanceof CodeSearchPanel) {
						Vector f = new Vector();
						// Kind-1 linked lists are filtered on key -1, because a new record has no
						// key yet.
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), new LongValue(-1)));
						((CodeSearchPanel)actions.elementAt(i)).applyFilter(f);
					} else if (actions.elementAt(i) instanceof RecordSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), new LongValue(-1)));
						((RecordSearchPanel)actions.elementAt(i)).addCriteria(f);
					}
				}
			}
		}
	}
 //Criterios auxiliares de filtrado
    /** The parent chooser (controller), under the name the record loading code reads it by. */
    AccountChooser columnNames = null;
	
	public void openRecord(LongValue key) {
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

    	if(columnNames != null)
			columnNames.setEnabled(false);

		// A clone, so the conditions added below do not accumulate in the shared extras vector
		// across calls.
		Vector expressions = (Vector)extras.clone();

		if(source.isSoftDelete())
	    	expressions.add(new FilterCondition(new RelationField(source, "borrado", "", 1)));

		if(source instanceof BaseTable)
			expressions.add(new FilterCondition(((BaseTable)source).getTablaColumn()));

		Vector newEntries = DatabaseSession.getInstance().queryRows(source, expressions, key, new Vector());
		boolean newDeleted = false;

		if(source instanceof BaseTable && newEntries != null) {
			//Arrastra los valores relacionales del formulario desde el Vector principal
			columnNames.setValue((ReferenceValue)newEntries.lastElement());
			newEntries.removeElementAt(newEntries.size() - 1);
		}

		if(source.isSoftDelete() && newEntries != null) {
			//Captura el campo de borrado desde el Vector principal
			newDeleted = ((IntValue)newEntries.lastElement()).getInteger().intValue() > 0;
			newEntries.removeElementAt(newEntries.size() - 1);
		}

		//Lista con las columnas que hay que revisar para confirmar privilegios
		Vector definedPrivileges = (Vector)RolePermissions.windowCache.get(source.code);

		// The same key is re-read with the role's restricted columns. Null means the role may not
		// see this record, and nothing is loaded.
		if(newEntries != null && definedPrivileges != null && !definedPrivileges.isEmpty()) {
			Vector newRequest = new Vector();
			//Recarga la misma ficha ateniendo a las restricciones de acceso
			newRequest.add(new FilterCondition(source.getPrimaryField()));
			if(DatabaseSession.getInstance().queryRows(source, newRequest, key,
					definedPrivileges) == null) {
				Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
				return;
			}
		}

		loadRecord(newEntries);
		// The deletion flag is assigned only after loadRecord, and the panel is marked only when
		// the record is deleted.
		deleted = newDeleted;
		if(deleted)
			panel.setDeleted(deleted);
    }
	
	public void removeItems(Vector items) {
		if(items != null && items.size() > 0) { //Solo trabaja si hay algo seleccionado
			if(source instanceof BaseTable) { //Extrae el filtro que corresponde a la columna de cabecera
				for(Iterator ie = items.iterator(); ie.hasNext();) {
					FilterNode item = (FilterNode)ie.next();
					if(item.expression != null && item.expression.column instanceof ListField && ((ListField)item.expression.column).getSource().
							equals(((BaseTable)source).getTablaColumn().getSource())) {
						if(item.value instanceof LongValue)
							columnNames.setValue(DatabaseSession.getInstance().loadRecord((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource(),
									(LongValue)item.value));
						else {
							// A non-key value is resolved through the header table's auxiliary
							// field, and the first matching row is taken.
							Vector tempExpressions = new Vector();
							tempExpressions.add(new
									FilterNode(new FilterCondition(((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource())
									.getAuxiliaryField()), item.value, item.type));
							columnNames.setValue((ReferenceValue)DatabaseSession.getInstance()
									.queryDefault((AttachmentBaseTable)((BaseTable)source).getTablaColumn().getSource(),
									tempExpressions).firstElement());
						}
						// Removing from the list being iterated is only valid because the loop
						// breaks right after. Another next() would throw
						// ConcurrentModificationException. The caller's vector loses the header
						// filter, which moves into columnNames instead.
						items.remove(item);
						break;
					}
				}
			}
			table.applyFilterRows(items);
			panel.setBusy(true);
		}
		// Edit mode is reapplied even when the selection was empty.
		setEditMode(true);
	}
	
	private void addPrintActions(NumericValue key) {
		applyCount(key, true);
	}

	/**
	 * Goes to the record with the given code (the code a search or the gap list picked); when no
	 * record has it, a new record starts with that code.
	 */
	public void loadRecord(NumericValue code) {
		addPrintActions(code);
	}
	
	private void applyCount(NumericValue counter, boolean addAction) {
		// An empty text counter, or a number of zero or less, means there is no record to look up.
		if(counter.isText?counter.getText().length() == 0:counter.getNumber() <= 0) { //Sin valor no hay ficha que buscar
            relinkRecords();
			return;
		}

		Vector expressions = new Vector(); //Aqui se siguen las claves al numero recibido
		//Se aplica un filtro al valor enviado basado en las columnas especificadas
		
		if(source instanceof BaseTable)
			expressions.addAll(columnNames.getValues());

		Vector newEntries = DatabaseSession.getInstance().queryRowsForParent(source, extras, counter, expressions);
		
		// No record has that counter. When adding, a new record starts with the counter copied
		// into the first field, otherwise the form is cleared.
		if(newEntries == null) {
		    if(addAction) { //Crea la correspondiente copia
		    	relinkRecords();
		    	actions.firstElement().setValue2(counter); //Reasigna el valor para que continue la secuencia
		    }
		    else
		    	cancel2();
		}
		else {
			// The discard prompt is only shown once a record was actually found.
			if((mode==1 || mode==2) && !confirmDiscardChanges())
		    	return;

			//Lista con las columnas que hay que revisar para confirmar privilegios
			Vector definedPrivileges = (Vector)RolePermissions.windowCache.get(source.code);

			if(definedPrivileges != null && !definedPrivileges.isEmpty()) {
				// The restricted columns are appended to the header filter vector, which is used
				// only for the check below.
				expressions.addAll(definedPrivileges);
				Vector newRequest = new Vector();
				//Recarga la misma ficha ateniendo a las restricciones de acceso
				newRequest.add(new FilterCondition(source.getPrimaryField()));
				if(DatabaseSession.getInstance().queryRowsForParent(source, newRequest, counter,
						expressions) == null) {
					Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
				}
				else
					loadRecord(newEntries);
			}
			else
				loadRecord(newEntries);
		}
	}
	
    public boolean cancel2() {
        //Confirma antes de salir
    	if(mode == 3)
    		applyEditMode(false, false);

    	// Returns false only when the user keeps pending changes. Modes 1 and 2 are the states
    	// with edits to confirm.
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return false;

        //Borra los datos de los controles visuales
        for(int i=0;i<actions.size();i++)
            actions.elementAt(i).clear2();

        //Borra solamente las cajas de detalle de los niveles disponibles
        for(int i=0;i<bindings.size();i++)
			panel.setTabEnabled(((TicketLinesBase)bindings
					.elementAt(i)).selectedIndex, ((TicketLinesBase)bindings
					.elementAt(i)).canMove(null));

        // The tabs are emptied, and mode and the deleted flag are reset, only after the fields are
        // cleared.
        panel.tabs.setItems(new Vector());
        
        //Sin ficha seleccionada
        selection = null;

        actions.firstElement().reset();

        mode = 0;

        //Ficha activa sin borrar
        deleted = false;
        panel.setDeleted(false);
		
		//Botones desactivados
        for(Iterator ib = buttons.iterator(); ib.hasNext();)
            ((ColorChooserField)ib.next()).setEnabled(false);
        
        refreshState();
        
        return true;
    }
    
    public void first() {
    	// In multi-selection the buttons page through selection2 instead of moving between
    	// records.
    	if(mode == 3) {
			selection2.goToFirstPage();
			return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		// A copy, so the header and cascade criteria are not added into the filter panel's own
		// vector.
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		loadRecord(DatabaseSession.getInstance().queryFirstDetail(source, extras, expressions));
    }
    
    public void previous() {
    	if(mode == 3) {
			selection2.goToPreviousPage();
			return;
    	}

    	if(selection == null) { //Sin ficha activa se va la primera
    		first();
    		return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector newEntries;
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		// Navigation steps from element 1 of selection, the record's counter, while element 0 is
		// its key. Null means there is no neighbour under the current filters.
		newEntries = DatabaseSession.getInstance().queryRowsForDetail(source, extras, (NumericValue)selection.elementAt(1), expressions);
		if(newEntries != null)
			loadRecord(newEntries);
		else
        	SpeechUtil.playSound("mal.wav");
    }
    
    //Este metodo vuelve a leer la ficha activa limpiando las modificaciones
    public void refresh() {
    	// References are refreshed before the record or list is re-read.
    	updateReferences();
    	
    	if(mode == 3)
    		setEditMode(true);
    	else if(selection != null)
    		openRecord((LongValue)selection.elementAt(0));
    	else
    		cancel2(); //Si no hay una ficha activa termina
    }
    
    public void next() {
    	if(mode == 3) {
			selection2.moveNext();
			return;
    	}

    	if(selection == null) { //Sin ficha activa se va la ultima
    		last();
    		return;
    	}
    	
    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector newEntries;
		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		newEntries = DatabaseSession.getInstance().queryRowsForNext(source, extras, (NumericValue)selection.elementAt(1), expressions);
		if(newEntries != null)
			loadRecord(newEntries);
		else
        	SpeechUtil.playSound("mal.wav");
    }
    
    public void last() {
    	if(mode == 3) {
			selection2.findValue();
			return;
    	}

    	if((mode==1 || mode==2) && !confirmDiscardChanges())
    		return;

		Vector expressions = new Vector(table.getCurrentFilter()); //Aqui se siguen las claves al numero recibido
        if(source instanceof BaseTable) //Los datos del encabezado tambien limitan
        	expressions.addAll(columnNames.getValues());

        //Se aplica el criterio extra en cascada
        expressions.addAll(extraSequence.getSelection());

		loadRecord(DatabaseSession.getInstance().queryLastDetail(source, extras, expressions));
    }
    
    public void deleteSelected() {
        // Deleting needs access level 5 or higher.
        if(source.getAccessLevel() < 5) {
        	SpeechUtil.playSound("mal.wav");
        	Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }

		//Borra las fichas seleccionadas
    	if(mode == 3) {
    		Vector items = selection2.getPageKeys();
    		if(items.size() == 0)
    			return;
    		
        	if(confirmDelete(items)) {
        		final Vector selected = items;
        		final ProgressDialog progress = new ProgressDialog(Messages.get("borrar"), false, true);
        		progress.setProgress(selected.size());
        		progress.showDialog();
        			
        		//El sumador asigna un corrector para cada registro que hay que ajustar
        		new Thread(() -> {
        			Vector items2 = new Vector();
        			Vector keys = new Vector();
        			Vector removed = new Vector();
        			
        			//Se borran en lotes de 1000
        			for(int i = 0; i < selected.size(); i += 1000) {
        				Vector entries = new Vector();
        				for(int k = i; k < selected.size() && k < i + 1000; k++)
        					entries.add((LongValue)selected.get(k));
            		
        				Vector tempExpressions = new Vector();
            	
        				//Las columnas son priva y los detalles
        				tempExpressions.add(new FilterCondition(source.getAuxiliaryField()));
        				if(source instanceof BaseTable)
        					tempExpressions.add(new FilterCondition(((BaseTable)source).getTablaColumn()));
            	
        				Vector tempConditions = new Vector();
        				tempConditions.add(new FilterNode(new FilterCondition(source.getPrimaryField()), entries));
            	
        				// Before each batch is deleted, its rows are read to keep the highest
        				// counter per header key in the parallel vectors items2 and keys. A
        				// one-column row has no header key, so it shares a single slot stored
        				// under a null key.
        				for(Iterator it = DatabaseSession.getInstance().queryOrderedFull(source, tempExpressions,
        						tempConditions, 0, null, null, false).iterator(); it.hasNext();) {
        					Vector row = (Vector)it.next();

        					if(row.size() == 1) {
        						if(items2.size() == 0) {
        							items2.add((NumericValue)row.elementAt(0));
        							keys.add(null);
        						}
        						else if(((NumericValue)items2.firstElement()).compareValues(
        								(Value)row.elementAt(0)) < 0)
        							items2.setElementAt((NumericValue)row.elementAt(0), 0);
        					}
        					else {
        						LongValue idKey = (LongValue)row.elementAt(1);
        						int index = keys.indexOf(idKey);
        				
        						if(index == -1) {
        							keys.add(idKey);
        							items2.add((NumericValue)row.elementAt(0));
        						}
        						else if(((NumericValue)items2.elementAt(index)).compareValues((Value)row.elementAt(0)) < 0)
        							items2.setElementAt((NumericValue)row.elementAt(0), index);
        					}
        				}

        				//Borra los registros del lote
        				removed.addAll(DatabaseSession.getInstance().queryFlag(source, entries, false));

        				// The progress dialog is advanced once per key in the batch.
        				for(Iterator ik = entries.iterator(); ik.hasNext(); ik.next())
        					progress.reset();

        				// Cancellation is checked only after a batch is already deleted. The
        				// counters collected so far are still adjusted below.
        				if(progress.isCancelled())
        					break;
        			}

        			progress.setProgress(0);
        		
        			//Genera los eventos necesarios para los ganchos
        			if(!removed.isEmpty())
        				onItemsRemoved(removed);
        		
        			progress.close();
        		
        			// Counters are adjusted once per header key, after all batches, using the
        			// maximum counter seen for that key.
        			for(int i2 = 0; i2 < keys.size(); i2++)
        				adjustCounter((NumericValue)items2.elementAt(i2), (LongValue)keys.elementAt(i2), false);

        			setEditMode(true);
        		}).start();
        	}
    	}
    	else if(mode == 1) { //Borra o restaura la ficha activa
        	if(selection == null)
        		return;

    		//Si la ficha activa esta borrada la restaura
    		if(deleted) {
    			if(Dialogs.confirmMessage(Messages.get("deseasRecuperarLaFichaSeleccionada")) == 0) {
        			DatabaseSession.getInstance().attachAgent((Section)source, (LongValue)selection.elementAt(0));
        			openRecord((LongValue)selection.elementAt(0));
    			}
    		}
    		else {
    			Vector items = new Vector();
    			items.add((LongValue)selection.elementAt(0));
    			NumericValue deletedValue = (NumericValue)selection.elementAt(1);

    			// The user is asked first. Because of short-circuiting, isLinked is only called
    			// after confirmation.
    			if(confirmDelete(items) && DatabaseSession.getInstance().isLinked(source, (LongValue)items.elementAt(0))) {
    				// The counter is adjusted before the hook runs and before the form is cleared,
    				// while selection still holds the deleted record.
    				adjustCounter(deletedValue, columnNames != null ? columnNames.getSelected().getKey() : null, false);

					onItemsRemoved(items);
    				// Mode drops to 0 before cancel2 so that cancel2 does not ask
    				// confirmDiscardChanges about a record that no longer exists.
    				mode = 0;
    				cancel2();
    			}
        	}
    	}
    }
    
    private void adjustCounter(NumericValue deletedValue, LongValue id, boolean isResume) {
    	if(!deletedValue.isText) { //Ajusta el maestro de acuerdo con el elemento posterior
			NumericValue value = DatabaseSession.getInstance().findDetail(source, id, false);
			if(isResume) {
				if(deletedValue.getNumber() > value.getNumber()) {
					if(Dialogs.confirmMessage(Messages.get("modificarElContador")) == 0) {
						Vector expressions = new Vector();
				
						// Only the fourth slot carries a value, and the first three stay null.
						expressions.add(null);
						expressions.add(null);
						expressions.add(null);
						expressions.add(new NumericValue(deletedValue.getNumber() + 1));
				
						if(source instanceof BaseTable)
							DatabaseSession.getInstance().applyLookupDefault(ValueCache.getHolderFor((BaseTable)source, id), expressions);
						else
							DatabaseSession.getInstance().applyLookupDefault(ValueCache.getListViewFor(source), expressions);
					}
				}
			}
			else if(value.getNumber() == deletedValue.getNumber() + 1) {
				if(Dialogs.confirmMessage(Messages.get("modificarElContador")) == 0) {
					Vector tempExpressions = new Vector();
					tempExpressions.add(new FilterCondition(source.getAuxiliaryField()));
			
					//Las columnas son priva y los detalles
					Vector expressions = new Vector();
					// The header filter is added only when a header key exists. Without it, the
					// previous record is searched across the whole table.
					if(id != null && source instanceof BaseTable)
						expressions.add(new FilterNode(new FilterCondition(((BaseTable)source).getTablaColumn()), id));

					Vector thirdExpressions = DatabaseSession.getInstance().queryRowsForDetail(source, tempExpressions, deletedValue, expressions);
				
					Vector alternateExpressions = new Vector();
					alternateExpressions.add(null);
					alternateExpressions.add(null);
					alternateExpressions.add(null);
					if(thirdExpressions != null)
						alternateExpressions.add(new NumericValue(((NumericValue)thirdExpressions.firstElement()).getNumber() + 1));
					else
						alternateExpressions.add(new NumericValue(1));
				
					if(source instanceof BaseTable)
						DatabaseSession.getInstance().applyLookupDefault(ValueCache.getHolderFor((BaseTable)source, id), alternateExpressions);
					else
						DatabaseSession.getInstance().applyLookupDefault(ValueCache.getListViewFor(source), alternateExpressions);
				}
			}
    	}
    }
    
    //Muestra un menu para restaurar o borrar definitivamente la ficha activa
    public void showRestoreMenu() {
    	// Only a deleted active record offers restore or permanent deletion.
    	if(mode == 1 && deleted) {
        	PopupMenuPanel menu = new PopupMenuPanel();

            menu.addChild(new ActionMenuItem(null, Messages.get("restaurar"), e -> deleteSelected()));

            menu.addChild(new ActionMenuItem(null, Messages.get("borrarDefinitivamente"), e -> {
        			if(Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada")) == 0) {
        				Vector expressions = new Vector();
        				expressions.add(new FilterNode(new FilterCondition(source.getPrimaryField()), (Value)selection.elementAt(0)));
        				DatabaseSession.getInstance().deleteRecords(source, expressions);
        	    		// Mode is still 1 here, so cancel2 can still ask confirmDiscardChanges.
        	    		cancel2();
        			}
            }));

            menu.showAt(panel.getHeader().popupAnchor, 10, 10);
    	}
    }
    
	protected boolean confirmDelete(Vector alternateIds) {
		int answer;
		
		if(alternateIds.size() == 1)
			answer = Dialogs.confirmMessage(Messages.get("deseasBorrarLaFichaSeleccionada"));
		else
			answer = Dialogs.confirmMessage(Messages.format("deseasBorrarLas1FichasSeleccionadas", new String[] {String.valueOf(alternateIds.size())}));
		
		// An answer of 0 confirms. More than one key uses the plural message with the count.
		return answer == 0;
	}
	
	/**
	 * An empty hook called with the keys just deleted.
	 */
	protected void onItemsRemoved(Vector alternateIds) {
		
	}

    final static int MODE_VIEW = 0;
    public final static int MODE_EDIT = 1;

    public final static int MODE_INSERT = 2;
    

	/**
	 * Comprueba si hay cambios sin guardar y, si los hay, pregunta si se desean guardar.
	 * @return false si el usuario cancela; true en otro caso.
	 */
	protected boolean confirmDiscardChanges()
	{
	    boolean changes = false;
	    switch (mode)
	    {
	        case MODE_EDIT:
	        {
				// Starts at 1, so the first widget is never compared here. An element that is not
				// an active search panel is cast to BaseField.
				for (int i = 1; i < actions.size(); i++)
				{
					if (actions.elementAt (i) instanceof RecordSearchPanel  &&
					    ((RecordSearchPanel) actions.elementAt (i)).isEditing () ||
						actions.elementAt (i) instanceof CodeSearchPanel &&
						((CodeSearchPanel) actions.elementAt (i)).isSearching ())
					{
						if (actions.elementAt (i) instanceof RecordSearchPanel)
						{
							if (((RecordSearchPanel) actions.elementAt (i)).getEditor (this).hasChanges (true))
							{
								changes = true;
								break;
							}
						}
						else if (actions.elementAt (i) instanceof CodeSearchPanel)
						{
							if (((CodeSearchPanel) actions.elementAt (i)).getSearch (this).isModified (true))
							{
								changes = true;
								break;
							}
						}
						continue;
					}
					// A field counts as changed only if its column is updatable, its value differs
					// from the stored one and the condition has no relations.
					if ((actions.elementAt (i)).getCondition ().column.isUpdatable () &&
						!(actions.elementAt (i)).getValue ().equals (selection.elementAt (i+1)) &&
						(actions.elementAt (i)).getCondition ().criteria.getItems ().size () == 0)
					{
						changes = true;
						break;
					}
				}
	    	
			for (int i = 0; i < bindings.size(); i++)
			{
				if (((TicketLinesBase) bindings.elementAt (i)).hasUnsavedLines ())
				{
					changes = true;
					break;
				}
			}
	    	break;
	    }
	    case MODE_INSERT:
	    {
			for (int i = 1; i < actions.size (); i++)
			{
				if (actions.elementAt (i) instanceof RecordSearchPanel  &&
				    ((RecordSearchPanel) actions.elementAt (i)).isEditing () ||
					actions.elementAt (i) instanceof CodeSearchPanel &&
					((CodeSearchPanel) actions.elementAt (i)).isSearching ())
				{
					if (actions.elementAt (i) instanceof RecordSearchPanel)
					{
						if (((RecordSearchPanel) actions.elementAt (i)).getEditor (this).hasChanges (true))
						{
							changes = true;
							break;
						}
					}
					else if (actions.elementAt (i) instanceof CodeSearchPanel)
					{
						if (((CodeSearchPanel) actions.elementAt (i)).getSearch (this).isModified (true))
						{
							changes = true;
							break;
						}
					}
					continue;
				}
	    		// In insert mode, a field counts as changed when its value differs from the column
	    		// default. Fields whose condition has relations are ignored.
	    		if (!(actions.elementAt (i)).getValue ().equals ((actions.elementAt (i)).getCondition ().column.getDefaultValue ()) &&
	        		(actions.elementAt (i)).getCondition ().criteria.getItems ().size () == 0)
				{
					changes = true;
					break;
				}
			}
	    	break;
	    }
	    }
		if (changes)
		{
	        int result = Dialogs.confirmText (Messages.get ("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"), Messages.get ("guardar"));

			// Dialog results: 0 saves and continues, 1 continues without saving, anything else
			// cancels and returns false.
			if (result == 1) // no
				return true;
			else if (result == 0) // yes
			{
				saveRecord(true);
				return true;
			}
	        return false;
		}
		return true;
	}
	
    public void save()
    {
    	saveRecord(false);
    }
    
    /**
     * Guarda la ficha según el modo actual: en edición actualiza los campos cambiados
     * y en alta inserta una ficha nueva.
     */
	public void saveRecord (boolean reopen)
    {
        // Saving needs access level 4 or higher. Below that, a sound plays, an error is shown and
        // nothing is written.
        if (source.getAccessLevel () < 4)
        {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        switch (mode)
        {
            // In view mode nothing is saved. Focus just moves to the first field.
            case MODE_VIEW:
                (actions.firstElement ()).focus ();
                return;
            case MODE_EDIT:
            {
		    	boolean restaurat = false; 
		    	if (deleted)
		    	{
		    		int result = Dialogs.confirmText (Messages.get ("estaFichaEstaBorradaDeseaRestaurarla"), Messages.get ("guardar"));
		    		
		    		// A result of 2 or -1 aborts the save. A result of 0 saves and also restores
		    		// the record. Any other result saves without restoring.
		    		if (result == 2 || result == -1)
		    			return;
		    		
		    		restaurat = result == 0 ? true : false;
		    	}
                
                Vector cols = new Vector();
                Vector vals = new Vector();
                // solo se actualizan las columnas que han cambiado
				for (int i = 1; i < actions.size(); i++)
				{
					// Related fields are skipped, and so are unchanged ones.
					if (((FilterCondition) extras.elementAt (i+1)).criteria.getItems ().size () != 0 ||
				        (actions.elementAt (i)).getValue ().equals (selection.elementAt (i+1)))
					{
						continue;
					}
			    		// The required check runs only on changed fields, so an empty required
			    		// field that was not edited passes.
			    		if (((FilterCondition) extras.elementAt (i+1)).column.isRequired () &&
			                (actions.elementAt (i)).getValue ().isEmpty ())
			            {
			                 Dialogs.showError (Messages
			    		             .format ("elCampo1EsNecesario", new String[] {((FilterCondition) extras.elementAt (i+1)).column.getTitle ()}));
			    		      return;
			      }
	                cols.add (((FilterCondition) extras.elementAt (i+1)).column);
	                vals.add ((actions.elementAt (i)).getValue ());
	            }
	    		 // The subclass hook can veto the update. Nothing has been written at this point.
	    		 if (!checkBeforeUpdate (((LongValue) selection.elementAt (0)), cols, vals))
	    		{
	                return;
	    		}
				for (int i = 0; i < bindings.size (); i++)
				{
					if (!((TicketLinesBase) bindings.elementAt (i)).validate ())
					{
						// An invalid line set aborts the save only if the user refuses to
						// continue.
						if (!((TicketLinesBase) bindings.elementAt (i)).confirmInvalid ())
						{
    			    		return;
						}
					}
				}
				DatabaseSession.getInstance ().update (source, ((LongValue)
				        selection.elementAt (0)), cols, vals);
				// The restore runs after the update, and only when the user chose 0 on the restore
				// prompt.
				if (restaurat)
					DatabaseSession.getInstance ().restore ((Section) source, (LongValue) selection.elementAt (0));
				afterUpdate (((LongValue) selection.elementAt (0)));
				 SpeechUtil.playSound("ok.wav");
				 // The mode goes back to view before refresh. The integrity and duplicate checks
				 // then run on selection as it is after refresh.
				 mode = MODE_VIEW;
				 refresh ();
                 String mensaje = integrityChecker.describeEmptyFields (extras, selection);
                 if (mensaje != null)
                 {
                      Dialogs.showErrorWithHelp (mensaje, 4301);
                 }
                Vector dups = duplicateFinder.findDuplicates (extras, selection);
                if (dups.size () > 0)
                {
                    if (Dialogs.confirmWithHelp (Messages.get ("camposRepetidos") + "\n" +
        		                   Messages.get ("deseasAbrirlos"), 4300) == 0)
                    {
                        // The current key is added to the duplicates, so the opened set also
                        // contains this record.
                        dups.add ((LongValue) selection.elementAt (0));
                        Vector where = new Vector ();
                        where.add (new FilterNode (new FilterCondition (source.getKeyColumn ()), dups));
                        MenuActions.openRecords ((Section) source, where);
                    }
                }
	            break;
            }

            case MODE_INSERT:
            {
        		Vector cols = new Vector();
        		Vector vals = new Vector();
        		// The first widget's value always goes into the insert, even when it is empty or
        		// equal to the default.
        		cols.add (((FilterCondition) extras.elementAt (1)).column);
        		vals.add ((actions.firstElement ()).getValue ());
                // For a BaseTable, the account comes from the first filter of controller, so
                // controller must be set.
                if (source instanceof BaseTable)
                {
                    cols.add (((BaseTable) source).getAccountColumn ());
                    vals.add (((FilterNode) (controller.getFilters ().elementAt (0))).value);
                }
				for (int i = 1; i < actions.size (); i++)
				{
		    		if (((FilterCondition) extras.elementAt (i+1)).column.isRequired () &&
				        (actions.elementAt (i)).getValue ().isEmpty ())
				    {
				        Dialogs.showError (Messages
				            .format ("elCampo1EsNecesario", new String[] {((FilterCondition) extras.elementAt (i+1)).column.getTitle ()}));
				         return;
				    }
					// Solo se insertan los valores distintos del valor por defecto.
					if (!(actions.elementAt (i)).getValue ().equals ((actions.elementAt (i)).getCondition ().column.getDefaultValue ()))
					{
		                cols.add (((FilterCondition) extras.elementAt (i+1)).column);
		                vals.add ((actions.elementAt (i)).getValue ());
					}
				}
                // If the hook returns false, nothing is inserted and the window stays in insert
                // mode with no message.
                if (checkBeforeInsert (cols, vals))
                {
        			LongValue recordKey = DatabaseSession.getInstance ().insert (source, cols, vals, true);
            		afterInsert (recordKey);
    				SpeechUtil.playSound("ok.wav");
    				// Control de series
                	int ix = cols.indexOf (source.getCounterColumn ());
                	if (ix > -1)
                	{
                		// With no controller, null is passed as the default key.
                		LongValue  defecto = controller == null ? null : controller.getSelected ().getKey ();
                		adjustCounter ((NumericValue) vals.elementAt (ix), defecto, true);
                	}
    				mode = MODE_VIEW;
    				 // The mode is set to view before the new record is opened. The following
    				 // checks use the selection of the opened record.
    				 openRecord (recordKey);
                 String mensaje = integrityChecker.describeEmptyFields (extras, selection);
                 if (mensaje != null)
                 {
                      Dialogs.showErrorWithHelp (mensaje, 4301);
                 }
                Vector dups = duplicateFinder.findDuplicates (extras, selection);
                if (dups.size () > 0)
                {
                    if (Dialogs.confirmWithHelp (Messages.get ("camposRepetidos") + "\n" +
        		                   Messages.get ("deseasAbrirlos"), 4300) == 0)
                    {
                        dups.add (recordKey);
                        Vector where = new Vector ();
                        where.add (new FilterNode (new FilterCondition (source.getKeyColumn ()), dups));
                        MenuActions.openRecords ((Section) source, where);
                    }
                }
                // For an auto-numbered counter, the next key after the saved value is computed. If
                // no record with that key exists in the same account, a warning is shown. The
                // dialog result is ignored.
                if (source.getCounterColumn ().autoNumbered)
                {
                	NumericValue key = MaskFormatter2.truncateToMask (source.getCounterColumn (), ((NumericValue) selection.elementAt (1)));
                	
                	if (key != null)
                	{
                		Vector where = new Vector ();
                		where.add (new FilterNode (new FilterCondition (source.getCounterColumn ()), key));
                		if (source instanceof BaseTable)
                		{
                    		where.add (new FilterNode (new FilterCondition (((BaseTable) source).getAccountColumn ()), 
                    		        controller.getSelected ().getKey ()));
                		}
                		if (DatabaseSession.getInstance ().count (source, where) == 0)
                		{
                			 Dialogs.confirm (Messages.format ("noExisteLaFichaDe12", 
                			         new String [] {source.getNameByLevel (1), key.getText ()}));
                		}
                	}
                }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Permite a las subclases validar los cambios antes de actualizar la ficha.
     * @param clave
     * @param cols
     * @param vals
     * @return false para cancelar la actualización
     */
    protected boolean checkBeforeUpdate (LongValue clave, Vector cols, Vector vals)
    {
    	// Default hooks allow every update and insert. After-hooks do nothing unless overridden.
    	return true;
    }
    protected void afterUpdate (LongValue clave)
    {
    	// overide
    }
    protected boolean checkBeforeInsert (Vector cols, Vector vals)
    {
    	return true;
    }
    protected void afterInsert (LongValue key)
    {
    	// overide
    }

	public void cancel ()
   {
		reloadView (false);
   }

    public void reloadView(boolean ignoreChanges)
    {
    	duplicate (ignoreChanges, null);
    }
	
	public void refreshView() {
		Vector sequence=new Vector();
		
		// Controller selections are added only for BaseTable sources. The extra sequence is always
		// added.
		if (source instanceof BaseTable) {
			sequence.addAll(controller.getSelectedItems());
		}
		
		sequence.addAll(extraSequence.getSelection());
			
		MenuActions.showDistributionReportWithFields(source, table.collectFilterRows(), sequence);
	}

	public void reloadFromRecord() {
		ReferenceValue record=AccountSearch.search(source);
		
		// A null result leaves the current view unchanged.
		if (record!=null) {
			openRecord(record.getKey());
		}
	}

	public void runAction(LongValue record) {
		// Positive keys open that record and 0 opens an empty panel for the section. The negative
		// keys -1 and -2 start imports.
		if (record.getValue()>0) {
			MenuActions.openEntityPanelFor(record);
		}
		else {
			if (record.getValue().longValue()==0) {
				MenuActions.openEntityPanel((Section) source);
			}
			// -1: import records from the current database
			else if (record.getValue().longValue()==-1) {
				final Vector selected=RecordSearchDialog.selectFichas(source, new Vector(), DatabaseSession.getCurrent());
					
				if (selected!=null && selected.size()>0) {
					final ProgressDialog dlg=new ProgressDialog(Messages.get("importando"), false, true);
						
					// The import runs on its own thread, with the progress total set to the number
					// of selected records.
					new Thread(()  -> {
						dlg.setProgress(selected.size());
						dlg.showDialog();
							
						BatchProcessor.processBatches(source, selected, DatabaseSession.getCurrent(), dlg, true);
							
						dlg.close();
							
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}).start();
				}
			}
			// -2: import records from another configured connection
			else if (record.getValue().longValue()==-2) {
				Vector pages=new Vector();
				
				for (AppConfig item : (Vector<AppConfig>) Aplicacion.openWindows) {
					// Only windows on another server are offered as import sources.
					if (!item.serverInfo.equals(Aplicacion.serverStatus)) {
						pages.add(item.info.getName());
					}
				}
				
				ComboField chooser=new ComboField();
				
				chooser.addItems(pages);
				
				if (Dialogs.confirmPanel(chooser, Messages.get("importar"))==0) {
					AppConfig selectedInstance=null;
					int counter=0;
					
					// Skip exactly the same windows as the loop that built pages, so counter
					// matches the combo index. If the two filters ever differ, the wrong instance
					// is chosen.
					for (AppConfig item : (Vector<AppConfig>) Aplicacion.openWindows) {
						if (item.serverInfo.equals(Aplicacion.serverStatus)) {
							continue;
						}
						
						if (chooser.getSelectedIndex()==counter) {
							selectedInstance=item;
							
							break;
						}
						else {
							counter++;
						}
					}
					
					if (selectedInstance!=null) {
						selectedInstance.loadConfig(false);
						
						DatabaseSession connection=null;
						
						// Type 1 is reached through a MySQL URL and type 2 through Access. Any
						// other type leaves connection null, and an error is shown.
						if (selectedInstance.dbType==1) {
							String url=selectedInstance.dbUrl+":"+selectedInstance.dbPort+"/"+selectedInstance.dbName+"?user="+selectedInstance.dbUser+
									"&password="+selectedInstance.dbPassword+"&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid"
									+"&useUnicode=yes"+"&characterEncoding=UTF-8";
							
							connection=new MysqlDatabase(url);
						}
						else if (selectedInstance.dbType==2) {
							connection=new AccessDatabase();
						}
						
						if (connection!=null) {
							connection.open();
							
							final Vector selected=RecordSearchDialog.selectFichas(source, new Vector(), connection);
											
							if (selected!=null && selected.size()>0) {
								final ProgressDialog dlg=new ProgressDialog(Messages.get("importando"), false, true);
								final DatabaseSession finalDatabase=connection;
																
								new Thread(()  -> {
									dlg.setProgress(selected.size());
									dlg.showDialog();
										
									BatchProcessor.processBatches(source, selected, finalDatabase, dlg, true);
										
									dlg.close();
															
									// The foreign connection is reset after the import, and also
									// below when nothing was selected.
									finalDatabase.reset();
								
									Dialogs.showInfo(Messages.get("completadoConExito"));
								}).start();
							}
							else {
								connection.reset();
							}
						}
						else {
							Dialogs.showError(Messages.get("conexionConServidor"));
						}
					}
				}
			}
		}
	}
	
	public void duplicate(final boolean copyLinks, Field calculatedField) {
		// Duplicating requires access level 4 or higher.
		if (source.getAccessLevel()<4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),4308);
			
			return;
		}
		
		Vector selected=null;
		
		// Mode 0 only resets the first action field, mode 1 uses the first selected key, and mode
		// 3 uses the keys of the current page. Any other mode leaves selected null, so nothing is
		// duplicated.
		switch (mode) {
		case 0:
			actions.firstElement().reset();
			
			return;
		case 1:
			// Without a selection in mode 1 there is nothing to copy.
			if (selection==null) {
				return;
			}
			
			selected=new Vector();
			selected.add((LongValue) selection.firstElement());
			
			break;
		case 3:
			selected=selection2.getPageKeys();
		}
		
		if (selected!=null && selected.size()>0) {
			if (selected.size()==1) {
				int response=0;
				
				response=Dialogs.confirmMessage(Messages.get("deseasDuplicarLaFichaSeleccionada"));
				
				if (response==0) {
					Vector columns=new Vector();
					int codeIndex=-1;
					ReferenceValue newAccount=null;
					ReferenceValue oldAccount=null;
					
					if (copyLinks && source instanceof BaseTable) {
						for (int i=0; i<source.getItems().size(); i++) {
							if (((BaseTable) source).getTablaColumn()==source.getItem(i)) {
								codeIndex=i;
							}
							
							columns.add(new FilterCondition(source.getItem(i)));
						}
					
						// Asks for the target account. Cancelling returns before anything has been
						// written.
						newAccount=AccountSearch.search(((BaseTable) source).getTablaColumn().getSource());
						
						if (newAccount==null) {
							return;
						}
					
						if (source.getAuxiliaryField().included) {
							columns.add(new FilterCondition(source.getAuxiliaryField()));
						}
					}
					else {
						for (int i=0; i<source.getItems().size(); i++) {
							columns.add(new FilterCondition(source.getItem(i)));
						}
					}

					// The values come back in the same order as columns, one per source item, plus
					// the auxiliary field when it was added.
					Vector values=DatabaseSession.getInstance().queryByAgent(source, columns, (LongValue) selected.firstElement());
				
					// This runs before the copyable filter below, while values still has one entry
					// per source item, so codeIndex still points at the account column. The
					// original account is kept so it can be compared in the series check further
					// down.
					if (codeIndex>-1) {
						oldAccount=(ReferenceValue) values.elementAt(codeIndex);
						
						values.setElementAt(newAccount, codeIndex);
					}
				
					Vector itemsCommons=new Vector();
						
					// Walk backwards so that removeElementAt(i) never shifts an index still to be
					// visited. Inserting at position 0 keeps itemsCommons in the original column
					// order, so it stays aligned with values.
					for (int i=source.getItems().size()-1; i>=0; i--) {
						if (!source.getItem(i).isCopyable()) {
							values.removeElementAt(i);
						}
						else {
							itemsCommons.insertElementAt(source.getItem(i), 0);
						
							if (source.getItem(i).equals(calculatedField)) {
								((DecimalValue) values.elementAt(i)).negate();
							}
						}
					}
				
					if (copyLinks && source instanceof BaseTable) {
						if (source.getAuxiliaryField().included) {
							itemsCommons.add(source.getAuxiliaryField());
								
							Vector params=new Vector();
								
							params.add(new FilterNode(new FilterCondition(((BaseTable) source).getTablaColumn()), newAccount));
							params.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), (Value) values.lastElement()));
								
							int repetidos=DatabaseSession.getInstance().countFor(source, params);
								
							if (repetidos>0) {
								response=Dialogs.confirmMessage(Messages.get("codigoRepetido")+"\n"+Messages.get("deseasDuplicarConOtroCodigo"));
								
								if (response==0) {
									// The auxiliary value was appended last to columns, so it is
									// the last element of values and of itemsCommons. Dropping it
									// from both lets the copy be inserted without that code.
									values.removeElementAt(values.size()-1);
									itemsCommons.removeElementAt(itemsCommons.size()-1);
								}
								else {
									return;
								}
							}
						}
					}
					
					// The original record's key is stored in item 88 of the copy.
					if (source instanceof InvoiceListView && calculatedField!=null) {
						itemsCommons.add(source.getItem(88));
						
						values.add((Value) selected.firstElement());
					}
				
					// Change logging stays off while the copy and its child rows are written. It
					// is switched back on further down, once all dependent writes are done.
					DatabaseSession.getInstance().setLogEnabled(false);
				
					LongValue newRecordKey=DatabaseSession.getInstance().firstRecord(source, itemsCommons, values, true);
				
					// A single change log entry marks the new record as duplicated by the current
					// user.
					if (source.visible) {
						ChangeLog logger=new ChangeLog(source);
					
						Vector items=new Vector();
						
						items.add(logger.getItem(0));
						items.add(logger.getItem(3));
						items.add(logger.getItem(6));
					
						Vector values2=new Vector();
					
						values2.add(newRecordKey);
						values2.add(new TextValue(Messages.get("duplicados")));
						values2.add(Aplicacion.connectionState.getUserId());
					
						DatabaseSession.getInstance().firstRecord(logger, items, values2, false);
					}
					
					// Records a traceability row from the original record to the new one.
					if (source instanceof AlbaranView && calculatedField!=null) {
						Vector items=new Vector();
						
						items.add(DeliveryNoteTraceability.getInstance().getItem(0));
						items.add(DeliveryNoteTraceability.getInstance().getItem(1));
						
						Vector values2=new Vector();
						
						values2.add((Value) selected.firstElement());
						values2.add(newRecordKey);
						
						DatabaseSession.getInstance().firstRecord(DeliveryNoteTraceability.getInstance(), items, values2, false);
					}
					
					Vector fieldsList=source.getFilterColumns();
					
					// Child rows are copied only for grouped filter columns. The key column is
					// always read, even when it is not copyable, so it can be replaced by the new
					// key.
					for (int i=0; i<fieldsList.size(); i++) {
						if (((FilterColumn) fieldsList.elementAt(i)).grouped) {
							Vector columns2=new Vector();
							Vector items=new Vector();
							int masterColumn=-1;
							int fieldsIndex=-1;
							int index=0;
							
							for (int k=0; k<((FilterColumn) fieldsList.elementAt(i)).table.getItems().size(); k++) {
								if (((FilterColumn) fieldsList.elementAt(i)).table.getItem(k).isCopyable() 
										|| ((FilterColumn) fieldsList.get(i)).table.getItem(k)==((FilterColumn) fieldsList.get(i)).key) {
									columns2.add(new FilterCondition(((FilterColumn) fieldsList.elementAt(i)).table.getItem(k)));
									
									items.add(((FilterColumn) fieldsList.elementAt(i)).table.getItem(k));
									
									if (((FilterColumn) fieldsList.elementAt(i)).table.getItem(k)==calculatedField) {
										fieldsIndex=index;
									}
									
									if (((FilterColumn) fieldsList.get(i)).table.getItem(k)==((FilterColumn) fieldsList.get(i)).key) {
										masterColumn=index;
									}
										
									index++;
								}
							}
					
							Vector values2=new Vector();
					
							// Loads the child rows that belong to the original record.
							values2.add(new FilterNode(new FilterCondition(((FilterColumn) fieldsList.elementAt(i)).key), (Value) selected.firstElement()));
					
							Vector subitemsTemp=DatabaseSession.getInstance().queryFromStart(((FilterColumn) fieldsList.elementAt(i)).table, columns2, values2);
					
							for (Vector subcurrent : (Vector<Vector>) subitemsTemp) {
								if (masterColumn>-1) {
									// Points every copied child row at the new master record
									// instead of the original one.
									subcurrent.setElementAt(newRecordKey, masterColumn);
								}
						
								if (fieldsIndex>-1) {
									Value temp=(Value) subcurrent.elementAt(fieldsIndex);
									
									if (temp instanceof DecimalValue) {
										// Only DecimalValue fields are rewritten. The product is
										// rounded to the field's own number of decimals.
										subcurrent.setElementAt(((DecimalValue) temp).multiplyRounded(new DecimalValue(-1000000L, 2), ((DecimalValue) temp).getDecimals()), fieldsIndex);
									}
								}
						
								for (int k=0; k<columns2.size(); k++) {
									// Kind 2 list fields refer to records owned by an account.
									// Each is remapped to the record of the new account with the
									// same range, and set to 0 when there is none.
									if (newAccount!=null && ((FilterCondition) columns2.get(k)).column instanceof ListField && ((ListField) ((FilterCondition) columns2.get(k)).column).getKind()==2) {
										NumericValue tempRange=((ReferenceValue) subcurrent.elementAt(k)).getRange();
										
										Vector tableFields=new Vector();
										tableFields.add(new FilterCondition(((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getKeyField()));
										
										Vector criteria=new Vector();
																				
										criteria.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getAuxiliaryField()), tempRange));
										criteria.add(new FilterNode(new FilterCondition(((BaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource()).getTablaColumn()), newAccount));
										
										Vector results=DatabaseSession.getInstance().queryFirst((AttachmentBaseTable) ((ListField) ((FilterCondition) columns2.get(k)).column).getSource(), tableFields, criteria, 1);
										
										if (results!=null && results.size()>0) {
											subcurrent.setElementAt((Value) ((Vector) results.firstElement()).firstElement(), k);
										}
										else {
											subcurrent.setElementAt(new LongValue(0L), k);
										}
									}
								}
							}
						
							DatabaseSession.getInstance().queryAll(((FilterColumn) fieldsList.elementAt(i)).table, items, subitemsTemp, false);
						}
					}
					
					// Agent lines are regenerated only when the account really changed and the two
					// accounts' series values differ.
					if (copyLinks && newAccount!=null  && oldAccount!=null && !oldAccount.equals(newAccount) && source instanceof DocumentoComercial) {
						Vector items=new Vector();
						
						items.add(new FilterCondition(Series.getInstance().getItem(2)));
					
						Vector oldParams=DatabaseSession.getInstance().queryByAgent(Series.getInstance(), items, oldAccount.getKey());
						Vector newParams=DatabaseSession.getInstance().queryByAgent(Series.getInstance(), items, newAccount.getKey());
						
						if (!((Value) oldParams.firstElement()).equals(newParams.firstElement())) {
							DocumentGenerator.refreshAgentLines((DocumentoComercial) source, newRecordKey, (Vector) null);
						}
					}
				
					DatabaseSession.getInstance().setLogEnabled(true);
					
					afterDuplicate((LongValue) selected.firstElement(), newRecordKey);
				
					openRecord(newRecordKey);
				
					SpeechUtil.playSound("ok.wav");
					Dialogs.showInfo(Messages.get("completadoConExito"));
				}
			}
			else {
				// With several records, the work runs in ItemSaveThread, and the progress dialog
				// counts one step per selected record.
				int response=Dialogs.confirmMessage(Messages.format("deseasDuplicarLas1FichasSeleccionadas", new String[]{String.valueOf(selected.size())}));
			
				if (response==0) {
					Vector columns=new Vector();
					int codeIndex=-1;
					ReferenceValue newAccount=null;
				
					if (copyLinks && source instanceof BaseTable) {
						for (int i=0; i<source.getItems().size(); i++) {
							if (((BaseTable) source).getTablaColumn()==source.getItem(i)) {
								codeIndex=i;
							}
							
							columns.add(new FilterCondition(source.getItem(i)));
						}
					
						newAccount=AccountSearch.search(((BaseTable) source).getTablaColumn().getSource());
						
						if (newAccount==null) {
							return;
						}
					
						if (source.getAuxiliaryField().included) {
							columns.add(new FilterCondition(source.getAuxiliaryField()));
						}
					}
					else {
						for (int i=0; i<source.getItems().size(); i++) {
							columns.add(new FilterCondition(source.getItem(i)));
						}
					}
					
					final Vector selected2=selected;
					final int codeIndex2=codeIndex;
					final ReferenceValue newAccount2=newAccount;
					
					final ProgressDialog dlg=new ProgressDialog(Messages.get("duplicar"), false, false);
					dlg.setProgress(selected.size());
					dlg.showDialog();
					
					ItemSaveThread saver=new ItemSaveThread(this, "Duplicando", selected2, columns, codeIndex2, newAccount2, calculatedField, copyLinks, dlg);
					saver.start();
				}
			}
		}
	}
	
	public void afterDuplicate(LongValue oldKey, LongValue newKey) {
		
	}
 

 public void showSignDialog()
   {
      Vector selection = new Vector();
      if (this.mode == 1)
      {
         selection.add((LongValue)this.selection.elementAt(0));
      }
      else if (this.mode == 3)
      {
         selection.addAll(this.selection2.getAllRows());
      }

      // The dialog opens only when exactly one record is targeted. With zero or several records
      // the method does nothing.
      if (selection.size() == 1)
      {
         LongValue record = (LongValue) selection.get(0);
         
         LongValue signedCertificateCode = null;
         String entityName = null;
      	 String value = null;
      	 String endDate = null;
         
         UnionDocumentos unionTable = UnionDocumentos.forTable(this.source);
         
      	 // The same join is reused by every document-side condition below. All of them are reached
      	 // through union field 0.
      	 FilterList unionJoin = new FilterList((ListField)unionTable.getField(0), Boolean.TRUE);
         
      	 Vector connections = new Vector();
      	 // The order of these columns fixes the row layout read back below. Index 0 is the union
      	 // key, then field 13, field 14 and the title. Reordering this list breaks the casts that
      	 // read the row.
      	 connections.add(new FilterCondition(unionTable.getIdField()));	
         connections.add(new FilterCondition(DocumentEntity.getInstance().getField(13), unionJoin)); 
         connections.add(new FilterCondition(DocumentEntity.getInstance().getField(14), unionJoin)); 
         connections.add(new FilterCondition(DocumentEntity.getInstance().getTitleField(), unionJoin)); 
      
      	 Vector filterRaw = new Vector();
      	 filterRaw.add(new FilterNode(new FilterCondition(unionTable.getField(1)), record));
      	 // This group holds one condition on field 15 per configured format. The end format is
      	 // added only when endKey is set.
      	 filterRaw.add(new FilterNode(6));
      	 ((FilterNode)filterRaw.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(15), unionJoin), this.primaryCertificate));
      	 if (!this.endKey.isNull()) {
      	     ((FilterNode)filterRaw.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(15), unionJoin), this.endKey)); 
      	 } 
      	 filterRaw.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13), unionJoin), new TextValue(""), 1)); 
                            
      
         // A limit of 1 means that if several stored signatures match, only the first returned is
         // offered.
         Vector existingRecords = DatabaseSession.getInstance().select(unionTable, connections, filterRaw, 1, null, null, false);
         	
      	 if (!existingRecords.isEmpty()) 
      	 {
             signedCertificateCode = (LongValue)((Vector)existingRecords.firstElement()).get(0);
             entityName = ((Value)((Vector)existingRecords.firstElement()).get(1)).asString();
      		   value = ((Value)((Vector)existingRecords.firstElement()).get(2)).asString();
             endDate = ((Value)((Vector)existingRecords.firstElement()).get(3)).asString();
           }   
      
         // The format choice is offered only when both formats are configured. Otherwise the first
         // radio stays selected, so signing always uses primaryCertificate.
         boolean showMultiplePDFs = !this.primaryCertificate.isNull() && !this.endKey.isNull(); 

         // The lambdas below need effectively final copies, because the originals are reassigned
         // after the query.
         LongValue signedCertificateCode0 = signedCertificateCode;
         String entityName0 = entityName;
         String value0 = value;
         String endDate0 = endDate; 
         
   	   WatermarkedPanel actionsPanel = new WatermarkedPanel();
         actionsPanel.setLayout2(new GridBagLayout());
  
         RadioButtonField firstRadio = new RadioButtonField("F1");
         RadioButtonField secondRadio = new RadioButtonField("F2");
  
         ButtonGroup group = new ButtonGroup();
         group.add(firstRadio.getButton());
         group.add(secondRadio.getButton());
     
         firstRadio.setSelected(true);
         if (showMultiplePDFs) {
            firstRadio.getButton().setText(DatabaseSession.getInstance().load(StoredFormats.getInstance(), this.primaryCertificate).getName().asString());
            secondRadio.getButton().setText(DatabaseSession.getInstance().load(StoredFormats.getInstance(), this.endKey).getName().asString());
         }

   	   ImageButton signButton = new ImageButton("firmar.png", ThemeManager.ICON_SIZE);
         // The panel is closed before signing. The callback reopens this dialog so it shows the
         // new signed state.
         signButton.addActionListener(ev -> {
            MenuActions.closeDialog(actionsPanel);
      
            if (firstRadio.isSelected()) {
               signWithFormat(e -> showSignDialog(), this.primaryCertificate);
            } else {
               signWithFormat(e -> showSignDialog(), this.endKey);
            }
         });
      
   	   ImageButton printButton = new ImageButton("imprimir.png", ThemeManager.ICON_SIZE);
  
         printButton.addActionListener(ev -> {
            File file = FileStorage.fetchFile(entityName0, value0);
            // If no file comes back, the dialog stays open and nothing is printed.
            if (file != null) {
               ReportBuilder.printFile(file);
               MenuActions.closeDialog(actionsPanel);
            }
         }); 
   	
   	 ImageButton emailButton = new ImageButton("email.png", ThemeManager.ICON_SIZE);
     emailButton.addActionListener(ev -> {
         File theFile = FileStorage.fetchFile(entityName0, value0);
      	 if (theFile != null)
      	 {
            Vector personaTables = EmissionDialog.findRelations(this.source);
            
            // The table's own e-mail relation takes precedence. Only without it is the user asked
            // to choose one. A null choice (for example, cancelling) sends nothing.
            FilterCondition emailRelation;
            if (this.source.getEmailRelation() != null) {
         	    emailRelation = this.source.getEmailRelation();
            } else { 
         	    emailRelation = EmissionDialog.chooseRelation(personaTables);
            }  
         
            if (emailRelation != null)
            {
         	    FilterList envoyTable = emailRelation.criteria.copy();
         	    envoyTable.add((ListField)emailRelation.field, Boolean.TRUE);
         	    Vector cases = new Vector();
         	    cases.add(new FilterCondition(PersonaTable.getPersonaTable().getField(11), envoyTable));
            
         	    // Reads the recipient address for this record through the persona join. The first
         	    // value is assumed to be a TextValue.
         	    Vector email = DatabaseSession.getInstance().readValues(this.source, cases, record);    
         	
            // The subject defaults to the stored document's title column.
            String disposalEmailTemplate1 = endDate0;
                // Use the table's e-mail template when one is defined
                Vector templateFilter = new Vector();
                templateFilter.add(new FilterNode(new FilterCondition(EmailModels.getInstance().getField(3)), new LongValue(this.source.tableId)));
                Vector templates = DatabaseSession.getInstance().queryIndexedDefault(EmailModels.getInstance(), templateFilter, 1);
                String emailBody;
                // With a template defined for this table id, its rendered subject replaces the
                // default only when it is not blank. Its body is always used, even if empty.
                if (!templates.isEmpty()) {
                    CalculationResult rendered = EmailComposer.buildTemplate((LongValue)templates.get(0), record);
                    if (!((String)rendered.getFirst()).trim().isEmpty()) {
                        disposalEmailTemplate1 = (String)rendered.getFirst();
                    }
                    emailBody = (String)rendered.getSecond();
                } else {
                    // Without a template, the cached default text is wrapped as HTML.
                    emailBody = "<html><body>" + ValueCache.getByName("texto_email_emitir").asString() + "</body></html>";
                }
         	    MenuActions.sendEmailWithSubjectAndAttachment((TextValue)email.get(0), disposalEmailTemplate1, emailBody, new FileEntry(theFile, value0));
         	    MenuActions.closeDialog(actionsPanel);
             }
         } 
       
      });
   	
   	 ImageButton filesButton = new ImageButton("codigo-barras.png", ThemeManager.ICON_SIZE);
     filesButton.addActionListener(ev -> {});
   	

   	   ImageButton dropButton = new ImageButton("borrar.png", ThemeManager.ICON_SIZE);
  
         dropButton.addActionListener(ev -> {
            // Deletes only the union link found by the query. The dialog is then rebuilt, so it
            // shows the unsigned state with signing enabled.
            DatabaseSession.getInstance().delete(unionTable, signedCertificateCode0);
            MenuActions.closeDialog(actionsPanel);
            showSignDialog();
         }); 
         
         if (showMultiplePDFs) {   
            // The radios take rows 0 and 1 and span both columns. Buttons sit in column 0 from row
            // 2 on, and labels in column 1. The labels carry weightx 1 so they absorb extra width.
            actionsPanel.addComponent(firstRadio, new GridBagConstraints(0, 0, 2, 1, 0., 0., GridBagConstraints.WEST, 
                  GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
  
            actionsPanel.addComponent(secondRadio, new GridBagConstraints(0, 1, 2, 1, 0., 0., GridBagConstraints.WEST, 
                  GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         }
   
         actionsPanel.addComponent(signButton, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));

         actionsPanel.addComponent(new HelpLabel("(1) " + Messages.get("firmar")), new GridBagConstraints(1, 2, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
  
         // Input map 2 is WHEN_IN_FOCUSED_WINDOW. The digit works while any control in the dialog
         // has focus. The main row and the keypad digit map to the same action name.
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("1"), "1");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD1"), "1");
         actionsPanel.getPanel().getActionMap().put("1", new ToolbarClickAction(this, signButton));
   	  
         actionsPanel.addComponent(printButton, new GridBagConstraints(0, 3, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
   		 
         actionsPanel.addComponent(new HelpLabel("(2) " + Messages.get("imprimir")), new GridBagConstraints(1, 3, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("2"), "2");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD2"), "2");
         actionsPanel.getPanel().getActionMap().put("2", new MenuClickAction(this, printButton));
   		
         actionsPanel.addComponent(emailButton, new GridBagConstraints(0, 4, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
   			
         actionsPanel.addComponent(new HelpLabel("(3) " + Messages.get("enviarEmail")), new GridBagConstraints(1, 4, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("3"), "3");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD3"), "3");
         actionsPanel.getPanel().getActionMap().put("3", new ShortcutClickAction(this, emailButton));
   		
         actionsPanel.addComponent(filesButton, new GridBagConstraints(0, 5, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         
         actionsPanel.addComponent(new HelpLabel("(4) QR"), new GridBagConstraints(1, 5, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("4"), "4");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD4"), "4");
         actionsPanel.getPanel().getActionMap().put("4", new ToolClickAction(this, filesButton));
   
         actionsPanel.addComponent(dropButton, new GridBagConstraints(0, 6, 1, 1, 0., 0., GridBagConstraints.WEST, 
               GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));

         actionsPanel.addComponent(new HelpLabel("(5) " + Messages.format("borrar1", new String[] {Messages.get("firma")})), new 
                  GridBagConstraints(1, 6, 1, 1, 1., 0., 
                     GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("5"), "5");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD5"), "5");
         actionsPanel.getPanel().getActionMap().put("5", new ButtonClickAction(this, dropButton));
               

         // With no stored signature, only signing is possible. Once signed, signing and the format
         // choice are locked, and print, e-mail and delete become available.
         if (signedCertificateCode == null) {
             printButton.setEnabled(false);
             emailButton.setEnabled(false);
             dropButton.setEnabled(false);
         } else {
             signButton.setEnabled(false);
            
             firstRadio.setEnabled(false);
             secondRadio.setEnabled(false);
         }  
         filesButton.setEnabled(false);
              
         Dialogs.show(actionsPanel, Messages.get("firmar"));
     }
   }
   
   
//******************************************************************************
// Génération des certificats 
//******************************************************************************
 public void generateCertificates()
   {
      // Targets follow the same mode rules as showSignDialog, but any number of records is
      // processed.
      Vector toGenerate = new Vector();
      if (this.mode == 1)
      {
         toGenerate.add((LongValue)this.selection.elementAt(0));
      }
      else if (this.mode == 3)
      {
         toGenerate.addAll(this.selection2.getAllRows());
      }
   	
   	Vector createdValues = new Vector();
   	Vector firstOutputs = new Vector();	
   	// These fields are filled positionally from the stored vector below. In order they take the
   	// display name, the random file name, the download name and the encoded PDF.
   	firstOutputs.add(DocumentEntity.getInstance().getField(0)); 
   	firstOutputs.add(DocumentEntity.getInstance().getField(16));
      firstOutputs.add(DocumentEntity.getInstance().getField(11)); 
      firstOutputs.add(DocumentEntity.getInstance().getField(10)); 
   	
   	UnionDocumentos unionTable = UnionDocumentos.forTable(this.source);
      Vector common = new Vector();
      // The union link is written as (document key, record key) in this order.
      common.add(unionTable.getField(0));
      common.add(unionTable.getField(1));
   	
   	for (LongValue theValue : (Vector<LongValue>) toGenerate) 
      {   	  
   	  ElementSpec entry = null;
   		// The template entry is chosen by current, not by the record. It is the same for every
   		// record in the loop. If no entry matches, no document is created for any record.
   		for (ElementSpec ce : (Vector<ElementSpec>) certificateEntries) 
         {
   	  	 if (ce.value.equals(this.current)){ 
   	  	   	entry = ce; 
                        break; }
   	  }
   		
   	  if (entry != null) 
         {
   			 Vector fields = new Vector();
   			 
   			 fields.add(new FilterCondition(this.source.getDescriptionField()));
             Vector first = DatabaseSession.getInstance().readValues(this.source, fields, theValue);
      
             
             String clientSuffix = "";
             // If the description cannot be read, the suffix stays empty. The names then carry an
             // empty description segment.
             if (first != null) {
                clientSuffix = ((Value)first.get(0)).asString();
             } 
             
             // This random 20-character name is both the last path segment of the document URL and
             // the value stored in field 16. The two must stay identical.
             String fileName = TextUtils.randomAlphanumeric(20); 
             
   			 Vector forCreation = new Vector();
   			 forCreation.add(theValue);
   			 	
   			 File file = FileDialogs.createTempFile("imp", ".pdf");  
             
             String documentsURL = ValueCache.getByName("url_documentos").asString();
             String fullDocumentsURL;
             if (!documentsURL.isEmpty()) {
                // A configured base without a trailing slash gets one. For example, "base" becomes
                // "base/" followed by the random name.
                if (!documentsURL.endsWith("/")) {
                    documentsURL += "/";
                }
                fullDocumentsURL = documentsURL + fileName;
             } else {
                fullDocumentsURL = "https://" + Aplicacion.userName + "/SP/" + Aplicacion.lastActivityTime + "/doc/" + fileName;
             }
      
             // The URL is passed in before the document row exists. The generated PDF can
             // therefore reference the address under which it will be stored.
             ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(), this.source, entry.toElement(), forCreation, null, file, null, null, fullDocumentsURL); 
      	     String encoded = FileStorage.readFileText(file);
      	      
      	     Vector stored = new Vector();
      	     stored.add(new TextValue(this.source.getTitle(1) + " " + clientSuffix + " (" + Messages.get("certificado") + ")")); 
             stored.add(new TextValue(fileName)); 
      	     // The download name is "<title>_<description>_<label in lower case>.pdf". The display
      	     // name above is "<title> <description> (<label>)".
      	     stored.add(new TextValue(this.source.getTitle(1) + "_" + clientSuffix + "_" + Messages.get("certificado").toLowerCase() + ".pdf"));
      	     stored.add(new TextValue(encoded)); 
      	       
      	     // The returned key is collected for the summary and used straight away for the union
      	     // link.
      	     createdValues.add(DatabaseSession.getInstance().insert(DocumentEntity.getInstance(), firstOutputs, stored, true));
      	     
              Vector values = new Vector();
                   values.add((Value)createdValues.lastElement());
                   values.add(theValue);
                   DatabaseSession.getInstance().insert(unionTable, common, values, false);
          } 
      } 
      
      
      // The prompt appears only if at least one document was created. Its message states the
      // count.
      if (createdValues.size() > 0) 
      {
         if (Dialogs.confirm(Messages.format("seHanGenerado12", new String[]{String.valueOf(createdValues.size()), Messages.get("documentos")}) + "\n" + 
      	    Messages.get("deseasAbrirLosDocumentosGenerados")) == JOptionPane.YES_OPTION)
      	 {
             // One document opens directly. Several are opened as one list filtered to the created
             // keys.
             if (createdValues.size() == 1)
             {					
                MenuActions.openRecord(DocumentEntity.getInstance(), (LongValue)createdValues.firstElement());
             }
             else
             {
                Vector cases = new Vector();
                cases.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getIdField()), createdValues));
                    
                MenuActions.openRecords((Section)DocumentEntity.getInstance(), cases);
             }
         }
      } 
   }

	/**
	 * Shows the signing dialog for a single selected record and opens, creates or stores
	 * the signed document chosen in it.
	 */
	public void showSignDialog(ActionListener listener,LongValue currentValue)
	{
		// Only modes 1 and 3 fill the working selection. Any other mode leaves it empty, so the
		// method does nothing.
		Vector selection3=new Vector();
		if(this.mode==1)
			selection3.add((LongValue) selection.elementAt(0));
		else if(this.mode==3)
			selection3.addAll(selection2.getAllRows());
		// The dialog is offered only for exactly one record. Multiple rows in mode 3, or none, are
		// ignored.
		if(selection3.size()==1)
		{
			Vector param=new Vector();
			param.add(new FilterCondition( source.getAuxiliaryField() ));
			if(source instanceof DocumentoComercial)
				param.add(new FilterCondition( source.getField(3) ));
			else if(source instanceof CollectionsList)
				param.add(new FilterCondition( source.getField(1) ));
			else if(source instanceof PersonaTable)
				param.add(new FilterCondition( source.getOwnerField() ));
			// The first column of the result is the auxiliary field, used in the title. The
			// optional second column is the type-specific field, which becomes the owner
			// reference. Other source types ask for one column, so ref stays 0.
			Vector rs=DatabaseSession.getInstance().queryByAgent(source, param, (LongValue) selection3.firstElement());
			String msg=source.getNameByLevel(1)+" "+((Value) rs.firstElement()).asText();
			LongValue ref=new LongValue(0L);
			if(rs.size()>1)
				if(rs.elementAt(1) instanceof ReferenceValue)
					ref=((ReferenceValue) rs.elementAt(1)).getKey();
				else
					ref=(LongValue) rs.elementAt(1);
			Vector list1=new Vector();
			Vector list2=new Vector();
			UnionDocumentos dud=UnionDocumentos.findUnionDocumentos( source );
			Vector rl=new Vector();
			rl.add( new FilterCondition( dud.getField(0) ) );
			Vector fn=new Vector();
			fn.add(new FilterNode( new FilterCondition( dud.getField(1) ), (Value) selection3.firstElement() ));
			// Collects the ids of all documents already linked to the selected record through the
			// union table.
			Vector rf=DatabaseSession.getInstance().queryOrderedFull(dud, rl, fn, 0, null, null, false );
			Vector port=new Vector();
			for(Vector item:(Vector<Vector>) rf)
				port.add( (LongValue) item.firstElement() );
			rl.clear();
			// Splits the linked documents' signature rows. Rows whose field 2 equals 0 are listed
			// as pending.
			rl.add(new FilterCondition( Signatures.getInstance().getField(0) ));
			fn.clear();
			fn.add(new FilterNode( new FilterCondition( Signatures.getInstance().getField(0) ), port ));
			fn.add(new FilterNode( new FilterCondition( Signatures.getInstance().getField(2) ), new LongValue(0L) ));
			for(Vector item:(Vector<Vector>) DatabaseSession.getInstance().queryByOperationFlag(Signatures.getInstance(),null,rl,fn,true) )
			{
				list1.add( (ReferenceValue) item.firstElement() );
				port.removeElement( ((ReferenceValue) item.firstElement()).getKey() );
			}
			// Dropping the field-2 condition returns the remaining rows as well. Pending ones
			// already in list1 are skipped, so each appears once.
			fn.removeElementAt(1);
			for(Vector item:(Vector<Vector>) DatabaseSession.getInstance().queryByOperationFlag(Signatures.getInstance(),null,rl,fn,true) )
				if(list1.contains( item.firstElement() ))
					continue;
				else
					list2.add( (ReferenceValue) item.firstElement() );
			ComboField combo=new ComboField();
			int selected=0;
			Vector strings=new Vector();
			// Preselects the certificate entry whose value equals currentValue. If several match,
			// the last one wins. If none match, the first entry stays selected.
			for(int i=0;i<certificateEntries.size();i++)
			{
				ElementSpec refer2=(ElementSpec) certificateEntries.get(i);
				strings.add( refer2.name );
				if( refer2.value.equals(currentValue) )
					selected=i;
			}
			combo.addItems( strings );
			if(selected>0)
				combo.setSelectedIndex2(selected);
			WatermarkedPanel panel=new WatermarkedPanel();
			panel.setLayout2( new GridBagLayout() );
			Vector buttons=new Vector();
			ButtonGroup group=new ButtonGroup();
			int y=0;
			for(ReferenceValue item:(Vector<ReferenceValue>) list1)
			{
				buttons.add( new RadioButtonField( item.asText() ) );
				((RadioButtonField)buttons.lastElement()).value=item.getKey();
				group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
				panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
				panel.addChild( new HelpLabel( Messages.get( "porFirmar" ) ), new GridBagConstraints(1,y++,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			}
			for(ReferenceValue item:(Vector<ReferenceValue>) list2)
			{
				buttons.add( new RadioButtonField( item.asText() ) );
				// Already signed documents are marked with a negative key
				((RadioButtonField)buttons.lastElement()).value=new LongValue( -item.getValue6() );
				group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
				panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
				panel.addChild( new HelpLabel( Messages.get( "firmado" ) ), new GridBagConstraints(1,y++,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			}
			buttons.add( new RadioButtonField( Messages.get("nuevo") ) );
			group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
			panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			panel.addChild( combo, new GridBagConstraints(1,y,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			((RadioButtonField)buttons.firstElement()).setSelected(true);
			// && binds tighter than ||. With a listener and a current value but no existing
			// documents, only the new option exists, so the confirmation dialog is skipped.
			// Otherwise the dialog must return 0 to continue.
			if(listener!=null && currentValue!=null && list1.isEmpty() && list2.isEmpty() || Dialogs.confirmMessageIn( panel, Messages.get("firma") ) == 0)
				for(RadioButtonField item:(Vector<RadioButtonField>) buttons)
					if(item.isSelected())
					{
						// The new-document option gets no value here, so it falls to the creation
						// branch. Positive keys open the pending document. Non-positive keys are
						// signed documents.
						if(item.value instanceof LongValue)
							if(((LongValue) item.value).getValue5()>0L)
								MenuActions.showDocumentWindow((LongValue) item.value, null);
							else
							{
								Vector source=new Vector();
								source.add( new FilterCondition( DocumentEntity.getInstance().getField(13) ) );
								source.add( new FilterCondition( DocumentEntity.getInstance().getField(14) ) );
								// Negating again recovers the document id. For example, -42
								// becomes 42.
								Vector rf2=DatabaseSession.getInstance().queryByAgent(DocumentEntity.getInstance(), source, new LongValue( -((LongValue) item.value).getValue5().longValue() ));
								// If a stored file name is present, the file is fetched and
								// opened. Otherwise the document record itself is shown.
								if(rf2!=null && ((Value) rf2.firstElement()).isNotEmpty() )
									DeviceUtils.openUrl(FileStorage.fetchFile(((Value) rf2.firstElement()).asText(), ((Value) rf2.elementAt(1)).asText()));
								else
									MenuActions.showEntityDetail(DocumentEntity.getInstance(), new LongValue( -((LongValue) item.value).getValue5().longValue() ));
							}
						else
						{
							File file=FileDialogs.createTempFile("aFirmar",".pdf");
							// The certificate entry chosen in the combo supplies both the print
							// layout and the value stored with the document.
							ElementSpec certificateEntry=(ElementSpec) certificateEntries.elementAt(combo.getSelectedIndex3());
							PrintLayout layout=certificateEntry.toElement();
							ReportBuilder.saveToFile(DatabaseSession.getInstance(), source, layout, selection3, file);
							String base64 = FileStorage.readFileText(file);
							Vector fields=new Vector();
							// Fields and values are matched by position, so both lists must keep
							// the same order.
							fields.add(DocumentEntity.getInstance().getField(0));
							fields.add(DocumentEntity.getInstance().getField(7));
							fields.add(DocumentEntity.getInstance().getField(10));
							fields.add(DocumentEntity.getInstance().getField(11));
							fields.add(DocumentEntity.getInstance().getField(15));
							Vector values=new Vector();
							values.add(new TextValue(msg+" ("+Messages.get("firmado")+")"));
							values.add(ref);
							values.add(new TextValue(base64));
							// Spaces in the title become underscores in the file name. For
							// example, "A 15" gives "A_15.pdf".
							values.add(new TextValue(msg.replace(" ", "_")+".pdf"));
							values.add(((ElementSpec) certificateEntries.elementAt(combo.getSelectedIndex3())).value);
							LongValue docId=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), fields, values, true);
							
							// Enlazar el documento firmado con el registro seleccionado
							
							fields.clear();
							// Field 0 holds the document and field 1 the record, the same pairing
							// the union query above reads. This is how later dialogs find this
							// document.
							fields.add(UnionDocumentos.findUnionDocumentos(source).getField(0));
							fields.add(UnionDocumentos.findUnionDocumentos(source).getField(1));
							values.clear();
							values.add(docId);
							values.add((Value) selection3.firstElement());
							DatabaseSession.getInstance().firstRecord(UnionDocumentos.findUnionDocumentos(source), fields, values, false);
							
							// One signature row is written per image path in the layout, each
							// keyed to the new document.
							Vector images=layout.getImagePaths();
							fields.clear();
							fields.add(Signatures.getInstance().getField(0));
							fields.add(Signatures.getInstance().getField(1));
							for(String str:(Vector<String>) images)
							{
								values.clear();
								values.add(docId);
								values.add(new TextValue(str));
								DatabaseSession.getInstance().firstRecord(Signatures.getInstance(), fields, values, false);
							}
							MenuActions.showDocumentWindow(docId, listener);
						}
						break;
					}
		}
	}

    // Offers print and HTML export actions for the current record or list; the jobs run in background threads.
    public void addPrintActions(ComponentPanel component) {
        // The menu appears only for a single record (mode 1), or for a list shown in view mode 0
        // or 5. Any other combination does nothing.
        if (mode == 1 ||
            mode == 3 && (selection2.getViewMode() == 0 ||
                          selection2.getViewMode() == 5)) {
            PopupMenuPanel popup =
                new PopupMenuPanel();
            // Per-record print layouts are offered for a single record or a plain list (view mode
            // 0), but not for view mode 5.
            if (mode == 1 ||
                selection2.getViewMode() == 0) {
                // This is the default layout key cached for this source. The invoice lookup below
                // may replace it.
                LongValue matchValue =
                    (LongValue) ValueCache.getValueOf(ValueCache.getGridFor(source));
                Vector selectedRows =
                    new Vector();
                if (mode == 1) {
                    selectedRows.add((LongValue) selection.elementAt(0));
                } else {
                    selectedRows.addAll(selection2.getSelectedKeys());
                }
                // For invoices, the layout key comes from the series, class and persona/type joins
                // of the selected rows. Within a row, a later positive column wins over an earlier
                // one; across rows, the last row with any positive column wins. For example, the
                // rows (5, 0, 7) and (0, 0, 0) give 7.
                if (source instanceof InvoiceListView) {
                    Vector conditions =
                        new Vector();
                    FilterList invoiceFilter =
                        new FilterList();
                    invoiceFilter.add(((InvoiceListView) source).getTablaColumn(), true);
                    conditions.add(new FilterCondition(Series.getInstance().getField(15),
                                                       invoiceFilter));
                    FilterList classFilter =
                        new FilterList();
                    classFilter.add((ListField) source.getField(17),
                                    true);
                    conditions.add(new FilterCondition(ClassTable.getInstance().getField(9),
                                                       classFilter));
                    FilterList personaFilter =
                        new FilterList();
                    personaFilter.add((ListField) source.getField(3),
                                      true);
                    personaFilter.add((ListField) PersonaTable.getInstance().getField(33),
                                      true);
                    conditions.add(new FilterCondition(InvoiceTypes.getInstance().getField(2),
                                                       personaFilter));
                    Vector nodes =
                        new Vector();
                    // This limits the query to the selected keys, so unselected invoices cannot
                    // change the layout.
                    nodes.add(new FilterNode(new FilterCondition(source.getKeyColumn()),
                                             selectedRows));
                    Iterator resultIterator =
                        ((Vector<Vector>) DatabaseSession.getInstance().select(source, conditions, nodes, 1, null, null, false))
                        .iterator();
                    while (resultIterator.hasNext()) {
                        Vector row =
                            (Vector) resultIterator.next();
                        // Each of the first three columns must hold a Long. Zero or negative
                        // values mean no key and are ignored.
                        if ((Long) ((Value) row.elementAt(0)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(0);
                        }
                        if ((Long) ((Value) row.elementAt(1)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(1);
                        }
                        if ((Long) ((Value) row.elementAt(2)).getValue() > 0L) {
                            matchValue = (LongValue) row.elementAt(2);
                        }
                    }
                }
                // If a layout matches the key, it is printed at once and the method returns before
                // the popup is shown. In that case the HTML and automatic-print items are not
                // offered either.
                Iterator columnIterator =
                    columns.iterator();
                while (columnIterator.hasNext()) {
                    ElementSpec spec =
                        (ElementSpec) columnIterator.next();
                    if (spec.value.equals(matchValue)) {
                        new Thread(() -> {
                            try {
                                jobSlots.acquire();
                                panel.getHeader().messageLabel.setBusy(true);
                                ReportBuilder.printRecords(source, spec.toElement(), selectedRows);
                                jobSlots.release();
                                // The busy label is cleared only by the job that finds every
                                // permit back.
                                if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                        return;
                    }
                }
                // When no layout matches, each layout becomes a menu item, and the user picks one.
                columnIterator =
                    columns.iterator();
                while (columnIterator.hasNext()) {
                    ElementSpec spec =
                        (ElementSpec) columnIterator.next();
                    popup.addChild(new ActionMenuItem(null, spec.name, event -> {
                        // The keys are read again at click time. The job therefore prints what is
                        // selected when the item is chosen, not when the menu was built.
                        Vector rows =
                                new Vector();
                        if (mode == 1) {
                            rows.add((LongValue) selection.elementAt(0));
                        } else {
                            rows.addAll(selection2.getSelectedKeys());
                        }
                        new Thread(() -> {
                            try {
                                jobSlots.acquire();
                                panel.getHeader().messageLabel.setBusy(true);
                                ReportBuilder.printRecords(source, spec.toElement(), rows);
                                jobSlots.release();
                                if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }));
                }
            }
            if (mode == 3) {
                if (selection2.getViewMode() == 0) {
                    popup.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), event -> new Thread(() -> {
                        try {
                            jobSlots.acquire();
                            panel.getHeader().messageLabel.setBusy(true);
                            Vector rows = new Vector();
                            Vector metadata = new Vector();
                            // A filter heading is added only while filters are active. The last
                            // element of metadata is the filter item list. A [label, value] pair
                            // is appended to it for the first controller selection (BaseTable
                            // sources only) and for the first extraSequence selection. Any further
                            // selections are not listed.
                            if (activeFilters.size() > 0) {
                                rows.add(Messages.format("filtroDe1", new String[] {
                                    source.getTableName()
                                }));
                                metadata.add(table.getFilterItems());
                                if (source instanceof BaseTable &&
                                                controller.getFilters().size() > 0) {
                                    ((Vector) metadata.lastElement()).add(new Vector());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) controller.getFilters().firstElement()).expression.toLabel());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            ((FilterNode) controller.getFilters().firstElement()).value.asText());
                                }
                                if (extraSequence.getSelection().size() > 0) {
                                    ((Vector) metadata.lastElement()).add(new Vector());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            extraSequence.getSelection().firstElement().expression.toLabel());
                                    ((Vector) ((Vector) metadata.lastElement()).lastElement()).add(
                                            extraSequence.getSelection().firstElement().value.asText());
                                }
                            }
                            PrintLayout layout = ReportBuilder.buildLayout(rows, metadata, selection2, null,
                                            ReportBuilder.createPrintSettings(
                                                Messages.format("listadoDe1", new String[] {
                                                        source.getTableName()
                                                }), rows, metadata));
                            // If no layout is built, no preview is shown, but the permit is still
                            // released below.
                            if (layout != null) ReportBuilder.showPreview(1, ignored -> layout);
                            jobSlots.release();
                            if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start()));
                } else if (selection2.getViewMode() == 5) {
                    popup.addChild(new ActionMenuItem(null, Messages.get("impresionAutomatica"), event -> new Thread(() -> {
                        try {
                            // Print settings are asked for before a permit is taken. A null result
                            // returns early, so the busy label is never set for that job.
                            ReportLayout layout =
                                ReportBuilder.createPrintSettings("", new Vector(), new Vector());
                            if (layout == null) {
                                return;
                            }
                            jobSlots.acquire();
                            panel.getHeader().messageLabel.setBusy(true);
                            // Type 1 is BufferedImage.TYPE_INT_RGB, which has no alpha. Its pixels
                            // start as zero, which is black, hence the white fill before
                            // rendering.
                            BufferedImage image =
                                new BufferedImage(layout.width, layout.height, 1);
                            Graphics2D graphics = (Graphics2D) image.getGraphics();
                            graphics.setColor(Color.WHITE);
                            graphics.fillRect(0, 0, layout.width, layout.height);
                            selection2.getLayoutModel().paintShapes(graphics, layout);
                            // The page function ignores its argument and always returns the same
                            // single page.
                            ReportBuilder.showPreview(1, ignored -> ReportBuilder.createPageFromImage(image, layout));
                            jobSlots.release();
                            if (jobSlots.availablePermits() == 100) panel.getHeader().messageLabel.setBusy(false);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start()));
                }
            }
            if (mode == 1 ||
                selection2.getViewMode() == 0) {
                popup.addChild(new ActionMenuItem(null, "HTML", event -> {
                    if (mode == 1) {
                        StringBuilder builder =
                            new StringBuilder("<html><head><title>" +
                                              source.getTableName() +
                                              "</title>" +
                                              ThemeManager.htmlStyle +
                                              "</head><body>");
                        builder.append("<h1>").append(source.getTableName()).append(
                            "</h1>");
                        builder.append("<table width='100%'>");
                        // Only rows that are written are counted, so the 'impar' class alternates
                        // over the visible rows. For example, the second and fourth visible rows
                        // get it, even when LabelValue entries are skipped between them.
                        int visibleRow =
                            0;
                        // actions[i] pairs with selection[i + 1] and extras[i + 1], because selection[0]
                        // is the record key. selection and extras must have at least actions.size() +
                        // 1 elements.
                        for (int index =
                                 0; index <
                                           actions.size(); ++index) {
                            // LabelValue entries produce no row at all.
                            if (!(selection.elementAt(index +
                                                   1) instanceof LabelValue)) {
                                // A lookup field of width 4 is shown as one star per character of
                                // its text. For example, "abcd" becomes "****".
                                if (((FilterCondition) extras.elementAt(index +
                                                                        1)).column instanceof LookupField &&
                                    ((LookupField) ((FilterCondition) extras.elementAt(index +
                                                                                        1)).column).getWidth() == 4) {
                                    StringBuilder stars =
                                        new StringBuilder();
                                    for (int star =
                                             0; star <
                                                ((Value) selection.elementAt(index +
                                                                          1)).asText().length(); ++star) {
                                        stars.append("*");
                                    }
                                    builder.append("<tr").append(visibleRow %
                                                                 2 ==
                                                                 1 ?
                                                                 " class='impar'" :
                                                                 "").append(
                                        "><td width='30%'><p><strong>").append(
                                        actions.elementAt(index).getContext().name.getDisplayName()).
                                            append(
                                                ":</strong></p></td><td><p>").
                                        append(stars).
                                        append("</p></td></tr>");
                                } else {
                                    // The value text is escaped so that markup characters in data
                                    // cannot alter the page structure.
                                    builder.append("<tr").append(visibleRow %
                                                                 2 ==
                                                                 1 ?
                                                                 " class='impar'" :
                                                                 "").append(
                                        "><td width='30%'><p><strong>").append(
                                        actions.elementAt(index).getContext().name.getDisplayName()).
                                            append(
                                                ":</strong></p></td><td><p>").
                                        append(escapeHtml(((Value) selection.elementAt(index +
                                                                         1)).asText())).
                                        append("</p></td></tr>");
                                }
                                ++visibleRow;
                            }
                        }
                        builder.append("</table></body></html>");
                        // The file is opened by an external program. It is removed only at JVM
                        // exit, so the viewer can still read it after this handler returns.
                        File file =
                            FileDialogs.createTempExportable("ficha",
                                                             ".html",
                                                             new TextValue(builder
                                                                   .toString()));
                        DeviceUtils.openFile(file);
                        file.deleteOnExit();
                    } else if (mode == 3) {
                        // The list export adds the installation name, today's date and an
                        // upper-cased title. The filter table and the summary of selection2
                        // follow.
                        String html =
                            "<html><head><title>" +
                            Messages.format("listadoDe1",
                                                                      new String[] {
                                                                          source.getTableName()
                                                                      }) +
                            "</title>" +
                            ThemeManager.htmlStyle +
                            "</head><body><div class='empresa'>" +
                            escapeHtml(CompanySelector.getGlobalInstallationName()) +
                            "</div><div class='fecha'>" +
                            (new CalendarDate(true)).asText() +
                            "</div><h1>" +
                            Messages.format("listadoDe1",
                                                                      new String[] {
                                                                          source.getTableName()
                                                                      }).
                            toUpperCase() + "</h1>";
                        html = html + table.toHtml();
                        html = html + selection2.getSummaryHtml();
                        html = html + "</body></html>";
                        File file =
                            FileDialogs.createTempExportable("tabla",
                                                             ".html",
                                                             new TextValue(html));
                        DeviceUtils.openFile(file);
                        file.deleteOnExit();
                    }
                }));
            }
            // The popup opens 10 pixels right of and below the component's origin.
            popup.showAt(component, 10, 10);
        }
    }

    /**
     * Escapes the five characters that are significant in HTML text and attributes. Null gives an
     * empty string. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
	
	/**
	 * Prints the current record or the records on the page
	 */
	public void print() {
		// Printing only proceeds for a single record (mode 1), or for a page (mode 3) when the
		// table's mode is 0. In any other state the method returns without showing anything.
		if ((mode==1)||(mode==3&&selection2.getMode()==0)) {
			//Get the default format for the entity
			LongValue value=(LongValue)ValueCache.getValueOf(ValueCache.getGridFor(source));
			//Get the records to print
			Vector<LongValue> records=new Vector<LongValue>();
			if (mode==1) {
				records.add((LongValue)selection.elementAt(0));
			} else {
				records.addAll(selection2.getPageKeys());
			}
			//For invoices, check the formats assigned through the related entities
			if (source instanceof InvoiceListView) {
				Vector<FilterCondition> filters=new Vector<FilterCondition>();
				FilterList filter;
				filter=new FilterList();
				filter.addCriterion(((InvoiceListView)source).getStatusField(),true);
				filters.add(new FilterCondition(Series.getInstance().getField(15),filter));
				filter=new FilterList();
				filter.addCriterion((ListField)source.getField(17),true);
				filters.add(new FilterCondition(ClassTable.getInstance().getField(9),filter));
				filter=new FilterList();
				filter.addCriterion((ListField)source.getField(3),true);
				filter.addCriterion((ListField)PersonaTable.getInstance().getField(33),true);
				filters.add(new FilterCondition(InvoiceTypes.getInstance().getField(2),filter));
				//Get the filter to query only the selected records
				Vector<FilterNode> mainFilters=new Vector<FilterNode>();
				mainFilters.add(new FilterNode(new FilterCondition(source.getKeyField()),records));
				//Use the last format found in the query
				for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(source,filters,mainFilters,1,null,null,false)) {
					if (((Long)row.elementAt(0).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(0);
					}
					if (((Long)row.elementAt(1).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(1);
					}
					if (((Long)row.elementAt(2).getValue()).longValue()>0) {
						value=(LongValue)row.elementAt(2);
					}
				}
			}
			//Get the formats for the combo
			Vector<ElementSpec> orderedColumns=new Vector<ElementSpec>();
			Vector<String> items=new Vector<String>();
			//Put the default format first, then the others
			for(ElementSpec element:(Vector<ElementSpec>)columns) {
				// Only the first format equal to the default is moved to the front. When no format
				// matches, the combo simply starts with the first format in the list.
				if (element.value.equals(value)) {
					items.add(element.name);
					orderedColumns.add(element);
					break;
				}
			}
			// items and orderedColumns are filled in the same order, so a combo index is also an
			// index into orderedColumns. The one exception is the automatic entry.
			for(ElementSpec element:(Vector<ElementSpec>)columns) {
				if (!element.value.equals(value)) {
					items.add(element.name);
					orderedColumns.add(element);
				}
			}
			//Check if the automatic option can be added
			int automaticPrint=-1;
			// The automatic entry is appended after every format, so its index equals
			// orderedColumns.size(). For example, with 3 formats it sits at index 3. When the
			// option is not offered, automaticPrint stays -1.
			if (mode==3&&selection2.getMode()==0) {
				automaticPrint=items.size();
				items.add(Messages.get("impresionAutomatica"));
			}
			//Get the list with all the devices, adding an empty option and adding them
			Vector<String> devices=new Vector<String>();
			PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);
			// The blank entry keeps index 0 for "no specific printer". Device i of the lookup
			// therefore sits at combo index i+1. Later code tests getSelectedIndex()>0 before it
			// uses the printer name.
			devices.add("");
			for (PrintService device: printers) {
				devices.add(device.getName());
			}
			//Create the control for the format combo
			ComboField comboColumns=new ComboField();
			comboColumns.addItems(items);
			//Create the action buttons for the printing
			RadioButtonField buttonPreview=new RadioButtonField(Messages.get("previsualizar"));
			RadioButtonField buttonPrint=new RadioButtonField(Messages.get("imprimir"));
			RadioButtonField buttonEMail=new RadioButtonField(Messages.get("enviarEmail"));
			RadioButtonField buttonFile=new RadioButtonField(Messages.get("disco"));
			RadioButtonField buttonDocuments=new RadioButtonField(Messages.get("gestionDocumental"));
			ButtonGroup buttonGroup=new ButtonGroup();
			buttonGroup.add(buttonPreview.getRadioButton());
			buttonGroup.add(buttonPrint.getRadioButton());
			buttonGroup.add(buttonEMail.getRadioButton());
			buttonGroup.add(buttonFile.getRadioButton());
			buttonGroup.add(buttonDocuments.getRadioButton());
			//Create the control for the printer list
			ComboField comboPrinter=new ComboField();
			comboPrinter.addItems(devices);
			//Create the control for the language list
			Vector<ReferenceValue> languages=Languages.create().getRecords();
			Vector<String> itemsLanguage=new Vector<String>();
			// The blank entry at index 0 means "no language chosen". The combo index is one ahead
			// of the languages vector, so combo index 2 maps to languages.elementAt(1).
			itemsLanguage.add("");
			for(ReferenceValue language:languages) {
				itemsLanguage.add(language.getLabel());
			}
			//Add the languages to the combo
			ComboField comboLanguage=new ComboField();
			comboLanguage.addItems(itemsLanguage);
			//Create the controls for the selection of the lines for the form
			RadioButtonField buttonAll=new RadioButtonField(Messages.get("todasLasLineas"));
			RadioButtonField buttonLines=new RadioButtonField(Messages.get("seleccionar1",new String[] {Messages.get("lineas")}));
			RadioButtonField buttonMulti=new RadioButtonField(Messages.get("separar1",new String[] {Messages.get("lineas")}));
			ButtonGroup buttonGroup2=new ButtonGroup();
			buttonGroup2.add(buttonAll.getRadioButton());
			buttonGroup2.add(buttonLines.getRadioButton());
			buttonGroup2.add(buttonMulti.getRadioButton());
			//Select all lines by default
			buttonAll.setSelected(true);
			//Create the control for the splitting of the print in individual files
			CheckBoxPanel checkSplit=new CheckBoxPanel(Messages.get("separar1",new String[] {Messages.get("impresiones")}));
			//Group the radio buttons in panels
			WatermarkedPanel panelAction=new WatermarkedPanel();
			panelAction.addControl(buttonPreview);
			panelAction.addControl(buttonPrint);
			panelAction.addControl(buttonEMail);
			panelAction.addControl(buttonFile);
			panelAction.addControl(buttonDocuments);
			WatermarkedPanel panelQuantity=new WatermarkedPanel();
			panelQuantity.addControl(buttonAll);
			panelQuantity.addControl(buttonLines);
			panelQuantity.addControl(buttonMulti);
			//Create a panel with checkboxes to choose the copies
			Vector<CheckBoxPanel> checks=new Vector<CheckBoxPanel>();
			WatermarkedPanel panelControls=new WatermarkedPanel();
			// These are four copy checkboxes labelled 1 to 4. The index of each ticked box is
			// later passed to setPageOrder.
			for(int i=0;i<4;i++) {
				checks.add(new CheckBoxPanel(String.valueOf(i+1)));
				panelControls.addControl(checks.lastElement());
			}
			//Create checkbox to include the signed delivery notes
			CheckBoxPanel checkSignatures=new CheckBoxPanel(Messages.get("incluirAlbaranesFirmados"));
			// Ticking the signatures option also ticks the split option. Unticking it leaves split
			// as it is.
			checkSignatures.addActionListener(e->{
				if (checkSignatures.isSelected()) {
					checkSplit.setSelected(true);
				}
			});
			//Add the completed controls to the layout
			WatermarkedPanel dialogPanel=new WatermarkedPanel();
			dialogPanel.applyLayout(new GridBagLayout());
			dialogPanel.addControl(panelAction,new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(ThemeManager.scale(5),0,ThemeManager.scale(5),ThemeManager.scale(5)),0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("formato")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboColumns,new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("impresora")),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboPrinter,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("idioma")),new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(comboLanguage,new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(new HelpLabel(Messages.get("copias")),new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(panelControls,new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(panelQuantity,new GridBagConstraints(0,5,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(ThemeManager.scale(5),0,ThemeManager.scale(5),ThemeManager.scale(5)),0,0));
			dialogPanel.addControl(checkSplit,new GridBagConstraints(0,6,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			dialogPanel.addControl(checkSignatures,new GridBagConstraints(0,7,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			//The signatures option is only shown for invoices
			checkSignatures.setShown(source instanceof InvoiceListView);
			//Update the controls to respond to the selection of formats
			int position=automaticPrint;
			// Runs when the action radio button changes. It recomputes which options make sense
			// for the chosen action without touching the format.
			ActionListener listener=(e)->{
				//Check if it's the automatic printing to disable the options
				if (comboColumns.getSelectedIndex()==position) {
					checkSplit.setActive(false);
					checkSignatures.setActive(false);
				} else {
					// Splitting only applies to a page of records. A single record always produces
					// one output.
					if (mode==3) {
						//Show the split option in case the user wants to get each record in a separated file
						checkSplit.setActive(!buttonPreview.isSelected());
					} else {
						checkSplit.setActive(false);
					}
					// Signed delivery notes can only be merged into a generated file. They are
					// therefore disabled for preview and direct printing.
					checkSignatures.setActive(!(buttonPreview.isSelected()||buttonPrint.isSelected()));
				}
				//The printer list is only available if the print is selected
				comboPrinter.setActive(buttonPrint.isSelected());
			};
			//Activate the buttons and options when the format combo selection is changed
			comboColumns.addActionListener((e)->{
				// The automatic entry is checked first because its index is past the end of
				// orderedColumns. elementAt would throw for it.
				int index=comboColumns.getSelectedIndex();
				//Check if the automatic printing was selected
				if (index==position) {
					buttonAll.setSelected(true);
					buttonAll.setActive(false);
					buttonLines.setActive(false);
					buttonMulti.setActive(false);
					checkSplit.setActive(false);
					checkSignatures.setActive(false);
					for(int i=0;i<checks.size();i++) {
						// Automatic printing always uses exactly one copy, so only the first box
						// is ticked.
						checks.get(i).setSelected(i==0);
					}
				} else {
					//Check if the selected format has an assigned printer to activate it
					if (orderedColumns.elementAt(index).visible) {
						//Set the button as selected to show the print panel
						buttonPrint.setSelected(true);
						//Search for the printer in the list
						for(int i=0;i<devices.size();i++) {
							if (devices.elementAt(i).equals(orderedColumns.elementAt(index).label)) {
								//Select it in the combo
								comboPrinter.setSelectedIndex(i);
								break;
							}
						}
					}
					//Check the same amount of copies set on the format
					for(int i=0;i<checks.size();i++) {
						// The format's order field gives the number of copies. For example, 2
						// ticks boxes 1 and 2. A value of 0 ticks none, and 4 or more ticks all
						// four.
						checks.get(i).setSelected(i<orderedColumns.elementAt(index).order);
					}
					// A page print cannot pick lines of a detail, so it is forced to all lines.
					if (mode==3) {
						//The detail is not available
						buttonAll.setSelected(true);
						buttonAll.setActive(false);
						buttonLines.setActive(false);
						buttonMulti.setActive(false);
						//Show the split option in case the user wants to get each record in a separated file
						checkSplit.setActive(!buttonPreview.isSelected());
					} else {
						//Check if the format has a detail for the form
						if (orderedColumns.elementAt(index).owner!=null) {
							//Detail is available
							buttonAll.setActive(true);
							buttonLines.setActive(true);
							buttonMulti.setActive(true);
						} else {
							//The detail is not available
							buttonAll.setSelected(true);
							buttonAll.setActive(false);
							buttonLines.setActive(false);
							buttonMulti.setActive(false);
						}
						checkSplit.setActive(false);
					}
					checkSignatures.setActive(!(buttonPreview.isSelected()||buttonPrint.isSelected()));
				}
				//The printer list is only available if the print is selected
				comboPrinter.setActive(buttonPrint.isSelected());
			});
			//Update the panel when the action is changed
			buttonPreview.addActionListener(listener);
			buttonPrint.addActionListener(listener);
			buttonEMail.addActionListener(listener);
			buttonFile.addActionListener(listener);
			buttonDocuments.addActionListener(listener);
			//Initialize the panel
			buttonPreview.setSelected(true);
			// Fires the format listener once with a null event so every control matches the
			// initial format before the dialog opens. The listener never reads its event. Preview
			// is selected first so the split and signature states are computed for preview.
			comboColumns.getComboBox().getActionListeners()[0].actionPerformed(null);
			//Show a dialog to get the user choice
			if (Dialogs.confirmPanelIn(MenuActions.findParentFrame(panel.getView()),dialogPanel,Messages.get("imprimir"))==0) {
				//Check what format was selected
				int selected=comboColumns.getSelectedIndex();
				// The report for the automatic option is built from the table's current contents
				// and filters instead of from a stored format.
				if (selected==automaticPrint) {
					//Execute the process in a different thread
					new Thread(()->{
						// Each job runs on its own thread so the dialog closes at once. Several
						// jobs can overlap.
						try {
							// Each job takes one of 100 permits. The busy indicator is switched
							// off only when all 100 permits are back, meaning no other job is
							// still running. The 101st concurrent job blocks here until one
							// finishes.
							jobSlots.acquire();
							//Activate the working feedback
							panel.getHeader().activity.setRunning(true);
							Vector<String> entities=new Vector<String>();
							Vector filter=new Vector();
							//Check if a composed filter was set
							if (activeFilters.size()>0) {
								//Add the header for the filter
								entities.add(Messages.get("filtroDe1",new String[]{source.getTitle()}));
								//Get the items for the filter from the panel
								filter.add(table.getFilterItems());
								//Add the first condition to the filter items
								if (source instanceof BaseTable&&controller.getConditions().size()>0) {
									((Vector)filter.lastElement()).add(new Vector());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)controller.getConditions().firstElement()).expression.toLabel());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(((FilterNode)controller.getConditions().firstElement()).value.asText());
								}
								//Add the first item of the sequence to the filter items
								if (extraSequence.getSelection().size()>0) {
									((Vector)filter.lastElement()).add(new Vector());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(extraSequence.getSelection().firstElement().expression.toLabel());
									((Vector)((Vector)filter.lastElement()).lastElement()).add(extraSequence.getSelection().firstElement().value.asText());
								}
							}
							//Get the report with the details
							PrintLayout report=ReportBuilder.buildLayout(entities,filter,selection2,null,ReportBuilder.createPrintSettings(Messages.get("listadoDe1",new String[]{source.getTitle()}),entities,filter));
							// When no layout could be built, nothing is output, but the permit is
							// still returned below.
							if (report!=null) {
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								// Copies are given as the zero based indexes of the ticked boxes.
								// For example, boxes 1 and 3 ticked give [0, 2].
								report.setPageOrder(order);
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									// The preview has a single page source, so the same report is
									// returned for any index.
									ReportBuilder.showPreview(1,(i)->{
										return report;
									});
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										PrintDocument printLayout;
										//Lay out the pages of the report
										CellPainter editor=new CellPainter(report);
										printLayout=editor.buildLayout(report.items,report.extraItems,new Vector(),new Vector(),new Vector(),new Vector(),0,"",1, null);
										//Add the pages still missing in the document
										while (printLayout.printerSettings!=null&&printLayout.printerSettings.getPageCount()!=printLayout.elements.size()) {
											printLayout.elements.add(printLayout.printerSettings.getPage(printLayout.elements.size()));
										}
										//Send the pages to the printer
										ReportBuilder.printPdf(printLayout.elements,report.pageWidthMm,report.pageHeightMm,report.printAutomatically,comboPrinter.getSelectedItem(),comboPrinter.getSelectedIndex()>0,null);
									} else
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Get the selected records
											Vector<LongValue> pageKeys=selection2.getPageKeys();
											//Get the name from the selected records
											String name=buildFileName(pageKeys);
											//Create a temporary file to generate the report
											File temp=FileDialogs.createTempFile("imp",".pdf");
											//Generate the report into the file
											ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,pageKeys,temp);
											//Send the e-mail with the report
											MenuActions.sendEmailWithSubjectAndAttachment(null,name.replace("_"," "),null,new FileEntry(temp,name+".pdf"));
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Get the selected records
												Vector<LongValue> pageKeys=selection2.getPageKeys();
												//Get the name from the selected records
												String name=buildFileName(pageKeys);
												//Create a temporary file to generate the report
												File temp=FileDialogs.createTempFile("imp",".pdf");
												//Generate the report into the file
												ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,pageKeys,temp);
												//Load the content for the generated file
												String content=FileStorage.readFileText(temp);
												//Set the keys for the document
												Vector keys=new Vector();
												// Keys and values are matched by position: the
												// display name with spaces, the PDF content read as
												// text, and the file name with a .pdf extension.
												keys.add(DocumentEntity.getInstance().getField(0));
												keys.add(DocumentEntity.getInstance().getField(10));
												keys.add(DocumentEntity.getInstance().getField(11));
												//Set the values for the document
												Vector<Value> values=new Vector<Value>();
												values.add(new TextValue(name.replace("_"," ")));
												values.add(new TextValue(content));
												values.add(new TextValue(name+".pdf"));
												//Create a new record for the document
												LongValue document=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
												//Get the match between the documents and the entity
												UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
												//Set the keys for the match
												keys=new Vector();
												keys.add(matches.getField(0));
												keys.add(matches.getField(1));
												//Create the list of records to match
												Vector<Vector<Value>> selection=new Vector<Vector<Value>>();
												for(LongValue record:pageKeys) {
													selection.add(new Vector<Value>());
													selection.lastElement().add(document);
													selection.lastElement().add(record);
												}
												//Check that there are values to insert on the list
												if (!selection.isEmpty()) {
													//Create all the records for the list
													DatabaseSession.getInstance().queryAll(matches,keys,selection,false);
												}
												//Show the document
												MenuActions.showEntityDetail(DocumentEntity.getInstance(),document);
											} else {
												//Select a file by the user to save the report
												File file=FileDialogs.pickPdfFile(buildFileName(selection2.getPageKeys()));
												//Check if a file was selected
												if (file!=null) {
													//Generate the report into the file
													ReportBuilder.saveToFile(DatabaseSession.getInstance(),source,report,selection2.getPageKeys(),file);
													//Show the file
													DeviceUtils.openFile(file);
												}
											}
							}
							// The permit is returned before the check, so the last job to finish
							// sees all 100 permits available.
							jobSlots.release();
							if (jobSlots.availablePermits()==100) {
								//Deactivate the working feedback
								panel.getHeader().activity.setRunning(false);
							}
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						} catch (RuntimeException ex) {
							// A report that could not be saved ends the job before its file is used; the
							// permit is returned all the same.
							ex.printStackTrace();
							jobSlots.release();
							if (jobSlots.availablePermits()==100) {
								panel.getHeader().activity.setRunning(false);
							}
						}
					}).start();
				} else
					//Check if the page of records is printed
					if (mode==3) {
						//Execute the process in a different thread
						new Thread(()->{
							try {
								jobSlots.acquire();
								//Activate the working feedback
								panel.getHeader().activity.setRunning(true);
								//Get the report for the selected format
								PrintLayout report=orderedColumns.elementAt(selected).toElement();
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								report.setPageOrder(order);
								//Use the chosen language
								if (comboLanguage.getSelectedIndex()>0) {
									// The index is shifted by one because of the blank entry at
									// the top of the language combo.
									report.version=languages.elementAt(comboLanguage.getSelectedIndex()-1).getValue6();
								}
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									ReportBuilder.showPreviewAsync(source,report,selection2.getPageKeys());
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										// Direct printing always sets landscape, whatever the
										// format says.
										report.landscape=true;
										//Use the chosen printer
										if (comboPrinter.getSelectedIndex()>0) {
											// The printer name travels in pageTitle. Without a
											// chosen printer, the format's own value is kept.
											report.pageTitle=comboPrinter.getSelectedItem();
										}
										//Check if each record should be printed separately or all together
										if (checkSplit.isSelected()) {
											//Print each record separately
											for(LongValue record:(Vector<LongValue>)selection2.getPageKeys()) {
												Vector<LongValue> pageKeys=new Vector<LongValue>();
												pageKeys.add(record);
												ReportBuilder.printReport(source,report,pageKeys);
											}
										} else {
											//Print the group at once
											ReportBuilder.printReport(source,report,selection2.getPageKeys());
										}
									} else {
										//Collect the files of the signed delivery notes of each record when requested
										Vector<Vector<File>> signatures=new Vector<Vector<File>>();
										// signatures gets one list per page record, even an empty
										// one, so signatures.get(i) lines up with pageKeys.get(i)
										// in the split loops. group gathers every file for the
										// combined output.
										Vector<File> group=new Vector<File>();
										//Get the selected records
										Vector<LongValue> pageKeys=selection2.getPageKeys();
										for(LongValue record:pageKeys) {
											signatures.add(new Vector<File>());
											//Check if the signatures should be included in each report
											if (checkSignatures.isSelected()) {
												Vector<FilterCondition> sequences=new Vector<FilterCondition>();
												sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
												sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
												//Get the union for the delivery notes and documents
												Section deliveryNotes=UnionDocumentos.findUnionDocumentos(AlbaranView.getAlbaran());
												FilterList filter=new FilterList();
												// The criteria join the delivery note links and the
												// trace to the invoice. This is used to pick the
												// documents attached to the delivery notes of this
												// record.
												filter.addCriterion((ListField)deliveryNotes.getField(0),false);
												filter.addCriterion((ListField)deliveryNotes.getField(1),true);
												filter.addCriterion((ListField)DeliveryNoteInvoiceTrace.getInstance().getField(0),false);
												Vector<FilterNode> filters=new Vector<FilterNode>();
												filters.add(new FilterNode(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1),filter),record));
												filters.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13)),new TextValue(""),1));
												//Get the files of the delivery notes of the current record
												for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(DocumentEntity.getInstance(),sequences,filters,0,null,null,false)) {
													// Files that cannot be fetched come back null and
													// are left out. The PDF is still produced without
													// them.
													File temp=FileStorage.fetchFile(row.elementAt(0).asText(),row.elementAt(1).asText());
													//Check if the file was downloaded correctly
													if (temp!=null) {
														//Add the file to the report of the record
														signatures.lastElement().add(temp);
														//Add the file to the report of all the records
														group.add(temp);
													}
												}
											}
										}
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Get the name from the selected records
											String name=buildFileName(pageKeys);
											//Create the list of files for the attachments
											Vector<FileEntry> files=new Vector<FileEntry>();
											//Check if each record goes in its own file
											if (checkSplit.isSelected()) {
												// Each record gets its own temp file named after
												// that record. The mail subject still uses the name
												// built from the whole page.
												for(int i=0;i<pageKeys.size();i++) {
													Vector<LongValue> itemRecord=new Vector<LongValue>();
													itemRecord.add(pageKeys.get(i));
													//Create a file for the generated report
													files.add(new FileEntry(FileDialogs.createTempFile("imp",".pdf"),buildFileName(itemRecord)+".pdf"));
													//Create the report for the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,itemRecord,null,files.lastElement().file,null,signatures.get(i),null);
												}
											} else {
												//Create a file for the generated report
												files.add(new FileEntry(FileDialogs.createTempFile("imp",".pdf"),name+".pdf"));
												//Create the report for the file
												ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,files.lastElement().file,null,group,null);
											}
											//Send the e-mail with the report
											MenuActions.sendEmailWithAttachments(null,name.replace("_"," "),null,files);
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Check if each record goes in its own file
												if (checkSplit.isSelected()) {
													//Keep the documents created to show them
													Vector<LongValue> documents=new Vector<LongValue>();
													// In split mode, one document record and one link
													// are created per page record. Their keys are
													// collected so they can be listed together
													// afterwards.
													for(int i=0;i<pageKeys.size();i++) {
														//Create a temporary file to generate the report
														File temp=FileDialogs.createTempFile("imp",".pdf");
														Vector<LongValue> itemRecord=new Vector<LongValue>();
														itemRecord.add(pageKeys.get(i));
														//Get the name from the record
														String name=buildFileName(itemRecord);
														//Generate the report into the file
														ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,itemRecord,null,temp,null,signatures.get(i),null);
														//Load the content for the generated file
														String content=FileStorage.readFileText(temp);
														//Set the keys for the document
														Vector keys=new Vector();
														keys.add(DocumentEntity.getInstance().getField(0));
														keys.add(DocumentEntity.getInstance().getField(10));
														keys.add(DocumentEntity.getInstance().getField(11));
														//Set the values for the document
														Vector<Value> values=new Vector<Value>();
														values.add(new TextValue(name.replace("_"," ")));
														values.add(new TextValue(content));
														values.add(new TextValue(name+".pdf"));
														//Create a new record for the document
														documents.add(DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true));
														//Get the match between the documents and the entity
														UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
														//Set the keys for the match
														keys=new Vector();
														keys.add(matches.getField(0));
														keys.add(matches.getField(1));
														// Holds the new document key and the record key, in
														// the same order as the two match fields.
														Vector<Value> types=new Vector<Value>();
														types.add(documents.lastElement());
														types.add(pageKeys.get(i));
														//Create the match of the document and the record
														DatabaseSession.getInstance().firstRecord(matches,keys,types,false);
													}
													//Show the list with the created documents
													Vector<FilterNode> filter=new Vector<FilterNode>();
													// The listing is filtered to the keys of the
													// documents created in this run only.
													filter.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getKeyField()),documents));
													MenuActions.showListing((Section)DocumentEntity.getInstance(),filter);
												} else {
													//Get the name from the selected records
													String name=buildFileName(pageKeys);
													//Create a temporary file to generate the report
													File temp=FileDialogs.createTempFile("imp",".pdf");
													//Generate the report into the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,temp,null,group,null);
													//Load the content for the generated file
													String content=FileStorage.readFileText(temp);
													//Set the keys for the document
													Vector keys=new Vector();
													keys.add(DocumentEntity.getInstance().getField(0));
													keys.add(DocumentEntity.getInstance().getField(10));
													keys.add(DocumentEntity.getInstance().getField(11));
													//Set the values for the document
													Vector<Value> values=new Vector<Value>();
													values.add(new TextValue(name.replace("_"," ")));
													values.add(new TextValue(content));
													values.add(new TextValue(name+".pdf"));
													//Create a new record for the document
													LongValue key=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
													//Get the match between the documents and the entity
													UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
													//Set the keys for the match
													keys=new Vector();
													keys.add(matches.getField(0));
													keys.add(matches.getField(1));
													//Create the list of records to match
													Vector<Vector<Value>> selection=new Vector<Vector<Value>>();
													for(LongValue record:pageKeys) {
														selection.add(new Vector<Value>());
														selection.lastElement().add(key);
														selection.lastElement().add(record);
													}
													//Check that there are values to insert on the list
													if (!selection.isEmpty()) {
														//Create all the records for the list
														DatabaseSession.getInstance().queryAll(matches,keys,selection,false);
													}
													//Show the document
													MenuActions.showEntityDetail(DocumentEntity.getInstance(),key);
												}
											} else
												//Check if each record goes in its own file
												if (checkSplit.isSelected()) {
													// A file is asked for once per record. Cancelling
													// one dialog skips only that record. Split files are
													// not opened afterwards.
													for(int i=0;i<pageKeys.size();i++) {
														Vector<LongValue> itemRecord=new Vector<LongValue>();
														itemRecord.add(pageKeys.get(i));
														//Select a file by the user to save the report
														File file=FileDialogs.pickPdfFile(buildFileName(itemRecord));
														//Check if a file was selected
														if (file!=null) {
															//Generate the report into the file
															Vector<LongValue> record=new Vector<LongValue>();
															record.add(pageKeys.get(i));
															ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,record,null,file,null,signatures.get(i),null);
														}
													}
												} else {
													//Select a file by the user to save the report
													File file=FileDialogs.pickPdfFile(buildFileName(pageKeys));
													//Check if a file was selected
													if (file!=null) {
														//Generate the report into the file
														ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),source,report,pageKeys,null,file,null,group,null);
														//Show the file
														DeviceUtils.openFile(file);
													}
												}
									}
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									//Deactivate the working feedback
									panel.getHeader().activity.setRunning(false);
								}
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							} catch (RuntimeException ex) {
								// A report that could not be saved ends the job before its file is used; the
								// permit is returned all the same.
								ex.printStackTrace();
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									panel.getHeader().activity.setRunning(false);
								}
							}
						}).start();
					} else {
						//Execute the process in a different thread
						new Thread(()->{
							try {
								jobSlots.acquire();
								//Activate the working feedback
								panel.getHeader().activity.setRunning(true);
								//Get the report for the selected format
								PrintLayout report=orderedColumns.elementAt(selected).toElement();
								//Use the chosen language
								if (comboLanguage.getSelectedIndex()>0) {
									report.version=languages.elementAt(comboLanguage.getSelectedIndex()-1).getValue6();
								}
								Vector<Integer> order=new Vector<Integer>();
								for (int i=0;i<checks.size();i++) {
									if (checks.get(i).isSelected()) {
										order.add(i);
									}
								}
								report.setPageOrder(order);
								//Create the lists for the keys
								Vector<LongValue> recordKeys=new Vector<LongValue>();
								// selectionExtra stays null unless lines are chosen by hand. In
								// that case it holds the candidate lines of the current record.
								Vector<LongValue> selectionExtra=null;
								// This local shadows the table field. It starts as the entity and
								// is replaced by the line form when each line is printed
								// separately.
								Section table=source;
								//Check if each line should be printed separately
								if (buttonMulti.isSelected()) {
									//Get the lines of the current record
									Vector<FilterNode> filters=new Vector<FilterNode>();
									// Finds the lines of the secondary form whose main form
									// reference equals the current record.
									filters.add(new FilterNode(new FilterCondition(report.mainForm),(Value)selection.firstElement()));
									for(ReferenceValue item:(Vector<ReferenceValue>)RecordSearchDialog.searchFichasIn(report.secondaryForm,filters)) {
										recordKeys.add(item.getKey());
									}
									//Use the subtable as the source for the report
									table=report.secondaryForm;
								} else if (buttonAll.isSelected()) {
									//Print the current record
									recordKeys.add((LongValue)selection.firstElement());
								} else {
									//Get the lines of the current record to choose from
									selectionExtra=new Vector<LongValue>();
									Vector<FilterNode> filters=new Vector<FilterNode>();
									filters.add(new FilterNode(new FilterCondition(report.mainForm),(Value)selection.firstElement()));
									for(ReferenceValue item:(Vector<ReferenceValue>)RecordSearchDialog.searchFichasIn(report.secondaryForm,filters)) {
										selectionExtra.add(item.getKey());
									}
									//Add the current key
									recordKeys.add((LongValue)selection.firstElement());
								}
								//Check if it was selected to preview the report
								if (buttonPreview.isSelected()) {
									ReportBuilder.showPreviewAsync(table,report,recordKeys,selectionExtra);
								} else
									//Check if it was selected to print the report
									if (buttonPrint.isSelected()) {
										report.landscape=true;
										//Use the chosen printer
										if (comboPrinter.getSelectedIndex()>0) {
											report.pageTitle=comboPrinter.getSelectedItem();
										}
										// No split option exists here. One job covers the current
										// record, or all of its lines in the separate mode.
										ReportBuilder.printReport(table,report,recordKeys,selectionExtra);
									} else {
										//Collect the files of the signed delivery notes when requested
										Vector<File> signatures=new Vector<File>();
										if (checkSignatures.isSelected()) {
											Vector<FilterCondition> sequences=new Vector<FilterCondition>();
											sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(13)));
											sequences.add(new FilterCondition(DocumentEntity.getInstance().getField(14)));
											//Get the union for the delivery notes and documents
											Section deliveryNotes=UnionDocumentos.findUnionDocumentos(AlbaranView.getAlbaran());
											FilterList filter=new FilterList();
											filter.addCriterion((ListField)deliveryNotes.getField(0),false);
											filter.addCriterion((ListField)deliveryNotes.getField(1),true);
											filter.addCriterion((ListField)DeliveryNoteInvoiceTrace.getInstance().getField(0),false);
											Vector<FilterNode> filters=new Vector<FilterNode>();
											// The same delivery note lookup as for a page, limited
											// to the current record. All files go into one list.
											filters.add(new FilterNode(new FilterCondition(DeliveryNoteInvoiceTrace.getInstance().getField(1),filter),(Value)selection.firstElement()));
											filters.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13)),new TextValue(""),1));
											//Get the files of the delivery notes of the current record
											for(Vector<Value> row:(Vector<Vector<Value>>)DatabaseSession.getInstance().queryOrderedFull(DocumentEntity.getInstance(),sequences,filters,0,null,null,false)) {
												File temp=FileStorage.fetchFile(row.elementAt(0).asText(),row.elementAt(1).asText());
												//Check if the file was downloaded correctly
												if (temp!=null) {
													//Add the file to the report
													signatures.add(temp);
												}
											}
										}
										//Check if it was selected to send by e-mail
										if (buttonEMail.isSelected()) {
											//Create the structure for the attachments
											Vector<LongValue> attachment=new Vector<LongValue>();
											//Add the current record to the attachment
											attachment.add((LongValue)selection.firstElement());
											//Create a temporary file to generate the report
											File temp=FileDialogs.createTempFile("imp",".pdf");
											//Generate the report into the file
											ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,temp,null,signatures,null);
											//Get the name from the current record
											String name=buildFileName(attachment);
											//Send the e-mail with the report
											MenuActions.sendEmailWithSubjectAndAttachment(null,name.replace("_"," "),null,new FileEntry(temp,name+".pdf"));
										} else
											//Check if it was selected to save in the document management
											if (buttonDocuments.isSelected()) {
												//Create the structure for the attachments
												Vector<LongValue> attachment=new Vector<LongValue>();
												//Add the current record to the attachment
												attachment.add((LongValue)selection.firstElement());
												//Get the name from the current record to assign to the document
												String name=buildFileName(attachment);
												//Create a temporary file to generate the report
												File temp=FileDialogs.createTempFile("imp",".pdf");
												//Generate the report into the file
												ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,temp,null,signatures,null);
												//Load the content for the generated file
												String content=FileStorage.readFileText(temp);
												//Set the keys for the document
												Vector keys=new Vector();
												keys.add(DocumentEntity.getInstance().getField(0));
												keys.add(DocumentEntity.getInstance().getField(10));
												keys.add(DocumentEntity.getInstance().getField(11));
												//Set the values for the document
												Vector<Value> values=new Vector<Value>();
												values.add(new TextValue(name.replace("_"," ")));
												values.add(new TextValue(content));
												values.add(new TextValue(name+".pdf"));
												//Create a new record for the document
												LongValue key=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(),keys,values,true);
												//Get the match between the documents and the entity
												UnionDocumentos matches=UnionDocumentos.findUnionDocumentos(source);
												//Set the keys for the match
												keys=new Vector();
												keys.add(matches.getField(0));
												keys.add(matches.getField(1));
												Vector<Value> types=new Vector<Value>();
												types.add(key);
												// The document is linked to the current record, not
												// to the individual lines.
												types.add((Value)selection.firstElement());
												//Create the match of the document and the record
												DatabaseSession.getInstance().firstRecord(matches,keys,types,false);
												//Show the document
												MenuActions.showEntityDetail(DocumentEntity.getInstance(),key);
											} else {
												//Get the name for the current record
												Vector<LongValue> record=new Vector<LongValue>();
												record.add((LongValue)selection.firstElement());
												//Select a file by the user to save the report
												File file=FileDialogs.pickPdfFile(buildFileName(record));
												//Check if a file was selected
												if (file!=null) {
													//Generate the report into the file
													ReportBuilder.saveMergedPdf(DatabaseSession.getInstance(),table,report,recordKeys,selectionExtra,file,null,signatures,null);
													//Show the file
													DeviceUtils.openFile(file);
												}
											}
									}
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									//Deactivate the working feedback
									panel.getHeader().activity.setRunning(false);
								}
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							} catch (RuntimeException ex) {
								// A report that could not be saved ends the job before its file is used; the
								// permit is returned all the same.
								ex.printStackTrace();
								jobSlots.release();
								if (jobSlots.availablePermits()==100) {
									panel.getHeader().activity.setRunning(false);
								}
							}
						}).start();
					}
			}
		}
	}

    /**
     * Builds the table's name for this many records, with spaces turned into underscores, then
     * appends each record's title. Titles are added only for fewer than 4 records. For example,
     * name "A B" with titles X and Y gives "A_B_X_Y". With 4 records the result is just "A_B". The
     * final substring drops the trailing underscore.
     */
    private String buildFileName(Vector records) {
        StringBuilder sb = new StringBuilder(source.getNameByLevel(records.size())
                .replace(" ", "_") + "_");
        if (records.size() < 4) {
            for (LongValue v : (Vector<LongValue>) records) {
                sb.append(DatabaseSession.getInstance().loadRecord(source, v).getTitle().getText()).append("_");
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    int chooseExportFormat() {
        return showFormatDialog(null, null);
    }

    // Returns 0 = save, 1 = e-mail, 3 = FTP, 2 = new document, -1 = cancelled
    private int showFormatDialog(ComponentPanel extra1, ComponentPanel extra2) {
        RadioButtonField rbTabla = new RadioButtonField(Messages.get("guardar"));
        RadioButtonField rbDocumento = new RadioButtonField(Messages.get("enviarEmail"));
        RadioButtonField rbPrint = new RadioButtonField("FTP");
        RadioButtonField rbDist = new RadioButtonField(Messages.get("crearNuevoDocumento"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbTabla.getRadioButton());
        bg.add(rbDocumento.getRadioButton());
        bg.add(rbPrint.getRadioButton());
        bg.add(rbDist.getRadioButton());
        rbTabla.setSelected2(true);
        WatermarkedPanel panel = new FirstFocusAction(this, rbTabla);
        panel.addComponent(rbTabla);
        panel.addComponent(rbDocumento);
        panel.addComponent(rbPrint);
        panel.addComponent(rbDist);
        if (extra1 != null) {
            panel.addComponent(extra1);
        }
        if (extra2 != null) {
            panel.addComponent(extra2);
        }
        if (Dialogs.confirmPanel(panel, Messages.get("opciones")) == 0) {
            return rbTabla.isSelected2() ? 0
                    : rbDocumento.isSelected2() ? 1
                    : rbPrint.isSelected2() ? 3
                    : 2;
        } else {
            return -1;
        }
    }

    /**
     * Each field in tabCampos is paired by position with the value at the same index in
     * tabValores. Field 0 gets the label, field 11 the file name and field 10 the file's text. The
     * key of the new document is then used as the link. No link record is written when linkTo is
     * null.
     */
    private void saveDocument(File file, String label, LongValue linkTo) {
        String fileContent = FileStorage.readFileText(file);
        Vector tabCampos = new Vector();
        tabCampos.add(DocumentEntity.getInstance().getField(0));
        tabCampos.add(DocumentEntity.getInstance().getField(11));
        tabCampos.add(DocumentEntity.getInstance().getField(10));
        Vector tabValores = new Vector();
        tabValores.add(new TextValue(label));
        tabValores.add(new TextValue(file.getName()));
        tabValores.add(new TextValue(fileContent));
        LongValue linkValue = DatabaseSession.getInstance().firstRecord(
                DocumentEntity.getInstance(), tabCampos, tabValores, true);
        if (linkTo != null) {
            Vector tabCampos2 = new Vector();
            tabCampos2.add(UnionDocumentos.findUnionDocumentos(source).getField(0));
            tabCampos2.add(UnionDocumentos.findUnionDocumentos(source).getField(1));
            Vector tabValores2 = new Vector();
            tabValores2.add(linkValue);
            tabValores2.add(linkTo);
            DatabaseSession.getInstance().firstRecord(
                    UnionDocumentos.findUnionDocumentos(source), tabCampos2, tabValores2, false);
        }
        if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado")) == 0) {
            MenuActions.showRecordEditorFor(DocumentEntity.getInstance(), linkValue);
        }
    }

    /**
     * Does nothing unless mode is 1 or 3. In record mode the only key is selection's element 0; in
     * table view the keys are the current page keys.
     */
    public void exportPdf() {
        if (mode == 1 || mode == 3) {
            Vector linkTo = new Vector();
            if (mode == 1) {
                linkTo.add((LongValue) selection.elementAt(0));
            } else {
                linkTo = selection2.getPageKeys();
            }
            LongValue firstNamedChart = (LongValue) ValueCache.getValueOf(
                    ValueCache.getChartFor(source));
            if (source instanceof InvoiceListView) {
                Vector bus = new Vector();
                FilterList crit3 = new FilterList();
                crit3.addCriterion(((InvoiceListView) source).getSeriesField(), true);
                bus.add(new FilterCondition(Series.getInstance().getField(15), crit3));
                FilterList crit4 = new FilterList();
                crit4.addCriterion((ListField) source.getField(17), true);
                bus.add(new FilterCondition(ClassTable.getInstance().getField(9), crit4));
                FilterList crit2 = new FilterList();
                crit2.addCriterion((ListField) source.getField(3), true);
                crit2.addCriterion((ListField) PersonaTable.getPersonaTable().getField(33), true);
                bus.add(new FilterCondition(InvoiceTypes.getInstance().getField(2), crit2));
                Vector vinc = new Vector();
                vinc.add(new FilterNode(new FilterCondition(source.getPrimaryKey()), linkTo));
                // Every returned row is checked, so the last row wins. Within a row, a positive
                // column 2 beats column 1, which beats column 0. A non-positive column leaves the
                // earlier choice in place.
                for (Vector idRegistro : (Vector<Vector>) DatabaseSession.getInstance()
                        .queryOrderedFull(source, bus, vinc, 1, null, null, false)) {
                    if (((Long) ((Value) idRegistro.elementAt(0)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(0);
                    }
                    if (((Long) ((Value) idRegistro.elementAt(1)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(1);
                    }
                    if (((Long) ((Value) idRegistro.elementAt(2)).getValue()) > 0) {
                        firstNamedChart = (LongValue) idRegistro.elementAt(2);
                    }
                }
            }
            // choiceList and colList are filled in step, so the combo index picked later also
            // indexes colList. The first loop puts the first format whose value matches
            // firstNamedChart at index 0, which preselects it. The second loop appends all the
            // others in their original order. If nothing matches, the order is unchanged.
            Vector choiceList = new Vector();
            Vector colList = new Vector();
            for (ElementSpec e : (Vector<ElementSpec>) columns) {
                if (e.value.equals(firstNamedChart)) {
                    choiceList.add(e.name);
                    colList.add(e);
                    break;
                }
            }
            for (ElementSpec e : (Vector<ElementSpec>) columns) {
                if (!e.value.equals(firstNamedChart)) {
                    choiceList.add(e.name);
                    colList.add(e);
                }
            }
            ComboField cb = new ComboField();
            cb.addItems(choiceList);
            if (Dialogs.confirmPanel(cb, Messages.get("formatos")) == 0) {
                File df = null;
                int fmt = chooseExportFormat();
                // A cancelled format dialog returns -1, which matches no case. df then stays null
                // and the export is skipped.
                switch (fmt) {
                    case 1: case 2: case 3:
                        df = FileDialogs.createTempFile("exportacion", ".pdf");
                        break;
                    case 0: {
                        // This name appends the title of every record, with no cap of 4 as
                        // buildFileName has. The trailing underscore is removed before ".pdf" is
                        // added.
                        StringBuilder name = new StringBuilder(source.getTableName() + "_");
                        for (LongValue v : (Vector<LongValue>) linkTo) {
                            name.append(DatabaseSession.getInstance().loadRecord(source, v).getTitle().getText()).append("_");
                        }
                        df = FileDialogs.pickPdfFile(name.substring(0, name.length() - 1) + ".pdf");
                        // If the user declines to overwrite an existing file, the export stops. A
                        // cancelled picker leaves df null, so nothing is written.
                        if (df != null && df.exists()
                                && Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != 0) {
                            return;
                        }
                        break;
                    }
                }
                if (df != null) {
                    ReportBuilder.saveToFile(DatabaseSession.getInstance(), source,
                            ((ElementSpec) colList.elementAt(cb.getSelectedIndex3())).toElement(),
                            linkTo, df);
                    switch (fmt) {
                        case 1:
                            MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                    buildFileName(linkTo) + ".pdf"));
                            break;
                        case 2: {
                            LongValue recId3 = null;
                            // The generated document is linked to a record only when exactly one
                            // was exported.
                            if (linkTo.size() == 1) {
                                recId3 = (LongValue) linkTo.firstElement();
                            }
                            saveDocument(df,
                                    ((ElementSpec) colList.elementAt(cb.getSelectedIndex3())).name,
                                    recId3);
                            break;
                        }
                        case 0:
                            DeviceUtils.openFile(df);
                            break;
                        case 3:
                            if (RemoteExporter.exportToRemote(df, ".pdf")) {
                                Dialogs.showInfo(Messages.get("completadoConExito"));
                            } else {
                                Dialogs.showError(Messages.get("errorEnElEnvio"));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless mode is 1 or 3.
     */
    public void exportCsv() {
        if (mode == 1) {
            Vector data = new Vector();
            // actions is indexed from 0, while selection and extras are indexed from 1 because
            // their index 0 holds the key. Values that are LabelValue are skipped. Each written
            // row has two cells: the field's display name and its value.
            for (int i = 0; i < actions.size(); i++) {
                if (!(selection.elementAt(i + 1) instanceof LabelValue)) {
                    data.add(new Vector());
                    ((Vector) data.lastElement()).add(new TextValue(
                            actions.elementAt(i).getContext().name.getDisplayName()));
                    // masked lookup values are exported as asterisks
                    if (((FilterCondition) extras.elementAt(i + 1)).column instanceof LookupField
                            && ((LookupField) ((FilterCondition) extras.elementAt(i + 1)).column).getWidth() == 4) {
                        StringBuilder asteri = new StringBuilder();
                        for (int j = 0; j < ((Value) selection.elementAt(i + 1)).asText().length(); j++) {
                            asteri.append("*");
                        }
                        ((Vector) data.lastElement()).add(new TextValue(asteri.toString()));
                    } else {
                        ((Vector) data.lastElement()).add((Value) selection.elementAt(i + 1));
                    }
                }
            }
            File df = null;
            int fmt = chooseExportFormat();
            switch (fmt) {
                case 1: case 2: case 3:
                    df = FileDialogs.createTempFile("exportacion", ".csv");
                    break;
                case 0:
                    df = FileDialogs.pickCsvFile();
                    break;
            }
            if (df != null) {
                FileDialogs.writeCsv(df, data);
                switch (fmt) {
                    case 1: {
                        Vector recId3 = new Vector();
                        recId3.add((LongValue) selection.get(0));
                        MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                buildFileName(recId3) + ".csv"));
                        break;
                    }
                    // In record mode the new document is always linked to the current record's
                    // key.
                    case 2:
                        saveDocument(df,
                                "CSV " + source.getTableName(),
                                (LongValue) selection.elementAt(0));
                        break;
                    case 0:
                        DeviceUtils.openFile(df);
                        break;
                    case 3:
                        if (RemoteExporter.exportToRemote(df, ".csv")) {
                            Dialogs.showInfo(Messages.get("completadoConExito"));
                        } else {
                            Dialogs.showError(Messages.get("errorEnElEnvio"));
                        }
                        break;
                }
            }
        } else if (mode == 3) {
            Vector linkTo = selection2.getPageKeys();
            // Table-view CSV export needs at least two keys on the page. With fewer, it shows a
            // message and exports nothing.
            if (linkTo.size() < 2) {
                Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
                return;
            }
            File df = null;
            // Both checkboxes start unchecked and are shown inside the format dialog. Their states
            // are read only after the dialog closes.
            CheckBoxPanel cbTodas = new CheckBoxPanel(Messages.get("todasLasColumnas"));
            cbTodas.setChecked(false);
            CheckBoxPanel cbCabecera = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
            cbCabecera.setChecked(false);
            int fmt = showFormatDialog(cbTodas, cbCabecera);
            switch (fmt) {
                case 1: case 2: case 3:
                    df = FileDialogs.createTempFile("exportacion", ".csv");
                    break;
                case 0:
                    df = FileDialogs.pickCsvFile();
                    break;
            }
            if (df != null) {
                Vector data = new Vector();
                Vector vinc = new Vector();
                vinc.add(new FilterNode(new FilterCondition(source.getPrimaryKey()), linkTo));
                // With "all columns" checked, the id column comes first, followed by every field
                // of the source. Rows keep the order the query returns them in, and any header row
                // uses the plain column names.
                if (cbTodas.isChecked()) {
                    Vector bus = new Vector();
                    bus.add(new FilterCondition(source.getIdColumn()));
                    for (Field f : (Vector<Field>) source.getFields()) {
                        bus.add(new FilterCondition(f));
                    }
                    if (cbCabecera.isChecked()) {
                        data.add(new Vector());
                        for (FilterCondition c : (Vector<FilterCondition>) bus) {
                            ((Vector) data.lastElement()).add(new TextValue(c.column.getDisplayName()));
                        }
                    }
                    data.addAll(DatabaseSession.getInstance().queryFromStart(
                            (Section) source, bus, vinc));
                } else {
                    // Without "all columns", the columns are taken from the table view as it is
                    // shown.
                    Vector bus = new Vector(selection2.getColumns());
                    if (cbCabecera.isChecked()) {
                        data.add(new Vector());
                        for (FilterCondition c : (Vector<FilterCondition>) bus) {
                            StringBuilder sb = new StringBuilder();
                            // The header text is the chain of conditions in reverse order, then
                            // the column name, joined with "-". For example, conditions [A, B] on
                            // column C give "B-A-C".
                            for (int i = c.criteria.getConditions().size() - 1; i >= 0; i--) {
                                sb.append(((ListField) c.criteria.getConditions().elementAt(i)).getDisplayName())
                                        .append("-");
                            }
                            sb.append(c.column.getDisplayName());
                            ((Vector) data.lastElement()).add(new TextValue(sb.toString()));
                        }
                    }
                    Vector datos = DatabaseSession.getInstance().queryFromStart((Section) source, bus, vinc);
                    // Rebuilds the rows in the order of linkTo rather than the query's order. Only
                    // the first row whose key matches is kept, and a key with no row adds nothing.
                    for (LongValue id : (Vector<LongValue>) linkTo) {
                        for (Vector linea : (Vector<Vector>) datos) {
                            if (((Value) linea.get(0)).equals(id)) {
                                data.add(linea);
                                break;
                            }
                        }
                    }
                    // Drops element 0 from every line collected in data. For the result rows that
                    // is the key used for matching, so the key column is not written to the file.
                    for (Vector linea : (Vector<Vector>) data) {
                        linea.removeElementAt(0);
                    }
                }
                FileDialogs.writeCsv(df, data);
                switch (fmt) {
                    case 1:
                        MenuActions.sendEmailWithAttachment(new FileEntry(df,
                                buildFileName(linkTo) + ".csv"));
                        break;
                    case 2: {
                        LongValue recId3 = null;
                        if (selection2.getPageKeys().size() == 1) {
                            recId3 = (LongValue) selection2.getPageKeys().firstElement();
                        }
                        saveDocument(df, "CSV " + source.getTableName(), recId3);
                        break;
                    }
                    case 0:
                        DeviceUtils.openFile(df);
                        break;
                    case 3:
                        if (RemoteExporter.exportToRemote(df, ".csv")) {
                            Dialogs.showInfo(Messages.get("completadoConExito"));
                        } else {
                            Dialogs.showError(Messages.get("errorEnElEnvio"));
                        }
                        break;
                }
            }
        }
    }

	/**
	 * Exporta a una planilla la ficha actual o las fichas seleccionadas
	 */
	 public void exportToExcel() {

		 if (mode == 1) {
			 // se crea una lista de vectores ad-hoc
			 // la primer columna contiene el nombre
			 // de las columnas, y la segunda contiene
			 // los valores
			 Vector rows = new Vector();
			 for (int i=0; i<actions.size(); i++) {
				 // Element 0 of selection is the key, so field i of actions matches value i+1 of
				 // selection and of extras. Label values get no row.
				 if (selection.elementAt(i+1) instanceof LabelValue) {
					 continue;
				 }
				 // Each exported row holds two cells: the field display name and its value. No
				 // title row is written in this mode.
				 rows.add(new Vector());

				 // nombre del campo
				 ((Vector)rows.lastElement()).add(
				 new TextValue(
				 actions.elementAt(i)
				 .getContext().column.getDisplayName()));

				 // si es un campo de password, debera mostrar
				 // un asterisco por cada caracter del valor
				 if (((FilterCondition)extras.elementAt(i+1)).column instanceof LookupField
				 && ((LookupField)(((FilterCondition)extras.elementAt(i+1)).column)).getWidth() == 4) {
					 StringBuilder stars = new StringBuilder();
					 // One star per character of the text value, so only the length of the
					 // password is exported.
					 for (int u=0; u<((Value)selection.elementAt(i+1)).asText().length(); u++) {
						 stars.append("*");
					 }
					 ((Vector)rows.lastElement()).add(new TextValue(stars.toString()));
				 }
				 // para los demás tipos de valores, simplemente se agrega el valor
				 else {
					 ((Vector)rows.lastElement()).add((Value)selection.elementAt(i+1));
				 }
			 }

			 // busca la ubicación de la planilla a crear
			 File filename = null;
			 // Option 0 asks for a destination and opens the file; options 1 to 3 write to a temp
			 // file. Any other result leaves filename null, so nothing is written.
			 int option = chooseExportFormat();
			 switch(option) {
			 case 0: 
				 filename = FileDialogs.pickSpreadsheet(false);
				 break;
			 case 1:
			 case 2:
			 case 3:
				 filename = FileDialogs.createTempFile("exportacion", ".xls");
				 break;
			 }

			 // comienza a generar el archivo de la planilla a exportar
			 if (filename != null) {
				 Vector header = new Vector();
				 // The header holds only the record key and is used only to build the mail
				 // attachment name.
				 header.add((LongValue)selection.get(0));

				 // escribe el archivo y lo entrega segun la opcion elegida
				 FileDialogs.writeSpreadsheetFile(filename, rows);
				 switch(option) {
				 case 0:
					 DeviceUtils.openFile(filename); 
					 break;
				 case 1:
					 MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(header)+".xls"));
					 break;
				 case 2:
					 saveDocument(filename, "XLS "+source.getTableName(), (LongValue)selection.elementAt(0));
					 break;
				 case 3:
					 if (RemoteExporter.exportToRemote(filename, ".xls"))
						 Dialogs.showInfo(Messages.get("completadoConExito"));
					 else
						 Dialogs.showError(Messages.get("errorEnElEnvio"));
					 break;
				 }
			 }
		 }
		 // en caso de estar en vista tabla
		 else if (mode == 3) {
			 Vector datas = selection2.getPageKeys();

			 // se debe seleccionar al menos a dos fichas
			 if (datas.size() < 2) {
				 Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
				 return;
			 }

			 // con mas de 65536 fichas se usa xlsx
			 boolean use_xlsx = datas.size() > 256*256;
			 String format = use_xlsx? ".xlsx": ".xls";	
			 File filename = null;

			 // opciones
			 CheckBoxPanel checkAll = new CheckBoxPanel(Messages.get("todasLasColumnas"));
			 checkAll.setChecked(false);
			 CheckBoxPanel checkHeader = new CheckBoxPanel(Messages.get("cabeceraEnPrimeraLinea"));
			 checkHeader.setChecked(false);
			 int option = showFormatDialog(checkAll, checkHeader);
			 switch(option) {
			 case 0: 
				 filename = FileDialogs.pickSpreadsheet(use_xlsx);
				 break;
			 case 1:
			 case 2:
			 case 3:
				 filename = FileDialogs.createTempFile("exportacion", format);
				 break;
			 }

			 // verifica la ubicacion del archivo
			 if (filename != null) {
				 Vector rows = new Vector();
				 Vector criteria = new Vector();
				 criteria.add(new FilterNode(new FilterCondition(source.getKeyField()), datas));

				 // todas las columnas
			 	if (checkAll.isChecked()) {
					 Vector columns = new Vector();
					 // With all columns, the auxiliary field comes first. The rows keep the query
					 // order and no column is removed.
					 columns.add(new FilterCondition(source.getAuxiliaryField()));

					 // todos los campos de la tabla
					 Iterator iterator = source.getFields().iterator();
					 while (iterator.hasNext()) {
						 Field field = (Field)iterator.next();
						 columns.add(new FilterCondition(field));
					 }

					 // en caso de querer las cabeceras, se obtienen los headers de los campos
					 if (checkHeader.isChecked()) {
						 rows.add(new Vector());
						 Iterator iterator2 = columns.iterator();
						 while (iterator2.hasNext()) {
							 FilterCondition column = (FilterCondition)iterator2.next();
							 ((Vector)rows.lastElement())
							 .add(new TextValue(column.column.getDisplayName()));
						 }
					 }

					 // datos
					 rows.addAll(DatabaseSession.getInstance()
							 .queryFromStart((Section)source, columns, criteria));
				 }
				 // solo las columnas de la grilla
				 else {
					 // Only the grid columns are queried, and the first one is later dropped as
					 // the key.
					 Vector columns = new Vector(selection2.getColumns());

					 // en caso de querer las cabeceras, se obtienen los headers de los campos
					 if (checkHeader.isChecked()) {
						 rows.add(new Vector());
						 Iterator iterator2 = columns.iterator();
						 while (iterator2.hasNext()) {
							 FilterCondition column = (FilterCondition)iterator2.next();
							 // el nombre incluye el de las tablas conectadas
							 StringBuilder buffer = new StringBuilder();
							 // Linked table names are prefixed in reverse order of the criteria
							 // items, so items [A, B] and column C give "B-A-C".
							 for (int i=column.criteria.getItems().size()-1; i>=0; i--) {
								 buffer.append(((ListField)column.criteria.getItems().elementAt(i)).getDisplayName())
								 .append("-");
							 }
							 buffer.append(column.column.getDisplayName());
							 ((Vector)rows.lastElement())
							 .add(new TextValue(buffer.toString()));
						 }
					 }

					 // datos
					 Vector sortedList =  DatabaseSession.getInstance()
					 .queryFromStart((Section)source, columns, criteria);
					 // ordena las filas segun el orden de la seleccion
					 Iterator iterator2 = datas.iterator();
					 // Rows are rebuilt in the order of the selected keys, not the query order. A
					 // key with no matching row is skipped, and only the first match per key is
					 // taken. Each key scans the whole result.
					 while (iterator2.hasNext()) {
						 LongValue rowKey = (LongValue)iterator2.next();
						 Iterator iterator3 = sortedList.iterator();
						 while (iterator3.hasNext()) {
							 Vector sortedRow = (Vector)iterator3.next();
							 // The first column of each queried row is taken to be the record key;
							 // this is what lets the result be put back in selection order.
							 if (((Value)sortedRow.get(0)).equals(rowKey)) {
								 rows.add(sortedRow);
								 break;
							 }
						 }
					 }

					 // borra la clave primaria
					 Iterator rowIterator = rows.iterator();
					 while (rowIterator.hasNext()) {
						 Vector row = (Vector)rowIterator.next();
						 // The header row added above is in rows too, so it also loses its first
						 // cell and stays aligned with the data once the key column is dropped.
						 row.removeElementAt(0);
					 }
				 }

				 // se escribe el Excel
				 FileDialogs.writeSpreadsheetFile(filename, rows);
				 switch(option) {
				 case 0:
					 DeviceUtils.openFile(filename); 
					 break;
				 case 1:
					 MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(datas)+format));
					 break;
				 case 2:
					 LongValue current = null;
					 if (selection2.getPageKeys().size() == 1)
						 current = (LongValue)(selection2.getPageKeys()).firstElement();
					 saveDocument(filename, "Excel "+source.getTableName(), current);
					 break;
				 case 3:
					 if (RemoteExporter.exportToRemote(filename, format))
						 Dialogs.showInfo(Messages.get("completadoConExito"));
					 else
					    Dialogs.showError(Messages.get("errorEnElEnvio"));
					 break;
				 }  
			 }
		 }
	 }

	/**
	 * Exportar a fixed width
	 */
    public void exportFixedWidthText() {

		// solo aplicable a vista tabla
		if (mode == 3) {
			File filename = null;

			// texto de ancho fijo de la grilla
			String text = selection2.getTitle();
			// A null grid title means there is no text to export, and no message is shown.
			if (text != null) {

				int option = chooseExportFormat();
				switch(option) {
					case 0:
						// Option 0 writes the file while saving it, so only a confirmation is left
						// to show afterwards.
						filename = FileDialogs.saveExportableOptional("", new TextValue(text), null, false);
						break;
					case 1:
					case 2:
					case 3:
						filename = FileDialogs.createTempExportable("ancho", ".txt", new TextValue(text));
						break;
					default:
						break;
				}

				if (filename != null) {
					switch(option) {
					case 0: 
						Dialogs.showInfo(Messages.get("completadoConExito"));
						break;
					case 1:
						MenuActions.sendEmailWithAttachment(new FileEntry(filename, buildFileName(selection2.getPageKeys())+".txt"));
						break;
					case 2:
						saveDocument(filename, Messages.get("anchoFijo")+" "+source.getTableName(), null);
						break;
					case 3:
						if (RemoteExporter.exportToRemote(filename, ".txt"))
							Dialogs.showInfo(Messages.get("completadoConExito"));
						else
							Dialogs.showError(Messages.get("errorEnElEnvio"));
						break;
					}
				}
			}
		}

		// solo disponible en vista tabla
		else {
			Dialogs.showInfo(Messages.get("soloEnVistaTabla"));
		}
	}

	
	/**
	 * Exporta a una carpeta las imágenes de las fichas seleccionadas,
	 * una por ficha. El nombre de cada archivo es el valor del campo
	 * auxiliar de la ficha.
	 */
	public void exportImages() {
		// A mode other than 1 or 3 leaves the list empty, so nothing is exported.
		Vector idlist = new Vector();
		if (mode == 1) {
			idlist.add((LongValue)selection.elementAt(0));
		}
		else if (mode == 3) {
			idlist = selection2.getPageKeys();
		}
		if (idlist.size() > 0) {

			// busca el primer campo que referencia a la tabla de imágenes
			ListField ref_field = null;
			Iterator iterator = source.getFields().iterator();
			while (iterator.hasNext()) {
				Field field = (Field)iterator.next();
				if (field instanceof ListField) {
					// Only the first field that references the image table is exported; any later
					// ones are ignored.
					if (((ListField)field).getSource() instanceof Images) {
						ref_field = (ListField)field;
						break;
					}
				}
			}
			// A table without an image reference field exports nothing and shows no message.
			if (ref_field == null) {
				return;
			}

			// busca las fichas que referencian alguna imagen
			Vector columns = new Vector();
			columns.add(new FilterCondition(ref_field));
			// Each result row holds the image reference at index 0 and the auxiliary value at
			// index 1, which becomes the file name.
			columns.add(new FilterCondition(source.getAuxiliaryField()));
			Vector criteria = new Vector();
			criteria.add(new FilterNode(new FilterCondition(source.getKeyField()), idlist));
			criteria.add(new FilterNode(
				new FilterCondition(ref_field), 
				new LongValue(0L),
				8));

			Vector rows = DatabaseSession.getInstance().queryOrderedFull(
				source, columns, criteria, 
				0, null, null, false);

			// busca si hay alguna imagen o no
			if (rows.size() > 0) {

				// saca una selección de formato
				WatermarkedPanel panel = new WatermarkedPanel();
				panel.setLayout2(new GridBagLayout());
				RadioButtonField f1 = new RadioButtonField(Messages.get("respetarFormato"));
				RadioButtonField f2 = new RadioButtonField("PNG");
				RadioButtonField f3 = new RadioButtonField("JPG");
				RadioButtonField f4 = new RadioButtonField("GIF");
				RadioButtonField f5 = new RadioButtonField("WEBP");
				ButtonGroup group = new ButtonGroup();
				group.add(f1.getRadioButton());
				group.add(f2.getRadioButton());
				group.add(f3.getRadioButton());
				group.add(f4.getRadioButton());
				group.add(f5.getRadioButton());
				// Keeping the original format is preselected, which leaves ext null unless another
				// option is chosen.
				f1.setSelected2(true);
				panel.addChild(f1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f3, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f4, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(f5, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				int ret = Dialogs.confirmPanel(
					panel, 
					Messages.get("seleccionaElFormato"));
				if (ret == 0) {									
					String ext = null;
					if (f2.isSelected2()) {
						ext = "png";
					}
					else if (f3.isSelected2()) {
						ext = "jpg";
					}
					else if (f4.isSelected2()) {
						ext = "gif";
					}
					else if (f5.isSelected2()) {
						ext = "webp";
					}
					// A final copy is needed because ext is reassigned above and the thread lambda
					// below can only capture an effectively final variable.
					final String fext = ext;

					// luego si, ahora ir completando con los archivos uno por uno
					File dir = FileDialogs.pickDirectory();
					if (dir != null) {

						final ProgressDialog P = new ProgressDialog(
							Messages.get("exportar"), 
							false, true);

						// ahora comienza a correr
						new Thread(() -> {

							// reasigna los datos al progress
							P.setProgress(rows.size());
							P.showDialog();

							// columna de la imagen
							Vector imageColumns = new Vector();
							imageColumns.add(new FilterCondition(Images.getInstance().getField(0)));

							// va uno por uno
							Iterator rowIterator = rows.iterator();
							while (rowIterator.hasNext()) {
								Vector row = (Vector)rowIterator.next();

								// query imagen
								Vector imageRows = DatabaseSession.getInstance().queryByAgent(
									Images.getInstance(), imageColumns, (LongValue)row.elementAt(0));

								// si no se encontró la imagen
								// simplemente se salta
								if (imageRows != null) {
									
									// si es a original, detecta el formato
									try {
										String extension = fext;
										// A null extension means the original format was chosen.
										// The extension is detected per image, but fext stays null
										// when the image is written.
										if (extension == null) {

											// lee la imagen
											extension = ImageDecoder.detectFormat(ImageIO.createImageInputStream(
												new ByteArrayInputStream(((ImageValue)imageRows.elementAt(0)).bytes)));
										}

										// ahora intenta escribir la imagen
										FileDialogs.writeDocumentImage(new File(dir,
											((Value)row.elementAt(1)).asText()+"."+extension),
											(ImageValue)imageRows.elementAt(0), fext);
									}
									catch(Throwable e) {
										// Throwable is caught so that one unreadable or unwritable
										// image does not stop the remaining ones.
										e.printStackTrace();
									}
								}

								// verifica el estado de progreso
								P.reset();
								if (P.isCancelled()) {
									break;
								}
							}

							// cierra el progreso
							P.close();
						}).start();
					}			
				}
			}
		}
	}

	/**
	 * @return la tabla sobre la que actua este menu
	 */
	@Override
	public AttachmentBaseTable getFooter() {
		return source;
	}

	/**
	 * @return la barra del panel
	 */
	protected MainToolbar getPanelLayout() {
		return panel.getHeader();
	}
 
	protected void onShow() {}

	/**
	 * Aplica la condicion de las fichas favoritas globales
	 */
	public void saveDefaultFavorite() {
		// User 0 stands for the global favorites.
		saveFavorite(new LongValue(0L));
	}

	/**
	 * Aplica la condicion de las fichas favoritas del agente actual
	 */
	public void saveCurrentFavorite() {
		saveFavorite(Aplicacion.connectionState.getCurrentUserId());
	}

	/**
	 * Funcion auxiliar utilizada por saveDefaultFavorite y
	 * saveCurrentFavorite
	 * @param FAVORITE_USER usuario de los favoritos (0 para los globales)
	 */
	private void saveFavorite(LongValue FAVORITE_USER) {
		// busca los favoritos de esta tabla para el usuario indicado
		Vector columns = new Vector();
		// The favorites table is read as field 0 for the table caption, field 1 for the record key
		// and field 2 for the user.
		columns.add(new FilterCondition(FavoriteTable.getFavoriteTable().getField(1)));
		Vector criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(FavoriteTable.getFavoriteTable().getField(0)),
				new TextValue(source.getCaption())));
		criteria.add(new FilterNode(
				new FilterCondition(FavoriteTable.getFavoriteTable().getField(2)),
				FAVORITE_USER));
		Vector rows = DatabaseSession.getInstance().queryFromStart(
				FavoriteTable.getFavoriteTable(), 
				columns, criteria);

		// claves de las fichas favoritas
		Vector ids = new Vector();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Vector row = (Vector)i.next();
			// Favorite keys are read as int and widened to LongValue to match the key field of the
			// table.
			ids.add(new LongValue(((IntValue)row.firstElement()).getInteger().intValue()));
		}

		// obtiene el campo auxiliar de esas fichas
		columns = new Vector();
		columns.add(new FilterCondition(source.getAuxiliaryField()));
		criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(source.getKeyField()), ids));
		rows = DatabaseSession.getInstance().queryFromStart(
				(Section)source, columns, criteria);

		// arma la lista separada por comas
		StringBuilder data = new StringBuilder();
		i = rows.iterator();
		while (i.hasNext()) {
			Vector row = (Vector)i.next();
			data.append(((NumericValue)row.firstElement()).getText()).append(", ");
		}
		// The trailing separator is dropped, so auxiliary values 12 and 40 give "12, 40".
		if (data.toString().endsWith(", ")) {
			data = new StringBuilder(data.substring(0, data.length()-2));
		}
		// With no favorites the text is "0", so the criterion never carries an empty list.
		if (data.length() == 0) {
			data = new StringBuilder("0");
		}
		criteria = new Vector();
		criteria.add(new FilterNode(
				new FilterCondition(source.getAuxiliaryField()), 
				new TextValue(data.toString())));

		// The comma separated list goes as a single text criterion on the auxiliary field.
		removeItems(criteria);
	}
	
	public void addToFavorites() {		
		Vector rows = new Vector();		
		switch(mode) {
		case 3: {
			rows = selection2.getPageKeys();
			break;
		}
		// In mode 0 this only resets the first field and adds nothing to favorites.
		case 0: {
			actions.firstElement().reset();
			return;
		}
		case 1: {
			// In form mode with no record loaded, nothing is added.
			if (selection == null) return;
			rows.add((LongValue)selection.elementAt(0));
			break;
		}}
		
		// debe enviar como mínimo 1
		if (rows.size() > 0) {

			// pregunta que tipo de favoritos quiere
			final RadioButtonField f1 = new RadioButtonField(Messages.get("globales"));
			final WatermarkedPanel panel = new SecondFocusAction(this, f1);
			panel.setLayout2(new GridBagLayout());
			panel.addChild(new HelpLabel(Messages.format("agregarAFavoritos1FichasDe2", 
					new String[]{String.valueOf(rows.size()), source.getTableName()})),
					new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			RadioButtonField f2 = new RadioButtonField(Messages.get("agente"));
			ButtonGroup group = new ButtonGroup();
			group.add(f1.getRadioButton());
			group.add(f2.getRadioButton());
			// The agent's own favorites are preselected; choosing global stores them under user 0.
			f2.setSelected2(true);
			panel.addChild(f1, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(f2, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
			int res = Dialogs.confirmPanel(panel, Messages.get("favoritos"));
			if (res == 0) {
				LongValue FAVORITE_USER = new LongValue(0L);
				if (f2.isSelected2()) {
					FAVORITE_USER = Aplicacion.connectionState.getCurrentUserId();
				}

				// primero ver todos aquellos que ya estan, no realizar la inserción
				Vector columns = new Vector();
				columns.add(new FilterCondition(FavoriteTable.getFavoriteTable().getField(1)));
				Vector criteria = new Vector();
				criteria.add(new FilterNode(
						new FilterCondition(FavoriteTable.getFavoriteTable().getField(0)),
						new TextValue(source.getCaption())));
				criteria.add(new FilterNode(
						new FilterCondition(FavoriteTable.getFavoriteTable().getField(2)),
						FAVORITE_USER));
				Vector mines = DatabaseSession.getInstance().queryFromStart(FavoriteTable.getFavoriteTable(), columns, criteria);

				// prepara a travez de los campos, para crear todas las entradas en la tabla favorita
				Iterator iterator = rows.iterator();
				while (iterator.hasNext()) {
					LongValue row = (LongValue)iterator.next();
					boolean yet = false;
					Iterator i = mines.iterator();
					while (i.hasNext()) {
						Vector favorite = (Vector)i.next();
						// Favorites already stored for this caption and user are read once before
						// the loop. Keys found there are not inserted again.
						if (((IntValue)favorite.firstElement()).getInteger().intValue() == row.getValue5().longValue()) {
							yet = true;
							break;
						}
					}

					// ahora simplemente insertar (lamentablemente hay que realizrlo uno por uno)
					if (!yet) {
						Vector fields = new Vector();
						Vector values = new Vector();
						fields.add(FavoriteTable.getFavoriteTable().getField(0));
						values.add(new TextValue(source.getCaption()));
						fields.add(FavoriteTable.getFavoriteTable().getField(2));
						values.add(FAVORITE_USER);
						fields.add(FavoriteTable.getFavoriteTable().getField(1));
						values.add(row);
						DatabaseSession.getInstance().insertRecord(FavoriteTable.getFavoriteTable(), fields, values, false);
					}
				}
			}
		}
	}

	public void removeFromFavorites() {
		Vector items = new Vector();
		// Mode 2, or any unlisted mode, leaves the list empty, so nothing is asked or removed.
		switch (mode) {
			case 0:
				actions.firstElement().reset();
				return;
			case 1:
				// With no selection in mode 1, the method leaves quietly.
				if (selection == null) return;
				items.add((LongValue) selection.elementAt(0));
				break;
			case 3:
				items = selection2.getPageKeys();
				break;
		}		
		if(items.size() > 0){
			RadioButtonField globalOption = new RadioButtonField(Messages.get("globales"));
	    	WatermarkedPanel dialogPanel = new ThirdFocusAction(this, globalOption);
	    	dialogPanel.setLayout2(new GridBagLayout());
	    	dialogPanel.addChild(new HelpLabel(Messages.format("quitarDeFavoritos1FichasDe2", new String [] {String.valueOf(items.size()), source.getTableName()})),	new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	    	RadioButtonField agentOption = new RadioButtonField(Messages.get("agente"));
	    	ButtonGroup group = new ButtonGroup();
	    	group.add(globalOption.getRadioButton());
	    	group.add(agentOption.getRadioButton());
	    	agentOption.setSelected2( true );
	    	dialogPanel.addChild(globalOption, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
	    	dialogPanel.addChild(agentOption, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			// Any answer other than 0 cancels, leaving the favorites untouched.
			if (Dialogs.confirmPanel(dialogPanel, Messages.get("favoritos")) != 0) return;
			// Key 0 selects the global favorites. The agent option is preselected, so the default
			// is the current user's.
			LongValue userId = new LongValue(0L);
			if (agentOption.isSelected2()) userId = Aplicacion.connectionState.getUserId();
			Vector keys = new Vector();
			keys.add(new FilterCondition(FavoriteTable.getFavoriteTable().getKeyField()));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(0)), new TextValue(source.getCaption())));
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(2)), userId));
			conditions.add(new FilterNode(new FilterCondition(FavoriteTable.getFavoriteTable().getColumn(1)), items));
			for (Vector row : (Vector < Vector >) DatabaseSession.getInstance().queryFromStart(FavoriteTable.getFavoriteTable(), keys, conditions))
				DatabaseSession.getInstance().isLinked(FavoriteTable.getFavoriteTable(), (LongValue) row.firstElement());
		}
		
	}
	
	public void clearSearchCriteria() {
		controller.clear();
	}

	/** Preselects the parent record id in the parent-record chooser, as the person listings open; tables without a parent ignore it. */
	public void selectOwner(LongValue id) {
		if (controller != null) controller.setSelection(DatabaseSession.getInstance().loadRecord((Section) ((BaseTable) source).getParentField().getSource(), id));
	}

	public ReferenceValue getSearchCriteria() {
		return controller.getValue();
	}
	
	public void changeCode() {
		if (mode == 1) {
			ReferenceValue reference = AccountSearch.find(((BaseTable) source).getTablaColumn().getSource());
			if (reference != null) {
				LongValue record = (LongValue) selection.elementAt(0);
				NumericValue code = (NumericValue) selection.elementAt(1);
				// For a single record, selection element 1 is taken as its current code.
				assignCode(Aplicacion.databaseInfo, record, code, reference);
				refresh();
			}
		} else if (mode == 3) {
			ReferenceValue reference = AccountSearch.find(((BaseTable) source).getTablaColumn().getSource());
			if (reference != null) {
				ProgressDialog progress = new ProgressDialog(Messages.get("trabajando"), false, false);
				// For many records the work runs off the calling thread. The progress dialog is
				// passed as the parent so any code prompt appears over it, and refresh runs only
				// after every record has been handled.
				new Thread(() -> {
					progress.showDialog();
					Vector rows = selection2.getPageKeys();
					progress.setProgress(rows.size());
					for (LongValue record : (Vector<LongValue>)rows) {
						// Each record's current code is read back from the database, because the
						// page keys carry no codes.
						assignCode(progress, record, DatabaseSession.getInstance().loadRecord(source, record).getRange(), reference);
						progress.reset();
					}
					progress.close();
					refresh();
				}).start();
			}
		}
	}

	/**
	 * Gives a record a new code under the reference. With auto-numbering on, the user picks the
	 * code and the chosen reference/code pair must not already exist in the table. Otherwise the
	 * code comes from attachAgent, keyed by the reference, and is written together with the
	 * reference.
	 */
	protected void assignCode(Component component, LongValue record, NumericValue code, ReferenceValue reference) {
		if (source.getAuxiliaryField().autoNumbering)
			// Keep asking for a new code until it is not taken under this reference
			for (;;) {
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(((BaseTable) source).getTablaColumn()), reference));
				conditions.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), code));
				if (DatabaseSession.getInstance().countFor(source, conditions) == 0) {
					Vector keys = new Vector();
					keys.add(((BaseTable) source).getTablaColumn());
					keys.add(source.getAuxiliaryField());
					Vector values = new Vector();
					values.add(reference);
					values.add(code);
					DatabaseSession.getInstance().updateLinks(source, record, keys, values);
					break;
				}
				EditableCell codeField = new EditableCell(new FilterCondition(source.getAuxiliaryField()));				
				WatermarkedPanel dialogPanel = new CellResetAction(this, codeField);
				dialogPanel.addChild(new HelpLabel(Messages.get("codigo")));
				dialogPanel.addChild(codeField.getInput());
				// A blank entry re-prompts. Cancelling returns without writing anything. Any other
				// entry goes back to the top of the loop, so the new code is checked for
				// uniqueness again before the update.
				do {
					if (Dialogs.confirmPanelIn(component, dialogPanel, Messages.get("establecerNuevoCodigo")) != 0) return;
					code = codeField.readValue();
				} while (code.getText().length() == 0);
			}
		else {
			// Reference and code are written in one update. The keys and values vectors are
			// matched by position.
			NumericValue newCode = DatabaseSession.getInstance().findDetailValue(source, reference.getKey());
			Vector conditions = new Vector();
			conditions.add(((BaseTable) source).getTablaColumn());
			conditions.add(source.getAuxiliaryField());
			Vector values = new Vector();
			values.add(reference);
			values.add(newCode);
			DatabaseSession.getInstance().updateLinks(source, record, conditions, values);
		}
	}
	
	public void reloadData() {
		panel.toggleStatus();
	}
	
	public void close() {
		// Controller and children button may be absent, hence the null checks.
		active = true;
		panel.getHeader().setEnabled(false);
		if (controller != null) controller.getPanel().setEnabled(false);
	  	if (childrenButton != null) childrenButton.setEnabled(false);
		cancelEditing();
	}
	
	@Override
	public LongValue getHeader() {
		// Modes other than 1 and 2 have no header record and yield null.
		if (mode == 1)
			return (LongValue) selection.elementAt(0);
		else if (mode == 2)
			return new LongValue(0L);
		return null;
	}

	@Override
	public boolean permitirCerrar(boolean confirm) {
		// Only modes 1 and 2 hold edits that can be discarded. If the user declines, nothing is
		// deactivated and the close is refused.
		if (confirm && (mode == 1 || mode == 2)) {
			if (!confirmDiscardChanges()) return false;
		}
		// This runs only once closing is certain, so a refused close keeps the load thread and the
		// fields active.
		getPanelLayout().loadThread = null;
		for (int i = 0; i < actions.size(); i++) {
			actions.elementAt(i).onDeactivate();
		}
		return true;
	}
	
	public void openAssociatedIncidents() {
		Vector conditions = new Vector();
		FilterList filter = new FilterList();
		filter.addCriterion((ListField) UnionIncidencias.findFor(source).getColumn(0), (Boolean) false);
		if (mode == 1) {
			// The link is matched on selection element 1, not on the record key at element 0.
			conditions.add(new FilterNode(new FilterCondition(UnionIncidencias.findFor(source).getColumn(1), filter), (Value) selection.elementAt(1)));
		} else if (mode == 3) {
			conditions.add(new FilterNode(new FilterCondition(UnionIncidencias.findFor(source).getColumn(1), filter), selection2.getPageKeys()));
		}
		if (mode == 1 || mode == 3) MenuActions.showListing((Section) IncidentModule.getInstance(), conditions);
	}

	public void openAssociatedDocuments() {
		Vector conditions = new Vector();
		FilterList filter = new FilterList();
		filter.addCriterion((ListField) UnionDocumentos.findUnionDocumentos(source).getColumn(0), (Boolean) false);
		if (mode == 1) {
			// For a BaseTable the link value is text joining the reference range and the record's
			// code with a colon. For example, range text 7 and code 15 give "7:15". Other tables
			// match on the raw value.
			if (source instanceof BaseTable)
				conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), new TextValue(controller.getValue().getRange().asText() + ":" + ((Value) selection.elementAt(1)).asText())));					
			else			
				conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), (Value) selection.elementAt(1)));
		} else if (mode == 3) {
			conditions.add(new FilterNode(new FilterCondition(UnionDocumentos.findUnionDocumentos(source).getColumn(1), filter), selection2.getPageKeys()));
		}
		if (mode == 1 || mode == 3) MenuActions.showListing((Section) DocumentEntity.getInstance(), conditions);
	}

	public void createAssociatedIncident() {
		Vector records = null;
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		// Modes other than 1 and 3 leave records null. An empty page in mode 3 also skips the
		// dialog.
		if (records != null) {
			if (records.size() > 0) {
				Vector gridRows = new Vector();
				gridRows.add(new Vector());
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getColumn(1)), null));
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getColumn(2)), null));
				if (Dialogs.confirmPanel(new ResultGridPanel(gridRows), Messages.get("crearNuevaIncidenciaAsociada")) == 0) {
					Vector keys = new Vector();
					keys.add(IncidentModule.getInstance().getColumn(2));
					keys.add(IncidentModule.getInstance().getColumn(1));
					keys.add(IncidentModule.getInstance().getColumn(3));
					keys.add(IncidentModule.getInstance().getColumn(15));
					Vector values = new Vector();
					// Keys and values pair up by position. The grid row holds the column 1 field
					// first and the column 2 field last, so they are read in reverse to match the
					// key order 2, 1.
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().lastElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).firstElement()).getControls().lastElement()).getValue());
					values.add(Aplicacion.connectionState);
					values.add(Aplicacion.connectionState);
					// The incident is created first because its key is needed for every link row.
					// One link row is then added per selected record.
					LongValue newIncident = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), keys, values, true);
					for (LongValue record : (Vector<LongValue>) records) {
						Vector linkKeys = new Vector();
						linkKeys.add(UnionIncidencias.findFor(source).getColumn(0));				
						linkKeys.add(UnionIncidencias.findFor(source).getColumn(1));
						Vector linkValues = new Vector();
						linkValues.add(newIncident);
						linkValues.add(record);
						DatabaseSession.getInstance().firstRecord(UnionIncidencias.findFor(source), linkKeys, linkValues, false);
					}
					if (Dialogs.confirmMessage(Messages.get("deseasAbrirLaIncidenciaGenerada")) == 0) MenuActions.showRecordEditorFor(IncidentModule.getInstance(), newIncident);
				}
			}
		}
	}

	public void createAssociatedDocument() {
		Vector records = null;
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		if (records != null) {
			if (records.size() > 0) {
				Vector gridRows = new Vector();
				gridRows.add(new Vector());
				((Vector)gridRows.lastElement()).add(ElementFactory.createElement(new FilterCondition(DocumentEntity.getInstance().getColumn(0)), null));
				((Vector)gridRows.lastElement()).add(new PairFormPanel(new FilterCondition(DocumentEntity.getInstance().getColumn(10)), new FilterCondition(DocumentEntity.getInstance().getColumn(11))));
				if (Dialogs.confirmPanel(new ResultGridPanel(gridRows), Messages.get("crearNuevoDocumentoAsociado")) == 0) {
					Vector keys = new Vector();
					keys.add(DocumentEntity.getInstance().getColumn(0));
					keys.add(DocumentEntity.getInstance().getColumn(11));
					keys.add(DocumentEntity.getInstance().getColumn(10));
					Vector values = new Vector();
					// Values follow the key order 0, 11, 10. The column 11 and 10 values are read
					// from the first and last controls of the pair panel.
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).firstElement()).getControls().lastElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().firstElement()).getValue());
					values.add(((BaseField)((BasePanel)((Vector)gridRows.lastElement()).lastElement()).getControls().lastElement()).getValue());
					LongValue newDocument = DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), keys, values, true);
					for (LongValue record : (Vector<LongValue>) records) {
						Vector linkKeys = new Vector();
						linkKeys.add(UnionDocumentos.findUnionDocumentos(source).getColumn(0));				
						linkKeys.add(UnionDocumentos.findUnionDocumentos(source).getColumn(1));
						Vector linkValues = new Vector();
						linkValues.add(newDocument);
						linkValues.add(record);
						DatabaseSession.getInstance().firstRecord(UnionDocumentos.findUnionDocumentos(source), linkKeys, linkValues, false);
					}
					if (Dialogs.confirmMessage(Messages.get("deseasAbrirElDocumentoGenerado")) == 0) MenuActions.showRecordEditorFor(DocumentEntity.getInstance(), newDocument);
				}
			}
		}
	}
	
	public void activateCurrentTab() {
		for (TicketLinesBase line : (Vector<TicketLinesBase>) bindings) 
			if (line.selectedIndex == panel.getSelectedTab()) {
				line.refresh();
				return;
			}	
	}
	
	public void disableEditing() {
		if (controller != null) controller.setEnabled(false);
	}
	
	public void searchAndOpen() {
		entryDialog.clearExtras();
		// For a BaseTable the search is restricted to the currently chosen reference.
		if (source instanceof BaseTable)
			entryDialog.addExtraField(((BaseTable) source).getTablaColumn(), controller.getValue().getKey());
		LongValue record = entryDialog.showDialog();
		if (record != null) {
			// A null result or a key of 0 or less opens nothing.
			if (record.getValue5() > 0) {
				openRecord(record);
			}
		}
	}

	public void searchOnly() {
		entryDialog.clearExtras();
		if (source instanceof BaseTable)
			entryDialog.addExtraField(((BaseTable) source).getTablaColumn(), controller.getValue().getKey());
		entryDialog.repeatEntry();
	}
	
	public void searchSelected() {
		Vector records = null;
		// In mode 1 the view is refreshed both before and after saving. Mode 3 does not refresh.
		if (mode == 1) {
			records = new Vector();
			records.add((LongValue) selection.elementAt(0));
			refresh();
		} else if (mode == 3) {
			records = selection2.getPageKeys();
		}
		if (records != null) {
			if (records.size() > 0) {
				entryDialog.clearExtras();
				entryDialog.saveAll(records);
				if (mode == 1) refresh();
			}
		}
	}
	
	public void loadRecord(LongValue record) {
		for (ArticleLine line : (Vector<ArticleLine>) EntryRegistry.getEntries()) {
			if (line.article.equals(source) && line.familyId.equals(record)) {
				if (source instanceof BaseTable) {
					int found = 0;					
					// A saved line whose first cell names the reference column and whose second
					// cell is non-empty locks the reference chooser. If there is no such line, the
					// chooser stays enabled.
					for (int index = 0; index < line.lines.size(); index++) if (((Value) ((Vector) line.lines.elementAt(index)).elementAt(0)).asText().length() > 0) if ((new FilterCondition(source, (TextValue) ((Vector) line.lines.elementAt(index)).elementAt(0))).equals(new FilterCondition(((BaseTable) source).getTablaColumn())))  if (!((Value) ((Vector) line.lines.elementAt(index)).elementAt(1)).asText().isEmpty()) {
						found = 1;
						break;
					}					
					controller.setEnabled(found == 0);
				}
				table.loadRows(line.lines);
				// Only a positive id loads the saved query. Otherwise the query is cleared so an
				// earlier one does not carry over.
				if (line.articleId != null && line.articleId.getValue5() > 0) selection2.loadQuery(line.articleId);
				else selection2.query = null;
				if (line.active) setFilterVisible(true);
				if (mode != 3) setEditMode(true);
				// Only the first registry entry for this table and record is applied. If none
				// matches, nothing changes.
				return;
			}
		}
	}
	
	/**
	 * Opens the record whose key is given, as openRecord; the name the detail of an entity
	 * (MenuActions.showEntityDetail) opens its editor on one record by.
	 */
	public void showRecordInTable(LongValue entry) {
		openRecord(entry);
	}

	public int getCurrentTabIndex() {
		return panel.getSelectedTab();
	}

	public void deselectTab(int index) {
		for (TicketLinesBase line : (Vector<TicketLinesBase>) bindings) {
			if (line.selectedIndex == index) {
				// -1 is passed as the new index for the first binding showing that tab.
				line.onIndexChanged(-1);
				break;
			}
		}
	}

	/**
	 * Collects, from a filter tree, each node's condition and its value, descending
	 * into child nodes.
	 */
	private void collectConditions(Vector conditions, Vector values, Vector nodes) {
		for(FilterNode node: (Vector<FilterNode>) nodes) {
			if(node.expression != null) {
				conditions.add(node.expression);
				values.add(node.value);
			}
			if(node.children != null)
				collectConditions(conditions, values, node.children);
		}
	}

	/**
	 * Tells whether a condition is among the given ones, either directly or as the
	 * first list field of a condition that starts from this section.
	 */
	private boolean isFiltered(Vector conditions, FilterCondition condition) {
		if(condition == null) return false;
		if(conditions.contains(condition)) return true;
		for(FilterCondition other: (Vector<FilterCondition>) conditions) {
			// A referenced condition is compared through its target, so both forms match the same
			// field.
			if(other.operation != null) other= other.operation.leftOutput;
			// A condition also counts when its chain of list fields starts at a field of this
			// section that is the field being checked.
			if(other.criteria.getConditions().size() > 0 && ((ListField) other.criteria.getConditions().firstElement()).getOwner().equals(source)
					&& ((ListField) other.criteria.getConditions().firstElement()).equals(condition.field))
				return true;
		}
		return false;
	}

	/**
	 * Updates the header indicators and marks the labels and inputs of the field
	 * groups whose conditions take part in the current filter or selection.
	 */
	private void updateHighlights() {
		panel.getHeader().setFilterIndicator(table.getCurrentFilter().size() > 0);
		panel.getHeader().setSelectionIndicator(extraSequence.getEntries().size() > 0);
		Vector nodes= table.getCurrentFilter();
		// Filter and selection entries are merged so that inputs used by either one are marked.
		nodes.addAll(extraSequence.getEntries());
		Vector conditions= new Vector();
		collectConditions(conditions, new Vector(), nodes);
		for(BasePanel group: (Vector<BasePanel>) allItems) {
			int labelCount= group.getLabels().size();
			int inputCount= group.getControls().size();
			// One label per input. A blank label passes the mark to its input, which is marked
			// only if highlightable.
			if(labelCount == inputCount) {
				for(int i= 0; i<inputCount; i++) {
					if(((HelpLabel) group.getLabels().elementAt(i)).getText().trim().isEmpty()) {
						if(group.getControls().elementAt(i) instanceof HelpableTextField)
							((HelpableTextField) group.getControls().elementAt(i)).setHighlighted(isFiltered(conditions, ((BaseField) group.getControls().elementAt(i)).getCondition()));
					} else
						((HelpLabel) group.getLabels().elementAt(i)).setEmphasized(isFiltered(conditions, ((BaseField) group.getControls().elementAt(i)).getCondition()));
				}
				continue;
			}
			if(labelCount == 1) {
				// A single label stands for every input of the group
				if(((HelpLabel) group.getLabels().firstElement()).getText().trim().isEmpty()) {
					for(int i= 0; i<inputCount; i++)
						if(group.getControls().elementAt(i) instanceof HelpableTextField)
							((HelpableTextField) group.getControls().elementAt(i)).setHighlighted(isFiltered(conditions, ((BaseField) group.getControls().elementAt(i)).getCondition()));
					continue;
				}
				boolean filtered= false;
				for(int i= 0; i<inputCount; i++) {
					filtered= isFiltered(conditions, ((BaseField) group.getControls().elementAt(i)).getCondition());
					if(filtered) break;
				}
				((HelpLabel) group.getLabels().elementAt(0)).setEmphasized(filtered);
				continue;
			}
			// The extra inputs have no label. An AddressPanel holds six inputs,
			// because positions 4 and 5 are read directly.
			if(labelCount < inputCount) {
				for(int i= 0; i<labelCount; i++)
					((HelpLabel) group.getLabels().elementAt(i)).setEmphasized(isFiltered(conditions, ((BaseField) group.getControls().elementAt(i)).getCondition()));
				if(group instanceof AddressPanel) {
					((AddressPanel) group).setSecondaryEnabled(isFiltered(conditions, ((BaseField) group.getControls().elementAt(4)).getCondition()));
					((AddressPanel) group).setPostalCodeEnabled(isFiltered(conditions, ((BaseField) group.getControls().elementAt(5)).getCondition()));
				}
			}
		}
	}

	/**
	 * Offers emission for the current record or the selected rows, in this section
	 * and in the sections of its filter columns that reference a person table.
	 * With {@code direct}, the first candidate is used without showing a menu.
	 */
	public void showAssignMenu(boolean direct) {
		// Mode 3 with no selected page keys does nothing and plays no sound.
		if(mode == 1 || (mode == 3 && selection2.getPageKeys().size() > 0)) {
			Vector entries= new Vector();
			Vector tables= new Vector();
			Vector fields= new Vector();
			// The three vectors are parallel by index. A null field means the chosen keys belong
			// to this section and are used as they are.
			if(containsDeclaration(source, 3) && SectionChecks.hasMatchingEntries(source)) {
				entries.add(source.getTableName());
				tables.add(source);
				fields.add(null);
			}
			for(FilterColumn column: (Vector<FilterColumn>) source.getFilterColumns()) {
				if(containsDeclaration(column.table, 3) && SectionChecks.hasMatchingEntries(column.table)) {
					entries.add(column.title);
					tables.add(column.table);
					fields.add(column.key);
				}
			}

			if(entries.size() > 0) {
				if(direct) {
					Vector rows;
					if(mode == 1) {
						rows= new Vector();
						rows.add((LongValue) selection.elementAt(0));
					} else rows= selection2.getPageKeys();
					Vector entries2;
					if(fields.elementAt(0) == null)
						entries2= rows;
					else {
						// For a filter column, the keys of the referenced section are looked up
						// through the column's key field.
						Vector entries3= new Vector();
						entries3.add(new FilterNode(new FilterCondition((Field) fields.elementAt(0)), rows));
						entries2= DatabaseSession.getInstance().queryUnsorted((Section) tables.elementAt(0), entries3);
					}
					EmissionDialog.openEmissionDialog((Section) tables.elementAt(0), entries2);
				} else {
					PopupMenuPanel menu= new PopupMenuPanel();
					for(int i= 0; i<entries.size(); i++) {
						// The index is copied into a final variable so each menu item's lambda
						// keeps its own position.
						final int k= i;
						menu.addChild(new ActionMenuItem(null, (String) entries.elementAt(i), e -> {
							Vector selection1;
							// The record or page keys are read when the item is chosen, not when
							// the menu is built.
							if(mode == 1) {
								selection1= new Vector();
								selection1.add((LongValue) selection.elementAt(0));
							} else selection1= selection2.getPageKeys();
							Vector entries1;
							if(fields.elementAt(k) == null) entries1= selection1;
							else {
								Vector entries2= new Vector();
								entries2.add(new FilterNode(new FilterCondition((Field) fields.elementAt(k)), selection1));
								entries1= DatabaseSession.getInstance().queryUnsorted((Section) tables.elementAt(k), entries2);
							}
							EmissionDialog.openEmissionDialog((Section) tables.elementAt(k), entries1);
						}));
					}
					menu.showAt(panel.getHeader().selectionListener, 10, 10);
				}
			} else SpeechUtil.playSound("mal.wav");
		}
	}

	/**
	 * Recursively checks whether a section, or any of its related sections (up to
	 * {@code depth} levels deep), has a list field that references a person table.
	 *
	 * @param source1 the section to inspect
	 * @param depth   maximum recursion depth
	 * @return {@code true} if such a field is found within the section or any
	 *         section it references within the allowed depth
	 */
	public boolean containsDeclaration(Section source1, int depth) {
		for(Field field: (Vector<Field>) source1.getFields())
			if(field instanceof ListField && ((ListField) field).getSource() instanceof PersonaTable) return true;
		// The depth bounds the recursion and also stops cycles between sections. Depth 3 checks
		// this section, the sections its list fields point to, and the sections those point to.
		if(depth > 1) {
			for(Field field: (Vector<Field>) source1.getFields())
				if(field instanceof ListField && ((ListField) field).getSource() instanceof Section && containsDeclaration((Section) ((ListField) field).getSource(), depth-1))
					return true;
		}
		return false;
	}

	/**
	 * Asks for a sort key, a direction and a first code, then renumbers all records
	 * (or only the selected ones) of the current section on a background thread.
	 */
	public void renumber() {
		// Base tables require the account chooser to be ready before renumbering.
		if(source instanceof BaseTable && !controller.isReady())
			Dialogs.showError(Messages.format("selecciona1", new String[] { ((BaseTable) source).getTablaColumn().getDisplayName() }));
		else if(Dialogs.confirmDelicateAction(Messages.get("advertenciaRenumerar")) == 0) {
			HashSet selected= null;

			// Selected stays null for "all records" unless mode 3 has selected page keys.
			if(mode == 3) {
				Vector sample= selection2.getPageKeys();
				if(!sample.isEmpty()) {
					selected= new HashSet();
					for(LongValue key: (Vector<LongValue>) sample)
						selected.add(key.getValue5());
				}
			}

			Vector keys= new Vector();
			Vector order= new Vector();
			PickerField picker= new PickerField(source, false, false, false);
			// The first image or check field becomes the preselected sort key.
			for(Field field: (Vector<Field>) source.getFields()) {
				if(field instanceof ImageField || field instanceof CheckField) {
					picker.setSelected(new FilterCondition(field));
					break;
				}
			}
			RadioButtonField ascending= new RadioButtonField(Messages.get("ascendente"));
			RadioButtonField descending= new RadioButtonField(Messages.get("descendente"));
			ButtonGroup grupo= new ButtonGroup();
			grupo.add(ascending.getRadioButton());
			grupo.add(descending.getRadioButton());
			ascending.setSelected(true);
			IntegerField number= new IntegerField(9);
			number.setValue(new IntValue(1));

			WatermarkedPanel panel1= new WatermarkedPanel();
			panel1.setLayout(new GridBagLayout());
			panel1.addChild(new HelpLabel(selected == null ? Messages.get("todo") : Messages.get("fichas")+": "+selected.size()), new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(picker.getContainer(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(ascending, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(descending, new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(new HelpLabel(Messages.get("primerCodigo")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel1.addChild(number.getInput(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

			int result;
			do {
				result= Dialogs.confirmMessageIn(panel1, Messages.get("renumerar"));
			} while(result == 0 && (picker.getSelected() == null || number.readNumber().getInteger() <= 0));
			if(result == 0) {
				keys.add(picker.getSelected());
				order.add(ascending.isSelected() ? SortOrder.ASCENDING : SortOrder.DESCENDING);
				// The auxiliary field is added as an ascending second key, so records with equal
				// sort values get a fixed order.
				keys.add(new FilterCondition(source.getAuxiliaryField()));
				order.add(SortOrder.ASCENDING);

				ProgressDialog dialog= new ProgressDialog(Messages.get("renumerar"), false, false);
				// The renumbering runs on its own thread and reports to the progress dialog.
				NewIdAssignThread m= new NewIdAssignThread(this, "Renumerar", dialog, keys, order, selected, number);
				m.start();
			}
		}
	}

	/**
	 * Opens the help page for this section, looked up by the section's name.
	 */
	public void openHelp() {
		MenuActions.showHelpForText("t."+source.getName());
	}

	/**
	 * Opens the listing of the item's table on the rows that hang from the current record (or
	 * from the listed records), as attachItem; the name the lines buttons use.
	 */
	public void openListing(Field item) {
		attachItem(item);
	}

	/** Opens the listing of the rows that hang from the current records, as attachItem. */
	public void showListing(Field item) {
		attachItem(item);
	}

	/** Opens the listing of the rows that hang from the current records, as attachItem. */
	public void openRecord(Field item) {
		attachItem(item);
	}

	protected void attachItem(Field item) {
		Section section= item.getOwner();
		Vector entries2= new Vector();

		if(mode == 1) {
			if(source instanceof BaseTable) {
				// For base tables the value is prefixed with the account code and a colon, for
				// example code "A1" and value "7" give "A1:7", a code list (type 5) that matches
				// the record by its account's code and its own.
				entries2.add(new FilterNode(new FilterCondition(item), new TextValue(controller.getAccount().getCode().getText()+":"+((Value) selection.elementAt(1)).asText()), 5));
			}
			else entries2.add(new FilterNode(new FilterCondition(item), new TextValue(((Value) selection.elementAt(1)).asText())));
		} else {
			Vector entries= table.getCurrentFilter();
			// A modified group or a type 10 node means the filter cannot just be extended. Keys
			// are then resolved with two queries.
			boolean thereIsGroup= table.hasModifiedGroup();
			if(!thereIsGroup)
				for(FilterNode entry: (Vector<FilterNode>) entries)
					if(entry.type == 10) {
						thereIsGroup= true;
						break;
					}

			if(!thereIsGroup) {
				// The nodes are copied, so toggling leaves the filter panel's own conditions as
				// they are.
				entries2= FilterNode.copyAll(entries);
				toggleItemInEntries(entries2, item);
			} else {
				Vector keys= DatabaseSession.getInstance().queryUnsorted(source, entries);
				Vector entries3= new Vector();
				entries3.add(new FilterNode(new FilterCondition(item), keys));
				// This finds the records of the item's section whose item field points at the
				// matched keys. The listing then filters them by primary key.
				keys= DatabaseSession.getInstance().queryUnsorted(section, entries3);
				entries2.add(new FilterNode(new FilterCondition(section.getPrimaryKey()), keys));
			}
		}

		if(controller==null)
			MenuActions.showListingFromVector(section, entries2);
		else MenuActions.showListingWithModel(section, entries2, controller.getAccount());
	}

	/**
	 * Nodes without an expression are groups, so the walk goes into their children. In each
	 * condition the conditions, negations and subconditions vectors stay the same length. Adding
	 * the item appends to all three, and a later call with the same item as the last condition
	 * removes it again.
	 */
	private void toggleItemInEntries(Vector target, Field item) {
		for(FilterNode entry: (Vector<FilterNode>) target)
			if(entry.expression == null)
				toggleItemInEntries(entry.children, item);
			else {
				if(entry.expression.criteria.getConditions().size() > 0 && ((ListField) entry.expression.criteria.getConditions().lastElement()).equals(item)) {
					entry.expression.criteria.getConditions().removeElementAt(entry.expression.criteria.getConditions().size()-1);
					entry.expression.criteria.getNegations().removeElementAt(entry.expression.criteria.getNegations().size()-1);
					entry.expression.criteria.getSubConditions().removeElementAt(entry.expression.criteria.getSubConditions().size()-1);
				} else {
					entry.expression.criteria.getConditions().add((ListField) item);
					entry.expression.criteria.getNegations().add(true);
					entry.expression.criteria.getSubConditions().add(new Vector());
				}
			}
	}

	/**
	 * Builds a key for the current record from the application value, the section
	 * code and the record id, followed by a check value.
	 *
	 * @return the key in row mode, or {@code null} otherwise
	 */
	public String buildKey() {
		String text;
		if(mode == 1) {
			LongValue key= ((LongValue) selection.firstElement());
			// For example, time 5, code 2 and id 42 give "B5F2D42" followed by the check digit of
			// that text.
			text= "B"+Aplicacion.lastActivityTime+"F"+source.code+"D"+key.getValue5();
			text+= CodeGenerator.computeCheckDigit(text);
			return text;
		} else return null;
	}

	/**
	 * Replaces the header's document shortcuts with the latest documents linked to
	 * the current record, then lays out the header menu again (shown anew if open).
	 */
	public void refreshViews() {
		// Old shortcuts are removed first, or they would pile up on each refresh.
		for(SmallActionMenuItem button: (Vector<SmallActionMenuItem>) pending) {
			panel.getHeader().refreshListeners.remove(button);
		}
		pending.clear();

		if(mode == 1) {
			UnionDocumentos sample= UnionDocumentos.findUnionDocumentos(source);
			if(sample != null) {
				FilterList f= new FilterList((ListField) sample.getField(0), true);
				Vector expressions= new Vector();
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getKeyField(), f));
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getField(10), f));
				expressions.add(new FilterCondition(DocumentEntity.getInstance().getField(11), f));

				Vector filter= new Vector();
				filter.add(new FilterNode(new FilterCondition(sample.getField(1)), (Value) selection.get(0)));
				// At most 10 rows, newest primary key first. Column 0 is the label, and columns 1
				// and 2 are passed to fetchFile.
				Vector data= DatabaseSession.getInstance().queryOrdered(sample, expressions, filter, 10, new FilterCondition(sample.getPrimaryKey()), SortOrder.DESCENDING, false);

				for(Vector entries: (Vector<Vector>) data) {
					SmallActionMenuItem ramt= new SmallActionMenuItem(IconLoader.load("ver.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
											((Value) entries.get(0)).asText(), ev -> {
						DeviceUtils.openFile(FileStorage.fetchFile(((Value) entries.get(1)).asText(), ((Value) entries.get(2)).asText()));
											});
					pending.add(ramt);
					panel.getHeader().refreshListeners.add(ramt);
				}
			}
		}

		// The header menu is laid out in every mode, with or without document shortcuts.
		panel.getHeader().cellEditor.configure(panel.getHeader().rowListeners, 10, 10);
	}

	/**
	 * The table this view browses and edits; the name the report menus use for the source.
	 */
	public AttachmentBaseTable getSection() {
		return source;
	}

	/**
	 * The record window's toolbar, whose menus the report entries are added to.
	 */
	protected MainToolbar getMenuBar() {
		return getPanelLayout();
	}

	/**
	 * Brings the header indicators and the marked field groups in line with the current filter
	 * and selection, after either one changes.
	 */
	/**
	 * The filter panel changed: the extra-selection tree is rebuilt on the new filter (as the
	 * state picker's listener does), the table view reloads when the filters now differ from
	 * those it shows, and the marks on the filtered fields follow.
	 */
	void filterChanged() {
		Vector filters = new Vector<>(table.getCurrentFilter());
		if (controller != null)
			filters.addAll(controller.getFilters());
		extraSequence.setRoot(stateModel.getSelected(), filters);
		if (mode == 3) {
			filters.addAll(extraSequence.getSelection());
			boolean changed = filters.size() != activeFilters.size();
			for (int i = 0; !changed && i < filters.size(); i++)
				changed = !((FilterNode) filters.elementAt(i)).equals(activeFilters.elementAt(i));
			if (changed)
				setEditMode(true);
		}
		updateReferences();
	}

	void updateReferences() {
		updateHighlights();
	}

	/**
	 * Brings the view in line with the record now open or the mode now set: the header's document
	 * shortcuts here, and what each view adds in its override.
	 */
	protected void refreshState() {
		refreshViews();
	}

	/**
	 * Gathers the conditions (and their values) of the given filter nodes and their children.
	 */
	void collectEntries(Vector conditions, Vector values, Vector nodes) {
		collectConditions(conditions, values, nodes);
	}

	/**
	 * The form element for a condition, as buildElement builds it (or the view's override); the
	 * name the review views use.
	 */
	protected BasePanel createField(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the document views use.
	 */
	protected BasePanel createFieldRow(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the article view uses.
	 */
	protected BasePanel createPanelFor(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the certificate view
	 * uses.
	 */
	protected BasePanel panelFor(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the collection and
	 * site views use.
	 */
	protected BasePanel addChangeListener(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the document action
	 * views use.
	 */
	protected BasePanel attachItem(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the expense form uses.
	 */
	protected BasePanel createPanel(FilterCondition condition) {
		return buildElement(condition);
	}

	/** Registers the lines editor of a related table with this view, as addChangeListener; the name the document views use. */
	protected void addLineEditor(TicketLinesBase element) {
		addChangeListener(element);
	}

	/** Opens the listing of the document's lines that hang from the current records, as attachItem(Field). */
	public void openLine(Field item) {
		attachItem(item);
	}

	/**
	 * Registers the lines editor of a related table with this view; the name the views use for
	 * addChangeListener.
	 */
	protected void attachItem(TicketLinesBase element) {
		addChangeListener(element);
	}

	/**
	 * The form element for a condition, as buildElement builds it; the name the module form uses.
	 */
	protected BasePanel createFilterItem(FilterCondition condition) {
		return buildElement(condition);
	}

	/**
	 * The record window's toolbar; the name the accounting, stock and document views use for
	 * getPanelLayout.
	 */
	protected MainToolbar getToolbar() {
		return getPanelLayout();
	}

	/**
	 * The record window's toolbar; the name the document and inventory views use for
	 * getPanelLayout.
	 */
	protected MainToolbar getToolBar() {
		return getPanelLayout();
	}

	/**
	 * Ends the in-place editing of the list's cells, dropping an edit not yet committed; close()
	 * calls it when the view is locked.
	 */
	public void cancelEditing() {
		selection2.grid.clearEditing();
	}

	/** Reloads the record and its lines after a line editor changed them, as refresh. */
	public void reload() {
		refresh();
	}

	/**
	 * Builds the favourites bar again (after a stored filter was saved or deleted), in the given
	 * mode of buildFilterButtons: 0 shows the user's favourites when there are any, otherwise all.
	 */
	void rebuildFavorites(int showCompactForm) {
		buildFilterButtons(showCompactForm);
	}

	/**
	 * Has the table view select every record it loads (the documents a job has just generated,
	 * opened together), so they can be printed or sent at once; set before showTable.
	 */
	public void enableMultipleSelection() {
		selection2.grid.selectAll();
	}

	/** The record window's panel, by which the desktop finds the window that holds it; as getPanel. */
	public TabbedListPanel getWindow() {
		return getPanel();
	}

	/** The record window's panel, by which the desktop finds the window that holds it; as getPanel. */
	public TabbedListPanel getOwnerWindow() {
		return getPanel();
	}

	/**
	 * Signs the record with the given stored format: the signing dialog with that format chosen,
	 * going straight to the new document when none is stored yet; listener is told once the
	 * signed document is stored. As showSignDialog(listener, format).
	 */
	public void signWithFormat(ActionListener listener, LongValue format) {
		showSignDialog(listener, format);
	}
}
