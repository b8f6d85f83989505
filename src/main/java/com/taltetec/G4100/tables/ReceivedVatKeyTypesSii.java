/*
 * Lists twelve special-regime keys for received invoices, and each label starts with its two-digit
 * code in parentheses. The title and the labels are literal Spanish text rather than Messages
 * lookups, so they read the same in every language. getInstance builds a new copy on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class ReceivedVatKeyTypesSii extends ListaTipo
{
  private ReceivedVatKeyTypesSii()
  {
    super("ti_regimenes_iva_recibidas_sii", "Clave de régimen especial o trascendencia en facturas recibidas");

    addItem(new TextValue("(01) Operación de régimen general"));
    // Code 02 here means something different from code 02 in VatKeyTypesGov, so codes from the two
    // lists cannot be swapped.
    addItem(new TextValue("(02) Operaciones por las que los empresarios satisfacen compensaciones en las adquisiciones a personas acogidas al Régimen especial de la agricultura, ganaderia y pesca"));
    addItem(new TextValue("(03) Operaciones a las que se aplique el régimen especial de bienes usados, objetos de arte, antigüedades y objetos de colección"));
    addItem(new TextValue("(04) Régimen especial del oro de inversión"));
    addItem(new TextValue("(05) Régimen especial de las agencias de viajes"));
    addItem(new TextValue("(06) Régimen especial grupo de entidades en IVA (Nivel Avanzado)"));
    addItem(new TextValue("(07) Régimen especial del criterio de caja"));
    addItem(new TextValue("(08) Operaciones sujetas al IPSI / IGIC (Impuesto sobre la Producción, los Servicios y la Importación / Impuesto General Indirecto Canario)"));
    addItem(new TextValue("(09) Adquisiciones intracomunitarias de bienes y prestaciones de servicios"));
    // The codes skip 10 and 11, so from here on the printed code no longer matches the position:
    // this tenth entry shows code 12.
    addItem(new TextValue("(12) Operaciones de arrendamiento de local de negocio"));
    addItem(new TextValue("(13) Factura correspondiente a una importación (informada sin asociar a un DUA)"));
    addItem(new TextValue("(14) Primer semestre 2017"));
  }

  public static ReceivedVatKeyTypesSii getInstance()
  {
    return new ReceivedVatKeyTypesSii();
  }
}
