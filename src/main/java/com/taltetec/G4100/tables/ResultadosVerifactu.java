/*
 * Option list for table ti_resultados_verifactu; its title appends the literal " VERI*FACTU" to
 * the "resultados" message, and it holds three options in a fixed order: correcto,
 * aceptadoConErrores, incorrecto.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ResultadosVerifactu extends ListaTipo
{
	private ResultadosVerifactu()
	{
		super("ti_resultados_verifactu", Messages.get("resultados") + " VERI*FACTU");
		addItem(new TextValue(Messages.get("correcto")));
		addItem(new TextValue(Messages.get("aceptadoConErrores")));
		addItem(new TextValue(Messages.get("incorrecto")));
	}
	
	public static ResultadosVerifactu getInstance()
	{
		// Nothing is cached: every call runs the constructor and its three addItem calls again.
		return new ResultadosVerifactu();
	}

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ResultadosVerifactu create() {
		return getInstance();
	}
}
