/*
 * Hidden list setting stored under intro_lineas_compras_referencia, defaulting to LongValue 0,
 * with its label from mostrar1 filled with referencia.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseLinesReferenceItem extends AbstractListSetting {

	public PurchaseLinesReferenceItem(DatabaseSession session) {
		super(session, "intro_lineas_compras_referencia", Messages.format("mostrar1", new String[] {Messages.get("referencia")}), new LongValue(0L));
		hidden = true;
	}

	@Override
	public void apply() {
		// The choices come from the shared ArticleReferenceTypes instance.
		panel = ArticleReferenceTypes.getInstance();
	}

}
