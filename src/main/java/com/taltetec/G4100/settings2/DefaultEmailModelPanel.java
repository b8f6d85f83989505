/*
 * Builds a settings group titled by formatting the 1PorDefecto message with modeloDeEmail, holding
 * the modelo_email_defecto descriptor, with the email models table linked.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.EmailModels;

public class DefaultEmailModelPanel extends SettingsGroup {
    public DefaultEmailModelPanel (  int id) {
		super(Messages.format("1PorDefecto", new String[]{Messages.get("modeloDeEmail")}), id);

		keys.add(ValueCache.findDescriptor("modelo_email_defecto"));
		children.add(EmailModels.getInstance());
	}
}
