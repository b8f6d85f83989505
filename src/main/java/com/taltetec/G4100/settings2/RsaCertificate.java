/*
 * Declares text setting "rsa_certificate" labelled "RSA certificate", empty by default, with no
 * length limit set here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;

public class RsaCertificate extends Setting
{
	public RsaCertificate(DatabaseSession es)
	{
		super(4, "rsa_certificate", "RSA certificate", new TextValue(""));
	}
}
