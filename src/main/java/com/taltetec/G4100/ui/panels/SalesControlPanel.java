/*
 * Builds the sales control screen: a toolbar, a mode-dependent filter area and a row of option
 * controls, all stacked above a tabbed report area. The constructor creates every table, filter
 * list and radio group once. It then seeds the filter lists from cached default registry entries
 * and fixed state values, and gives several controls a second field name. setReportMode rebuilds
 * the report tabs and filter area for one of four modes out of those pre-built parts. setLocked
 * and setEditable share two flags that decide what shows, and addButtons replaces the toolbar
 * buttons from three parallel vectors.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.model.ArticleLine;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.borders.StyledTitledBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Control de ventas master panel
 * 
 */
public class SalesControlPanel extends WatermarkedPanel
{
    public ChartToolBar2 toolBar;
    public DataTablePanel2 listadoTable;
    public DataTablePanel2 desgloseTable;
    public DataTablePanel2 detalleTable;
    public DataTablePanel2 filterTable;

    public FilterPanel contratosList;
    public FilterPanel albaranesList;
    public FilterPanel pedidosList;
    public FilterPanel facturasList;
    public FilterPanel articulosList;
    public BasePanel fechaSelector, fechaCobroSelector;
    public RadioButtonField unbilledOption;
    public RadioButtonField billedOption;
    public RadioButtonField managementOption;
    public RadioButtonField allOption;

    public RadioButtonField allLinesOption;
    public RadioButtonField shortagesOption;
    public RadioButtonField availableOption;

    public RadioButtonField dayOption;
    public RadioButtonField weekOption;
    public RadioButtonField monthOption;
    public RadioButtonField dateOption, plannedDateOption;

    /**
     * The options row. The instance created here is replaced by a new one in the constructor
     * before anything is added to it.
     */
    WatermarkedPanel filterPanel = new WatermarkedPanel();

    public CampoFecha dateRangeField;
    public WatermarkedPanel tablePanel = new WatermarkedPanel();
    /**
     * The same check box is also reachable as delayedCheck and markOverdueCheck, both assigned at
     * the end of the constructor.
     */
    public CheckBoxPanel lateField = new CheckBoxPanel(Messages
	    .get("retrasadas"));

    public HelpLabel billingDateToggle = new HelpLabel(Messages
	    .get("fechaDeFacturacion"));

    public TabbedPanel reportTabs = new TabbedPanel();

    public TabbedPanel detailTabs = new TabbedPanel();

    /**
     * The decimal count comes from the cached "decimales_precios_totales" value, which must be an
     * Integer, and is read once when the panel is constructed.
     */
    public DecimalEntryField decimalField = new DecimalEntryField(((Integer) ValueCache
	    .getByName("decimales_precios_totales").getValue()).intValue());

    public HelpLabel marginToggle = new HelpLabel(Messages.get("margen"));
    public SortableTable pedidosView, albaranesView, lineasView;

    /**
     * paramColumns and paramSortColumn only configure listadoTable; the other data tables start
     * with no columns and sort column 0.
     */
    public SalesControlPanel(
	    com.taltetec.G4100.app.treasury.SalesControlPanel control,
	    Vector paramColumns, int paramSortColumn)
    {

	super();

	toolBar = new ChartToolBar2(control);
	toolBar.statusLabel.setText3(Messages.get("facturacion"));
	getPanel().setPreferredSize(new Dimension(800, 600));
	listadoTable = new DataTablePanel2(paramColumns, paramSortColumn);

	fechaSelector = new ListRangeFilter(Messages.get("fecha"));

	fechaCobroSelector = new ListRangeFilter(Messages
		.get("fechaDeUltimoCobro"));
	contratosList = new FilterPanel(ContractDocument.getStandard());
	albaranesList = new FilterPanel(AlbaranView.getAlbaran());
	pedidosList = new FilterPanel(OrderDocument.getStandardInstance());
	facturasList = new FilterPanel(InvoiceListView.getInvoiceView());
	articulosList = new FilterPanel(Articles.getInstance());

	// The billing date label starts hidden while its date field next to it in the row stays
	// visible.
	billingDateToggle.setVisible2(false);

	unbilledOption = new RadioButtonField(Messages.get("sinFacturar"));
	billedOption = new RadioButtonField(Messages.get("facturados"));
	managementOption = new RadioButtonField(Messages.get("gestion"));
	allOption = new RadioButtonField(Messages.get("todos"));
	allLinesOption = new RadioButtonField(Messages.get("todas"));
	shortagesOption = new RadioButtonField(Messages.get("faltas"));
	availableOption = new RadioButtonField(Messages.get("disponible"));

	// Each of the four radio groups keeps exactly one option selected. The setSelected2 call after
	// each group sets its default: unbilled, all lines, month and date.
	ButtonGroup billingGroup = new ButtonGroup();
	billingGroup.add(unbilledOption.getRadioButton());
	billingGroup.add(billedOption.getRadioButton());
	billingGroup.add(managementOption.getRadioButton());
	billingGroup.add(allOption.getRadioButton());
	unbilledOption.setSelected2(true);

	ButtonGroup availabilityGroup = new ButtonGroup();
	availabilityGroup.add(allLinesOption.getRadioButton());
	availabilityGroup.add(shortagesOption.getRadioButton());
	availabilityGroup.add(availableOption.getRadioButton());
	allLinesOption.setSelected2(true);

	dayOption = new RadioButtonField(Messages.get("dia"));
	weekOption = new RadioButtonField(Messages.get("semana"));
	monthOption = new RadioButtonField(Messages.get("mes"));
	ButtonGroup intervalGroup = new ButtonGroup();
	intervalGroup.add(dayOption.getRadioButton());
	intervalGroup.add(weekOption.getRadioButton());
	intervalGroup.add(monthOption.getRadioButton());
	monthOption.setSelected2(true);

	// The date-kind and interval options are not placed in the options row. Only report mode 3
	// places them, inside its by-date tab.
	dateOption = new RadioButtonField(Messages.get("fecha"));
	plannedDateOption = new RadioButtonField(Messages
		.get("fechaPrevista"));
	ButtonGroup dateGroup = new ButtonGroup();
	dateGroup.add(dateOption.getRadioButton());
	dateGroup.add(plannedDateOption.getRadioButton());
	dateOption.setSelected2(true);

	dateRangeField = new CampoFecha();

	filterPanel = new WatermarkedPanel();
	filterPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
	filterPanel.setLayout2(new GridBagLayout());

	// The options row is a single GridBag row with gridx 0 to 15 in the order added. Inserting a
	// component means renumbering every later gridx. Each range selector contributes only its
	// first label and first component, cast to ComponentPanel.
	filterPanel.addChild(
		(ComponentPanel) fechaSelector.getLabels().firstElement(),
		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(
		(ComponentPanel) fechaSelector.getComponents().firstElement(),
		new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(unbilledOption,
		new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(marginToggle,
		new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(decimalField.getInput(),
		new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(billedOption,
		new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(managementOption,
		new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(allOption,
		new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(lateField,
		new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(billingDateToggle,
		new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(dateRangeField.getInput(),
		new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(
		(ComponentPanel) fechaCobroSelector.getLabels().firstElement(),
		new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(
		(ComponentPanel) fechaCobroSelector.getComponents().firstElement(),
		new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(allLinesOption,
		new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(shortagesOption,
		new GridBagConstraints(14, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	filterPanel.addChild(availableOption,
		new GridBagConstraints(15, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));

	tablePanel.setLayout2(new GridBagLayout());
	// Each view's action ignores the row and column it receives and opens the record editor for
	// element 0 of getCurrentPageKeys(). The lambdas read the view field when they run, after it
	// has been assigned.
	pedidosView = new SortableTable(OrderDocument.getStandardInstance(), true,
		(row, column) -> MenuActions.showRecordEditorFor(
			(AttachmentBaseTable) OrderDocument.getStandardInstance(),
			(LongValue) pedidosView.getCurrentPageKeys().elementAt(0)),
		false);

	albaranesView = new SortableTable(AlbaranView.getAlbaran(), true,
		(row, column) -> MenuActions.showRecordEditorFor(
			(AttachmentBaseTable) AlbaranView.getAlbaran(),
			(LongValue) albaranesView.getCurrentPageKeys().elementAt(
				0)), false);
	// Lines have no editor of their own. This action queries the lines table, filtered on its
	// field 0, with the first key on the page, then opens the albaran editor for the key of the
	// first result. An empty result throws NoSuchElementException from firstElement.
	lineasView = new SortableTable(DeliveryNoteLines.getInstance(), true,
		(row, column) ->
	{
	    LongValue currentKey = (LongValue) lineasView.getCurrentPageKeys()
		    .elementAt(0);
	    Vector filters = new Vector();
	    filters.add(new FilterCondition(DeliveryNoteLines.getInstance()
		    .getField(0)));
	    Vector results = DatabaseSession.getInstance().queryByAgent(
		    DeliveryNoteLines.getInstance(), filters, currentKey);
	    MenuActions.showRecordEditorFor((AttachmentBaseTable) AlbaranView.getAlbaran(),
		    ((ReferenceValue) results.firstElement()).getKey());
	}, false);
	// filterContainer stacks the toolbar, tablePanel (the mode-specific filter views) and the
	// options row. The whole stack sits in NORTH and the report area goes in CENTER.
	setLayout2(new BorderLayout());
	WatermarkedPanel filterContainer = new WatermarkedPanel();
	filterContainer.setLayout2(new BorderLayout());
	filterContainer.addChild(toolBar, BorderLayout.NORTH);
	filterContainer.addChild(tablePanel, BorderLayout.CENTER);
	filterContainer.addChild(filterPanel, BorderLayout.SOUTH);

	addChild(filterContainer, BorderLayout.NORTH);

	// reportTabs is added to the same CENTER region later in the constructor.
	addChild(listadoTable, BorderLayout.CENTER);
	// Four blocks repeat one rule with different cache keys and target lists. A cached family id
	// of 0 or less skips the block. Otherwise, the first registry entry whose familyId equals the
	// cached id loads its lines into the list, and the loop stops; no match leaves the list
	// unchanged. For example, an id of 7 loads the first entry with familyId 7 into pedidosList.
	long defFiltAlb = ((Long) ValueCache.getByName(
		"filtro_control_ventas_pedidos").getValue()).longValue();
	if (defFiltAlb > 0)
	{
	    Iterator i = EntryRegistry.getEntries().iterator();
	    while (i.hasNext())
	    {
		ArticleLine nextEntry = (ArticleLine) i.next();
		if (nextEntry.familyId.getValue5().longValue() == defFiltAlb)
		{
		    pedidosList.loadRows(nextEntry.lines);
		    break;
		}
	    }
	}
	// The variable is reused for the albaranes key; the same rule applies to albaranesList.
	defFiltAlb = ((Long) ValueCache.getByName(
		"filtro_control_ventas_albaranes").getValue()).longValue();
	if (defFiltAlb > 0)
	{
	    Iterator i = EntryRegistry.getEntries().iterator();
	    while (i.hasNext())
	    {
		ArticleLine nextEntry = (ArticleLine) i.next();
		if (nextEntry.familyId.getValue5().longValue() == defFiltAlb)
		{
		    albaranesList.loadRows(nextEntry.lines);
		    break;
		}
	    }
	}
	// Same rule for contracts, using the "filtro_control_ventas_contratos" key.
	defFiltAlb = ((Long) ValueCache.getByName(
		"filtro_control_ventas_contratos").getValue()).longValue();
	if (defFiltAlb > 0)
	{
	    Iterator i = EntryRegistry.getEntries().iterator();
	    while (i.hasNext())
	    {
		ArticleLine nextEntry = (ArticleLine) i.next();
		if (nextEntry.familyId.getValue5().longValue() == defFiltAlb)
		{
		    contratosList.loadRows(nextEntry.lines);
		    break;
		}
	    }
	}
	// Same rule for invoices, using the "filtro_control_ventas_facturas" key.
	defFiltAlb = ((Long) ValueCache.getByName(
		"filtro_control_ventas_facturas").getValue()).longValue();
	if (defFiltAlb > 0)
	{
	    Iterator i = EntryRegistry.getEntries().iterator();
	    while (i.hasNext())
	    {
		ArticleLine nextEntry = (ArticleLine) i.next();
		if (nextEntry.familyId.getValue5().longValue() == defFiltAlb)
		{
		    facturasList.loadRows(nextEntry.lines);
		    break;
		}
	    }
	}
	// Filtro por defecto del panel de albaranes: estados 1 y 3
	Vector albaranAxisFilters = new Vector(), albaranFilterTerms = new Vector();
	albaranFilterTerms.add(new LongValue(1L));
	albaranFilterTerms.add(new LongValue(3L));
	// A FilterNode pairs a condition on one field with the values it accepts. updateFirstGroup
	// takes a vector of such nodes, here only one per list.
	albaranAxisFilters.add(new FilterNode(new FilterCondition(
		AlbaranView.getAlbaran().getField(2)), albaranFilterTerms));
	albaranesList.updateFirstGroup(albaranAxisFilters);
	// Filtro por defecto del panel de pedidos: estados 3, 4 y 5
	Vector pedidoAxisFilters = new Vector(), pedidoFilterTerms = new Vector();
	pedidoFilterTerms.add(new LongValue(3L));
	pedidoFilterTerms.add(new LongValue(4L));
	pedidoFilterTerms.add(new LongValue(5L));
	pedidoAxisFilters.add(new FilterNode(new FilterCondition(
		OrderDocument.getStandardInstance().getField(16)),
		pedidoFilterTerms));
	pedidosList.updateFirstGroup(pedidoAxisFilters);
	// Filtro por defecto del panel de contratos: estado 3
	Vector contratoAxisFilters = new Vector();
	// The contract node receives a single LongValue rather than a vector of terms like the two
	// nodes above.
	contratoAxisFilters.add(new FilterNode(new FilterCondition(
		ContractDocument.getStandard().getField(71)), new LongValue(3L)));
	contratosList.updateFirstGroup(contratoAxisFilters);

	// These three tables start with an empty column vector and sort column 0. The report modes
	// reuse them under different tab titles.
	desgloseTable = new DataTablePanel2(new Vector(), 0);
	detalleTable = new DataTablePanel2(new Vector(), 0);
	filterTable = new DataTablePanel2(new Vector(), 0);

	// Until setReportMode runs, the report area shows these three tables under empty titles.
	// setReportMode removes all tabs and adds titled ones.
	reportTabs.addTab2("", listadoTable);
	reportTabs.addTab2("", desgloseTable);
	reportTabs.addTab2("", filterTable);

	// The margin label and its decimal field start hidden. The field's value is taken from the
	// cached "margen_cobro_facturas" entry.
	marginToggle.setVisible2(false);
	decimalField.getInput().setVisible2(false);
	decimalField.setValue2(ValueCache.getByName("margen_cobro_facturas"));
	addChild(reportTabs, BorderLayout.CENTER);
	// The second names point at the same control objects, not copies, so a change made through
	// either name shows in both.
	billingDateField = dateRangeField;
	dateLabel = billingDateToggle;
	cobroFechaSelector = fechaCobroSelector;
	minimumPendingField = decimalField;
	minimumPendingLabel = marginToggle;
	delayedCheck = markOverdueCheck = lateField;
	anyStockOption = allLinesOption;
	shortageOption = shortagesOption;
	partialOption = managementOption;
	byInvoiceDateOption = dateOption;
	monthlyOption = monthOption;
    }

    /**
     * Other names the sales control reads: the billing date and its label, the last collection
     * range, the minimum pending amount and its label, the overdue box (filter and period marks),
     * the stock options, the partly collected option, the period's date kind and the month option.
     */
    public CampoFecha billingDateField;
    public HelpLabel dateLabel, minimumPendingLabel;
    public BasePanel cobroFechaSelector;
    public DecimalEntryField minimumPendingField;
    public CheckBoxPanel delayedCheck, markOverdueCheck;
    public RadioButtonField anyStockOption, shortageOption, partialOption, byInvoiceDateOption, monthlyOption;

    /** Other name of setReportMode. */
    public void configureFor(int mode)
    {
	setReportMode(mode);
    }

    /**
     * The two flags are combined in both setters. tablePanel is visible only when the screen is
     * unlocked and editable; the options row is visible whenever it is unlocked. For example,
     * locked false with editable false hides tablePanel but keeps the options row.
     */
    boolean locked = false;
    boolean editable = true;

    public void setLocked(boolean isLocked)
    {
	locked = isLocked;
	tablePanel.setVisible2(!locked && editable);
	filterPanel.setVisible2(!locked);
    }

    public void setEditable(boolean isEditable)
    {
	editable = isEditable;
	tablePanel.setVisible2(!locked && editable);
	filterPanel.setVisible2(!locked);
    }

    /**
     * Clears the toolbar before adding anything, so a null or empty texts vector leaves it with no
     * buttons. tooltips and listeners are read at the same index as texts. If either is shorter,
     * elementAt throws ArrayIndexOutOfBoundsException.
     */
    public void addButtons(Vector texts, Vector tooltips, Vector listeners)
    {
	toolBar.clearButtons();
	for (int i = 0; texts != null && i < texts.size(); i++)
	{
	    ImageButton b = new ImageButton((String) texts.elementAt(i),
		    ThemeManager.buttonSize);
	    b.setTooltip((String) tooltips.elementAt(i));
	    b.addActionListener3((ActionListener) listeners.elementAt(i));
	    toolBar.addButton(b);
	}
    }

    public void setReportMode(int mode)
    {
	// All three containers are emptied first so that each mode starts from nothing. A mode outside
	// 0 to 3 leaves them empty.
	reportTabs.removeAllChildren();
	detailTabs.removeAllChildren();
	tablePanel.removeAllChildren();
	switch (mode)
	{
	case 0:
	    reportTabs.addTab2(Messages.get("listado"), listadoTable);
	    reportTabs.addTab2(
		    Messages.format("desglosePor1",
			    new String[] { Messages.get("mes") }),
		    desgloseTable);
	    // Mode 0 depends on the cached "facturacion_contratos_incluir_alba" Boolean. When it is
	    // true, an albaranes tab is added and tablePanel gets detailTabs holding the contract and
	    // albaran filter views. When it is false, only the contract filter view is placed directly
	    // in tablePanel.
	    if (((Boolean) ValueCache.getByName(
		    "facturacion_contratos_incluir_alba").getValue())
		    .booleanValue())
	    {
		reportTabs.addTab2(Messages.get("albaranes"),
			albaranesView.getPanel());
		// A weightx of 1.0 with fill BOTH lets the filter area stretch across the full width of
		// the row.
		tablePanel.addChild(detailTabs, new GridBagConstraints(0, 0, 1,
			1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
			0));
		detailTabs.addTab2(Messages.get("contratos"),
			contratosList.getFilterView());
		detailTabs.addTab2(Messages.get("albaranes"),
			albaranesList.getFilterView());
	    }
	    else
	    {
		tablePanel.addChild(contratosList.getFilterView(),
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0,
					0, 0), 0, 0));
	    }
	    break;
	// Mode 1 shows albaranes and their lines, filtered by the albaran list.
	case 1:
	    reportTabs.addTab2(Messages.get("albaranes"),
		    albaranesView.getPanel());
	    reportTabs.addTab2(Messages.get("lineas"), lineasView.getPanel());
	    tablePanel.addChild(albaranesList.getFilterView(),
		    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			    GridBagConstraints.CENTER,
			    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
			    0, 0));
	    break;
	// Mode 2 reuses desgloseTable as the lines tab and detalleTable as the material tab, with
	// order and article filter views in detailTabs.
	case 2:
	    reportTabs.addTab2(Messages.get("pedidos"), pedidosView.getPanel());
	    reportTabs.addTab2(Messages.get("lineas"), desgloseTable);
	    reportTabs.addTab2(Messages.get("material"), detalleTable);
	    tablePanel.addChild(detailTabs, new GridBagConstraints(0, 0, 1, 1,
		    1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
		    0));
	    detailTabs.addTab2(Messages.get("pedidos"),
		    pedidosList.getFilterView());
	    detailTabs.addTab2(Messages.get("articulos"),
		    articulosList.getFilterView());
	    break;
	// Mode 3 reuses the listing and breakdown tables as the by-invoice and by-customer tabs, and
	// adds a by-date tab built below.
	case 3:
	    reportTabs.addTab2(Messages.format("por1",
		    new String[] { Messages.get("factura") }), listadoTable);
	    reportTabs.addTab2(Messages.format("por1",
		    new String[] { Messages.get("cliente") }), desgloseTable);
	    reportTabs.addTab2(Messages.get("detalleCobros"), detalleTable);
	    tablePanel.addChild(facturasList.getFilterView(),
		    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			    GridBagConstraints.CENTER,
			    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
			    0, 0));
	    // This local panel shadows the filterPanel field. It is a fresh container for the by-date
	    // tab and does not touch the options row.
	    WatermarkedPanel filterPanel = new WatermarkedPanel();
	    filterPanel.setLayout2(new GridBagLayout());
	    WatermarkedPanel sequencePanel = new WatermarkedPanel();
	    sequencePanel.addChild(dateOption);
	    sequencePanel.addChild(plannedDateOption);
	    // A label of blank text only separates the date-kind buttons from the interval buttons.
	    sequencePanel.addChild(new HelpLabel("                  "));
	    sequencePanel.addChild(monthOption);
	    sequencePanel.addChild(weekOption);
	    sequencePanel.addChild(dayOption);
	    filterPanel.addChild(sequencePanel, new GridBagConstraints(0, 0, 1,
		    1, 0.0, 0.0, GridBagConstraints.WEST,
		    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	    // A weighty of 1.0 lets the table below the option buttons take the rest of the tab's
	    // height.
	    filterPanel.addChild(filterTable, new GridBagConstraints(0, 1, 1, 1,
		    1.0, 1.0, GridBagConstraints.WEST,
		    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
		    0));
	    reportTabs.addTab2(Messages.format("por1",
		    new String[] { Messages.get("fecha") }), filterPanel);
	    break;
	}
    }
}
