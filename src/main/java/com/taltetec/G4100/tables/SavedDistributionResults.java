/*
 * Declares a hidden, checked section that lists results for a saved distribution. Its columns are
 * a link to section 6, an operation stored in a RelationField, and a path column of width 400
 * captioned campo. None of its columns is set read-only, and selectedIndex 2 points at camino_bd.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;

/**Resultados de 'distribuciones guardadas'*/
public class SavedDistributionResults extends Section {
	public SavedDistributionResults(DatabaseSession context){
		super(context, "resultados_distribuciones_guardadas", Messages.get("resultados"), false, 9L);
		visible = false;
		checked = true;
	}

	public static SavedDistributionResults getInstance() {
		return (SavedDistributionResults)DatabaseSession.getInstance().registry.createSection(8);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "id_distribucion_guardada", Messages.get("distribucionGuardada"), Tables.DefinitionRegistry.createSection(6)));
		addItem(new RelationField(this, "operacion", Messages.get("operacion"), 2));
		addItem(new LookupField(this, "camino_bd", Messages.get("campo"), 400));
		selectedIndex = 2;
	}
}
