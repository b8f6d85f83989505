/*
 * Links artículos to CDU materias with two read-only list columns, id_articulo and id_materias.
 * Each takes its choices from a section looked up in RoleHiddenFieldsTable.CodeTable. The section
 * is marked not visible right after construction.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class ArticulosMateriasCdu extends Section {
	public ArticulosMateriasCdu(DatabaseSession sesion) {
		super(sesion, "articulos_materias_cdu", Messages.get("articulos") + " - "
				+ Messages.get("materiasCDU"), false, 267L);
		// This runs after the super constructor, so it overrides whatever visibility Section set.
		this.visible = false;
	}

	public static ArticulosMateriasCdu getInstance() {
		return (ArticulosMateriasCdu) DatabaseSession.getInstance().sessionHelper.getById(266);
	}

	@Override
	public void defineFields() {
		ListField campoIdArticulo = new ListField(this, "id_articulo", Messages.get("articulo"),
				RoleHiddenFieldsTable.CodeTable.getById(64));
		addItem(campoIdArticulo);

		ListField campoIdMateria = new ListField(this, "id_materias", Messages.get("materia"),
				RoleHiddenFieldsTable.CodeTable.getById(264));
		addItem(campoIdMateria);
		
		// Both indexes refer to the two fields added just above: 1 is id_materias and 0 is
		// id_articulo.
		getItem(1).setReadOnly(true);
		getItem(0).setReadOnly(true);

	}

}
