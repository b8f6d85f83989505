/*
 * Keeps internal barcode rules in a table marked not visible. Each row has a name, starting
 * characters, a code length and a peso_precio choice from WeightPriceTypes that defaults to 1.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class InternalBarcodeTable extends AttachmentBaseTable {

	public InternalBarcodeTable(DatabaseSession session) {
		super(session, "codigos_barras_internos", Messages.get("codigosDeBarrasInternos"),
				false, 235L);
		visible = false;
	}
	
	public static InternalBarcodeTable getInstance() {
		return (InternalBarcodeTable) DatabaseSession.getInstance().baseTables.get(234);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "caracteres_inicio", Messages.get("caracteresDeInicio"), 4));
		addField(new RelationField(this, "longitud_codigo", Messages.get("longitudDeCodigo"), 3, 5));
		addField(new ListField(this, "peso_precio", Messages.get("peso") + " / " + Messages.get("precio"), 
					WeightPriceTypes.create(), new LongValue(1L)));
		// Indexes follow addField order, so 3 is peso_precio. Index 2, longitud_codigo, is the one
		// column left out of the read-only calls.
		selectedIndex = 0;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(3).setReadOnly(true);
	}
}
