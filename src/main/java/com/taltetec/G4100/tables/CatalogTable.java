/*
 * Defines a catalog table that places an article from registry table 64 in a family from table 75.
 * Both links are set read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CatalogTable extends Section{

	public CatalogTable(DatabaseSession session){
		super(session,"catalogo",Messages.get("catalogo"),false,163L);
	}	

	public static CatalogTable getInstance(){
		return (CatalogTable)DatabaseSession.getInstance().sessionHelper.getTable(162);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_familia",Messages.get("familia"),Tables.DefinitionRegistry.getTable(75)));
		addItem(new ListField(this,"id_articulo",Messages.get("articulo"),Tables.DefinitionRegistry.getTable(64)));
		getItem(1).setReadOnly(true);
		getItem(0).setReadOnly(true);
	}

}
