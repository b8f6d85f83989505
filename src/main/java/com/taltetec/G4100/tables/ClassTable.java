/*
 * Describes the clases table with twenty-two fields. The first fifteen run from nombre through the
 * cuenta_ fields, diario, the two concepto fields, the two formato fields, cantidad, two
 * references and tipo. The last seven repeat the cuenta, diario and concepto fields under compras_
 * names. addRelations adds ten filter columns built from list fields of other tables, then runs
 * the superclass relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterColumn;

public class ClassTable extends AttachmentBaseTable {

	public ClassTable(DatabaseSession db) {
		super(db, "clases", Messages.get("clases"), true, 122L);
		image = "ficheros-generico.png";
	}

	public static ClassTable getInstance()
	{
		// Looks up key 121 in the session helper, one below the 122 given to the constructor; the
		// cast throws ClassCastException if a different type is stored there.
		return (ClassTable) DatabaseSession.getInstance().sessionHelper.get(121);
	}

	@Override
	public void defineFields()
	{
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));		//nombre
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));		//observaciones
		// Account labels come from the cuentaDe1 pattern with one filled-in word, so the cuenta
		// fields differ only in that argument and in their column names.
		addField(new LookupField(this, "cuenta_clientes", Messages.format("cuentaDe1", new String[]{Messages.get("clientes")}), 15));		//cuenta_clientes
		addField(new LookupField(this, "cuenta_ventas", Messages.format("cuentaDe1", new String[]{Messages.get("ventas")}), 15));		//cuenta_ventas
		addField(new LookupField(this, "cuenta_iva", Messages.format("cuentaDe1", new String[]{Messages.get("IVA")}), 15));		//cuenta_iva
		addField(new LookupField(this, "cuenta_retenciones", Messages.format("cuentaDe1", new String[]{Messages.get("retenciones")}), 15));		//cuenta_retenciones
		// The diario choices come from CodeTable.tables entry 134, which compras_diario also uses.
		addField(new ListField  (this, "diario", Messages.get("diario"), CodeTable.tables.get(134))); //diario
		// Both concepto fields take the same 9 and 0 arguments as their compras_ counterparts
		// below.
		addField(new RelationField(this, "concepto_debe", Messages.get("conceptoDebe"), 9, 0));	//concepto_debe
		addField(new RelationField(this, "concepto_haber", Messages.get("conceptoHaber"), 9, 0));	//concepto_haber
		// Both formato fields draw from table 258, so formato_impresion and formato_email offer
		// the same choices.
		addField(new ListField(this, "formato_impresion", Messages.get("formatoParaImpresion"), CodeTable.tables.get(258))); //formato_impresion
		addField(new ListField(this, "formato_email", Messages.get("formatoParaEmail"), CodeTable.tables.get(258))); //formato_email
		// Unlike the other list fields, cantidad gets its items from TipoCantidadClases.create()
		// and is also given LongValue 1.
		addField(new ListField(this, "cantidad", Messages.get("cantidad"), TipoCantidadClases.create(), new LongValue(1L))); //cantidad
		addField(new LookupField(this, "referencia1", Messages.get("referencia") + " 1", 80));
		addField(new LookupField(this, "referencia2", Messages.get("referencia") + " 2", 80));
		addField(new ListField(this, "tipo", Messages.get("tipo"), CodeTable.tables.get(346))); //tipo
		//compras
		addField(new LookupField(this, "compras_cuenta_proveedores", Messages.get("compras") + " " + Messages.format("cuentaDe1", new String[]{Messages.get("proveedores")}), 15));
		addField(new LookupField(this, "compras_cuenta_compras", Messages.get("compras") + " " + Messages.format("cuentaDe1", new String[]{Messages.get("compras")}), 15));
		addField(new LookupField(this, "compras_cuenta_iva", Messages.get("compras") + " " + Messages.format("cuentaDe1", new String[]{Messages.get("IVA")}), 15));
		addField(new LookupField(this, "compras_cuenta_retenciones", Messages.get("compras") + " " + Messages.format("cuentaDe1", new String[]{Messages.get("retenciones")}), 15));
		addField(new ListField  (this, "compras_diario", Messages.get("compras") + " " + Messages.get("diario"), CodeTable.tables.get(134)));
		addField(new RelationField(this, "compras_concepto_debe", Messages.get("compras") + " " + Messages.get("conceptoDebe"), 9, 0));
		addField(new RelationField(this, "compras_concepto_haber", Messages.get("compras") + " " + Messages.get("conceptoHaber"), 9, 0));
	}

	@Override
	public void addRelations()
	{
		// Nine of the ten columns use field 17 of their table, while the last one, on table 184,
		// uses field 34; each cast requires that field to be a ListField.
		addColumn(new FilterColumn(CodeTable.tables.get(92), (ListField) CodeTable.tables.get(92).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(94), (ListField) CodeTable.tables.get(94).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(96), (ListField) CodeTable.tables.get(96).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(98), (ListField) CodeTable.tables.get(98).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(100), (ListField) CodeTable.tables.get(100).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(123), (ListField) CodeTable.tables.get(123).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(125), (ListField) CodeTable.tables.get(125).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(127), (ListField) CodeTable.tables.get(127).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(129), (ListField) CodeTable.tables.get(129).getField(17), false));
		addColumn(new FilterColumn(CodeTable.tables.get(184), (ListField) CodeTable.tables.get(184).getField(34), false));
		super.addRelations();
	}
}
