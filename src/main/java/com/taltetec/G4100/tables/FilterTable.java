/*
 * Registers the filtro table, with visibility turned on in its constructor. defineFields adds its
 * columns and makes nombre both the read-only column and the selected one. The list for tabla
 * comes from the registry's helper instead of a numbered registry entry.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;

/**
 * Tabla de filtros
 */
public class FilterTable extends BaseTable {

	public FilterTable(DatabaseSession session) {
		super(session,"filtro",Messages.get("filtros"),false,41L);
		visible=true;
		displayName=Messages.get("filtro");
	}

	/**
	 * Definir campos de la tabla de filtro
	 */
	@Override
	public void defineFields() {
		addField(new ListField(this,"tabla",Messages.get("tabla"),database.definitionRegistry.getHelper()));
		addField(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addField(new ListField(this,"id_vista",Messages.get("vistaTabla"),database.definitionRegistry.getInstance(41)));
		addField(new ReferenceField(this,"preguntar",Messages.get("preguntar"),new BooleanValue(false)));
		addField(new ReferenceField(this,"colores",Messages.get("colores"),new BooleanValue(false)));
		// The two colour fields share width 10 and differ only in their integer defaults.
		addField(new RelationField(this,"color_frente",Messages.get("colorDeFrente"),10,-13421773));
		addField(new RelationField(this,"color_fondo",Messages.get("colorDeFondo"),10,-1));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		// Index 1 is nombre, the second field added, so moving tabla or nombre shifts both this
		// call and selectedIndex.
		getItem(1).setReadOnly(true);
		selectedIndex=1;
		image="filtro.png";
	}
	
	/**
	 * Obtener tabla
	 * @return Tabla obtenida
	 */
	public static AttachmentBaseTable getInstance() {
		return (AttachmentBaseTable)DatabaseSession.getInstance().definitionRegistry.getInstance(40);
	}
	
}
