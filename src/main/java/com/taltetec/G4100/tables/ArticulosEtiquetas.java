/*
 * Links artículos to etiquetas through two list columns, each backed by a section looked up in
 * RoleHiddenFieldsTable.CodeTable. The constructor sets the combined localized title, and
 * defineFields adds the two columns and makes both read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class ArticulosEtiquetas extends Section {
	public ArticulosEtiquetas(DatabaseSession sesion) {
		super(sesion, "articulos_etiquetas", Messages.get("articulos") + " - "
				+ Messages.get("etiquetas"), false, 180L);
	}

	public static ArticulosEtiquetas getInstance() {
		return (ArticulosEtiquetas) DatabaseSession.getInstance().sessionHelper.getById(179);
	}

	@Override
	public void defineFields() {
		ListField campoIdArticulo = new ListField(this, "id_articulo", Messages.get("articulo"),
				RoleHiddenFieldsTable.CodeTable.getById(64));
		addItem(campoIdArticulo);

		// The stored column is id_clave even though the label says etiqueta, so queries must use
		// id_clave.
		ListField campoIdEtiqueta = new ListField(this, "id_clave", Messages.get("etiqueta"),
				RoleHiddenFieldsTable.CodeTable.getById(178));
		addItem(campoIdEtiqueta);
		
		// Index 1 is id_clave and index 0 is id_articulo, matching the order of the addItem calls
		// above.
		getItem(1).setReadOnly(true);
		getItem(0).setReadOnly(true);
	}

}
