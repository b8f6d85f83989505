/*
 * Defines the list keyed "ti_documentos_cv" with nine document labels from Messages. The first
 * five use plain document keys such as presupuesto and factura, and the last four use
 * purchase-side keys such as presupuestoDeCompras and facturaDeCompras.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class DocumentTypeItems extends ListaTipo {
	private DocumentTypeItems() {
		super("ti_documentos_cv", Messages.get("documento"));
		addItem(new TextValue(Messages.get("presupuesto")));
		addItem(new TextValue(Messages.get("pedido")));
		addItem(new TextValue(Messages.get("albaran")));
		addItem(new TextValue(Messages.get("factura")));
		addItem(new TextValue(Messages.get("contrato")));
		addItem(new TextValue(Messages.get("presupuestoDeCompras")));
		addItem(new TextValue(Messages.get("pedidoAProveedor")));
		addItem(new TextValue(Messages.get("entrada")));
		addItem(new TextValue(Messages.get("facturaDeCompras")));
	}

	public static DocumentTypeItems getInstance() {
		return new DocumentTypeItems();
	}
}
