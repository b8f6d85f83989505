package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;

/**
 * Esta clase gestiona la tabla de ficheros importados desde el correo
 */
public class EmailTable extends Section
{
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "formato_api", Messages.get("1API", new String[]{Messages.get("formato")}), ApiFormatItems.getInstance()));
		addItem(new ListField(this, "id_servidor", Messages.get("servidor"), Tables.DefinitionRegistry.getTable(108)));
		addItem(new ListField(this, "id_proveedor", Messages.get("proveedor"), Tables.DefinitionRegistry.getTable(68)));
		addItem(new CheckField(this, "fecha_envio", Messages.get("fechaDeEnvio"), new DateTime(false)));
		addItem(new LookupField(this, "emisor", Messages.get("emisor"), 100));
		addItem(new TextField(this, "asunto", Messages.get("asunto")));
		addItem(new TextField(this, "contenido", Messages.get("contenido"), 1));
		addItem(new LookupField(this, "uid", "UID", 100));
		addItem(new ReferenceField(this, "importado", Messages.get("importado"), new BooleanValue(false)));
		addItem(new LookupField(this, "documento", Messages.get("documento"), 100));
		// In addItem order the read-only items are formato_api, id_servidor, id_proveedor,
		// fecha_envio, asunto and documento. Emisor, contenido, uid and importado stay writable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(9).setReadOnly(true);
		// id_servidor, item 1, is the only required field.
		getItem(1).setRequired(true);
		// Index 5 selects asunto, so adding a field before it shifts the selection.
		selectedIndex=5;
	}
	
	/**
	 * Constructor
	 * @param session Sesión a la que se asocia
	 */
	public EmailTable(DatabaseSession session)
	{
		super(session, "ficheros_sinli", Messages.get("1API", new String[]{Messages.get("ficheros")}), false, 269);
		
		// La ocultamos
		visible=false;
	}
	
	/**
	 * Método de acceso a la instancia de la clase
	 * @return Instancia de la clase en la sesión actual del administrador
	 */
	public static EmailTable getInstance()
	{
		// Slot 268 is one below the class key 269 given to super. If that slot holds another table
		// type, the cast throws ClassCastException.
		return (EmailTable)DatabaseSession.getInstance().sessionHelper.getTable(268);
	}
}
