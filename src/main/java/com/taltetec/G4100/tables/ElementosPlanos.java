/*
 * Describes the elements drawn on a plano. Each row belongs to a plano through id_plano and
 * carries a type, X/Y/Z position, size, icon, rotation, text, a lugar list and a foreground
 * colour. The section is hidden and checked right after construction. The field order matters
 * because selectedIndex refers to a field by position.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class ElementosPlanos extends Section {
	public ElementosPlanos(DatabaseSession sesion) {
		super(sesion, "elementos_planos", Messages.get("elementos") + " - "
				+ Messages.get("planos"), false, 12L);

		// Set after super, so these values replace the ones Section set.
		this.visible = false;
		this.checked = true;
	}

	public static ElementosPlanos getInstance() {
		return (ElementosPlanos) DatabaseSession.getInstance().sessionHelper.getById(11);
	}

	@Override
	public void defineFields() {
		ListField campoId = new ListField(this, "id_plano", Messages.get("plano"),
				RoleHiddenFieldsTable.CodeTable.getById(10));
		addItem(campoId);

		RelationField campoTipo = new RelationField(this, "tipo", Messages.get("tipo"), 2);
		addItem(campoTipo);

		// coordenada X
		RelationField campoX = new RelationField(this, "x", "X", 4);
		addItem(campoX);

		// coordenada Y
		RelationField campoY = new RelationField(this, "y", "Y", 4);
		addItem(campoY);

		// coordenada Z
		RelationField campoZ = new RelationField(this, "z", "Z", 4);
		addItem(campoZ);

		RelationField campoAncho = new RelationField(this, "ancho", Messages.get("ancho"), 4);
		addItem(campoAncho);

		RelationField campoAlto = new RelationField(this, "alto", Messages.get("alto"), 4);
		addItem(campoAlto);

		RelationField campoIcono = new RelationField(this, "icono", Messages.get("icono"), 2);
		addItem(campoIcono);

		RelationField campoRotacion = new RelationField(this, "rotacion", Messages.get("rotacion"),
				4);
		addItem(campoRotacion);

		LookupField campoTexto = new LookupField(this, "texto", Messages.get("texto"), 50);
		addItem(campoTexto);

		// Links the element to a lugar, with choices drawn from the section with id 138.
		ListField campoIdLugar = new ListField(this, "id_lugar", Messages.get("lugar"),
				RoleHiddenFieldsTable.CodeTable.getById(138));
		addItem(campoIdLugar);
		
		// color_frente is added last, after id_lugar, so it sits at index 11 and does not affect
		// the index selected below.
		RelationField campoColorFrente =new RelationField(this,"color_frente",Messages.get("colorDeFrente"),10);
		addItem(campoColorFrente);

		// Counting from 0: id_plano, tipo, x, y, z, ancho, alto, icono, rotacion, texto. Index 9
		// is therefore the texto field.
		selectedIndex = 9;

	}
}
