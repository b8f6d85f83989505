package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Lecturas de documentos por responsable (lookup index 215): which agent has to read a document of
 * the document management, and how far that reading has got. Laid out like Authorizations, with
 * the reading situations in place of the authorization ones.
 */
public class ReadingTable extends Section {

	/**
	 * Indexes follow the addItem order: documento 0, responsable 1, situacion 2, fecha 3,
	 * observaciones 4.
	 */
	public static final int DOCUMENT_INDEX = 0;
	public static final int RESPONSIBLE_INDEX = 1;
	public static final int SITUATION_INDEX = 2;
	public static final int DATE_INDEX = 3;
	public static final int REMARKS_INDEX = 4;

	public ReadingTable(DatabaseSession context) {
		// 216 is one more than the lookup index 215.
		super(context, "lecturas", Messages.get("lecturas"), false, 216L);
	}

	/** The document readings at index 215. */
	public static ReadingTable getInstance() {
		return (ReadingTable) DatabaseSession.getInstance().sessionHelper.getComponent(215);
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this, "id_documento", Messages.get("documento"), context.sessionHelper.getComponent(70)));
		addItem(new ListField(this, "id_responsable", Messages.get("responsable"), context.sessionHelper.getComponent(67)));
		addItem(new ListField(this, "id_situacion", Messages.get("situacion"), ReadingSituations.getInstance(), new LongValue(1L)));
		addItem(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(false)));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));

		// The document and the responsible are set where the reading is assigned.
		getItem(DOCUMENT_INDEX).setReadOnly(true);
		getItem(RESPONSIBLE_INDEX).setReadOnly(true);
		getItem(DOCUMENT_INDEX).setRequired(true);
		selectedIndex = REMARKS_INDEX;
	}
}
