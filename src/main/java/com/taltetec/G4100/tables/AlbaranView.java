/*
 * Defines the albaran table, which is built on DocumentoComercial, and keeps some of its stored
 * columns up to date. The constructor and defineFields choose the line and breakdown tables from
 * the registry according to the archived flag and add extra fields. addRelations links other
 * registry tables to this one. refreshWith recomputes columns 65, 67, 69 and 70 in batches of 1000
 * ids, reading the line table and related tables and writing back with updateAll. Cancelling the
 * progress dialog stops the run after the current batch.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FormulaBuilder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AlbaranView extends DocumentoComercial
{
	public AlbaranView(DatabaseSession db, boolean archived)
	{
		// The registry id passed up is 97 when archived is false and 321 when it is true, because
		// the choice is made before the addition.
		super(db, "albaranesV", Messages.get("albaranes"), (archived ? 320 : 96) + 1, archived);
		image = "albaran.png";
		displayName = Messages.get("albaran");
		count = 4;
	}
	
	public static AlbaranView getAlbaran()
	{
		// The cast throws ClassCastException if registry table 96 is not an AlbaranView;
		// getAlbaranExtendido does the same for table 320.
		return (AlbaranView)DatabaseSession.getInstance().registry.getTable(96);
	}
	
	public static AlbaranView getAlbaranExtendido()
	{
		return (AlbaranView)DatabaseSession.getInstance().registry.getTable(320);
	}

	@Override
	public void defineFields()
	{
		// The archived variant reads its lines from table 319 and its breakdown from table 327.
		// The live variant uses tables 95 and 16. refreshWith queries whichever table ends up in
		// lineas, so this choice sets the data every refresh mode works on.
		if (archivado)
		{
			lineas=(DocumentLines)Tables.registry.getTable(319);
			desgloseIva=(ArchivedDocumentBreakdownDef)Tables.registry.getTable(327);
		}
		else
		{
			lineas=(DocumentLines)Tables.registry.getTable(95);
			desgloseIva=(ArchivedDocumentBreakdownDef)Tables.registry.getTable(16);
		}
		fields.add(Tables.settings.findDescriptor("serie_albaranes_defecto"));
		super.defineFields();
		// The traceability situation defaults to 1 and the collection situation to 3. These are
		// the same code ranges that refreshWith later writes into items 65 and 70.
		addItem(new ListField(this, "id_situacion_trazabilidad", Messages.format("situacionDe1", new String[]{Messages.get("trazabilidad")}), TraceabilityStatusFilter.getInstance(), new LongValue(1)));
		addItem(new ListField(this, "id_facturar_a", Messages.get("facturarA"), Tables.registry.getTable(57)));
		addItem(new DecimalField(this, "importe_cobrado", Messages.get("importeCobrado"), ((Integer)Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
		addItem(new ReferenceField(this, "comisionable", Messages.get("comisionable"), new BooleanValue(false)));
		addItem(new DecimalField(this, "total_clasificaciones", Messages.get("totalClasificaciones"), ((Integer)Tables.settings.getParameter("decimales_precios_totales").getValue()).intValue()));
		addItem(new ListField(this, "id_situacion_cobro", Messages.format("situacionDe1", new String[]{Messages.get("cobro")}), InvoiceCollectionSituations.create(), new LongValue(3)));
		addItem(new ListField(this, "contrato", Messages.get("contrato"), Tables.registry.getTable(100)));
		getItem(16).setDefaultValue(new LongValue(5));
		// Items 65, 67, 69 and 70 are the columns refreshWith fills (line status, collected
		// amount, classification total, collection situation), so they are locked and not sortable
		// here.
		getItem(65).setLocked(true);
		getItem(65).setSortable(false);
		getItem(67).setLocked(true);
		getItem(67).setUnique(true);
		getItem(67).setSortable(false);
		getItem(69).setLocked(true);
		getItem(69).setUnique(true);
		getItem(69).setSortable(false);
		getItem(70).setLocked(true);
		getItem(70).setSortable(false);
	}

	@Override
	public void addRelations()
	{
		super.addRelations();
		// The classification relation to table 45 exists only while the clasificaciones_albaranes
		// setting is on, the same setting that guards refresh mode 2.
		if (((Boolean)Tables.settings.getParameter("clasificaciones_albaranes").getValue()).booleanValue())
			addRelation(new FilterColumn(Tables.registry.getTable(45), (ListField)Tables.registry.getTable(45).getItem(0), false, false, false, Messages.get("clasificaciones")));
		addRelation(new FilterColumn(Tables.registry.getTable(197), (ListField)Tables.registry.getTable(197).getItem(1), Messages.format("trazabilidad1", new String[]{Messages.get("pedidos")})));
		addRelation(new FilterColumn(Tables.registry.getTable(198), (ListField)Tables.registry.getTable(198).getItem(0), Messages.format("trazabilidad1", new String[]{Messages.get("facturas")})));
		addRelation(new FilterColumn(Tables.registry.getTable(201), (ListField)Tables.registry.getTable(201).getItem(0), Messages.get("entregasACuenta")));
		addRelation(new FilterColumn(Tables.registry.getTable(220), (ListField)Tables.registry.getTable(220).getItem(1), Messages.get("fabricacion")));
		// Table 248 is linked twice, once through its item 0 and once through its item 1. The " 1"
		// and " 2" suffixes keep the two relation labels apart.
		addRelation(new FilterColumn(Tables.registry.getTable(248), (ListField)Tables.registry.getTable(248).getItem(0), Messages.format("trazabilidad1", new String[]{Messages.get("albaranes")}) + " 1"));
		addRelation(new FilterColumn(Tables.registry.getTable(248), (ListField)Tables.registry.getTable(248).getItem(1), Messages.format("trazabilidad1", new String[]{Messages.get("albaranes")}) + " 2"));
		addRelation(new FilterColumn(Tables.registry.getTable(249), (ListField)Tables.registry.getTable(249).getItem(1), Messages.get("enviosDeAlbaranes")));
		addRelation(new FilterColumn(Tables.registry.getTable(366), (ListField)Tables.registry.getTable(366).getItem(1), Messages.get("alquileres")));
		addRelation(new FilterColumn(Tables.registry.getTable(373), (ListField)Tables.registry.getTable(373).getItem(0), Messages.get("imagenes")));
		// Item 1 is the only cumulative expression handed to addSource for this table's own
		// source.
		Vector cumulativeExpressions = new Vector();
		cumulativeExpressions.add(getItem(1));
		addSource(this, new FilterCondition(getHelper()), 100, cumulativeExpressions);
	}
	
	@Override
	public void refreshWith(DatabaseSession db, Vector vector, int variable, int subVariable, ProgressDialog pantallaProgreso, ProgressDialog pantallaSubProgreso)
	{
		// The inherited refresh runs first. Verbose mode is then switched off for the bulk queries
		// below and switched back on at the end.
		super.refreshWith(db, vector, variable, subVariable, pantallaProgreso, pantallaSubProgreso);
		db.setVerbose(false);
		try
		{
			switch (variable)
			{		
				//situacion: 1 ninguna linea marcada, 2 parcial, 3 todas
				case 1:
					// Ids are handled in slices of at most 1000. For example, 2500 ids give slices
					// 0–999, 1000–1999 and 2000–2499, and each slice is queried and written before
					// the next starts.
					for (int first = 0; first < vector.size(); first += 1000)
					{
						Vector subVector = new Vector();
						for (int x = first; x < vector.size() && x < first + 1000; x++)
							subVector.add((LongValue)vector.get(x));
						Vector columns = new Vector();
						columns.add(new FilterCondition(lineas.getItem(0)));
						Vector filters = new Vector();
						filters.add(new FilterNode(new FilterCondition(lineas.getItem(0)), subVector));
						// Each returned row pairs a document id (column 0) with an Integer that
						// the loop below reads as that document's total.
						Vector totals = db.queryByOperationFlag(lineas, null, columns, filters, false);
						// The marked-line condition (item 20 true) is appended to the same filter
						// list, so the second query covers the same slice but only marked lines.
						filters.add(new FilterNode(new FilterCondition(lineas.getItem(20)), new BooleanValue(true)));
						Vector cancelled = db.queryByOperationFlag(lineas, null, columns, filters, false);
						Vector values = new Vector();
						Iterator iter = subVector.iterator();
						while (iter.hasNext())
						{
							LongValue id = (LongValue)iter.next();
							int total = 0;
							Iterator iter2 = totals.iterator();
							while (iter2.hasNext())
							{
								Vector v = (Vector)iter2.next();
								if (((Value)v.get(0)).equals(id))
								{
									total = ((Integer)((Value)v.get(1)).getValue()).intValue();
									break;
								}
							}
							// A document absent from a result keeps the value 0. With no marked
							// lines the status is 1; when marked equals total it is 3; anything in
							// between is 2. For example, total 5 with 2 marked gives 2, and 5
							// marked gives 3.
							int queda = 0;
							iter2 = cancelled.iterator();
							while (iter2.hasNext())
							{
								Vector v = (Vector)iter2.next();
								if (((Value)v.get(0)).equals(id))
								{
									queda = ((Integer)((Value)v.get(1)).getValue()).intValue();
									break;
								}
							}
							Vector linea = new Vector();
							if (queda == 0)
								linea.add(new LongValue(1));
							else if (queda == total)
								linea.add(new LongValue(3));
							else
								linea.add(new LongValue(2));
							values.add(linea);
						}
						Vector columns2 = new Vector();
						columns2.add(getItem(65));
						// The values rows follow the order of subVector, so updateAll writes one
						// status into item 65 for each id of the slice.
						db.updateAll(this, subVector, columns2, values);
						// reset is called once per id of the slice. A cancel is only checked after
						// the slice is written, and break leaves the batch loop, so later slices
						// are skipped.
						if (pantallaProgreso != null)
						{
							iter = subVector.iterator();
							while (iter.hasNext())
							{
								pantallaProgreso.reset();
								iter.next();
							}
							if (pantallaProgreso.isCancelled())
								break;
						}
						if (pantallaSubProgreso != null)
						{
							iter = subVector.iterator();
							while (iter.hasNext())
							{
								pantallaSubProgreso.resetSubProgress();
								iter.next();
							}
							if (pantallaSubProgreso.isCancelled())
								break;
						}
					}
					break;
				//recalcula las clasificaciones de cada albaran
				case 2:
					if (((Boolean)db.settings.getParameter("clasificaciones_albaranes").getValue()).booleanValue())
					{
						// Registry tables 64, 167, 45 and 254 are cast to their expected types. A
						// mismatch throws, and the catch at the end reports it.
						Articles articulos = (Articles)db.registry.getTable(64);
						Composition composicion = (Composition)db.registry.getTable(167);
						DeliveryNoteClassificationsTable clasificacionesAlbaran = (DeliveryNoteClassificationsTable)db.registry.getTable(45);
						ArticleClassificationTable clasificacionesArticulo = (ArticleClassificationTable)db.registry.getTable(254);
						int decimalesCantidad = ((DecimalField)clasificacionesAlbaran.getItem(2)).getPrecision();
						int decimalesImporte = ((DecimalField)clasificacionesAlbaran.getItem(3)).getPrecision();
						int decimalesTotal = ((DecimalField)getItem(21)).getPrecision();
						// clasificacionItem maps each article classification id to its item-7
						// value. valoresClasificacion maps each distinct item-7 value to the
						// filter tokens FormulaBuilder builds for it.
						Map clasificacionItem = new HashMap();
						Map valoresClasificacion = new HashMap();
						// Key 0 is preset to an empty condition list. The slice loop treats an
						// empty list as matching every document, so a classification whose item-7
						// value is 0 applies to all ids.
						valoresClasificacion.put(new Long(0), new Vector());
						Vector columns = new Vector();
						columns.add(new FilterCondition(clasificacionesArticulo.getHelper()));
						columns.add(new FilterCondition(clasificacionesArticulo.getItem(7)));
						Vector clasifs = db.query(clasificacionesArticulo, columns, new Vector(), 0, null, null, false);
						Iterator iter = clasifs.iterator();
						while (iter.hasNext())
						{
							Vector linea = (Vector)iter.next();
							// computeIfAbsent builds the tokens only once per distinct item-7
							// value, even when several classifications share it.
							valoresClasificacion.computeIfAbsent((Long)((Value)linea.get(1)).getValue(), k -> FormulaBuilder.buildTokens(this, (LongValue)linea.get(1), new NumericValue(0)));
							clasificacionItem.put((Long)((Value)linea.get(0)).getValue(), (Long)((Value)linea.get(1)).getValue());
						}
						for (int first = 0; first < vector.size(); first += 1000)
						{
							Vector subVector = new Vector();
							for (int x = first; x < vector.size() && x < first + 1000; x++)
								subVector.add((LongValue)vector.get(x));
							// For this slice, conjuntos maps each classification id to the set of
							// slice document ids that meet its conditions. itemConjunto caches
							// those sets by item-7 value, so classifications sharing a value cost
							// one query.
							Map conjuntos = new HashMap();
							Map itemConjunto = new HashMap();
							iter = clasificacionItem.entrySet().iterator();
							while (iter.hasNext())
							{
								Map.Entry entry = (Map.Entry)iter.next();
								HashSet set = (HashSet)itemConjunto.computeIfAbsent((Long)entry.getValue(), k ->
								{
									// The cached condition list is cloned so that adding this
									// slice's id filter does not leak into the shared list used by
									// later slices.
									Vector conditions = (Vector)((Vector)valoresClasificacion.get(entry.getValue())).clone();
									if (conditions.isEmpty())
									{
										HashSet ids = new HashSet();
										Iterator iter2 = subVector.iterator();
										while (iter2.hasNext())
											ids.add(((LongValue)iter2.next()).toLong());
										return ids;
									}
									else
									{
										conditions.add(new FilterNode(new FilterCondition(getHelper()), subVector));
										Vector rids = db.queryUnsorted(this, conditions);
										HashSet ids = new HashSet();
										Iterator iter2 = rids.iterator();
										while (iter2.hasNext())
											ids.add(((LongValue)iter2.next()).toLong());
										return ids;
									}
								});
								conjuntos.put((Long)entry.getKey(), set);
							}
							// Row layout of the lines query: 0 classification id through the
							// article, 1 type code, 2 quantity, 3 flag, 4 and 5 amounts, 6 and 7
							// further values, 8 document id, 9 article id, 10 line helper. The
							// code below reads by these positions, so reordering the columns
							// breaks it.
							FilterList fl = new FilterList((ListField)lineas.getItem(1), new Boolean(true));
							FilterList fl2 = fl.copy();
							fl2.addCriterion((ListField)articulos.getItem(84), new Boolean(true));
							columns = new Vector();
							columns.add(new FilterCondition(articulos.getItem(84), fl));
							columns.add(new FilterCondition(clasificacionesArticulo.getItem(5), fl2));
							columns.add(new FilterCondition(clasificacionesArticulo.getItem(4), fl2));
							columns.add(new FilterCondition(clasificacionesArticulo.getItem(9), fl2));
							columns.add(new FilterCondition(lineas.getItem(2)));
							columns.add(new FilterCondition(articulos.getItem(14), fl));
							columns.add(new FilterCondition(lineas.getItem(13)));
							columns.add(new FilterCondition(lineas.getItem(7)));
							columns.add(new FilterCondition(lineas.getItem(0)));
							columns.add(new FilterCondition(lineas.getItem(1)));
							columns.add(new FilterCondition(lineas.getHelper()));
							Vector siguientes = new Vector();
							siguientes.add(new FilterNode(new FilterCondition(lineas.getItem(0)), subVector));
							Vector lines = db.query(lineas, columns, siguientes, 0, null, null, false);
							Vector composiciones = new Vector();
							// With composicion_clasificaciones on, component rows are fetched for
							// the distinct articles in this slice's lines. Their column 6
							// (composition item 0) is matched against each line's article at index
							// 9 further down.
							if (((Boolean)db.settings.getParameter("composicion_clasificaciones").getValue()).booleanValue())
							{
								Vector articulos2 = new Vector();
								iter = lines.iterator();
								while (iter.hasNext())
								{
									Vector linea = (Vector)iter.next();
									if (!articulos2.contains(linea.get(9)))
										articulos2.add((LongValue)linea.get(9));
								}
								FilterList fl3 = new FilterList((ListField)composicion.getItem(1), new Boolean(true));
								FilterList fl4 = fl3.copy();
								fl4.addCriterion((ListField)articulos.getItem(84), new Boolean(true));
								columns = new Vector();
								columns.add(new FilterCondition(articulos.getItem(84), fl3));
								columns.add(new FilterCondition(clasificacionesArticulo.getItem(5), fl4));
								columns.add(new FilterCondition(clasificacionesArticulo.getItem(4), fl4));
								columns.add(new FilterCondition(clasificacionesArticulo.getItem(9), fl4));
								columns.add(new FilterCondition(composicion.getItem(3)));
								columns.add(new FilterCondition(articulos.getItem(14), fl3));
								columns.add(new FilterCondition(composicion.getItem(0)));
								siguientes = new Vector();
								siguientes.add(new FilterNode((FilterCondition)columns.get(6), articulos2));
								siguientes.add(new FilterNode((FilterCondition)columns.get(0), new LongValue(0), 8));
								composiciones = db.query(composicion, columns, siguientes, 0, null, null, false);
							}
							siguientes = new Vector();
							siguientes.add(new FilterNode(new FilterCondition(clasificacionesAlbaran.getItem(0)), subVector));
							// Existing classification rows of table 45 for the slice are removed
							// before new ones are built, so a rerun replaces them instead of
							// adding duplicates.
							db.removeRecords(clasificacionesAlbaran, siguientes);
							Vector values = new Vector();
							Vector totales = new Vector();
							Vector articulos2 = new Vector();
							Vector listavalores = new Vector();
							Iterator iterten = subVector.iterator();
							// Each document id scans all lines of the slice and keeps only those
							// whose index 8 equals it. clasifArticulo, totalCantidad and
							// totalImporte are parallel vectors keyed by position.
							while (iterten.hasNext())
							{
								LongValue idten = (LongValue)iterten.next();
								Vector clasifArticulo = new Vector();
								Vector totalCantidad = new Vector();
								Vector totalImporte = new Vector();
								Iterator iterlineas = lines.iterator();
								while (iterlineas.hasNext())
								{
									Vector linea = (Vector)iterlineas.next();
									if (((Value)linea.get(8)).equals(idten))
									{
										DecimalValue totalClasificacion = new DecimalValue(0, decimalesImporte);
										long id = ((Long)((Value)linea.get(0)).getValue()).longValue();
										// Lines whose classification id is 0 or negative
										// contribute nothing directly, but their article's
										// components are still examined below.
										if (id > 0)
										{
											int index = clasifArticulo.indexOf(new Long(id));
											if (index == -1)
											{
												clasifArticulo.add(new Long(id));
												totalCantidad.add(new DecimalValue(0, decimalesCantidad));
												totalImporte.add(new DecimalValue(0, decimalesImporte));
												index = clasifArticulo.size() - 1;
											}
											// A line adds to its classification when its flag at
											// index 3 is false or its index-7 value is nonzero.
											if (!((Boolean)((Value)linea.get(3)).getValue()).booleanValue() || ((Long)((Value)linea.get(7)).getValue()).longValue() != 0)
											{
												DecimalValue cantidad = (DecimalValue)linea.elementAt(2);
												DecimalValue importe = new DecimalValue(0, decimalesCantidad);
												// The type code picks the unit amount: 1 takes index
												// 4, 2 takes index 6, 3 multiplies indexes 4 and 5
												// with micro rounding, and 4 takes index 7. Any
												// other code leaves it at zero.
												switch (((Long)((Value)linea.elementAt(1)).getValue()).intValue())
												{
													case 1:
														importe = (DecimalValue)linea.elementAt(4);
														break;
													case 2:
														importe = (DecimalValue)linea.elementAt(6);
														break;
													case 3:
														importe = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((Long)((Value)linea.elementAt(4)).getValue()).longValue(), ((Long)((Value)linea.elementAt(5)).getValue()).longValue()).longValue(), decimalesCantidad);
														break;
													case 4:
														importe = (DecimalValue)linea.elementAt(7);
														break;
												}
												// The unit amount times the quantity, rounded to the
												// classification amount precision. For example, 2.50
												// × 4 gives 10.00, which is added to the
												// classification's running importe and to the line
												// total.
												DecimalValue aux = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(importe.getAmount(), cantidad.getAmount()).longValue(), decimalesImporte);
												((DecimalValue)totalCantidad.elementAt(index)).add(importe);
												((DecimalValue)totalImporte.elementAt(index)).add(aux);
												totalClasificacion.add(aux);
											}
										}
										// Each component of the line's article adds to its own
										// classification in the document. In case 1 the line's
										// index 4 is scaled by the component's index 4, and in
										// case 3 it is also scaled by the component's index 5.
										iter = composiciones.iterator();
										while (iter.hasNext())
										{
											Vector composicion2 = (Vector)iter.next();
											if (((Value)composicion2.get(6)).equals(linea.get(9)))
											{
												long id2 = ((Long)((Value)composicion2.get(0)).getValue()).longValue();
												int index = clasifArticulo.indexOf(new Long(id2));
												if (index == -1)
												{
													clasifArticulo.add(new Long(id2));
													totalCantidad.add(new DecimalValue(0, decimalesCantidad));
													totalImporte.add(new DecimalValue(0, decimalesImporte));
													index = clasifArticulo.size() - 1;
												}
												if (!((Boolean)((Value)composicion2.get(3)).getValue()).booleanValue() || ((Long)((Value)linea.get(7)).getValue()).longValue() != 0)
												{
													DecimalValue cantidad = (DecimalValue)composicion2.elementAt(2);
													DecimalValue importe = new DecimalValue(0, decimalesCantidad);
													switch (((Long)((Value)composicion2.elementAt(1)).getValue()).intValue())
													{
														case 1:
															importe = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((Long)((Value)linea.elementAt(4)).getValue()).longValue(), ((Long)((Value)composicion2.elementAt(4)).getValue()).longValue()).longValue(), decimalesCantidad);
															break;
														case 2:
															importe = (DecimalValue)linea.elementAt(6);
															break;
														case 3:
															importe = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((Long)((Value)linea.elementAt(4)).getValue()).longValue(), ((Long)((Value)composicion2.elementAt(4)).getValue()).longValue()), ((Long)((Value)composicion2.elementAt(5)).getValue()).longValue()).longValue(), decimalesCantidad);
															break;
														case 4:
															importe = (DecimalValue)linea.elementAt(7);
															break;
													}
													DecimalValue aux = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(importe.getAmount(), cantidad.getAmount()).longValue(), decimalesImporte);
													((DecimalValue)totalCantidad.elementAt(index)).add(importe);
													((DecimalValue)totalImporte.elementAt(index)).add(aux);
													totalClasificacion.add(aux);
												}
											}
										}
										totales.add((LongValue)linea.get(10));
										listavalores.add(new Vector());
										((Vector)listavalores.lastElement()).add(totalClasificacion);
									}
								}
								// Only classifications whose condition set contains this document
								// are written. Each becomes a row of document id, classification
								// id, cantidad and importe, and their importes add up to the
								// document total.
								DecimalValue total = new DecimalValue(0, decimalesTotal);
								for (int x = 0; x < clasifArticulo.size(); x++)
								{
									if (((HashSet)conjuntos.get(clasifArticulo.get(x))).contains(idten.toLong()))
									{
										values.add(new Vector());
										((Vector)values.lastElement()).add(idten);
										((Vector)values.lastElement()).add(new LongValue(((Long)clasifArticulo.elementAt(x)).longValue()));
										((Vector)values.lastElement()).add(totalCantidad.elementAt(x));
										((Vector)values.lastElement()).add(totalImporte.elementAt(x));
										total.add((DecimalValue)totalImporte.get(x));
									}
								}
								// articulos2 is reused here to hold one total row per slice id in
								// subVector order, which is what updateAll needs to fill item 69.
								articulos2.add(new Vector());
								((Vector)articulos2.lastElement()).add(total);
							}
							columns = new Vector();
							columns.add(clasificacionesAlbaran.getItem(0));
							columns.add(clasificacionesAlbaran.getItem(1));
							columns.add(clasificacionesAlbaran.getItem(2));
							columns.add(clasificacionesAlbaran.getItem(3));
							// The rows are matched to the four table-45 columns in this order:
							// document id, classification id, quantity, amount.
							db.queryAll(clasificacionesAlbaran, columns, values, false);
							columns = new Vector();
							columns.add(getItem(69));
							db.updateAll(this, subVector, columns, articulos2);
							if (pantallaProgreso != null)
							{
								iterten = subVector.iterator();
								while (iterten.hasNext())
								{
									pantallaProgreso.reset();
									iterten.next();
								}
								if (pantallaProgreso.isCancelled())
									break;
							}
							if (pantallaSubProgreso != null)
							{
								iterten = subVector.iterator();
								while (iterten.hasNext())
								{
									pantallaSubProgreso.resetSubProgress();
									iterten.next();
								}
								if (pantallaSubProgreso.isCancelled())
									break;
							}
						}
						break;
					}
					else
					{
						if (pantallaProgreso != null)
						{
							Iterator iterten = vector.iterator();
							while (iterten.hasNext())
							{
								pantallaProgreso.reset();
								iterten.next();
							}
							if (pantallaProgreso.isCancelled())
								break;
						}
						if (pantallaSubProgreso != null)
						{
							Iterator iterten = vector.iterator();
							while (iterten.hasNext())
							{
								pantallaSubProgreso.resetSubProgress();
								iterten.next();
							}
							if (pantallaSubProgreso.isCancelled());
						}
						break;
					}
				//importe entregado y situacion frente al total
				case 3:
					// Table 201 holds the delivered amounts, which are joined to table 76 item 6.
					// Item 21 of this table supplies each document's total.
					Section s209_06=db.registry.getTable(201);
					Section s102_06=db.registry.getTable(76);
					for (int first = 0; first < vector.size(); first += 1000)
					{
						Vector subVector = new Vector();
						for (int x = first; x < vector.size() && x < first + 1000; x++)
							subVector.add((LongValue)vector.get(x));
						Map importeItem = new HashMap();
						Vector columns = new Vector();
						columns.add(new FilterCondition(getHelper()));
						columns.add(new FilterCondition(getItem(21)));
						Vector siguientes = new Vector();
						siguientes.add(new FilterNode(new FilterCondition(getHelper()), subVector));
						Vector vectorImporte = db.select((Section)this, columns, siguientes);
						Iterator iter = vectorImporte.iterator();
						while (iter.hasNext())
						{
							Vector subVector2 = (Vector)iter.next();
							importeItem.put((Long)((Value)subVector2.get(0)).getValue(), (DecimalValue)subVector2.get(1));
						}
						// The cell makes the grouped query return, for each document id in item 0
						// of table 201, a value from table 76 item 6 reached through table 201
						// item 1.
						Cell2 cImporteEntregado=new Cell2(4);
						cImporteEntregado.leftOutput=new FilterCondition(s102_06.getItem(6),new FilterList((ListField)s209_06.getItem(1),new Boolean(true)));
						siguientes = new Vector();
						siguientes.add(new FilterNode(new FilterCondition(s209_06.getItem(0)), subVector));
						columns = new Vector();
						columns.add(new FilterCondition(s209_06.getItem(0)));
						Vector importes=db.queryByOperationFlag(s209_06,cImporteEntregado,columns,siguientes,false);
						Vector values = new Vector();
						Vector totales = new Vector();
						iter = subVector.iterator();
						while (iter.hasNext())
						{
							LongValue id = (LongValue)iter.next();
							long entregado = 0;
							Iterator iter2 = importes.iterator();
							while (iter2.hasNext())
							{
								Vector v = (Vector)iter2.next();
								if (((Value)v.get(0)).equals(id))
								{
									entregado = ((Long)((Value)v.get(1)).getValue()).longValue();
									break;
								}
							}
							// entregado is a raw amount and is wrapped using the
							// decimales_precios_totales precision.
							DecimalValue importeEnt = new DecimalValue(entregado, ((Integer)db.settings.getParameter("decimales_precios_totales").getValue()).intValue());
							DecimalValue total = (DecimalValue)importeItem.get(id.toLong());
							long total2 = total.getAmount();
							LongValue situacion = null;
							// Situation 1 means nothing delivered against a nonzero total, 2 means
							// partly delivered, 3 means delivered equals total (including both
							// zero), and 4 means more was delivered than the total. For example, a
							// total of 100.00 with 40.00 delivered gives 2.
							if (entregado == 0 && total2 != 0)
								situacion = new LongValue(1);
							else if (total2 > entregado)
								situacion = new LongValue(2);
							else if (total2 == entregado)
								situacion = new LongValue(3);
							else
								situacion = new LongValue(4);
							Vector entidad = new Vector();
							entidad.add(importeEnt);
							entidad.add(situacion);
							values.add(id);
							totales.add(entidad);
						}
						Vector columns2 = new Vector();
						columns2.add(getItem(67));
						columns2.add(getItem(70));
						// values holds the ids and totales holds rows of delivered amount and
						// situation, which fill items 67 and 70 in that order.
						db.updateAll(this, values, columns2, totales);
						if (pantallaProgreso != null)
						{
							iter = subVector.iterator();
							while (iter.hasNext())
							{
								pantallaProgreso.reset();
								iter.next();
							}
							if (pantallaProgreso.isCancelled())
								break;
						}
						if (pantallaSubProgreso != null)
						{
							iter = subVector.iterator();
							while (iter.hasNext())
							{
								pantallaSubProgreso.resetSubProgress();
								iter.next();
							}
							if (pantallaSubProgreso.isCancelled())
								break;
						}
					}
					break;
				//refresca los articulos de las lineas
				case 100:
					// Only subVariable 3 does any work in this mode; any other value falls through
					// to the break.
					if (subVariable == 3)
					{
						for (int first = 0; first < vector.size(); first += 1000)
						{
							Vector subVector = new Vector();
							for (int x = first; x < vector.size() && x < first + 1000; x++)
								subVector.add((LongValue)vector.get(x));
							Vector columns = new Vector();
							columns.add(new FilterCondition(lineas.getItem(1)));
							Vector siguientes = new Vector();
							siguientes.add(new FilterNode(new FilterCondition(lineas.getItem(0)), subVector));
							// The second condition compares the line's article item with zero
							// using comparison code 8. The loop below also keeps only positive
							// ids.
							siguientes.add(new FilterNode(new FilterCondition(lineas.getItem(1)), new LongValue(0), 8));
							Vector lineas2 = db.queryRows(lineas, columns, siguientes, 0, null, null, false);
							Vector values = new Vector();
							Iterator iter = lineas2.iterator();
							while (iter.hasNext())
							{
								Vector v = (Vector)iter.next();
								if (((Long)((Value)v.firstElement()).getValue()).longValue() > 0)
									values.add((LongValue)v.firstElement());
							}
							// The article ids are not de-duplicated. Table 64 is refreshed twice
							// for them, with variables 0 and 1 and subVariable 4.
							db.registry.getTable(64).refresh(db, values, 0, 4);
							db.registry.getTable(64).refresh(db, values, 1, 4);
							if (pantallaProgreso != null)
							{
								iter = subVector.iterator();
								while (iter.hasNext())
								{
									pantallaProgreso.reset();
									iter.next();
								}
								if (pantallaProgreso.isCancelled())
									break;
							}
							if (pantallaSubProgreso != null)
							{
								iter = subVector.iterator();
								while (iter.hasNext())
								{
									pantallaSubProgreso.resetSubProgress();
									iter.next();
								}
								if (pantallaSubProgreso.isCancelled())
									break;
							}
						}
					}
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// This line sits after the catch, so verbose mode is switched back on even when a refresh
		// step throws an Exception.
		db.setVerbose(true);
	}
	/** Same as {@link #getAlbaran()}, under the name its callers use. */
	public static AlbaranView getInstance() {
		return getAlbaran();
	}

	/** Same as {@link #getAlbaran()}, under the name its callers use. */
	public static AlbaranView getStandardInstance() {
		return getAlbaran();
	}

	/** Same as {@link #getAlbaran()}, under the name its callers use. */
	public static AlbaranView getCurrent() {
		return getAlbaran();
	}

	/** Same as {@link #getAlbaran()}, under the name its callers use. */
	public static AlbaranView getView() {
		return getAlbaran();
	}

	/** Same as {@link #getAlbaran()}, under the name its callers use. */
	public static AlbaranView getTable() {
		return getAlbaran();
	}

	/** Same as {@link #getAlbaranExtendido()}, under the name its callers use. */
	public static AlbaranView getAlternateInstance() {
		return getAlbaranExtendido();
	}

	/** Same as {@link #getAlbaranExtendido()}, under the name its callers use. */
	public static AlbaranView getArchived() {
		return getAlbaranExtendido();
	}
}
