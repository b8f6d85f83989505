package com.taltetec.G4100.sync;

import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.db.MysqlDatabase;
import com.taltetec.G4100.core.i18n.Messages;
import com.taltetec.G4100.data.tables.AgentTable;
import com.taltetec.G4100.data.tables.PersonaTable;
import com.taltetec.G4100.data.tables.PersonTagTable;
import com.taltetec.G4100.data.values.CalendarDate;
import com.taltetec.G4100.data.values.LongValue;
import com.taltetec.G4100.data.values.NumericValue;
import com.taltetec.G4100.data.values.TextValue;
import com.taltetec.G4100.data.values.Value;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

/**
 * Copies clients and agents from the tbfct tables into the person, tag and agent tables in batches
 * of 1000 rows. `progress` and `database` must be set before any method runs.
 */
public class CatalogLoader {

	static ProgressDialog progress;
	static MysqlDatabase database;

	/**
	 * `entities` and `countries` map source ids to entity text and alpha-2 codes. `estados`
	 * receives one tax code per client id.
	 */
	private static long syncClients(HashMap entities, HashMap countries, HashMap estados) {
		try {
			progress.setMessage(Messages.get("personas"));
			Vector columns = new Vector();
			columns.add(PersonaTable.getPersonaTable().getIdColumn());
			columns.add(PersonaTable.getPersonaTable().getCodeColumn());
			columns.add(PersonaTable.getPersonaTable().getColumn(13));
			columns.add(PersonaTable.getPersonaTable().getColumn(72));
			columns.add(PersonaTable.getPersonaTable().getColumn(73));
			columns.add(PersonaTable.getPersonaTable().getColumn(74));
			columns.add(PersonaTable.getPersonaTable().getColumn(0));
			columns.add(PersonaTable.getPersonaTable().getColumn(3));
			columns.add(PersonaTable.getPersonaTable().getColumn(4));
			columns.add(PersonaTable.getPersonaTable().getColumn(8));
			columns.add(PersonaTable.getPersonaTable().getColumn(7));
			columns.add(PersonaTable.getPersonaTable().getColumn(5));
			columns.add(PersonaTable.getPersonaTable().getColumn(12));
			columns.add(PersonaTable.getPersonaTable().getColumn(9));
			columns.add(PersonaTable.getPersonaTable().getColumn(10));
			columns.add(PersonaTable.getPersonaTable().getColumn(30));
			columns.add(PersonaTable.getPersonaTable().getColumn(31));
			columns.add(PersonaTable.getPersonaTable().getColumn(11));
			columns.add(PersonaTable.getPersonaTable().getColumn(15));
			columns.add(PersonaTable.getPersonaTable().getColumn(1));
			columns.add(PersonaTable.getPersonaTable().getColumn(63));
			columns.add(PersonaTable.getPersonaTable().getColumn(16));
			columns.add(PersonaTable.getPersonaTable().getColumn(53));
			columns.add(PersonaTable.getPersonaTable().getColumn(38));
			columns.add(PersonaTable.getPersonaTable().getColumn(28));
			columns.add(PersonaTable.getPersonaTable().getColumn(6));
			columns.add(PersonaTable.getPersonaTable().getColumn(25));
			columns.add(PersonaTable.getPersonaTable().getColumn(26));
			columns.add(PersonaTable.getPersonaTable().getColumn(44));
			columns.add(PersonaTable.getPersonaTable().getColumn(64));

			Vector columnsTag = new Vector();
			columnsTag.add(PersonTagTable.getInstance().getColumn(0));
			columnsTag.add(PersonTagTable.getInstance().getColumn(1));

			// The count fixes how many batches are read and sizes the progress bar.
			ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_clientes");
			if (!result.next()) return 1;
			int total = result.getInt(1);
			result.close();
			progress.advance(total);
			database.lock2.release();
			int offset = 0;
			long sincronizado = 0, path = 100000;
			while (offset < total) {
				Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
				Vector<Vector<Value>> tagRows = new Vector<Vector<Value>>();
				// Paging is by key, not by offset: each batch asks for ids above the last one
				// read, so `sincronizado` must be set from every row before the next query.
				// `offset` only counts batches against the initial total, so 2500 clients give
				// three queries.
				ResultSet result_agent = database.query("SELECT OID_CLIENTE, CLIENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, EMAIL_FACT_ELECT, EMAIL_FACTURAE, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, OBS_PIE, IVA, RE, FECHA_ALTA, OID_AGENTE, OID_PAIS, TARIFA, OID_PAGO1, OID_AGENCIA, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO FROM tbfct_clientes WHERE OID_CLIENTE > " + sincronizado + " ORDER BY OID_CLIENTE ASC LIMIT 0, 1000");
				while (result_agent.next()) {
					StringBuilder nums = new StringBuilder();

					sincronizado = result_agent.getLong(1);

					Vector<Value> row = new Vector<Value>();

					row.add(new LongValue(sincronizado));

					// non-numeric codes get a generated one
					try {
						row.add(new NumericValue(Long.parseLong(result_agent.getString(2))));
					} catch (Exception e) {
						// Generated codes count up from 100000 within one call, and each call
						// starts again at 100000.
						row.add(new NumericValue(path++));
					}

					String _apellidos = result_agent.getString(3);

					row.add(new TextValue(_apellidos));

					String __nombre_ = result_agent.getString(4);

					// leading words under 15 characters go to the first field, the rest to the second
					if (__nombre_ == null) __nombre_ = "";
					__nombre_ = __nombre_.trim();
					String split_nombre_[] = __nombre_.split(" ");
					StringBuilder _nombre = new StringBuilder();
					int k;
					// Words go to the first field while its length plus the next word stays under
					// 15. The last word always goes to the second field. For "MARIA JOSE GARCIA
					// LOPEZ", "MARIA " (6) and "JOSE" (6+4=10) fit, "GARCIA" (11+6=17) does not,
					// so the result is "MARIA JOSE" and "GARCIA LOPEZ". A single word goes only to
					// the second field.
					for (k = 0; k < split_nombre_.length - 1; k++) {
						if (_nombre.length() + split_nombre_[k].length() >= 15) break;
						_nombre.append(split_nombre_[k]).append(" ");
					}
					StringBuilder _apellido = new StringBuilder();
					for (; k < split_nombre_.length; k++) {
						_apellido.append(split_nombre_[k]).append(" ");
					}

					row.add(new TextValue(_nombre.toString().trim()));

					row.add(new TextValue(_apellido.toString().trim()));

					row.add(new TextValue(result_agent.getString(5)));

					String rotulo = result_agent.getString(6);

					// The fallback is the third selected column, the same value stored as the
					// first text field.
					if (rotulo == null || rotulo.isEmpty()) {
						rotulo = _apellidos;
					}

					row.add(new TextValue(rotulo));

					row.add(new TextValue(result_agent.getString(7)));

					row.add(new TextValue(result_agent.getString(8)));

					LongValue _codigo = new LongValue(0);
					String cod = result_agent.getString(9);
					try {
						// The first two characters of the postal code become the numeric code, so
						// "28013" gives 28. Null, short or non-numeric codes leave 0.
						_codigo = new LongValue(Long.parseLong(cod.substring(0, 2)));
					} catch (Exception e) {
					}

					row.add(_codigo);

					row.add(new TextValue(cod));

					row.add(new TextValue(result_agent.getString(10)));

					row.add(new TextValue(result_agent.getString(11)));

					String tel1 = result_agent.getString(12);
					String tel2 = result_agent.getString(13);
					String tel3 = result_agent.getString(14);
					String tel4 = result_agent.getString(15);

					String telefono1 = "";
					String telefono2 = "";

					// The first two non-null numbers fill the two phone fields in column order.
					// Any further number is moved to the notes with its label.
					if (tel1 != null) {
						telefono1 = tel1;
					}

					if (tel2 != null) {
						if (telefono1.isEmpty()) telefono1 = tel2;
						else telefono2 = tel2;
					}

					if (tel3 != null) {
						if (telefono1.isEmpty()) telefono1 = tel3;
						else if (telefono2.isEmpty()) telefono2 = tel3;
						else nums.append("M\u00f3vil: ").append(tel3).append("\n");
					}

					if (tel4 != null) {
						if (telefono1.isEmpty()) telefono1 = tel4;
						else if (telefono2.isEmpty()) telefono2 = tel4;
						else nums.append("FAX: ").append(tel4).append("\n");
					}

					row.add(new TextValue(telefono1));
					row.add(new TextValue(telefono2));

					String iban = result_agent.getString(16);
					if (iban == null) iban = "";
					// `getLong` returns 0 for SQL NULL and autoboxes to Long, so the map's keys
					// must be Long values. A missing entity adds nothing to the account text.
					String entity = (String) entities.getOrDefault(result_agent.getLong(17), "");
					String sucursal = result_agent.getString(18);
					if (sucursal == null) sucursal = "";
					String dc = result_agent.getString(19);
					if (dc == null) dc = "";
					String cuenta = result_agent.getString(20);
					if (cuenta == null) cuenta = "";

					// The account text is IBAN, entity, branch, DC and account joined with no
					// separator, each null part taken as empty.
					String iban2 = iban + entity + sucursal + dc + cuenta;

					row.add(new TextValue(iban2));

					row.add(new TextValue(result_agent.getString(21)));

					String mail1 = result_agent.getString(22);
					String mail2 = result_agent.getString(23);
					String mail3 = result_agent.getString(24);

					String mail = "";

					// Only the first non-empty address is kept as the email. The others are added
					// to the notes.
					if (mail1 != null && !mail1.isEmpty()) mail = mail1;
					if (mail2 != null && !mail2.isEmpty()) {
						if (mail.isEmpty()) mail = mail2;
						else nums.append("Email factura eletr\u00f3nica: ").append(mail2).append("\n");
					}
					if (mail3 != null && !mail3.isEmpty()) {
						if (mail.isEmpty()) mail = mail3;
						else nums.append("Email factura-e: ").append(mail3).append("\n");
					}

					row.add(new TextValue(mail));

					row.add(new TextValue(result_agent.getString(25)));
					row.add(new TextValue(result_agent.getString(26)));
					row.add(new TextValue(result_agent.getString(27)));

					String obs1 = result_agent.getString(28);
					if (obs1 != null && !obs1.isEmpty()) nums.append(obs1).append("\n");
					String obs2 = result_agent.getString(29);
					if (obs2 != null && !obs2.isEmpty()) nums.append(obs2).append("\n");

					row.add(new TextValue(nums.toString().trim()));

					String iva = result_agent.getString(30);
					if (iva == null) iva = "S";
					String re = result_agent.getString(31);
					if (re == null) re = "N";

					// RE "S" wins over IVA. A null IVA counts as "S" and a null RE as "N", so a
					// client with neither set gets 1.
					if (re.equals("S")) {
						row.add(new LongValue(2));
					} else if (iva.equals("S")) {
						row.add(new LongValue(1));
					} else {
						row.add(new LongValue(6));
					}

					// The tax code just added is recorded per client id in the caller's `estados`
					// map, so it must be the last element at this point.
					estados.put(sincronizado, (LongValue) row.lastElement());

					row.add(new CalendarDate(result_agent.getString(32)));
					row.add(new LongValue(result_agent.getLong(33)));
					// Unknown country ids and codes the registry cannot find store 0.
					PluginInfo info = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(result_agent.getLong(34), ""));
					if (info != null) {
						row.add(new LongValue(info.size));
					} else {
						row.add(new LongValue(0));
					}
					row.add(new LongValue(result_agent.getLong(35)));
					row.add(new LongValue(result_agent.getLong(36)));
					row.add(new LongValue(result_agent.getLong(37)));
					// Group and account are stored as one concatenated text.
					row.add(new TextValue(result_agent.getString(38) + result_agent.getString(39)));

					rows.add(row);

					// A tag row is written only for a positive OID_TIPO, linked by the client id.
					if (result_agent.getLong(40) > 0) {
						Vector<Value> rowTag = new Vector<Value>();
						rowTag.add(new LongValue(sincronizado));
						rowTag.add(new LongValue(result_agent.getLong(40)));
						tagRows.add(rowTag);
					}

					progress.resetSubProgress();
				}
				result_agent.close();
				database.lock2.release();
				offset += 1000;
				// Each batch is written only after its result set is closed and lock2 is released.
				// The values in each row must follow the order of `columns` exactly, 30 of them,
				// starting with the id and the code.
				DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), columns, rows, false);
				if (!tagRows.isEmpty()) {
					DatabaseSession.getInstance().queryAll(PersonTagTable.getInstance(), columnsTag, tagRows, false);
				}
			}
			// On success this is the next unused generated code. An empty count or any exception
			// gives 1.
			return path;
		} catch (Exception er) {
			er.printStackTrace();
		}
		return 1;
	}

	private static long syncAgents(long agente, HashMap countries) {
		try {

			progress.setMessage(Messages.get("agentes"));

			Vector columns = new Vector();
			columns.add(PersonaTable.getPersonaTable().getCodeColumn());
			columns.add(PersonaTable.getPersonaTable().getColumn(13));
			columns.add(PersonaTable.getPersonaTable().getColumn(72));
			columns.add(PersonaTable.getPersonaTable().getColumn(73));
			columns.add(PersonaTable.getPersonaTable().getColumn(74));
			columns.add(PersonaTable.getPersonaTable().getColumn(0));
			columns.add(PersonaTable.getPersonaTable().getColumn(3));
			columns.add(PersonaTable.getPersonaTable().getColumn(4));
			columns.add(PersonaTable.getPersonaTable().getColumn(8));
			columns.add(PersonaTable.getPersonaTable().getColumn(7));
			columns.add(PersonaTable.getPersonaTable().getColumn(5));
			columns.add(PersonaTable.getPersonaTable().getColumn(12));
			columns.add(PersonaTable.getPersonaTable().getColumn(9));
			columns.add(PersonaTable.getPersonaTable().getColumn(10));
			columns.add(PersonaTable.getPersonaTable().getColumn(11));
			columns.add(PersonaTable.getPersonaTable().getColumn(15));
			columns.add(PersonaTable.getPersonaTable().getColumn(16));
			columns.add(PersonaTable.getPersonaTable().getColumn(6));

			Vector columns2 = new Vector();
			columns2.add(AgentTable.getInstance().getIdColumn());
			columns2.add(AgentTable.getInstance().getCodeColumn());
			columns2.add(AgentTable.getInstance().getColumn(0));
			columns2.add(AgentTable.getInstance().getColumn(29));
			columns2.add(AgentTable.getInstance().getColumn(1));

			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_agentes");
			if (rs.next()) {
				int total = rs.getInt(1);
				rs.close();
				progress.advance(total);
				database.lock2.release();
				int offset = 0;
				long sincronizado = 0, path = 100000;
				while (offset < total) {
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
					Vector<Vector<Value>> rows2 = new Vector<Vector<Value>>();

					ResultSet result_agent = database.query("SELECT OID_AGENTE, AGENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS FROM tbfct_agentes WHERE OID_AGENTE > " + sincronizado + " ORDER BY OID_AGENTE ASC LIMIT 0, 1000");
					while (result_agent.next()) {
						StringBuilder nums = new StringBuilder();

						sincronizado = result_agent.getLong(1);

						Vector<Value> row = new Vector<Value>();
						Vector<Value> row2 = new Vector<Value>();

						row2.add(new LongValue(sincronizado));

						// non-numeric codes get a generated one
						try {
							row2.add(new NumericValue(Long.parseLong(result_agent.getString(2))));
						} catch (Exception e) {
							row2.add(new NumericValue(path++));
						}

						// Agents get consecutive person codes starting at the value passed in, one
						// per row read.
						row.add(new NumericValue(agente++));

						String _razon = result_agent.getString(3);
						String _persona = result_agent.getString(4);
						String _rotulo = result_agent.getString(5);
						String _direccion = result_agent.getString(6);

						row.add(new TextValue(_razon));

						// leading words under 15 characters go to the first field, the rest to the second
						if (_persona == null) _persona = "";
						_persona = _persona.trim();
						String split_nombre_[] = _persona.split(" ");
						StringBuilder _nombre = new StringBuilder();
						int k;
						for (k = 0; k < split_nombre_.length - 1; k++) {
							if (_nombre.length() + split_nombre_[k].length() >= 15) break;
							_nombre.append(split_nombre_[k]).append(" ");
						}
						StringBuilder _apellido = new StringBuilder();
						for (; k < split_nombre_.length; k++) {
							_apellido.append(split_nombre_[k]).append(" ");
						}

						row.add(new TextValue(_nombre.toString().trim()));

						row.add(new TextValue(_apellido.toString().trim()));

						row.add(new TextValue(_rotulo));

						// An empty sign name falls back to the third column. The raw value was
						// already added above, so both forms are written to the person row.
						if (_rotulo == null || _rotulo.isEmpty()) {
							_rotulo = _razon;
						}

						row.add(new TextValue(_rotulo));
						row2.add(row.lastElement());
						row2.add(new TextValue(_direccion));

						row.add(new TextValue(result_agent.getString(7)));

						row.add(new TextValue(result_agent.getString(8)));

						LongValue _codigo = new LongValue(0);
						String cod = result_agent.getString(9);
						try {
							_codigo = new LongValue(Long.parseLong(cod.substring(0, 2)));
						} catch (Exception e) {
						}

						row.add(_codigo);

						row.add(new TextValue(cod));

						row.add(new TextValue(result_agent.getString(10)));

						row.add(new TextValue(result_agent.getString(11)));

						String tel1 = result_agent.getString(12);
						String tel2 = result_agent.getString(13);
						String tel3 = result_agent.getString(14);

						String telefono1 = "";
						String telefono2 = "";

						if (tel1 != null) {
							telefono1 = tel1;
						}

						if (tel2 != null) {
							if (telefono1.isEmpty()) telefono1 = tel2;
							else telefono2 = tel2;
						}

						if (tel3 != null) {
							if (telefono1.isEmpty()) telefono1 = tel3;
							else if (telefono2.isEmpty()) telefono2 = tel3;
							else nums.append("FAX: ").append(tel3).append("\n");
						}

						row.add(new TextValue(telefono1));
						row.add(new TextValue(telefono2));

						String email = result_agent.getString(15);

						if (email == null || email.isEmpty()) email = "";

						row.add(new TextValue(email));

						row.add(new TextValue(result_agent.getString(16)));

						String obs = result_agent.getString(17);
						if (obs != null && !obs.isEmpty()) nums.append(obs).append("\n");

						row.add(new TextValue(nums.toString().trim()));

						PluginInfo info = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(result_agent.getLong(18), ""));
						if (info != null) {
							row.add(new LongValue(info.size));
						} else {
							row.add(new LongValue(0));
						}

						rows.add(row);
						rows2.add(row2);
						progress.resetSubProgress();
					}
					result_agent.close();
					database.lock2.release();
					offset += 1000;
					// the generated keys of the inserted people link each agent row to its person
					Vector<Value> oids = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), columns, rows, true);
					// `rows` and `rows2` are filled in the same iteration, so index i in the
					// returned keys belongs to agent row i. That key becomes the fifth agent
					// value, matching the last entry of `columns2`.
					for (int i = 0; i < oids.size(); i++) {
						rows2.get(i).add(oids.get(i));
					}
					DatabaseSession.getInstance().queryAll(AgentTable.getInstance(), columns2, rows2, false);
				}
			}
		}
		catch (Exception er) {
			er.printStackTrace();
		}
		// Returns the next unused person code. After an exception it is the value reached so far,
		// and batches already written stay written.
		return agente;
	}

}
