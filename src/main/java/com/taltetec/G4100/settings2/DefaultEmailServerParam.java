/*
 * List setting "servidor_email_defecto", default 1, hidden and required but without the voice
 * flag; its label formats the email-account text with "1PorDefecto", and apply() sets panel to
 * Registry.lists entry 108.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultEmailServerParam extends AbstractListSetting {

	public DefaultEmailServerParam(
		DatabaseSession session
	) {
		super(
			session,
			"servidor_email_defecto",
			Messages.format(
				"1PorDefecto",
				new String[] {
					Messages.get("cuentaEmail")
				}
			),
			new LongValue(1L)
		);

		hidden = true;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			108
		);
	}
}
