/*
 * Describes the elements placed on a TPV screen. Each row belongs to a screen through id_pantallas
 * and can point to a parent element in this same section through id_padre. It also holds a type
 * code, X/Y position, text content and an image list. The section is hidden and checked at
 * construction, and it replaces addRelations with an empty body.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class ElementosPantallasTpv extends Section {
	public ElementosPantallasTpv(DatabaseSession sesion) {
		super(sesion, "elementos_pantallas_TPV", Messages.get("elementos") + " - "
				+ Messages.get("pantallasTPV"), false, 14L);

		// These run after super, so they override the visibility and checked state Section set.
		this.visible = false;
		this.checked = true;
	}

	public static ElementosPantallasTpv getInstance() {
		return (ElementosPantallasTpv) DatabaseSession.getInstance().sessionHelper.getById(13);
	}

	@Override
	public void defineFields() {
		ListField campoId = new ListField(this, "id_pantallas",
				Messages.get("pantallaTPV"), RoleHiddenFieldsTable.CodeTable.getById(12));
		addItem(campoId);

		// el padre es otro elemento de esta misma tabla
		ListField campoIdPadre = new ListField(this, "id_padre", Messages.get("padre"),
				this);
		addItem(campoIdPadre);

		// padre is a separate free-text column stored alongside the id_padre list column above.
		LookupField campoPadre = new LookupField(this, "padre", Messages.get("padre"), 50);
		addItem(campoPadre);

		RelationField campoTipo = new RelationField(this, "tipo", Messages.get("tipo"), 2);
		addItem(campoTipo);

		// coordenada X
		RelationField campoX = new RelationField(this, "x", "X", 2);
		addItem(campoX);

		// coordenada Y
		RelationField campoY = new RelationField(this, "y", "Y", 2);
		addItem(campoY);

		// Texto
		LookupField campoTexto = new LookupField(this, "contenido", Messages.get("texto"), 50);
		addItem(campoTexto);

		// The imagen column is a list backed by the section with id 3, not a raw image value.
		ListField campoImagen = new ListField(this, "imagen", Messages.get("imagen"),
				RoleHiddenFieldsTable.CodeTable.getById(3));
		addItem(campoImagen);
	}

	/**
	 * The empty override adds no relations and does not call super.addRelations, so nothing the
	 * parent would add is registered for this section.
	 */
	@Override
	public void addRelations() {
	}
}
