/*
 * Declares the required boolean setting "cont_pago_invertir_negativos", which defaults to false.
 * It is labelled directly by the "invertirConceptosEnNegativos" text, with no format template.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PagoInvertirConceptosNegativos extends Setting
{
	public PagoInvertirConceptosNegativos(DatabaseSession session)
	{
		super(0, "cont_pago_invertir_negativos", Messages
				.get("invertirConceptosEnNegativos"), new BooleanValue(false));
		required = true;
	}
}
