package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ArticleAttribute;
import com.taltetec.G4100.ui.panels.ArticleRecord;
import com.taltetec.G4100.ui.panels.ContactDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's contacts with the support service: on the left the list of contacts (searchable,
 * with a button for a new one), on the right the conversation of the open one, where messages,
 * captures and files are sent. Each refresh hands the callback a map from contact id to
 * [situation, subject, date] so the desktop can warn of changes. The service's address is the
 * system property {@code g4100.contactService}.
 */
public class ContactsPanel {

	/** The open contact: 0 a new one not yet sent, -1 none. */
	public long contactId = -1;
	/** Situation of the open contact (5 waiting for the user, 6 completed), -1 when none is open. */
	public int situation = -1;

	final PointHandler callback;
	final WatermarkedPanel contentPanel = new WatermarkedPanel();
	final WatermarkedPanel listPanel = new WatermarkedPanel();
	final TextFieldPanel searchField = new TextFieldPanel(20);
	final ContactDialog dialog;

	/** Builds the panel; callback receives the contacts' statuses after every refresh. */
	public ContactsPanel(PointHandler callback) {
		this.callback = callback;
		dialog = new ContactDialog(true, new ChatActionHandler(this));
		searchField.addKeyListener7(new EnterKeyListener(this));
		ImageButton newContact = new ImageButton("nuevo.png", ThemeManager.iconSize);
		newContact.setTooltip(Messages.get("nuevo"));
		newContact.getButton().addMouseListener(new NewContactListener(this));
		WatermarkedPanel top = new WatermarkedPanel();
		top.setLayout2(new BorderLayout());
		top.addChild(searchField, BorderLayout.CENTER);
		top.addChild(newContact, BorderLayout.EAST);
		WatermarkedPanel side = new WatermarkedPanel();
		side.setLayout2(new BorderLayout());
		side.addChild(top, BorderLayout.NORTH);
		listPanel.setLayout2(new GridBagLayout());
		side.addChild(new ScrollPanel(listPanel), BorderLayout.CENTER);
		contentPanel.setLayout2(new BorderLayout());
		contentPanel.addChild(new FaqPanel().getScrollPane(), BorderLayout.NORTH);
		contentPanel.addChild(side, BorderLayout.WEST);
		contentPanel.addChild(dialog, BorderLayout.CENTER);
		dialog.setVisible2(false);
	}

	/** The whole panel, for the desktop window. */
	public WatermarkedPanel getContentPanel() {
		return contentPanel;
	}

	/** Closes the open contact and reloads the list. */
	public void reset() {
		contactId = -1;
		situation = -1;
		refreshContacts();
	}

	/** Base address of the support contact service. */
	public static String service() {
		return System.getProperty("g4100.contactService", "https://contact.service.example");
	}

	/**
	 * Reloads the list of contacts that match the search text, hands their statuses to the
	 * callback, and reloads the open contact; with none open (-1, as Cerrar and Finalizar leave
	 * it) the conversation closes.
	 */
	public synchronized void refreshContacts() {
		JSONObject params = new JSONObject().put("buscar", searchField.getText5());
		String reply = HttpConnector.postSigned(service() + "/listarContactos.php", params);
		if (reply == null || reply.isBlank())
			return;
		JSONArray contacts = new JSONArray(reply);
		HashMap statuses = new HashMap();
		Vector rows = new Vector();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			Vector status = new Vector();
			status.add(new IntValue(contact.getInt("situacion")));
			status.add(new TextValue(contact.getString("asunto")));
			status.add(toDateTime(contact.getLong("fecha")));
			statuses.put(contact.getLong("id"), status);
			rows.add(contact);
		}
		SwingUtilities.invokeLater(() -> showList(rows));
		if (callback != null)
			callback.handle(statuses, null);
		if (contactId > 0)
			loadContact(contactId, false);
		else if (contactId < 0)
			SwingUtilities.invokeLater(() -> dialog.setVisible2(false));
	}

	/** One row per contact: its subject opens it, its date shows it without the input area. */
	void showList(Vector rows) {
		listPanel.removeAllChildren();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject contact = (JSONObject) rows.get(i);
			HelpLabel subject = new HelpLabel("[" + contact.getLong("id") + "] " + contact.getString("asunto"));
			subject.getLabel().addMouseListener(contact.getLong("id") == contactId ? new ThreadOpenListener(this, contact) : new ThreadClickListener(this, contact));
			HelpLabel date = new HelpLabel(toDateTime(contact.getLong("fecha")).asText());
			date.getLabel().addMouseListener(new ThreadFlaggedClickListener(this, contact));
			listPanel.addChild(subject, new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
			listPanel.addChild(date, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}
		listPanel.getPanel().revalidate();
		listPanel.getPanel().repaint();
	}

	/** Opens contact id for writing; id 0 starts a new contact, sent on its first message. */
	public void openContact(long id) {
		contactId = id;
		if (id == 0) {
			situation = -1;
			ArticleRecord empty = new ArticleRecord();
			empty.text = Messages.get("nuevo");
			SwingUtilities.invokeLater(() -> {
				dialog.setVisible2(true);
				dialog.showEntry(empty, false);
				// the split pane validates itself alone: the panel lays it out when it first shows
				contentPanel.getPanel().revalidate();
			});
		} else loadContact(id, false);
	}

	/** Loads contact id with all its messages and shows it; readOnly hides the input area. */
	public void loadContact(long id, boolean readOnly) {
		String reply = HttpConnector.postSigned(service() + "/verContacto.php", new JSONObject().put("id", id));
		if (reply == null)
			return;
		JSONObject contact = new JSONObject(reply);
		ArticleRecord record = new ArticleRecord();
		record.key = contact.getLong("id");
		record.revision = contact.getInt("situacion");
		record.text = contact.getString("asunto");
		record.summary = toDateTime(contact.getLong("fecha"));
		JSONArray messages = contact.getJSONArray("mensajes");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			ArticleAttribute entry = new ArticleAttribute();
			entry.label = toDateTime(message.getLong("fecha"));
			entry.input = new ReferenceValue(new LongValue(message.getLong("remitente")), new NumericValue(message.getLong("remitente")), new TextValue(message.getString("nombre")));
			entry.value = message.getString("texto");
			record.items.add(entry);
		}
		if (!readOnly) {
			contactId = id;
			situation = (int) record.revision;
		}
		SwingUtilities.invokeLater(() -> {
			dialog.setVisible2(true);
			dialog.showEntry(record, readOnly);
			// the split pane validates itself alone: the panel lays it out when it first shows
			contentPanel.getPanel().revalidate();
		});
	}

	/** Creates the open new contact on the service and keeps the id it is given. */
	public void requestNewContactId() {
		String reply = HttpConnector.postSigned(service() + "/nuevoContacto.php", new JSONObject());
		if (reply != null)
			contactId = new JSONObject(reply).getLong("id");
	}

	/** The service's dates are milliseconds since the epoch. */
	static DateTime toDateTime(long millis) {
		return new DateTime(new Date(millis));
	}
}
