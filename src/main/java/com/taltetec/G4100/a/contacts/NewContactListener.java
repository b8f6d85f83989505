/*
 * Opens contact id 0 on any click, which the chat handler treats as a contact that still needs an
 * id.
 */
package com.taltetec.G4100.a.contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NewContactListener extends MouseAdapter{
	final ContactsPanel owner;

	NewContactListener(ContactsPanel owner){
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent e){
		owner.openContact(0);
	}	
}
