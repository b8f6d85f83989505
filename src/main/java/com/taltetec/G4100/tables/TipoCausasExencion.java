/*
 * Lists six fixed exemption-cause texts, E1 to E6, under the code ti_causas_exencion_gob. addItem
 * keys them 1 to 6 in order, so key n holds En. The title and texts are literal strings, not
 * looked up through Messages. create returns a new instance on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class TipoCausasExencion extends ListaTipo {
	
	/**
	 * Constructor
	 */
	private TipoCausasExencion(){
		super("ti_causas_exencion_gob", "Causas de exención");
		addItem(new TextValue("(E1) Exenta por el artículo 20 [Verifactu, SII, TicketBAI]"));
		addItem(new TextValue("(E2) Exenta por el artículo 21 [Verifactu, SII, TicketBAI]"));
		addItem(new TextValue("(E3) Exenta por el artículo 22 [Verifactu, SII, TicketBAI]"));
		addItem(new TextValue("(E4) Exenta por los artículos 23 y 24 [Verifactu, SII, TicketBAI]"));
		addItem(new TextValue("(E5) Exenta por el artículo 25 [Verifactu, SII, TicketBAI]"));
		addItem(new TextValue("(E6) Exenta por otros [Verifactu, SII, TicketBAI]"));
	}
	
	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoCausasExencion create() {
		return new TipoCausasExencion();
	}

}
