/*
 * Defines the cash closing table: its columns with their read-only and locked flags, the child
 * sections tied to each closing, and a refresh that recomputes a closing's figures. For each
 * closing id, the refresh runs three grouped queries over receipts, payments and transfers
 * filtered by that id. It merges the rows by key into parallel vectors and keeps running totals
 * that count only rows whose flag is true. It then writes the derived mismatch and the totals back
 * to the closing, and rebuilds that closing's rows in section 146. Verbose output on the session
 * is off for the whole refresh and switched back on afterwards.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

public class CashClosing extends AttachmentBaseTable {

	public CashClosing(DatabaseSession databaseSession) {
		super(databaseSession, "cierres_caja", Messages.get("arqueosDeCaja"), true, 144L);
		image = "arqueoCaja.png";
		popupListeners = true;
		refreshListeners = 1;
	}
	
	static public CashClosing getInstance()
	{
		// Looks up the section registered under key 143 in the global session and casts it. If
		// that entry is of another type, this throws ClassCastException.
		return((CashClosing) DatabaseSession.getInstance().sections.get(143));
	}
	
	@Override
	public void defineFields()
	{
		addItem(new ImageField(this, "fecha_apertura", Messages.get("fechaDeApertura"), new CalendarDate(true)));
		addItem(new ImageField(this, "fecha_cierre", Messages.get("fechaDeCierre"), new CalendarDate(false)));
		addItem(new ListField(this, "agente", Messages.get("agenteDelCierre"), database.sections.get(67)));
		addItem(new ListField(this, "caja", Messages.get("caja"), database.sections.get(110)));
		// The decimal count is read from the totals-price setting for each monetary column, so all
		// these fields share one precision.
		addItem(new DecimalField(this, "saldo_anterior", Messages.get("saldoAnterior"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this, "descuadre", Messages.get("descuadre"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this, "saldo_caja", Messages.get("saldoEnCaja"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this, "resto_caja", Messages.get("restoEnCaja"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addItem(new TextField(this, "notas", Messages.get("notas")));
		addItem(new ListField(this, "cobro_desde", Messages.get("cobro"), database.sections.get(76)));
		addItem(new ListField(this, "pago_desde", Messages.get("pago"), database.sections.get(79)));
		addItem(new DecimalField(this, "importe_cobros", Messages.get("importeCobrado"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this, "importe_pagos", Messages.get("importePagado"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new CheckField(this, "fecha_creacion", Messages.get("fechaDeCreacion"), new DateTime(true)));
		addItem(new ListField(this, "trasvase_desde", Messages.get("trasvase"), database.sections.get(262)));
		addItem(new DecimalField(this, "entradas", Messages.get("entradas"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		addItem(new DecimalField(this, "salidas", Messages.get("salidas"), ((IntValue) database.config.getSetting("decimales_precios_totales")).getInteger().intValue()));
		// Indices follow the addItem order above: 0 fecha_apertura, 3 caja, 4 saldo_anterior, 5
		// descuadre, 6 saldo_caja, 12 importe_cobros, 13 importe_pagos, 16 entradas, 17 salidas.
		// Reordering the addItem calls shifts every index used here and in refreshWith.
		selectedIndex = 8;
		// Items 2 and 9 are neither read-only nor locked by this method.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(6).setReadOnly(true);
		getItem(7).setReadOnly(true);
		getItem(8).setReadOnly(true);
		getItem(14).setLocked(true);
		getItem(14).setSortable(false);
		getItem(5).setLocked(true);
		getItem(10).setLocked(true);
		getItem(11).setLocked(true);
		getItem(15).setLocked(true);
		getItem(12).setLocked(true);
		getItem(13).setLocked(true);
		getItem(16).setLocked(true);
		getItem(17).setLocked(true);
	}
	
	@Override
	public void addRelations()
	{
		// Each relation joins a child section through its item 0, the same column refreshWith
		// compares against the closing id.
		addRelation(new FilterColumn(database.sections.get(144), (ListField) database.sections.get(144).getItem(0), Messages.get("cobros")));
		addRelation(new FilterColumn(database.sections.get(145), (ListField) database.sections.get(145).getItem(0), Messages.get("pagos")));
		addRelation(new FilterColumn(database.sections.get(310), (ListField) database.sections.get(310).getItem(0), Messages.get("trasvases")));
		addRelation(new FilterColumn(database.sections.get(146), (ListField) database.sections.get(146).getItem(0), Messages.get("acumuladosPorMedioDePago")));
		super.addRelations();
	}

	// Recalculates the balance of each closing and its totals per payment method from its receipts, payments and transfers
	@Override
	public void refreshWith(DatabaseSession databaseSession, Vector record, int level, int points, ProgressDialog dialog, ProgressDialog dialog2)
	{
		// The catch below swallows any Exception, so this is restored at the end even when a
		// closing fails part-way.
		databaseSession.setVerbose(false);
		try {
			// Only level 0 does any work; every other level returns without touching data.
			switch (level) {
			case 0:
				// The record is treated as a list of closing ids, each processed on its own.
				for (LongValue closingId : (Vector<LongValue>) record)
				{
					int decimalesCantidades = ((Integer) databaseSession.config.getSetting("decimales_precios_totales").getValue()).intValue();
					// ids and the four amount vectors are parallel. Every insertion adds to all
					// five, so index i always refers to the same key in each. ids is shared by all
					// three queries, so a key seen as a receipt later collects its payments and
					// transfers at the same index.
					Vector ids = new Vector();
					Vector cantidades_cobros = new Vector();
					Vector cantidades_pagos = new Vector();
					Vector cantidades_entradas = new Vector();
					Vector cantidades_salidas = new Vector();
					Vector filtrosAgente = new Vector();
					filtrosAgente.add(new FilterCondition(getItem(3)));
					// Reads the closing's caja column (item 3) and keeps its reference for the
					// transfer loop. get(0) assumes at least one row; an empty result throws, and
					// the catch then ends the whole loop.
					LongValue referencia = ((ReferenceValue) databaseSession.queryByAgent(this, filtrosAgente, closingId).get(0)).getReference();
					Section seccionCajas = databaseSession.sections.get(55);
					long acumulado_cobros = 0;
					Section seccionCabeceras = databaseSession.sections.get(144);
					Section seccionLineas = databaseSession.sections.get(76);
					FilterList filtroCobros = new FilterList((ListField) seccionCabeceras.getItem(1), true);
					FilterList filtroCobrosC = filtroCobros.copy();
					filtroCobrosC.addCriterion((ListField) seccionLineas.getItem(7), true);
					// eq is passed as the operation argument of queryByOperation. Its leftOutput
					// selects item 6 of section 76 through the receipt filter list.
					Cell2 eq = new Cell2(4);
					eq.leftOutput = new FilterCondition(seccionLineas.getItem(6), filtroCobros);
					Vector filtrosCobros = new Vector();
					filtrosCobros.add(new FilterCondition(seccionLineas.getItem(7), filtroCobros));
					filtrosCobros.add(new FilterCondition(seccionCajas.getItem(11), filtroCobrosC));
					Vector additionalCriteria = new Vector();
					// Restricts the grouped query to receipt headers whose item 0 equals this
					// closing id.
					additionalCriteria.add(new FilterNode(new FilterCondition(seccionCabeceras.getItem(0)), closingId));
					Vector queryByOperation = databaseSession.queryByOperation(seccionCabeceras, eq, filtrosCobros, additionalCriteria);
					for (Iterator iterator = queryByOperation.iterator(); iterator.hasNext();)
					{
						Vector row = (Vector) iterator.next();
						// Each row is laid out as 0 key, 1 boolean flag, 2 amount as a long. The
						// boxed Long is compared by value, so rows with the same key merge.
						int indexOf = ids.indexOf(((Value) row.elementAt(0)).getValue());
						if (indexOf == -1)
						{
							ids.add((Long) ((Value) row.elementAt(0)).getValue());
							cantidades_cobros.add((Long) ((Value) row.elementAt(2)).getValue());
							cantidades_pagos.add(0L);
							cantidades_entradas.add(0L);
							cantidades_salidas.add(0L);
							// Per-key amounts include every row, but the running total counts only
							// rows whose flag is true. For example, rows (7,true,500),
							// (7,false,200) and (9,true,100) give 700 for key 7, 100 for key 9,
							// and acumulado_cobros 600.
							if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
								acumulado_cobros += ((Long) cantidades_cobros.lastElement()).longValue();
						}
						else
						{
							cantidades_cobros.setElementAt(new Long(((Long) ((Value) row.elementAt(2)).getValue()).longValue() + ((Long) cantidades_cobros.get(indexOf)).longValue()), indexOf);
							if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
								acumulado_cobros += ((Long) ((Value) row.elementAt(2)).getValue()).longValue();
						}
					}
					// Same grouping as receipts, over sections 145 and 79, filling
					// cantidades_pagos and acumulado_pagos.
					long acumulado_pagos = 0;
					Section seccionCabecerasP = databaseSession.sections.get(145);
					Section seccionLineasP = databaseSession.sections.get(79);
					FilterList filtroPagos = new FilterList((ListField) seccionCabecerasP.getItem(1), true);
					FilterList filtroPagosC = filtroPagos.copy();
					filtroPagosC.addCriterion((ListField) seccionLineasP.getItem(7), true);
					Cell2 eq2 = new Cell2(4);
					eq2.leftOutput = new FilterCondition(seccionLineasP.getItem(6), filtroPagos);
					Vector filtrosPagos = new Vector();
					filtrosPagos.add(new FilterCondition(seccionLineasP.getItem(7), filtroPagos));
					filtrosPagos.add(new FilterCondition(seccionCajas.getItem(11), filtroPagosC));
					Vector additionalCriteria2 = new Vector();
					additionalCriteria2.add(new FilterNode(new FilterCondition(seccionCabecerasP.getItem(0)), closingId));
					Vector queryByOperation2 = databaseSession.queryByOperation(seccionCabecerasP, eq2, filtrosPagos, additionalCriteria2);
					for (Iterator iterator = queryByOperation2.iterator(); iterator.hasNext();)
					{
						Vector row = (Vector) iterator.next();
						// A key already added by the receipt query gets its payment added at the
						// same index; a new key gets zero for receipts.
						int indexOf = ids.indexOf(((Value) row.elementAt(0)).getValue());
						if (indexOf == -1)
						{
							ids.add((Long) ((Value) row.elementAt(0)).getValue());
							cantidades_cobros.add(0L);
							cantidades_pagos.add((Long) ((Value) row.elementAt(2)).getValue());
							cantidades_entradas.add(0L);
							cantidades_salidas.add(0L);
							if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
								acumulado_pagos += ((Long) cantidades_pagos.lastElement()).longValue();
						}
						else
						{
							cantidades_pagos.setElementAt(new Long(((Long) ((Value) row.elementAt(2)).getValue()).longValue() + ((Long) cantidades_pagos.get(indexOf)).longValue()), indexOf);
							if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
								acumulado_pagos += ((Long) ((Value) row.elementAt(2)).getValue()).longValue();
						}
					}
					long entradas = 0;
					long salidas = 0;
					// Transfer rows carry 0 key, 1 flag, 2 and 3 references compared with the
					// closing's caja, and 4 amount. Items 5, 6 and 7 of section 262 each add a
					// criterion to a copy of the base filter list, one per joined condition below.
					Section registroCaja = databaseSession.sections.get(78);
					Section seccionCabecerasTrasvases = databaseSession.sections.get(310);
					Section seccionLineasTrasvases = databaseSession.sections.get(262);
					FilterList filtroTrasvases = new FilterList((ListField) seccionCabecerasTrasvases.getItem(1), true);
					FilterList filtroTrasvasesC = filtroTrasvases.copy();
					filtroTrasvasesC.addCriterion((ListField) seccionLineasTrasvases.getItem(5), true);
					FilterList filtroTrasvasesD = filtroTrasvases.copy();
					filtroTrasvasesD.addCriterion((ListField) seccionLineasTrasvases.getItem(7), true);
					FilterList filtroTrasvasesH = filtroTrasvases.copy();
					filtroTrasvasesH.addCriterion((ListField) seccionLineasTrasvases.getItem(6), true);
					Cell2 eq3 = new Cell2(4);
					eq3.leftOutput = new FilterCondition(seccionLineasTrasvases.getItem(3), filtroTrasvases);
					Vector filtrosTrasvases = new Vector();
					filtrosTrasvases.add(new FilterCondition(seccionLineasTrasvases.getItem(5), filtroTrasvases));
					filtrosTrasvases.add(new FilterCondition(seccionCajas.getItem(11), filtroTrasvasesC));
					filtrosTrasvases.add(new FilterCondition(registroCaja.getItem(31), filtroTrasvasesD));
					filtrosTrasvases.add(new FilterCondition(registroCaja.getItem(31), filtroTrasvasesH));
					Vector additionalCriteriaTrasvases = new Vector();
					additionalCriteriaTrasvases.add(new FilterNode(new FilterCondition(seccionCabecerasTrasvases.getItem(0)), closingId));
					Vector queryByOperationTrasvases = databaseSession.queryByOperation(seccionCabecerasTrasvases, eq3, filtrosTrasvases, additionalCriteriaTrasvases);
					for (Iterator iterator = queryByOperationTrasvases.iterator(); iterator.hasNext();)
					{
						Vector row = (Vector) iterator.next();
						// A transfer whose element 2 matches this closing's caja counts as an
						// inflow.
						if (((Value) row.get(2)).equals(referencia))
						{
							int indexOf = ids.indexOf(((Value) row.elementAt(0)).getValue());
							if (indexOf == -1)
							{
								ids.add((Long) ((Value) row.elementAt(0)).getValue());
								cantidades_cobros.add(0L);
								cantidades_pagos.add(0L);
								cantidades_entradas.add((Long) ((Value) row.elementAt(4)).getValue());
								cantidades_salidas.add(0L);
								if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
									entradas += ((Long) cantidades_entradas.lastElement()).longValue();
							}
							else
							{
								cantidades_entradas.setElementAt(new Long(((Long) ((Value) row.elementAt(4)).getValue()).longValue() + ((Long) cantidades_entradas.get(indexOf)).longValue()), indexOf);
								if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
									entradas += ((Long) ((Value) row.elementAt(4)).getValue()).longValue();
							}
						}
						// This check is independent of the one above. A row whose elements 2 and 3
						// both match adds to both entradas and salidas, so it nets to zero in the
						// balance.
						if (((Value) row.get(3)).equals(referencia))
						{
							int indexOf = ids.indexOf(((Value) row.elementAt(0)).getValue());
							if (indexOf == -1)
							{
								ids.add((Long) ((Value) row.elementAt(0)).getValue());
								cantidades_cobros.add(0L);
								cantidades_pagos.add(0L);
								cantidades_entradas.add(0L);
								cantidades_salidas.add((Long) ((Value) row.elementAt(4)).getValue());
								if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
									salidas += ((Long) cantidades_salidas.lastElement()).longValue();
							}
							else
							{
								cantidades_salidas.setElementAt(new Long(((Long) ((Value) row.elementAt(4)).getValue()).longValue() + ((Long) cantidades_salidas.get(indexOf)).longValue()), indexOf);
								if (((Boolean) ((Value) row.elementAt(1)).getValue()).booleanValue())
									salidas += ((Long) ((Value) row.elementAt(4)).getValue()).longValue();
							}
						}
					}
					// Reads saldo_anterior (item 4) and saldo_caja (item 6) of this closing, in
					// that order, for the mismatch formula.
					Vector restrictions = new Vector();
					restrictions.add(new FilterCondition(getItem(4)));
					restrictions.add(new FilterCondition(getItem(6)));
					Vector registrosResumen = databaseSession.queryByAgent(this, restrictions, closingId);
					// The column order must match the order of updates below: descuadre,
					// importe_cobros, importe_pagos, entradas, salidas.
					Vector columns = new Vector();
					columns.add(getItem(5));
					columns.add(getItem(12));
					columns.add(getItem(13));
					columns.add(getItem(16));
					columns.add(getItem(17));
					Vector updates = new Vector();
					// descuadre = saldo_anterior + cobros - pagos + entradas - salidas -
					// saldo_caja, using only the flagged totals. For example, 1000 + 600 - 200 +
					// 50 - 30 - 1400 = 20. Each raw long goes through FixedPointMath.fromMicros
					// with the configured decimal count.
					updates.add(FixedPointMath.fromMicros(((Long) ((Value) registrosResumen.elementAt(0)).getValue()).longValue() + acumulado_cobros - acumulado_pagos + entradas - salidas - ((Long) ((Value) registrosResumen.elementAt(1)).getValue()).longValue(), decimalesCantidades));
					updates.add(FixedPointMath.fromMicros(acumulado_cobros, decimalesCantidades));
					updates.add(FixedPointMath.fromMicros(acumulado_pagos, decimalesCantidades));
					updates.add(FixedPointMath.fromMicros(entradas, decimalesCantidades));
					updates.add(FixedPointMath.fromMicros(salidas, decimalesCantidades));
					// Writes go through the global session instance, while the reads above use the
					// databaseSession parameter.
					DatabaseSession.getInstance().updateLinks(this, closingId, columns, updates);
					Section seccionAcumuladosFinTurnoTPV = databaseSession.sections.get(146);
					// These six columns of section 146 match each row built below: closing id,
					// key, then receipt, payment, inflow and outflow amounts.
					Vector l2c = new Vector();
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(0));
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(1));
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(2));
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(3));
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(4));
					l2c.add(seccionAcumuladosFinTurnoTPV.getItem(5));
					Vector values = new Vector();
					// Builds one row per distinct key gathered from all three queries. If no query
					// returned rows, no rows are built.
					for (int index = 0; index < ids.size(); index++)
					{
						values.add(new Vector());
						((Vector) values.lastElement()).add(closingId);
						((Vector) values.lastElement()).add(new LongValue(((Long) ids.elementAt(index)).longValue()));
						((Vector) values.lastElement()).add(new DecimalValue(((Long) cantidades_cobros.elementAt(index)).longValue(), decimalesCantidades));
						((Vector) values.lastElement()).add(new DecimalValue(((Long) cantidades_pagos.elementAt(index)).longValue(), decimalesCantidades));
						((Vector) values.lastElement()).add(new DecimalValue(((Long) cantidades_entradas.elementAt(index)).longValue(), decimalesCantidades));
						((Vector) values.lastElement()).add(new DecimalValue(((Long) cantidades_salidas.elementAt(index)).longValue(), decimalesCantidades));
					}
					Vector parametros = new Vector();
					parametros.add(new FilterNode(new FilterCondition(seccionAcumuladosFinTurnoTPV.getItem(0)), closingId));
					// Rows already stored for this closing are removed first, so the section does
					// not keep earlier figures beside the rows passed to queryAll.
					DatabaseSession.getInstance().removeRecords(seccionAcumuladosFinTurnoTPV, parametros);
					DatabaseSession.getInstance().queryAll(seccionAcumuladosFinTurnoTPV, l2c, values, false);
					// Cancellation is checked only after a closing has been fully written. break
					// leaves the for loop, so closings already processed keep their new values.
					if (dialog != null)
					{
						dialog.reset();
						if (dialog.isCancelled())
							break;
					}
					if (dialog2 != null)
					{
						dialog2.resetSubProgress();
						if (dialog2.isCancelled())
							break;
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			// Any exception stops the loop for all remaining closings; it is only printed, and the
			// caller is not told.
			exception.printStackTrace();
		}
		databaseSession.setVerbose(true);
	}
}
