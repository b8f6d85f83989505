/*
 * Declares text setting "rsa_private" labelled "RSA private", empty by default, with no flags set
 * here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;

public class RsaPrivateKey extends Setting
{
	public RsaPrivateKey(DatabaseSession es)
	{
		super(4, "rsa_private", "RSA private", new TextValue(""));
	}
}
