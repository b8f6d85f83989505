/*
 * Lists twenty-three regime keys. Each label is literal Spanish text that starts with its code in
 * parentheses and ends with the systems it applies to in square brackets. The codes run from 01 to
 * 20 and then from 51 to 53. Nothing goes through Messages, so the labels are identical in every
 * language, and getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class VatKeyTypesGov extends ListaTipo
{
  private VatKeyTypesGov()
  {
    // The title is also literal, unlike most sibling lists, which take their title from Messages.
    super("ti_regimenes_iva_gob", "Clave de régimen");

    addItem(new TextValue("(01) Operación de régimen general [Verifactu, SII, TicketBAI]"));
    // Code 02 here means export, unlike code 02 in ReceivedVatKeyTypesSii, so codes from the two
    // lists are not interchangeable.
    addItem(new TextValue("(02) Exportación [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(03) Operaciones a las que se aplique el régimen especial de bienes usados, objetos de arte, antigüedades y objetos de colección [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(04) Régimen especial del oro de inversión [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(05) Régimen especial de las agencias de viajes [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(06) Régimen especial grupo de entidades en IVA (Nivel Avanzado) [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(07) Régimen especial del criterio de caja [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(08) Operaciones sujetas al IPSI / IGIC (Impuesto sobre la Producción, los Servicios y la Importación / Impuesto General Indirecto Canario) [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(09) Facturación de las prestaciones de servicios de agencias de viaje que actúan como mediadoras en nombre y por cuenta ajena (D.A.4ª RD1619/2012) [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(10) Cobros por cuenta de terceros de honorarios profesionales o de derechos derivados de la propiedad industrial, de autor u otros por cuenta de sus socios, asociados o colegiados efectuados por sociedades, asociaciones, colegios profesionales u otras entidades que realicen estas funciones de cobro [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(11) Operaciones de arrendamiento de local de negocio sujetas a retención [Verifactu, SII, TicketBAI]"));
    // Codes 12 and 13 name only SII and TicketBAI, and code 16 names only SII, so not every key
    // suits every system.
    addItem(new TextValue("(12) Operaciones de arrendamiento de local de negocio no sujetos a retención [SII, TicketBAI]"));
    addItem(new TextValue("(13) Operaciones de arrendamiento de local de negocio sujetas y no sujetas a retención [SII, TicketBAI]"));
    addItem(new TextValue("(14) Factura con IVA pendiente de devengo en certificaciones de obra cuyo destinatario sea una Administración Pública [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(15) Factura con IVA pendiente de devengo en operaciones de tracto sucesivo [Verifactu, SII, TicketBAI]"));
    addItem(new TextValue("(16) Primer semestre 2017 [SII]"));
    addItem(new TextValue("(17) Operación acogida a alguno de los regímenes previstos en el Capítulo XI del Título IX (OSS e IOSS) [Verifactu, SII, TicketBAI]"));
    // Codes 18 to 20 list Verifactu alone.
    addItem(new TextValue("(18) Recargo de equivalencia [Verifactu]"));
    addItem(new TextValue("(19) Operaciones de actividades incluidas en el Régimen Especial de Agricultura, Ganadería y Pesca (REAGYP) [Verifactu]"));
    addItem(new TextValue("(20) Régimen simplificado [Verifactu]"));
    // After code 20 the numbering jumps to 51, so position and code part ways: this twenty-first
    // entry carries code 51, and the last entry carries code 53.
    addItem(new TextValue("(51) Operaciones en recargo de equivalencia [TicketBAI]"));
    addItem(new TextValue("(52) Operaciones en régimen simplificado [TicketBAI]"));
    addItem(new TextValue("(53) Operaciones realizadas por personas o entidades que no tengan la consideración de empresarios, empresarias o profesionales a efectos del IVA [TicketBAI]"));
  }

  public static VatKeyTypesGov getInstance()
  {
    return new VatKeyTypesGov();
  }
}
