/*
 * Behaves like ThreadClickListener: any mouse click opens the captured contact through
 * openContact, using the long value of its "id" key.
 */
package com.taltetec.G4100.a.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.json.JSONObject;

class ThreadOpenListener extends MouseAdapter{
	final JSONObject contact;
	final ContactsPanel owner;

	ThreadOpenListener(ContactsPanel owner, JSONObject contact){
		this.owner = owner;
		this.contact = contact;
	}
	
	@Override
	public void mouseClicked(MouseEvent e){
		owner.openContact(contact.getLong("id"));
	}	
}
