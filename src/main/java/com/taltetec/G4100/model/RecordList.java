/*
 * Reads every row of table 234 once, at construction, into items as CellInfo objects with key,
 * text, width and height. Column order: 0 is field 0 (key), 1 is field 1 (text), 2 is field 3
 * (width), 3 is field 2 (height).
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.Value;

import java.util.Iterator;
import java.util.Vector;

public class RecordList {
	
	public RecordList(DatabaseSession session) {
		Vector remoteDataDiarioColor = new Vector();
		remoteDataDiarioColor.add(new FilterCondition(session.sessionHelper.getTable(234).getField(0)));
		remoteDataDiarioColor.add(new FilterCondition(session.sessionHelper.getTable(234).getField(1)));
		remoteDataDiarioColor.add(new FilterCondition(session.sessionHelper.getTable(234).getField(3)));
		remoteDataDiarioColor.add(new FilterCondition(session.sessionHelper.getTable(234).getField(2)));
		Vector dataDiarioColor = session.queryFromStart(session.sessionHelper.getTable(234), remoteDataDiarioColor, new Vector());
		for (Iterator i = dataDiarioColor.iterator(); i.hasNext(); ) {
			Vector row = (Vector)i.next();
			items.add(new CellInfo());
			((CellInfo)items.lastElement()).key = ((Value)row.elementAt(0)).asText();
			((CellInfo)items.lastElement()).text = ((Value)row.elementAt(1)).asText();
			((CellInfo)items.lastElement()).width = ((Long)((Value)row.elementAt(2)).getValue()).intValue();
			((CellInfo)items.lastElement()).height = (Integer)((Value)row.elementAt(3)).getValue();
		}
	}
	
	public Vector items = new Vector();
	
}
