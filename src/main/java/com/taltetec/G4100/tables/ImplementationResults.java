/*
 * Defines an attachment table of implementation results with a name column and a notes column. It
 * links the table to table 107 through that table's field 19; the rest of its behaviour comes from
 * AttachmentBaseTable.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;

public class ImplementationResults extends AttachmentBaseTable {

	public ImplementationResults(DatabaseSession databaseSession) {
		super(databaseSession, "resultados_implantacion", Messages.get("resultadosImplantacion"), true, 343L);
		image = "ficheros-generico.png";
		visible = true;
	}

	public static ImplementationResults findInstance(){
  	// Returns the table registered at index 342 in the session helper. The cast fails if another
  	// type is stored there.
  	return (ImplementationResults) DatabaseSession.getInstance().sessionHelper.get(342);
  }

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
  }
  
	@Override
	public void addRelations(){
  	// Field 19 of table 107 links these results. It passes false as the third argument, as the
  	// final-results table does with field 18, and runs before the inherited relations are added.
  	FilterColumn filterColumn = new FilterColumn(Tables.catalog.get(107), (ListField) Tables.catalog.get(107).getField(19), false);
  	addColumn(filterColumn);
		super.addRelations();
  }
	/** Same as {@link #findInstance()}, under the name its callers use. */
	public static ImplementationResults getInstance() {
		return findInstance();
	}
}
