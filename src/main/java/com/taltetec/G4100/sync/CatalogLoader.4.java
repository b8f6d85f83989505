package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model.datetime.BooleanValue;
import com.taltetec.G4100.model.datetime.CalendarDate;
import com.taltetec.G4100.model.datetime.CurrencyValue;
import com.taltetec.G4100.model.datetime.DecimalValue;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.NumericValue;
import com.taltetec.G4100.model.datetime.TextValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.tables.ArticleSupplierTable;
import com.taltetec.G4100.model.tables.ArticleTagEntity;
import com.taltetec.G4100.model.tables.ArticulosEtiquetas;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.Composition;
import com.taltetec.G4100.model.tables.CreditorsTable;
import com.taltetec.G4100.model.tables.FamilyTable;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

// Rutinas que leen registros de otra base de datos en paginas de 1000 filas
// y los insertan en las tablas destino actualizando el dialogo de progreso.
public class CatalogLoader {
	/**
	 * progress, database and accountingDatabase must be set before any loader runs. They are used
	 * without null checks.
	 */
	static ProgressDialog progress;
	static MysqlDatabase database, accountingDatabase;

	private static long loadAccountPlan(long nextId) {
		try {
			// Obtiene el numero total de cuentas de tercero de proveedores - 4100000000
			progress.setMessage(Messages.get("acreedores"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la cuenta de acreedores
			columns.add(PersonaTable.getInstance().getAuxiliaryField());	// Cuenta
			columns.add(PersonaTable.getInstance().getField(13));
			columns.add(PersonaTable.getInstance().getField(0));
			columns.add(PersonaTable.getInstance().getField(3));
			columns.add(PersonaTable.getInstance().getField(8));
			columns.add(PersonaTable.getInstance().getField(7));
			columns.add(PersonaTable.getInstance().getField(5));
			columns.add(PersonaTable.getInstance().getField(12));
			columns.add(PersonaTable.getInstance().getField(9));
			columns.add(PersonaTable.getInstance().getField(10));
			columns.add(PersonaTable.getInstance().getField(11));
			columns.add(PersonaTable.getInstance().getField(15));
			columns.add(PersonaTable.getInstance().getField(16));
			// -- Columnas en la tabla de proveedores
			Vector columns2 = new Vector();
			columns2.add(CreditorsTable.getInstance().getAuxiliaryField());	// Cuenta
			columns2.add(CreditorsTable.getInstance().getField(0));
			columns2.add(CreditorsTable.getInstance().getField(1));

			// Cargar las cuentas de tercero de proveedores
			ResultSet result00 = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_plan WHERE CUENTA like '410000%'");
			if(result00.next()) {
				int nvalues = result00.getInt(1);
				result00.close();
				progress.advance(nvalues);
				accountingDatabase.lock2.release();
				// Bucle lectura de plan
				int page = 0, page_size = 1000;
				long oid = 0, code = 100000;
				// Keyset paging: page only counts rows so the loop ends after ceil(nvalues/1000)
				// queries, while oid moves the start. Rows deleted after the count leave trailing
				// empty pages. Rows added after it are not read.
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();
					Vector values2 = new Vector();

					// Ejecuta la consulta para leer la tanda de cuentas
					ResultSet result = accountingDatabase.query(
						"SELECT OID_PLAN, CUENTA, DENOMINACION, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, "
						+ "TELEFONO_1, TELEFONO_2, TELEFONO_MOVIL, DIRECCION_INTERNET, DIRECCION_WEB, NOTAS FROM tbcnt_plan "
						+ "WHERE CUENTA like '410000%' AND OID_PLAN > " + oid + " ORDER BY OID_PLAN ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						StringBuilder comments = new StringBuilder();
						oid = result.getLong(1);
						Vector row = new Vector();
						Vector row2 = new Vector();
						// -- proveedores
						try {
							// Drops the first six characters, the 410000 prefix: "4100000123"
							// gives 123. A null, short or non-numeric account falls back to a
							// generated code counting up from 100000.
							row2.add(new NumericValue(Long.parseLong(result.getString(2).substring(6))));
						} catch(Exception e) {
							// Si la cuenta existente en el plan no se ajusta al formato normal
							// genera una automaticamente
							row2.add(new NumericValue(code++));
						}
						// Ids are handed out consecutively from the caller's nextId, one per
						// account read.
						row.add(new NumericValue(nextId++));
						String name = result.getString(3);
						row.add(new TextValue(name));
						String shortname = result.getString(4);
						// The short name is required, so a null or empty one is replaced by the
						// full name.
						if(shortname==null || shortname.isEmpty()) {
							// Asigna el nombre completo en sustitucion del nombre corto requerido
							row.add(new TextValue(name));
						}
						else {
							row.add(new TextValue(shortname));
						}
						// The creditor row reuses the short name value just added to the persona
						// row.
						row2.add(row.lastElement());
						row.add(new TextValue(result.getString(5)));
						LongValue value = new LongValue(0);
						String postalcode = result.getString(6);
						try {
							// The first two digits of the postal code: "28001" gives 28. A null,
							// short or non-numeric code keeps 0.
							value = new LongValue(Long.parseLong(postalcode.substring(0, 2)));
						} catch(Exception e) {}
						row.add(value);
						row.add(new TextValue(postalcode));
						row.add(new TextValue(result.getString(7)));
						row.add(new TextValue(result.getString(8)));
						String phone1 = result.getString(9);
						String phone2 = result.getString(10);
						String mobile = result.getString(11);
						String text1 = "", text2 = "";
						// The first two non-empty numbers fill the two phone fields, in the order
						// phone 1, phone 2, mobile. An empty string counts as absent. A third
						// number goes to the comments.
						if(phone1 != null)
							text1 = phone1;
						if(phone2 != null) {
							if(text1.isEmpty())
								text1 = phone2;
							else text2 = phone2;
						}
						if(mobile != null) {
							if(text1.isEmpty()) {
								text1 = mobile;
							}
							else if(text2.isEmpty()) {
								text2 = mobile;
							}
							else {
								comments.append(mobile).append("\n");
							}
						}
						row.add(new TextValue(text1));
						row.add(new TextValue(text2));
						String web = result.getString(12);
						if(web==null || web.isEmpty())
							web="";
						row.add(new TextValue(web));
						row.add(new TextValue(result.getString(13)));
						String obs = result.getString(14);
						if(obs!=null && !obs.isEmpty()) {
							comments.append(obs).append("\n");
						}
						// Comments hold the overflow mobile and then the notes, one per line,
						// trimmed.
						row.add(new TextValue(comments.toString().trim()));

						// Agrega el nuevo registro al vector
						values.add(row);
						values2.add(row2);
						// The sub-progress is reset after every row; the total was set once from
						// the count.
						progress.resetSubProgress();
					}
					result.close();
					// Every query in this class is followed by one lock2.release() after its
					// result set is closed, including the COUNT query.
					accountingDatabase.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					Vector missing = DatabaseSession.getInstance().queryAll(PersonaTable.getInstance(), columns, values, true);
					// The i-th value returned by the persona insert is appended to the i-th
					// creditor row, so that result must line up one to one with values. This is
					// why personas are inserted before creditors.
					for(int i=0; i<missing.size(); i++) {
						((Vector) values2.get(i)).add(missing.get(i));
					}
					DatabaseSession.getInstance().queryAll(CreditorsTable.getInstance(), columns2, values2, false);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Returns the next free id. After an exception it still counts accounts read in a page
		// that was never inserted.
		return nextId;
	}

	static void loadFamilies() {
		try {
			progress.setMessage(Messages.get("familias"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la tabla de familias
			columns.add(FamilyTable.getInstance().getPrimaryKey());
			columns.add(FamilyTable.getInstance().getAuxiliaryField());
			columns.add(FamilyTable.getInstance().getField(2));
			columns.add(FamilyTable.getInstance().getField(0));

			// Cargar las familias
			ResultSet resultset = database.query("SELECT COUNT(*) FROM tbfct_familias");
			if(resultset.next()) {
				int nvalues = resultset.getInt(1);
				resultset.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de familias
				int page = 0, page_size = 1000;
				long oid = 0, code = 9901;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();

					// Ejecuta la consulta para leer la tanda de familias
					ResultSet result = database.query(
						"SELECT OID_FAMILIA, FAMILIA, DESCRIPCION FROM tbfct_familias WHERE OID_FAMILIA > " + oid +
						" ORDER BY OID_FAMILIA ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						oid = result.getLong(1);
						Vector row = new Vector();
						row.add(new LongValue(oid));
						try {
							// Numeric codes are padded to two digits: "7" becomes "07".
							// Non-numeric ones get generated codes from 9901 upward.
							row.add(new NumericValue(String.format("%02d", Long.parseLong(result.getString(2)))));
						} catch(Exception e) {
							row.add(new NumericValue(String.valueOf(code++)));
						}
						// The original code text is kept as given, even when the numeric code was
						// generated.
						row.add(new TextValue(result.getString(2)));
						row.add(new TextValue(result.getString(3)));

						// Agrega el nuevo registro al vector
						values.add(row);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						FamilyTable.getInstance(), columns, values, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadArticles(
		HashMap taxes, Vector priceLevels
	) {
		try {
			progress.setMessage(Messages.get("articulos"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			columns.add(Articles.getInstance().getPrimaryKey());	// Articulo
			columns.add(Articles.getInstance().getField(2));
			columns.add(Articles.getInstance().getField(0));
			columns.add(Articles.getInstance().getField(15));
			columns.add(Articles.getInstance().getField(36));
			columns.add(Articles.getInstance().getField(13));
			columns.add(Articles.getInstance().getField(68));
			columns.add(Articles.getInstance().getField(16));
			columns.add(Articles.getInstance().getField(21));
			columns.add(Articles.getInstance().getField(17));
			columns.add(Articles.getInstance().getField(22));
			columns.add(Articles.getInstance().getField(18));
			columns.add(Articles.getInstance().getField(23));
			columns.add(Articles.getInstance().getField(19));
			columns.add(Articles.getInstance().getField(24));
			columns.add(Articles.getInstance().getField(20));
			columns.add(Articles.getInstance().getField(25));
			columns.add(Articles.getInstance().getField(56));
			columns.add(Articles.getInstance().getField(49));
			columns.add(Articles.getInstance().getField(29));
			columns.add(Articles.getInstance().getField(3));
			columns.add(Articles.getInstance().getField(6));
			columns.add(Articles.getInstance().getField(1));
			columns.add(Articles.getInstance().getField(33));
			columns.add(Articles.getInstance().getField(102));
			columns.add(Articles.getInstance().getField(14));
			columns.add(Articles.getInstance().getField(44));
			columns.add(Articles.getInstance().getField(30));
			columns.add(Articles.getInstance().getField(52));
			columns.add(Articles.getInstance().getField(46));
			columns.add(Articles.getInstance().getField(76));
			columns.add(Articles.getInstance().getField(7));

			Vector columns2 = new Vector();
			columns2.add(ArticleSupplierTable.getInstance().getField(0));
			columns2.add(ArticleSupplierTable.getInstance().getField(1));

			Vector columns3 = new Vector();
			columns3.add(ArticulosEtiquetas.getInstance().getField(0));
			columns3.add(ArticulosEtiquetas.getInstance().getField(1));

			Vector columns4 = new Vector();
			columns4.add(ArticleTagEntity.getInstance().getPrimaryKey());
			columns4.add(ArticleTagEntity.getInstance().getAuxiliaryField());
			columns4.add(ArticleTagEntity.getInstance().getField(0));

			// The five fixed tags are inserted before any article so the article-tag links written
			// per page can refer to them.
			Vector rows = new Vector();
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(1));
			((Vector) rows.lastElement()).add(new NumericValue(1));
			((Vector) rows.lastElement()).add(new TextValue("Ingredientes/Envases"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(2));
			((Vector) rows.lastElement()).add(new NumericValue(2));
			((Vector) rows.lastElement()).add(new TextValue("Materia prima"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(3));
			((Vector) rows.lastElement()).add(new NumericValue(3));
			((Vector) rows.lastElement()).add(new TextValue("Procesado"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(4));
			((Vector) rows.lastElement()).add(new NumericValue(4));
			((Vector) rows.lastElement()).add(new TextValue("Envasado"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(5));
			((Vector) rows.lastElement()).add(new NumericValue(5));
			((Vector) rows.lastElement()).add(new TextValue("Envasado Etiquetado"));
			DatabaseSession.getInstance().queryAll(
				ArticleTagEntity.getInstance(), columns4, rows, false
			);


			// Cargar las tablas de articulos
			ResultSet result00 = database.query("SELECT COUNT(*) FROM tbfct_articulos");
			if(result00.next()) {
				int nvalues = result00.getInt(1);
				result00.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de articulos
				int page = 0, page_size = 1000;
				long oid = 0;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();
					Vector values2 = new Vector();
					Vector values3 = new Vector();

					// Ejecuta la consulta para leer la tanda de articulos
					StringBuilder sql = new StringBuilder(
						"SELECT OID_ARTICULO, ARTICULO, DESCRIPCION, OID_FAMILIA, OID_IVA_PORCENTAJE, UNIDAD, OID_PROVEEDOR, ");
					for(int i=0; i<9; i++) {
						sql.append("PRECIO").append(i+1).append(", MARGEN").append(i+1).append(", ");
					}
					sql.append("INVENTARIO, MINIMO, COSTO_MEDIO, CODIGO_BARRAS, DESCRIPCION_AMPLIADA, REFERENCIA, EN_USO, VOLUMEN, PESO, WEB_DISPONIBLE, FECHA_CREACION, DESCRIPCION2, LOTES, UBICACION, NIVEL ");
					ResultSet result = database.query(sql + "FROM tbfct_articulos WHERE OID_ARTICULO > " + oid + " ORDER BY OID_ARTICULO ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						oid = result.getLong(1);
						Vector row = new Vector();
						Vector row2 = new Vector();
						row.add(new LongValue(oid));
						row2.add(row.lastElement());
						row.add(new TextValue(result.getString(2)));
						row.add(new TextValue(result.getString(3)));
						long family = result.getLong(4);
						row.add(new LongValue(family));
						// Keys come from getLong, so taxes must be keyed by Long. Integer keys
						// never match, and the rate falls back to "0".
						row.add(FixedPointMath.parseCents((String) taxes.getOrDefault(result.getLong(5), "0"), 2));
						row.add(FixedPointMath.parseMicros(result.getString(6), 6));
						row.add(new LongValue(result.getLong(7)));
						row2.add(row.lastElement());
						// Para cada una de las 5 tarifas toma el primer precio no nulo
						// de los niveles de precio que le corresponden
						for(int i=0; i<5; i++) {
							DecimalValue price = new DecimalValue(0, 0);
							CurrencyValue margin = new CurrencyValue(0, 0);
							for(int j=0; j<9; j++) {
								// Each of the nine source price levels is assigned to one of the
								// five tariffs by priceLevels, which must hold at least nine
								// LongValue entries. For each tariff the first assigned level with
								// a non-zero price wins. If none is assigned, price and margin
								// stay 0. If all assigned prices are zero, the last assigned
								// level's values remain.
								long index = ((LongValue) priceLevels.get(j)).getValue();
								if(index == i+1) {
									// PRECIOn is at column 8+2(n-1) and MARGENn right after it:
									// level 1 reads columns 8 and 9, level 9 reads 24 and 25, so
									// INVENTARIO lands at 26. Adding a select column before the
									// price list shifts every index here and below.
									price = FixedPointMath.parseMicros(result.getString(8+j*2), 6);
									margin = FixedPointMath.parseCents(result.getString(9+j*2), 2);
									if(price.getAmount() != 0) {
										break;
									}
								}
							}
							row.add(price);
							row.add(margin);
						}
						// The flag is true for anything but "S". A null column throws and ends the
						// whole load through the outer catch.
						row.add(new BooleanValue(!result.getString(26).equals("S")));
						row.add(FixedPointMath.parseMicros(result.getString(27), 6));
						row.add(FixedPointMath.parseMicros(result.getString(28), 6));
						row.add(new TextValue(result.getString(29)));
						row.add(new TextValue(result.getString(30)));
						row.add(new TextValue(result.getString(31)));
						row.add(new BooleanValue(!result.getString(32).equals("S")));
						row.add(FixedPointMath.parseMicros(result.getString(33), 6));
						row.add(FixedPointMath.parseMicros(result.getString(34), 6));
						row.add(new BooleanValue(result.getString(35).equals("S")));
						String date = result.getString(36);
						if(date != null)
							row.add(new CalendarDate(date.substring(0, 10)));
						else row.add(new CalendarDate(false));
						row.add(new TextValue(result.getString(37)));
						row.add(new BooleanValue(result.getString(38).equals("S")));
						row.add(new TextValue(result.getString(39)));
						// The last column gets the source id as text.
						row.add(new TextValue(String.valueOf(oid)));

						values3.add(new Vector());
						((Vector) values3.lastElement()).add(new LongValue(oid));
						((Vector) values3.lastElement()).add(new LongValue(result.getLong(40)+1));

						// Agrega el nuevo registro al vector
						values.add(row);
						// A supplier link is only written when the supplier value is not empty.
						// row2 shares the same Value objects as row.
						if(!((Value) row2.lastElement()).isEmpty())
							values2.add(row2);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						Articles.getInstance(), columns, values, false
					);
					// An empty page of supplier links is not sent to the insert.
					if(!values2.isEmpty()) {
						DatabaseSession.getInstance().queryAll(
							ArticleSupplierTable.getInstance(), columns2, values2, false
						);
					}
					DatabaseSession.getInstance().queryAll(
						ArticulosEtiquetas.getInstance(), columns3, values3, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	static void loadCompositions() {
		try {
			progress.setMessage(Messages.get("composiciones"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la tabla de composiciones
			columns.add(Composition.getInstance().getPrimaryKey());	// Componente
			columns.add(Composition.getInstance().getField(0));
			columns.add(Composition.getInstance().getField(1));
			columns.add(Composition.getInstance().getField(3));

			// Cargar las composiciones
			ResultSet resultset = database.query("SELECT COUNT(*) FROM tbfct_escandallo_materia");
			if(resultset.next()) {
				int nvalues = resultset.getInt(1);
				resultset.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de composiciones
				int page = 0, page_size = 1000;
				long oid = 0;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();

					// Ejecuta la consulta para leer la tanda de composiciones
					ResultSet result = database.query(
						"SELECT p.OID_MATERIA, e.OID_ARTICULO, p.OID_ARTICULO, p.CONSUMO FROM tbfct_escandallo_materia AS p LEFT JOIN tbfct_escandallo AS e ON p.OID_ESCANDALLO = e.OID_ESCANDALLO WHERE p.OID_MATERIA > " + oid +
						" ORDER BY p.OID_MATERIA ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						oid = result.getLong(1);
						Vector row = new Vector();
						row.add(new LongValue(oid));
						row.add(new LongValue(result.getLong(2)));
						row.add(new LongValue(result.getLong(3)));
						row.add(FixedPointMath.parseMicros(result.getString(4), 6));

						// Agrega el nuevo registro al vector
						values.add(row);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						Composition.getInstance(), columns, values, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
