/*
 * Defines a required integer list setting stored under cont_cob_concepto_debe with default 0 and
 * leading argument 15. apply() draws its choices from getTable(135).
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ContCollectDebitConceptField extends AbstractListSetting {
	public ContCollectDebitConceptField(DatabaseSession session) {
		super(15, session, "cont_cob_concepto_debe", Messages.get("conceptoDebe"), new IntValue(0));
		// Nine characters fit the whole 0 to 999999999 range, since the maximum has nine digits.
		this.maxLength = 9;
		this.minimum = 0;
		this.maximum = 999999999;
		required = true;
	}
	@Override
	public void apply() {
		this.panel = Registry.AuditThread.getTable(135);
	}
}
