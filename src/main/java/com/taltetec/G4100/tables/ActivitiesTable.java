/*
 * Defines an activities table with a name, a priority, a sector picked from registry table 335,
 * remarks and free notes. Lists show it under the singular display name with a generic file icon.
 * Its relations put two filter columns, over registry tables 57 and 65, ahead of the attachment
 * relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class ActivitiesTable extends AttachmentBaseTable{

	public ActivitiesTable(DatabaseSession session){
		super(session,"actividades",Messages.get("actividades"),true,51L);
		image="ficheros-generico.png";
		this.displayName=Messages.get("actividad");
	}	

	public static ActivitiesTable getInstance(){
		return (ActivitiesTable)DatabaseSession.getInstance().sessionHelper.getTable(50);
	}

	@Override
	public void defineFields(){
		addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addItem(new RelationField(this,"prioridad",Messages.get("prioridad"),4));
		addItem(new ListField(this,"sector",Messages.get("sector"),Tables.DefinitionRegistry.getTable(335)));
		addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		addItem(new TextField(this,"notas",Messages.get("notas")));
	}
	
	@Override
	public void addRelations(){
		// These columns are added before super.addRelations(), so they come ahead of the three
		// attachment columns. Item 21 of table 57 and item 1 of table 65 must be ListFields, or
		// the casts fail.
		addAction(new FilterColumn(Tables.DefinitionRegistry.getTable(57),(ListField)Tables.DefinitionRegistry.getTable(57).getItem(21),false));
		addAction(new FilterColumn(Tables.DefinitionRegistry.getTable(65),(ListField)Tables.DefinitionRegistry.getTable(65).getItem(1),Messages.get("mercados")));
		super.addRelations();
	}

}
