/*
 * Revalidates the e-mail text after every insert, remove or attribute change in the input's
 * document. It pushes the result into the owning EmailFormPanel's status icon and, when present,
 * its send button.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.core.validation.EmailValidator;
import com.taltetec.G4100.datetime.TextValue;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EmailValidationListener implements DocumentListener {
	
	final TranslatableTextField emailForm;
	final EmailFormPanel owner;
	
	EmailValidationListener(EmailFormPanel owner, TranslatableTextField edit) {
		this.owner = owner;
		emailForm = edit;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		validate();
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		validate();
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		validate();
	}
	
	private void validate() {
		
		// Checks the whole current text each time, not just the edited part.
		boolean validEmail = EmailValidator.isValid(new TextValue(emailForm.getValue2().getText()));
		owner.submitButton.setStatus(validEmail);
		// With an e-mail button, show either the button or the status icon
		if (owner.emailButton != null) {
			owner.emailButton.setVisible2(validEmail);
			// With a send button present, exactly one of the two is visible at any time.
			owner.submitButton.setVisible2(!validEmail);
		}
	}
}
