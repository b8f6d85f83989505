package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla de relación entre incidencias e imágenes de referencia
 */
public class IncidentImages extends Section {

	/**
	 * Crea una nueva instancia de IncidentImages
	 * @param dbSession Sesión de datos con la que está asociada esta tabla
	 */
	public IncidentImages(DatabaseSession dbSession) {
		super(dbSession, "incidencias_imagenes", Messages.format("imagenesDe1", new String[]{Messages.get("incidencias")}), false, 47L);
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static IncidentImages getInstance() {
		// 46 is one less than the 47 given to the constructor.
		return (IncidentImages) DatabaseSession.getInstance().sessionHelper.getSection(46);
	}

	/**
	 * Define los campos de la tabla
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.getSection(84)));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		addItem(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.DefinitionRegistry.getSection(3)));
		// clave is a second RelationField added after the image, so posicion stays at index 1.
		addItem(new RelationField(this, "clave", Messages.get("clave"), 3));
		// Locking index 1 relies on posicion being the second field added. Moving it means
		// updating this line and firstItem below.
		getItem(1).setLocked(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		// Campo inicial de la sección: la posición
		firstItem= getItem(1);
		// Campo que enlaza con la sección base
		summary= (ListField)getItem(0);
	}

	/**
	 * Devuelve un vector con los campos que referencian a una ficha de esta sección
	 */
	@Override
	public Vector getReferencedFields() {
		Vector listFields= new Vector();
		// Only the incident reference is listed; the image reference at index 2 is not.
		listFields.add((ListField)getItem(0));
		return listFields;
	}

}
