/*
 * Declares the fixed-asset table. The constructor hands the session, the table name "activos", a
 * localized title and two flags to AttachmentBaseTable. defineFields registers twenty-eight
 * columns in a fixed order, and the later getField calls that set read-only, unique and default
 * columns rely on that order. Fiscal and accounting amortization use parallel sets of columns that
 * share the same list sources and decimal setting. addRelations links three code tables before
 * adding the base relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.app.text.Messages;

public class FixedAssetModule extends AttachmentBaseTable {

	public FixedAssetModule(DatabaseSession helper) {
		super(
				helper,
				"activos", Messages.get("inmovilizado"),
				true, 184L
		);
	}

	/**
	 * Fetches the shared instance from the session's table registry by key 183. The cast throws
	 * ClassCastException if that entry is not a FixedAssetModule.
	 */
	public static FixedAssetModule getInstance() {
		return (FixedAssetModule)DatabaseSession.getInstance().sessionHelper.getTable(183);
	}

	@Override
	public void defineFields() {

		// Registration order fixes each field's index: nombre is 0, id_tipo 1, referencia 2,
		// fecha_compra 5, and so on up to no_activo at 27. Inserting or moving a field shifts
		// every index used at the end of this method.
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));

		addField(new ListField(this, "id_tipo", Messages.get("tipo"), RoleHiddenFieldsTable.CodeTable.getTable(182)));

		addField(new LookupField(this, "referencia", Messages.get("referencia"), 50));

		addField(new ListField(this, "ubicacion", Messages.get("lugar"), RoleHiddenFieldsTable.CodeTable.getTable(138)));

		addField(new ListField(this, "comprado_a", Messages.get("compradoA"), RoleHiddenFieldsTable.CodeTable.getTable(57)));

		addField(new ImageField(this, "fecha_compra", Messages.get("fechaCompra"), new CalendarDate(false)));

		addField(new ImageField(this, "fecha_puesta_en_marcha", Messages.get("fechaPuestaEnMarcha"), new CalendarDate(false)));

		addField(new ListField(this, "id_situacion", Messages.get("situacion"), InventorySituations.getInstance()));

		addField(new TextField(this, "descripcion", Messages.get("descripcion")));

		// Defaults to LongValue 1. The accounting type list and both amortization period lists
		// below use the same default.
		addField(new ListField(this, "tipo_fiscal", Messages.format("tipoDe1", new String[]{Messages.get("amortizacionFiscal")}), AmortizationTypes.getInstance(), new LongValue(1L)));

		addField(new NumberField(this, "por_fiscal", "% "+Messages.get("amortizacionFiscal")));

		addField(new RelationField(this, "anios_fiscal", Messages.get("anios")+" "+Messages.get("amortizacionFiscal").toLowerCase(), 3));

		// Decimal places come from the decimales_precios_totales setting, which is read again for
		// each of the four money fields. The cast throws if the parameter does not hold an
		// Integer.
		addField(new DecimalField(this, "valor_compra_fiscal", Messages.get("valorDeCompraFiscal"), ((Integer)RoleHiddenFieldsTable.settings.getParameter("decimales_precios_totales").getValue()).intValue()));

		addField(new DecimalField(this, "valor_residual_fiscal", Messages.get("valorResidualFiscal"), ((Integer)RoleHiddenFieldsTable.settings.getParameter("decimales_precios_totales").getValue()).intValue()));

		addField(new ListField(this, "tipo_contable", Messages.format("tipoDe1", new String[]{Messages.get("amortizacionContable")}), AmortizationTypes.getInstance(), new LongValue(1L)));

		addField(new NumberField(this, "por_contable", "% "+Messages.get("amortizacionContable")));

		addField(new RelationField(this, "anios_contable", Messages.get("anios")+" "+Messages.get("amortizacionContable").toLowerCase(), 3));

		addField(new DecimalField(this, "valor_compra_contable", Messages.get("valorDeCompraContable"), ((Integer)RoleHiddenFieldsTable.settings.getParameter("decimales_precios_totales").getValue()).intValue()));

		addField(new DecimalField(this, "valor_residual_contable", Messages.get("valorResidualContable"), ((Integer)RoleHiddenFieldsTable.settings.getParameter("decimales_precios_totales").getValue()).intValue()));

		// AmortizationPeriodTypes.create() is called separately for each period list, while both
		// type lists share AmortizationTypes.getInstance().
		addField(new ListField(this, "per_amor_fiscal", Messages.format("periodoDe1", new String[]{Messages.get("amortizacionFiscal")}), AmortizationPeriodTypes.create(), new LongValue(1L)));

		addField(new ListField(this, "per_amor_contable", Messages.format("periodoDe1", new String[]{Messages.get("amortizacionContable")}), AmortizationPeriodTypes.create(), new LongValue(1L)));

		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));

		addField(new ListField(this, "id_empresa", Messages.get("empresa"), RoleHiddenFieldsTable.CodeTable.getTable(86)));

		addField(new ListField(this, "responsable_mantenimiento", Messages.get("responsableMantenimiento"), RoleHiddenFieldsTable.CodeTable.getTable(57)));

		addField(new LookupField(this, "cuenta_inmovilizado", Messages.get("cuentaInmovilizado"), 15, 10, RoleHiddenFieldsTable.CodeTable.getTable(133)));

		addField(new LookupField(this, "cuenta_amortizacion", Messages.get("cuentaAmortizacion"), 15, 10, RoleHiddenFieldsTable.CodeTable.getTable(133)));

		addField(new LookupField(this, "cuenta_gastos_amortizacion", Messages.get("cuentaGastosAmortizacion"), 15, 10, RoleHiddenFieldsTable.CodeTable.getTable(133)));

		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));

		// Index 0 is nombre.
		selectedIndex = 0;

		// Indexes 0 to 2 are nombre, id_tipo and referencia; index 5 is fecha_compra.
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);

		getField(5).setReadOnly(true);

		// Indexes 12 and 13 are the fiscal purchase and residual values; 17 and 18 are their
		// accounting counterparts.
		getField(12).setUnique(true);
		getField(13).setUnique(true);

		getField(17).setUnique(true);
		getField(18).setUnique(true);

		// Index 27 is no_activo, the last field registered.
		defaultItem = getField(27);
	}

	@Override
	public void addRelations() {
		// Tables 236 and 237 link through their field 0 and table 302 through its field 5. Each of
		// these fields must be a ListField or the cast throws. The base relations are added only
		// after these three.
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(236), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(236).getField(0), false));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(237), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(237).getField(0), false));
		addRelation(new FilterColumn(RoleHiddenFieldsTable.CodeTable.getTable(302), (ListField)RoleHiddenFieldsTable.CodeTable.getTable(302).getField(5), false));
		super.addRelations();
	}

}
