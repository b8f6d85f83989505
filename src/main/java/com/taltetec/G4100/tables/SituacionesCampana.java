/*
 * Option list for table ti_situaciones_campana with six states in order: enEstudio, preparada,
 * enCurso, enPausa, finalizada and desechada.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SituacionesCampana extends ListaTipo
{
	private SituacionesCampana()
	{
		// The title is the situacionesDe1 message formatted with the campana label.
		super("ti_situaciones_campana", Messages.format("situacionesDe1", new String [] {Messages.get("campana")}));
		addItem(new TextValue(Messages.get("enEstudio")));
		addItem(new TextValue(Messages.get("preparada")));
		addItem(new TextValue(Messages.get("enCurso")));
		addItem(new TextValue(Messages.get("enPausa")));
		addItem(new TextValue(Messages.get("finalizada")));
		addItem(new TextValue(Messages.get("desechada")));
	}
	
	public static SituacionesCampana getInstance()
	{
		// Each call builds a new list with all six options again.
		return new SituacionesCampana();
	}

}
