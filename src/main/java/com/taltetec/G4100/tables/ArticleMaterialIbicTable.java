package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Links articles with their IBIC subjects (lookup index 267), as ArticulosMateriasCdu does for the
 * CDU subjects: 0 the article (index 64), 1 the IBIC subject (index 265).
 */
public class ArticleMaterialIbicTable extends Section {
	public ArticleMaterialIbicTable(DatabaseSession sesion) {
		super(sesion, "articulos_materias_ibic", Messages.get("articulos") + " - "
				+ Messages.get("materiasIBIC"), false, 268L);
		this.visible = false;
	}

	/** The article IBIC subjects at index 267. */
	public static ArticleMaterialIbicTable getInstance() {
		return (ArticleMaterialIbicTable) DatabaseSession.getInstance().sessionHelper.getComponent(267);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_articulo", Messages.get("articulo"),
				context.sessionHelper.getComponent(64)));
		addItem(new ListField(this, "id_materias", Messages.get("materia"),
				context.sessionHelper.getComponent(265)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
