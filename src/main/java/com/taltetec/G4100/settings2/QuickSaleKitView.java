/*
 * Declares a hidden, required list setting for the quick-sale kit, defaulting to 0. Its list comes
 * from table 171 of the session helper.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class QuickSaleKitView extends AbstractListSetting {

	public QuickSaleKitView(DatabaseSession session) {
		super(session, "venta_rapida_kit", Messages.get("kit"), new LongValue(0L));
		required = true;
		hidden = true;
	}

	@Override
	public void apply() {
		// This relies on the session passed to super, so apply must run on an instance built with
		// a non-null session.
		panel = session.sessionHelper.getTable(171);
	}

}
