/*
 * Lists ten issued-invoice types as fixed Spanish labels, each starting with its code in
 * parentheses and ending with a bracketed list of system names. Nothing is looked up through
 * Messages, and getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class InvoiceTypesGov extends ListaTipo {
    private InvoiceTypesGov(){
        super("ti_tipos_factura_gob","Tipos de factura");
        // The codes are only text inside each label: the first entry reads F1 and the tenth reads
        // AJ, and nothing here maps a code to its place in the list.
        addItem(new TextValue("(F1) Factura (art. 6, 7.2 y 7.3 del RD 1619/2012) [Verifactu, SII]"));
        addItem(new TextValue("(F2) Factura Simplificada y Facturas sin identificaci\u00f3n del destinatario art. 6.1.d) RD 1619/2012 [Verifactu, SII]"));
        addItem(new TextValue("(F3) Factura emitida en sustituci\u00f3n de facturas simplificadas facturadas y declaradas [Verifactu, SII]"));
        addItem(new TextValue("(F4) Asiento resumen de facturas [SII]"));
        addItem(new TextValue("(R1) Factura Rectificativa (Error fundado en derecho y art. 80 Uno Dos y Seis LIVA) [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(R2) Factura Rectificativa (art. 80.3) [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(R3) Factura Rectificativa (art. 80.4) [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(R4) Factura Rectificativa (Resto) [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(R5) Factura Rectificativa en facturas simplificadas [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(AJ) Ajuste del margen de beneficio [SII]"));
    }

    public static InvoiceTypesGov getInstance(){ return new InvoiceTypesGov();}
}
