/*
 * Lists four localized calculation bases keyed 1 to 4 in order, so cantidad is 1 and importe is 4.
 * One instance is built when the class loads, and getInstance always returns it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TipoCalculoClasificaciones extends ListaTipo {
	static TipoCalculoClasificaciones instance = new TipoCalculoClasificaciones();
	
	private TipoCalculoClasificaciones() {
		 super("ti_calculo_clasificaciones", Messages.get("calculoClasificaciones"));

		 addItem(new TextValue(Messages.get("cantidad")));
		 addItem(new TextValue(Messages.get("unidades")));
		 addItem(new TextValue(Messages.get("peso")));
		 addItem(new TextValue(Messages.get("importe")));
	 }


	public static TipoCalculoClasificaciones getInstance() {
		return instance;
	}

}
