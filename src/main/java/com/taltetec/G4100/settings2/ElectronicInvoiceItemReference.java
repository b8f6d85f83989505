/*
 * Defines a required list setting stored under factura_e_referencia_articulos with a default of 1,
 * labelled by the referenciaDeArticulos message. On each apply, its choices are taken from
 * ArticleReferenceTypes.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;
import com.taltetec.G4100.app.text.Messages;

/**
 * Item reference.
 */
public class ElectronicInvoiceItemReference extends AbstractListSetting {

    public ElectronicInvoiceItemReference(DatabaseSession session) {

        super(session, "factura_e_referencia_articulos", Messages.get("referenciaDeArticulos"), new LongValue(1));

        required = true;

    }

    @Override
    public void apply() {
        this.panel = ArticleReferenceTypes.getInstance();
    }

}
