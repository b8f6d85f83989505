package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Enlace entre un dispositivo y un agente.
 */

public class DeviceAgentLinkDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public DeviceAgentLinkDef(DatabaseSession session) {

		// The id 35 follows the slot-plus-one rule, but this class has no getInstance. It is
		// marked checked.
		super(session,"dispositivos_agente",Messages.get("dispositivos")+"-"+Messages.get("agentes"),false,35L);
		checked=true;

	}     //DeviceAgentLinkDef(DatabaseSession)

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// No field here is read-only, locked or required.
		addItem(new ListField(this,"id_agente",Messages.get("agente"),RoleHiddenFieldsTable.CodeTable.getTable(67)));
		addItem(new TextField(this,"id_dispositivo",Messages.get("dispositivo")));
		addItem(new ListField(this,"tipo_dispositivo",Messages.format("tipoDe1",new String[] {Messages.get("dispositivo")}),DeviceTypes.getInstance()));

	}     //defineFields()

}     //DeviceAgentLinkDef
