/*
 * Declares the tasks allowed for each project type. Each row links a project type (section 105)
 * and a procedure (section 195) and adds a reference, description, requirements and notes.
 * defineFields fixes the column order, and getReferencedFields returns only the project-type
 * column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import java.util.Vector;

/**Tareas posibles por tipo de proyecto*/
public class ProjectTaskTypes extends Section {
	public ProjectTaskTypes(DatabaseSession context){
		super(context, "tipos_poryecto_tareas", Messages.format("tiposDe1", new String[]{Messages.get("proyecto")}) + "-" + Messages.get("tareas"), false, 313L);
	}

	public static ProjectTaskTypes getInstance() {
		return (ProjectTaskTypes)DatabaseSession.getInstance().registry.createSection(312);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "tipo_proyecto", Messages.format("tipoDe1", new String[]{Messages.get("proyecto")}), Tables.DefinitionRegistry.createSection(105)));
		addItem(new ListField(this, "procedimiento", Messages.get("procedimiento"), Tables.DefinitionRegistry.createSection(195)));
		addItem(new LookupField(this, "referencia", Messages.get("referencia"), 20));
		addItem(new LookupField(this, "descripcion", Messages.get("descripcion"), 150));
		addItem(new LookupField(this, "requisitos", Messages.get("requisitos"), 80));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		// selectedIndex 2 points at referencia, the third column added.
		selectedIndex = 2;
		// observaciones (item 5) is the only column left editable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
	}

	@Override
	public Vector getReferencedFields(){
		Vector fields = new Vector();
		// The cast holds because item 0 is the tipo_proyecto ListField.
		fields.add((ListField)getItem(0));
		return fields;
	}
}
