package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Esta tabla almacena la información acerca de las publicaciones
 * 
 */
public class PublicationTable extends AttachmentBaseTable {

	/**
	 * Constructor
	 * 
	 * @param session
	 *            Identificador de la base de datos.
	 */
	public PublicationTable(DatabaseSession session) {
		// Hidden after the superclass constructor runs, overriding any visibility set there.
		super(session, "publicaciones", Messages.get("publicaciones"), false, 175L);
		visible = false;
	}

	public static PublicationTable getInstance() {
		return (PublicationTable) DatabaseSession.getInstance().sessionHelper.getTable(174);
	}

	/**
	 * Define los campos de la tabla de publicaciones.
	 */
	@Override
	public void defineFields() {
		// Order matters: getItem(0) and getItem(1) below are nombre and titulo.
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50, true));
		addItem(new LookupField(this, "titulo", Messages.get("titulo"), 150, true));
		addItem(new TextField(this, "texto", Messages.get("texto"), true));
		addItem(new ListField(this, "imagen", Messages.get("imagen"), DefinitionRegistry.tables.getTable(3)));
		// Index 0 is nombre.
		selectedIndex = 0;

		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}

	/**
	 * Relaciones de la publicación
	 */
	@Override
	public void addRelations() {
		// Adds no relations of its own, only the inherited ones.
		super.addRelations();
	}

}
