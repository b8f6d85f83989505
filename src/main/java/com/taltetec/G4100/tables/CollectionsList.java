/*
 * Defines the "cobros" table: the fields it holds, the filter columns and refresh sources that
 * link it to other tables, and the refresh work that recomputes its derived columns. defineFields
 * adds 23 fields whose positions are fixed, and addRelations and refreshWith read them by index (6
 * importe, 8 id_situacion, 11 id_remesa, 16 contabilizado, 17 importe_restante), so the three
 * methods must change together. Each addSource call registers an action id (0, 1, 100 or 101), and
 * refreshWith switches on that id. refreshWith takes key values in batches of up to 1000 and then
 * either writes contabilizado, writes importe_restante, or passes related row ids on to other
 * tables' refresh.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CollectionsList extends BaseTable
{
public CollectionsList (DatabaseSession g)
	{
	super (g, "cobros", Messages.get ("cobros"), true, 77L);

	image = "cobros.png";

	popupListeners = true;

	refreshListeners = 2;

	displayName = Messages.get ("cobro");
	}

/**
 * Looks up slot 76 in the shared session's table registry and casts it, so a ClassCastException is
 * thrown if that slot holds another table class.
 */
public static CollectionsList getInstance ()
	{
	return (CollectionsList) DatabaseSession.getInstance ().tables.getTable (76);
	}

@Override
public void defineFields ()
	{
	addField (new ListField (this, "id_serie", Messages.get ("serie"), Globals.tables.getTable (88)));						//0

	addField (new ListField (this, "id_persona", Messages.get ("persona"), Globals.tables.getTable (57)));					//1

	addField (new ImageField (this, "fecha", Messages.get ("fecha"), new CalendarDate (true)));							//2

	addField (new ImageField (this, "fecha_documento", Messages.get ("fechaDocumento"), new CalendarDate (false)));		//3

	addField (new ImageField (this, "fecha_vencimiento", Messages.get ("fechaVencimiento"), new CalendarDate (false)));	//4

	addField (new ImageField (this, "fecha_gestion", Messages.get ("fechaGestion"), new CalendarDate (false)));			//5

	// Fields 17, 21 and 22 read the same config setting, and case 1 of refreshWith rounds with it
	// too. This keeps importe and importe_restante at the same scale, so the subtraction of their
	// raw long values is meaningful.
	addField (new DecimalField (this, "importe", Messages.get ("importe"), ((IntValue) Globals.config.getValue ("decimales_precios_totales")).getInteger ()));//6

	addField (new ListField (this, "id_medio_pago", Messages.get ("medioDePago"), Globals.tables.getTable (55)));			//7

	addField (new ListField (this, "id_situacion", Messages.get ("situacion"), CollectionPaymentSituations.create ()));						//8

	addField (new ListField (this, "id_agente", Messages.get ("agente"), Globals.tables.getTable (67)));					//9

	addField (new LookupField (this, "concepto", Messages.get ("concepto"), 80));										//10

	addField (new ListField (this, "id_remesa", Messages.get ("remesa"), Globals.tables.getTable (77)));						//11

	addField (new LookupField (this, "domiciliacion", Messages.get ("domiciliacion"), 34, 2));							//12
	addField (new LookupField (this, "domiciliacion_bic", Messages.get ("codigoBIC"), 11));								//13

	addField (new TextField (this, "comentario", Messages.get ("comentario")));											//14
	addField (new ListField (this, "id_caja", Messages.get ("caja"), Globals.tables.getTable (110)));						//15
	
	addField (new ReferenceField (this, "contabilizado", Messages.get ("contabilizado"), new BooleanValue (false)));	//16

	addField (new DecimalField (this, "importe_restante", Messages.get ("importeRestante"), ((IntValue) Globals.config.getValue ("decimales_precios_totales")).getInteger ()));//17

	addField (new ListField (this, "id_banco", Messages.get ("banco"), Globals.tables.getTable (103)));						//18
	addField (new ListField (this, "id_producto_financiero", Messages.get ("productoFinanciero"), Globals.tables.getTable (78)));//19
	
	addField (new CheckField (this, "fecha_creacion", Messages.get ("fechaDeCreacion"), new DateTime (true)));		//20
	
	addField (new DecimalField (this, "entregado", Messages.get ("entregado"), ((IntValue) Globals.config.getValue ("decimales_precios_totales")).getInteger ()));//21
	
	addField (new DecimalField (this, "devuelto", Messages.get ("devuelto"), ((IntValue) Globals.config.getValue ("decimales_precios_totales")).getInteger ()));//22
	
	// The index 10 given here is the concepto lookup field.
	selectedIndex = 10;

	getField (1).setReadOnly (true);
	getField (0).setReadOnly (true);
	getField (2).setReadOnly (true);
	getField (6).setReadOnly (true);
	getField (10).setReadOnly (true);

	// Fields 16, 17 and 20 are all locked and unsortable. refreshWith rewrites 16 and 17 through
	// updateAll instead of through user edits.
	getField (20).setLocked (true);
	getField (20).setSortable (false);
	
	getField (6).setUnique (true);

	getField (17).setUnique (true);
	getField (17).setLocked (true);
	getField (17).setSortable (false);

	getField (16).setLocked (true);
	getField (16).setSortable (false);
	
	getField (11).setSortable (false);
	
	getField (2).setSortable (false);
	
	getField (1).setVisible (true);
	
	((DecimalField) getField (6)).setGrouped (true);
	
	// Field 2 is marked both read-only and calculated above.
	getField (2).setCalculated (true);
	
	//Incluimos las series de cobros por defecto y de CV por defecto
	fields.add (Globals.config.getReference ("serie_cobros_defecto"));
	fields.add (Globals.config.getReference ("serie_de_cv_por_defecto"));
	}//defineFields

@Override
public void addRelations ()
	{
	// Tables 199, 200, 201, 202 and 144 are linked through their field 1, and table 136 through
	// its field 8. The same field positions are queried by id in refreshWith.
	addColumn (new FilterColumn (Globals.tables.getTable (199), (ListField) Globals.tables.getTable (199).getField (1), false));
	addColumn (new FilterColumn (Globals.tables.getTable (200), (ListField) Globals.tables.getTable (200).getField (1), false));
	addColumn (new FilterColumn (Globals.tables.getTable (201), (ListField) Globals.tables.getTable (201).getField (1), false));
	addColumn (new FilterColumn (Globals.tables.getTable (202), (ListField) Globals.tables.getTable (202).getField (1), false));
	addColumn (new FilterColumn (Globals.tables.getTable (136), (ListField) Globals.tables.getTable (136).getField (8), false));
	addColumn (new FilterColumn (Globals.tables.getTable (144), (ListField) Globals.tables.getTable (144).getField (1), false));

	// The third argument of each addSource is the actionId that refreshWith switches on. Table 77
	// triggers action 0 when fields 6 or 11 change, and this table triggers 1, 100 and 101 on
	// itself.
	Vector b = new Vector ();
	b.add (getField (6));
	b.add (getField (11));
	addSource (Globals.tables.getTable (77), new FilterCondition (getField (11)), 0, b);//Remesas

	b = new Vector ();
	b.add (getField (6));
	// Sources 1 and 100 are registered with the same vector instance, so a later change to b would
	// affect both.
	addSource (this, new FilterCondition (lastField ()), 1, b);

	addSource (this, new FilterCondition (lastField ()), 100, b);

	b = new Vector ();
	b.add (getField (8));
	addSource (this, new FilterCondition (lastField ()), 101, b);

	// The local columns and sources are registered before the base class adds its own relations.
	super.addRelations ();
	}//addRelations

@Override
public void refreshWith (DatabaseSession g, Vector objects, int actionId, int type, ProgressDialog pd, ProgressDialog pdSub)
	{
	Vector b;
	int i, j;


	// Verbose output stays off for the whole refresh. The call at the end turns it back on even
	// after a caught Exception.
	g.setVerbose (false);

	try
		{
		switch (actionId)
			{
			// Recomputes contabilizado (field 16) from table 136's rows grouped by its field 8.
			case 0:

				//<marcado>
				for (j = 0; j < objects.size (); j = j + 1000)
					{
					b = new Vector ();
					for (i = j; i < objects.size () && i < j + 1000; i++)
						{
						b.add ((LongValue) objects.get (i));
						}

					Vector a = new Vector ();
					a.add (new FilterNode (new FilterCondition (g.tables.getTable (136).getField (8)), b));

					Vector h = new Vector ();
					h.add (new FilterCondition (g.tables.getTable (136).getField (8)));

					// Each result row pairs a key with a count. An id with no row keeps l false,
					// and a count above zero gives true.
					Vector T = g.queryByOperationFlag (g.tables.getTable (136), null, h, a, false);
					Vector temp = new Vector ();
					LongValue idCob;
					int k;
					boolean l;
					for (Iterator r = b.iterator (); r.hasNext ();)
						{
						idCob = (LongValue) r.next ();
						l = false;
						// This is a linear scan of T for each id, so the cost grows with batch
						// size times the number of rows returned.
						for (k = 0; k < T.size (); k++)
							{
							if (((Value) ((Vector) T.get (k)).get (0)).equals (idCob))
								{
								l = ((Integer) ((Value) ((Vector) T.get (k)).get (1)).getValue ()).intValue () > 0;
								break;
								}
							}
						temp.add (new Vector ());
						((Vector) temp.lastElement ()).add (new BooleanValue (l));
						}

					h = new Vector ();
					h.add (getField (16));
					// temp was built by walking b, so its rows line up with b position by
					// position. updateAll relies on that order to match values to ids.
					g.updateAll (this, b, h, temp);

					//Barra de espera
					if (pd != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pd.advance ();
							}
						if (pd.isCancelled ())
							{
							break;
							}
						}

					//Barra de espera de progreso
					if (pdSub != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pdSub.advanceSubProgress ();
							}
						if (pdSub.isCancelled ())
							{
							break;
							}
						}
					}
				//Fin de <marcado>
				break;

			// Computes importe_restante (field 17) as importe minus the amount already paid, found
			// by checking several tables in turn.
			case 1:

				int numDecimales = ((Integer) g.config.getValue ("decimales_precios_totales").getValue ()).intValue ();
				//<calculo de importes restantes>
				for (j = 0; j < objects.size (); j = j + 1000)
					{
					b = new Vector ();
					HashMap<Long, Value> pagados = new HashMap<Long, Value> ();
					for (i = j; i < objects.size () && i < j + 1000; i++)
						{
						b.add ((LongValue) objects.get (i));
						}

					//Obtenemos el pagado de cada cobro
					Cell2 cell = new Cell2 (4);
					// The cell outputs table 202's field 2 and is passed to the grouped query,
					// whose second column is then stored as the paid amount for each id.
					cell.leftOutput = new FilterCondition (g.tables.getTable (202).getField (2));

					Vector c = new Vector ();
					c.add (new FilterNode (new FilterCondition (g.tables.getTable (202).getField (1)), b));

					Vector d = new Vector ();
					d.add (new FilterCondition (g.tables.getTable (202).getField (1)));

					Vector<Vector<Value>> recibos = g.queryByOperationFlag (g.tables.getTable (202), cell, d, c, false);
					// Only the first matching row per id is kept. Ids with no row in 202 are left
					// for the fallback lookups below.
					for (i = 0; i < b.size (); i++)
						{
						for (Vector<Value> recibo : recibos)
							{
							if (recibo.get (0).equals (b.get (i)))
								{
								pagados.put (((LongValue) b.get (i)).getLong (), recibo.get (1));
								break;
								}
							}
						}

					//Obtenemos el importe de los cobros
					HashMap<Object, Value> importes = new HashMap<Object, Value> ();

					Vector F = new Vector ();
					F.add (new FilterCondition (lastField ()));
					F.add (new FilterCondition (getField (6)));
		
					Vector V2 = new Vector ();
					V2.add (new FilterNode (new FilterCondition (lastField ()), b));
		
					// importes maps each key to its field 6 value. An id missing from the result
					// has no entry, and the final step turns that into a zero restante.
					for (Vector<Value> n: (Vector<Vector<Value>>) g.queryOrderedFull (this, F, V2, 0, null, null, false))
						{
						importes.put ((Long) n.get (0).getValue (), n.get (1));
						}

					//Cobros aun sin pagado: se buscan en la tabla 201
					Vector unregistered = new Vector ();
					for (LongValue l: (Vector<LongValue>) b)
						{
						if (!pagados.containsKey (l.getLong ()))
							{
							unregistered.add (l);
							}
						}

					Section r;
					if (!unregistered.isEmpty ())
						{
						r = g.tables.getTable (201);
		
						F = new Vector ();
						F.add (new FilterNode (new FilterCondition (r.getField (1)), unregistered));
		
						V2 = new Vector ();
						V2.add (new FilterCondition (r.getField (1)));
		
						for (Vector<Value> f: (Vector<Vector<Value>>) g.queryByOperation (r, (Cell2) null, V2, F))
							{
							if (((Integer) f.get (1).getValue ()).intValue () > 0)
								{
								// If the id has no importe this stores null. The final step checks
								// importes first, so that null is never unwrapped.
								pagados.put ((Long) f.get (0).getValue (), importes.get (f.get (0).getValue ()));
								}
							}
		
						//Limpiamos para el siguiente conjunto de consultas
						unregistered.clear ();
						}

					//Cobros aun sin pagado: se buscan en la tabla 200
					for (LongValue l: (Vector<LongValue>) b)
						{
						if (!pagados.containsKey (l.getLong ()))
							{
							unregistered.add (l);
							}
						}

					if (!unregistered.isEmpty ())
						{
						r = g.tables.getTable (200);
		
						F = new Vector ();
						F.add (new FilterNode (new FilterCondition (r.getField (1)), unregistered));
		
						V2 = new Vector ();
						V2.add (new FilterCondition (r.getField (1)));
		
						for (Vector<Value> f: (Vector<Vector<Value>>) g.queryByOperation (r, (Cell2) null, V2, F))
							{
							if (((Integer) f.get (1).getValue ()).intValue () > 0)
								{
								pagados.put ((Long) f.get (0).getValue (), importes.get (f.get (0).getValue ()));
								}
							}
		
						//Limpiamos para el siguiente conjunto de consultas
						unregistered.clear ();
						}

					//Cobros aun sin pagado: se buscan en la tabla 199
					for (LongValue l: (Vector<LongValue>) b)
						{
						if (!pagados.containsKey (l.getLong ()))
							{
							unregistered.add (l);
							}
						}

					if (!unregistered.isEmpty ())
						{
						r = g.tables.getTable (199);
		
						F = new Vector ();
						F.add (new FilterNode (new FilterCondition (r.getField (1)), unregistered));
		
						V2 = new Vector ();
						V2.add (new FilterCondition (r.getField (1)));
		
						for (Vector<Value> f: (Vector<Vector<Value>>) g.queryByOperation (r, (Cell2) null, V2, F))
							{
							if (((Integer) f.get (1).getValue ()).intValue () > 0)
								{
								pagados.put ((Long) f.get (0).getValue (), importes.get (f.get (0).getValue ()));
								}
							}
						}

					//Importe restante = importe - pagado
					Vector opers = new Vector ();
					// Example with raw longs importe 500 and pagado 200: fromMicros(300,
					// numDecimales). With no pagado the importe is copied unchanged, and with no
					// importe the value is a zero DecimalValue at the same scale.
					for (LongValue l: (Vector<LongValue>) b)
						{
						opers.add (new Vector ());
						if (importes.containsKey (l.getLong ()))
							{
							if (pagados.containsKey (l.getLong ()))
								{
								((Vector) opers.lastElement ()).add (FixedPointMath.fromMicros (((Long) importes.get (l.getLong ()).getValue ()).longValue () - ((Long) pagados.get (l.getLong ()).getValue ()).longValue (), numDecimales));
								}
							else
								{
								((Vector) opers.lastElement ()).add (importes.get (l.getLong ()));
								}
							}
						else
							{
							((Vector) opers.lastElement ()).add (new DecimalValue (0L, numDecimales));
							}
						}

					Vector subs = new Vector ();
					subs.add (getField (17));
					// opers has one single-value row per id in b, in b's order, written into field
					// 17.
					g.updateAll (this, b, subs, opers);

					//Barra de espera
					if (pd != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pd.advance ();
							}
						if (pd.isCancelled ())
							{
							break;
							}
						}

					//Barra de espera de progreso
					if (pdSub != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pdSub.advanceSubProgress ();
							}
						if (pdSub.isCancelled ())
							{
							break;
							}
						}
					}
				//Fin de <calculo de importes restantes>
				break;

			case 100:

				// Only type 3 does anything here, and other types return without touching any
				// table.
				if (type == 3)
					{
					for (j = 0; j < objects.size (); j = j + 1000)
						{
						b = new Vector ();
						for (i = j; i < objects.size () && i < j + 1000; i++)
							{
							b.add ((LongValue) objects.get (i));
							}

						Vector h;

						Section r = g.tables.getTable (199);

						Vector a = new Vector ();
						a.add (new FilterCondition (r.getField (0)));

						Vector c = new Vector ();
						c.add (new FilterNode (new FilterCondition (r.getField (1)), b));

						// The query returns the keys (field 0) of table 199 rows whose field 1 is
						// in this batch, and only those keys go to table 92's refresh.
						c = g.queryOrderedLimited (r, a, c, 0, null, null, false);

						Vector idReg = new Vector ();
						for (Iterator k = c.iterator (); k.hasNext ();)
							{
							h = (Vector) k.next ();
							idReg.add ((LongValue) h.firstElement ());
							}

						g.tables.getTable (92).refresh (g, idReg, 3, 3);

						r = g.tables.getTable (200);

						a = new Vector ();
						a.add (new FilterCondition (r.getField (0)));

						c = new Vector ();
						c.add (new FilterNode (new FilterCondition (r.getField (1)), b));

						c = g.queryOrderedLimited (r, a, c, 0, null, null, false);

						idReg = new Vector ();
						for (Iterator k = c.iterator (); k.hasNext ();)
							{
							h = (Vector) k.next ();
							idReg.add ((LongValue) h.firstElement ());
							}

						// The same key lookup is done on table 200, and its rows are passed to
						// table 94.
						g.tables.getTable (94).refresh (g, idReg, 3, 3);

						r = g.tables.getTable (201);

						a = new Vector ();
						a.add (new FilterCondition (r.getField (0)));

						c = new Vector ();
						c.add (new FilterNode (new FilterCondition (r.getField (1)), b));

						c = g.queryOrderedLimited (r, a, c, 0, null, null, false);

						idReg = new Vector ();
						for (Iterator k = c.iterator (); k.hasNext ();)
							{
							h = (Vector) k.next ();
							idReg.add ((LongValue) h.firstElement ());
							}

						// Table 201's matching rows are passed to table 96, all three with the
						// same arguments 3, 3.
						g.tables.getTable (96).refresh (g, idReg, 3, 3);

						//Barra de espera
						if (pd != null)
							{
							for (Iterator n = b.iterator (); n.hasNext ();)
								{
								n.next ();
								pd.advance ();
								}
							if (pd.isCancelled ())
								{
								break;
								}
							}

						//Barra de espera de progreso
						if (pdSub != null)
							{
							for (Iterator n = b.iterator (); n.hasNext ();)
								{
								n.next ();
								pdSub.advanceSubProgress ();
								}
							if (pdSub.isCancelled ())
								{
								break;
								}
							}
						}
					}
				break;

			// Passes the table 202 rows that point at these ids to table 98's refresh, with
			// arguments 2, 3 where case 100 uses 3, 3.
			case 101:

				for (j = 0; j < objects.size (); j = j + 1000)
					{
					b = new Vector ();
					for (i = j; i < objects.size () && i < j + 1000; i++)
						{
						b.add ((LongValue) objects.get (i));
						}

					Vector h;

					Section r = g.tables.getTable (202);

					Vector a = new Vector ();
					a.add (new FilterCondition (r.getField (0)));

					Vector c = new Vector ();
					c.add (new FilterNode (new FilterCondition (r.getField (1)), b));

					c = g.queryOrderedLimited (r, a, c, 0, null, null, false);

					Vector idReg = new Vector ();
					for (Iterator k = c.iterator (); k.hasNext ();)
						{
						h = (Vector) k.next ();
						idReg.add ((LongValue) h.firstElement ());
						}

					g.tables.getTable (98).refresh (g, idReg, 2, 3);

					//Barra de espera
					if (pd != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pd.advance ();
							}
						if (pd.isCancelled ())
							{
							break;
							}
						}

					//Barra de espera de progreso
					if (pdSub != null)
						{
						for (Iterator n = b.iterator (); n.hasNext ();)
							{
							n.next ();
							pdSub.advanceSubProgress ();
							}
						if (pdSub.isCancelled ())
							{
							break;
							}
						}
					}
				break;

			// Any other action id leaves the data unchanged.
			default:
				break;
			}
		}
	catch (Exception e)
		{
		e.printStackTrace ();
		}
	g.setVerbose (true);
	}//refreshWith

	/** The key field, under the name this table's refresh sources use for it. */
	public IdField lastField ()
		{
		// This field serves as the key filter in every self-registered source and in the importe
		// query of case 1.
		return getHelper ();
		}
}//CollectionsList
