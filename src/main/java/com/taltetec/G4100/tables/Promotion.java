/*
 * Holds sales promotions per tariff: a bought article and quantity, an offered article and
 * quantity with a payment percentage, a date range, and estimated, net and agreed prices.
 * addRelations registers the table as its own source over six columns. refreshWith walks a list of
 * row ids and calls calculateLine on each, which rewrites precio_neto from precio_estimado.
 * calculateLine reads the same six columns in the same order that addRelations lists them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

public class Promotion extends Section
{
	public Promotion (DatabaseSession db)
	{
		super (db, "promociones", Messages.get("promociones"), false, 278);
	}
	public static Promotion getInstance()
	{
		return (Promotion) DatabaseSession.getInstance().sessionHelper.getTable(277);
	}
	@Override
	public void defineFields()
	{
		addItem (new ListField(this, "tarifa", Messages.get("tarifa"),
			Tables.definitions.getTable(54)));
		addItem (new ListField(this, "compra", Messages.get("compra"),
			Tables.definitions.getTable(64)));
		addItem (new DecimalField(this, "cantidad_compra",
			Messages.get("cantidadCompra"),
			((IntValue) Tables.settings.getSetting
			 ("decimales_cantidades_ventas")).getInteger().intValue()));
		addItem (new ListField(this, "oferta", Messages.get("oferta"),
			Tables.definitions.getTable(64)));
		addItem (new DecimalField(this, "cantidad_oferta",
			Messages.get("cantidadOferta"),
			((IntValue) Tables.settings.getSetting
			 ("decimales_cantidades_ventas")).getInteger().intValue()));
		addItem (new NumberField(this, "pago",
			"% " + Messages.get("pago").toLowerCase()));
		addItem (new ImageField(this, "desde", Messages.get("desde"),
			new CalendarDate(false)));
		addItem (new ImageField(this, "hasta", Messages.get("hasta"),
			new CalendarDate(false)));
		addItem (new DecimalField(this, "precio_estimado",
			Messages.get("precioEstimado"),
			((Integer) Tables.settings.getSetting
			 ("decimales_precios_ventas").getValue()).intValue()));
		addItem (new DecimalField(this, "precio_neto",
			Messages.get("precioNeto"),
			((Integer) Tables.settings.getSetting
			 ("decimales_precios_ventas").getValue()).intValue()));
		addItem (new RelationField(this, "posicion", Messages.get("posicion"),
			3));
		addItem (new DecimalField(this, "precio_convenido",
			Messages.get("precioConvenido"),
			((Integer) Tables.settings.getSetting
			 ("decimales_precios_ventas").getValue()).intValue()));

		getItem(0).setReadOnly (true);
		getItem(1).setReadOnly (true);
		getItem(2).setReadOnly (true);
		getItem(3).setReadOnly (true);
		getItem(4).setReadOnly (true);
		getItem(5).setReadOnly (true);

		// Items 10 (posicion) and 9 (precio_neto) are locked; precio_neto is the column
		// calculateLine writes.
		getItem(10).setLocked (true);
		getItem(9).setLocked (true);

		// posicion becomes the first item and the tariff link becomes the summary.
		firstItem = getItem(10);
		summary = (ListField) getItem(0);
	}
	@Override
	public void addRelations()
	{
		// Order is precio_estimado, cantidad_compra, cantidad_oferta, pago, compra, oferta, the
		// same order calculateLine uses for its conditions.
		Vector correspondences = new Vector();
		correspondences.add (getItem(8));
		correspondences.add (getItem(2));
		correspondences.add (getItem(4));
		correspondences.add (getItem(5));
		correspondences.add (getItem(1));
		correspondences.add (getItem(3));

		// Registers this table as a source of itself with a filter built from the helper, 0 and
		// the six columns above, before the inherited relations are added.
		addSource (this, new FilterCondition(getHelper()), 0, correspondences);
		super.addRelations();
	}
	@Override
	public void refreshWith (DatabaseSession db, Vector lines, int target,
		int action, ProgressDialog progress, ProgressDialog subProgress)
	{
		// lines is a raw Vector whose elements are taken as LongValue row ids; any other element
		// type throws ClassCastException when it is read.
		Iterator<LongValue> iterator = lines.iterator();

		while (iterator.hasNext())
		{
			calculateLine (db, iterator.next(), target, action);
			// After each row the progress bar is reset and the loop stops if it was cancelled;
			// rows already computed stay written.
			if (progress != null)
			{
				progress.reset();
				if (progress.isCancelled()) break;
			}
			if (subProgress != null)
			{
				subProgress.resetSubProgress();
				if (subProgress.isCancelled()) break;
			}
		}
	}
	/**
	 * Recomputes one promotion row. Only target 0 is handled; any other target leaves the row
	 * untouched. Verbose output is switched off for the work and switched back on afterwards, also
	 * after an Exception, which is printed and not rethrown.
	 */
	public void calculateLine (DatabaseSession db, LongValue id, int target,
		int action)
	{
		db.setVerbose (false);
		try
		{
			switch (target)
			{
			case 0:
			{
				Vector<FilterCondition> conditions =
					new Vector<FilterCondition>();

				conditions.add (new FilterCondition (getItem(8)));
				conditions.add (new FilterCondition (getItem(2)));
				conditions.add (new FilterCondition (getItem(4)));
				conditions.add (new FilterCondition (getItem(5)));
				conditions.add (new FilterCondition (getItem(1)));
				conditions.add (new FilterCondition (getItem(3)));
				// Values are read back by position, so data is taken to follow the condition
				// order: price, bought quantity, offered quantity, pago, then the compra and
				// oferta values held in the variables named desde and hasta. A null or non-Long
				// value throws, is caught below and leaves the row unchanged.
				Vector data = db.queryByAgent (this, conditions, id);

				long price = ((Long) ((Value)data.elementAt(0)).getValue()).
					longValue();
				long cantidadCompra = ((Long) ((Value)data.elementAt(1)).
					getValue()).longValue();
				long cantidadOferta = ((Long) ((Value)data.elementAt(2)).
					getValue()).longValue();
				long pago = ((Long) ((Value)data.elementAt(3)).
					getValue()).longValue();
				long desde = ((Long) ((Value)data.elementAt(4)).
					getValue()).longValue();
				long hasta = ((Long) ((Value)data.elementAt(5)).
					getValue()).longValue();

				// Same article bought and offered: average the unit price,
				// with the offered units charged at the "pago" percentage
				if (desde == hasta && cantidadCompra + cantidadOferta != 0)
				{
					// In plain units, a price of 10 with 2 bought and 1 offered at pago 50 gives
					// (10·2 + 10·1·0.5) / 3 ≈ 8.33. The sum check above keeps the divisor from
					// being zero, and when the two articles differ the estimated price is written
					// unchanged.
					price = FixedPointMath.divideToMicros
						(FixedPointMath.multiplyRoundMicros(price,
							cantidadCompra) +
						 FixedPointMath.multiplyRoundMicros(price,
						 FixedPointMath.multiplyRoundMicros(cantidadOferta,
						 100 * pago)), cantidadCompra + cantidadOferta);
				}

				Vector _fields = new Vector();
				_fields.add (getItem(9));

				Vector<Value> values = new Vector<Value>();
				// The result is converted from micros at the precision of precio_neto, and only
				// that column of row id is updated.
				values.add (FixedPointMath.fromMicros(price,
					((DecimalField)getItem(9)).getPrecision()));

				db.updateLinks (this, id, _fields, values);
			}
			break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		db.setVerbose (true);
	}
}
