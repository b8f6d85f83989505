package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class RoleHiddenFieldsTable extends Section {

	/** The current session's table registry, as the table definitions read it; see join. */
	public static com.taltetec.G4100.model3.FieldRegistry CodeTable;

	/** The current session's settings cache, as the table definitions read it; see join. */
	public static com.taltetec.G4100.cache.ValueCache settings, subtotals;

	/**
	 * Points the static holders at the registry and settings cache of the given session.
	 */
	public static void join(DatabaseSession session) {
		CodeTable = session.sessionHelper;
		settings = subtotals = session.config;
	}
	
	/**
	 * The cast fails with ClassCastException if the session registry holds another type under this
	 * key.
	 */
	public static RoleHiddenFieldsTable getInstance(){
		return (RoleHiddenFieldsTable)DatabaseSession.getInstance().sessionHelper.getTable(48);
	}
	
	public RoleHiddenFieldsTable(DatabaseSession session){
		super(session,"campos_ocultos_roles",Messages.get("camposOcultos"),false,49L);
		visible=false;
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this,"id_rol",Messages.get("rol"),Tables.DefinitionRegistry.getTable(27)));
		addItem(new LookupField(this,"campo",Messages.get("campo"),200,9));
		// Selects the "campo" field by position, so it must stay in step with the addItem order
		// above.
		selectedIndex=1;
		// Both fields are read-only.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
}
