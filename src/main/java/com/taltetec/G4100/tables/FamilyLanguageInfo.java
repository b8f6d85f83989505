package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Información de la familia de artículos, en diferentes idiomas
 */
public class FamilyLanguageInfo extends Section {

	/**
	 * Crea una nueva instancia de FamilyLanguageInfo
	 *
	 * @param dbSession Sesión de datos con la que está asociada esta tabla
	 */
	public FamilyLanguageInfo (DatabaseSession dbSession) {
		super(dbSession, "informacion_familias_idiomas", Messages.get("descripcionEnIdiomas"), true, 262L);
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static FamilyLanguageInfo getInstance() {
		// 261 is one less than the 262 given to the constructor.
		return (FamilyLanguageInfo) DatabaseSession.getInstance().sessionHelper.getSection(261);
	}

	/**
	 * Define los campos de la tabla
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_familia", Messages.get("familia"), Tables.DefinitionRegistry.getSection(75)));
		addItem(new ListField(this, "id_idioma", Messages.get("idioma"), Languages.create()));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addItem(new TextField(this, "notas_publicas", Messages.get("notasPublicas")));
		// Index 2 is nombre, following the addItem order. This mirrors ArticleLanguageInfo, where
		// index 2 is descripcion.
		selectedIndex= 2;
	}

}
