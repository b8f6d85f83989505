package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.Lot;
import com.taltetec.G4100.core.tables.ManufacturingLines;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.MysqlDatabase;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.core.values.BooleanValue;
import com.taltetec.G4100.core.values.CalendarDate;
import com.taltetec.G4100.core.values.DecimalValue;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.TextValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.core.util.CalculationResult;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

// Import routines for manufacturing lines, fiscal years, concepts, accounts, journal entries and ledger lines.
public class CatalogLoader
{

	/**
	 * progress, database and accountingDatabase must be set before any import method runs.
	 */
	static ProgressDialog progress;

	static MysqlDatabase database;
	static MysqlDatabase accountingDatabase;

	private static void importManufacturingLines(HashMap keys, HashMap lotMap, CalculationResult idx)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("fabricacion")}));

			Vector fields = new Vector();
			fields.add(ManufacturingLines.getManufacturingLines().field(0));
			fields.add(ManufacturingLines.getManufacturingLines().field(1));
			fields.add(ManufacturingLines.getManufacturingLines().field(2));
			fields.add(ManufacturingLines.getManufacturingLines().field(5));

			Vector lotFields = new Vector();
			lotFields.add(Lot.getInstance().primaryKey());
			lotFields.add(Lot.getInstance().idField());
			lotFields.add(Lot.getInstance().field(3));
			lotFields.add(Lot.getInstance().field(0));
			lotFields.add(Lot.getInstance().field(6));
			lotFields.add(Lot.getInstance().field(5));

			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_fabricacion_lineas");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				// lock2 is released after each result set is closed, before the next query or the
				// write to the session.
				database.lock2.release();

				int i = 0;
				long fablined = 0;

				// Pages are keyset-based on the last OID read, 1000 rows each; the number of pages
				// comes from the COUNT taken once before the loop.
				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
					Vector<Vector<Value>> lots = new Vector<Vector<Value>>();

					ResultSet page = database.query("SELECT OID_FABLINEA, OID_FABRICACION, OID_ARTICULO, CANTIDAD FROM tbfct_fabricacion_lineas WHERE OID_FABLINEA > " + fablined + " ORDER BY OID_FABLINEA ASC LIMIT 0, 1000");

					while(page.next())
					{
						fablined = page.getLong(1);

						Vector<Value> aux = new Vector<Value>();

						aux.add(new LongValue(page.getLong(2)));
						aux.add(new LongValue(page.getLong(3)));
						// Amounts are parsed as fixed point with 6 decimals.
						aux.add(FixedPointMath.parseMicros(page.getString(4), 6));

						Vector<Value> key = (Vector<Value>) keys.get(page.getLong(2));

						if(key != null)
						{
							String value = key.get(0).asText();

							if(!value.isEmpty())
							{
								// One lot per article and lot number; new lots are numbered from the counters in idx
								aux.add((Value) lotMap.computeIfAbsent(page.getString(3) + "-" + value, x -> {
									try
									{
										Vector<Value> lot = new Vector<Value>();
										lot.add(new LongValue(((Long) idx.getFirst()).longValue()));
										lot.add(new NumericValue(((Long) idx.getSecond()).longValue()));
										lot.add(new LongValue(page.getLong(3)));
										lot.addAll(key);
										lots.add(lot);

										idx.setFirst(((Long) idx.getFirst()).longValue() + 1L);
										idx.setSecond(((Long) idx.getSecond()).longValue() + 1L);

										return (LongValue) lot.get(0);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									return new LongValue(0);
								}));
							}
							else aux.add(new LongValue(0));
						}
						else aux.add(new LongValue(0));

						rows.add(aux);

						progress.resetSubProgress();
					}

					page.close();

					database.lock2.release();

					i += 1000;

					// Row values must follow the order of fields: fabricacion, articulo, cantidad,
					// lot.
					DatabaseSession.getInstance().queryAll(ManufacturingLines.getManufacturingLines(), fields, rows, false);

					// Lots created in this page are written after the lines that reference them,
					// in the same page.
					if(!lots.isEmpty()) DatabaseSession.getInstance().queryAll(Lot.getInstance(), lotFields, lots, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	static HashMap importFiscalYears(HashMap companies)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("contabilidades"));

			Vector careerFields = new Vector();
			careerFields.add(AccountingTable.getInstance().primaryKey());
			careerFields.add(AccountingTable.getInstance().idField());
			careerFields.add(AccountingTable.getInstance().field(0));
			careerFields.add(AccountingTable.getInstance().field(1));
			careerFields.add(AccountingTable.getInstance().field(6));
			careerFields.add(AccountingTable.getInstance().field(3));
			careerFields.add(AccountingTable.getInstance().field(7));
			careerFields.add(AccountingTable.getInstance().field(4));
			careerFields.add(AccountingTable.getInstance().field(5));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_ejercicios");

			if(rs.next())
			{
				int count = rs.getInt(1);
			
				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long asientoId = 0;
				long career = 1;

				HashMap temp = new HashMap();

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_EJERCICIO, OID_EMPRESA, DENOMINACION, FECHA_INICIO, FECHA_FIN FROM tbcnt_ejercicios WHERE OID_EJERCICIO > " + asientoId + " ORDER BY OID_EJERCICIO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						asientoId = rs.getLong(1);

						long companyId = rs.getLong(2);

						if(companies.containsKey(companyId))
						{
							// Before the first imported year, an extra adjustment year is inserted
							if(career == 1)
							{
								Vector<Value> row = new Vector<Value>();

								row.add(new LongValue(asientoId - 1));
								row.add(new NumericValue(career ++));
								row.add((Value) companies.get(companyId));
								row.add(new TextValue("Ajuste importaci\u00f3n"));
								row.add(new CalendarDate(false));
								row.add(new TextValue(""));
								row.add(new CalendarDate(false));

								rows.add(row);

								Vector<LongValue> aux = new Vector<LongValue>();

								aux.add((LongValue) row.get(0));

								// Key -1 holds the adjustment year so that concepts are also
								// created for it.
								fields.put(-1L, aux);
							}

							Vector<Value> row = new Vector<Value>();

							row.add(new LongValue(asientoId));
							row.add(new NumericValue(career ++));
							row.add((Value) companies.get(companyId));
							row.add(new TextValue(rs.getString(3)));
							row.add(new CalendarDate(rs.getString(4)));
							row.add(new TextValue(String.valueOf(((CalendarDate) row.lastElement()).getYear())));
							row.add(new CalendarDate(rs.getString(5)));

							rows.add(row);

							// Result maps each source company id to the ids of its imported years,
							// in OID order.
							Vector<LongValue> aux = (Vector<LongValue>) fields.computeIfAbsent(companyId, x -> new Vector<LongValue>());

							aux.add(new LongValue(asientoId));

							temp.put(((Value) row.get(1)).asText() + "-" + ((Value) row.get(4)).asText(), (LongValue) row.get(0));
						}

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					// The first row of each page gets 0 for both links; the rest look up the
					// previous and next year in temp, 0 when not found.
					if(!rows.isEmpty())
					{
						rows.get(0).add(new LongValue(0L));
						rows.get(0).add(new LongValue(0L));
					}

					// Link each year to the previous and next year of the same company
					for(int j = 1; j < rows.size(); j ++)
					{
						Vector<Value> row = rows.get(j);

						row.add((LongValue) temp.getOrDefault(row.get(2).asText() + "-" + (Integer.parseInt(row.get(5).asText()) - 1), new LongValue(0L)));
						row.add((LongValue) temp.getOrDefault(row.get(2).asText() + "-" + (Integer.parseInt(row.get(5).asText()) + 1), new LongValue(0L)));
					}

					DatabaseSession.getInstance().queryAll(AccountingTable.getInstance(), careerFields, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// On failure the map holds only the years read so far.
		return fields;
	}

	static HashMap importConcepts(HashMap years)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("conceptos"));

			Vector subfields = new Vector();
			subfields.add(ConceptTable.getInstance().idField());
			subfields.add(ConceptTable.getInstance().field(0));
			subfields.add(ConceptTable.getInstance().field(1));

			Vector keyList = new Vector();
			Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

			Iterator iterator = years.entrySet().iterator();

			while(iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry) iterator.next();

				for(LongValue year : (Vector<LongValue>) entry.getValue())
				{
					// queryAll with true returns generated keys in row order, so keyList must get
					// exactly one entry per row, in the same order.
					keyList.add(year.getLong() + "D");

					Vector<Value> debe = new Vector<Value>();

					// Every year gets two default concepts, numbered 1 for debit and 2 for credit,
					// keyed "<year>D" and "<year>H".
					debe.add(new NumericValue(1L));
					debe.add(year);
					debe.add(new TextValue(Messages.get("debe")));

					rows.add(debe);

					keyList.add(year.getLong() + "H");

					Vector<Value> haber = new Vector<Value>();

					haber.add(new NumericValue(2L));
					haber.add(year);
					haber.add(new TextValue(Messages.get("haber")));

					rows.add(haber);
				}
			}

			Vector<LongValue> keys = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), subfields, rows, true);

			for(int i = 0; i < keyList.size(); i ++)
			{
				fields.put((String) keyList.get(i), keys.get(i));
			}

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_conceptos");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long conceptoId = 0;
				// Each source concept takes two numbers shared by all years of its company, odd
				// for debit and even for credit: the first gives 3 and 4, the next 5 and 6.
				long numero = 3;

				while(i < count)
				{
					keyList = new Vector();
					rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_CONCEPTO, OID_EMPRESA, DENOMINACION FROM tbcnt_conceptos WHERE OID_CONCEPTO > " + conceptoId + " ORDER BY OID_CONCEPTO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						conceptoId = rs.getLong(1);

						Vector<LongValue> yearList = (Vector<LongValue>) years.get(rs.getLong(2));

						for(LongValue year : yearList)
						{
							keyList.add(year.getLong() + "D" + rs.getString(1));

							Vector<Value> debe = new Vector<Value>();

							debe.add(new NumericValue(numero));
							debe.add(year);
							debe.add(new TextValue(rs.getString(3)));

							rows.add(debe);

							keyList.add(year.getLong() + "H" + rs.getString(1));

							Vector<Value> haber = new Vector<Value>();

							haber.add(new NumericValue(numero + 1));
							haber.add(year);
							haber.add(new TextValue(rs.getString(3)));

							rows.add(haber);
						}

						numero += 2;

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					keys = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), subfields, rows, true);

					for(int j = 0; j < keyList.size(); j ++)
					{
						fields.put((String) keyList.get(j), keys.get(j));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return fields;
	}

	static HashMap importAccounts(HashMap careers)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("cuentas"));

			Vector columns = new Vector();
			columns.add(AccountTable.getInstance().idField());
			columns.add(AccountTable.getInstance().field(0));
			columns.add(AccountTable.getInstance().field(1));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_plan");

			if(rs.next())
			{
				int count = rs.getInt(1);
	
				rs.close();
	
				progress.advance(count);
	
				accountingDatabase.lock2.release();
	
				int i = 0;
				long cuentaId = 0;
	
				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					Vector keyList = new Vector();
	
					rs = accountingDatabase.query("SELECT OID_PLAN, OID_EMPRESA, CUENTA, DENOMINACION FROM tbcnt_plan WHERE OID_PLAN > " + cuentaId + " ORDER BY OID_PLAN ASC LIMIT 0, 1000");
	
					while(rs.next())
					{
						cuentaId = rs.getLong(1);

						long companyId = rs.getLong(2);

						if(careers.containsKey(companyId))
						{
							Vector<LongValue> careerList = (Vector<LongValue>) careers.get(companyId);

							// One account is created per year of the company, keyed
							// "<year>-<OID_PLAN>"; accounts of unlisted companies are skipped.
							for(LongValue year : careerList)
							{
								keyList.add(year.getLong() + "-" + cuentaId);

								Vector<Value> row = new Vector<Value>();
			
								row.add(new NumericValue(rs.getString(3)));
								row.add((LongValue) year);
								row.add(new TextValue(rs.getString(4)));
			
								rows.add(row);
							}
						}
	
						progress.resetSubProgress();
					}
	
					rs.close();
	
					accountingDatabase.lock2.release();
	
					i += 1000;

					Vector<LongValue> keys = DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), columns, rows, true);

					for(int j = 0; j < keyList.size(); j ++)
					{
						fields.put((String) keyList.get(j), keys.get(j));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return fields;
	}

	static void importJournalEntries()
	{
		try
		{
			progress.setMessage(Messages.get("asientos"));

			Vector columns = new Vector();
			columns.add(JournalEntries.getInstance().primaryKey());
			columns.add(JournalEntries.getInstance().idField());
			columns.add(JournalEntries.getInstance().field(0));
			columns.add(JournalEntries.getInstance().field(1));
			columns.add(JournalEntries.getInstance().field(14));
			columns.add(JournalEntries.getInstance().field(3));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_asientos");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long asientoId = 0;

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_ASIENTO, ASIENTO, OID_EJERCICIO, FECHA FROM tbcnt_asientos WHERE OID_ASIENTO > " + asientoId + " ORDER BY OID_ASIENTO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						asientoId = rs.getLong(1);

						Vector<Value> row = new Vector<Value>();

						// The source OIDs of the entry and its year are kept, so the ledger lines
						// and fiscal years imported elsewhere match them directly.
						row.add(new LongValue(asientoId));
						row.add(new NumericValue(rs.getLong(2)));
						row.add(new LongValue(rs.getLong(3)));
						row.add(new CalendarDate(rs.getString(4)));
						row.add(new BooleanValue(false));
						row.add(new LongValue(3L));

						rows.add(row);

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					DatabaseSession.getInstance().queryAll(JournalEntries.getInstance(), columns, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void importLedgerLines(HashMap cuentas, HashMap conceptos)
	{
		try
		{
			progress.setMessage(Messages.get("apuntes"));

			Vector careerFields = new Vector();
			careerFields.add(LedgerEntry.fromRegistry().primaryKey());
			careerFields.add(LedgerEntry.fromRegistry().field(0));
			careerFields.add(LedgerEntry.fromRegistry().field(3));
			careerFields.add(LedgerEntry.fromRegistry().field(4));
			careerFields.add(LedgerEntry.fromRegistry().field(2));
			careerFields.add(LedgerEntry.fromRegistry().field(1));
			careerFields.add(LedgerEntry.fromRegistry().field(5));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_diario");

			if(rs.next())
			{
				int count = rs.getInt(1);
			
				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long diarioId = 0;
				int numLinea = 0;
				long asientoId = 0;

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					// LEFT JOIN keeps lines whose entry is missing; their year reads as null, so
					// the concept and account lookups fall back to their defaults.
					rs = accountingDatabase.query("SELECT D.OID_DIARIO, D.OID_ASIENTO, D.AMPLIACION, D.DEBE, D.HABER, A.OID_EJERCICIO, D.OID_PLAN, D.OID_CONCEPTO FROM tbcnt_diario AS D LEFT JOIN tbcnt_asientos AS A ON D.OID_ASIENTO = A.OID_ASIENTO WHERE D.OID_DIARIO > " + diarioId + " ORDER BY D.OID_DIARIO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						diarioId = rs.getLong(1);

						long asiento = rs.getLong(2);

						// Line numbers restart with each journal entry
						if(asiento != asientoId)
						{
							numLinea = 1;
							asientoId = asiento;
						}
						else numLinea ++;

						Vector<Value> row = new Vector<Value>();

						row.add(new LongValue(diarioId));
						row.add(new LongValue(asientoId));
						row.add(new TextValue(rs.getString(3)));

						DecimalValue debe = FixedPointMath.parseMicros(rs.getString(4), 6);
						DecimalValue haber = FixedPointMath.parseMicros(rs.getString(5), 6);

						String concepto = rs.getString(8);

						if(concepto == null) concepto = "";

						if(debe.getAmount() != 0)
						{
							row.add(debe);
							// Keys match importConcepts because fiscal years keep their source
							// OID: year 7 and concept 12 give "7D12". A null concept gives "7D",
							// the year's default debit concept; an unmatched key falls back to 1
							// (2 for credits).
							row.add((LongValue) conceptos.getOrDefault(rs.getString(6) + "D" + concepto, new LongValue(1L)));
						}
						else
						{
							// A line with a nonzero debit is stored as a positive amount,
							// otherwise as the negated credit, so 150.00 in HABER becomes -150.00;
							// a line with both zero is stored as a credit of zero.
							haber.negate();

							row.add(haber);
							row.add((LongValue) conceptos.getOrDefault(rs.getString(6) + "H" + concepto, new LongValue(2L)));
						}

						// Keyed "<year>-<OID_PLAN>" as built by importAccounts; 0 when no account
						// was imported for that pair.
						row.add((LongValue) cuentas.getOrDefault(rs.getString(6) + "-" + rs.getString(7), new LongValue(0L)));
						row.add(new IntValue(numLinea));

						rows.add(row);

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					DatabaseSession.getInstance().queryAll(LedgerEntry.fromRegistry(), careerFields, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
