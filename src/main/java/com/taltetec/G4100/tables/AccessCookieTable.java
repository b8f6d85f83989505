package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.datetime.CalendarDate;

/**
 * Tabla que gestiona las cookies de acceso
 */
public class AccessCookieTable extends Section
{
	/**
	 * The labels of token_hash and fecha_acceso are fixed strings, not Messages lookups, as is the
	 * table label in the constructor.
	 */
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), Tables.DefinitionRegistry.getTable(142)));		
		addItem(new ListField(this, "id_persona", Messages.get("persona"), Tables.DefinitionRegistry.getTable(57)));		
		addItem(new LookupField(this, "serie", Messages.get("serie"), 12));		
		addItem(new LookupField(this, "token_hash", "Token hash", 64));		
		addItem(new ImageField(this, "fecha_incial", Messages.get("fechaInicial"), new CalendarDate(true)));		
		addItem(new ImageField(this, "fecha_acceso", "Fecha de acceso", new CalendarDate(true)));		
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public AccessCookieTable(DatabaseSession session)
	{
		super(session, "cookies_acceso", "Cookies de acceso", false, 45);
		
		// La ocultamos
		visible=false;
		
		checked=true;
	}

	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static AccessCookieTable getInstance()
	{
		// Slot 44 is one below the class key 45 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (AccessCookieTable)DatabaseSession.getInstance().sessionHelper.getTable(44);
	}
}
