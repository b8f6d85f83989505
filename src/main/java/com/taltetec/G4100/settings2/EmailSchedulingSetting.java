/*
 * Groups five e-mail sending settings, the task scheduling switch, its seconds value, the success
 * and failure result settings and the HTML editor choice, under a localized title with no linked
 * tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class EmailSchedulingSetting extends SettingsGroup {
    public EmailSchedulingSetting(int id) {
        super(Messages.get("enviosDeEmail"), id);
        keys.add(ValueCache.findDescriptor("programar_tarea_email"));
        keys.add(ValueCache.findDescriptor("programar_tarea_segundos"));
        keys.add(ValueCache.findDescriptor("envio_email_resultado_bien"));
        keys.add(ValueCache.findDescriptor("envio_email_resultado_mal"));
        keys.add(ValueCache.findDescriptor("envio_email_editor_html"));
    }


};
