/*
 * Defines the table of device tokens tied to people. The constructor registers it under id 389,
 * and getInstance fetches it from the session helper by 388. defineFields adds four items, all
 * read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Tabla de tokens de dispositivos asociados a personas.
 */

public class DevicePersonLinkDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public DevicePersonLinkDef(DatabaseSession session) {

		super(session,"dispositivos_personas",Messages.get("dispositivos")+"-"+Messages.get("personas"),false,389L);

	}     //DevicePersonLinkDef(DatabaseSession)

	public static DevicePersonLinkDef getInstance() {

        return (DevicePersonLinkDef)DatabaseSession.getInstance().sessionHelper.getTable(388);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		// Item 0 points at CodeTable table 57; the token label is the literal Token rather than a
		// translated message.
		addItem(new ListField(this,"persona",Messages.get("persona"),RoleHiddenFieldsTable.CodeTable.getTable(57)));
	    addItem(new LookupField(this,"token","Token",33));
		// Expiry takes a CalendarDate value and last use takes a DateTime value, both constructed
		// with false.
		addItem(new ImageField(this,"fecha_caducidad",Messages.get("fechaDeCaducidad"),new CalendarDate(false)));
		addItem(new CheckField(this,"fecha_ultimo_uso",Messages.get("fechaDeUltimoUso"),new DateTime(false)));
        getItem(0).setReadOnly(true);
        getItem(1).setReadOnly(true);
        getItem(2).setReadOnly(true);
        getItem(3).setReadOnly(true);

	}     //defineFields()

}     //DevicePersonLinkDef
