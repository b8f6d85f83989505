/*
 * Declares the table of document authorizations by person in charge. It has five fields: document
 * and person-in-charge list fields, a status list field backed by StatusCatalog2, a date, and
 * remarks. All five are read-only. The document is required, and remarks is the selected field.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Autorizaciones de documentos por responsable
 */
 
 
public class Authorizations extends Section {

	public Authorizations(DatabaseSession context) {
		super(context, "autorizaciones", Messages.get("autorizaciones"), false, 215L);
	}

	@Override
	public void defineFields() {

		addItem(new ListField(this, "id_documento", Messages.get("documento"), context.sessionHelper.find(70)));
		addItem(new ListField(this, "id_responsable", Messages.get("responsable"), context.sessionHelper.find(67)));
		// Unlike the first two list fields, this one takes its target from StatusCatalog2 instead
		// of the session helper, and also gets a LongValue of 1.
		addItem(new ListField(this, "id_situacion", Messages.get("situacion"), StatusCatalog2.getInstance(), new LongValue(1L)));
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(false)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));

		// The index constants used here are declared below, but they are static, so they hold
		// their values from class loading, before any instance can run defineFields.
		getItem(documentColumn).setReadOnly(true);
		getItem(responsibleColumn).setReadOnly(true);
		getItem(situationColumn).setReadOnly(true);
		getItem(dateColumn).setReadOnly(true);
		getItem(remarksColumn).setReadOnly(true);

		getItem(documentColumn).setRequired(true);

		// This is position 4, the last field added.
		selectedIndex = remarksColumn;

	}


	public static int documentColumn = 0;
	public static int responsibleColumn = 1;
	public static int situationColumn = 2;
	public static int dateColumn = 3;
	public static int remarksColumn = 4;
	
	
	public static Authorizations instance() {
		return (Authorizations) DatabaseSession.getInstance().sessionHelper.find(214);
	}

}
