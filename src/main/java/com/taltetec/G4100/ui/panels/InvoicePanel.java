/*
 * Assembles a purchase billing screen for a PurchaseControlPanel. The top holds a toolbar, a
 * column of filter views over delivery notes, purchase orders and purchase invoices, a tab set of
 * article, order and delivery-note filters, and a one-row options bar. showView swaps what sits in
 * the centre. The constructor builds each widget once and then stores most of them again under
 * second field names, so both names point to the same object. setReadOnly and setEditable share
 * the locked and enabled flags that decide which parts of the top are visible, and setButtons
 * appends caller-given actions to the toolbar.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.treasury.PurchaseControlPanel;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Panel para realizar facturas
 */
public class InvoicePanel extends WatermarkedPanel {
	public FilterPanel articleFilter;
	public DataTablePanel2 paymentsModel;
	public com.taltetec.G4100.compile.FilterPanel ordersFilter;
	public com.taltetec.G4100.compile.FilterPanel invoiceFilter;
	public ChartToolBar2 toolbar;
	public com.taltetec.G4100.compile.FilterPanel paymentFilter;
	public DataTablePanel2 linesModel;
	public WatermarkedPanel tablePanel;
	public TabbedPanel summary;
	public com.taltetec.G4100.compile.FilterPanel deliveryNotesFilter;
	public com.taltetec.G4100.compile.FilterPanel warehouseFilter;
	public RadioButtonField unbilledButton;
	public RadioButtonField billedButton;
	public RadioButtonField allButton;
	public com.taltetec.G4100.ui.field.CampoFecha dateInput;
	public WatermarkedPanel optionsPanel;
	/**
	 * Shown by showView type 3 as its first tab; the constructor also stores it as invoicesModel
	 * and model.
	 */
	public DataTablePanel2 emptyModel;
	/**
	 * Lists DeliveryNotes records; it is also stored as deliveryNotesTable and deliveryList, and
	 * showView type 1 places its panel in the centre.
	 */
	public SortableTable invoicesTable;
	public TabbedPanel detailPanel;
	public HelpLabel dateHeader;
	public HelpLabel marginField;
	/**
	 * Also stored as minimumAmountField; its decimal count comes from the cached setting read in
	 * the constructor.
	 */
	public DecimalEntryField priceFormat;
	public CheckBoxPanel delayedField;
	public com.taltetec.G4100.forms.panels.ListRangeFilter dateSelector;
	public com.taltetec.G4100.forms.panels.ListRangeFilter lastPaymentField;
	public SortableTable ordersTable;

	/**
	 * Other names the purchase control reads: the filters over purchase delivery notes, purchase
	 * orders and purchase invoices; the order proposal's article, order and sales delivery note
	 * filters and their tabs; the per invoice and payment detail grids, the tabs that pick the view,
	 * the date range, the billing date, the last payment range, the minimum amount and its label.
	 */
	public com.taltetec.G4100.compile.FilterPanel purchaseOrdersFilter, invoicesFilter, articlesFilter, orderLinesFilter, deliveryLinesFilter;
	public TabbedPanel proposalOptions, viewSelector;
	public SortableTable deliveryNotesTable;
	public DataTablePanel2 invoicesModel, detailModel;
	public com.taltetec.G4100.forms.panels.ListRangeFilter dateRange, lastPaymentRange;
	public com.taltetec.G4100.ui.field.CampoFecha dateField;
	public DecimalEntryField minimumAmountField;
	public HelpLabel minimumAmountLabel;
	/** The same again, as the control's document button reads them: the view tabs, the delivery note and order lists, the lines and the invoices. */
	public TabbedPanel tabs;
	public SortableTable deliveryList, orderList;
	public DataTablePanel2 lf, model;

	public InvoicePanel(PurchaseControlPanel controlPanel) {
		tablePanel=new WatermarkedPanel();
		detailPanel=new TabbedPanel();
		// The cached setting's value is cast to Integer, so any other type stored under that name
		// makes construction fail with a ClassCastException.
		priceFormat=new DecimalEntryField(((Integer)ValueCache.getByName("decimales_precios_totales").getValue()).intValue());
		marginField=new HelpLabel(Messages.get("margen"));
		delayedField=new CheckBoxPanel(Messages.get("retrasadas"));
		lastPaymentField=new com.taltetec.G4100.forms.panels.ListRangeFilter(Messages.format("ultimo1",new String[]{Messages.get("pago")}));
		Vector emptyRow=new Vector();
		emptyRow.add("");
		// Built from a vector holding a single empty string.
		emptyModel=new DataTablePanel2(emptyRow,0);
		dateHeader=new HelpLabel(Messages.get("fechaDeFacturacion"));
		toolbar=new ChartToolBar2(controlPanel);
		toolbar.statusLabel.setText3(Messages.get("facturacion"));
		getPanel().setPreferredSize(new Dimension(800,600));
		dateSelector=new com.taltetec.G4100.forms.panels.ListRangeFilter(Messages.get("fecha"));
		// Field names and tables differ: invoiceFilter filters DeliveryNotes, paymentFilter
		// filters PurchaseOrderDocument and warehouseFilter filters PurchaseInvoice. The alias
		// block at the end of the constructor republishes them under names that follow the tables.
		invoiceFilter=new com.taltetec.G4100.compile.FilterPanel(DeliveryNotes.getInstance());
		paymentFilter=new com.taltetec.G4100.compile.FilterPanel(PurchaseOrderDocument.getInstance());
		articleFilter=new com.taltetec.G4100.compile.FilterPanel(Articles.getInstance());
		ordersFilter=new com.taltetec.G4100.compile.FilterPanel(OrderDocument.getStandardInstance());
		deliveryLinesFilter=new com.taltetec.G4100.compile.FilterPanel(AlbaranView.getAlbaran());
		warehouseFilter=new com.taltetec.G4100.compile.FilterPanel(PurchaseInvoice.getInstance());
		summary=new TabbedPanel();
		// Tab order is article, orders, delivery notes; summary is later stored as
		// proposalOptions.
		summary.addTab2(Messages.get("articulo"),articleFilter.getFilterView());
		summary.addTab2(Messages.get("pedidos"),ordersFilter.getFilterView());
		summary.addTab2(Messages.get("albaranes"), deliveryLinesFilter.getFilterView());
		unbilledButton=new RadioButtonField(Messages.get("sinFacturar"));
		billedButton=new RadioButtonField(Messages.get("facturados"));
		allButton=new RadioButtonField(Messages.get("todos"));
		// The group makes the three billing-state radio buttons exclusive, and unbilled starts
		// selected.
		ButtonGroup buttonGroup=new ButtonGroup();
		buttonGroup.add(unbilledButton.getRadioButton());
		buttonGroup.add(billedButton.getRadioButton());
		buttonGroup.add(allButton.getRadioButton());
		unbilledButton.setSelected2(true);
		dateInput=new com.taltetec.G4100.ui.field.CampoFecha();
		optionsPanel=new WatermarkedPanel();
		optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		optionsPanel.setLayout2(new GridBagLayout());
		// The date range contributes its first label and first component in columns 0 and 1. Both
		// elements are cast to ComponentPanel, so they must be of that type.
		optionsPanel.addChild((ComponentPanel) dateSelector.getLabels().firstElement(), new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST
				,GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
		optionsPanel.addChild((ComponentPanel) dateSelector.getComponents().firstElement(), new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.EAST
				,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		// The options bar is a single GridBag row, filled left to right in column order 0 to 12.
		optionsPanel.addChild(unbilledButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(marginField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(priceFormat.getInput(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(billedButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(allButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(delayedField, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild(dateHeader, new GridBagConstraints(8, 0, 1,1,0.0,0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
		optionsPanel.addChild(dateInput.getInput(), new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild((ComponentPanel) lastPaymentField.getLabels().firstElement(), new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		optionsPanel.addChild((ComponentPanel) lastPaymentField.getComponents().firstElement(), new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// This empty label is the only cell with a weightx of 1.0, so it takes all surplus width
		// and keeps the other controls at their preferred size on the left.
		optionsPanel.addChild(new HelpLabel(""), new GridBagConstraints(12, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// The purchase-order filter view is added to the layout below but starts hidden.
		paymentFilter.getFilterView().setVisible2(false);
		// The filter views occupy rows 1 to 4 with a weighty of 0, so each gets its preferred
		// height and fills the full width.
		tablePanel.setLayout2(new GridBagLayout());
		tablePanel.addChild(invoiceFilter.getFilterView(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		tablePanel.addChild(paymentFilter.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		tablePanel.addChild(warehouseFilter.getFilterView(),new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		tablePanel.addChild(summary, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The callback opens the purchase-order record editor, using element 0 of the table's
		// current page keys as the key; that element must be a LongValue.
		ordersTable=new SortableTable(PurchaseOrderDocument.getInstance(),true
				,(row, col)->MenuActions.showRecordEditorFor((AttachmentBaseTable)PurchaseOrderDocument.getInstance(), (LongValue)ordersTable.getCurrentPageKeys().elementAt(0))
				,false);
		invoicesTable=new SortableTable(DeliveryNotes.getInstance(),true
				,(row, col)->MenuActions.showRecordEditorFor((AttachmentBaseTable)DeliveryNotes.getInstance(), (LongValue)invoicesTable.getCurrentPageKeys().elementAt(0))
				,false);
		// The top block goes into this panel's north area; showView alone manages the centre.
		WatermarkedPanel topPanel=new WatermarkedPanel();
		topPanel.setLayout2(new BorderLayout());
		topPanel.addChild(toolbar, BorderLayout.NORTH);
		topPanel.addChild(tablePanel, BorderLayout.CENTER);
		topPanel.addChild(optionsPanel,BorderLayout.SOUTH);
		setLayout2(new BorderLayout());
		addChild(topPanel,BorderLayout.NORTH);
		// Presets the delivery-note filter with one node on item index 2 of DeliveryNotes,
		// matching the values 1 and 3.
		Vector filters=new Vector();
		Vector values=new Vector();
		values.add(new LongValue(1L));
		values.add(new LongValue(3L));
		filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getItem(2)),values));
		invoiceFilter.applyFilterRows(filters);
		// Both grids start with no rows.
		linesModel=new DataTablePanel2(new Vector(), 0);
		paymentsModel=new DataTablePanel2(new Vector(), 0);
		priceFormat.setValue2(new DecimalValue(0L,2));
		// From here on, each assignment only adds a second name for an object built above. A
		// change made through either name is visible through the other.
		deliveryNotesFilter=invoiceFilter;
		purchaseOrdersFilter=paymentFilter;
		invoicesFilter=warehouseFilter;
		articlesFilter=articleFilter;
		orderLinesFilter=ordersFilter;
		proposalOptions=summary;
		deliveryNotesTable=invoicesTable;
		// invoicesModel and model both refer to emptyModel, and viewSelector and tabs both refer
		// to detailPanel.
		invoicesModel=emptyModel;
		detailModel=paymentsModel;
		viewSelector=detailPanel;
		dateRange=dateSelector;
		dateField=dateInput;
		lastPaymentRange=lastPaymentField;
		minimumAmountField=priceFormat;
		minimumAmountLabel=marginField;
		tabs=detailPanel;
		deliveryList=invoicesTable;
		orderList=ordersTable;
		lf=linesModel;
		model=emptyModel;

	}
	/**
	 * tablePanel is visible only while locked is false and enabled is true; optionsPanel depends
	 * on locked alone.
	 */
	boolean locked=false;
	boolean enabled=true;
	/**
	 * For example, setReadOnly(false) while enabled is false shows the options bar but keeps the
	 * filter column hidden.
	 */
	public void setReadOnly(boolean t){
		locked=t;
		tablePanel.setVisible2(!locked&&enabled);
		optionsPanel.setVisible2(!locked);
	}
	/** Other name of setReadOnly: the table toggle of the toolbar. */
	public void setPrimaryState(boolean t){
		setReadOnly(t);
	}
	/** Other name of setEditable: the filter toggle of the toolbar. */
	public void setSecondaryState(boolean t){
		setEditable(t);
	}
	/** Other name of getPanel: the Swing panel the purchase control refreshes after a change of mode. */
	public javax.swing.JPanel getContent() {
		return getPanel();
	}
	/** Other name of setButtons. */
	public void setActions(Vector captions, Vector keys, Vector listeners) {
		setButtons(captions, keys, listeners);
	}
	/** Other name of showView: each mode of the purchase control has its own view. */
	public void setMode(int type){
		showView(type);
	}
	/**
	 * Mirrors setReadOnly, changing the other flag; the two visibility rules are repeated there so
	 * that either call leaves both panels consistent.
	 */
	public void setEditable(boolean t){
		enabled=t;
		tablePanel.setVisible2(!locked&&enabled);
		optionsPanel.setVisible2(!locked);
	}
	/**
	 * captions, keys and listeners are parallel lists: entry n of each builds one button. A null
	 * captions list adds nothing, and keys and listeners must hold at least as many entries as
	 * captions.
	 */
	public void setButtons(Vector captions, Vector keys, Vector listeners) {
		toolbar.getMode();
		for (int n=0;captions!=null&&n<captions.size();n++){
			ImageButton b=new ImageButton((String) captions.elementAt(n),ThemeManager.largeSpacing);
			// The keys entry is used as the button's tooltip text.
			b.setTooltip((String) keys.elementAt(n));
			b.addActionListener3((ActionListener) listeners.elementAt(n));
			toolbar.addButton(b);
		}
	}
	/**
	 * Type 0 shows the lines grid, type 1 the delivery-note table, and types 2 and 3 the
	 * detailPanel tab set filled per mode. Any other type leaves the centre empty.
	 */
	public void showView(int type){
		// All three centre candidates are removed first, so at most one of them sits in the centre
		// after the switch.
		removeChild(linesModel);
		removeChild(invoicesTable.getPanel());
		removeChild(detailPanel);
		switch (type){
		case 0:addChild(linesModel,BorderLayout.CENTER);
			break;
		case 2:addChild(detailPanel,BorderLayout.CENTER);
				// Tabs are cleared before refilling, so repeated calls with the same type do not
				// pile up duplicate tabs.
				detailPanel.removeAllChildren();
				detailPanel.addTab2(Messages.get("pedidosAProveedor"), ordersTable.getPanel());
				detailPanel.addTab2(Messages.get("lineas"), linesModel);
				detailPanel.addTab2(Messages.get("material"), paymentsModel);
			break;
		case 3:addChild(detailPanel,BorderLayout.CENTER);
			detailPanel.removeAllChildren();
			// Type 3 reuses linesModel and paymentsModel under different tab titles than type 2,
			// with emptyModel as the first tab.
			detailPanel.addTab2(Messages.format("por1", new String[]{Messages.get("factura")}), emptyModel);
			detailPanel.addTab2(Messages.format("por1", new String[]{Messages.get("proveedor")}), linesModel);
			detailPanel.addTab2(Messages.get("detallePagos"), paymentsModel);
		break;
		case 1:addChild(invoicesTable.getPanel(),BorderLayout.CENTER);
			break;
				
	 	}

	}
}
