/*
 * Sets up the delivery note shipment table "envios_albaranes" with a remark and a date, both
 * read-only. It adds one filter column from table 249, labelled albaranes, before the superclass
 * relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class DeliveryNoteShipmentEntity extends AttachmentBaseTable {
	public DeliveryNoteShipmentEntity(DatabaseSession ParentSession) {
		super(ParentSession, "envios_albaranes", Messages.get("enviosDeAlbaranes"), true, 192L);
	}
	public static DeliveryNoteShipmentEntity getInstance() {
		// Registry number 191 is one below the 192L passed to the superclass. The cast throws if
		// another type is stored there.
		return (DeliveryNoteShipmentEntity)DatabaseSession.getInstance().sessionHelper.getTable(191);
	}
	@Override
	public void defineFields() {
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		// The date holds a DateTime(true) value, whereas the dated columns in the other tables use
		// CalendarDate.
		addField(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
		// selectedIndex is set to 0, which is the observaciones field, before the two fields are
		// made read-only.
		selectedIndex = 0;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
	}
	@Override
	public void addRelations() {
		addFilterColumn(new FilterColumn(Tables.registry.getTable(249), (ListField)Tables.registry.getTable(249).getField(0), Messages.get("albaranes")));
		super.addRelations();
	}
}
