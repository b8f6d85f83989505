/*
 * Builds a per-parent table that joins documentation records from table 358 to rows of one
 * AttachmentBaseTable. The constructor stores the parent and derives the id as 3000 plus the
 * parent's offset, so offset 5 gives 3005. defineFields then makes the second field, id_otro, the
 * parentKey. findUnionDocumentacion scans the session's documentation unions for the one whose
 * parent equals the given table.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class UnionDocumentacion extends DiscriminatedTable {

	public UnionDocumentacion(DatabaseSession sesion, AttachmentBaseTable tabla0)
	{
		super(sesion,"union_documentacion", Messages.get("documentacion")+" "+tabla0.getTitle(),false,3000L+tabla0.offset);
		parentTable=tabla0;
	}

	public static Section getUnionDocumentacion() {
		// Returns element 0 of the unions list, so it throws on an empty list instead of returning
		// null.
		return (Section)DatabaseSession.getInstance().sessionHelper.getDocumentationUnions().get(0);
	}
	
	@Override
	public void defineFields(){
		addItem(new ListField(this,"documentacion",Messages.get("documentacion"),session.sessionHelper.getTable(358)));
		addItem(new ListField(this,"id_otro",parentTable.getTitle(),parentTable));
		// Assigning parentKey needs field 1 to exist, so it must follow both addItem calls.
		parentKey=(ListField)getItem(1);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}

    public static UnionDocumentacion findUnionDocumentacion(AttachmentBaseTable parentTable){
    	Vector v=parentTable.session.sessionHelper.getDocumentationUnions();
    	UnionDocumentacion u;
    	// A linear scan that returns the first match by equals. It returns null when the list is
    	// empty or when no union belongs to that parent.
    	for(int i=0;i<v.size();i++){
    		u=(UnionDocumentacion)v.elementAt(i);
    		if(u.parentTable.equals(parentTable))
    			return u;
    	}
    	return null;
    }
	/** Same as {@link #getUnionDocumentacion()}, under the name its callers use. */
	public static UnionDocumentacion getInstance() {
		return (UnionDocumentacion)getUnionDocumentacion();
	}
}
