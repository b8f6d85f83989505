/*
 * Builds a fixed list of five operation keys, S1 to S3 plus N1 and N2. The labels are hard-coded
 * Spanish strings instead of Messages lookups, so they are not translated, and each one lists in
 * brackets where it applies.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class OperationKeys extends ListaTipo {
	private OperationKeys(){
		super("ti_claves_operacion_gob", "Claves de operación");
		addValue(new TextValue("(S1) Operación Sujeta y No exenta - Sin inversión del sujeto pasivo [Verifactu, SII, TicketBAI]"));
		addValue(new TextValue("(S2) Operación Sujeta y No exenta - Con Inversión del sujeto pasivo [Verifactu, SII, TicketBAI]"));
		addValue(new TextValue("(S3) No exenta - Sin inversion sujeto pasivo y con Inversion sujeto pasivo [SII]"));
		addValue(new TextValue("(N1) Operación No Sujeta artículo 7, 14, otros [Verifactu]"));
		addValue(new TextValue("(N2) Operación No Sujeta por Reglas de localización [Verifactu]"));
	}

	public static OperationKeys create() {
		return new OperationKeys();
	}
}
