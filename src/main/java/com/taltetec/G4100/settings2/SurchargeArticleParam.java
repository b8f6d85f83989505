/*
 * Declares the article setting articulo_recargos with default id 0, without setting required;
 * apply shares registry entry 64 with PortesArticleParam.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.settings2.Registry;

public class SurchargeArticleParam extends AbstractListSetting
{
	public SurchargeArticleParam(DatabaseSession session)
	{
		super(session,"articulo_recargos",Messages.get("articuloParaRecargos"),
			new LongValue(0L));
	}

	@Override
	public void apply()
	{
		panel = Registry.get(64);
	}
}
