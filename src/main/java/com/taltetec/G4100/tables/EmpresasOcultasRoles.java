/*
 * Pairs a rol with an empresa that is hidden for it, using two read-only list columns backed by
 * CodeTable sections 27 and 86. The section itself is marked not visible after construction.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class EmpresasOcultasRoles extends Section {
	public EmpresasOcultasRoles(DatabaseSession sesion) {
		super(sesion, "empresas_ocultas_roles", Messages.get("empresasOcultas"), false, 306L);
		// This runs after super, so it overrides the visibility Section set.
		this.visible = false;
	}

	public static EmpresasOcultasRoles getInstance() {
		return (EmpresasOcultasRoles) DatabaseSession.getInstance().sessionHelper.getById(305);
	}

	@Override
	public void defineFields() {
		ListField campoIdRol = new ListField(this, "id_rol", Messages.get("rol"),
				RoleHiddenFieldsTable.CodeTable.getById(27));
		addItem(campoIdRol);

		ListField campoIdEmpresa = new ListField(this, "id_empresa", Messages.get("empresa"),
				RoleHiddenFieldsTable.CodeTable.getById(86));
		addItem(campoIdEmpresa);
		
		// Index 0 is id_rol and index 1 is id_empresa, in addItem order.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
