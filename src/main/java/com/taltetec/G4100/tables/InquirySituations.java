/*
 * Holds the three inquiry situation captions in one instance built at class load, with getInstance
 * as its only way out.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of inquiries, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class InquirySituations extends ListaTipo
{
	static InquirySituations instancia = new InquirySituations ();

	private InquirySituations ()
	{
		super ("ti_situaciones_consultas", Messages.format ("situacionesDe1", new String[] { Messages.get ("consulta") } ));
		// The captions take their codes by call order: nuevo is 1, respondido 2 and completado 3.
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("respondido")));
		addItem (new TextValue (Messages.get ("completado")));
	}

	public static InquirySituations getInstance ()
	{
		return instancia;
	}
}
