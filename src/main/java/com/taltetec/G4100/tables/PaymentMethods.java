/*
 * Defines the medios_pago table: names, accounting method, new-collection state, collection and
 * payment accounts and concepts, direct-debit and cash-count flags, minimum and maximum amounts,
 * an inactive flag and an image. Several columns draw their choices from other registry tables
 * (133 for accounts, 135 for concepts, 3 for images) or from built-in type lists. addRelations
 * adds filter columns over four other registry tables, one of them labelled, and then the base
 * relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class PaymentMethods extends AttachmentBaseTable {

	/*
	 * CONSTRUCTOR
	 */

	public PaymentMethods(DatabaseSession iDatabaseSession) {
		super(iDatabaseSession, "medios_pago", Messages.get("mediosDePago"), true, 56L);

		image = "medios-pago.png";
	}

	/*
	 * STATIC INSTANCE
	 */

	public static PaymentMethods getInstance() {
		return (PaymentMethods) DatabaseSession.getInstance().registry.get(55);
	}

	/*
	 * INITIALIZE
	 */

	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "metodo", Messages.get("metodoDeContabilizacion"), PaymentAccountingTypes.create()));
		// The label fills situacionDe1 with the cobroNuevo text, as cuentaDe1 is filled below with
		// cobros and pagos.
		addField(new ListField(this, "situacion_cobro_nuevo", Messages.format("situacionDe1", new String[]{Messages.get("cobroNuevo")}), CollectionPaymentSituations.create()));
		addField(new LookupField(this, "cuenta_cobros", Messages.format("cuentaDe1",new String[]{Messages.get("cobros")}), 15, 10, Tables.registry.get(133)));
		addField(new LookupField(this, "cuenta_pagos", Messages.format("cuentaDe1",new String[]{Messages.get("pagos")}), 15, 10, Tables.registry.get(133)));
		addField(new RelationField(this,"concepto_cobros_debe",Messages.get("conceptoCobrosDebe"),9,Tables.registry.get(135)));
		addField(new RelationField(this,"concepto_cobros_haber",Messages.get("conceptoCobrosHaber"),9,Tables.registry.get(135)));
		addField(new RelationField(this,"concepto_pagos_debe",Messages.get("conceptoPagosDebe"),9,Tables.registry.get(135)));
		addField(new RelationField(this,"concepto_pagos_haber",Messages.get("conceptoPagosHaber"),9,Tables.registry.get(135)));
		addField(new ReferenceField(this,"domiciliado",Messages.get("domiciliado"),new BooleanValue(false)));
		addField(new ReferenceField(this,"arqueo_caja",Messages.get("arqueoDeCaja"),new BooleanValue(true)));
		addField(new ReferenceField(this,"remesar_arqueo",Messages.get("remesarArqueo"),new BooleanValue(false)));
		// The decimals come from the decimales_precios_totales setting: the cast throws
		// ClassCastException if its value is not an Integer, and intValue throws
		// NullPointerException if it is null. The same read repeats for the maximum and for both
		// defaults.
		addField(new DecimalField(this, "importe_minimo", Messages.get("importeMinimo"), ((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "importe_maximo", Messages.get("importeMaximo"), ((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
		addField(new ListField(this, "id_imagen", Messages.get("imagen"), Tables.registry.get(3)));

		// CONFIGURAR

		defaultItem = getItem(15);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		// Items 13 and 14 are importe_minimo and importe_maximo; their defaults have equal
		// magnitude and opposite sign, so a new record starts with the widest range on both sides
		// of zero, at the same decimals as the fields.
		getItem(13).setDefaultValue(new DecimalValue(-999999999999000000L,((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		getItem(14).setDefaultValue(new DecimalValue(999999999999000000L,((Integer)Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
	}

	@Override
	public void addRelations() {
		// Three of these filter columns pass no label or flag; the fourth, over registry table
		// 146, carries the acumuladosPorCierre label.
		addFilterColumn(new FilterColumn(Tables.registry.get(56),(ListField)Tables.registry.get(56).getItem(2)));
		addFilterColumn(new FilterColumn(Tables.registry.get(76),(ListField)Tables.registry.get(76).getItem(7)));
		addFilterColumn(new FilterColumn(Tables.registry.get(79),(ListField)Tables.registry.get(79).getItem(7)));
		addFilterColumn(new FilterColumn(Tables.registry.get(146),(ListField)Tables.registry.get(146).getItem(1),Messages.get("acumuladosPorCierre")));
		super.addRelations();
	}

}
