/*
 * Describes call-handling entries. Each entry has a name, observaciones, a horario list, a
 * teléfono and an inactive flag. Like other AttachmentBaseTable subclasses, it adds its own filter
 * column in addRelations before delegating to the parent. defineFields relies on positional
 * indexes, both for the locked columns and for defaultItem.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class TratamientosLlamadas extends AttachmentBaseTable {
	public TratamientosLlamadas(DatabaseSession sesion) {
		super(sesion, "tratamientos_llamadas", Messages.get("tratamientosLlamadas"), false, 273L);
	}

	public static TratamientosLlamadas getInstance() {
		return (TratamientosLlamadas) DatabaseSession.getInstance().sessionHelper.getById(272);
	}

	@Override
	public void defineFields() {
		LookupField campoNombre = new LookupField(this, "nombre", Messages.get("nombre"), 50);
		addItem(campoNombre);

		LookupField campoObservaciones = new LookupField(this, "observaciones", Messages.get("observaciones"),
				80);
		addItem(campoObservaciones);

		ListField campoHorario = new ListField(this, "horario", Messages.get("horario"),  RoleHiddenFieldsTable.CodeTable.getById(238));
		addItem(campoHorario);

		// teléfono is built with length 16 and a second integer argument, 6.
		LookupField campoTelefono = new LookupField(this, "telefono", Messages.get("telefono"), 16, 6);
		addItem(campoTelefono);

		ReferenceField campoNoActivo = new ReferenceField(this, "no_activo",
				Messages.get("noActivo"), new BooleanValue(false));
		addItem(campoNoActivo);

		selectedIndex = 0;

		// Index 0 is nombre, 3 is telefono and 2 is horario. observaciones (1) and no_activo (4)
		// stay editable.
		getItem(0).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(2).setReadOnly(true);

		// Index 4 is the no_activo flag, the fifth field added.
		defaultItem = getItem(4);
	}

	@Override
	public void addRelations() {
		// The cast assumes item 92 of CodeTable section 57 is a ListField and throws a
		// ClassCastException otherwise. This filter is registered before the inherited relations.
		addFilterColumn(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getById(57), (ListField) RoleHiddenFieldsTable.CodeTable.getById(57).getItem(92), false));
		super.addRelations(); 
	}

}
