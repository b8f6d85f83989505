package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/**
 * Tabla facturasC_imagenes
 * Detalles de la clase facturasC_imagenes (fotos de la factura de compras).
 */
public class PurchaseInvoiceImageTable extends Section {

/**
 * Constructor.
 */
public PurchaseInvoiceImageTable(DatabaseSession session) {
	// The getter uses registry index 379, one below this id.
	super(session, "facturasC_imagenes", Messages.format("imagenesDe1", new String[] { Messages.get("facturasDeCompras") }), false, 380);
}

/**
 * Returns the registered instance of this table.
 */
public static PurchaseInvoiceImageTable getPurchaseInvoiceImageTable() {

	// Throws ClassCastException if the registry entry at this index is not a
	// PurchaseInvoiceImageTable.
	return (PurchaseInvoiceImageTable) DatabaseSession.getInstance().sessionHelper.get(379);
}

@Override
public void defineFields() {

	// It generates the list of fields.
	addItem(new ListField(this, "documento", Messages.get("facturaDeCompras"), Tables.DefinitionRegistry.get(129)));
	addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
	addItem(new ListField(this, "imagen", Messages.get("imagen"), Tables.DefinitionRegistry.get(3)));

	// posicion is locked here, made read-only below, and used as firstItem.
	getItem(1).setLocked(true);

	// Non-editable fields.
	getItem(0).setReadOnly(true);
	getItem(1).setReadOnly(true);
	getItem(2).setReadOnly(true);

	firstItem = getItem(1);
	// The cast requires item 0 to stay a ListField.
	summary = (ListField) getItem(0);
}

/**
 * Returns a new Vector on each call holding only the documento field. Adding to or removing from
 * it does not change this table.
 */
@Override
public Vector getReferencedFields() {

	Vector result = new Vector();
	result.add((ListField) getItem(0));
	return result;
}

	/** Same as {@link #getPurchaseInvoiceImageTable()}, under the name its callers use. */
	public static PurchaseInvoiceImageTable getInstance() {
		return getPurchaseInvoiceImageTable();
	}
}
