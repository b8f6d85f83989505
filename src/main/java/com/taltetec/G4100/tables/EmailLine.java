/*
 * Defines a hidden table of e-mail lines. Each line is tied to a required server link and carries
 * send and receive times, a sender, a subject and a UID.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

public class EmailLine extends Section
{
	public EmailLine (DatabaseSession db)
	{
		super (db, "lineas_email",
		        Messages.format("lineasDe1",
		                        new String[] { Messages.get("email") }),
		        false, 220);
		visible = false;
	}
	public static EmailLine getInstance()
	{
		return (EmailLine)
			DatabaseSession.getInstance().sessionHelper.getTable(219);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "id_servidor",
			Messages.get("servidor"), Tables.definitions.getTable(108)));
		// Both timestamps are CheckFields over DateTime(false), whereas the ChangeLog timestamp
		// uses DateTime(true).
		addItem (new CheckField(this, "fecha_envio",
			Messages.get("fechaDeEnvio"), new DateTime(false)));
		addItem (new CheckField(this, "fecha_recepcion",
			Messages.get("fechaDeRecepcion"), new DateTime(false)));
		addItem (new LookupField(this, "emisor",
			Messages.get("emisor"), 100));
		addItem (new TextField (this, "asunto", Messages.get("asunto")));
		addItem (new LookupField(this, "uid", "UID", 100));

		// The first five columns are read-only; uid, the last one, stays editable.
		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);
		getItem(3).setReadOnly (true);
		getItem(4).setReadOnly (true);

		getItem(0).setRequired (true);

		// Index 4 is asunto.
		selectedIndex = 4;
	}
}
