/*
 * Describes valoraciones económicas with a single nombre column and a generic file icon. In
 * addRelations it registers two filter columns, taken from CodeTable sections 154 and 57, before
 * calling the AttachmentBaseTable relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class ValoracionesEconomicas extends AttachmentBaseTable {
	public ValoracionesEconomicas(DatabaseSession sesion) {
		super(sesion, "val_economicas", Messages.get("valoracionesEconomicas"), false, 157L);
		// The image file name is set after super, replacing any image the parent assigned.
		this.image = "ficheros-generico.png";
	}

	public static ValoracionesEconomicas getInstance() {
		return (ValoracionesEconomicas) DatabaseSession.getInstance().sessionHelper.getById(156);
	}

	@Override
	public void defineFields() {
		LookupField campoNombre = new LookupField(this, "nombre", Messages.get("nombre"), 50);
		addItem(campoNombre);

		selectedIndex = 0;
	}

	@Override
	public void addRelations() {
		// Each filter pairs a section with one of its own items, cast to ListField. Item 7 of 154
		// and item 107 of 57 must be ListFields or the cast throws. Both are added before
		// super.addRelations().
		addFilterColumn(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getById(154), (ListField) RoleHiddenFieldsTable.CodeTable.getById(154).getItem(7), false));
		addFilterColumn(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getById(57), (ListField) RoleHiddenFieldsTable.CodeTable.getById(57).getItem(107), false));
		super.addRelations();
	}
}
