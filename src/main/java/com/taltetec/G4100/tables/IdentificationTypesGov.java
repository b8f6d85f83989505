/*
 * Lists six identification document types as fixed Spanish labels, each holding a code in
 * parentheses followed by bracketed system names; getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class IdentificationTypesGov extends ListaTipo {
    private IdentificationTypesGov(){
        // Neither the title nor the labels go through Messages; the accented letters are Unicode
        // escapes that Java turns into characters.
        super("ti_tipos_identificacion_gob","Tipos de identificaci\u00f3n");
        addItem(new TextValue("(02) NIF-IVA [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(03) Pasaporte [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(04) Documento oficial de identificaci\u00f3n expedido por el pa\u00eds o territorio de residencia [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(05) Certificado de residencia [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(06) Otro documento probatorio [Verifactu, SII, TicketBAI]"));
        addItem(new TextValue("(07) No censado [Verifactu, SII, TicketBAI]"));
    }

    public static IdentificationTypesGov getInstance(){ return new IdentificationTypesGov();}

}
