/*
 * Defines the financial-product table ("productos_financieros"): 48 columns covering
 * identification, bank link, dates, electronic payment data, loan terms and accounting accounts,
 * plus relations from other tables that point at it. defineFields fixes the column order, and the
 * rest of the class addresses columns by that position. addRelations registers update option 0
 * over start date (25), periodicity (24) and installment count (33). refreshWith carries out that
 * option by writing the end date (26) in batches. Several numeric columns take their decimal
 * places from settings at definition time.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

public class FinancialProductTable extends AttachmentBaseTable
{
	public FinancialProductTable(DatabaseSession databaseSession)
	{
		super(databaseSession, "productos_financieros", Messages.get("productosFinancieros"), true,
			79L);
		image = "productosFinancieros.png";
		popupListeners = true;
		refreshListeners = 1;
	}

	public static FinancialProductTable instance()
	{
		// Returns the shared definition at registry slot 78; the cast fails if that slot holds
		// another class.
		return (FinancialProductTable) DatabaseSession.getInstance().definitionRegistry.getTable(78);
	}

	@Override
	public void defineFields()
	{
		// Position matters: defaultItem, the read-only and locked flags, the self relation and
		// refreshWith all use getField with fixed indexes, so a column inserted anywhere but the
		// end shifts all of them.
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
		addField(new ListField(this, "id_tipo", Messages.get("tipo"), FinancialProductTypes.getInstance()));
		addField(new ListField(this, "id_banco", Messages.get("banco"),
			Tables.DefinitionRegistry.getTable(103)));
		addField(new LookupField(this, "referencia_externa", Messages.get("referenciaExterna"), 50));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new ListField(this, "id_situacion", Messages.get("situacion"),
			FinancialProductSituations.getInstance()));
		addField(new TextField(this, "notas", Messages.get("notas")));
		addField(new LookupField(this, "iban_asociado", Messages.get("cuentaAsociada"), 34, 2));
		addField(new LookupField(this, "bic_asociado", Messages.get("codigoBIC"), 11));
		addField(new ImageField(this, "fecha_comienzo", Messages.get("fechaDeComienzo"), new CalendarDate(
			false)));
		addField(new ImageField(this, "fecha_renovacion", Messages.get("fechaDeRenovacion"),
			new CalendarDate(false)));
		addField(new LookupField(this, "sufijo", Messages.get("sufijo"), 3));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		addField(new ListField(this, "id_empresa", Messages.get("empresa"),
			Tables.DefinitionRegistry.getTable(86)));
		addField(new LookupField(this, "cuenta_contable", Messages.get("cuentaContable"), 15, 10,
			Tables.DefinitionRegistry.getTable(133)));
		addField(new RelationField(this, "dias_retencion", Messages.get("diasRetencion"), 2));
		addField(new RelationField(this, "porcentaje_retencion",
			Messages.format("porcentajeDe1", new String[]
			{
				Messages.get("retencion")
			}), 3));
		addField(new ListField(this, "acreedor", Messages.get("acreedor"),
			Tables.DefinitionRegistry.getTable(153)));
		// Decimal places come from the "decimales_precios_totales" setting as read when this
		// method runs; the same setting sizes limite, gastos_formalizacion and valor_residual. The
		// cast assumes the setting holds an Integer.
		addField(new DecimalField(this, "capital", Messages.get("capital"),
			((Integer) Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new ListField(this, "tratamiento_electronico", Messages
			.get("tratamientoElectronico"), ElectronicPaymentType.create()));
		addField(new LookupField(this, "identificador_electronico", Messages
			.get("identificadorElectronico"), 50));
		addField(new LookupField(this, "clave_electronica", Messages.get("claveElectronica"), 90, 4));
		addField(new LookupField(this, "terminal", Messages.get("terminal"), 5));
		addField(new ListField(this, "id_formato_electronico", Messages.get("formatoElectronico"),
			ElectronicFinancialFormatItems.getInstance()));
		addField(new RelationField(this, "periodicidad", Messages.get("periodicidadEnMeses"), 2));
		addField(new ImageField(this, "fecha_inicio", Messages.get("fechaDeInicio"), new CalendarDate(
			false)));
		addField(new ImageField(this, "fecha_fin", Messages.get("fechaDeFin"), new CalendarDate(
			false)));
		addField(new DecimalField(this, "tipo_efectivo", "% " + Messages.get("interes"), 3));
		addField(new ListField(this, "metodo_calculo", Messages.get("metodoDeCalculo"), LoanCalculationTypes
			.create(), new LongValue(1L)));
		// The list points back at this same table, so one product can reference another;
		// addRelations adds the matching reverse relation on field 29.
		addField(new ListField(this, "producto_financiero_domiciliacion", Messages
			.get("productoFinancieroDomiciliacion"), this));
		addField(new DecimalField(this, "limite", Messages.get("limite"),
			((Integer) Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new ListField(this, "caja", Messages.get("caja"),
			Tables.DefinitionRegistry.getTable(110)));
		addField(new ReferenceField(this, "avisar_falta_saldos", Messages.get("avisarFaltaSaldos"),
			new BooleanValue(true)));
		addField(new RelationField(this, "numero_cuotas", Messages.get("numeroCuotas"), 3));
		addField(new DecimalField(this, "gastos_formalizacion", Messages.get("gastosFormalizacion"),
			((Integer) Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new RelationField(this, "cuotas_sin_amortizar", Messages.get("cuotasSinAmortizar"), 3));
		addField(new NumberField(this, "iva", "% " + Messages.get("IVA"),
			((Integer) Tables.settings.getSetting("decimales_porcentaje_iva").getValue()).intValue(),
			new CurrencyValue(0L, 0)));
		addField(new DecimalField(this, "valor_residual", Messages.get("valorResidual"),
			((Integer) Tables.settings.getSetting("decimales_precios_totales").getValue()).intValue()));
		addField(new RelationField(this, "cuotas_adelantadas", Messages.get("cuotasAdelantadas"), 3));
		addField(new LookupField(this, "cuenta_intereses", Messages.get("cuentaInteres"), 15, 10,
			Tables.DefinitionRegistry.getTable(133)));
		addField(new LookupField(this, "cuenta_amortizacion", Messages.get("cuentaAmortizacion"), 15, 10,
			Tables.DefinitionRegistry.getTable(133)));
		addField(new LookupField(this, "cuenta_iva", Messages.format("cuentaDe1", new String[]
		{
			Messages.get("IVA")
		}), 15, 10, Tables.DefinitionRegistry.getTable(133)));
		addField(new LookupField(this, "cuenta_comisiones", Messages.get("cuentaComisiones"), 15, 10,
			Tables.DefinitionRegistry.getTable(133)));
		addField(new ListField(this, "diario", Messages.get("diario"),
			Tables.DefinitionRegistry.getTable(134)));
		addField(new RelationField(this, "concepto_debe", Messages.get("conceptoDebe"), 9,
			Tables.DefinitionRegistry.getTable(135)));
		addField(new RelationField(this, "concepto_haber", Messages.get("conceptoHaber"), 9,
			Tables.DefinitionRegistry.getTable(135)));
		addField(new NumberField(this, "porcentaje_deducible", "% " + Messages.get("deducible"), 2,
			new CurrencyValue(10000L, 2)));
		addField(new LookupField(this, "cuenta_iva_no_dedu", Messages.format("cuentaDe1", new String[]
		{
			Messages.get("IVANoDeducible")
		}), 15, 10, Tables.DefinitionRegistry.getTable(133)));
		selectedIndex = 0;
		// defaultItem is no_activo (field 12).
		defaultItem = getField(12);
		// Fields 0, 1, 3 and 5 (name, type, external reference, situation) are marked read-only.
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(3).setReadOnly(true);
		getField(5).setReadOnly(true);
		// End date (26) is locked; its value is the one refreshWith writes under option 0.
		getField(26).setLocked(true);
	}

	@Override
	public void addRelations()
	{
		// Each relation finds its linking column by position in another table's definition; if
		// those tables reorder their fields, the ListField cast fails or the wrong column is used.
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(77), (ListField) Tables
			.DefinitionRegistry.getTable(77).getField(6), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(80), (ListField) Tables
			.DefinitionRegistry.getTable(80).getField(6), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(76), (ListField) Tables
			.DefinitionRegistry.getTable(76).getField(19), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(79), (ListField) Tables
			.DefinitionRegistry.getTable(79).getField(18), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(56), (ListField) Tables
			.DefinitionRegistry.getTable(56).getField(17), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(218), (ListField) Tables
			.DefinitionRegistry.getTable(218).getField(0), false));
		addRelation(new FilterColumn(Tables.DefinitionRegistry.getTable(340), (ListField) Tables
			.DefinitionRegistry.getTable(340).getField(1), false));
		// Reverse of the self reference in field 29: lists the products that name this one.
		addRelation(new FilterColumn(this, (ListField) getField(29), false));
		super.addRelations();
		// Update option 0 recalculates the end date from start date, periodicity and installments
		Vector fields = new Vector();
		fields.add(getField(25));
		fields.add(getField(24));
		fields.add(getField(33));
		// Registers them as the source of update option 0, keyed by this table's id column.
		addSource(this, new FilterCondition(getIdField()), 0, fields);
	}

	@Override
	public void refreshWith(DatabaseSession databaseSession, Vector updatedRowIds,
		int updateOptionsRadio, int updateOptionsCheck, ProgressDialog progressDialogRecordRefresh,
		ProgressDialog progressDialogTotalRefresh)
	{
		// Verbose output stays off for the whole refresh; because every Exception is caught below,
		// the final call that switches it back on is still reached.
		databaseSession.setVerbose(false);
		try
		{
			// Only radio option 0 does work; any other value leaves the records untouched.
			switch (updateOptionsRadio)
			{
				case 0:
					// Records are processed in batches of 1000
					int step = 1000;
					// Ids are taken 1000 at a time: for 2500 ids, i takes 0, 1000 and 2000, and
					// the last batch holds ids 2000 to 2499.
					for (int i = 0; i < updatedRowIds.size(); i += step)
					{
						Vector<LongValue> ids = new Vector<LongValue>();
						for (int j = i; j < updatedRowIds.size() && j < i + step; j++)
							ids.add((LongValue) updatedRowIds.get(j));
						// The query columns in this order give the indexes read below: 0 id, 1
						// start date, 2 periodicity, 3 installment count.
						Vector<FilterCondition> amortizationFields = new Vector<FilterCondition>();
						amortizationFields.add(new FilterCondition(getIdField()));
						amortizationFields.add(new FilterCondition(getField(25)));
						amortizationFields.add(new FilterCondition(getField(24)));
						amortizationFields.add(new FilterCondition(getField(33)));
						Vector<FilterNode> conditions = new Vector<FilterNode>();
						// Restricts the query to the ids of the current batch.
						conditions.add(new FilterNode(new FilterCondition(getIdField()), ids));
						Vector<Vector<Value>> result = databaseSession.queryFromStart(this,
							amortizationFields, conditions);
						Vector<LongValue> rowIds = new Vector<LongValue>();
						Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
						for (Vector<Value> amortizationFieldValues : result)
						{
							Vector<Value> updatedValues = new Vector<Value>();
							// With a start date, the end date is the start plus periodicity times
							// installments in months. For example, a 3-month periodicity and 12
							// installments give the start plus 36 months. Without a start date,
							// the end date becomes an empty date.
							if (!amortizationFieldValues.get(1).isEmpty2())
							{
								// Both casts assume the columns hold Integer values.
								int periodicity = (Integer) amortizationFieldValues.get(2).getValue();
								int numberOfLoans = (Integer) amortizationFieldValues.get(3).getValue();
								updatedValues.add(((CalendarDate) amortizationFieldValues.get(1))
									.addMonths(periodicity * numberOfLoans));
							}
							else
								updatedValues.add(new CalendarDate(false));
							if (!updatedValues.firstElement().equals(amortizationFieldValues.get(3)))
							{
								// rowIds and rows stay parallel: entry k of rows holds the single
								// new value for the id at entry k of rowIds, matching the
								// one-field list passed to updateAll.
								rowIds.add((LongValue) amortizationFieldValues.get(0));
								rows.add(updatedValues);
							}
						}
						Vector fieldsToUpdate = new Vector();
						fieldsToUpdate.add(getField(26));
						// Each batch is written before the next is read, so a cancel or an
						// exception leaves earlier batches updated; this method does nothing to
						// undo them.
						databaseSession.updateAll(this, rowIds, fieldsToUpdate, rows);
						if (progressDialogRecordRefresh != null)
						{
							// Each dialog is stepped once per id in the batch, and cancellation is
							// checked only between batches.
							for (LongValue id : ids)
								progressDialogRecordRefresh.reset();
							// This break leaves the batch loop itself, so no later batch is
							// queried.
							if (progressDialogRecordRefresh.isCancelled())
								break;
						}
						if (progressDialogTotalRefresh != null)
						{
							for (LongValue id : ids)
								progressDialogTotalRefresh.resetSubProgress();
							if (progressDialogTotalRefresh.isCancelled())
								break;
						}
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Failures are only printed; the caller gets no exception and cannot tell how many
			// batches were written.
			e.printStackTrace();
		}
		databaseSession.setVerbose(true);
	}
	/** Same as {@link #instance()}, under the name its callers use. */
	public static FinancialProductTable getInstance() {
		return instance();
	}
}
