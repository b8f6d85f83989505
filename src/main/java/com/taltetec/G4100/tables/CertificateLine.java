/*
 * Defines the lines of a certificate: a required link to the certificate, a LER code link and a
 * quantity, all read-only, with getInstance returning the copy the session keeps.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;

public class CertificateLine extends Section
{
	public CertificateLine (DatabaseSession db)
	{
		super (db, "lineas_certificado",
		        Messages.format("lineasDe1",
		                        new String[] { Messages.get("certificado") }),
		        false, 346);
		visible = false;
	}
	public static CertificateLine getInstance()
	{
		return (CertificateLine)
			DatabaseSession.getInstance().sessionHelper.getTable(345);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "certificado", Messages.get("certificado"),
			Tables.definitions.getTable(294)));
		addItem (new ListField(this, "codigo_ler",
			Messages.get("codigoLER"), Tables.definitions.getTable(287)));
		// Decimal places come from the sales quantity setting, whose value is cast to Integer, so
		// that setting must hold one.
		addItem (new DecimalField(this, "cantidad",
			Messages.get("cantidad"), ((Integer)
			Tables.settings.getSetting("decimales_cantidades_ventas").getValue()).intValue()));

		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);

		getItem(0).setRequired (true);
		// Quantity is flagged unique, while the certificate link is the required column.
		getItem(2).setUnique (true);
	}
}
