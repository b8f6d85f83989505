/*
 * Reacts to each new map of contacts, whose values are Vectors holding an integer status at index
 * 0, a name value at index 1 and a DateTime at index 2. Each contact is compared with the map from
 * the previous call, and one that has just moved into status 5 or 6 gets a fading popup above the
 * anchor button, read aloud when the voice setting is on. On the first call only, pending contacts
 * bring up a confirmation dialog and possibly a reminder about old finished contacts. The anchor
 * icon is then coloured by the highest status, and the map is kept for the next call.
 */
package com.taltetec.G4100.desktop;

import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.OverlayPopup;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

// Actualiza el icono de contactos según su estado y avisa de los cambios

class ContactStatusPopup extends PointHandler {
	final MainDesktopFrame layers;
	/**
	 * Map from the previous call; null means handle has not run yet, which suppresses change
	 * popups and enables the first-call dialog.
	 */
	HashMap lastStatuses = null;
	final ImageButton anchor;

	ContactStatusPopup(final MainDesktopFrame layers, final ImageButton anchor) {
		this.layers = layers;
		this.anchor = anchor;
	}

	@Override
	public void handle(final Object data, final Point point) {
		final HashMap contacts = (HashMap) data;
		// Highest status among all contacts; it stays -1 for an empty map, which selects the plain
		// icon.
		int worstState = -1;
		for (Iterator i = contacts.entrySet().iterator(); i.hasNext(); ) {
			final Map.Entry e = (Map.Entry) i.next();
			final int stt = ((IntValue) ((Vector) e.getValue()).get(0)).getInteger();
			if (stt > worstState) worstState = stt;
			// Contacts missing from the previous map are new and never raise a popup.
			if (lastStatuses != null && lastStatuses.containsKey(e.getKey())) {
				final String warningText;
				// Warns only on the transition into 5, so a contact that stays in status 5 is
				// announced once.
				if (stt == 5 && ((Integer) ((Value) ((Vector) lastStatuses.get(e.getKey())).elementAt(0)).getValue()).intValue() != 5) {
					warningText = Messages.get("estamosEsperandoTuRespuesta") + ".";
				} else if (stt == 6 && ((Integer) ((Value) ((Vector) lastStatuses.get(e.getKey())).elementAt(0)).getValue()).intValue() != 6) {
					warningText = Messages.get("contactoCompletadoPendienteConfirm") + ".";
				} else warningText = null;
				if (warningText != null) {
					final String[] lines = new String[2];
					lines[0] = Messages.format("elContacto1HaCambiado", new String[]{String.valueOf(((Value) ((Vector) e.getValue()).get(1)).asText())}) + ".";
					lines[1] = warningText;
					OverlayPopup mx = new OverlayPopup(ThemeManager.fieldBackground, ThemeManager.foregroundColor, lines, (ee) -> {
						MenuActions.showContactStatus();
					});
					Point anchorPos = anchor.getButton().getLocationOnScreen();
					anchorPos.setLocation(anchorPos.x - layers.contentPane.getPanel().getLocationOnScreen().x, anchorPos.y - layers.contentPane.getPanel().getLocationOnScreen().y);
					// After conversion to content-pane coordinates, the popup's right edge is
					// aligned with the button's and it sits 2 px above; a button at x 900, 40
					// wide, with a 300 px popup gives x 640.
					anchorPos.setLocation(anchorPos.x - mx.getOverlaySize().width + anchor.getButton().getPreferredSize().width, anchorPos.y - mx.getOverlaySize().height - 2);
					layers.fadeOutPopup(mx, anchorPos.x, anchorPos.y, 10000);
					if (((Boolean) ValueCache.getByName("voz_en_contactos").getValue()).booleanValue()) SpeechUtil.speak(lines[0] + " " + lines[1]);
				}
			}
		}
		if (lastStatuses == null && (worstState == 5 || worstState == 6)) {
			final String lines = Messages.get("hayContactosPendientes");
			if (((Boolean) ValueCache.getByName("voz_en_contactos").getValue()).booleanValue()) SpeechUtil.speak(lines);
			// Answer 0 opens the contacts view; otherwise the loop checks whether a contact in
			// status 5 or above is old enough to need a reminder.
			if (Dialogs.confirmMessage(lines + "\n" + Messages.format("mostrar1", new String[]{Messages.get("contactos")})) == 0) {
				MenuActions.showContactStatus();
			} else {
				boolean old = false;
				for(Iterator i = contacts.entrySet().iterator(); i.hasNext(); ) {
					final Map.Entry e = (Map.Entry) i.next();
					final int stt = ((IntValue) ((Vector) e.getValue()).get(0)).getInteger();
					if (stt > 4) {
						final long ld = ((DateTime) ((Vector) e.getValue()).get(2)).getTimeInMillis();
						final long today = new Date().getTime();
						if (today - ld > 24 * 3600 * 14000) { // 14 días
							old = true;
							break;
						}
					}
				}
				if (old) {
					Dialogs.showInfo("Hola.\nAlguno de los contactos que figuran como finalizados tiene fecha atrasada.\nNos gustaría pedirte que confirmes que está resuelto o nos indique que problemas persisten.\nQueremos que nuestro equipo de Soporte de una respuesta lo más rápida y eficaz posible y para ello necesitamos tu colaboración.\nSi necesitas ayuda sobre el punto de contactos no dudes en pedírnosla.\nMuchas Gracias.");
					MenuActions.showContactStatus();
				}
			}
		}
		// Status 5 is yellow, 6 green, and any other status from 0 upward, including those above
		// 6, red.
		switch (worstState) {
			case -1:
				anchor.setIcon2("contacto.png", ThemeManager.tallRow);
				break;
			case 5:
				anchor.setIconWithColor("contacto.png", ThemeManager.tallRow, Color.yellow);
				break;
			case 6:
				anchor.setIconWithColor("contacto.png", ThemeManager.tallRow, Color.green);
				break;
			default:
				anchor.setIconWithColor("contacto.png", ThemeManager.tallRow, Color.red);
				break;
		}
		lastStatuses = contacts;
	}
}
