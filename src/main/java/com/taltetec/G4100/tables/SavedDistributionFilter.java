package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que contiene el filtro por el que se han distribuido una serie de registros que se puede guardar
 * para una distribución para usarlo en distribuciones futuras, y poder tambén asociar uno a una pestaña
 * Se guarda el código de la distribución a la que está asignado, el camino de BD y el filtro
 */
public class SavedDistributionFilter extends Section {

	/**
	 * Crea una nueva instancia de SavedDistributionFilter
	 */
	public SavedDistributionFilter(DatabaseSession dbSession) {
		// The last argument, 8, is one more than the index getInstance reads from the session
		// helper. The other tables here keep the same offset, so change both together.
		super(dbSession, "filtro_distribuciones_guardadas", Messages.get("filtro"), false, 8L);
		visible = false;
		checked = true;
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static SavedDistributionFilter getInstance() {
		return (SavedDistributionFilter) DatabaseSession.getInstance().sessionHelper.getSection(7);
	}

	/**
	 * Define los campos de la tabla
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_distribucion_guardada", Messages.get("distribucionGuardada"), Tables.DefinitionRegistry.getSection(6)));
		addItem(new LookupField(this, "camino_bd", Messages.get("campo"), 400));
		addItem(new LookupField(this, "cadena_filtro", Messages.get("filtro"), 400));
		addItem(new RelationField(this, "pestana", "O", 2, 1));
		// Selection counts fields in the order they were added, so 1 selects camino_bd. Reordering
		// the addItem calls moves the selection.
		selectedIndex= 1;
	}

}
