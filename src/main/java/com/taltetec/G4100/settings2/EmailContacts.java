/*
 * Defines a text setting stored under email_contactos, with an empty default and a limit of 40
 * characters. It is marked required and hidden after the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Email address for contacts.
 */
public class EmailContacts extends Setting {

    public EmailContacts(DatabaseSession session) {

        super(4, "email_contactos", Messages.get("emailParaContactos"), new TextValue(""));

        this.maxLength = 40;

        this.required = true;

        this.hidden = true;

    }

}
