/*
 * Carries out the chat actions for the contact selected in the owning panel. Integer codes cancel,
 * finalise, reopen, or finalise after an optional comment. A CalculationResult pair of attachment
 * and typed text becomes one message. Paths that reach the service post signed JSON to
 * resolverContacto.php or agregarMensaje.php. They then either reopen the contact, or reset
 * contactId and situation to -1 and refresh the list.
 */
package com.taltetec.G4100.a.contacts;

import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;

class ChatActionHandler extends PointHandler{
	final ContactsPanel owner;

	ChatActionHandler(ContactsPanel owner){
		this.owner = owner;
	}

	@Override
	public void handle(Object data, Point p){
		if(data instanceof Integer){
			switch((int) data){
				case 0: // Cancelar
					// Setting both fields to -1 deselects the contact before the list is rebuilt.
					owner.contactId = -1;
					owner.situation = -1;
					owner.refreshContacts();
					break;
				case 1: // Finalizar
					JSONObject params = new JSONObject();
					params.put("id", owner.contactId);
					params.put("resultado", 1);
					HttpConnector.postSigned(ContactsPanel.service() + "/resolverContacto.php", params);
					owner.contactId = -1;
					owner.situation = -1;
					owner.refreshContacts();
					break;
				case 2: // Reabrir
					params = new JSONObject();
					params.put("id", owner.contactId);
					params.put("resultado", 2);
					HttpConnector.postSigned(ContactsPanel.service() + "/resolverContacto.php", params);
					owner.openContact(owner.contactId);
					break;
				case 3: // Finalizar con comentario
					// Only a saved contact can be finalised; an id of 0 or less is just
					// deselected, as in case 0.
					if(owner.contactId>0){
						WatermarkedPanel mdp = new WatermarkedPanel();
						mdp.setLayout2(new GridBagLayout());

						HelpLabel tLabel = new HelpLabel(Messages.get("elContactoSeDaraPorFinalizado"));
						mdp.add2(tLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));

						TextAreaPanel c = new TextAreaPanel();
						mdp.add2(c, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
						// A result of 0 means confirmed. A non-empty comment goes through the
						// message branch below, with no attachment, before code 1 finalises the
						// contact.
						if(Dialogs.showConfirm(mdp, Messages.format("finalizar1", new String[]{Messages.get("contacto")})) == 0){
							if(!c.getText().isEmpty()){
								handle(new CalculationResult(null, c.getText()), new Point());
							}
							handle(1, null);
						}
					}else{
						owner.contactId = -1;
						owner.situation = -1;
						owner.refreshContacts();
					}
					break;
			}
		}else if(data instanceof CalculationResult){
			Object obj = ((CalculationResult) data).getFirst();
			String texto = ((String) ((CalculationResult) data).getSecond()).trim();
			// Plain text needs no attachment. For example, obj "abc" with text "hi" gives
			// "abc@@hi", obj null with "hi" gives "@@hi", and obj null with blank text sends
			// nothing.
			if(obj instanceof String || (obj == null && !texto.isEmpty())){
				JSONObject params;
				int flaggingResult = 2;
				String msg = "";
				if(obj != null){
					msg += obj;
				}
				if(!texto.isEmpty()){
					msg += "@@"+ texto;
				}
				if(!msg.trim().isEmpty()){
					// An id of 0 is what a new-contact click opens, so the owner is asked for a
					// real id before anything is posted.
					if(owner.contactId == 0){
						owner.requestNewContactId();
					}
					// For a completed contact the chosen option decides what happens: 0 sends and
					// then finalises, 1 reopens and then sends, and 2 or -1 set p.x to -1 and
					// return without sending.
					if(owner.situation==6){ // Contacto completado
						flaggingResult = Dialogs.showOptions(Messages.get("contactoCompletadoConExito"), Messages.get("contactos"));
						switch(flaggingResult){
							case 1: // Reabrir
								params = new JSONObject();
								params.put("id", owner.contactId);
								params.put("resultado", 2);
								HttpConnector.postSigned(ContactsPanel.service() + "/resolverContacto.php", params);
								break;
							case 2: // Cancelar
							case -1: // Cancelar
								p.x = -1;
								return;
						}
					}
					params = new JSONObject();
					params.put("id", owner.contactId);
					params.put("texto", msg);
					HttpConnector.postSigned(ContactsPanel.service() + "/agregarMensaje.php", params);
					// flaggingResult stays 2 unless the dialog ran, so ordinary messages reopen
					// the contact to show the new entry.
					if(flaggingResult == 0){
						params = new JSONObject();
						params.put("id", owner.contactId);
						params.put("resultado", 1);
						HttpConnector.postSigned(ContactsPanel.service() + "/resolverContacto.php", params);
						owner.contactId = -1;
						owner.situation = -1;
						owner.refreshContacts();
					}else{
						owner.openContact(owner.contactId);
					}
				}
			}else if(obj instanceof ImageValue){
				ByteArrayOutputStream data2 = new ByteArrayOutputStream();
				try{
					// Images are encoded as WebP and sent as "##img##" plus Base64, with any text
					// appended after "@@".
					ImageIO.write(((ImageValue) obj).toBufferedImage(), "webp", data2);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(owner.contactId == 0){
					owner.requestNewContactId();
				}
				JSONObject params = new JSONObject();
				params.put("id", owner.contactId);
				String msg = "##img##"+Base64.getEncoder().encodeToString(data2.toByteArray());
				if(!texto.isEmpty()){
					msg += "@@"+ texto;
				}
				params.put("texto", msg);
				HttpConnector.postSigned(ContactsPanel.service() + "/agregarMensaje.php", params);
				owner.openContact(owner.contactId);
			}else if(obj instanceof File){
				if(owner.contactId == 0){
					owner.requestNewContactId();
				}
				try{
					JSONObject params = new JSONObject();
					params.put("id", owner.contactId);
					// Files are sent as "##fic##", then the file name, then "##", then the Base64
					// of the whole file read into memory, plus "@@" and the text when there is
					// any.
					String msg = "##fic##"+((File) obj).getName()+"##"+Base64.getEncoder().encodeToString(Files.readAllBytes(((File) obj).toPath()));
					if(!texto.isEmpty()){
						msg += "@@"+ texto;
					}
					params.put("texto", msg);
					HttpConnector.postSigned(ContactsPanel.service() + "/agregarMensaje.php", params);
					owner.openContact(owner.contactId);
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
