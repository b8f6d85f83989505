/*
 * Lists a session's database sections as reference entries and resolves a numeric code back to its
 * Section. The constructor adds no entries itself; reload fills them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

import java.util.Enumeration;
import java.util.Vector;

public class TableCatalog extends ListaTipo
{
	DatabaseSession origen;

	public TableCatalog (DatabaseSession origen)
	{
		super ("ti_tablas", Messages.get("tablas") );
		this.origen = origen;
	}

	/**
	 * Clears first so repeated calls do not duplicate entries; each entry carries the section code
	 * both as a LongValue and as a NumericValue, plus the section name.
	 */
	public void reload()
	{
		elementos.clear();
		Vector secciones = origen.session_helper.getSections();
		Section s;
		Enumeration e = secciones.elements();
		while (e.hasMoreElements ()) {
			s = (Section) e.nextElement();
			elementos.add (new ReferenceValue (new LongValue(s.code), new NumericValue(s.code), new TextValue (s.getName ())));
		}
	}

	// Codes are 1-based; each range of codes maps to a different block of sections
	public static Section findRecord (LongValue code, DatabaseSession origen)
	{
		Section s;
		try {
			// Example: code 501 gives index 500 and reads getSection(offset); code 1001 reads
			// element 0 of block one; code 0 or less returns null, as does code 4001 or above.
			long index = code.getValue5 ()-1;
			if (index < 0) return null;
			if (index < 500) {
				s = origen.session_helper.getSection ((int)index);
			} else if (index < 1000) {
				s = origen.session_helper.getSection ((int)(index-500+origen.session_helper.getOffset()));
			} else if (index < 2000) {
				s = (Section) (origen.session_helper.getBlockOne ()).elementAt ((int)(index-1000));
			} else if (index < 3000) {
				s = (Section) (origen.session_helper.getBlockTwo ()).elementAt ((int)(index-2000));
			} else if (index < 4000) {
				s = (Section) (origen.session_helper.getBlockThree ()).elementAt ((int)(index-3000));
			} else
				s = null;
			return s;
		} catch (Exception e) {
			// Any exception, such as an index past a block's end, yields null like an unknown
			// code.
			return null;
		}
	}
}
