/*
 * Declares the hidden, required list setting intro_lineas_ventas_referencia with default 0,
 * labelled by filling mostrar1 with referencia. Each apply() call sets panel to
 * ArticleReferenceTypes.getInstance() rather than a PriceBaseItems list.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.AbstractListSetting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ArticleReferenceTypes;

public class SalesLineReferenceSetting extends AbstractListSetting
{
	public SalesLineReferenceSetting(DatabaseSession session)
	{
		super(session,"intro_lineas_ventas_referencia",Messages.format("mostrar1",new String[]{Messages.get("referencia")}),new LongValue(0L));
		hidden=true;
		required=true;
	}

	@Override
	public void apply()
	{
		panel=ArticleReferenceTypes.getInstance();
	}
}
