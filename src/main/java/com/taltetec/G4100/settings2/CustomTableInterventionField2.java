/*
 * Builds a read-only settings group for the custom-table field in interventions. It attaches both
 * the interventions table and the custom table definitions.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.app.text.Messages;

public class CustomTableInterventionField2 extends SettingsGroup {

	public CustomTableInterventionField2(int id) {
		super(Messages.format("campoTablaPersonalizadaEn1",new String[]{Messages.get("intervenciones")}),id);
		keys.add(ValueCache.findDescriptor("campo_tabla_personalizada_en_interv"));
		children.add(Intervenciones.getInstance());
		// The definition table is listed alongside the document table, as in
		// CustomTableSalesField2. Both groups then reach the table that holds the custom
		// definitions.
		children.add(CustomTableDefinition.getInstance());
		readOnly = true;
	}

}
