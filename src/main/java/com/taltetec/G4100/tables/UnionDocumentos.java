package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Relacion entre documentos y tablas.
 */
public class UnionDocumentos extends Section {

	/** Tabla que consulta está tabla */
	public AttachmentBaseTable tablaOrigen;

	/** tablaOrigen under the name the document panels read it by; always the same table. */
	public AttachmentBaseTable origin;
	
	public UnionDocumentos(DatabaseSession sesion, AttachmentBaseTable tabla0)
	{
		// The name includes the parent's table name (caption), so each parent gets its own table; the id is 2000
		// plus the offset, so offset 12 gives 2012.
		super(sesion,"union_documentos_"+tabla0.getCaption(),Messages.get("documentos")+" "+tabla0.getName(),false,2000L+tabla0.offset);
		tablaOrigen=tabla0;
		origin=tabla0;
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this,"documento",Messages.get("documento"),session.sessionHelper.getTable(70)));
		// The key column takes the parent table's own table name (caption), and its label is the parent's label 1.
		addItem(new ListField(this,tablaOrigen.getCaption(),tablaOrigen.getLabel(1),tablaOrigen));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}
	
    /**
     * Linear search using equals on tablaOrigen; returns null when parentTable has no union.
     */
    public static UnionDocumentos findUnionDocumentos(AttachmentBaseTable parentTable){
    	Vector v=parentTable.session.sessionHelper.getDocumentUnions();
    	UnionDocumentos u;
    	for(int i=0;i<v.size();i++){
    		u=(UnionDocumentos)v.elementAt(i);
    		if(u.tablaOrigen.equals(parentTable))
    			return u;
    	}
    	return null;
    }

	/** Same as {@link #findUnionDocumentos(AttachmentBaseTable)}, under the names its callers use. */
	public static UnionDocumentos findFor(AttachmentBaseTable parentTable) {
		return findUnionDocumentos(parentTable);
	}

	public static UnionDocumentos forTable(AttachmentBaseTable parentTable) {
		return findUnionDocumentos(parentTable);
	}
}
