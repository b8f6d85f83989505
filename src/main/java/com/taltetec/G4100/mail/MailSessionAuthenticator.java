/*
 * Gives the mail session credentials taken from the MailConfig at request time: description as the
 * user name, login as the password.
 */
package com.taltetec.G4100.mail;

import jakarta.mail.Authenticator;
import jakarta.mail.PasswordAuthentication;

class MailSessionAuthenticator extends Authenticator {

    final MailConfig settings;

    MailSessionAuthenticator(MailConfig settings) {
        this.settings = settings;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.settings.description, this.settings.login);
    }
}
