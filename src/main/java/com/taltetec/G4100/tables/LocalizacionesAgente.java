/*
 * Declares the table of agent location records: an agent reference into table 67, a date-time, and
 * latitude and longitude kept to six decimals. All four fields are made read-only right after they
 * are added. The constructor registers the table with id 304, while the static getter and
 * getInstance fetch it from the session at 303.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.app.text.Messages;

/**
 * Registro de geolocalización de agentes.
 */
public class LocalizacionesAgente extends Section {

	public LocalizacionesAgente(DatabaseSession sesion)
	{
		super(sesion,"localizaciones_agente",Messages.get("localizaciones"),false,304L);
	}
	
	public static LocalizacionesAgente getLocalizacionesAgente() {
		return (LocalizacionesAgente)DatabaseSession.getInstance().sessionHelper.getTable(303);
	}

	@Override
	public void defineFields()
	{
		
		addItem(new ListField(this, "agente", Messages.get("agente"), session.sessionHelper.getTable(67)));
		addItem(new CheckField(this,"fecha",Messages.get("fecha"),new DateTime(false)));
		addItem(new DecimalField(this,"latitud",Messages.get("latitud"),6));
		addItem(new DecimalField(this,"longitud",Messages.get("longitud"),6));
		
		// Indexes 0 to 3 follow the order of the addItem calls above, so inserting a field before
		// them would leave one field editable.
		this.getItem(0).setReadOnly(true);
		this.getItem(1).setReadOnly(true);
		this.getItem(2).setReadOnly(true);
		this.getItem(3).setReadOnly(true);
	}

	/** Same as {@link #getLocalizacionesAgente()}, under the name its callers use. */
	public static LocalizacionesAgente getInstance() {
		return getLocalizacionesAgente();
	}
}
