/*
 * Records each issuance of a factura: the factura, the issuing método, the persona and the issue
 * and delivery dates. The constructor formats "emisionesDe1" with the localized "facturas" for the
 * title and hides the section. defineFields adds the five columns, makes them all read-only, and
 * requires the factura.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class EmisionesFacturas extends Section {
	public EmisionesFacturas(DatabaseSession session) {
		super(session, "emisiones_facturas", Messages.format("emisionesDe1", new String[]{
				Messages.get("facturas")}), false, 223L);
		this.visible = false;
	}

	public static EmisionesFacturas getInstance() {
		return (EmisionesFacturas) DatabaseSession.getInstance().sessionHelper.getById(222);
	}

	@Override
	public void defineFields() {

		// Choices come from the section with id 98. Index 0 is this column, so it is the one later
		// marked required.
		ListField campoIdFactura = new ListField(this, "id_factura", Messages.get("factura"),
				RoleHiddenFieldsTable.CodeTable.getById(98));
		addItem(campoIdFactura);

		// IssuanceTypes.create() builds the list of métodos each time fields are defined.
		ListField campoIdMetodo = new ListField(this, "id_metodo", Messages.get("metodo"),
				IssuanceTypes.create());
		addItem(campoIdMetodo);

		ListField campoIdPersona = new ListField(this, "id_persona", Messages.get("persona"),
				RoleHiddenFieldsTable.CodeTable.getById(57));

		addItem(campoIdPersona);

		// The two dates differ only in the boolean passed to CalendarDate: true for emisión, false
		// for entrega.
		ImageField campoFechaEmision = new ImageField(this, "fecha_emision",
				Messages.get("fechaDeEmision"), new CalendarDate(true));
		addItem(campoFechaEmision);

		ImageField campoFechaEntrega = new ImageField(this, "fecha_entrega",
				Messages.get("fechaDeEntrega"), new CalendarDate(false));
		addItem(campoFechaEntrega);
		
		// These five indexes match the five addItem calls above, so every column is locked.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);

		getItem(0).setRequired(true);
	}
	
}
