/*
 * Builds the article price screen: a top block with a toolbar, one row of filters, cost-source
 * options and a search label, a lower area shared by the result grid and a second grid from the
 * caller, and a price-change form with origin, operation and destination columns. The constructor
 * reads several ValueCache settings, so which filters exist and how many price options appear
 * depend on the configuration at build time. After construction, the report code reads the user's
 * choices through the selected...Index methods and the value getters. Many public fields are extra
 * names for the same component objects.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.forms.panels.PagedFilter;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.treasury.ArticleReportPanel;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.borders.StyledTitledBorder;

/**
 * Each control is kept in a field so the report code can read it directly; finishPanel,
 * finishField, lotPanel and lotField stay null when their settings leave them out.
 */
public class ArticlePricePanel extends WatermarkedPanel {
	public ChartToolBar2 toolBar;

	public DataTablePanel2 dataTable;

	public ResultGridPanel listFilter;

	public BasePanel deliveryNoteRangeFilter;

	public BasePanel articleValuesPanel;

	public BasePanel deliveryNoteFilter;

	public BasePanel finishPanel;

	public BasePanel lotPanel;

	public BasePanel albaranViewFilter;

	public BasePanel deliveryNoteSecondFilter;

	public ColoredLabel searchField = new ColoredLabel("");

	public WatermarkedPanel optionsPanel;

	public RadioButtonField netLastPurchaseRadio;

	public RadioButtonField grossLastPurchaseRadio;

	public RadioButtonField estimatedCostRadio;

	public RadioButtonField lastPurchaseRadio;

	public CheckBoxPanel countsSeparator;

	public CheckBoxPanel warehousesSeparator;

	public CheckBoxPanel profitabilityCheck;

	public DecimalEntryField quantityFormat;

	public HelpLabel quantityField;

	public WatermarkedPanel originPanel = new WatermarkedPanel();

	public WatermarkedPanel operationPanel = new WatermarkedPanel();

	public WatermarkedPanel destinationPanel = new WatermarkedPanel();

	public ComboField priceSelector = new ComboField();

	/**
	 * Origin price choices in index order: one per configured sale price, then points, net last
	 * purchase, gross last purchase, estimated cost and last purchase.
	 */
	Vector salePriceRadios = new Vector();

	/**
	 * Destination choices: one per sale price, then only points, gross and estimated cost, so past
	 * the sale prices the same index names a different price than in salePriceRadios.
	 */
	Vector destinationRadios = new Vector();

	RadioButtonField originPercentRadio;

	RadioButtonField destinationPercentRadio;

	RadioButtonField amountIncrementRadio;

	RadioButtonField originMarginRadio;

	RadioButtonField destinationMarginRadio;

	RadioButtonField vatIncreaseRadio;

	RadioButtonField vatDecreaseRadio;

	RadioButtonField familyOriginMarginRadio;

	RadioButtonField familyDestinationMarginRadio;

	/**
	 * Entry beside the percentage-on-origin option, returned by getOriginValue.
	 */
	FormulaNumberField originValue;

	/**
	 * Entry beside the percentage-on-destination option, returned by getDestinationValue.
	 */
	FormulaNumberField destinationValue;

	/**
	 * Amount entry beside the amount-increment option.
	 */
	DecimalEntryField priceValue;

	/**
	 * Rounding step, which getRoundingValue returns only while roundingCheck is ticked.
	 */
	DecimalEntryField roundingValue;

	CheckBoxPanel roundingCheck;

	/**
	 * articleReportPanel drives the toolbar and is refreshed by the cost radios;
	 * articleReportPanel2 and gridname build the result grid; header tops the price-change form;
	 * gridPanel2 shares the lower area with the result grid.
	 */
	public ArticlePricePanel(final ArticleReportPanel articleReportPanel, Vector articleReportPanel2, int gridname, WatermarkedPanel header,
			WatermarkedPanel gridPanel2) {
		optionsPanel = new WatermarkedPanel();
		optionsPanel.setBorder(new StyledTitledBorder(Messages.get("opciones")));
		netLastPurchaseRadio = new RadioButtonField(Messages.get("precioNetoUltimaCompra"));
		grossLastPurchaseRadio = new RadioButtonField(Messages.get("precioBrutoUltimaCompra"));
		estimatedCostRadio = new RadioButtonField(Messages.get("precioCosteEstimado"));
		lastPurchaseRadio = new RadioButtonField(Messages.get("precioUltimaCompra"));
		quantityField = new HelpLabel(Messages.get("cantidad"));
		// The number of decimal places in the quantity entry comes from the sales-quantity
		// setting; the cached value must be an Integer or the cast throws.
		quantityFormat = new DecimalEntryField(((Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue());
		priceSelector = new ComboField();
		// One group holds the four cost radios, so selecting one clears the others.
		ButtonGroup group = new ButtonGroup();
		group.add(netLastPurchaseRadio.getRadioButton());
		group.add(grossLastPurchaseRadio.getRadioButton());
		group.add(estimatedCostRadio.getRadioButton());
		group.add(lastPurchaseRadio.getRadioButton());
		// Net last purchase is the starting cost source.
		netLastPurchaseRadio.setSelected2(true);
		// Within this constructor only these four radios get the listener: changing the cost
		// source asks the report to refresh, while the checkboxes do not trigger a refresh.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				articleReportPanel.refresh();
			}
		};
		netLastPurchaseRadio.addActionListener4(listener);
		grossLastPurchaseRadio.addActionListener4(listener);
		estimatedCostRadio.addActionListener4(listener);
		lastPurchaseRadio.addActionListener4(listener);
		optionsPanel.add(netLastPurchaseRadio);
		optionsPanel.add(grossLastPurchaseRadio);
		optionsPanel.add(estimatedCostRadio);
		optionsPanel.add(lastPurchaseRadio);
		countsSeparator = new CheckBoxPanel(Messages.format("separar1", new String[] { Messages.get("recuentos") }));
		warehousesSeparator = new CheckBoxPanel(Messages.format("separar1", new String[] { Messages.get("almacenes") }));
		profitabilityCheck = new CheckBoxPanel(Messages.format("mostrar1", new String[] { Messages.get("rentabilidad") }));
		optionsPanel.add(countsSeparator);
		optionsPanel.add(warehousesSeparator);
		// The profitability box is always created but is only shown when this setting is on, so
		// code that reads it never meets null.
		if (((Boolean) ValueCache.getByName("precios_movimientos_articulos").getValue()).booleanValue()) {
			optionsPanel.add(profitabilityCheck);
		}
		optionsPanel.add(priceSelector);
		optionsPanel.add(quantityField);
		optionsPanel.add(quantityFormat.getInput());
		// The toolbar works for the report panel, and its status label doubles as the report title
		// (see reportTitle).
		toolBar = new ChartToolBar2(articleReportPanel);
		toolBar.statusLabel.setText(Messages.format("desglosePor1", new String[] { Messages.get("almacen") }));
		getPanel().setPreferredSize(new Dimension(800, 600));
		dataTable = new DataTablePanel2(articleReportPanel2, gridname);
		// Range filter on delivery note field 1; the next line disables the last control of this
		// filter.
		deliveryNoteRangeFilter = new ListRangeFilter(new FilterCondition(DeliveryNotes.getInstance().getField(1)));
		((BaseField) deliveryNoteRangeFilter.getControls().lastElement()).getComponent().setEnabled3(false);
		
		// Article filter; FinishLookupKeyAdapter reads the article code from its first control.
		articleValuesPanel = new PagedFilter(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getField(1)));
		deliveryNoteFilter = new PagedFilter(new FilterCondition(DeliveryNotes.getInstance().getField(7)));
		albaranViewFilter = new PagedFilter(new FilterCondition(AlbaranView.getAlbaran().getField(3)));
		deliveryNoteSecondFilter = new PagedFilter(new FilterCondition(DeliveryNotes.getInstance().getField(3)));
		
		// filterRows holds a single row Vector; the filters appear in the order they are added to
		// it.
		Vector filterRows = new Vector();
		filterRows.add(new Vector());
		((Vector) filterRows.lastElement()).add(articleValuesPanel);
		
		// The finish filter exists only when the finishes setting is above 1. Its first control
		// gets the F2 lookup, which fills it from the article typed in articleValuesPanel.
		if (((Long) ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1) {
			finishPanel = new ActionRow(new FilterCondition(Acabados.find().getField(1)));
			((HelpLabel) finishPanel.getLabels().firstElement()).setText3(Messages.get("acabado"));
			((Vector) filterRows.lastElement()).add(finishPanel);
			((BaseField) finishPanel.getControls().firstElement()).addKeyListener2(new FinishLookupKeyAdapter(this));
		}
		// The lot filter exists only when lots are enabled and sits after the finish filter.
		if (((Boolean) ValueCache.getByName("usar_lotes").getValue()).booleanValue()) {
			lotPanel = new PagedFilter(new FilterCondition(DeliveryNoteLines.getInstance().getField(9)));
			((Vector) filterRows.lastElement()).add(lotPanel);
		}
		((Vector) filterRows.lastElement()).add(deliveryNoteRangeFilter);
		((Vector) filterRows.lastElement()).add(deliveryNoteFilter);
		((Vector) filterRows.lastElement()).add(albaranViewFilter);
		((Vector) filterRows.lastElement()).add(deliveryNoteSecondFilter);
		
		listFilter = new ResultGridPanel(filterRows, 3);
		// From here on, fields get extra names for components already built, so every alias refers
		// to one shared object.
		itemTable = dataTable;
		articlePriceField = articleValuesPanel;
		finishField = finishPanel;
		lotField = lotPanel;
		dateRange = deliveryNoteRangeFilter;
		// Chained assignment: unitCostField and dateField both hold the delivery note range
		// filter.
		unitCostField = dateField = deliveryNoteRangeFilter;
		articleFilter = articleValuesPanel;
		// Three names for deliveryNoteFilter; the next two lines do the same for the other two
		// filters.
		costPriceField = warehouseField = warehouseFilter = deliveryNoteFilter;
		discountField = customerField = customerFilter = albaranViewFilter;
		marginField = supplierField = supplierFilter = deliveryNoteSecondFilter;
		warehouseBreakdown = toolBar;
		reportTitle = toolBar.statusLabel;
		resultsTable = dataTable;
		costDetailPanel = listFilter;
		byWarehouseCheck = warehousesSeparator;
		inventoryDetailCheck = countsSeparator;
		// The report's cost column: Articles fields 27, 28, 29 for these three, 86 (last purchase) otherwise.
		costPriceCheck = netLastPurchaseRadio;
		averagePriceCheck = grossLastPurchaseRadio;
		lastPurchasePriceCheck = estimatedCostRadio;
		listFilter.setBorder(new StyledTitledBorder(Messages.get("filtro")));
		// 0 is SwingConstants.CENTER, so the search label's text is centred.
		searchField.getLabel().setHorizontalAlignment(0);
		// Top block: toolbar north, filter grid centre, and below them watermarkedPanel2, which
		// holds the options and search label and later receives the price-change form in its
		// south.
		WatermarkedPanel watermarkedPanel = new WatermarkedPanel();
		watermarkedPanel.setLayout(new BorderLayout());
		watermarkedPanel.add(toolBar, "North");
		watermarkedPanel.add(listFilter, "Center");
		WatermarkedPanel watermarkedPanel2 = new WatermarkedPanel();
		watermarkedPanel2.setLayout(new BorderLayout());
		watermarkedPanel2.add(optionsPanel, "North");
		watermarkedPanel2.add(searchField, "Center");
		watermarkedPanel.add(watermarkedPanel2, "South");
		setLayout(new BorderLayout());
		add(watermarkedPanel, "North");
		WatermarkedPanel watermarkedPanel3 = new WatermarkedPanel();
		watermarkedPanel3.setLayout(new GridBagLayout());
		// Both grids have weighty 1.0, so extra height is split evenly; for example, 200 spare
		// pixels give each grid 100.
		watermarkedPanel3.add(dataTable, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		watermarkedPanel3
				.add(gridPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// After this, the label and first component of the range filter and the delivery note
		// filter are greyed out and hidden.
		add(watermarkedPanel3, "Center");

		((HelpLabel) deliveryNoteRangeFilter.getLabels().firstElement()).setEnabled(false);
		((ComponentPanel) deliveryNoteRangeFilter.getComponents().firstElement()).setVisible2(false);
		((HelpLabel) deliveryNoteFilter.getLabels().firstElement()).setEnabled(false);
		((ComponentPanel) deliveryNoteFilter.getComponents().firstElement()).setVisible2(false);

		// The selector lists "sale price n" for each configured price, then the four cost names;
		// it has no points entry.
		Vector priceNames = new Vector();
		// Sale price radios take their names from Articles fields 16 onward; with priceCount 3,
		// those are fields 16, 17 and 18.
		int priceCount = ((Integer) ValueCache.getByName("numero_de_precios_de_venta").getValue()).intValue();
		for (int index = 0; index < priceCount; index++) {
			salePriceRadios.add(new RadioButtonField(Articles.getInstance().getField(16 + index).getName()));
			destinationRadios.add(new RadioButtonField(Articles.getInstance().getField(16 + index).getName()));
			priceNames.add(Messages.format("precioDeVenta1", new String[] { String.valueOf(index + 1) }));
		}
		priceNames.add(Messages.get("precioNetoUltimaCompra"));
		priceNames.add(Messages.get("precioBrutoUltimaCompra"));
		priceNames.add(Messages.get("precioCosteEstimado"));
		priceNames.add(Messages.get("precioUltimaCompra"));
		priceSelector.addItems(priceNames);
		// With priceCount 3, origin indices are 0–2 for sale prices, 3 for points, 4 for net, 5
		// for gross, 6 for estimated cost and 7 for last purchase.
		salePriceRadios.add(new RadioButtonField(Messages.get("precioEnPuntos")));
		salePriceRadios.add(new RadioButtonField(Messages.get("precioNetoUltimaCompra")));
		salePriceRadios.add(new RadioButtonField(Messages.get("precioBrutoUltimaCompra")));
		salePriceRadios.add(new RadioButtonField(Messages.get("precioCosteEstimado")));
		salePriceRadios.add(new RadioButtonField(Messages.get("precioUltimaCompra")));
		// With priceCount 3, destination indices are 0–2 for sale prices, 3 for points, 4 for
		// gross and 5 for estimated cost.
		destinationRadios.add(new RadioButtonField(Messages.get("precioEnPuntos")));
		destinationRadios.add(new RadioButtonField(Messages.get("precioBrutoUltimaCompra")));
		destinationRadios.add(new RadioButtonField(Messages.get("precioCosteEstimado")));
		originPanel.setBorder(new StyledTitledBorder(Messages.get("origen")));
		// Each column stacks its radios one per grid row in a single group. Both columns start on
		// index 0, which is the first sale price, or the points entry when priceCount is 0.
		ButtonGroup originGroup = new ButtonGroup();
		originPanel.setLayout(new GridBagLayout());
		for (int index = 0; index < salePriceRadios.size(); index++) {
			originGroup.add(((RadioButtonField) salePriceRadios.elementAt(index)).getRadioButton());
			originPanel.add((ComponentPanel) salePriceRadios.elementAt(index), new GridBagConstraints(0, index, 1, 1,
					0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		}
		destinationPanel.setBorder(new StyledTitledBorder(Messages.get("destino")));
		ButtonGroup destinationGroup = new ButtonGroup();
		destinationPanel.setLayout(new GridBagLayout());
		for (int index = 0; index < destinationRadios.size(); index++) {
			destinationGroup.add(((RadioButtonField) destinationRadios.elementAt(index)).getRadioButton());
			destinationPanel.add((ComponentPanel) destinationRadios.elementAt(index), new GridBagConstraints(0, index,
					1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		}
		((RadioButtonField) salePriceRadios.elementAt(0)).setSelected2(true);
		((RadioButtonField) destinationRadios.elementAt(0)).setSelected2(true);
		originPercentRadio = new RadioButtonField(Messages.get("incrementoEnPorcentajeSobreOrigen"));
		destinationPercentRadio = new RadioButtonField(Messages.get("incrementoEnPorcentajeSobreDestino"));
		amountIncrementRadio = new RadioButtonField(Messages.get("incrementoEnImporte"));
		originMarginRadio = new RadioButtonField(Messages.get("aplicarMargenesSobreOrigen"));
		destinationMarginRadio = new RadioButtonField(Messages.get("aplicarMargenesSobreDestino"));
		familyOriginMarginRadio = new RadioButtonField(Messages.get("aplicarMargenesDeFamiliasSobreOrigen"));
		familyDestinationMarginRadio = new RadioButtonField(Messages.get("aplicarMargenesDeFamiliasSobreDestino"));
		vatIncreaseRadio = new RadioButtonField(Messages.get("incrementarPorcentajeDeIva"));
		vatDecreaseRadio = new RadioButtonField(Messages.get("decrementarPorcentajeDeIva"));
		// All nine operations share one group; the order here matches neither the layout nor the
		// codes returned by selectedOperationIndex.
		ButtonGroup operationGroup = new ButtonGroup();
		operationGroup.add(originPercentRadio.getRadioButton());
		operationGroup.add(destinationPercentRadio.getRadioButton());
		operationGroup.add(amountIncrementRadio.getRadioButton());
		operationGroup.add(originMarginRadio.getRadioButton());
		operationGroup.add(destinationMarginRadio.getRadioButton());
		operationGroup.add(vatIncreaseRadio.getRadioButton());
		operationGroup.add(vatDecreaseRadio.getRadioButton());
		operationGroup.add(familyDestinationMarginRadio.getRadioButton());
		operationGroup.add(familyOriginMarginRadio.getRadioButton());
		originPercentRadio.setSelected2(true);
		originValue = new FormulaNumberField();
		destinationValue = new FormulaNumberField();
		// Uses the larger of the sale and purchase price decimal settings; for example, 2 and 4
		// give 4 places.
		priceValue = new DecimalEntryField(Math.max(
				((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue(),
				((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue()));
		roundingCheck = new CheckBoxPanel(Messages.get("redondeo"));
		roundingValue = new DecimalEntryField(Math.max(
				((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue(),
				((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue()));
		// Two columns: the three operations that need a number have their entry beside them, and
		// the rounding box is right-aligned in row 9 next to its step.
		operationPanel.setBorder(new StyledTitledBorder(Messages.get("operacion")));
		operationPanel.setLayout(new GridBagLayout());
		operationPanel.add(originPercentRadio, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(originValue.getInput(), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
				2, 2, 2), 0, 0));
		operationPanel.add(destinationPercentRadio, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(destinationValue.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(amountIncrementRadio, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2,
				2, 2), 0, 0));
		operationPanel.add(priceValue.getInput(), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
				2, 2, 2), 0, 0));
		operationPanel.add(originMarginRadio, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(destinationMarginRadio, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(familyOriginMarginRadio, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
				2, 2, 2), 0, 0));
		operationPanel.add(familyDestinationMarginRadio, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 2, 2, 2), 0, 0));
		operationPanel.add(vatIncreaseRadio, new GridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2,
				2), 0, 0));
		operationPanel.add(vatDecreaseRadio, new GridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2,
				2), 0, 0));
		operationPanel.add(roundingCheck, new GridBagConstraints(0, 9, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2),
				0, 0));
		operationPanel.add(roundingValue.getInput(), new GridBagConstraints(1, 9, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				2, 2, 2, 2), 0, 0));
		// The price-change form puts the caller's header on top and origin, operation and
		// destination side by side, under the search label.
		WatermarkedPanel watermarkedPanel4 = new WatermarkedPanel();
		watermarkedPanel4.setLayout(new BorderLayout());
		watermarkedPanel4.add(header, "North");
		watermarkedPanel4.add(originPanel, "West");
		watermarkedPanel4.add(operationPanel, "Center");
		watermarkedPanel4.add(destinationPanel, "East");
		watermarkedPanel2.add(watermarkedPanel4, "South");
	}

	/**
	 * Get selected origin price index, or -1
	 */
	public int selectedSalePriceIndex() {
		// Returns the position of the first selected radio; with priceCount 3, 3 means points and
		// 4 means net last purchase.
		for (int i = 0; i < salePriceRadios.size(); i++) {
			if (((RadioButtonField) salePriceRadios.elementAt(i)).isSelected2())
				return i;
		}
		return -1;
	}

	/**
	 * Get selected destination price index, or -1
	 */
	public int selectedDestinationIndex() {
		// With priceCount 3, 4 means gross and 5 means estimated cost, unlike the same numbers in
		// the origin list.
		for (int i = 0; i < destinationRadios.size(); i++) {
			if (((RadioButtonField) destinationRadios.elementAt(i)).isSelected2())
				return i;
		}
		return -1;
	}

	/**
	 * Get operation type
	 */
	public int selectedOperationIndex() {
		// The codes follow this check order, not the layout: percentage on destination, second on
		// screen, returns 6; -1 comes back only when none of the nine is selected.
		if (originPercentRadio.isSelected2())
			return 0;
		if (amountIncrementRadio.isSelected2())
			return 1;
		if (originMarginRadio.isSelected2())
			return 2;
		if (destinationMarginRadio.isSelected2())
			return 3;
		if (vatIncreaseRadio.isSelected2())
			return 4;
		if (vatDecreaseRadio.isSelected2())
			return 5;
		if (destinationPercentRadio.isSelected2())
			return 6;
		if (familyOriginMarginRadio.isSelected2())
			return 7;
		if (familyDestinationMarginRadio.isSelected2())
			return 8;

		return -1;
	}

	/**
	 * Origin value
	 */
	public CurrencyValue getOriginValue() {
		return originValue.commitValue();
	}

	/**
	 * Destination value
	 */
	public CurrencyValue getDestinationValue() {
		return destinationValue.commitValue();
	}

	/**
	 * Price value
	 */
	public DecimalValue getPriceValue() {
		return priceValue.commitValue();
	}

	/**
	 * Rounding value, or null when rounding is not checked
	 */
	public DecimalValue getRoundingValue() {
		DecimalValue value = null;
		// An unticked box gives null, so callers must test for null before rounding.
		if (roundingCheck.isChecked())
			value = roundingValue.commitValue();
		return value;
	}

	/** Other names of the grid and the article, finish, lot and date filters, as the article report reads them. */
	public DataTablePanel2 itemTable;
	public BasePanel articlePriceField;
	public BasePanel finishField;
	public BasePanel lotField;
	public BasePanel dateRange;

	/**
	 * Other names the article report reads: the movement date range (sales delivery note date), the
	 * warehouse, customer and supplier filters, the breakdown toolbar and its title, the result grid,
	 * the filter grid shown with the cost detail, and the option boxes that pick the cost column.
	 */
	public BasePanel unitCostField, dateField, articleFilter;
	public BasePanel costPriceField, warehouseField, warehouseFilter;
	public BasePanel discountField, customerField, customerFilter;
	public BasePanel marginField, supplierField, supplierFilter;
	public ChartToolBar2 warehouseBreakdown;
	public HelpLabel reportTitle;
	public DataTablePanel2 resultsTable;
	public ResultGridPanel costDetailPanel;
	public CheckBoxPanel byWarehouseCheck, inventoryDetailCheck;
	/**
	 * In order, these name the net last purchase, gross last purchase and estimated cost radios;
	 * lastPurchaseRadio has no alias here.
	 */
	public RadioButtonField costPriceCheck, averagePriceCheck, lastPurchasePriceCheck;
}
