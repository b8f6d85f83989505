/*
 * Rebuilds the owner's contact list each time the Enter key is released in the component this
 * listener is attached to.
 */
package com.taltetec.G4100.a.contacts;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter{
	final ContactsPanel owner;

	EnterKeyListener(ContactsPanel owner){
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e){
		if(e.getKeyCode() == KeyEvent.VK_ENTER){
			owner.refreshContacts();
		}
	}	
}
