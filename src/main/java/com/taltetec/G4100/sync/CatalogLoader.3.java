package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.db.MysqlDatabase;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.TransportistaTable;
import com.taltetec.G4100.model.tables.ProveedorTable;
import com.taltetec.G4100.model.tables.PersonTagTable;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.NumericValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static state: database and progress are shared by all sync methods and must be assigned first.
 */
public class CatalogLoader
{
	static MysqlDatabase database;
	static ProgressDialog progress;

	/**
	 * Copies every supplier into person, supplier and tag rows in pages of 1000. Returns nextId
	 * advanced by one per supplier read, for the next sync to continue from. database and progress
	 * must be set before calling.
	 */
	static long syncSuppliers(long nextId,
										HashMap bankEntities,
										HashMap countries,
										HashMap supplierTypes)
	{
		try
		{
			progress.setMessage(Messages.get("proveedores"));

			// personFields must list fields in the same order as the values added to personRow
			// below: 25 entries, from nextId through OID_PAGO.
			Vector personFields = new Vector();
			personFields.add(PersonaTable.getPersonaTable().getAuxiliaryField());
			personFields.add(PersonaTable.getPersonaTable().getField(13));
			personFields.add(PersonaTable.getPersonaTable().getField(72));
			personFields.add(PersonaTable.getPersonaTable().getField(73));
			personFields.add(PersonaTable.getPersonaTable().getField(74));
			personFields.add(PersonaTable.getPersonaTable().getField(0));
			personFields.add(PersonaTable.getPersonaTable().getField(3));
			personFields.add(PersonaTable.getPersonaTable().getField(4));
			personFields.add(PersonaTable.getPersonaTable().getField(8));
			personFields.add(PersonaTable.getPersonaTable().getField(7));
			personFields.add(PersonaTable.getPersonaTable().getField(5));
			personFields.add(PersonaTable.getPersonaTable().getField(12));
			personFields.add(PersonaTable.getPersonaTable().getField(9));
			personFields.add(PersonaTable.getPersonaTable().getField(10));
			personFields.add(PersonaTable.getPersonaTable().getField(30));
			personFields.add(PersonaTable.getPersonaTable().getField(31));
			personFields.add(PersonaTable.getPersonaTable().getField(11));
			personFields.add(PersonaTable.getPersonaTable().getField(15));
			personFields.add(PersonaTable.getPersonaTable().getField(1));
			personFields.add(PersonaTable.getPersonaTable().getField(63));
			personFields.add(PersonaTable.getPersonaTable().getField(16));
			personFields.add(PersonaTable.getPersonaTable().getField(53));
			personFields.add(PersonaTable.getPersonaTable().getField(38));
			personFields.add(PersonaTable.getPersonaTable().getField(6));
			personFields.add(PersonaTable.getPersonaTable().getField(26));

			Vector suppliers = new Vector();
			
			// Supplier row values follow this order: OID, numeric code, the person's display name,
			// the OID_PAGO value, characteristics, accounting group plus account, and the new
			// person key appended after insertion.
			suppliers.add(ProveedorTable.getInstance().getOidField());
			suppliers.add(ProveedorTable.getInstance().getAuxiliaryField());
			suppliers.add(ProveedorTable.getInstance().getField(0));
			suppliers.add(ProveedorTable.getInstance().getField(4));
			suppliers.add(ProveedorTable.getInstance().getField(10));
			suppliers.add(ProveedorTable.getInstance().getField(21));
			suppliers.add(ProveedorTable.getInstance().getField(1));

			Vector tags = new Vector();
			tags.add(PersonTagTable.getInstance().getField(1));
			tags.add(PersonTagTable.getInstance().getField(0));

			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_proveedores");
			if(rs.next())
			{
				int total = rs.getInt(1);
				rs.close();

				progress.advance(total);

				// Released once the count result set is closed, and again after each page's result
				// set is closed, before the writes.
				database.lock2.release();

				int p = 0;
				long lastOid = 0;
				// Numbers for suppliers whose code is not numeric
				long gnum = 100000;
				while(p < total)
				{
					Vector personRows = new Vector();
					Vector suppliersRows = new Vector();
					Vector tagsRows = new Vector();

					// Keyset paging: each page resumes after the last OID read, so pages never
					// overlap. The loop stops after ceil(total / 1000) pages counted from the
					// COUNT(*) taken before paging, even if rows are added meanwhile.
					rs = database.query("SELECT OID_PROVEEDOR, PROVEEDOR, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, IVA, RE, FECHA_ALTA, OID_PAIS, OID_PAGO, CARACTERISTICA1, CARACTERISTICA2, CARACTERISTICA3, CARACTERISTICA4, CARACTERISTICA5, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO FROM tbfct_proveedores WHERE OID_PROVEEDOR > " + lastOid + " ORDER BY OID_PROVEEDOR ASC LIMIT 0, 1000");
					while(rs.next())
					{
						StringBuilder obsBuffer = new StringBuilder();
						
						lastOid = rs.getLong(1);
	
						Vector personObj = new Vector();
						Vector personRow = new Vector();
						personObj.add(new LongValue(lastOid));
						
						try
						{
							// Long.parseLong throws on null, empty or non-digit codes. Those rows
							// take consecutive numbers from gnum (100000, 100001, ...), which
							// restart on every call.
							long num = Long.parseLong(rs.getString(2));
							personObj.add(new NumericValue(num));
						}
						catch(Exception e)
						{
							personObj.add(new NumericValue(gnum++));
						}
	
						personRow.add(new NumericValue(nextId++));
	
						String razon = rs.getString(3);
						personRow.add(new TextValue(razon));
	
						// Split the surnames in two fields, the first one under 15 characters
						String apellidos = rs.getString(4);
						if(apellidos == null)
							apellidos = "";
						String chunks[] = apellidos.trim().split(" ");
						StringBuilder surnames1 = new StringBuilder();
						int p2;
						for(p2 = 0; p2 < chunks.length - 1; p2++)
						{
							// A first chunk of 15 or more characters stops the loop at once, and
							// every chunk goes to the second field.
							if(surnames1.length() + chunks[p2].length() >= 15)
								break;
							surnames1.append(chunks[p2]).append(" ");
						}
						StringBuilder surnames2 = new StringBuilder();
						for(; p2 < chunks.length; p2++)
							surnames2.append(chunks[p2]).append(" ");
						personRow.add(new TextValue(surnames1.toString().trim()));
						personRow.add(new TextValue(surnames2.toString().trim()));
	
						personRow.add(new TextValue(rs.getString(5)));
	
						String rotulo = rs.getString(6);
						if(rotulo == null || rotulo.isEmpty())
							personRow.add(new TextValue(razon));
						else
							personRow.add(new TextValue(rotulo));
						// The display name value is shared by the person row and the supplier row.
						personObj.add(personRow.lastElement());
	
						personRow.add(new TextValue(rs.getString(7)));
						personRow.add(new TextValue(rs.getString(8)));
	
						LongValue cp = new LongValue(0L);
						String strCP = rs.getString(9);
						try
						{
							// First two characters of the postal code, e.g. "28013" gives 28.
							// Null, one-character or non-digit codes keep 0, while the full text
							// is still stored.
							cp = new LongValue(Long.parseLong(strCP.substring(0, 2)));
						}
						catch(Exception e) { }
						personRow.add(cp);
						personRow.add(new TextValue(strCP));
	
						personRow.add(new TextValue(rs.getString(10)));
	
						personRow.add(new TextValue(rs.getString(11)));
	
						String telefono1 = rs.getString(12);
						String telefono2 = rs.getString(13);
						String movil = rs.getString(14);
						String fax = rs.getString(15);
	
						// Two phone fields are filled in order; further numbers go to the notes
						String tel1 = "";
						String tel2 = "";
	
						if(telefono1 != null)
							tel1 = telefono1;
	
						if(telefono2 != null)
						{
							if(tel1.isEmpty())
								tel1 = telefono2;
							else
								tel2 = telefono2;
						}
	
						if(movil != null)
						{
							if(tel1.isEmpty())
								tel1 = movil;
							else if(tel2.isEmpty())
								tel2 = movil;
							else
								obsBuffer.append("Móvil: ").append(movil).append("\n");
						}
	
						if(fax != null)
						{
							if(tel1.isEmpty())
								tel1 = fax;
							else if(tel2.isEmpty())
								tel2 = fax;
							else
								obsBuffer.append("FAX: ").append(fax).append("\n");
						}
	
						personRow.add(new TextValue(tel1));
						personRow.add(new TextValue(tel2));
	
						String iban = rs.getString(16);
						if(iban == null)
							iban = "";
	
						// rs.getLong boxes to Long, so the map must use Long keys or every lookup
						// falls back to "". A NULL OID_ENTIDAD reads as 0.
						String entidad = (String) bankEntities.getOrDefault(rs.getLong(17), "");
	
						String sucursal = rs.getString(18);
						if(sucursal == null)
							sucursal = "";
						String dc = rs.getString(19);
						if(dc == null)
							dc = "";
						String cuentaBanc = rs.getString(20);
						if(cuentaBanc == null)
							cuentaBanc = "";
	
						// Account text is IBAN, entity code, branch, DC and account joined without
						// separators. Missing parts add nothing.
						String cta = iban + entidad + sucursal + dc + cuentaBanc;
						personRow.add(new TextValue(cta));
	
						personRow.add(new TextValue(rs.getString(21)));
	
						String email = rs.getString(22);
						if(email == null || email.isEmpty())
							email = "";
						personRow.add(new TextValue(email));
	
						personRow.add(new TextValue(rs.getString(23)));
	
						personRow.add(new TextValue(rs.getString(24)));
	
						personRow.add(new TextValue(rs.getString(25)));
	
						String obs = rs.getString(26);
						if(obs != null && obs.isEmpty() == false)
							obsBuffer.append(obs).append("\n");
						personRow.add(new TextValue(obsBuffer.toString().trim()));
						
						String iva = rs.getString(27);
						if(iva == null)
							iva = "S";
						String re = rs.getString(28);
						if(re == null)
							re = "N";
						
						// RE = "S" gives 2 whatever IVA is. Otherwise IVA = "S" (also the default
						// when null) gives 1. Anything else gives 6.
						if(re.equals("S"))
							personRow.add(new LongValue(2L));
						else if(iva.equals("S"))
							personRow.add(new LongValue(1L));
						else
							personRow.add(new LongValue(6L));	
						
						// The same LongValue instance is kept per supplier OID for the caller.
						supplierTypes.put(lastOid, (LongValue) personRow.lastElement());					
	
						personRow.add(new CalendarDate(rs.getString(29)));
						
						// OID_PAIS maps to an alpha-2 code. An unknown OID or code stores 0.
						PluginInfo country = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(rs.getLong(30), ""));
						if(country != null)
							personRow.add(new LongValue(country.size));
						else
							personRow.add(new LongValue(0L));
						
						personRow.add(new LongValue(rs.getLong(31)));
						personObj.add(personRow.lastElement());
	
						StringBuilder caract = new StringBuilder();
						// Columns 32 to 36 are the five CARACTERISTICA columns. Non-empty ones are
						// joined by newlines.
						for(int c = 32; c < 37; c++)
						{
							String s = rs.getString(c);
							if(s != null && s.isEmpty() == false)
								caract.append(s).append("\n");
						}
						personObj.add(new TextValue(caract.toString().trim()));
	
						personObj.add(new TextValue(rs.getString(37) + rs.getString(38)));
	
						Vector tagObj = new Vector();
						tagObj.add(new LongValue(rs.getLong(39)));
	
						personRows.add(personRow);
						suppliersRows.add(personObj);
						tagsRows.add(tagObj);
	
						progress.resetSubProgress();
					}
					rs.close();

					database.lock2.release();

					// p advances even if a page returns fewer rows, so the loop always ends.
					p += 1000;
					
					// Each key is appended at index e, so the code relies on the returned keys
					// being in the same order as personRows. Key e becomes the last value of
					// supplier row e and of tag row e.
					Vector pks = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), personFields, personRows, true);
					for(int e = 0; e < pks.size(); e++)
					{
						((Vector) suppliersRows.get(e)).add((Value) pks.get(e)); 
						((Vector) tagsRows.get(e)).add((Value) pks.get(e));
					}
					
					// Tag rows without a tag are not stored
					for(int e = tagsRows.size() - 1; e >= 0; e--)
					{
						if(((Value) ((Vector) tagsRows.get(e)).get(0)).isEmpty2())
							tagsRows.remove(e);
					}
					
					DatabaseSession.getInstance().queryAll(ProveedorTable.getInstance(), suppliers, suppliersRows, false);
					
					if(tagsRows.isEmpty() == false)
						DatabaseSession.getInstance().queryAll(PersonTagTable.getInstance(), tags, tagsRows, false);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure ends the sync. Pages already written stay, and the returned nextId
			// includes every row read so far.
			e.printStackTrace();
		}

		return nextId;
	}
	
	/**
	 * Same paging scheme as syncSuppliers, writing person and carrier rows only. Returns the next
	 * free person id.
	 */
	private static long syncCarriers(long nextId, HashMap countries)
	{
		try
		{
			progress.setMessage(Messages.get("transportistas"));

			// Values in personRow below follow this order: 14 entries, from nextId through the
			// country.
			Vector personFields = new Vector();
			personFields.add(PersonaTable.getPersonaTable().getAuxiliaryField());
			personFields.add(PersonaTable.getPersonaTable().getField(13));
			personFields.add(PersonaTable.getPersonaTable().getField(0));
			personFields.add(PersonaTable.getPersonaTable().getField(3));
			personFields.add(PersonaTable.getPersonaTable().getField(8));
			personFields.add(PersonaTable.getPersonaTable().getField(7));
			personFields.add(PersonaTable.getPersonaTable().getField(5));
			personFields.add(PersonaTable.getPersonaTable().getField(12));
			personFields.add(PersonaTable.getPersonaTable().getField(9));
			personFields.add(PersonaTable.getPersonaTable().getField(10));
			personFields.add(PersonaTable.getPersonaTable().getField(11));
			personFields.add(PersonaTable.getPersonaTable().getField(15));
			personFields.add(PersonaTable.getPersonaTable().getField(16));
			personFields.add(PersonaTable.getPersonaTable().getField(6));

			// Carrier row values follow this order: OID, numeric code, display name, and the new
			// person key appended after insertion.
			Vector carriers = new Vector();
			carriers.add(TransportistaTable.getInstance().getOidField());
			carriers.add(TransportistaTable.getInstance().getAuxiliaryField());
			carriers.add(TransportistaTable.getInstance().getField(0));
			carriers.add(TransportistaTable.getInstance().getField(1));

			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_agencias");
			if(rs.next())
			{
				int total = rs.getInt(1);
				rs.close();

				progress.advance(total);

				database.lock2.release();

				int p = 0;
				long lastOid = 0;
				// Numbers for carriers whose code is not numeric
				long gnum = 100000;
				while(p < total)
				{
					Vector personRows = new Vector();
					Vector carriersRows = new Vector();

					rs = database.query("SELECT OID_AGENCIA, AGENCIA, RAZON, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS FROM tbfct_agencias WHERE OID_AGENCIA > " + lastOid + " ORDER BY OID_AGENCIA ASC LIMIT 0, 1000");
					while(rs.next())
					{
						StringBuilder obsBuffer = new StringBuilder();

						lastOid = rs.getLong(1);

						Vector personObj = new Vector();
						Vector personRow = new Vector();
						personObj.add(new LongValue(lastOid));

						try
						{
							long num = Long.parseLong(rs.getString(2));
							personObj.add(new NumericValue(num));
						}
						catch(Exception e)
						{
							personObj.add(new NumericValue(gnum++));
						}

						personRow.add(new NumericValue(nextId++));

						String razon = rs.getString(3);
						personRow.add(new TextValue(razon));

						String rotulo = rs.getString(4);
						if(rotulo == null || rotulo.isEmpty())
							personRow.add(new TextValue(razon));
						else
							personRow.add(new TextValue(rotulo));
						personObj.add(personRow.lastElement());

						personRow.add(new TextValue(rs.getString(5)));

						LongValue cp = new LongValue(0L);
						String strCP = rs.getString(6);
						try
						{
							cp = new LongValue(Long.parseLong(strCP.substring(0, 2)));
						}
						catch(Exception e) { }
						personRow.add(cp);
						personRow.add(new TextValue(strCP));

						personRow.add(new TextValue(rs.getString(7)));

						personRow.add(new TextValue(rs.getString(8)));

						String telefono1 = rs.getString(9);
						String telefono2 = rs.getString(10);
						String fax = rs.getString(11);

						// Two phone fields are filled in order; further numbers go to the notes
						String tel1 = "";
						String tel2 = "";

						if(telefono1 != null)
							tel1 = telefono1;

						if(telefono2 != null)
						{
							if(tel1.isEmpty())
								tel1 = telefono2;
							else
								tel2 = telefono2;
						}

						if(fax != null)
						{
							if(tel1.isEmpty())
								tel1 = fax;
							else if(tel2.isEmpty())
								tel2 = fax;
							else
								obsBuffer.append("FAX: ").append(fax).append("\n");
						}

						personRow.add(new TextValue(tel1));
						personRow.add(new TextValue(tel2));

						String email = rs.getString(12);
						if(email == null || email.isEmpty())
							email = "";
						personRow.add(new TextValue(email));

						personRow.add(new TextValue(rs.getString(13)));

						String obs = rs.getString(14);
						if(obs != null && obs.isEmpty() == false)
							obsBuffer.append(obs).append("\n");
						personRow.add(new TextValue(obsBuffer.toString().trim()));

						PluginInfo country = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(rs.getLong(15), ""));
						if(country != null)
							personRow.add(new LongValue(country.size));
						else
							personRow.add(new LongValue(0L));

						personRows.add(personRow);
						carriersRows.add(personObj);

						progress.resetSubProgress();
					}
					rs.close();

					database.lock2.release();

					p += 1000;

					// Key e belongs to carrier row e, so the keys must come back in row order.
					Vector pks = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), personFields, personRows, true);
					for(int e = 0; e < pks.size(); e++)
						((Vector) carriersRows.get(e)).add((Value) pks.get(e));

					DatabaseSession.getInstance().queryAll(TransportistaTable.getInstance(), carriers, carriersRows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return nextId;
	}
}
