/*
 * Defines an attachment table of final results with a name column and a notes column. It links the
 * table to table 107 through that table's field 18 and otherwise relies on AttachmentBaseTable for
 * its behaviour.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;

public class FinalResults extends AttachmentBaseTable {

	public FinalResults(DatabaseSession databaseSession) {
		super(databaseSession, "resultados_final", Messages.get("resultadosFinal"), true, 342L);
		image = "ficheros-generico.png";
		visible = true;
	}

	public static FinalResults findInstance(){
  	// Returns the table registered at index 341 in the session helper. The cast fails if another
  	// type is stored there.
  	return (FinalResults) DatabaseSession.getInstance().sessionHelper.get(341);
  }

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
  }
  
	@Override
	public void addRelations(){
  	// Relates the table to table 107 through field 18, passing false as the third argument. The
  	// relation is added before super.addRelations() adds the inherited ones.
  	FilterColumn filterColumn = new FilterColumn(Tables.catalog.get(107), (ListField) Tables.catalog.get(107).getField(18), false);
  	addColumn(filterColumn);
		super.addRelations();
  }
	/** Same as {@link #findInstance()}, under the name its callers use. */
	public static FinalResults getInstance() {
		return findInstance();
	}
}
