/*
 * Defines a section stored as uso_isbue with seven fields: installation, email, IP, version, the
 * from and to dates, and functionality. lookup, getInstance and getTableInstance all return the
 * instance registered under one number in the session helper.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

/**
 * Uso de instalacion
 * 
 */
public class UsoIsbue extends Section {
	
	public static UsoIsbue lookup(){
		// The cast needs the registered entry to be a UsoIsbue, or it throws ClassCastException.
		return (UsoIsbue) DatabaseSession.getInstance().sessionHelper.find(368);
	}

	
	public UsoIsbue(DatabaseSession databaseSession) {
		super	(databaseSession, "uso_isbue", Messages.get("uso") + " Isbue", false, 369);
		// Set after super has run, so this value replaces whatever the Section constructor left.
		visible = false;
	}
	
	@Override
	public void defineFields() {
		addItem(new ListField(this, "instalacion", Messages.get("instalacion"), session.sessionHelper.find(212)));
		addItem(new LookupField(this, "email", Messages.get("email"), 60, 5));
		// The IP field takes a literal caption rather than a message key.
		addItem(new LookupField(this, "ip", "IP", 30));
		addItem(new LookupField(this, "version", Messages.get("version"), 10));
		addItem(new CheckField(this, "desde", Messages.get("desde"), new DateTime(false)));
		addItem(new CheckField(this, "hasta", Messages.get("hasta"), new DateTime(false)));
		addItem(new LookupField(this, "funcionalidad", Messages.get("funcionalidad"), 100));

		// Every field except the IP one, index 2, is made read-only.
		getItem(0).setReadOnly(true); 
		getItem(1).setReadOnly(true); 
		getItem(3).setReadOnly(true); 
		getItem(4).setReadOnly(true); 
		getItem(5).setReadOnly(true); 
		getItem(6).setReadOnly(true); 
	}
	/** Same as {@link #lookup()}, under the name its callers use. */
	public static UsoIsbue getInstance() {
		return lookup();
	}

	/** Same as {@link #lookup()}, under the name its callers use. */
	public static UsoIsbue getTableInstance() {
		return lookup();
	}
}
