/*
 * Shows calls in a sortable table, filtered by the filter panel, a billed, unbilled or all choice,
 * and a start-date range, and lets the user launch billing of the listed unbilled calls. The
 * constructor builds the layout once. refresh rebuilds the filter list, reloads the table and,
 * only in unbilled mode, puts a billing button on the toolbar. That button asks for grouping
 * options and a minimum amount, reads geographic records and offer rows from the database into
 * lookup maps, and hands them with the table's keys to CallBillingThread behind a progress dialog.
 * updateState ties the filter view and the options panel to the inherited locked and active flags.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.PhoneOfferTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.ChartToolBar;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/**
 * Panel para facturación de llamadas.
 */
public class InvoiceBillingPanel extends RefreshablePanel
{

  /**
   * Constructor por defecto. Define todos los componentes del panel y sus listener
   */
  public InvoiceBillingPanel()
  {
    super(101);

    // One ButtonGroup makes the three toggles mutually exclusive, so refresh sees at most one of
    // unbilled or billed selected and adds no billed-state condition when all is chosen. Unbilled
    // is preselected, so the first refresh already shows the billing button.
    ButtonGroup typeSelectionGroup1 = new ButtonGroup();
    typeSelectionGroup1.add(unbilledToggle.getRadioButton());
    typeSelectionGroup1.add(billedToggle.getRadioButton());
    typeSelectionGroup1.add(allToggle.getRadioButton());
    unbilledToggle.setSelected2(true);
    clientFilter = new CampoFecha();
    clientFilter.setValue2(new CalendarDate(true));

    optionsPanel = new WatermarkedPanel();
    optionsPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
    // Only the first label and control of the date range are placed here, while refresh reads
    // controls 0 and 1 of the range as the start and end bounds.
    optionsPanel.addChild((ComponentPanel)dateRange.getLabels().get(0));
    optionsPanel.addChild((ComponentPanel)dateRange.getComponents().get(0));
    optionsPanel.addChild(unbilledToggle);
    optionsPanel.addChild(billedToggle);
    optionsPanel.addChild(allToggle);
    optionsPanel.addChild(new HelpLabel(Messages.get("fechaDeFacturacion")));
    optionsPanel.addChild(clientFilter.getInput());

    // The toolbar is created with this panel; refresh empties it and refills it, and that is where
    // the billing button is placed.
    owner = new ChartToolBar(this);

    // The top area stacks the toolbar, the filter view and the options panel from north to south;
    // mainPanel then puts it above the call table, and getContentPanel returns mainPanel.
    WatermarkedPanel topPanel = new WatermarkedPanel();
    topPanel.setLayout2(new BorderLayout());
    topPanel.addChild(owner,                   BorderLayout.NORTH);
    topPanel.addChild(itemList.getFilterView(),BorderLayout.CENTER);
    topPanel.addChild(optionsPanel,            BorderLayout.SOUTH);

    mainPanel = new WatermarkedPanel();
    mainPanel.setLayout2(new BorderLayout());
    mainPanel.addChild(topPanel,         BorderLayout.NORTH);
    mainPanel.addChild(invoiceTable.getPanel(),BorderLayout.CENTER);

    registerF5();
  }


  /**
   * Carga las llamadas que cumplen con los filtros y, si se muestran las no
   * facturadas, añade el botón para facturarlas
   */
  @Override
  public void refresh()
  {
    Vector               filters;

    // Starts from the conditions built in the filter panel; the billed-state and date conditions
    // below are appended to the same Vector before it goes to loadRecords.
    filters = itemList.getCurrentFilter();

    // Unbilled compares call field 12 with 0 using the FilterNode default operator, billed
    // compares it with 0 using operator 8, and the all toggle adds no condition on field 12.
    if (unbilledToggle.isSelected2())
      filters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(12)),
          new LongValue(0L)));
    else if (billedToggle.isSelected2())
      filters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(12)),
          new LongValue(0L),8));

    // Se agregan las fechas de inicio y fin en caso de que existan
    if (!((BaseField)dateRange.getControls().get(0)).getValue().isEmpty2())
      filters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(1)),
          ((BaseField)dateRange.getControls().get(0)).getValue(),
          3));
    // The end bound becomes a DateTime made of the date's value followed by 23:59:59, so operator
    // 4 compares call field 1 with the last second of that day rather than its start. The start
    // bound uses the date value unchanged with operator 3. An empty control adds no bound.
    if (!((BaseField)dateRange.getControls().get(1)).getValue().isEmpty2())
      filters.add(new FilterNode(new FilterCondition(Call.getInstance().getField(1)),
          new DateTime(((BaseField)dateRange.getControls().get(1)).getValue().getValue()
          + " 23:59:59"),
          4));

    // The billing action later takes its keys from this table, so billing works on what this load
    // produced rather than on a new query of calls.
    invoiceTable.loadRecords(filters);
    // Clearing the toolbar on every refresh stops the billing button from being added more than
    // once and removes it when billed or all is selected.
    owner.clearItems();
    if(unbilledToggle.isSelected2())
    {
      // The button and its listener are built anew on each unbilled refresh. The table keys, the
      // dialog choices and the database rows are all gathered when the button is clicked, not when
      // it is built.
      ImageButton imageButton = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
      imageButton.setTooltip(Messages.get("gestionar"));
      imageButton.addActionListener3(e ->
      {
        RadioButtonField         classToggle;
        CheckBoxPanel            contractsToggle;
        RadioButtonField         geographicsToggle;
        DecimalEntryField              minimumAmountField;
        WatermarkedPanel          propertiesPanel;
        DecimalValue            minimum;
        HashMap<String, FormState> callAccounts;
        HashMap                 accountIds;
        Vector                  fieldCriteria;
        Vector                  customerKeys;
        Vector                  invoiceItemFields;
        Vector                  customerFields;
        Vector<Vector<Value>>   customerRows;
        Vector                  arbitraryAccounts;
        ProgressDialog          progressDialog;
        int                   dialogResult;
        boolean                 groupByClientAndContracts;
        Vector                  geographicDetails;
        boolean                 groupByClient;
        HashMap<Long, Vector>   arbitraryAccountMap;

        // Client and geographic are the two grouping choices in the dialog. The contracts checkbox
        // affects grouping only when client is chosen. The minimum amount starts from the cached
        // facturas_llamadas_importe_minimo value.
        classToggle = new RadioButtonField(Messages.get("cliente"));
        contractsToggle = new CheckBoxPanel(Messages.format("incluir1",
            new String[]{Messages.get("contratos")}));
        geographicsToggle = new RadioButtonField(Messages.get("geografico"));
        minimumAmountField = new DecimalEntryField(ValueCache.
            findDescriptor("facturas_llamadas_importe_minimo"));
        minimumAmountField.setValue2(ValueCache.getByName(
            "facturas_llamadas_importe_minimo"));
        ButtonGroup typeSelectionGroup = new ButtonGroup();
        typeSelectionGroup.add(classToggle.getRadioButton());
        typeSelectionGroup.add(geographicsToggle.getRadioButton());
        classToggle.setSelected2(true);
        contractsToggle.setChecked(true);
        propertiesPanel = new WatermarkedPanel();
        propertiesPanel.setLayout2(new GridBagLayout());
        propertiesPanel.addChild(classToggle,
            new GridBagConstraints(0,0,1,1,0,0,
            GridBagConstraints.WEST,GridBagConstraints.NONE,
            ThemeManager.smallInsets,0,0));
        propertiesPanel.addChild(contractsToggle,
            new GridBagConstraints(1,0,1,1,0,0,
            GridBagConstraints.WEST,GridBagConstraints.NONE,
            ThemeManager.smallInsets,0,0));
        propertiesPanel.addChild(geographicsToggle,
            new GridBagConstraints(0,1,1,1,0,0,
            GridBagConstraints.WEST,GridBagConstraints.NONE,
            ThemeManager.smallInsets,0,0));

        propertiesPanel.addChild(new HelpLabel(Messages.get("importeMinimo")),
            new GridBagConstraints(0,2,1,1,0,0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

        propertiesPanel.addChild(minimumAmountField.getInput(),
            new GridBagConstraints(1,2,1,1,0,0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

        // Any result other than OK stops here, before any database read or thread start.
        dialogResult = Dialogs.confirmPanel(propertiesPanel,Messages.get("facturar"));
        if(dialogResult != JOptionPane.OK_OPTION)
          return;

        // Example: client selected with contracts checked gives groupByClient true and
        // groupByClientAndContracts true; geographic selected gives both false whatever the
        // checkbox shows.
        groupByClient = classToggle.isSelected2();
        groupByClientAndContracts = classToggle.isSelected2() &&
            contractsToggle.isChecked();

        // The committed amount is what the user left in the dialog, which may differ from the
        // cached default.
        minimum = minimumAmountField.commitValue();

        // Leo los registros geográficos, indexados por nombre y por clave
        callAccounts = new HashMap();
        // Geographic records are indexed twice: by trimmed label in callAccounts, and by getValue5
        // of the key in accountIds. A later row with the same label replaces the earlier one in
        // callAccounts, while each distinct key keeps its own entry in accountIds.
        accountIds = new HashMap();

        // The column order fixes the row indexes read in the loop: key, then fields 0, 1, 3, 6, 7,
        // 8, 10, 9 and 11, and 12. So row index 7 holds field 10, index 8 holds field 9, and index
        // 10 holds field 12.
        fieldCriteria = new Vector();
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getKeyField()));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(0)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(1)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(3)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(6)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(7)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(8)));
        fieldCriteria.add(new FilterCondition(
          GeographicsTable.getInstance().getField(10)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(9)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(11)));
        fieldCriteria.add(new FilterCondition(
            GeographicsTable.getInstance().getField(12)));
        // Rows are limited by two conditions: field 5 equal to false, and field 0 compared with a
        // TextValue using operator 1.
        geographicDetails = new Vector();
        geographicDetails.add(new FilterNode(new FilterCondition(
            GeographicsTable.getInstance().getField(5)),new BooleanValue(false)));
        geographicDetails.add(new FilterNode(new FilterCondition(
            GeographicsTable.getInstance().getField(0)),new TextValue(""),
            1));
        // The cast expects queryOrderedFull to return each row as a Vector of Value in the column
        // order given by fieldCriteria.
        customerRows = (Vector<Vector<Value>>)DatabaseSession.
            getInstance().queryOrderedFull(GeographicsTable.getInstance(),
            fieldCriteria,geographicDetails,
            0,null,null, // Orden
            false);
        for(Vector<Value> row : customerRows)
        {
          FormState callAccount;

          callAccount = new FormState(this);
          callAccount.nameNode = (LongValue)row.get(0);
          callAccount.label = row.get(1).asText().trim();
          callAccount.typeNode = (LongValue)row.get(2);
          callAccount.sizeNode = (LongValue)row.get(3);
          callAccount.valueNode = (LongValue)row.get(4);
          callAccount.firstField = (DecimalValue)row.get(5);
          callAccount.secondField = (DecimalValue)row.get(6);
          callAccount.thirdField = (DecimalValue)row.get(7);
          callAccount.fourthField = (DecimalValue)row.get(8);
          callAccount.fifthField = (DecimalValue)row.get(9);
          // Index 10 is field 12. An account is enabled unless that value is exactly 2, and the
          // value must be a Long for the cast to work.
          callAccount.enabled = ((Long)row.get(10).getValue()).longValue() !=
              2L;
          callAccounts.put(callAccount.label,callAccount);
          accountIds.put(callAccount.nameNode.getValue5(),callAccount);
        }

        // Agrupo las filas de ofertas por el valor de su primer campo
        arbitraryAccountMap = new HashMap();
        // Offer rows are read with fields 0 to 4, with no conditions, sorted descending by field
        // 1. Each row is stored under its field 0 value as a four-element Vector of fields 1 to 4,
        // so each list in arbitraryAccountMap keeps that descending order. Example: two rows whose
        // field 0 is 7 become two entries in the list for key 7, with the higher field 1 first.
        customerFields = new Vector();
        customerFields.add(new FilterCondition(PhoneOfferTable.getInstance().
            getField(0)));
        customerFields.add(new FilterCondition(PhoneOfferTable.getInstance().
            getField(1)));
        customerFields.add(new FilterCondition(PhoneOfferTable.getInstance().
            getField(2)));
        customerFields.add(new FilterCondition(PhoneOfferTable.getInstance().
            getField(3)));
        customerFields.add(new FilterCondition(PhoneOfferTable.getInstance().
            getField(4)));
        customerRows = (Vector<Vector<Value>>)DatabaseSession.getInstance().
            queryOrderedFull(PhoneOfferTable.getInstance(),
            customerFields,new Vector(),0,
            (FilterCondition)customerFields.get(1),
            SortOrder.DESCENDING,
            false);
        for(Vector<Value> row : customerRows)
        {
          // computeIfAbsent creates a key's list the first time that key appears, so keys with no
          // offer rows never enter the map.
          arbitraryAccounts = arbitraryAccountMap.computeIfAbsent((Long)row.
            get(0).getValue(),k -> new Vector());
          arbitraryAccounts.add(new Vector());
          ((Vector<Value>)arbitraryAccounts.lastElement()).add(row.get(1));
          ((Vector<Value>)arbitraryAccounts.lastElement()).add(row.get(2));
          ((Vector<Value>)arbitraryAccounts.lastElement()).add(row.get(3));
          ((Vector<Value>)arbitraryAccounts.lastElement()).add(row.get(4));
        }

        // Incluyo los campos requeridos para la factura
        invoiceItemFields = new Vector();
        // These are the columns requested for each call: the key, then fields 1, 2, 5, 10 and 4,
        // in that order.
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getKeyField()));
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getField(1)));
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getField(2)));
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getField(5)));
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getField(10)));
        invoiceItemFields.add(new FilterCondition(Call.getInstance().getField(4)));

        // fieldCriteria is reused here and now holds call field 10 itself, not a FilterCondition
        // wrapping it, when it is passed to the thread.
        fieldCriteria = new Vector();
        fieldCriteria.add(Call.getInstance().getField(10));
        // The keys come from the table as the last refresh loaded it, and their count is passed to
        // advance on the progress dialog.
        customerKeys = invoiceTable.getPageKeys();
        progressDialog = new ProgressDialog(Messages.get("facturar"),true,false);
        progressDialog.setProgress(2);
        progressDialog.advance(customerKeys.size());
        progressDialog.showDialog();

        // The dialog is shown first and then passed to CallBillingThread together with the keys,
        // columns, both account maps, the grouping flags, the offer map and the minimum. start()
        // is the last step of the listener.
        new CallBillingThread(this, "Facturar llamadas",
            customerKeys,invoiceItemFields,callAccounts,accountIds,
            groupByClient,progressDialog,
            fieldCriteria,arbitraryAccountMap,
            groupByClientAndContracts,minimum).start();
      });
      owner.addButton(imageButton);
    }
    // updateUI is called after both the table and the toolbar have changed, so the new rows and
    // the billing button are redrawn together.
    mainPanel.getPanel().updateUI();
  }


  @Override
  public void updateState()
  {
    // The filter view is active only when locked is false and active is true. The options panel
    // is visible exactly when locked is false.
    itemList.getFilterView().setActive(!locked&&active);
    optionsPanel.setVisible2(!locked);
  }


  @Override
  public WatermarkedPanel getContentPanel()
  {
    return mainPanel;
  }


  /**
   * no se utiliza
   * @param isDirty
   */
  @Override
  public void setDirty(boolean isDirty)
  {
  }

  /**
   * no se utiliza
   * @param index
   */
  @Override
  public void setIndex(int index)
  {
  }

  /**
   * Panel principal, compuesto por el panel de filtros y la tabla de llamadas
   */
  WatermarkedPanel mainPanel;

  /**
   * Panel de opciones (abajo)
   */
  WatermarkedPanel optionsPanel;

  /**
   * Panel de filtros de llamadas
   */
  FilterPanel itemList = new FilterPanel(Call.getInstance());

  /**
   * Tabla de llamadas que se enviarán a la factura
   */
  SortableTable invoiceTable = new SortableTable(Call.getInstance(),true,
      (source,location) ->
      MenuActions.showEntityDetail(Call.getInstance(),
      (LongValue)this.invoiceTable.getCurrentPageKeys().elementAt(0)),
      false);

  /**
   * Panel de rango de fechas
   */
  ListRangeFilter dateRange = new ListRangeFilter(Messages.get("fechaDeComienzo"));

  /**
   * Panel de selección de llamadas sin facturar
   */
  RadioButtonField unbilledToggle = new RadioButtonField(Messages.get("sinFacturar"));

  /**
   * Panel de selección de llamadas facturadas
   */
  RadioButtonField billedToggle = new RadioButtonField(Messages.get("facturados"));

  /**
   * Panel de selección de todas las llamadas
   */
  RadioButtonField allToggle = new RadioButtonField(Messages.get("todos"));

  /**
   * Selección de la fecha de facturación
   */
  CampoFecha clientFilter;

}
