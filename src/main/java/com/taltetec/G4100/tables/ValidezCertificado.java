/*
 * Option list for table ti_validez_certificado with two options, certificado and provisional,
 * built once and shared.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ValidezCertificado extends ListaTipo
{
	/**
	 * Created at class initialization; getInstance hands out this same object.
	 */
	static private ValidezCertificado instance = new ValidezCertificado();
    
	private ValidezCertificado()
	{
		// The title joins the validez and certificado texts with a single space.
		super("ti_validez_certificado", Messages.get("validez")  + ' '  + Messages.get("certificado"));
		addItem(new TextValue(Messages.get("certificado")));
		addItem(new TextValue(Messages.get("provisional")));
	}
	
	static public ValidezCertificado getInstance()
	{
		return instance;
	}

}
