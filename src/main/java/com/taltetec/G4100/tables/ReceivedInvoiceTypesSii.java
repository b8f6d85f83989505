/*
 * Lists eleven received-invoice types as fixed Spanish labels, each beginning with its code in
 * parentheses; getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class ReceivedInvoiceTypesSii extends ListaTipo {
    private ReceivedInvoiceTypesSii(){
        super("ti_tipos_factura_recibidas_sii","Tipo de Factura Recibidas");
        // This list shares the F1 to F4 and R1 to R5 codes with InvoiceTypesGov but adds F5 and F6
        // and has no AJ, so the same code falls at a different place in the call order; R1, for
        // example, is fifth there and seventh here.
        addItem(new TextValue("(F1) Factura"));
        addItem(new TextValue("(F2) Factura Simplificada (ticket)"));
        addItem(new TextValue("(F3) Factura emitida en sustituci\u00f3n de facturas simplificadas facturadas y declaradas"));
        addItem(new TextValue("(F4) Asiento resumen de facturas"));
        addItem(new TextValue("(F5) Importaciones (DUA)"));
        addItem(new TextValue("(F6) Otros justificantes contables"));
        addItem(new TextValue("(R1) Factura rectificativa (Art 80.1 , 80.2 , 80.6 y error fundado en derecho)"));
        addItem(new TextValue("(R2) Factura rectificativa (Art 80.3)"));
        addItem(new TextValue("(R3) Factura rectificativa (Art 80.4)"));
        addItem(new TextValue("(R4) Factura rectificativa (Resto)"));
        addItem(new TextValue("(R5) Factura rectificativa en facturas simplificadas"));
    }

    public static ReceivedInvoiceTypesSii getInstance(){ return new ReceivedInvoiceTypesSii();}
}
