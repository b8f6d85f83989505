/*
 * Sets up the bank table "entidades" with a name, a bank code, a BIC, an inactive flag that
 * defaults to false, a URL and a free comment, and keeps the inherited addRelations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class BankEntityEntity extends AttachmentBaseTable {
	public BankEntityEntity(DatabaseSession ParentSession) {
		super(ParentSession, "entidades", Messages.get("entidadesBancarias"), true, 131L);
		image = "ficheros-generico.png";
		displayName = Messages.get("entidad");
	}
	public static BankEntityEntity getInstance() {
		// Registry number 130 is one below the 131L passed to the superclass, and the cast fails
		// if another type sits there.
		return (BankEntityEntity)DatabaseSession.getInstance().sessionHelper.getTable(130);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		// The length 04 is an octal literal. It equals 4, but a length written as 08 or 09 would
		// not compile.
		addField(new LookupField(this, "entidad", Messages.get("entidad"), 04));
		addField(new LookupField(this, "bic", Messages.get("codigoBIC"), 11));
		addField(new ReferenceField(this, "inactivo", Messages.get("inactivo"), new BooleanValue(false)));
		addField(new LookupField(this, "url", Messages.get("url"), 150, 1));
		addField(new TextField(this, "comentario", Messages.get("comentario")));
	}
}
