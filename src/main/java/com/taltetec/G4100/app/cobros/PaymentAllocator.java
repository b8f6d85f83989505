/*
 * Drives a Swing form for recording a collection (payment) against one commercial document and
 * spreading amounts over invoices. The constructor builds a document selector, two sortable lists
 * (CollectionsList rows and SalesInvoiceCollectionTrace rows) and a three-tab field grid, then
 * calls reload. Reload rebuilds the shared vectors (invoices, selected*, allocated*), the pending
 * totalAmount, the series and the account from the database, and fills the form. distribute and
 * savePayment write allocations through the traceability PaymentAllocator helper and end with
 * reload, so the state matches the database after each action. switchMode chooses which list fills
 * chargesPanel and which vector filters it; buildView wraps the panel for display.
 */
package com.taltetec.G4100.app.cobros;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.BaseTextField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ChargeSelectionPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Each instance holds the form and allocation state for a single document key given at
 * construction; every public action reads or rebuilds that state.
 */
public class PaymentAllocator
{
  ChargeSelectionPanel    panel;
  SortableTable           invoiceList,
                          paymentList;
  RecordFormController    documentSelector;
  ResultGridPanel         tabModel;
  /**
   * Holds three Vectors of panels, one per tab. Later code reaches controls by tab index and
   * position (tab 0 positions 0 to 4, tab 1 positions 0 to 3), so adding or reordering panels here
   * shifts every lookup in reload and savePayment.
   */
  Vector                  tabs              = new Vector();
  DocumentoComercial      context;
  /**
   * document is the key being collected. cashAccount, series and defaultRef are overwritten on
   * every reload from the document's own query.
   */
  LongValue               document,
                          cashAccount,
                          series,
                          defaultRef;
  /**
   * Pending amount: document amount minus what is already collected. distribute decrements it
   * while spreading, and reload recomputes it from scratch.
   */
  DecimalValue            totalAmount;
  /**
   * Replaced by new empty Vectors on every reload. selectedKeys, selectedRefs and selectedAmounts
   * are parallel by index, as are allocatedKeys and allocatedAmounts.
   */
  Vector                  invoices, 
                          selectedRefs, 
                          selectedKeys, 
                          selectedAmounts,
                          allocatedKeys,
                          allocatedAmounts;
  
  
  
  public PaymentAllocator(DocumentoComercial context, LongValue document) 
  {
    super();

    this.context=context;
    this.document=document;
    
    // Shows the document's record; reload loads it with applyKey(document).
    documentSelector=new RecordFormController(context,Messages.get("documento"),true);
    
    // The row action opens the CollectionsList editor for element 0 of the current page keys, not
    // for the row or column passed in.
    invoiceList=new SortableTable(CollectionsList.getInstance(),true,(row,column)->
    {
      MenuActions.showRecordEditorFor(CollectionsList.getInstance(),
                                         (LongValue) invoiceList.getCurrentPageKeys().elementAt(0));
    },
    false);
    
    // Recomputes the amount label whenever the list content changes. It reads allocatedKeys and
    // allocatedAmounts, so these must already be set by reload.
    invoiceList.addListener(event->
    {
      long totalLista=0;
      LongValue key;
      DecimalValue importeUnitario;
      int  escala=0,
           invoiceIndex;
      
      // al cambiar el contenido del listado, se muestra el total del listado
      for (Iterator it=invoiceList.getPageKeys().iterator();it.hasNext();)
      {
        key=(LongValue) it.next();
        // A key found in allocatedKeys takes the amount at the same index of allocatedAmounts; any
        // other key costs one query for field 6 of that CollectionsList row.
        if ((invoiceIndex=allocatedKeys.indexOf(key))>-1)
        {
          // si el documento está asignado, se indica el importe asignado (lo del documento puede ser distinto)
          importeUnitario=(DecimalValue) allocatedAmounts.elementAt(invoiceIndex);
        }
        else
        {
          // si no está asignado, se toma el importe del documento
          Vector filter=new Vector();
          filter.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
          importeUnitario=(DecimalValue) DatabaseSession.getInstance().queryByAgent(CollectionsList.getInstance(),
                                                                                   filter,
                                                                                   key).elementAt(0);
        }
        // Raw getAmount values are summed as plain longs, so all rows are taken to share one
        // scale. escala keeps the scale of the last row. For example, raw 1250 and 750 at 2
        // decimals total 2000 with scale 2. An empty page leaves total 0 with scale 0.
        totalLista+=importeUnitario.getAmount();
        escala=importeUnitario.getDecimals();
      }
      panel.amountLabel.setText(Messages.get("importe")+": "+FixedPointMath.create(totalLista,escala).asText());
    });
    
    // Lists trace rows. Its row action reads field 1 of the first current-page trace row as a
    // reference and opens the CollectionsList editor on the referenced key.
    paymentList=new SortableTable(SalesInvoiceCollectionTrace.getInstance(),
                                  false,
                                  SalesInvoiceCollectionTrace.getInstance().getField(0),
                                  (row,column)->
    {
      Vector filter=new Vector();
      filter.add(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getField(1)));
      Vector records=DatabaseSession.getInstance().queryByAgent(SalesInvoiceCollectionTrace.getInstance(),
                                                                filter,
                                                                (LongValue) paymentList.getCurrentPageKeys().elementAt(0));
      MenuActions.showRecordEditorFor(CollectionsList.getInstance(),
                                         ((ReferenceValue) records.firstElement()).getKey());
    },
    false);
    
    // Tab 0: position 0 is the account (field 1), positions 1 to 3 are combos for fields 2 to 4,
    // and position 4 is an action row for field 10 that reload fills with descriptive text.
    tabs.add(new Vector());
    ((Vector) tabs.lastElement()).add(new FieldRow(new FilterCondition(CollectionsList.getInstance().getField(1))));
    ((Vector) tabs.lastElement()).add(new ComboPanel(new FilterCondition(CollectionsList.getInstance().getField(2))));
    ((Vector) tabs.lastElement()).add(new ComboPanel(new FilterCondition(CollectionsList.getInstance().getField(3))));
    ((Vector) tabs.lastElement()).add(new ComboPanel(new FilterCondition(CollectionsList.getInstance().getField(4))));
    ((Vector) tabs.lastElement()).add(new ActionRow(new FilterCondition(CollectionsList.getInstance().getField(10))));
    
    // Tab 1: position 0 is the amount (field 6), 1 the payment method (field 7), 2 the reference
    // (field 19) and 3 field 8.
    tabs.add(new Vector());
    ((Vector) tabs.lastElement()).add(new ComboBoxPanel(new FilterCondition(CollectionsList.getInstance().getField(6))));
    ((Vector) tabs.lastElement()).add(new FieldRow(new FilterCondition(CollectionsList.getInstance().getField(7))));
    ((Vector) tabs.lastElement()).add(new FieldRow(new FilterCondition(CollectionsList.getInstance().getField(19))));
    ((Vector) tabs.lastElement()).add(new FieldRow(new FilterCondition(CollectionsList.getInstance().getField(8))));

    // The third tab is left empty.
    tabs.add(new Vector());
    ((BaseField) ((BasePanel) ((Vector) tabs.get(1)).get(1)).getControls().firstElement()).addChangeListener(new ReceiptListener(this));
    
    tabModel=new ResultGridPanel(tabs);
    
    // The last argument tells the panel whether the context is an invoice view.
    panel=new ChargeSelectionPanel(this,
                                   documentSelector.getPanel(),
                                   invoiceList.getPanel(),
                                   tabModel,
                                   this.context instanceof InvoiceListView);
    
    // Must run after panel is built, because reload calls switchMode, which uses panel's buttons
    // and chargesPanel.
    reload();
  }

  
  
  private void reload()
  {
    CalendarDate              cobroApte,
                              fechaVto;
    long                      importeCobrado;
    Vector                    records,
                              filter,
                              fields,
                              events,
                              distribution;
    FilterList                filterValues;

    // volcamos los datos del documento en el formulario
    documentSelector.applyKey(document);
    
    // Fresh vectors on every reload, so entries from an earlier distribution never mix with the
    // new one.
    invoices=new Vector();
    selectedRefs=new Vector();
    selectedKeys=new Vector();
    selectedAmounts=new Vector();
    allocatedKeys=new Vector();
    allocatedAmounts=new Vector();

    // obtenemos las facturas que asignaremos
    distribution=com.taltetec.G4100.a.traceability.PaymentAllocator.distributeSingle(this.context,
                                                 this.document);
    if (this.context instanceof InvoiceListView)
    {
      // en una vista de facturas, sólo se reparte el documento activo
      ((Vector) distribution.elementAt(3)).clear();
      ((Vector) distribution.elementAt(3)).add(document);
    }
    
    // llenar estructuras con los datos del reparto
    events=com.taltetec.G4100.a.traceability.PaymentAllocator.buildCollectionSummary(distribution);
    for (Iterator it=((Vector) events.elementAt(0)).iterator();it.hasNext();)
      invoices.add((LongValue) it.next());

    // comprobar estructuras asociadas al reparto 
    importeCobrado=0;
    // Outside an invoice view, the collected amount is the sum of field 6 over all invoices in the
    // distribution. One query covers them by filtering the key field against the invoices vector.
    if (!(this.context instanceof InvoiceListView))
    {
      // se suma el importe de las facturas del reparto
      filter=new Vector();
      filter.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
      fields=new Vector();
      fields.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()),invoices));
      records=DatabaseSession.getInstance().queryFromStart(CollectionsList.getInstance(),
                                                                    filter,
                                                                    fields);
      // Each record is a Vector whose element 0 is the requested field 6 value.
      for (Iterator it=records.iterator();it.hasNext();)
        importeCobrado+=((DecimalValue) ((Vector) it.next()).elementAt(0)).getAmount();
    }
    else
    {  
      // se guardan las claves e importes del reparto
      for (int i=0; i<((Vector) events.elementAt(1)).size(); i++)
      {
        // Copies the parallel summary vectors by the same index i, keeping selectedKeys,
        // selectedRefs and selectedAmounts aligned. Their amounts make up the collected total.
        selectedKeys.add(((Vector) events.elementAt(1)).elementAt(i));
        selectedRefs.add(((Vector) events.elementAt(2)).elementAt(i));
        selectedAmounts.add(((Vector) events.elementAt(3)).elementAt(i));
        importeCobrado+=((DecimalValue) ((Vector) events.elementAt(3)).elementAt(i)).getAmount();
      }

      // obtenemos las claves de las facturas que están bajo asignación
      filter=new Vector();
      // Field 3 of the document is read as a reference. Its key feeds buildMarginRecords, whose
      // elements 0 and 1 are the allocated keys and their parallel amounts.
      filter.add(new FilterCondition(this.context.getField(3)));
      distribution=com.taltetec.G4100.a.traceability.PaymentAllocator.buildMarginRecords(((ReferenceValue) DatabaseSession.getInstance().queryByAgent(this.context,
                                                                                                                       filter,
                                                                                                                       this.document).elementAt(0)).getKey());
      for (int i=0; i<((Vector) distribution.elementAt(0)).size(); i++)
      {
        allocatedKeys.add(((Vector) distribution.elementAt(0)).elementAt(i));
        allocatedAmounts.add(((Vector) distribution.elementAt(1)).elementAt(i));
      }
    }
    // si no hay ninguna factura susceptible de pagarse y es una vista de facturas
    if (!(invoices.size()>0 || !(this.context instanceof InvoiceListView)))
    {
      // en función de si hay registros en asignación, se prepara una u otra vista
      if (allocatedKeys.size()>0)
        switchMode(2);
      else
        switchMode(1);
    }
    else
    {
      // en otro caso, se muestran las facturas del reparto
      switchMode(0);
    }
    // por último, configuramos los valores propios del documento
    filter=new Vector();
    // The result comes back by position in the order of these conditions and is read that way
    // below: 0 date, 1 amount, 2 payment method, 3 day count, 4 account, 5 series, 6 display text,
    // 7 Series field 18 (default reference), 8 PaymentMethodTable field 17. Reordering conditions
    // breaks every elementAt below.
    filter.add(new FilterCondition(this.context.getField(1)));
    filter.add(new FilterCondition(this.context.getField(21)));
    filterValues=new FilterList();
    // filterValues links PaymentMethodTable to the document's field 6 list, and is shared by the
    // three PaymentMethodTable conditions.
    filterValues.addCriterion((ListField) this.context.getField(6),true);
    filter.add(new FilterCondition(PaymentMethodTable.getInstance().getField(2),
                                   filterValues));
    filter.add(new FilterCondition(PaymentMethodTable.getInstance().getField(11),
                                   filterValues));
    filter.add(new FilterCondition(this.context.getField(3)));
    filter.add(new FilterCondition(this.context.getField(0)));
    filter.add(new FilterCondition(this.context.getDisplayField()));
    filter.add(new FilterCondition(Series.getInstance().getField(18),
                                   new FilterList((ListField) this.context.getField(0),true)));
    filter.add(new FilterCondition(PaymentMethodTable.getInstance().getField(17),
                                   filterValues));
    
    records=DatabaseSession.getInstance().queryByAgent(this.context,
                                                       filter,
                                                       this.document);
    
    cobroApte=new CalendarDate(true);
    // fecha de vencimiento: fecha del documento más los días indicados
    fechaVto=((CalendarDate) records.elementAt(0)).addDays(((IntValue) records.elementAt(3)).getInteger());
    this.cashAccount=((ReferenceValue) records.elementAt(4)).getKey();
    // la serie es la del documento, salvo que haya una serie de cobros configurada por defecto
    this.series=((ReferenceValue) records.elementAt(5)).getKey();
    // A positive cached value named serie_cobros_defecto replaces the document's series. The
    // cached LongValue itself is stored, not a copy made here.
    if ((Long) ValueCache.getByName("serie_cobros_defecto").getValue()>0)
      this.series=(LongValue) ValueCache.getByName("serie_cobros_defecto");
    this.defaultRef=((ReferenceValue) records.elementAt(7)).getKey();
    // calcula el total a cobrar (importe documento - importe cobrado)
    this.totalAmount=new DecimalValue(0,((DecimalValue) records.elementAt(1)).getDecimals());
    this.totalAmount.add((DecimalValue) records.elementAt(1));
    this.totalAmount.subtract(new DecimalValue(importeCobrado,6));
    // rellena controles con datos
    ((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(0)).getControls().firstElement()).setValue((Value) records.elementAt(4));
    
    // si la cuenta tiene otra asociada, se toma ésta
    fields=new Vector();
    // Field 54 of the account's PersonaTable row is read as a possible linked account.
    fields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(54)));
    distribution=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),
                                                                     fields,
                                                                     cashAccount);
    // A positive reference there replaces both cashAccount and the displayed account, so
    // savePayment and the beneficiary lookup use the linked account.
    if (distribution != null && (Long) ((Value) distribution.elementAt(0)).getValue()>0)
    {
      // se muestra la cuenta asociada en pantalla
      cashAccount=((ReferenceValue) distribution.firstElement()).getKey();
      ((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(0)).getControls().firstElement()).setValue((Value) distribution.elementAt(0));
    }
    
    ((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(1)).getControls().firstElement()).setValue(cobroApte);
    ((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(3)).getControls().firstElement()).setValue(fechaVto);
    // crea texto con información del recibo
    ((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(4)).getControls().firstElement()).setValue(new TextValue(this.context.getCaption(1)+" "+((Value) records.elementAt(6)).asText()));

    // segunda pestaña (en primer lugar, se informa el importe pendiente)
    ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).setValue(totalAmount);
    ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(2)).getControls().firstElement()).setValue((Value) records.get(8));
    ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(3)).getControls().firstElement()).restoreValue();

    ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(1)).getControls().firstElement()).setValue((Value) ((ReferenceValue) records.elementAt(2)).getKey());
    ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(1)).getControls().firstElement()).setKeyValue(((ReferenceValue) records.elementAt(2)).getKey());
  }
  

  
  /**
   * Reparte el importe pendiente entre las facturas del listado visible
   */
  public void distribute()
  {
    // Position in the loop is the visible page order, so earlier rows are filled first.
    int       indiceAsignacion;
    LongValue key;
    
    // recorrer el listado visible buscando coincidencias con los asignados y decidir el importe del registro a crear
    for (Iterator it=invoiceList.getPageKeys().iterator();it.hasNext();)
    {
      // Each visible key takes its allocated amount if it has one, otherwise field 6 read from
      // CollectionsList.
      key=(LongValue) it.next();
      // para cada registro del listado, se busca en la lista de asignados (para tomar su importe en ese caso si lo hay)
      indiceAsignacion=allocatedKeys.indexOf(key);

      // según tengamos o no asignación, ese será el importe a tomar para el vencimiento
      DecimalValue invoiceAmount;
      if (indiceAsignacion>-1)
        invoiceAmount=(DecimalValue) allocatedAmounts.elementAt(indiceAsignacion);
      else
      {
        Vector filter=new Vector();
        filter.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
        invoiceAmount=(DecimalValue) DatabaseSession.getInstance().queryByAgent(CollectionsList.getInstance(),
                                                                                filter,
                                                                                key).elementAt(0);
      }
      
      // When the remaining amount fits in this invoice, only the remainder is assigned (skipped if
      // zero or negative) and the method ends. Example: totalAmount 150 over invoices of 100 and
      // 80. The first gets 100, leaving 50. The second gets 50 and the loop stops.
      if (this.totalAmount.getAmount()<=invoiceAmount.getAmount())
      {
        // si el resto a distribuir es menor o igual al pendiente de la factura, se asigna el resto y se termina
        if (this.totalAmount.getAmount()>0)
          com.taltetec.G4100.a.traceability.PaymentAllocator.reassignInvoice(this.document,
                                               key,
                                               this.totalAmount);
        // reload recomputes totalAmount from the database, which undoes the in-place decrements
        // made in this loop.
        reload();
        return;
      }
      
      // Otherwise the whole invoice amount is assigned and subtracted, and the loop goes on to the
      // next key.
      com.taltetec.G4100.a.traceability.PaymentAllocator.reassignInvoice(this.document,
                                           key,
                                           invoiceAmount);
      
      this.totalAmount.subtract(invoiceAmount);
    }
    
    // se recarga para mostrar la nueva alternativa como activa
    reload();
  }
  
  
  
  /**
   * Crea el cobro con los datos del formulario y lo asigna al documento
   */
  public void savePayment()
  {
    LongValue                 collectionDocument;
    Vector                    fields,
                              values,
                              filter,
                              importes,
                              distribution;
    TextValue                 beneficiary  = new TextValue("");
    ReferenceValue            paymentMethod;
    DecimalValue              amount;
    
    // importe indicado en el formulario
    amount=(DecimalValue) ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).getValue();
    // A zero amount needs confirmation. Any answer other than 0 resets the field, focuses it and
    // aborts without saving.
    if (amount.getAmount()==0)
    {
      if (Dialogs.confirmMessage(Messages.format("1QuiereContinuar",new String[]{Messages.get("atencionImporteCero")}))!=0)
      {
        ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).reset();
        ((BaseTextField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).getInput().focus();
        return;
      }
    }
    // A negative amount goes through the same confirmation; it is checked after the zero check, so
    // a value hits at most one of them.
    if (amount.getAmount()<0)
    {
      if (Dialogs.confirmMessage(Messages.format("1QuiereContinuar",new String[]{Messages.get("atencionImporteNegativo")}))!=0)
      {
        ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).reset();
        ((BaseTextField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).getInput().focus();
        return;
      }
    }
    
    // Stays true unless the amount exceeds the pending total. Later it decides, in an invoice
    // view, whether only the pending amount is assigned.
    boolean todoImporteDocumento=true;
    if (amount.getAmount()>totalAmount.getAmount())
    {
      // si el importe indicado supera el pendiente, se pregunta qué importe asignar
      WatermarkedPanel dialog=new WatermarkedPanel();
      dialog.setPanelLayout(new GridBagLayout());
      dialog.addChild(new HelpLabel(Messages.get("atencionIndicadoMenorPendiente")),
                      new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      
      RadioButtonField option1=new RadioButtonField(Messages.format("asignar1",new String[]{Messages.get("importePendienteFactura")}));
      RadioButtonField option2=new RadioButtonField(Messages.format("asignar1",new String[]{Messages.get("importeCobro")}));
      ButtonGroup group=new ButtonGroup();
      group.add(option1.getRadioButton());
      group.add(option2.getRadioButton());
      option1.setSelected(true);
      dialog.addChild(option1,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      dialog.addChild(option2,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
      
      // Cancelling resets and focuses the amount field and aborts.
      if (Dialogs.confirmPanel(dialog,Messages.get("confirmacion"))!=0)
      {
        ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).reset();
        ((BaseTextField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).getInput().focus();
        return;
      }
      
      todoImporteDocumento=option1.isSelected();
    }
    
    // obtiene los importes mínimo y máximo del medio de pago seleccionado
    filter=new Vector();
    filter.add(new FilterCondition(PaymentMethods.getInstance().getField(13)));
    filter.add(new FilterCondition(PaymentMethods.getInstance().getField(14)));
    paymentMethod=(ReferenceValue) ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(1)).getControls().firstElement()).getValue();
    importes=DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(),
                                                        filter,
                                                        paymentMethod.getKey());
    if (importes!=null)
    {
      if (amount.compareValues((Value) importes.elementAt(0))<0)
      {
        // Result 2 or -1 aborts. Result 0 replaces the amount with the minimum, both in the field
        // and in the value saved. Any other answer keeps the typed amount. Example: minimum 10.00
        // and typed 5.00 with answer 0 saves 10.00.
        int result=Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+
                                       Messages.get("importeMinimo")+": "+((Value) importes.elementAt(0)).asText()+"\n"+
                                       Messages.get("ajustarImporte"),
                                       Messages.get("confirmacion"));
        if (result==2 || result==-1)
          return;
        if (result==0)
        {
          ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).setValue((Value) importes.elementAt(0));
          amount=(DecimalValue) importes.elementAt(0);
        }
      }
      else if (amount.compareValues((Value) importes.elementAt(1))>0)
      {
        // Same handling against the maximum; only one of the two limits is checked per save.
        int result=Dialogs.confirmText(Messages.get("medioDePago")+": "+Messages.get("importeFueraDeRango")+"\n"+
                                     Messages.get("importeMaximo")+": "+((Value) importes.elementAt(1)).asText()+"\n"+
                                     Messages.get("ajustarImporte"),
                                     Messages.get("confirmacion"));
        if (result==2 || result==-1)
          return;
        if (result==0)
        {
          ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(0)).getControls().firstElement()).setValue((Value) importes.elementAt(1));
          amount=(DecimalValue) importes.elementAt(1);
        }
      }
    }
    
    // si el medio de pago lo tiene activado, se toma el texto asociado a la cuenta de cobro
    paymentMethod=(ReferenceValue) ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(1)).getControls().firstElement()).getValue();
    if (paymentMethod.getKeyLong()>0 && cashAccount.getLong()>0)
    {
      filter=new Vector();
      filter.add(new FilterCondition(PaymentMethods.getInstance().getField(10)));
      importes=DatabaseSession.getInstance().queryByAgent(PaymentMethods.getInstance(),
                                                          filter,
                                                          paymentMethod.getKey());
      if (importes!=null && importes.size()>0)
        if ((Boolean) ((Value) importes.elementAt(0)).getValue())
        {
          filter=new Vector();
          filter.add(new FilterCondition(PersonaTable.getPersonaTable().getField(30)));
          importes=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(),
                                                              filter,
                                                              cashAccount);
          
          if (importes!=null && importes.size()>0)
            beneficiary=(TextValue) importes.firstElement();
        }
    }
    
    // crear registro en listado de cobros
    fields=new Vector();
    fields.add(CollectionsList.getInstance().getField(2));
    fields.add(CollectionsList.getInstance().getField(3));
    fields.add(CollectionsList.getInstance().getField(7));
    fields.add(CollectionsList.getInstance().getField(4));
    fields.add(CollectionsList.getInstance().getField(1));
    fields.add(CollectionsList.getInstance().getField(0));
    fields.add(CollectionsList.getInstance().getField(9));
    fields.add(CollectionsList.getInstance().getField(6));
    fields.add(CollectionsList.getInstance().getField(12));
    fields.add(CollectionsList.getInstance().getField(8));
    fields.add(CollectionsList.getInstance().getField(10));
    fields.add(CollectionsList.getInstance().getField(15));
    fields.add(CollectionsList.getInstance().getField(19));
    values=new Vector();
    // Values come from tab 0 positions 1, 2, 3 and 0, tab 1 positions 1 and 3, and tab 0 position
    // 4, interleaved with series, the current connection key, amount and beneficiary to match the
    // field order above.
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(1)).getControls().firstElement()).getValue());
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(2)).getControls().firstElement()).getValue());
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(1)).getControls().firstElement()).getValue());
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(3)).getControls().firstElement()).getValue());
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(0)).getControls().firstElement()).getValue());
    values.add(series);
    values.add(Aplicacion.connectionState.getCurrentKey());
    values.add(amount);
    values.add(beneficiary);
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(3)).getControls().firstElement()).getValue());
    values.add(((BaseField) ((BasePanel) ((Vector) tabs.firstElement()).elementAt(4)).getControls().firstElement()).getValue());
    ReferenceValue referencia=(ReferenceValue) ((BaseField) ((BasePanel) ((Vector) tabs.elementAt(1)).elementAt(2)).getControls().firstElement()).getValue();
    
    // si la referencia elegida tiene un valor asociado, sustituye al predeterminado
    LongValue producto=defaultRef;
    if (!referencia.isEmpty())
    {
      filter=new Vector();
      filter.add(new FilterCondition(FinancialProductTable.instance().getField(31)));
      distribution=DatabaseSession.getInstance().queryByAgent(FinancialProductTable.instance(),
                                                              filter,
                                                              referencia.getKey());
      if (distribution!=null && !((Value) distribution.firstElement()).isEmpty())
        producto=((ReferenceValue) distribution.firstElement()).getKey();
    }
    values.add(producto);
    values.add(referencia);

    // Logging is off only around this insert and is turned back on right after. The returned key
    // identifies the new collection record and is used for the log and the assignment below.
    DatabaseSession.getInstance().setLogEnabled(false);
    collectionDocument=DatabaseSession.getInstance().firstRecord(CollectionsList.getInstance(),
                                                                 fields,
                                                                 values,
                                                                 true);
    DatabaseSession.getInstance().setLogEnabled(true);

    // guardamos información de traza
    ChangeLog logTable=new ChangeLog(CollectionsList.getInstance());
    Vector logValues=new Vector();
    logValues.add(collectionDocument);
    logValues.add(new TextValue(""));
    logValues.add(new LongValue(0));
    logValues.add(new TextValue(Messages.get("nuevaFicha")+". "+Messages.format("generadoDesde1",new String[]{context.getTitle()})));
    logValues.add(new TextValue(""));
    logValues.add(new TextValue(""));
    logValues.add(Aplicacion.connectionState.getCurrentKey());
    Vector logFields=new Vector();
    logFields.add(logTable.getField(0));
    logFields.add(logTable.getField(1));
    logFields.add(logTable.getField(2));
    logFields.add(logTable.getField(3));
    logFields.add(logTable.getField(4));
    logFields.add(logTable.getField(5));
    logFields.add(logTable.getField(6));
    DatabaseSession.getInstance().firstRecord(logTable,
                                              logFields,
                                              logValues,
                                              false);

    // en una vista de facturas, se asigna el cobro al documento (como mucho el importe pendiente, si así se ha elegido)
    if (context instanceof InvoiceListView)
    {
      // In an invoice view the new collection is assigned to the document. The amount is capped at
      // the pending total only when it exceeded it and option1 was kept. Example: pending 80 and
      // amount 100 assign 80 with option1, 100 with option2.
      if (amount.getAmount()>totalAmount.getAmount() && todoImporteDocumento)
        com.taltetec.G4100.a.traceability.PaymentAllocator.reassignInvoice(this.document,
                                             collectionDocument,
                                             this.totalAmount);
      else
        com.taltetec.G4100.a.traceability.PaymentAllocator.reassignInvoice(this.document,
                                             collectionDocument,
                                             amount);
    }
    else
    {
      // se asocia el nuevo cobro al documento
      Vector previousDocuments=new Vector();
      // Otherwise the single document and the single new collection are passed as one-element
      // vectors to link them.
      previousDocuments.add(this.document);
      Vector newDocuments=new Vector();
      newDocuments.add(collectionDocument);
      com.taltetec.G4100.a.traceability.PaymentAllocator.applyUpdates(this.context,
                                        previousDocuments,
                                        CollectionsList.getInstance(),
                                        newDocuments);
    }
    
    // se recarga para mostrar los cambios
    reload();
  }
  
  
  
  /**
   * Cambia el listado visible de documentos y marca el botón correspondiente
   * 
   * @param mode 0. facturas del reparto; 1. registros de traza; 2. facturas asignadas
   */
  public void switchMode(int mode)
  {
    // The filter is built per call with one key-set condition. Modes other than 0, 1 and 2 change
    // no list but still reach the display branch below.
    Vector filter=new Vector();
    
    switch (mode)
    {
      // The other list is removed first, so only one list occupies CENTER of chargesPanel.
      case 0: panel.chargesPanel.removeChild(paymentList.getPanel());
              panel.chargesPanel.addChild(invoiceList.getPanel(),BorderLayout.CENTER);
              
              // Mode 0 lists the distribution's invoices and selects the advance payment button.
              filter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()),invoices));
              panel.advancePaymentButton.setSelected(true);
              invoiceList.loadRecords(filter);
              break;
      case 1: panel.chargesPanel.removeChild(invoiceList.getPanel());
              panel.chargesPanel.addChild(paymentList.getPanel(),BorderLayout.CENTER);
              
              // Mode 1 lists trace rows whose keys are in selectedKeys.
              filter.add(new FilterNode(new FilterCondition(SalesInvoiceCollectionTrace.getInstance().getKeyField()),selectedKeys));
              
              panel.assignedButton.setSelected(true);
              paymentList.loadRecords(filter);
              break;
      case 2: panel.chargesPanel.removeChild(paymentList.getPanel());
              panel.chargesPanel.addChild(invoiceList.getPanel(),BorderLayout.CENTER);
              
              // Mode 2 reuses invoiceList but filters it to allocatedKeys.
              filter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()),allocatedKeys));
              
              panel.unassignedButton.setSelected(true);
              invoiceList.loadRecords(filter);
              break;
    }
    // Only mode 1 hides the assign button and the amount label; every other value shows them.
    if (mode==1)
    {
      // en la vista de traza no se puede asignar ni se muestra el importe
      panel.assignButton.setDisplayed(false);
      panel.amountLabel.setDisplayed(false);
    }
    else
    {
      panel.assignButton.setDisplayed(true);
      panel.amountLabel.setDisplayed(true);
    }
  }

  
  
  /**
   * Genera el panel con la vista de cobros
   * 
   * @return Panel con la vista de cobros
   */
  public WatermarkedPanel buildView()
  {
    // A new PendingNoticeView wraps this allocator's panel in a ScrollPanel on each call.
    WatermarkedPanel viewPanel=new PendingNoticeView(this);
    viewPanel.setPanelLayout(new BorderLayout());
    viewPanel.addChild(new ScrollPanel(this.panel),BorderLayout.CENTER);
    
    return viewPanel;
  }

  /** The collection form's window content, as the desktop opens it (CollectionForm in the menus). */
  public WatermarkedPanel getPanel()
  {
    // Delegates to buildView, so each call returns a new wrapper around the same panel.
    return buildView();
  }
}
