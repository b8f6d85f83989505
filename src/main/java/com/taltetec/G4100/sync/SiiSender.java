/*
 * Builds SII registration, query and cancellation SOAP requests from stored invoice data and sends
 * them through the generated JAX-WS ports, each authenticated by configureSslSocketFactory with
 * the default client certificate. The four send methods share one path: select invoice rows and
 * their VAT lines by key, fill one register entry per invoice, submit the batch, match accepted
 * reply lines back to rows, write the returned CSV, timestamp and production flag into those rows,
 * and show a summary dialog. The query methods fetch one month of registered invoices and flatten
 * each record into a Vector of values. The cancel methods send removals built from parallel
 * vectors and report only overall success. No fields are kept; each call works on its own locals
 * plus the database session, cached settings and certificate store reached through singletons.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.core.validation.TaxIdValidator;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRConsultaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRFiltroEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.consultalr.LRFiltroRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RegistroRespuestaConsultaEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestaconsultalr.RegistroRespuestaConsultaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.EstadoEnvioType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaLRFRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.respuestasuministro.RespuestaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas.SiiSOAP;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactemitidas.SiiService;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraConsultaSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSiiBaja;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CausaExencionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ClaveTipoComunicacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ClaveTipoFacturaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ContraparteConsultaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CountryType2;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DesgloseFacturaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleExentaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVAEmitidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVARecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaConsulta1Type;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaBCType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaNombreBCType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDOtroType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaESType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaUnicaESType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.SujetaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoOperacionSujetaNoExentaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoSinDesgloseType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.BajaLRFacturasRecibidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRBajaExpedidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRBajaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRFacturasRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRfacturasEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasRecibidas;

import jakarta.xml.ws.BindingProvider;

import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

/**
 * Has no fields; every member is static and rebuilds its filters, requests and ports on each call,
 * so no call depends on state left by another.
 */
public class SiiSender
{

  /**
   * Registers the issued invoices whose keys are in invoices as one SuministroLRFacturasEmitidas
   * batch. It reads the invoice rows and their VAT lines, builds one LRfacturasEmitidasType per
   * row, sends the batch to the test port when test is true and to the production port otherwise,
   * then stores the reply's CSV and timestamp on each accepted invoice and shows a per-line
   * summary. An empty selection fails at firstElement before anything is sent, and that exception
   * is not caught here.
   */
  public static void sendIssuedInvoices(Vector invoices, boolean test)
  {
    // list, seriesFilter and personFilter are passed with the columns read from CompanyEntity,
    // Series and PersonaTable, while columns of the invoice view itself are added without one.
    // seriesFilter holds list's criterion plus Series field 0, and personFilter holds invoice view
    // field 3.
    FilterList list = new FilterList();
    list.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(0), true);
    
    FilterList seriesFilter = list.copy();
    seriesFilter.addCriterion((ListField)Series.getInstance().getItem(0), true);
    
    FilterList personFilter = new FilterList();
    personFilter.addCriterion((ListField)InvoiceListView.getInvoiceView().getItem(3), true);
    
    // The add order fixes the index of each value in the returned rows, and the loop reads them by
    // index: 0 and 1 the holder name and tax id, 2 the invoice date, 3 the series text, 4 the
    // number, 5 the key, 7 and 8 the counterparty name and its fallback, 9 the counterparty id, 10
    // to 12 and 14 to 16 the inputs to CodeDefaults, 13 the country reference, 17 the description.
    // Inserting or reordering a column shifts every later index.
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), seriesFilter));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), seriesFilter));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)));
    columns.add(new FilterCondition(Series.getInstance().getItem(1), list));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getDetailField()));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField(), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12), personFilter));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(71)));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(72)));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(78)));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(6), personFilter));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(74)));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(73)));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(113), personFilter));
    columns.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(91)));
    
    Vector filter = new Vector();
    // The single filter node restricts the view's key field to the keys in invoices, so a key that
    // matches no row simply produces no entry; the line query below applies the same key list to
    // breakdown field 0.
    filter.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getKeyField()), invoices));
    
    // Each element of invoiceData is a Vector of Value objects in column order, and this order is
    // also the order of the entries in the request.
    Vector invoiceData = DatabaseSession.getInstance().selectRows((Section)InvoiceListView.getInvoiceView(), columns, filter);
    
    columns = new Vector();
    
    // Breakdown rows are read by index too: 0 goes to TipoImpositivo, 1 to BaseImponible, 2 to
    // CuotaRepercutida, 3 and 4 to the recargo rate and amount, and 5 is the key of the invoice
    // the line belongs to, which is how lines are paired with invoices in the loop.
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(1)));
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(2)));
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(3)));
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(4)));
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(5)));
    columns.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(0)));
    
    filter = new Vector();
    
    filter.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getItem(0)), invoices));
    
    // ivaData holds the lines of every selected invoice together; each invoice in the loop scans
    // the whole list and keeps the lines whose position 5 equals its key, so the work grows with
    // invoices times lines.
    Vector ivaData = DatabaseSession.getInstance().selectRows(SalesInvoiceBreakdownDef.getInstance(), columns, filter);
    
    SuministroLRFacturasEmitidas request = new SuministroLRFacturasEmitidas();
    
    request.setCabecera(new CabeceraSii());
    
    // The header is built once per batch with version "1.1", communication type A_0 and a holder
    // taken from positions 0 and 1 of the first row only, so every invoice in one call is reported
    // under that company.
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)((Vector)invoiceData.firstElement()).elementAt(0)).asText());
    // Every tax id placed in a request by the send methods goes through
    // TaxIdValidator.stripSeparators, and the reply matching in the received-invoice methods
    // compares ids in that same stripped form.
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)((Vector)invoiceData.firstElement()).elementAt(1)).asText()));
    request.getCabecera().setTipoComunicacion(ClaveTipoComunicacionType.A_0);
    
    HashMap fixes = new HashMap();
    
    for (Object invoiceObj : invoiceData)
    {
      Vector invoice = (Vector)invoiceObj;
      
      // The CodeDefaults results are the small integer codes the switches below expect:
      // tipoFactura picks the invoice type, operacion the regime key and the foreign branch, pais
      // the IDOtro type, and causaExencion and opSujetaNoExenta the exempt and non-exempt
      // subtypes.
      int tipoFactura = CodeDefaults.resolveCodeByType(0, ((Long)((Value)invoice.get(10)).getValue()).intValue(), ((Value)invoice.get(9)).asText());
      
      int operacion = CodeDefaults.resolveRegimeCode(0, ((Long)((Value)invoice.get(11)).getValue()).intValue(), ((Long)((Value)invoice.get(12)).getValue()).intValue());
      
      int pais = CodeDefaults.defaultToFive(0, ((Long)((Value)invoice.get(16)).getValue()).intValue());
      
      // When noCounterPart is true the Contraparte block is left out entirely; the flag also feeds
      // the causaExencion computation that follows.
      boolean noCounterPart = CodeDefaults.isCodeTwoFourNine(0, tipoFactura);
      
      int causaExencion = CodeDefaults.resolveCodeWithFlag(0, ((Long)((Value)invoice.get(14)).getValue()).intValue(), noCounterPart, operacion);
      
      int opSujetaNoExenta = CodeDefaults.clampCodeToOne(0, ((Long)((Value)invoice.get(15)).getValue()).intValue());
      
      // foreign selects how the counterparty is identified: an IDOtro block with country and id
      // type when true, a plain NIF otherwise.
      boolean foreign = CodeDefaults.isCodeTwo(0, operacion);
      
      // The issued number is the trimmed series, a dash only when the series is not empty, then
      // the number text: series "A" and number "17" give "A-17", while an empty series gives "17".
      // The reply matching after the call rebuilds the string the same way, so both places must
      // change together.
      String invoiceNumber = ((Value)invoice.elementAt(3)).asText().trim();
      if (!invoiceNumber.isEmpty()) invoiceNumber = invoiceNumber + "-";
      invoiceNumber = invoiceNumber + ((Value)invoice.elementAt(4)).asText();
      
      // key is the invoice's primary key; it links VAT lines to this invoice, and the LongValue at
      // the same position is what gets recorded as accepted after the reply.
      long key = ((Long)((Value)invoice.elementAt(5)).getValue()).longValue();
      
      LRfacturasEmitidasType entry = new LRfacturasEmitidasType();
      
      // The period uses the invoice date at position 2: the year is left-padded with zeros to four
      // digits and the month to two, so month 3 becomes "03".
      entry.setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      entry.getPeriodoLiquidacion().setEjercicio(TextUtils.padLeft(String.valueOf(((CalendarDate)invoice.elementAt(2)).getYear()), '0', 4));
      entry.getPeriodoLiquidacion().setPeriodo(TextUtils.padLeft(String.valueOf(((CalendarDate)invoice.elementAt(2)).getMonth()), '0', 2));
      entry.setIDFactura(new IDFacturaExpedidaType());
      entry.getIDFactura().setIDEmisorFactura(new IDFacturaExpedidaType.IDEmisorFactura());
      // The issuer of an issued invoice is the company itself, so its NIF comes from position 1 of
      // the row rather than from the counterparty columns.
      entry.getIDFactura().getIDEmisorFactura().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(1)).asText()));
      entry.getIDFactura().setNumSerieFacturaEmisor(invoiceNumber);
      // The issue date is sent as the text CalendarDate.asText returns for position 2, with no
      // reformatting here.
      entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(2)).asText());
      entry.setFacturaExpedida(new FacturaExpedidaType());
      
      ClaveTipoFacturaType tipo;
      
      // Codes 1 to 4 map to F1 to F4, 5 to 9 map to R1 to R5, and 10 maps to AJ; any other value,
      // including 0 or a negative code, falls back to F1. For instance tipoFactura 6 yields R2.
      switch (tipoFactura)
      {
      case 1: 
        tipo = ClaveTipoFacturaType.F_1;
        break;
      case 2: 
        tipo = ClaveTipoFacturaType.F_2;
        break;
      case 3: 
        tipo = ClaveTipoFacturaType.F_3;
        break;
      case 4: 
        tipo = ClaveTipoFacturaType.F_4;
        break;
      case 5: 
        tipo = ClaveTipoFacturaType.R_1;
        break;
      case 6: 
        tipo = ClaveTipoFacturaType.R_2;
        break;
      case 7: 
        tipo = ClaveTipoFacturaType.R_3;
        break;
      case 8: 
        tipo = ClaveTipoFacturaType.R_4;
        break;
      case 9: 
        tipo = ClaveTipoFacturaType.R_5;
        break;
      case 10: 
        tipo = ClaveTipoFacturaType.AJ;
        break;
      
      default: 
        tipo = ClaveTipoFacturaType.F_1;
      }
      
      entry.getFacturaExpedida().setTipoFactura(tipo);
      
      // Each rectifying type R1 to R5 is marked with TipoRectificativa "I"; F types and AJ get no
      // such element.
      if ((tipo.equals(ClaveTipoFacturaType.R_1)) || (tipo.equals(ClaveTipoFacturaType.R_2)) || (tipo.equals(ClaveTipoFacturaType.R_3)) || (tipo.equals(ClaveTipoFacturaType.R_4)) || (tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaExpedida().setTipoRectificativa("I");
      }
      
      if (!noCounterPart)
      {
        entry.getFacturaExpedida().setContraparte(new PersonaFisicaJuridicaType());
        
        // The name at position 7 is used when it has non-blank text; otherwise position 8 is sent
        // as is.
        if (!((Value)invoice.elementAt(7)).asText().trim().isEmpty())
        {
          entry.getFacturaExpedida().getContraparte().setNombreRazon(((Value)invoice.elementAt(7)).asText());
        } else {
          entry.getFacturaExpedida().getContraparte().setNombreRazon(((Value)invoice.elementAt(8)).asText());
        }
        
        if (foreign)
        {
          // Country defaults to "ES" when the reference at position 13 matches no registered
          // plugin; otherwise the plugin title is used as the country code.
          String country = "ES";
          
          PluginInfo plugin = CountryRegistry.findByNumericCode(((ReferenceValue)invoice.elementAt(13)).getReferenceId().longValue());
          
          if (plugin != null) { country = plugin.title;
          }
          entry.getFacturaExpedida().getContraparte().setIDOtro(new IDOtroType());
          entry.getFacturaExpedida().getContraparte().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
          // CountryType2.valueOf throws IllegalArgumentException when the title is not one of its
          // constants; this runs before the try block, so such a row aborts the whole method
          // before any request is sent.
          entry.getFacturaExpedida().getContraparte().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
          // The id type is pais plus one, zero-padded to two digits, so pais 5 gives "06" and pais
          // 1 gives "02".
          entry.getFacturaExpedida().getContraparte().getIDOtro().setIDType(TextUtils.padLeft(String.valueOf(pais + 1), '0', 2));
        }
        else
        {
          entry.getFacturaExpedida().getContraparte().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        }
      }
      
      // The regime key is operacion zero-padded to two digits, so operacion 1 becomes "01" and 9
      // becomes "09".
      entry.getFacturaExpedida().setClaveRegimenEspecialOTrascendencia(TextUtils.padLeft(String.valueOf(operacion), '0', 2));
      
      // Description falls back in three steps: the invoice's own text at position 17, then the
      // cached setting descripcion_operacion_ventas, then the localized venta message; each
      // candidate is trimmed before the emptiness test.
      String description = ((Value)invoice.get(17)).asText().trim();
      if (description.isEmpty()) description = ValueCache.getByName("descripcion_operacion_ventas").asText().trim();
      if (description.isEmpty()) description = Messages.get("venta");
      entry.getFacturaExpedida().setDescripcionOperacion(description);
      // Each invoice is sent without a per-operation breakdown: a TipoSinDesgloseType with an
      // empty SujetaType, which the loops below fill with an exempt part, a non-exempt part, or
      // both.
      entry.getFacturaExpedida().setTipoDesglose(new FacturaExpedidaType.TipoDesglose());
      entry.getFacturaExpedida().getTipoDesglose().setDesgloseFactura(new TipoSinDesgloseType());
      entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().setSujeta(new SujetaType());
      
      // matched records that at least one VAT line belongs to this invoice; noExenta records that
      // at least one of those lines is not exempt. Together they decide whether the NoExenta block
      // below is built.
      boolean matched = false;
      boolean noExenta = false;
      
      for (Object ivaObj : ivaData)
      {
        Vector iva = (Vector)ivaObj;
        
        // Only lines whose position 5 equals this invoice's key are considered; lines of other
        // invoices in the same batch are skipped.
        if (((Long)((Value)iva.elementAt(5)).getValue()).longValue() == key)
        {
          // a zero rate with a non-zero base is an exempt line
          if ((((Long)((Value)iva.elementAt(0)).getValue()).longValue() == 0L) && (((Long)((Value)iva.elementAt(1)).getValue()).longValue() != 0L))
          {
            CausaExencionType ce;
            
            // causaExencion values 1 to 6 map to E1 to E6 and anything else falls back to E1.
            switch (causaExencion)
            {
            case 1: 
              ce = CausaExencionType.E_1;
              break;
            case 2: 
              ce = CausaExencionType.E_2;
              break;
            case 3: 
              ce = CausaExencionType.E_3;
              break;
            case 4: 
              ce = CausaExencionType.E_4;
              break;
            case 5: 
              ce = CausaExencionType.E_5;
              break;
            case 6: 
              ce = CausaExencionType.E_6;
              break;
            
            default: 
              ce = CausaExencionType.E_1;
            }
            
            // The Exenta block is created and its first DetalleExenta gets this line's base from
            // position 1 together with the chosen cause.
            entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().setExenta(new SujetaType.Exenta());
            entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getExenta().getDetalleExenta().add(new DetalleExentaType());
            entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getExenta().getDetalleExenta().get(0).setBaseImponible(((Value)iva.elementAt(1)).asText());
            entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getExenta().getDetalleExenta().get(0).setCausaExencion(ce);
          }
          else
          {
            // A line with a non-zero rate, or with a zero base, counts as non-exempt and is
            // reported in the second pass instead.
            noExenta = true;
          }
          matched = true;
        }
      }
      
      // NoExenta is built when the invoice has no lines at all or has at least one non-exempt
      // line. Example: one line with a non-zero rate and one with rate 0 and base 50 set both
      // flags, so the request carries an Exenta part with base 50 and a NoExenta part with the
      // taxed line; a single line with rate 0 and base 50 produces only the Exenta part.
      if ((!matched) || (noExenta))
      {
        entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().setNoExenta(new SujetaType.NoExenta());
        
        TipoOperacionSujetaNoExentaType op;
        
        // opSujetaNoExenta values 1 to 3 map to S1 to S3; any other value falls back to S1.
        switch (opSujetaNoExenta)
        {
        case 1: 
          op = TipoOperacionSujetaNoExentaType.S_1;
          break;
        case 2: 
          op = TipoOperacionSujetaNoExentaType.S_2;
          break;
        case 3: 
          op = TipoOperacionSujetaNoExentaType.S_3;
          break;
        
        default: 
          op = TipoOperacionSujetaNoExentaType.S_1;
        }
        
        entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getNoExenta().setTipoNoExenta(op);
        entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getNoExenta().setDesgloseIVA(new SujetaType.NoExenta.DesgloseIVA());
        
        for (Object ivaX : ivaData)
        {
          Vector iva = (Vector)ivaX;
          
          if (((Long)((Value)iva.elementAt(5)).getValue()).longValue() == key)
          {
            // This test is the exact negation of the exempt test in the first pass, so each line
            // of the invoice lands in exactly one of the two blocks.
            if ((((Long)((Value)iva.elementAt(0)).getValue()).longValue() != 0L) || (((Long)((Value)iva.elementAt(1)).getValue()).longValue() == 0L))
            {
              DetalleIVAEmitidaType det = new DetalleIVAEmitidaType();
              
              det.setTipoImpositivo(((Value)iva.elementAt(0)).asText());
              det.setBaseImponible(((Value)iva.elementAt(1)).asText());
              det.setCuotaRepercutida(((Value)iva.elementAt(2)).asText());
              
              // The recargo rate and amount from positions 3 and 4 are added only when the recargo
              // rate is non-zero; otherwise both elements are left out.
              if (((Long)((Value)iva.elementAt(3)).getValue()).longValue() != 0L)
              {
                det.setTipoRecargoEquivalencia(((Value)iva.elementAt(3)).asText());
                det.setCuotaRecargoEquivalencia(((Value)iva.elementAt(4)).asText());
              }
              entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getNoExenta().getDesgloseIVA().getDetalleIVA().add(det);
            }
          }
        }
        // An invoice with no VAT lines still needs a DetalleIVA entry, so one line of "0.00"
        // values is added; when matched is true the real lines added above are used instead.
        if (!matched)
        {
          DetalleIVAEmitidaType det = new DetalleIVAEmitidaType();
          
          det.setTipoImpositivo("0.00");
          det.setBaseImponible("0.00");
          det.setCuotaRepercutida("0.00");
          
          entry.getFacturaExpedida().getTipoDesglose().getDesgloseFactura().getSujeta().getNoExenta().getDesgloseIVA().getDetalleIVA().add(det);
        }
      }
      
      // Entries are appended in row order, one per selected invoice, and all of them are built
      // before the call is made.
      request.getRegistroLRFacturasEmitidas().add(entry);
    }
    
    // Only the port call and the database updates after it run inside this try; an exception there
    // is printed and shown as an error dialog, with each ". " in the message turned into a line
    // break. Updates already made before a failure are not undone here.
    try
    {
      SiiService service = new SiiService();
      SiiSOAP suministro;
      // test picks the Pruebas port; the flag is also written back below as its negation, so
      // records sent to the test port are stored with false.
      if (test) { suministro = service.getSuministroFactEmitidasPruebas();
      } else {
        suministro = service.getSuministroFactEmitidas();
      }
      // When there is no default certificate alias or the SSL setup fails,
      // configureSslSocketFactory returns false and the method ends silently: nothing is sent,
      // nothing is written and no dialog appears.
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        RespuestaLRFEmitidasType response = suministro.suministroLRFacturasEmitidas(request);
        
        StringBuilder str = new StringBuilder();
        
        Vector correct = new Vector();
        
        // Each reply line adds one text line to the summary: the number as echoed by the service,
        // a colon, the record state and, for any state other than "Correcto", the service's error
        // description.
        for (RespuestaExpedidaType rep : response.getRespuestaLinea())
        {
          str.append(rep.getIDFactura().getNumSerieFacturaEmisor());
          str.append(": ");
          str.append(rep.getEstadoRegistro().value());
          
          // Accepted lines are matched back to rows by rebuilding each row's number and comparing
          // it with the echoed number; only the number is compared and the first matching row
          // wins, so two selected rows with the same number record only the first key.
          if (rep.getEstadoRegistro().value().equals("Correcto")) {
            for (Object invoiceObj : invoiceData)
            {
              Vector invoice = (Vector)invoiceObj;
              
              String invoiceNumber = ((Value)invoice.elementAt(3)).asText().trim();
              if (!invoiceNumber.isEmpty()) invoiceNumber = invoiceNumber + "-";
              invoiceNumber = invoiceNumber + ((Value)invoice.elementAt(4)).asText();
              
              if (invoiceNumber.equals(rep.getIDFactura().getNumSerieFacturaEmisor()))
              {
                correct.add((LongValue)invoice.elementAt(5));
                break;
              }
              
            }
          } else {
            str.append(" ");
            str.append(rep.getDescripcionErrorRegistro());
          }
          str.append("\n");
        }
        
        // Rows are written only when at least one line was accepted; the CSV and timestamp belong
        // to the whole submission, so every accepted row in the batch receives the same two
        // values.
        if (!correct.isEmpty())
        {
          String timestamp = response.getDatosPresentacion().getTimestampPresentacion();
          String csv = response.getCSV();
          
          // The three columns receive, in order, the reply CSV, the submission timestamp and the
          // production flag; updateColumns2 adds the invoice-type column so that the four-value
          // list used for keys found in fixes lines up with it.
          Vector updateColumns = new Vector();
          updateColumns.add(InvoiceListView.getInvoiceView().getItem(69));
          updateColumns.add(InvoiceListView.getInvoiceView().getItem(70));
          updateColumns.add(InvoiceListView.getInvoiceView().getItem(90));
          
          Vector updateColumns2 = (Vector)updateColumns.clone();
          updateColumns2.add(InvoiceListView.getInvoiceView().getItem(71));
          
          Vector values = new Vector();
          values.add(new TextValue(csv));
          // Only the first 16 characters of the timestamp reach DateTime; a shorter string makes
          // substring throw, which the catch turns into an error dialog before any row has been
          // written.
          values.add(new DateTime(timestamp.substring(0, 16)));
          values.add(new BooleanValue(!test));
          
          // Each accepted key gets its own updateRecord call; if one fails, the keys before it
          // stay updated and the rest are skipped by the exception.
          for (LongValue key : (Vector<LongValue>)correct) {
            if (fixes.containsKey(key.getLong()))
            {
              Vector values2 = (Vector)values.clone();
              values2.add(new LongValue(((Integer)fixes.get(key.getLong())).intValue()));
              
              DatabaseSession.getInstance().updateRecord(InvoiceListView.getInvoiceView(), key, updateColumns2, values2);
            }
            else {
              DatabaseSession.getInstance().updateRecord(InvoiceListView.getInvoiceView(), key, updateColumns, values);
            }
          }
        }
        
        // The summary dialog comes after the updates, so it is shown only when the call and every
        // update succeeded.
        Dialogs.showInfo(str.toString());
      }
    }
    catch (Exception ex)
    {
      // The full trace goes to standard error while the dialog shows only the message text.
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
  }
  
  /**
   * Registers the purchase invoices whose keys are in invoices as a SuministroLRFacturasRecibidas
   * batch, with the same select, build, send, match and update sequence as the issued path. It
   * differs in how the period date, invoice type, regime key and issuer are chosen, and an invoice
   * with no stored type gets one deduced from its lines, written back after acceptance. An empty
   * selection also fails at firstElement, outside the try.
   */
  public static void sendReceivedInvoices(Vector invoices, boolean test) {
    // The cached setting sii_fecha_periodo chooses the period date: when it is 2 the period comes
    // from position 10, falling back to position 2 when that date is empty; any other value uses
    // position 2. The value is cast to Long, so the setting must hold a long.
    int singlePeriod = ((Long)ValueCache.getByName("sii_fecha_periodo").getValue()).intValue();
    
    FilterList list = new FilterList();
    list.addCriterion((ListField)PurchaseInvoice.getInstance().getItem(0), true);
    
    FilterList seriesFilter = list.copy();
    seriesFilter.addCriterion((ListField)Series.getInstance().getItem(0), true);
    
    FilterList personFilter = new FilterList();
    personFilter.addCriterion((ListField)PurchaseInvoice.getInstance().getItem(3), true);
    // personFilter carries a second criterion, ProveedorTable field 1, after purchase invoice
    // field 3.
    personFilter.addCriterion((ListField)ProveedorTable.getInstance().getItem(1), true);
    
    // Row positions for the loop: 0 and 1 holder name and tax id, 2 invoice date, 3 series text, 4
    // number, 5 key, 7 and 8 counterparty name and fallback, 9 supplier id, 10 alternative period
    // date and FechaRegContable, 11 CuotaDeducible, 12 stored type code, 13 regime code, 14
    // supplier's own number, 15 a code that selects foreign identification and some regime keys,
    // 16 issue date, 17 operation date, 18 country reference, 19 description.
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), seriesFilter));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), seriesFilter));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(1)));
    columns.add(new FilterCondition(Series.getInstance().getItem(1), list));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getDetailField()));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField(), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12), personFilter));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(46)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(20)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(47)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(48)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(9)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(53)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(49)));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(50)));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(6), personFilter));
    columns.add(new FilterCondition(PurchaseInvoice.getInstance().getItem(58)));
    
    Vector filter = new Vector();
    filter.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getKeyField()), invoices));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRows((Section)PurchaseInvoice.getInstance(), columns, filter);
    
    // Purchase VAT lines use the same positions as sales lines: 0 rate, 1 base, 2 tax amount, 3
    // and 4 recargo rate and amount, 5 invoice key.
    columns = new Vector();
    
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(1)));
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(2)));
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(3)));
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(4)));
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(5)));
    columns.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(0)));
    
    filter = new Vector();
    
    filter.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().getItem(0)), invoices));
    
    Vector ivaData = DatabaseSession.getInstance().selectRows(PurchaseInvoiceBreakdownDef.getInstance(), columns, filter);
    
    SuministroLRFacturasRecibidas request = new SuministroLRFacturasRecibidas();
    
    request.setCabecera(new CabeceraSii());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)((Vector)invoiceData.firstElement()).elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)((Vector)invoiceData.firstElement()).elementAt(1)).asText()));
    request.getCabecera().setTipoComunicacion(ClaveTipoComunicacionType.A_0);
    
    // invoice types deduced from the sign of the base, stored back after a correct submission
    HashMap fixes = new HashMap();
    
    for (Object invoiceObj : invoiceData)
    {
      Vector invoice = (Vector)invoiceObj;
      
      // Country is looked up from position 18 and defaults to "ES"; it is only used when position
      // 15 is 6 or 10, but the lookup runs for every row.
      String country = "ES";
      PluginInfo plugin = CountryRegistry.findByNumericCode(((ReferenceValue)invoice.elementAt(18)).getReferenceId().longValue());
      if (plugin != null) { country = plugin.title;
      }
      // Example: with the setting at 2 and position 10 empty, the period takes its year and month
      // from position 2.
      CalendarDate date = singlePeriod == 2 ? (CalendarDate)invoice.elementAt(10) : (CalendarDate)invoice.elementAt(2);
      
      if ((singlePeriod == 2) && (date.isEmptyValue())) {
        date = (CalendarDate)invoice.elementAt(2);
      }
      
      // invoices of the first half of 2017 are registered with key 14
      boolean half = (((CalendarDate)invoice.elementAt(2)).getYear() == 2017) && (((CalendarDate)invoice.elementAt(2)).getMonth() < 7);
      
      // The supplier's own number at position 14 is sent when present; otherwise one is built as
      // "C", the trimmed series, a dash and the internal number, such as "CB-5" for series "B" and
      // number 5. The reply matching rebuilds it with the same rule; the expense and financial
      // paths use "G" and "F".
      String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
      if (invoiceNumber.isEmpty())
      {
        invoiceNumber = "C" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
      }
      
      long key = ((Long)((Value)invoice.elementAt(5)).getValue()).longValue();
      
      LRFacturasRecibidasType entry = new LRFacturasRecibidasType();
      
      entry.setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      entry.getPeriodoLiquidacion().setEjercicio(TextUtils.padLeft(String.valueOf(date.getYear()), '0', 4));
      entry.getPeriodoLiquidacion().setPeriodo(TextUtils.padLeft(String.valueOf(date.getMonth()), '0', 2));
      entry.setIDFactura(new IDFacturaRecibidaType());
      entry.getIDFactura().setIDEmisorFactura(new IDFacturaRecibidaType.IDEmisorFactura());
      
      // Position 15 equal to 6 or 10 switches the issuer to an IDOtro block with the looked-up
      // country and id type "06"; every other value sends the stripped id as a NIF. The same test
      // chooses the counterparty form further down.
      if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
      {
        entry.getIDFactura().getIDEmisorFactura().setIDOtro(new IDOtroType());
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setIDType("06");
      }
      else {
        entry.getIDFactura().getIDEmisorFactura().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
      }
      
      entry.getIDFactura().setNumSerieFacturaEmisor(invoiceNumber);
      
      // The issue date is position 16 when it holds a value and the invoice date at position 2
      // otherwise.
      if (!((Value)invoice.elementAt(16)).isEmptyValue()) {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(16)).asText());
      } else {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(2)).asText());
      }
      
      entry.setFacturaRecibida(new FacturaRecibidaType());
      
      ClaveTipoFacturaType tipo;
      
      // A stored type code above zero is mapped directly: 1 to 6 give F1 to F6, 7 to 11 give R1 to
      // R5, and any larger code gives F1. This numbering differs from the issued path, where R1
      // starts at 5.
      if (((Long)((Value)invoice.elementAt(12)).getValue()).longValue() > 0L)
      {
        switch (((Long)((Value)invoice.elementAt(12)).getValue()).intValue())
        {
        case 1: 
          tipo = ClaveTipoFacturaType.F_1;
          break;
        case 2: 
          tipo = ClaveTipoFacturaType.F_2;
          break;
        case 3: 
          tipo = ClaveTipoFacturaType.F_3;
          break;
        case 4: 
          tipo = ClaveTipoFacturaType.F_4;
          break;
        case 5: 
          tipo = ClaveTipoFacturaType.F_5;
          break;
        case 6: 
          tipo = ClaveTipoFacturaType.F_6;
          break;
        case 7: 
          tipo = ClaveTipoFacturaType.R_1;
          break;
        case 8: 
          tipo = ClaveTipoFacturaType.R_2;
          break;
        case 9: 
          tipo = ClaveTipoFacturaType.R_3;
          break;
        case 10: 
          tipo = ClaveTipoFacturaType.R_4;
          break;
        case 11: 
          tipo = ClaveTipoFacturaType.R_5;
          break;
        default: 
          tipo = ClaveTipoFacturaType.F_1;
        }
      }
      else {
        // With no stored code, the type comes from the sign of the summed bases of this invoice's
        // lines: a negative total gives R4 and code 10, anything else, including no lines at all,
        // gives F1 and code 1. Example: bases 100 and -150 sum to -50, so R4.
        long totalBase = 0L;
        
        for (Object ivaObj : ivaData)
        {
          Vector ivaData1 = (Vector)ivaObj;
          
          if (((Long)((Value)ivaData1.elementAt(5)).getValue()).longValue() == key)
          {
            totalBase += ((Long)((Value)ivaData1.elementAt(1)).getValue()).longValue();
          }
        }
        
        if (totalBase < 0L)
        {
          // 10 and 1 are the codes the switch above maps back to R4 and F1, so once written back,
          // the next submission of this invoice takes the stored-code path and gets the same type.
          fixes.put(Long.valueOf(key), 10);
          tipo = ClaveTipoFacturaType.R_4;
        }
        else
        {
          fixes.put(Long.valueOf(key), 1);
          tipo = ClaveTipoFacturaType.F_1;
        }
      }
      
      entry.getFacturaRecibida().setTipoFactura(tipo);
      
      if ((tipo.equals(ClaveTipoFacturaType.R_1)) || (tipo.equals(ClaveTipoFacturaType.R_2)) || (tipo.equals(ClaveTipoFacturaType.R_3)) || (tipo.equals(ClaveTipoFacturaType.R_4)) || (tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setTipoRectificativa("I");
      }
      
      // F2, F4 and R5 are sent without a Contraparte; every other type gets the name from position
      // 7, or 8 when 7 is blank, and the id in the same foreign or NIF form chosen for the issuer.
      if ((!tipo.equals(ClaveTipoFacturaType.F_2)) && (!tipo.equals(ClaveTipoFacturaType.F_4)) && (!tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setContraparte(new PersonaFisicaJuridicaType());
        
        if (!((Value)invoice.elementAt(7)).asText().trim().isEmpty())
        {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(7)).asText());
        } else {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(8)).asText());
        }
        if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
        {
          entry.getFacturaRecibida().getContraparte().setIDOtro(new IDOtroType());
          entry.getFacturaRecibida().getContraparte().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setIDType("06");
        }
        else {
          entry.getFacturaRecibida().getContraparte().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        }
      }
      
      // This branch skips both the regime mapping and the description fallbacks; the same flag
      // later replaces FechaRegContable and CuotaDeducible.
      if (half)
      {
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia("14");
        entry.getFacturaRecibida().setDescripcionOperacion("Registro del Primer semestre");
      }
      else {
        // The regime key starts at "01". A positive code at position 13 wins: below 10 it is
        // padded as is, so 3 gives "03"; from 10 up two is added, so 10 gives "12". Otherwise
        // position 15 decides: 6 gives "09", 13 gives "04", 14 gives "05", and any other value
        // keeps "01".
        String type = "01";
        if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() > 0L)
        {
          if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() < 10L)
          {
            type = TextUtils.padLeft(String.valueOf(((Value)invoice.elementAt(13)).getValue()), '0', 2);
          } else {
            type = TextUtils.padLeft(String.valueOf(((Long)((Value)invoice.elementAt(13)).getValue()).longValue() + 2L), '0', 2);
          }
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) { type = "09";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 13L) { type = "04";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 14L) type = "05";
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia(type);
        
        // Description falls back from position 19 to the cached setting
        // descripcion_operacion_compras and then to the compra message, each trimmed before the
        // test.
        String description = ((Value)invoice.get(19)).asText().trim();
        if (description.isEmpty()) description = ValueCache.getByName("descripcion_operacion_compras").asText().trim();
        if (description.isEmpty()) description = Messages.get("compra");
        entry.getFacturaRecibida().setDescripcionOperacion(description);
      }
      
      entry.getFacturaRecibida().setDesgloseFactura(new DesgloseFacturaRecibidasType());
      entry.getFacturaRecibida().getDesgloseFactura().setDesgloseIVA(new DesgloseFacturaRecibidasType.DesgloseIVA());
      
      boolean found = false;
      
      // Every line of this invoice becomes one DetalleIVA entry with its base, plus the recargo
      // rate and amount when the recargo rate is non-zero.
      for (Object ivaObj : ivaData)
      {
        Vector ivaData1 = (Vector)ivaObj;
        
        if (((Long)((Value)ivaData1.elementAt(5)).getValue()).longValue() == key)
        {
          DetalleIVARecibidaType det = new DetalleIVARecibidaType();
          det.setBaseImponible(((Value)ivaData1.elementAt(1)).asText());
          if (((Long)((Value)ivaData1.elementAt(3)).getValue()).longValue() != 0L)
          {
            det.setTipoRecargoEquivalencia(((Value)ivaData1.elementAt(3)).asText());
            det.setCuotaRecargoEquivalencia(((Value)ivaData1.elementAt(4)).asText());
          }
          // When the regime code at position 13 is 2, the line's rate and amount go into the
          // REAGYP compensation fields instead of TipoImpositivo and CuotaSoportada.
          if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() == 2L)
          {
            det.setPorcentCompensacionREAGYP(((Value)ivaData1.elementAt(0)).asText());
            det.setImporteCompensacionREAGYP(((Value)ivaData1.elementAt(2)).asText());
          }
          else
          {
            det.setTipoImpositivo(((Value)ivaData1.elementAt(0)).asText());
            det.setCuotaSoportada(((Value)ivaData1.elementAt(2)).asText());
          }
          
          entry.getFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA().add(det);
          
          found = true;
        }
      }
      
      // An invoice without lines gets one DetalleIVA whose base, rate and quota are all "0.00".
      if (!found)
      {
        DetalleIVARecibidaType det = new DetalleIVARecibidaType();
        
        det.setBaseImponible("0.00");
        det.setTipoImpositivo("0.00");
        det.setCuotaSoportada("0.00");
        
        entry.getFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA().add(det);
      }
      
      // In the first-half case FechaRegContable is the text of a CalendarDate built with true and
      // the deductible quota is "0"; otherwise both come from positions 10 and 11, whatever the
      // period setting.
      if (half)
      {
        entry.getFacturaRecibida().setFechaRegContable(new CalendarDate(true).asText());
        entry.getFacturaRecibida().setCuotaDeducible("0");
      }
      else
      {
        entry.getFacturaRecibida().setFechaRegContable(((Value)invoice.elementAt(10)).asText());
        entry.getFacturaRecibida().setCuotaDeducible(((Value)invoice.elementAt(11)).asText());
      }
      // FechaOperacion is optional and sent only when position 17 holds a value.
      if (!((Value)invoice.elementAt(17)).isEmptyValue()) {
        entry.getFacturaRecibida().setFechaOperacion(((Value)invoice.elementAt(17)).asText());
      }
      request.getRegistroLRFacturasRecibidas().add(entry);
    }
    
    try
    {
      // The received-invoice port types share simple names with the issued ones imported above, so
      // they are written with their full package here.
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService service = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService();
      
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP suministro;
      if (test) { suministro = service.getSuministroFactRecibidasPruebas();
      } else {
        suministro = service.getSuministroFactRecibidas();
      }
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        RespuestaLRFRecibidasType response = suministro.suministroLRFacturasRecibidas(request);
        
        StringBuilder str = new StringBuilder();
        
        Vector correct = new Vector();
        
        // The echoed issuer id is taken from IDOtro when that block is present and from NIF
        // otherwise, matching the two forms used when the entry was built.
        for (RespuestaRecibidaType rep : response.getRespuestaLinea())
        {
          String nif;
          if (rep.getIDFactura().getIDEmisorFactura().getIDOtro() != null) {
            nif = rep.getIDFactura().getIDEmisorFactura().getIDOtro().getID();
          } else {
            nif = rep.getIDFactura().getIDEmisorFactura().getNIF();
          }
          str.append(rep.getIDFactura().getNumSerieFacturaEmisor());
          str.append(": ");
          str.append(rep.getEstadoRegistro().value());
          
          if (rep.getEstadoRegistro().value().equals("Correcto")) {
            // size is taken before the scan so an accepted line that matches no row can be
            // detected afterwards and marked " Desconocida" in the summary.
            int size = correct.size();
            for (Object invoiceObj : invoiceData)
            {
              Vector invoice = (Vector)invoiceObj;
              
              String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
              if (invoiceNumber.isEmpty()) {
                invoiceNumber = "C" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
              }
              // A row matches only when both the rebuilt number and the stripped issuer id equal
              // the echoed ones, so two suppliers with the same number are told apart; the first
              // match wins.
              if ((invoiceNumber.equals(rep.getIDFactura().getNumSerieFacturaEmisor())) && (TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()).equals(nif)))
              {
                correct.add((LongValue)invoice.elementAt(5));
                
                break;
              }
            }
            if (size == correct.size()) str.append(" Desconocida");
          }
          else {
            str.append(" ");
            str.append(rep.getDescripcionErrorRegistro());
          }
          str.append("\n");
        }
        
        if (!correct.isEmpty())
        {
          String timestamp = response.getDatosPresentacion().getTimestampPresentacion();
          String csv = response.getCSV();
          
          Vector updateColumns = new Vector();
          // The three columns get the CSV, the timestamp and the production flag; updateColumns2
          // adds field 47, the same column read at position 12, so a deduced code from fixes
          // becomes the stored type of that invoice.
          updateColumns.add(PurchaseInvoice.getInstance().getItem(44));
          updateColumns.add(PurchaseInvoice.getInstance().getItem(45));
          updateColumns.add(PurchaseInvoice.getInstance().getItem(57));
          
          Vector updateColumns2 = (Vector)updateColumns.clone();
          updateColumns2.add(PurchaseInvoice.getInstance().getItem(47));
          
          Vector values = new Vector();
          values.add(new TextValue(csv));
          values.add(new DateTime(timestamp.substring(0, 16)));
          values.add(new BooleanValue(!test));
          
          // Keys with a deduced type get four values and the others three; a key matched by two
          // accepted reply lines is updated twice with the same values.
          for (LongValue key : (Vector<LongValue>)correct) {
            if (fixes.containsKey(key.getLong()))
            {
              Vector values2 = (Vector)values.clone();
              values2.add(new LongValue(((Integer)fixes.get(key.getLong())).intValue()));
              
              DatabaseSession.getInstance().updateRecord(PurchaseInvoice.getInstance(), key, updateColumns2, values2);
            }
            else {
              DatabaseSession.getInstance().updateRecord(PurchaseInvoice.getInstance(), key, updateColumns, values);
            }
          }
        }
        
        Dialogs.showInfo(str.toString());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
  }
  
  /**
   * Registers expense invoices through the received-invoice port, following the purchase path step
   * for step. The differences are the table, a four-column line layout, the number prefix "G", the
   * description setting, no REAGYP fields, and an ImporteTotal for regime keys "03" and "05".
   * Deduced types are written back into the expense table after acceptance.
   */
  public static void sendReceivedExpenses(Vector invoices, boolean test) {
    int singlePeriod = ((Long)ValueCache.getByName("sii_fecha_periodo").getValue()).intValue();
    
    FilterList list = new FilterList();
    list.addCriterion((ListField)ExpenseInvoiceTable.getInstance().getItem(0), true);
    
    FilterList seriesFilter = list.copy();
    seriesFilter.addCriterion((ListField)Series.getInstance().getItem(0), true);
    
    // personFilter starts from expense field 2 and adds CreditorsTable field 1 instead of a
    // supplier table.
    FilterList personFilter = new FilterList();
    personFilter.addCriterion((ListField)ExpenseInvoiceTable.getInstance().getItem(2), true);
    personFilter.addCriterion((ListField)CreditorsTable.getInstance().getItem(1), true);
    
    // Positions match the purchase path up to 17; then 18 is the amount sent as ImporteTotal, 19
    // the country reference and 20 the description, so the country index moves from 18 to 19.
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), seriesFilter));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), seriesFilter));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(1)));
    columns.add(new FilterCondition(Series.getInstance().getItem(1), list));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getDetailField()));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getKeyField()));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField(), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12), personFilter));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(19)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(26)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(21)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(22)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(3)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(28)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(23)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(24)));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(12)));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(6), personFilter));
    columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(37)));
    
    Vector filter = new Vector();
    filter.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getKeyField()), invoices));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRows((Section)ExpenseInvoiceTable.getInstance(), columns, filter);
    
    columns = new Vector();
    
    // Expense lines have only four columns: 0 rate, 1 base, 2 quota and 3 the invoice key, so
    // every key comparison in this method uses position 3, not 5.
    columns.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getItem(1)));
    columns.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getItem(2)));
    columns.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getItem(3)));
    columns.add(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getItem(0)));
    
    filter = new Vector();
    
    filter.add(new FilterNode(new FilterCondition(ExpenseInvoiceBreakdownDef.getInstance().getItem(0)), invoices));
    
    Vector ivaData = DatabaseSession.getInstance().selectRows(ExpenseInvoiceBreakdownDef.getInstance(), columns, filter);
    
    SuministroLRFacturasRecibidas request = new SuministroLRFacturasRecibidas();
    
    request.setCabecera(new CabeceraSii());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)((Vector)invoiceData.firstElement()).elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)((Vector)invoiceData.firstElement()).elementAt(1)).asText()));
    request.getCabecera().setTipoComunicacion(ClaveTipoComunicacionType.A_0);
    
    // invoice types deduced from the sign of the base, stored back after a correct submission
    HashMap fixes = new HashMap();
    
    for (Object obj : invoiceData)
    {
      Vector invoice = (Vector)obj;
      
      String country = "ES";
      PluginInfo plugin = CountryRegistry.findByNumericCode(((ReferenceValue)invoice.elementAt(19)).getReferenceId().longValue());
      if (plugin != null) { country = plugin.title;
      }
      CalendarDate date = singlePeriod == 2 ? (CalendarDate)invoice.elementAt(10) : (CalendarDate)invoice.elementAt(2);
      
      if ((singlePeriod == 2) && (date.isEmptyValue())) {
        date = (CalendarDate)invoice.elementAt(2);
      }
      
      // invoices of the first half of 2017 are registered with key 14
      boolean half = (((CalendarDate)invoice.elementAt(2)).getYear() == 2017) && (((CalendarDate)invoice.elementAt(2)).getMonth() < 7);
      
      // A missing supplier number is built with prefix "G", for example "GA-12" for series "A" and
      // number 12, and the reply matching uses the same rule.
      String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
      if (invoiceNumber.isEmpty())
      {
        invoiceNumber = "G" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
      }
      
      long key = ((Long)((Value)invoice.elementAt(5)).getValue()).longValue();
      
      LRFacturasRecibidasType entry = new LRFacturasRecibidasType();
      
      entry.setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      entry.getPeriodoLiquidacion().setEjercicio(TextUtils.padLeft(String.valueOf(date.getYear()), '0', 4));
      entry.getPeriodoLiquidacion().setPeriodo(TextUtils.padLeft(String.valueOf(date.getMonth()), '0', 2));
      entry.setIDFactura(new IDFacturaRecibidaType());
      entry.getIDFactura().setIDEmisorFactura(new IDFacturaRecibidaType.IDEmisorFactura());
      
      if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
      {
        entry.getIDFactura().getIDEmisorFactura().setIDOtro(new IDOtroType());
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setIDType("06");
      }
      else {
        entry.getIDFactura().getIDEmisorFactura().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
      }
      
      entry.getIDFactura().setNumSerieFacturaEmisor(invoiceNumber);
      
      if (!((Value)invoice.elementAt(16)).isEmptyValue()) {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(16)).asText());
      } else {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(2)).asText());
      }
      
      entry.setFacturaRecibida(new FacturaRecibidaType());
      
      ClaveTipoFacturaType tipo;
      
      if (((Long)((Value)invoice.elementAt(12)).getValue()).longValue() > 0L)
      {
        switch (((Long)((Value)invoice.elementAt(12)).getValue()).intValue())
        {
        case 1: 
          tipo = ClaveTipoFacturaType.F_1;
          break;
        case 2: 
          tipo = ClaveTipoFacturaType.F_2;
          break;
        case 3: 
          tipo = ClaveTipoFacturaType.F_3;
          break;
        case 4: 
          tipo = ClaveTipoFacturaType.F_4;
          break;
        case 5: 
          tipo = ClaveTipoFacturaType.F_5;
          break;
        case 6: 
          tipo = ClaveTipoFacturaType.F_6;
          break;
        case 7: 
          tipo = ClaveTipoFacturaType.R_1;
          break;
        case 8: 
          tipo = ClaveTipoFacturaType.R_2;
          break;
        case 9: 
          tipo = ClaveTipoFacturaType.R_3;
          break;
        case 10: 
          tipo = ClaveTipoFacturaType.R_4;
          break;
        case 11: 
          tipo = ClaveTipoFacturaType.R_5;
          break;
        default: 
          tipo = ClaveTipoFacturaType.F_1;
          break;
        }
      }
      else {
        // Same sign rule as for purchases, with the key at position 3 of each line: bases 40 and
        // -10 total 30, giving F1 and code 1.
        long totalBase = 0L;
        
        for (Object ivaObj : ivaData)
        {
          Vector ivaData1 = (Vector)ivaObj;
          
          if (((Long)((Value)ivaData1.elementAt(3)).getValue()).longValue() == key)
          {
            totalBase += ((Long)((Value)ivaData1.elementAt(1)).getValue()).longValue();
          }
        }
        
        if (totalBase < 0L)
        {
          fixes.put(Long.valueOf(key), 10);
          tipo = ClaveTipoFacturaType.R_4;
        }
        else
        {
          fixes.put(Long.valueOf(key), 1);
          tipo = ClaveTipoFacturaType.F_1;
        }
      }
      
      entry.getFacturaRecibida().setTipoFactura(tipo);
      
      if ((tipo.equals(ClaveTipoFacturaType.R_1)) || (tipo.equals(ClaveTipoFacturaType.R_2)) || (tipo.equals(ClaveTipoFacturaType.R_3)) || (tipo.equals(ClaveTipoFacturaType.R_4)) || (tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setTipoRectificativa("I");
      }
      
      if ((!tipo.equals(ClaveTipoFacturaType.F_2)) && (!tipo.equals(ClaveTipoFacturaType.F_4)) && (!tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setContraparte(new PersonaFisicaJuridicaType());
        
        if (!((Value)invoice.elementAt(7)).asText().trim().isEmpty())
        {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(7)).asText());
        } else {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(8)).asText());
        }
        if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
        {
          entry.getFacturaRecibida().getContraparte().setIDOtro(new IDOtroType());
          entry.getFacturaRecibida().getContraparte().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setIDType("06");
        }
        else {
          entry.getFacturaRecibida().getContraparte().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        }
      }
      
      if (half)
      {
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia("14");
        entry.getFacturaRecibida().setDescripcionOperacion("Registro del Primer semestre");
      }
      else {
        String type = "01";
        if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() > 0L)
        {
          if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() < 10L)
          {
            type = TextUtils.padLeft(String.valueOf(((Value)invoice.elementAt(13)).getValue()), '0', 2);
          } else {
            type = TextUtils.padLeft(String.valueOf(((Long)((Value)invoice.elementAt(13)).getValue()).longValue() + 2L), '0', 2);
          }
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) { type = "09";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 13L) { type = "04";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 14L) type = "05";
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia(type);
        
        // ImporteTotal from position 18 is added only for regime keys "03" and "05"; with the
        // mapping above "03" comes from code 3 at position 13, and "05" from code 5 or from
        // position 15 equal to 14.
        if ((type.equals("03")) || (type.equals("05")))
        {
          entry.getFacturaRecibida().setImporteTotal(((Value)invoice.elementAt(18)).asText());
        }
        
        // Description falls back from position 20 to the cached setting
        // descripcion_operacion_gastos and then to the gasto message.
        String description = ((Value)invoice.get(20)).asText().trim();
        if (description.isEmpty()) description = ValueCache.getByName("descripcion_operacion_gastos").asText().trim();
        if (description.isEmpty()) description = Messages.get("gasto");
        entry.getFacturaRecibida().setDescripcionOperacion(description);
      }
      
      entry.getFacturaRecibida().setDesgloseFactura(new DesgloseFacturaRecibidasType());
      entry.getFacturaRecibida().getDesgloseFactura().setDesgloseIVA(new DesgloseFacturaRecibidasType.DesgloseIVA());
      
      boolean found = false;
      
      // Expense lines carry no recargo columns, so each DetalleIVA gets only rate, base and quota.
      for (Object ivaObj : ivaData)
      {
        Vector ivaData1 = (Vector)ivaObj;
        
        if (((Long)((Value)ivaData1.elementAt(3)).getValue()).longValue() == key)
        {
          DetalleIVARecibidaType det = new DetalleIVARecibidaType();
          
          det.setTipoImpositivo(((Value)ivaData1.elementAt(0)).asText());
          det.setBaseImponible(((Value)ivaData1.elementAt(1)).asText());
          det.setCuotaSoportada(((Value)ivaData1.elementAt(2)).asText());
          
          entry.getFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA().add(det);
          
          found = true;
        }
      }
      
      if (!found)
      {
        DetalleIVARecibidaType det = new DetalleIVARecibidaType();
        
        det.setTipoImpositivo("0.00");
        det.setBaseImponible("0.00");
        det.setCuotaSoportada("0.00");
        
        entry.getFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA().add(det);
      }
      
      if (half)
      {
        entry.getFacturaRecibida().setFechaRegContable(new CalendarDate(true).asText());
        entry.getFacturaRecibida().setCuotaDeducible("0");
      }
      else
      {
        entry.getFacturaRecibida().setFechaRegContable(((Value)invoice.elementAt(10)).asText());
        entry.getFacturaRecibida().setCuotaDeducible(((Value)invoice.elementAt(11)).asText());
      }
      if (!((Value)invoice.elementAt(17)).isEmptyValue()) {
        entry.getFacturaRecibida().setFechaOperacion(((Value)invoice.elementAt(17)).asText());
      }
      request.getRegistroLRFacturasRecibidas().add(entry);
    }
    
    try
    {
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService service = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService();
      
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP suministro;
      if (test) { suministro = service.getSuministroFactRecibidasPruebas();
      } else {
        suministro = service.getSuministroFactRecibidas();
      }
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        RespuestaLRFRecibidasType response = suministro.suministroLRFacturasRecibidas(request);
        
        StringBuilder str = new StringBuilder();
        
        Vector correct = new Vector();
        
        for (RespuestaRecibidaType rep : response.getRespuestaLinea())
        {
          String nif;
          if (rep.getIDFactura().getIDEmisorFactura().getIDOtro() != null) {
            nif = rep.getIDFactura().getIDEmisorFactura().getIDOtro().getID();
          } else {
            nif = rep.getIDFactura().getIDEmisorFactura().getNIF();
          }
          str.append(rep.getIDFactura().getNumSerieFacturaEmisor());
          str.append(": ");
          str.append(rep.getEstadoRegistro().value());
          
          if (rep.getEstadoRegistro().value().equals("Correcto")) {
            int size = correct.size();
            for (Object invoiceObj : invoiceData)
            {
              Vector invoice = (Vector)invoiceObj;
              
              String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
              if (invoiceNumber.isEmpty()) {
                invoiceNumber = "G" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
              }
              if ((invoiceNumber.equals(rep.getIDFactura().getNumSerieFacturaEmisor())) && (TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()).equals(nif)))
              {
                correct.add((LongValue)invoice.elementAt(5));
                
                break;
              }
            }
            if (size == correct.size()) str.append(" Desconocida");
          }
          else {
            str.append(" ");
            str.append(rep.getDescripcionErrorRegistro());
          }
          str.append("\n");
        }
        
        if (!correct.isEmpty())
        {
          String timestamp = response.getDatosPresentacion().getTimestampPresentacion();
          String csv = response.getCSV();
          
          // The write-back columns are expense fields 17, 18 and 36; updateColumns2 adds field 21,
          // the column read at position 12, so a deduced code is stored as the expense's type.
          Vector updateColumns = new Vector();
          updateColumns.add(ExpenseInvoiceTable.getInstance().getItem(17));
          updateColumns.add(ExpenseInvoiceTable.getInstance().getItem(18));
          updateColumns.add(ExpenseInvoiceTable.getInstance().getItem(36));
          
          Vector updateColumns2 = (Vector)updateColumns.clone();
          updateColumns2.add(ExpenseInvoiceTable.getInstance().getItem(21));
          
          Vector values = new Vector();
          values.add(new TextValue(csv));
          values.add(new DateTime(timestamp.substring(0, 16)));
          values.add(new BooleanValue(!test));
          
          for (LongValue key : (Vector<LongValue>)correct) {
            if (fixes.containsKey(key.getLong()))
            {
              Vector values2 = (Vector)values.clone();
              values2.add(new LongValue(((Integer)fixes.get(key.getLong())).intValue()));
              
              DatabaseSession.getInstance().updateRecord(ExpenseInvoiceTable.getInstance(), key, updateColumns2, values2);
            }
            else {
              DatabaseSession.getInstance().updateRecord(ExpenseInvoiceTable.getInstance(), key, updateColumns, values);
            }
          }
        }
        
        Dialogs.showInfo(str.toString());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
  }
  
  /**
   * Registers financial charges from bank entries through the received-invoice port. Unlike the
   * other received paths no VAT lines are selected: each entry supplies exactly one DetalleIVA
   * from its own columns, its type is deduced from the sign of its own base, and its description
   * is a fixed message. Missing supplier numbers get the prefix "F".
   */
  public static void sendFinancialExpenses(Vector invoices, boolean test) {
    int singlePeriod = ((Long)ValueCache.getByName("sii_fecha_periodo").getValue()).intValue();
    
    FilterList list = new FilterList();
    list.addCriterion((ListField)BankEntryTable.getInstance().getItem(0), true);
    
    FilterList seriesFilter = list.copy();
    seriesFilter.addCriterion((ListField)Series.getInstance().getItem(0), true);
    
    // personFilter holds three criteria in order: bank entry field 1, FinancialProductTable field
    // 17 and CreditorsTable field 1.
    FilterList personFilter = new FilterList();
    personFilter.addCriterion((ListField)BankEntryTable.getInstance().getItem(1), true);
    personFilter.addCriterion((ListField)FinancialProductTable.instance().getItem(17), true);
    personFilter.addCriterion((ListField)CreditorsTable.getInstance().getItem(1), true);
    
    // Positions 2, 10, 16 and 17 all select bank entry field 2. Positions 20, 21 and 22 are the
    // rate, base and quota of the single VAT line, 18 the ImporteTotal amount, 19 the country
    // reference, 11 CuotaDeducible, 12 the stored type code, 13 the regime code, 14 the supplier
    // number and 15 the identification code.
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11), seriesFilter));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10), seriesFilter));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(2)));
    columns.add(new FilterCondition(Series.getInstance().getItem(1), list));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getDetailField()));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getKeyField()));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getKeyField(), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(13), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(0), personFilter));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12), personFilter));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(2)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(13)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(19)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(21)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(3)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(20)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(2)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(2)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(14)));
    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(6), personFilter));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(10)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(9)));
    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(11)));
    
    Vector filter = new Vector();
    filter.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getKeyField()), invoices));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRows((Section)BankEntryTable.getInstance(), columns, filter);
    
    // The header and loop mirror the other received paths, but invoiceData is the only data read.
    SuministroLRFacturasRecibidas request = new SuministroLRFacturasRecibidas();
    
    request.setCabecera(new CabeceraSii());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)((Vector)invoiceData.firstElement()).elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)((Vector)invoiceData.firstElement()).elementAt(1)).asText()));
    request.getCabecera().setTipoComunicacion(ClaveTipoComunicacionType.A_0);
    
    // invoice types deduced from the sign of the base, stored back after a correct submission
    HashMap fixes = new HashMap();
    
    for (Object invoiceObj : invoiceData)
    {
      Vector invoice = (Vector)invoiceObj;
      
      String country = "ES";
      PluginInfo plugin = CountryRegistry.findByNumericCode(((ReferenceValue)invoice.elementAt(19)).getReferenceId().longValue());
      if (plugin != null) { country = plugin.title;
      }
      
      // Because position 10 selects the same column as position 2, both values of
      // sii_fecha_periodo give the same period here.
      CalendarDate date = singlePeriod == 2 ? (CalendarDate)invoice.elementAt(10) : (CalendarDate)invoice.elementAt(2);
      
      if ((singlePeriod == 2) && (date.isEmptyValue())) {
        date = (CalendarDate)invoice.elementAt(2);
      }
      
      // invoices of the first half of 2017 are registered with key 14
      boolean half = (((CalendarDate)invoice.elementAt(2)).getYear() == 2017) && (((CalendarDate)invoice.elementAt(2)).getMonth() < 7);
      
      // A missing supplier number becomes "F", the trimmed series, a dash and the number, and the
      // reply matching uses the same rule.
      String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
      if (invoiceNumber.isEmpty())
      {
        invoiceNumber = "F" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
      }
      
      long key = ((Long)((Value)invoice.elementAt(5)).getValue()).longValue();
      
      LRFacturasRecibidasType entry = new LRFacturasRecibidasType();
      
      entry.setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      entry.getPeriodoLiquidacion().setEjercicio(TextUtils.padLeft(String.valueOf(date.getYear()), '0', 4));
      entry.getPeriodoLiquidacion().setPeriodo(TextUtils.padLeft(String.valueOf(date.getMonth()), '0', 2));
      entry.setIDFactura(new IDFacturaRecibidaType());
      entry.getIDFactura().setIDEmisorFactura(new IDFacturaRecibidaType.IDEmisorFactura());
      
      if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
      {
        entry.getIDFactura().getIDEmisorFactura().setIDOtro(new IDOtroType());
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
        entry.getIDFactura().getIDEmisorFactura().getIDOtro().setIDType("06");
      }
      else {
        entry.getIDFactura().getIDEmisorFactura().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
      }
      
      entry.getIDFactura().setNumSerieFacturaEmisor(invoiceNumber);
      
      if (!((Value)invoice.elementAt(16)).isEmptyValue()) {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(16)).asText());
      } else {
        entry.getIDFactura().setFechaExpedicionFacturaEmisor(((Value)invoice.elementAt(2)).asText());
      }
      
      entry.setFacturaRecibida(new FacturaRecibidaType());
      
      ClaveTipoFacturaType tipo;
      
      if (((Long)((Value)invoice.elementAt(12)).getValue()).longValue() > 0L)
      {
        switch (((Long)((Value)invoice.elementAt(12)).getValue()).intValue())
        {
        case 1: 
          tipo = ClaveTipoFacturaType.F_1;
          break;
        case 2: 
          tipo = ClaveTipoFacturaType.F_2;
          break;
        case 3: 
          tipo = ClaveTipoFacturaType.F_3;
          break;
        case 4: 
          tipo = ClaveTipoFacturaType.F_4;
          break;
        case 5: 
          tipo = ClaveTipoFacturaType.F_5;
          break;
        case 6: 
          tipo = ClaveTipoFacturaType.F_6;
          break;
        case 7: 
          tipo = ClaveTipoFacturaType.R_1;
          break;
        case 8: 
          tipo = ClaveTipoFacturaType.R_2;
          break;
        case 9: 
          tipo = ClaveTipoFacturaType.R_3;
          break;
        case 10: 
          tipo = ClaveTipoFacturaType.R_4;
          break;
        case 11: 
          tipo = ClaveTipoFacturaType.R_5;
          break;
        default: 
          tipo = ClaveTipoFacturaType.F_1;
        }
      }
      else
      {
        // With no stored code, the base at position 21 alone decides: a negative base gives R4 and
        // code 10, while zero or positive gives F1 and code 1.
        if (((Long)((Value)invoice.get(21)).getValue()).longValue() < 0L)
        {
          fixes.put(Long.valueOf(key), 10);
          tipo = ClaveTipoFacturaType.R_4;
        }
        else
        {
          fixes.put(Long.valueOf(key), 1);
          tipo = ClaveTipoFacturaType.F_1;
        }
      }
      
      entry.getFacturaRecibida().setTipoFactura(tipo);
      
      if ((tipo.equals(ClaveTipoFacturaType.R_1)) || (tipo.equals(ClaveTipoFacturaType.R_2)) || (tipo.equals(ClaveTipoFacturaType.R_3)) || (tipo.equals(ClaveTipoFacturaType.R_4)) || (tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setTipoRectificativa("I");
      }
      
      if ((!tipo.equals(ClaveTipoFacturaType.F_2)) && (!tipo.equals(ClaveTipoFacturaType.F_4)) && (!tipo.equals(ClaveTipoFacturaType.R_5)))
      {
        entry.getFacturaRecibida().setContraparte(new PersonaFisicaJuridicaType());
        
        if (!((Value)invoice.elementAt(7)).asText().trim().isEmpty())
        {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(7)).asText());
        } else {
          entry.getFacturaRecibida().getContraparte().setNombreRazon(((Value)invoice.elementAt(8)).asText());
        }
        if ((((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) || (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 10L))
        {
          entry.getFacturaRecibida().getContraparte().setIDOtro(new IDOtroType());
          entry.getFacturaRecibida().getContraparte().getIDOtro().setID(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setCodigoPais(CountryType2.valueOf(country));
          entry.getFacturaRecibida().getContraparte().getIDOtro().setIDType("06");
        }
        else {
          entry.getFacturaRecibida().getContraparte().setNIF(TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()));
        }
      }
      
      if (half)
      {
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia("14");
        entry.getFacturaRecibida().setDescripcionOperacion("Registro del Primer semestre");
      }
      else {
        String type = "01";
        if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() > 0L)
        {
          if (((Long)((Value)invoice.elementAt(13)).getValue()).longValue() < 10L)
          {
            type = TextUtils.padLeft(String.valueOf(((Value)invoice.elementAt(13)).getValue()), '0', 2);
          } else {
            type = TextUtils.padLeft(String.valueOf(((Long)((Value)invoice.elementAt(13)).getValue()).longValue() + 2L), '0', 2);
          }
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 6L) { type = "09";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 13L) { type = "04";
        } else if (((Long)((Value)invoice.elementAt(15)).getValue()).longValue() == 14L) type = "05";
        entry.getFacturaRecibida().setClaveRegimenEspecialOTrascendencia(type);
        
        // ImporteTotal is added from position 18 for keys "03" and "05", as in the expense path.
        if ((type.equals("03")) || (type.equals("05")))
        {
          entry.getFacturaRecibida().setImporteTotal(((Value)invoice.elementAt(18)).asText());
        }
        // Outside the first-half case the description is always the gastoFinanciero message; no
        // entry text or cached setting is consulted.
        entry.getFacturaRecibida().setDescripcionOperacion(Messages.get("gastoFinanciero"));
      }
      
      entry.getFacturaRecibida().setDesgloseFactura(new DesgloseFacturaRecibidasType());
      entry.getFacturaRecibida().getDesgloseFactura().setDesgloseIVA(new DesgloseFacturaRecibidasType.DesgloseIVA());
      
      // Exactly one DetalleIVA is sent per entry, built from positions 20 to 22, so there is no
      // zero placeholder line.
      DetalleIVARecibidaType det = new DetalleIVARecibidaType();
      
      det.setTipoImpositivo(((Value)invoice.get(20)).asText());
      det.setBaseImponible(((Value)invoice.get(21)).asText());
      det.setCuotaSoportada(((Value)invoice.get(22)).asText());
      
      entry.getFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA().add(det);
      
      if (half)
      {
        entry.getFacturaRecibida().setFechaRegContable(new CalendarDate(true).asText());
        entry.getFacturaRecibida().setCuotaDeducible("0");
      }
      else
      {
        entry.getFacturaRecibida().setFechaRegContable(((Value)invoice.elementAt(10)).asText());
        entry.getFacturaRecibida().setCuotaDeducible(((Value)invoice.elementAt(11)).asText());
      }
      // Bank entries never set FechaOperacion.
      request.getRegistroLRFacturasRecibidas().add(entry);
    }
    
    try
    {
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService service = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService();
      
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP suministro;
      if (test) { suministro = service.getSuministroFactRecibidasPruebas();
      } else {
        suministro = service.getSuministroFactRecibidas();
      }
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        RespuestaLRFRecibidasType response = suministro.suministroLRFacturasRecibidas(request);
        
        StringBuilder str = new StringBuilder();
        
        Vector correct = new Vector();
        
        for (RespuestaRecibidaType rep : response.getRespuestaLinea())
        {
          String nif;
          if (rep.getIDFactura().getIDEmisorFactura().getIDOtro() != null) {
            nif = rep.getIDFactura().getIDEmisorFactura().getIDOtro().getID();
          } else {
            nif = rep.getIDFactura().getIDEmisorFactura().getNIF();
          }
          str.append(rep.getIDFactura().getNumSerieFacturaEmisor());
          str.append(": ");
          str.append(rep.getEstadoRegistro().value());
          
          if (rep.getEstadoRegistro().value().equals("Correcto")) {
            int size = correct.size();
            for (Object invoiceObj : invoiceData)
            {
              Vector invoice = (Vector)invoiceObj;
              
              String invoiceNumber = ((Value)invoice.elementAt(14)).asText().trim();
              if (invoiceNumber.isEmpty()) {
                invoiceNumber = "F" + ((Value)invoice.elementAt(3)).asText().trim() + "-" + ((Value)invoice.elementAt(4)).asText();
              }
              if ((invoiceNumber.equals(rep.getIDFactura().getNumSerieFacturaEmisor())) && (TaxIdValidator.stripSeparators(((Value)invoice.elementAt(9)).asText()).equals(nif)))
              {
                correct.add((LongValue)invoice.elementAt(5));
                
                break;
              }
            }
            if (size == correct.size()) str.append(" Desconocida");
          }
          else {
            str.append(" ");
            str.append(rep.getDescripcionErrorRegistro());
          }
          str.append("\n");
        }
        
        if (!correct.isEmpty())
        {
          String timestamp = response.getDatosPresentacion().getTimestampPresentacion();
          String csv = response.getCSV();
          
          Vector updateColumns = new Vector();
          // The write-back columns are bank entry fields 22 to 24; field 19, the column read at
          // position 12, is added for deduced types.
          updateColumns.add(BankEntryTable.getInstance().getItem(22));
          updateColumns.add(BankEntryTable.getInstance().getItem(23));
          updateColumns.add(BankEntryTable.getInstance().getItem(24));
          
          Vector updateColumns2 = (Vector)updateColumns.clone();
          updateColumns2.add(BankEntryTable.getInstance().getItem(19));
          
          Vector values = new Vector();
          values.add(new TextValue(csv));
          values.add(new DateTime(timestamp.substring(0, 16)));
          values.add(new BooleanValue(!test));
          
          for (LongValue key : (Vector<LongValue>)correct) {
            if (fixes.containsKey(key.getLong()))
            {
              Vector values2 = (Vector)values.clone();
              values2.add(new LongValue(((Integer)fixes.get(key.getLong())).intValue()));
              
              DatabaseSession.getInstance().updateRecord(BankEntryTable.getInstance(), key, updateColumns2, values2);
            }
            else {
              DatabaseSession.getInstance().updateRecord(BankEntryTable.getInstance(), key, updateColumns, values);
            }
          }
        }
        
        Dialogs.showInfo(str.toString());
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
  }

  /**
   * Asks the production issued-invoice port for the registered invoices of one month and returns
   * one Vector per reply record with eleven entries: counterparty NIF, number, issue date, type
   * code, description, timestamp and CSV as TextValues, then base, tax, recargo and their total
   * from FixedPointMath. A blank nif queries every counterparty. On failure the rows built so far
   * are returned, so an empty result can mean no records or an error.
   */
  public static Vector queryIssuedInvoices(int year, int month, String nif)
  {
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11)));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10)));
    
    // The holder is the globally selected company, whose name and tax id come from positions 0 and
    // 1 of its single row.
    Vector invoiceData = DatabaseSession.getInstance().selectRow(CompanyEntity.getInstance(), columns, CompanySelector.getGlobalCompany());
    
    Vector ret = new Vector();
    
    LRConsultaEmitidasType request = new LRConsultaEmitidasType();
    
    request.setCabecera(new CabeceraConsultaSii());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaUnicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)invoiceData.elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)invoiceData.elementAt(1)).asText()));
    request.setFiltroConsulta(new LRFiltroEmitidasType());
    request.getFiltroConsulta().setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
    request.getFiltroConsulta().getPeriodoLiquidacion().setEjercicio(String.valueOf(year));
    // The year is sent unpadded while the month is formatted with two digits, so month 7 becomes
    // "07".
    request.getFiltroConsulta().getPeriodoLiquidacion().setPeriodo(String.format("%02d", new Object[] { Integer.valueOf(month) }));
    
    // A non-blank nif adds a counterparty filter with that nif as given, unstripped, and the fixed
    // name "consulta".
    if (!nif.trim().isEmpty())
    {
      request.getFiltroConsulta().setContraparte(new ContraparteConsultaType());
      request.getFiltroConsulta().getContraparte().setNIF(nif);
      request.getFiltroConsulta().getContraparte().setNombreRazon("consulta");
    }
    
    try
    {
      // Queries use the production port only; there is no test flag here.
      SiiSOAP suministro = new SiiService().getSuministroFactEmitidas();
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        for (RegistroRespuestaConsultaEmitidasType reg : suministro.consultaLRFacturasEmitidas(request).getRegistroRespuestaConsultaLRFacturasEmitidas())
        {
          ret.add(new Vector());
          
          // Any exception while reading the counterparty NIF, such as a record without a
          // Contraparte, yields an empty TextValue so every row keeps the same positions.
          try
          {
            ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaEmitida().getContraparte().getNIF()));
          }
          catch (Exception ex)
          {
            ((Vector)ret.lastElement()).add(new TextValue(""));
          }
          
          ((Vector)ret.lastElement()).add(new TextValue(reg.getIDFactura().getNumSerieFacturaEmisor()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getIDFactura().getFechaExpedicionFacturaEmisor()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaEmitida().getTipoFactura().value()));
          
          // A missing description becomes an empty TextValue for the same reason.
          if (reg.getDatosFacturaEmitida().getDescripcionOperacion() != null)
          {
            ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaEmitida().getDescripcionOperacion()));
          }
          else {
            ((Vector)ret.lastElement()).add(new TextValue(""));
          }
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosPresentacion().getTimestampPresentacion()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosPresentacion().getCSV()));
          
          // Each amount text is parsed with FixedPointMath.parseMicros using 6 and summed as a
          // long, and each sum and the grand total are converted with fromMicros using 2.
          long base = 0L;
          long cuota = 0L;
          long re = 0L;
          try
          {
            // Only the NoExenta breakdown is read; any absent link in this chain throws and ends
            // the summing early, keeping what was added before.
            for (DetalleIVAEmitidaType det : reg.getDatosFacturaEmitida().getTipoDesglose().getDesgloseFactura().getSujeta().getNoExenta().getDesgloseIVA().getDetalleIVA())
            {
              // Null amounts are skipped, so a line without recargo adds nothing to re.
              if (det.getBaseImponible() != null) base += FixedPointMath.parseMicros(det.getBaseImponible(), 6).longValue();
              if (det.getCuotaRepercutida() != null) cuota += FixedPointMath.parseMicros(det.getCuotaRepercutida(), 6).longValue();
              if (det.getCuotaRecargoEquivalencia() != null) { re += FixedPointMath.parseMicros(det.getCuotaRecargoEquivalencia(), 6).longValue();
              }
            }
          }
          // without a non-exempt breakdown the totals stay at zero
          catch (Exception ignored) {}
          
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(base, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(cuota, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(re, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(base + cuota + re, 2));
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
    
    // ret keeps whatever rows were added before an exception, so callers may receive a partial
    // month.
    return ret;
  }
  
  /**
   * Same query for received invoices through the received port; a non-blank nif filters on the
   * issuer of the invoice instead of a counterparty, and rows have the same eleven entries, with
   * CuotaSoportada as the tax amount.
   */
  public static Vector queryReceivedInvoices(int year, int month, String nif) {
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11)));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10)));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRow(CompanyEntity.getInstance(), columns, CompanySelector.getGlobalCompany());
    
    Vector ret = new Vector();
    
    LRConsultaRecibidasType request = new LRConsultaRecibidasType();
    
    request.setCabecera(new CabeceraConsultaSii());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaUnicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)invoiceData.elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)invoiceData.elementAt(1)).asText()));
    request.setFiltroConsulta(new LRFiltroRecibidasType());
    request.getFiltroConsulta().setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
    request.getFiltroConsulta().getPeriodoLiquidacion().setEjercicio(String.valueOf(year));
    request.getFiltroConsulta().getPeriodoLiquidacion().setPeriodo(String.format("%02d", new Object[] { Integer.valueOf(month) }));
    
    // The issuer filter carries the nif as given, unstripped, with the fixed name "consulta".
    if (!nif.trim().isEmpty())
    {
      request.getFiltroConsulta().setIDFactura(new IDFacturaConsulta1Type());
      request.getFiltroConsulta().getIDFactura().setIDEmisorFactura(new IDFacturaConsulta1Type.IDEmisorFactura());
      request.getFiltroConsulta().getIDFactura().getIDEmisorFactura().setNIF(nif);
      request.getFiltroConsulta().getIDFactura().getIDEmisorFactura().setNombreRazon("consulta");
    }
    
    try
    {
      // Like the issued query, this uses the production port only.
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP suministro = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService().getSuministroFactRecibidas();
      if (configureSslSocketFactory((BindingProvider)suministro))
      {
        for (RegistroRespuestaConsultaRecibidasType reg : suministro.consultaLRFacturasRecibidas(request).getRegistroRespuestaConsultaLRFacturasRecibidas())
        {
          ret.add(new Vector());
          
          try
          {
            ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaRecibida().getContraparte().getNIF()));
          }
          catch (Exception ex)
          {
            ((Vector)ret.lastElement()).add(new TextValue(""));
          }
          
          ((Vector)ret.lastElement()).add(new TextValue(reg.getIDFactura().getNumSerieFacturaEmisor()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getIDFactura().getFechaExpedicionFacturaEmisor()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaRecibida().getTipoFactura().value()));
          
          if (reg.getDatosFacturaRecibida().getDescripcionOperacion() != null)
          {
            ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosFacturaRecibida().getDescripcionOperacion()));
          }
          else {
            ((Vector)ret.lastElement()).add(new TextValue(""));
          }
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosPresentacion().getTimestampPresentacion()));
          ((Vector)ret.lastElement()).add(new TextValue(reg.getDatosPresentacion().getCSV()));
          
          long base = 0L;
          long cuota = 0L;
          long re = 0L;
          try
          {
            // The received breakdown is read straight from DesgloseIVA; a missing link throws and
            // the partial sums are kept.
            for (DetalleIVARecibidaType det : reg.getDatosFacturaRecibida().getDesgloseFactura().getDesgloseIVA().getDetalleIVA())
            {
              if (det.getBaseImponible() != null) base += FixedPointMath.parseMicros(det.getBaseImponible(), 6).longValue();
              if (det.getCuotaSoportada() != null) cuota += FixedPointMath.parseMicros(det.getCuotaSoportada(), 6).longValue();
              if (det.getCuotaRecargoEquivalencia() != null) { re += FixedPointMath.parseMicros(det.getCuotaRecargoEquivalencia(), 6).longValue();
              }
            }
          }
          // without a breakdown the totals stay at zero
          catch (Exception ignored) {}
          
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(base, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(cuota, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(re, 2));
          ((Vector)ret.lastElement()).add(FixedPointMath.fromMicros(base + cuota + re, 2));
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Dialogs.showError(ex.getMessage().replace(". ", ".\n"));
    }
    
    return ret;
  }
  
  /**
   * Sends one removal request for issued invoices built from parallel vectors: element i of years,
   * periods, numbers and dates describes the i-th invoice, all as Strings. Returns true only when
   * the overall send state equals CORRECTO; a missing certificate, any exception or any other
   * state gives false. The production port is always used.
   */
  public static boolean cancelIssuedInvoices(Vector years, Vector periods, Vector nifs, Vector numbers, Vector dates) {
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11)));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10)));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRow(CompanyEntity.getInstance(), columns, CompanySelector.getGlobalCompany());
    
    BajaLRFacturasEmitidas request = new BajaLRFacturasEmitidas();
    
    request.setCabecera(new CabeceraSiiBaja());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)invoiceData.elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)invoiceData.elementAt(1)).asText()));
    
    // The loop runs to years.size(), so the other vectors need at least that many String elements;
    // a shorter vector or a wrong type throws before the try and reaches the caller. get(i) is the
    // entry added in the same pass because the list starts empty and grows by one per pass.
    for (int i = 0; i < years.size(); i++)
    {
      request.getRegistroLRBajaExpedidas().add(new LRBajaExpedidasType());
      
      request.getRegistroLRBajaExpedidas().get(i).setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      request.getRegistroLRBajaExpedidas().get(i).getPeriodoLiquidacion().setEjercicio((String)years.elementAt(i));
      request.getRegistroLRBajaExpedidas().get(i).getPeriodoLiquidacion().setPeriodo((String)periods.elementAt(i));
      request.getRegistroLRBajaExpedidas().get(i).setIDFactura(new IDFacturaExpedidaBCType());
      request.getRegistroLRBajaExpedidas().get(i).getIDFactura().setIDEmisorFactura(new IDFacturaExpedidaBCType.IDEmisorFactura());
      // Each issued invoice is identified with the company's own stripped NIF as issuer.
      request.getRegistroLRBajaExpedidas().get(i).getIDFactura().getIDEmisorFactura().setNIF(TaxIdValidator.stripSeparators(((Value)invoiceData.elementAt(1)).asText()));
      request.getRegistroLRBajaExpedidas().get(i).getIDFactura().setNumSerieFacturaEmisor((String)numbers.elementAt(i));
      request.getRegistroLRBajaExpedidas().get(i).getIDFactura().setFechaExpedicionFacturaEmisor((String)dates.elementAt(i));
    }
    
    try
    {
      SiiSOAP suministro = new SiiService().getSuministroFactEmitidas();
      if (configureSslSocketFactory((BindingProvider)suministro)) {
        // The comparison uses the string values of the state enums, so only an exact CORRECTO
        // state returns true.
        return suministro.anulacionLRFacturasEmitidas(request).getEstadoEnvio().value().equals(EstadoEnvioType.CORRECTO.value());
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    
    return false;
  }
  
  /**
   * Removal for received invoices with the same parallel-vector contract and result rule as
   * cancelIssuedInvoices; here element i of nifs is the issuer of the i-th invoice.
   */
  public static boolean cancelReceivedInvoices(Vector years, Vector periods, Vector nifs, Vector numbers, Vector dates) {
    Vector columns = new Vector();
    
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(11)));
    columns.add(new FilterCondition(CompanyEntity.getInstance().getItem(10)));
    
    Vector invoiceData = DatabaseSession.getInstance().selectRow(CompanyEntity.getInstance(), columns, CompanySelector.getGlobalCompany());
    
    BajaLRFacturasRecibidas request = new BajaLRFacturasRecibidas();
    
    request.setCabecera(new CabeceraSiiBaja());
    
    request.getCabecera().setIDVersionSii("1.1");
    request.getCabecera().setTitular(new PersonaFisicaJuridicaESType());
    request.getCabecera().getTitular().setNombreRazon(((Value)invoiceData.elementAt(0)).asText());
    request.getCabecera().getTitular().setNIF(TaxIdValidator.stripSeparators(((Value)invoiceData.elementAt(1)).asText()));
    
    for (int i = 0; i < years.size(); i++)
    {
      request.getRegistroLRBajaRecibidas().add(new LRBajaRecibidasType());
      
      request.getRegistroLRBajaRecibidas().get(i).setPeriodoLiquidacion(new RegistroSii.PeriodoLiquidacion());
      request.getRegistroLRBajaRecibidas().get(i).getPeriodoLiquidacion().setEjercicio((String)years.elementAt(i));
      request.getRegistroLRBajaRecibidas().get(i).getPeriodoLiquidacion().setPeriodo((String)periods.elementAt(i));
      request.getRegistroLRBajaRecibidas().get(i).setIDFactura(new IDFacturaRecibidaNombreBCType());
      request.getRegistroLRBajaRecibidas().get(i).getIDFactura().setIDEmisorFactura(new IDFacturaRecibidaNombreBCType.IDEmisorFactura());
      // The issuer NIF is sent exactly as given in nifs, without stripping separators.
      request.getRegistroLRBajaRecibidas().get(i).getIDFactura().getIDEmisorFactura().setNIF((String)nifs.elementAt(i));
      request.getRegistroLRBajaRecibidas().get(i).getIDFactura().setNumSerieFacturaEmisor((String)numbers.elementAt(i));
      request.getRegistroLRBajaRecibidas().get(i).getIDFactura().setFechaExpedicionFacturaEmisor((String)dates.elementAt(i));
    }
    
    try
    {
      https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiSOAP suministro = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrofactrecibidas.SiiService().getSuministroFactRecibidas();
      if (configureSslSocketFactory((BindingProvider)suministro)) {
        return suministro.anulacionLRFacturasRecibidas(request).getEstadoEnvio().value().equals(EstadoEnvioType.CORRECTO.value());
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    
    return false;
  }
  
  // authenticates the SOAP port with the selected client certificate
  private static boolean configureSslSocketFactory(BindingProvider provider) {
    try {
      // Returns false when no default alias is configured, which every caller treats as a reason
      // to skip the call without a message.
      String alias = Certificates.getDefaultAlias();
      
      if (alias == null) { return false;
      }
      SSLSocketFactory socketFactory = Certificates.getSslContext(alias).getSocketFactory();
      
      // The key is the JAX-WS reference implementation's request-context property for the client
      // SSL socket factory, so the certificate applies to this port object; each method creates a
      // new port and sets it again.
      provider.getRequestContext().put("com.sun.xml.ws.transport.https.client.SSLSocketFactory", socketFactory);
      
      return true;
    }
    catch (Exception ex) {
      // Any failure while loading the certificate or building the context is printed and reported
      // as false, so callers then send nothing.
      ex.printStackTrace();
      return false;
    }
  }
}
