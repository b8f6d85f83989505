/*
 * Defines a hidden list setting stored under envio_email_editor_html with a default of 1. Its
 * label puts the text HTML into the editor1 template, and apply takes its choices from
 * HtmlEditorItems.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.HtmlEditorItems;
import com.taltetec.G4100.app.text.Messages;

/**
 * HTML editor for sending e-mails.
 */
public class EmailHtmlEditor extends AbstractListSetting {

    public EmailHtmlEditor(DatabaseSession session) {

        super(session, "envio_email_editor_html", Messages.format("editor1", "HTML"), new LongValue(1));

        hidden = true;

    }

    @Override
    public void apply() {
        this.panel = HtmlEditorItems.getInstance();
    }

}
