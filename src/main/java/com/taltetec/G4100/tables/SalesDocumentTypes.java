/*
 * Lists five sales document kinds, from presupuesto to contrato, looked up through Messages under
 * the same documento title as CvDocumentTypes; getInstance builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesDocumentTypes extends ListaTipo {
    private SalesDocumentTypes(){
        super("ti_tipos_documentos_v",Messages.format("tiposDe1",new String[]{Messages.get("documento")}));
        addItem(new TextValue(Messages.get("presupuesto")));
        addItem(new TextValue(Messages.get("pedido")));
        addItem(new TextValue(Messages.get("albaran")));
        addItem(new TextValue(Messages.get("factura")));
        addItem(new TextValue(Messages.get("contrato")));
    }

    public static SalesDocumentTypes getInstance(){ return new SalesDocumentTypes();}

}
