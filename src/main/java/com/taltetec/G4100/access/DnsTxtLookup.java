/*
 * Fetches every TXT record value of a host name through the JNDI DNS provider, or an empty list
 * when none exist or the lookup fails.
 */
package com.taltetec.G4100.access;

import java.util.ArrayList;
import java.util.Collections;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

public class DnsTxtLookup {
	public static ArrayList lookupTxt(String host) {
		try {
			InitialDirContext idc = new InitialDirContext();
			// The "dns:" prefix routes the name to the DNS provider, and only the TXT attribute is
			// requested.
			Attributes attrs = idc.getAttributes("dns:" + host, new String[] { "TXT" });
			Attribute attr = attrs.get("TXT");
			if (attr != null) {
				return (ArrayList) Collections.list(attr.getAll());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}
}
