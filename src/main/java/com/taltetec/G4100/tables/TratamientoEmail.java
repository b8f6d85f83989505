/*
 * Describes rules for handling email. Each rule has a name, destinatario, emisor and asunto text,
 * an incidencia status list, a flag to keep the content, and allowed attachment extensions. It
 * extends AttachmentBaseTable rather than Section. The constructor explicitly marks it visible.
 * defineFields locks the four columns after the name and leaves the last two editable.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.app.text.Messages;

public class TratamientoEmail extends AttachmentBaseTable {
	public TratamientoEmail(DatabaseSession sesion) {
		super(sesion, "tratamiento_email", Messages.get("tratamientoDeEmail"), true, 169L);
		// This runs after super, so it forces visibility on whatever AttachmentBaseTable set.
		this.visible = true;
	}

	public static TratamientoEmail getInstance() {
		return (TratamientoEmail) DatabaseSession.getInstance().sessionHelper.getById(168);
	}

	@Override
	public void defineFields() {

		LookupField campoNombre = new LookupField(this, "nombre", Messages.get("nombre"), 50);
		addItem(campoNombre);

		LookupField campoDestinatario = new LookupField(this, "destinatario",
				Messages.get("destinatario"), 100);
		addItem(campoDestinatario);

		LookupField emisor = new LookupField(this, "emisor", Messages.get("emisor"), 100);
		addItem(emisor);

		LookupField asunto = new LookupField(this, "asunto", Messages.get("asunto"), 150);
		addItem(asunto);

		// The label formats "crear1" with the localized "incidencia". Choices come from
		// IncidentStatuses.create(), and a new rule starts with value 3.
		ListField campoCrearIncidencia = new ListField(this, "crear_incidencia",
				Messages.format("crear1", new String[]{Messages.get("incidencia")}),
				IncidentStatuses.create(), new LongValue(3L));
		addItem(campoCrearIncidencia);

		// The label is built the same way from "guardar1" and "contenido". The flag starts false,
		// so content is not kept by default.
		ReferenceField campoGuardarContenido = new ReferenceField(this, "guardar_contenido",
				Messages.format("guardar1", new String[]{Messages.get("contenido")}),
				new BooleanValue(false));
		addItem(campoGuardarContenido);

		LookupField campoExtensiones = new LookupField(this, "extensiones_adjuntos",
				Messages.get("extensionesAdjuntos"), 80);
		addItem(campoExtensiones);

		selectedIndex = 0;

		// Indexes 1 to 4 are destinatario, emisor, asunto and crear_incidencia. nombre (0),
		// guardar_contenido (5) and extensiones_adjuntos (6) remain editable.
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
	}
}
