/*
 * Sends an SMS composed in a SendMessagePanel and records it in the database. sendSms reads the
 * sender, recipients and body from the panel and submits them through submitSms. Only on an "ok"
 * reply does it walk the semicolon-separated recipient list. Each recipient is looked up in the
 * persona table, may get a new incident with an internal note, and gets an event row. Any other
 * reply is shown as an error dialog and nothing is written. The panel receives this sender when
 * built and is returned by getSession.
 */
package com.taltetec.G4100.a.sms;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.sms.SmsApiClient;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.SendMessagePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

public class SmsSender {

	/**
	 * Holds the form fields that sendSms reads; it is given this sender, so the panel and the
	 * sender refer to each other.
	 */
	SendMessagePanel session = new SendMessagePanel(this);

	public SmsSender(TextValue recipients) {
		// A null argument leaves the recipients field as the panel set it.
		if(recipients != null)
			session.recipientsField.setValue(recipients);

	}

	public void sendSms() {
		String aux = submitSms(session.fromField.getText(), session.recipientsField.getText(), session.bodyField.getText());
		// submitSms returns the literal "ok" on success; any other string is shown to the user as
		// an error message, and no database row is written.
		if(aux.equals("ok")) {
			// Recipients are separated by semicolons, so "A; B" yields two entries, trimmed below
			// to "A" and "B". Each gets its own lookup and event, and its own incident if that
			// option is selected.
			String[] receivers = session.recipientsField.getText().split(";");
			for(String recipient : receivers) {

				recipient = recipient.trim();

				Vector<FilterNode> filterNodes = new Vector<FilterNode>();
				// Matches persona rows whose field 9 equals the trimmed recipient and whose field
				// 41 is false.
				filterNodes.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(9)), new TextValue(recipient)));
				filterNodes.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(41)), new BooleanValue(false)));

				Vector<Object> objs = new Vector<Object>();
				// Column order matters: index 0 is the id, 1 the name and 2 field 23, which the
				// code below reads by position.
				objs.add(new FilterCondition(PersonaTable.getPersonaTable().getIdField()));
				objs.add(new FilterCondition(PersonaTable.getPersonaTable().getNameField()));
				objs.add(new FilterCondition(PersonaTable.getPersonaTable().getField(23)));

				// ret may be empty when no persona matches; every later read of it is guarded by
				// ret.size() > 0.
				Vector<Vector<Value>> ret = DatabaseSession.getInstance().queryFirst(PersonaTable.getPersonaTable(), objs, filterNodes, 1);

				// Stays 0 unless an incident is created, and is stored in the event either way.
				LongValue id = new LongValue(0);
				// An incident and its note are inserted for this recipient only when the incident
				// option is selected.
				if(session.incidentCombo.isSelected()) {
					Vector<Object> fields = new Vector<Object>();
					Vector<Value> values = new Vector<Value>();

					fields.add(IncidentModule.getInstance().getField(0));
					values.add(Aplicacion.connectionState.getKey());

					fields.add(IncidentModule.getInstance().getField(2));
					values.add(session.descriptionField.getTextValue());

					fields.add(IncidentModule.getInstance().getField(3));
					values.add(Aplicacion.connectionState.getKey());

					fields.add(IncidentModule.getInstance().getField(4));
					values.add(session.typeCombo.getSelectedValue());

					fields.add(IncidentModule.getInstance().getField(5));
					values.add(new LongValue(6));

					fields.add(IncidentModule.getInstance().getField(15)); // agente
					values.add(Aplicacion.connectionState.getKey());

					fields.add(IncidentModule.getInstance().getField(9)); // fecha_ini
					values.add(new DateTime(true));

					fields.add(IncidentModule.getInstance().getField(13)); // fecha_ult_estado
					values.add(new DateTime(true));

					// Without a matching persona, the incident is inserted with no client field at
					// all.
					if(ret.size() > 0) {
						fields.add(IncidentModule.getInstance().getField(1)); // cliente
						// Field 23 is cast to Long, so a value of 57 links the incident to 57,
						// while 0 falls back to the persona id in column 0.
						if(((Long)ret.elementAt(0).elementAt(2).getValue()) > 0) // Si tiene matriz, el vinculado es la matriz. De otro modo, es el propio cliente
							values.add(ret.elementAt(0).elementAt(2));
						else
							values.add(ret.elementAt(0).elementAt(0)); // id del PERSONA, no el cliente
					}

					// The LongValue returned by this insert becomes id, which links the note and
					// the event below to the new incident.
					id = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), fields, values, true);

					// Creamos una nota en el aviso
					fields = new Vector<Object>();
					values = new Vector<Value>();

					fields.add(InternalIncidentNoteTable.getInternalIncidentNoteTable().getField(0)); // idAviso
					values.add(id);

					fields.add(InternalIncidentNoteTable.getInternalIncidentNoteTable().getField(2)); // agente
					values.add(Aplicacion.connectionState.getKey());

					fields.add(InternalIncidentNoteTable.getInternalIncidentNoteTable().getField(3)); // texto
					// The note stores the full SMS body, while the incident description comes from
					// the separate description field.
					values.add(new TextValue(session.bodyField.getText()));

					DatabaseSession.getInstance().firstRecord(InternalIncidentNoteTable.getInternalIncidentNoteTable(), fields, values, false);
				}

				// Creamos un evento por cada destinatario del SMS enviado
				Vector<Object> fields = new Vector<Object>();
				Vector<Value> values = new Vector<Value>();

				fields.add(EventTable.getEventTable().getField(0));
				values.add(Aplicacion.connectionState.getKey());

				fields.add(EventTable.getEventTable().getField(1));
				// The agent for the event is the value cached under agente_avisos_envios_sms, not
				// the connected user.
				values.add(ValueCache.getByName("agente_avisos_envios_sms"));

				fields.add(EventTable.getEventTable().getField(3));
				values.add(new IntValue(1));

				// Left empty when no persona matched, so the event text reads "recipient: " with
				// no name after it.
				String name = "";
				if(ret.size() > 0)
					name = ret.elementAt(0).elementAt(1).asText();

				fields.add(EventTable.getEventTable().getField(2)); // texto
				values.add(new TextValue(Messages.format("smsEnviadoA1", new String[] {recipient + ": " + name})));

				fields.add(EventTable.getEventTable().getField(4));
				values.add(id);

				DatabaseSession.getInstance().firstRecord(EventTable.getEventTable(), fields, values, false);
			}

			// Shown once, after all recipients are processed.
			Dialogs.showInfo(Messages.get("enviadoConExito"));
		}
		else
			Dialogs.showError(aux);
	}

	/**
	 * Splits the recipient string on semicolons without trimming and returns the API client's
	 * status string, which sendSms compares with "ok".
	 */
	public static String submitSms(String from, String to, String body) {
		String aux = SmsApiClient.sendSms(from, to.split(";"), body);

		return aux;
	}

	public static long parseId(String response) {
		return SmsApiClient.countSmsNotifications(response);
	}

	public WatermarkedPanel getSession() {
		return session;
	}
}
