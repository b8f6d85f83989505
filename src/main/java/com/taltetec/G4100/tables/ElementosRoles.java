/*
 * Assigns a permiso to a rol for a given tabla. A row combines a rol list, a free-text tabla name
 * and a permiso list fed by RolePermissionTypes, which defaults to 5. All three columns are made
 * read-only after they are added.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

public class ElementosRoles extends Section {
	public ElementosRoles(DatabaseSession sesion) {
		super(sesion, "elementos_roles",
				Messages.get("elementos") + " - " + Messages.get("roles"), false, 29L);
	}

	public static ElementosRoles getInstance() {
		return (ElementosRoles) DatabaseSession.getInstance().sessionHelper.getById(28);
	}

	@Override
	public void defineFields() {
		ListField campoId = new ListField(this, "id_rol", Messages.get("rol"),	RoleHiddenFieldsTable.CodeTable.getById(27));
		addItem(campoId);

		// This LookupField is built with a second integer argument, 7, besides the length 80. Keep
		// it as written.
		LookupField campoTabla = new LookupField(this, "tabla", Messages.get("tabla"),80,7);
		addItem(campoTabla);

		// A new row starts with permiso value 5 from the RolePermissionTypes list.
		ListField campoIdPermiso = new ListField(this, "id_permiso", Messages.get("permiso"),
				RolePermissionTypes.create(), new LongValue(5L));
		addItem(campoIdPermiso);

		// Index 1 is the tabla field, the second one added.
		selectedIndex=1;
		
		// Indexes 0 to 2 are id_rol, tabla and id_permiso, in addItem order.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
	}
}
