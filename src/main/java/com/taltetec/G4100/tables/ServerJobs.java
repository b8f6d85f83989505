/*
 * Declares a section of server jobs per installation. Each job has a timestamp, its payload, a
 * result from ResultadosVerifactu and an error text. getPageSize overrides the inherited page size
 * to keep pages short.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;

/**
 * Trabajos del servidor
 */
public class ServerJobs extends Section {
	public ServerJobs(DatabaseSession context){
		super(context, "trabajos_servidor", Messages.get("trabajosServidor"), false, 394L);
	}

	public static ServerJobs getInstance() {
		return (ServerJobs)DatabaseSession.getInstance().registry.createSection(393);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "instalacion", Messages.get("instalacion"), Tables.DefinitionRegistry.createSection(212)));
		// fecha uses the five-argument CheckField constructor with DateTime(true, true), unlike
		// the date columns in the other sections.
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true, true), true));
		addItem(new TextField(this, "payload", Messages.get("trabajo")));
		addItem(new ListField(this, "resultado", Messages.get("resultado"), ResultadosVerifactu.create()));
		addItem(new TextField(this, "error", Messages.get("error")));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		// The error column (item 4) is the only one left editable.
		getItem(3).setReadOnly(true);
	}

	@Override
	public int getPageSize(){
		// Caps pages at three rows: an inherited size of 20 gives 3, while 2 stays 2.
		return Math.min(3, super.getPageSize());
	}
}
