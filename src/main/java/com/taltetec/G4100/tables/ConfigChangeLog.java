/*
 * Declares a hidden section whose rows record one configuration change. Each row holds the setting
 * and pc, the agent and company involved, the old and new values, the agent who made the change
 * and a date. getInstance asks the session registry for the section, and defineFields declares its
 * nine columns in order.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

public class ConfigChangeLog extends Section {
	public ConfigChangeLog(DatabaseSession context) {
		super(context, "registro_cambios_configuracion", "", false, 40L);
		visible = false;
		checked = true;
	}

	public static ConfigChangeLog getInstance() {
		// The cast only succeeds if the registry returns a ConfigChangeLog for key 39; any other
		// section type throws ClassCastException.
		return (ConfigChangeLog)DatabaseSession.getInstance().registry.createSection(39);
	}

	@Override
	public void defineFields() {
		// id_externo is the only ListField here created with a null section; the other ListFields
		// take one from Tables.DefinitionRegistry.
		addItem(new ListField(this, "id_externo", "", null));
		addItem(new LookupField(this, "configuracion", "", 200));
		addItem(new LookupField(this, "pc", "", 200));
		addItem(new ListField(this, "id_agente", "", Tables.DefinitionRegistry.createSection(67)));
		addItem(new ListField(this, "id_empresa", "", Tables.DefinitionRegistry.createSection(86)));
		addItem(new TextField(this, "valorAntiguo", ""));
		addItem(new TextField(this, "valorNuevo", ""));
		addItem(new ListField(this, "id_agente_cambio", "", Tables.DefinitionRegistry.createSection(67)));
		addItem(new CheckField(this, "fecha", "", new DateTime(true)));
	}
}
