/*
 * Defines an access log table with five fields: an agent picked from registry table 67, a user and
 * an IP address of up to 50 characters, and entry and exit stamps. The table is shown (visible
 * true), and every field except the user is read-only.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class AccessLogTable extends AttachmentBaseTable{
	
	public AccessLogTable(DatabaseSession session){
		super(session,"accesos",Messages.get("accesos"),true,212L);
		visible=true;
	}
	
	public static AccessLogTable getInstance(){
		// Reads slot 211 of the current session's registry and casts it, so the cast fails if that
		// slot holds another class.
		return (AccessLogTable)DatabaseSession.getInstance().sessionHelper.getTable(211);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"agente",Messages.get("agente"),Tables.DefinitionRegistry.getTable(67)));
		addItem(new LookupField(this,"usuario",Messages.get("usuario"),50));
		addItem(new LookupField(this,"ip","IP",50));
		addItem(new CheckField(this,"entrada",Messages.get("entrada_AP"),new DateTime(true)));
		addItem(new CheckField(this,"salida",Messages.get("salida_AP"),new DateTime(false)));
		// Index 2 is the ip field. Field order is 0 agente, 1 usuario, 2 ip, 3 entrada, 4 salida.
		selectedIndex=2;
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
	}

}
