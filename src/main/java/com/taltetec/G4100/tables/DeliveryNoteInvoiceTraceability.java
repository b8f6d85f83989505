/*
 * Declares a hidden link table that pairs an entry record with a purchase invoice. Each column is
 * a ListField bound to a section from Tables.DefinitionRegistry. Both columns are made read-only
 * after they are added, so getItem(0) and getItem(1) depend on the order of the addItem calls.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

/**Información de traza entre entradas y facturas de compras relacionadas*/
public class DeliveryNoteInvoiceTraceability extends Section {
	public DeliveryNoteInvoiceTraceability(DatabaseSession context){
		super(context, "trazabilidad_albaranesC_facturasC", Messages.get("entradas") + " - " + Messages.get("facturasDeCompras"), false, 207L);
		visible = false;
	}

	public static DeliveryNoteInvoiceTraceability getInstance() {
		return (DeliveryNoteInvoiceTraceability)DatabaseSession.getInstance().registry.createSection(206);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "id_albaran", Messages.get("entrada"), Tables.DefinitionRegistry.createSection(127)));
		addItem(new ListField(this, "id_factura", Messages.get("facturaDeCompras"), Tables.DefinitionRegistry.createSection(129)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
