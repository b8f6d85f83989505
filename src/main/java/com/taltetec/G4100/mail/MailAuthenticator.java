/*
 * Supplies mail-session credentials from a MailConfig, with description as the user name and login
 * as the password, and keeps the MailSender it was created for.
 */
package com.taltetec.G4100.mail;

import jakarta.mail.Authenticator;
import jakarta.mail.PasswordAuthentication;

class MailAuthenticator extends Authenticator {

    final MailConfig settings;
    final MailSender parent;

    MailAuthenticator(MailSender parent, MailConfig settings) {
        this.parent = parent;
        this.settings = settings;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.settings.description, this.settings.login);
    }
}
