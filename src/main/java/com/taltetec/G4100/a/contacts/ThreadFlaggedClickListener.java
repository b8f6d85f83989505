/*
 * On click, loads the captured contact by its JSON "id" through loadContact with true as the
 * second argument, instead of through openContact.
 */
package com.taltetec.G4100.a.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.json.JSONObject;

class ThreadFlaggedClickListener extends MouseAdapter{
	final ContactsPanel owner;
	final JSONObject contact;

	ThreadFlaggedClickListener(ContactsPanel owner, JSONObject contact){
		this.owner = owner;
		this.contact = contact;
	}

	@Override
	public void mouseClicked(MouseEvent e){
		owner.loadContact(contact.getLong("id"), true);
	}	
}
