/*
 * Turns a supplier feed file into article rows for the catalog and stock rows for availability,
 * following a textual import definition read through AppContext.fetchValues. getFilter and
 * queryRows read that definition together with a repository location and FTP credentials, then
 * delegate to importPurchases and importItems. Those two download the file over FTP or HTTP, take
 * the first entry when the file is a zip, and parse it either as fixed-width lines (the "af"
 * format) or as delimited text through FileDialogs.parseCsv. createResult reads the same
 * definition only to decide which import options are enabled. All these paths share one definition
 * syntax: an optional "#", an optional "1" marking a header row, two format characters, then
 * comma-separated field commands.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.tables.AppContext;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FtpClient;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;

import java.awt.Point;
import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

//! Importador de artículos y stock desde archivos de proveedor.
/*!
        Lee archivos de ancho fijo o delimitados según la definición
        obtenida con AppContext.fetchValues.  */
public class PurchaseImporter extends CatalogHandler {
	
		/**
		 * Constructor. Invoca al constructor del padre.
		 * @param sistema_maestro La sesión de base de datos.
		 * @param tabla_extracta_taraeada El valor que se pasa al padre.
		 */
		public PurchaseImporter(DatabaseSession sistema_maestro, LongValue tabla_extracta_taraeada) {
			// Both arguments go straight to CatalogHandler, and this class declares no fields of
			// its own, so every import call reads its configuration again rather than caching it.
			super(sistema_maestro, tabla_extracta_taraeada);
		}

		/**
		 * Reads only the definition value, the same one that getFilter and queryRows read first,
		 * and hands its text to parseFlags. The result vector is read by position and its first
		 * element is cast to Value. An empty definition yields a freshly constructed ImportOptions
		 * with nothing switched on.
		 */
		@Override
		//! Obtiene las opciones de importación según la definición.
		/*!
				\return Las opciones de importación.  */
		public ImportOptions createResult() {
			//obtener definición
			Vector<FilterCondition> parts = new Vector<>();
			parts.add(new FilterCondition(FeedContext.getColumn(23)));
			// The result is read by position, in the same order the conditions were added to
			// parts.
			Vector values = AppContext.fetchValues(FeedContext, parts, FeedRepository);
			return parseFlags(((Value)values.elementAt(0)).asText());
		}
	
		//! Parsea los flags.
		/*!
				\param formatos_con_perfil Los flags.
				\return Las opciones de importación.  */
		protected ImportOptions parseFlags(String formatos_con_perfil) {
			// Both options keep whatever a new ImportOptions holds unless the definition names an
			// rpro field.
			ImportOptions resultado = new ImportOptions();
			if (formatos_con_perfil.length() > 0) {
				boolean al = false, aplicar_stock = false;
				//ver si viene # o no
				if (formatos_con_perfil.startsWith("#")) {
					// A leading "#" turns stock updating on even when no stoc field exists. It
					// still only takes effect if rpro is present.
					aplicar_stock = true;
					formatos_con_perfil = formatos_con_perfil.substring(1);
				}
				//viene num cab
				if (formatos_con_perfil.startsWith("1"))
					formatos_con_perfil = formatos_con_perfil.substring(1);
				if (formatos_con_perfil.startsWith("af"))
					al = true;
				// The two format characters are dropped whatever they are. If fewer than two
				// characters remain after the prefixes, substring throws
				// StringIndexOutOfBoundsException, which this method does not catch.
				formatos_con_perfil = formatos_con_perfil.substring(2);
				String []definicion_campos = formatos_con_perfil.split(",");
				//
				boolean usar_profile = false;
				// In fixed-width mode only the text after the first "-" of each field is checked,
				// while in delimited mode the whole entry is the command. A command must equal
				// "stoc" or "rpro" exactly, so combined commands such as "rpro&stoc" and literals
				// such as "rpro=X" set neither flag here.
				for (String campo: definicion_campos) {
					String comando = "";
					if (al) {
						String []partes = campo.split("-");
						if (partes.length > 1)
							comando = partes[1];
					} else {
						comando = campo;
					}
					switch (comando) {
						case "stoc":
							aplicar_stock = true;
							break;
						case "rpro":
							usar_profile = true;
							break;
					}
				}
				// Example: "#1af10-rpro,5-prec" strips "#" (stock on), then "1" and "af", finds
				// rpro, and sets both options. ";|rpro,stoc" also sets both. "af10-stoc" sets
				// neither, because rpro is absent.
				if (usar_profile) {
					resultado.canImportCatalog = true;
					if (aplicar_stock)
						resultado.canUpdateAvailability = true;
				}
			}
			return resultado;
		}

		/**
		 * Reads four values by position (definition, repository location, FTP user, FTP password)
		 * and passes them to importPurchases. A blank or whitespace-only user becomes "anonymous",
		 * while the password is passed exactly as read. Returns null when the definition is empty.
		 */
		@Override
		//! Importa los artículos del repositorio configurado.
		/*!
				\return El lote de artículos importados.  */
		public ImportBatch getFilter() {
			//obtener repositorio
			Vector<FilterCondition> parts = new Vector<>();
			parts.add(new FilterCondition(FeedContext.getColumn(23)));
			parts.add(new FilterCondition(FeedContext.getColumn(14)));
			parts.add(new FilterCondition(FeedContext.getColumn(17)));
			parts.add(new FilterCondition(FeedContext.getColumn(18)));
			Vector values = AppContext.fetchValues(FeedContext, parts, FeedRepository);
			String definicion_compras = ((Value)values.elementAt(0)).asText();
			String repositorio = ((Value)values.elementAt(1)).asText();
			String ftp_username = ((Value)values.elementAt(2)).asText();
			if (ftp_username.trim().isEmpty())
				ftp_username = "anonymous";
			String ftp_password = ((Value)values.elementAt(3)).asText();
			// Whatever importPurchases returns, null included, goes straight back to the caller.
			return importPurchases(repositorio, definicion_compras, ftp_username, ftp_password);
		}

		//! Importa las compras.
		/*!
				\param repositorio El repositorio.
				\param importPurchasesDef_importar_compras Definición de importación de compras.
				\return El lote de artículos importados, o null si no hay definición.  */
		public ImportBatch importPurchases(String repositorio, String importPurchasesDef_importar_compras) {
			// Passes empty strings as FTP credentials. Unlike getFilter, it does not substitute
			// "anonymous" for the empty user.
			return importPurchases(repositorio, importPurchasesDef_importar_compras, "", "");
		}
		
		//! Importa las compras.
		/*!
				\param repositorio El repositorio.
				\param importPurchasesDef_importar_compras Definición de importación de compras.
				\param ftp_username Usuario para ftp.
				\param ftp_password Contraseña para ftp.
				\return El lote de artículos importados, o null si no hay definición.  */
		public ImportBatch importPurchases(String repositorio, String importPurchasesDef_importar_compras, String ftp_username, String ftp_password) {
			//solo tomamos el primer producto si hay repetidos
			HashSet<String> articulos_ya_llenados = new HashSet<>();
			//obtener decimales fijos para precios+
			int precio_decimales = (int)AppContext.settings.find("decimales_precios_compras").getValue();
			// The decimal counts are looked up in AppContext.settings before the definition is
			// checked, so they are read even when the method then returns null. Each value is cast
			// to int and later given to FixedPointMath as the number of decimals for VAT, prices,
			// weight or lengths.
			int porcentaje_iva_decimales = (int)AppContext.settings.find("decimales_porcentaje_iva").getValue();
			int peso_decimales = (int)AppContext.settings.find("peso_articulos_decimales").getValue();
			int longitud_decimales = (int)AppContext.settings.find("longitud_articulos_decimales").getValue();
			//
			if (importPurchasesDef_importar_compras.length() > 0) {
				// al selects the fixed-width branch. A leading "#" is removed and has no other
				// effect in this method. The "1" prefix sets fila_desde, and both row loops then
				// start at index 1, so the first line or CSV row is skipped.
				boolean al = false;
				int fila_desde = 0;
				//viene red flag?
				if (importPurchasesDef_importar_compras.startsWith("#"))
					importPurchasesDef_importar_compras = importPurchasesDef_importar_compras.substring(1);
				//viene num cab
				if (importPurchasesDef_importar_compras.startsWith("1")) {
					importPurchasesDef_importar_compras = importPurchasesDef_importar_compras.substring(1);
					fila_desde = 1;
				}
				//
				if (importPurchasesDef_importar_compras.startsWith("af"))
					al = true;
				// The two characters after the optional "#" and "1" are always removed. "af"
				// selects the fixed-width format; any other pair gives the delimited format's
				// field and text delimiters.
				String delimitadores = importPurchasesDef_importar_compras.substring(0, 2);
				// From here on the definition holds only the comma-separated field list. Example:
				// "1;|rpro,desc0,prec" gives fila_desde 1, delimitadores ";|" and the fields
				// "rpro,desc0,prec".
				importPurchasesDef_importar_compras = importPurchasesDef_importar_compras.substring(2);
				File arch;
				// The text stays empty if the download or the read fails. Parsing then goes ahead
				// on that empty text instead of stopping.
				String texto_archivo = "";
				// A location starting with "ftp" goes to FtpClient, and anything else goes to
				// HttpConnector. The name of the returned File decides whether it is treated as a
				// zip.
				try {
					//ver si es ftp o http
					if (repositorio.startsWith("ftp"))
						arch = FtpClient.downloadFromUrl(repositorio, ftp_username, ftp_password);
					else
						arch = HttpConnector.downloadFile(repositorio);
					//ver si es zip o no
					if (arch.getName().endsWith(".zip")) {
						//abrir zip
						ZipInputStream zip_inp = FileDialogs.openZipReader(arch);
						//ubicarse en primera entrada
						LocalFileHeader zip_ent = zip_inp.getNextEntry();
						// Only the first zip entry is read. An archive with no entries leaves the
						// text empty.
						if (zip_ent != null) {
							//obtener texto entrada
							Scanner s = new Scanner(zip_inp);
							try {
								// The "\\A" delimiter matches only at the start of input, so
								// next() returns the whole entry as one token. An empty entry
								// makes next() throw NoSuchElementException, which is caught by
								// the outer catch.
								texto_archivo = s.useDelimiter("\\A").next();
							} finally {
								//cerrar scanner
								s.close();
							}
						}
						// Reached whether or not an entry was found, since the Scanner exists only
						// in the branch that found one.
						zip_inp.close();
					} else {
						texto_archivo = FileDialogs.readTextDefault(arch);
					}
				} catch (Exception e) {
					// Failures are only printed. Execution continues with whatever text had been
					// read so far.
					e.printStackTrace();
				}
				//
				String []definicion_campos = importPurchasesDef_importar_compras.split(",");
				if (al) {
					// Ten slots, desc0 to desc9, all null until defined. The description is later
					// assembled in slot order, not in the order the fields appear in the
					// definition.
					Vector<Point> desc = new Vector<Point>();
					for (int i = 0; i < 10; ++i)
						desc.add(null);
					// Each Point holds a fixed-width field as x = start offset and y = exclusive
					// end offset within the line. For a literal, x is instead its negative key in
					// comandos_literales. null means the field was not defined. Only imag collects
					// several fields; any other command that repeats keeps its last definition.
					Point rpro_al = null, rfab_al = null, ref2_al = null, rean_al = null;
					Point piva_al = null;
					Vector<Point> imag_al = new Vector<Point>();
					Point prec_al = null;
					Point marc_al = null, mode_al = null, enva_al = null, fami_al = null, peso_al = null, alto_al = null;
					Point fren_al = null, fond_al = null, diam_al = null, dia2_al = null, acot_al = null, peco_al = null, colo_al = null;
					//guardar alineamiento
					int offset = 0;
					HashMap<Integer,String> comandos_literales = new HashMap<Integer,String>();
					//los comandos literales usan claves negativas desde -2
					int num_comando_comando_literal = -2;
					for (String campo: definicion_campos) {
						int inicio_campo = offset;
						//
						String []campos_comando = campo.split("-");
						// Entries without a "-" are ignored entirely and do not move offset.
						if (campos_comando.length > 1) {
							try {
								String comando = "";
								// A width that is not an integer, or a literal with nothing after
								// "=" (whose split then has one element), throws inside this try.
								// The catch abandons the rest of that field's commands and leaves
								// offset unchanged, which shifts every later field left.
								int ancho_campo = Integer.parseInt(campos_comando[0]);
								int comando_offset = 1;
								// Because the definition is split on ",", each field on "-" and
								// the commands on "&", literal text cannot contain these
								// characters. Anything after a second "-" is dropped.
								String []comandos = campos_comando[comando_offset].split("&");
								for (String c: comandos) {
									// Every command in one field shares the same start and width,
									// so "10-rpro&rfab" reads the same ten characters into both
									// the code and the manufacturer reference.
									int num_comando = inicio_campo;
									if (c.contains("=")) {
										String []comando_literal = c.split("=");
										comando = comando_literal[0];
										num_comando = num_comando_comando_literal;
										num_comando_comando_literal--;
										comandos_literales.put(num_comando, comando_literal[1]);
									} else {
										comando = c;
									}
									//
									if (comando.startsWith("desc")) {
										int num_de_desc = 0;
										try {
											// The single character after "desc" chooses the slot,
											// so "desc12" goes to slot 1. "desc" alone or a
											// non-digit falls back to slot 0 through the empty
											// catch. A single digit always falls within the ten
											// slots.
											num_de_desc = Integer.parseInt(comando.substring(4, 5));
										} catch (Exception e) {}
										desc.setElementAt(new Point(num_comando, num_comando + ancho_campo), num_de_desc);
									} else {
										switch (comando) {
											case "rpro":
												// Example: the fields
												// "5-rpro,20-desc0&marc=ACME,8-prec" give rpro
												// (0,5), desc0 (5,25), marc (-2,18) with "ACME"
												// stored under key -2, and prec (25,33).
												rpro_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "rfab":
												rfab_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "ref2":
												ref2_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "rean":
												rean_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "piva":
												piva_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "imag":
												imag_al.add(new Point(num_comando, num_comando + ancho_campo));
												break;
											case "prec":
												prec_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "marc":
												marc_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "mode":
												mode_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "enva":
												enva_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "fami":
												fami_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "peso":
												peso_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "alto":
												alto_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "fren":
												fren_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "fond":
												fond_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "diam":
												diam_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "dia2":
												dia2_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "acot":
												acot_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "peco":
												peco_al = new Point(num_comando, num_comando + ancho_campo);
												break;
											case "colo":
												colo_al = new Point(num_comando, num_comando + ancho_campo);
												break;
										}
									}
								}
								offset += ancho_campo;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					//obtener filas desde texto archivo, separadas por \n
					String []lineas = texto_archivo.replace("\r", "").split("\n");
					//parsear
					ImportBatch resultado = new ImportBatch();
					int cantidad_filas = lineas.length;
					//controlar filas desde
					for (int i = (fila_desde > 0 ? 1 : 0); i < cantidad_filas; ++i) {
						String f = lineas[i];
						try {
							ArticleRow la = new ArticleRow(AppContext);
							//obtener columnas
							if (rpro_al != null && rpro_al.x > -1 && f.length() > rpro_al.y) {
								la.code = new TextValue(f.substring(rpro_al.x, rpro_al.y).trim());
							} else if (rpro_al != null && rpro_al.x < -1) { //comando literal
								la.code = new TextValue(comandos_literales.get(rpro_al.x));
							}
							//ver si el producto ya fue importado, seguir de largo si es asi
							if (!articulos_ya_llenados.contains(la.code.asText())) {
								articulos_ya_llenados.add(la.code.asText());
								//
								StringBuilder cadena_desc = new StringBuilder();
								// Defined slots are joined in slot order, with one space after
								// each piece, and the result is trimmed. Example: desc0 read as "
								// Bolt " and desc1 as literal "M8" give "Bolt M8".
								for (Point p_desc: desc) {
									if (p_desc != null && p_desc.x > -1 && f.length() > p_desc.y) {
										cadena_desc.append(f.substring(p_desc.x, p_desc.y).trim());
										cadena_desc.append(" ");
									} else if (p_desc != null && p_desc.x < -1) { //comando literal
										cadena_desc.append(comandos_literales.get(p_desc.x).trim());
										cadena_desc.append(" ");
									}
								}
								la.description = new TextValue(cadena_desc.toString().trim());
								if (rfab_al != null && rfab_al.x > -1 && f.length() > rfab_al.y) {
									la.manufacturerRef = new TextValue(f.substring(rfab_al.x, rfab_al.y).trim());
								} else if (rfab_al != null && rfab_al.x < -1) { //comando literal
									la.manufacturerRef = new TextValue(comandos_literales.get(rfab_al.x));
								}
								if (ref2_al != null && ref2_al.x > -1 && f.length() > ref2_al.y) {
									la.secondRef = new TextValue(f.substring(ref2_al.x, ref2_al.y).trim());
								} else if (ref2_al != null && ref2_al.x < -1) { //comando literal
									la.secondRef = new TextValue(comandos_literales.get(ref2_al.x));
								}
								if (rean_al != null && rean_al.x > -1 && f.length() > rean_al.y) {
									la.barcode = new TextValue(f.substring(rean_al.x, rean_al.y).trim());
								} else if (rean_al != null && rean_al.x < -1) { //comando literal
									la.barcode = new TextValue(comandos_literales.get(rean_al.x));
								}
								if (piva_al != null && piva_al.x > -1 && f.length() > piva_al.y) {
									// VAT goes through parseCents, while prices, weight and
									// dimensions go through parseMicros. Each gets the decimal
									// count read from settings, and the raw substring is passed
									// untrimmed.
									la.vatRate = FixedPointMath.parseCents(f.substring(piva_al.x, piva_al.y), porcentaje_iva_decimales);
								} else if (piva_al != null && piva_al.x < -1) { //comando literal
									la.vatRate = FixedPointMath.parseCents(comandos_literales.get(piva_al.x), porcentaje_iva_decimales);
								}
								for (Point p_img_al: imag_al) {
									// Column images are added only when non-blank after trimming,
									// while literal images are always added. Several imag fields
									// add several images in definition order.
									if (p_img_al.x > -1 && f.length() > p_img_al.y && !f.substring(p_img_al.x, p_img_al.y).trim().isEmpty()) {
										la.images.add(new TextValue(f.substring(p_img_al.x, p_img_al.y).trim()));
									} else if (p_img_al.x < -1) { //comando literal
										la.images.add(new TextValue(comandos_literales.get(p_img_al.x)));
									}
								}
								if (prec_al != null && prec_al.x > -1 && f.length() > prec_al.y) {
									la.purchasePrice = FixedPointMath.parseMicros(f.substring(prec_al.x, prec_al.y), precio_decimales);
								} else if (prec_al != null && prec_al.x < -1) { //comando literal
									la.purchasePrice = FixedPointMath.parseMicros(comandos_literales.get(prec_al.x), precio_decimales);
								}
								if (marc_al != null && marc_al.x > -1 && f.length() > marc_al.y) {
									// Brand, model, packaging and family keep their padding
									// because they are not trimmed. References, barcode,
									// annotation and color are trimmed. Literal values are used as
									// written in all cases.
									la.brand = new TextValue(f.substring(marc_al.x, marc_al.y));
								} else if (marc_al != null && marc_al.x < -1) { //comando literal
									la.brand = new TextValue(comandos_literales.get(marc_al.x));
								}
								if (mode_al != null && mode_al.x > -1 && f.length() > mode_al.y) {
									la.model = new TextValue(f.substring(mode_al.x, mode_al.y));
								} else if (mode_al != null && mode_al.x < -1) { //comando literal
									la.model = new TextValue(comandos_literales.get(mode_al.x));
								}
								if (enva_al != null && enva_al.x > -1 && f.length() > enva_al.y) {
									la.packaging = new TextValue(f.substring(enva_al.x, enva_al.y));
								} else if (enva_al != null && enva_al.x < -1) { //comando literal
									la.packaging = new TextValue(comandos_literales.get(enva_al.x));
								}
								if (fami_al != null && fami_al.x > -1 && f.length() > fami_al.y) {
									la.family = new TextValue(f.substring(fami_al.x, fami_al.y));
								} else if (fami_al != null && fami_al.x < -1) { //comando literal
									la.family = new TextValue(comandos_literales.get(fami_al.x));
								}
								if (peso_al != null && peso_al.x > -1 && f.length() > peso_al.y) {
									// Weight has its own decimal setting, while height, front,
									// depth and both diameters share the length setting.
									la.weight = FixedPointMath.parseMicros(f.substring(peso_al.x, peso_al.y), peso_decimales);
								} else if (peso_al != null && peso_al.x < -1) { //comando literal
									la.weight = FixedPointMath.parseMicros(comandos_literales.get(peso_al.x), peso_decimales);
								}
								if (alto_al != null && alto_al.x > -1 && f.length() > alto_al.y) {
									la.height = FixedPointMath.parseMicros(f.substring(alto_al.x, alto_al.y), longitud_decimales);
								} else if (alto_al != null && alto_al.x < -1) { //comando literal
									la.height = FixedPointMath.parseMicros(comandos_literales.get(alto_al.x), longitud_decimales);
								}
								if (fren_al != null && fren_al.x > -1 && f.length() > fren_al.y) {
									la.front = FixedPointMath.parseMicros(f.substring(fren_al.x, fren_al.y), longitud_decimales);
								} else if (fren_al != null && fren_al.x < -1) { //comando literal
									la.front = FixedPointMath.parseMicros(comandos_literales.get(fren_al.x), longitud_decimales);
								}
								if (fond_al != null && fond_al.x > -1 && f.length() > fond_al.y) {
									la.depth = FixedPointMath.parseMicros(f.substring(fond_al.x, fond_al.y), longitud_decimales);
								} else if (fond_al != null && fond_al.x < -1) { //comando literal
									la.depth = FixedPointMath.parseMicros(comandos_literales.get(fond_al.x), longitud_decimales);
								}
								if (diam_al != null && diam_al.x > -1 && f.length() > diam_al.y) {
									la.diameter = FixedPointMath.parseMicros(f.substring(diam_al.x, diam_al.y), longitud_decimales);
								} else if (diam_al != null && diam_al.x < -1) { //comando literal
									la.diameter = FixedPointMath.parseMicros(comandos_literales.get(diam_al.x), longitud_decimales);
								}
								if (dia2_al != null && dia2_al.x > -1 && f.length() > dia2_al.y) {
									la.diameter2 = FixedPointMath.parseMicros(f.substring(dia2_al.x, dia2_al.y), longitud_decimales);
								} else if (dia2_al != null && dia2_al.x < -1) { //comando literal
									la.diameter2 = FixedPointMath.parseMicros(comandos_literales.get(dia2_al.x), longitud_decimales);
								}
								if (acot_al != null && acot_al.x > -1 && f.length() > acot_al.y) {
									la.annotation = new TextValue(f.substring(acot_al.x, acot_al.y).trim());
								} else if (acot_al != null && acot_al.x < -1) { //comando literal
									la.annotation = new TextValue(comandos_literales.get(acot_al.x));
								}
								if (peco_al != null && peco_al.x > -1 && f.length() > peco_al.y) {
									// The cost price uses the same decimal count as the purchase
									// price.
									la.costPrice = FixedPointMath.parseMicros(f.substring(peco_al.x, peco_al.y), precio_decimales);
								} else if (peco_al != null && peco_al.x < -1) { //comando literal
									la.costPrice = FixedPointMath.parseMicros(comandos_literales.get(peco_al.x), precio_decimales);
								}
								if (colo_al != null && colo_al.x > -1 && f.length() > colo_al.y) {
									la.color = new TextValue(f.substring(colo_al.x, colo_al.y).trim());
								} else if (colo_al != null && colo_al.x < -1) { //comando literal
									la.color = new TextValue(comandos_literales.get(colo_al.x));
								}
								//
								resultado.articles.add(la);
							}
						} catch (Exception e) {
							// An exception while building a row is printed and that row is
							// dropped. The loop carries on with the next line.
							e.printStackTrace();
						}
					}
					// Returned even when every row failed or the download failed, so a missing
					// file and an empty feed both give an empty batch.
					return resultado;
				} else {
					// In the delimited format, the two format characters are the field delimiter
					// and the text delimiter for parseCsv.
					char delimitador_campos = delimitadores.charAt(0);
					char delimitador_textos = delimitadores.charAt(1);
					//
					Vector<Integer> desc = new Vector<Integer>();
					for (int i = 0; i < 10; ++i)
						desc.add(-1);
					int rpro_al = -1, rfab_al = -1, ref2_al = -1, rean_al = -1, piva_al = -1;
					Vector<Integer> imag_al = new Vector<Integer>();
					int prec_al = -1, marc_al = -1, mode_al = -1, enva_al = -1, fami_al = -1, peso_al = -1, alto_al = -1;
					int fren_al = -1, fond_al = -1, diam_al = -1, dia2_al = -1, acot_al = -1, peco_al = -1, colo_al = -1;
					//guardar alineamiento
					int col = 0;
					HashMap<Integer,String> comandos_literales = new HashMap<Integer,String>();
					//los comandos literales usan claves negativas desde -2
					int num_comando_comando_literal = -2;
					// col counts definition entries, so the nth comma-separated entry maps to
					// column n of each parsed row even when it is empty, unrecognized or only
					// literals. Example: ";|rpro,,desc0&marc=ACME,prec" maps rpro to 0, leaves
					// column 1 unused, maps desc0 to 2 with marc stored under -2, and maps prec to
					// 3.
					for (String campo: definicion_campos) {
						//
						String comando_literal = "";
						String []campos_comando = campo.split("&");
						for (String c: campos_comando) {
							int num_comando = col;
							if (c.contains("=")) {
								// A literal with nothing after "=" throws
								// ArrayIndexOutOfBoundsException. This loop has no catch, so the
								// exception leaves importPurchases.
								String []comando_literal_partes = c.split("=");
								comando_literal = comando_literal_partes[0];
								num_comando = num_comando_comando_literal;
								num_comando_comando_literal--;
								comandos_literales.put(num_comando, comando_literal_partes[1]);
							} else {
								comando_literal = c;
							}
							//
							if (comando_literal.startsWith("desc")) {
								int num_de_desc = 0;
								try {
									// Same slot rule as the fixed-width branch: one digit after
									// "desc", otherwise slot 0.
									num_de_desc = Integer.parseInt(comando_literal.substring(4, 5));
								} catch (Exception e) {}
								desc.setElementAt(num_comando, num_de_desc);
							} else {
								switch (comando_literal) {
									case "rpro":
										rpro_al = num_comando;
										break;
									case "rfab":
										rfab_al = num_comando;
										break;
									case "ref2":
										ref2_al = num_comando;
										break;
									case "rean":
										rean_al = num_comando;
										break;
									case "piva":
										piva_al = num_comando;
										break;
									case "imag":
										imag_al.add(num_comando);
										break;
									case "prec":
										prec_al = num_comando;
										break;
									case "marc":
										marc_al = num_comando;
										break;
									case "mode":
										mode_al = num_comando;
										break;
									case "enva":
										enva_al = num_comando;
										break;
									case "fami":
										fami_al = num_comando;
										break;
									case "peso":
										peso_al = num_comando;
										break;
									case "alto":
										alto_al = num_comando;
										break;
									case "fren":
										fren_al = num_comando;
										break;
									case "fond":
										fond_al = num_comando;
										break;
									case "diam":
										diam_al = num_comando;
										break;
									case "dia2":
										dia2_al = num_comando;
										break;
									case "acot":
										acot_al = num_comando;
										break;
									case "peco":
										peco_al = num_comando;
										break;
									case "colo":
										colo_al = num_comando;
										break;
								}
							}
						}
						++col;
					}
					//obtener filas parseadas
					Vector<Vector<Value>> filas = FileDialogs.parseCsv(new StringReader(texto_archivo), delimitador_campos, delimitador_textos);
					//parsear
					ImportBatch resultado = new ImportBatch();
					int cantidad_filas = filas.size();
					//controlar filas desde
					for (int i = (fila_desde > 0 ? 1 : 0); i < cantidad_filas; ++i) {
						Vector<Value> f = filas.get(i);
						try {
							ArticleRow la = new ArticleRow(AppContext);
							//obtener columnas
							if (rpro_al > -1 && rpro_al < f.size()) {
								// Unlike the fixed-width branch, the code is not trimmed, so codes
								// that differ only in surrounding spaces count as different for
								// deduplication.
								la.code = new TextValue(f.elementAt(rpro_al).asText());
							} else if (rpro_al < -1) { //comando literal
								la.code = new TextValue(comandos_literales.get(rpro_al));
							}
							//ver si el producto ya fue importado, seguir de largo si es asi
							if (!articulos_ya_llenados.contains(la.code.asText())) {
								articulos_ya_llenados.add(la.code.asText());
								//
								StringBuilder cadena_desc = new StringBuilder();
								for (int p_desc: desc) {
									if (p_desc > -1 && p_desc < f.size()) {
										cadena_desc.append(f.elementAt(p_desc).asText().trim());
										cadena_desc.append(" ");
									} else if (p_desc < -1) { //comando literal
										// A literal piece is appended untrimmed and with no
										// trailing space, so it runs into the next piece. Example:
										// literal "AB" in slot 0 and column text "Bolt" in slot 1
										// give "ABBolt".
										cadena_desc.append(comandos_literales.get(p_desc));
									}
								}
								la.description = new TextValue(cadena_desc.toString().trim());
								if (rfab_al > -1 && rfab_al < f.size()) {
									la.manufacturerRef = new TextValue(f.get(rfab_al).asText());
								} else if (rfab_al < -1) { //comando literal
									la.manufacturerRef = new TextValue(comandos_literales.get(rfab_al));
								}
								if (ref2_al > -1 && ref2_al < f.size()) {
									la.secondRef = new TextValue(f.get(ref2_al).asText());
								} else if (ref2_al < -1) { //comando literal
									la.secondRef = new TextValue(comandos_literales.get(ref2_al));
								}
								if (rean_al > -1 && rean_al < f.size()) {
									la.barcode = new TextValue(f.get(rean_al).asText());
								} else if (rean_al < -1) { //comando literal
									la.barcode = new TextValue(comandos_literales.get(rean_al));
								}
								if (piva_al > -1 && piva_al < f.size()) {
									// As in the fixed-width branch, VAT uses parseCents and the
									// VAT decimal count, while every other numeric field uses
									// parseMicros.
									la.vatRate = FixedPointMath.parseCents(f.get(piva_al).asText(), porcentaje_iva_decimales);
								} else if (piva_al < -1) { //comando literal
									la.vatRate = FixedPointMath.parseCents(comandos_literales.get(piva_al), porcentaje_iva_decimales);
								}
								for (int p_img_al: imag_al) {
									if (p_img_al > -1 && p_img_al < f.size()) {
										// A column image is skipped when its Value reports
										// isEmptyValue. Literal images are always added.
										if (!f.elementAt(p_img_al).isEmptyValue())
											la.images.add(new TextValue(f.elementAt(p_img_al).asText()));
									} else if (p_img_al < -1) { //comando literal
										la.images.add(new TextValue(comandos_literales.get(p_img_al)));
									}
								}
								if (prec_al > -1 && prec_al < f.size()) {
									la.purchasePrice = FixedPointMath.parseMicros(f.get(prec_al).asText(), precio_decimales);
								} else if (prec_al < -1) { //comando literal
									la.purchasePrice = FixedPointMath.parseMicros(comandos_literales.get(prec_al), precio_decimales);
								}
								if (marc_al > -1 && marc_al < f.size()) {
									la.brand = new TextValue(f.get(marc_al).asText());
								} else if (marc_al < -1) { //comando literal
									la.brand = new TextValue(comandos_literales.get(marc_al));
								}
								if (mode_al > -1 && mode_al < f.size()) {
									la.model = new TextValue(f.get(mode_al).asText());
								} else if (mode_al < -1) { //comando literal
									la.model = new TextValue(comandos_literales.get(mode_al));
								}
								if (enva_al > -1 && enva_al < f.size()) {
									la.packaging = new TextValue(f.get(enva_al).asText());
								} else if (enva_al < -1) { //comando literal
									la.packaging = new TextValue(comandos_literales.get(enva_al));
								}
								if (fami_al > -1 && fami_al < f.size()) {
									la.family = new TextValue(f.get(fami_al).asText());
								} else if (fami_al < -1) { //comando literal
									la.family = new TextValue(comandos_literales.get(fami_al));
								}
								if (peso_al > -1 && peso_al < f.size()) {
									la.weight = FixedPointMath.parseMicros(f.get(peso_al).asText(), peso_decimales);
								} else if (peso_al < -1) { //comando literal
									la.weight = FixedPointMath.parseMicros(comandos_literales.get(peso_al), peso_decimales);
								}
								if (alto_al > -1 && alto_al < f.size()) {
									la.height = FixedPointMath.parseMicros(f.get(alto_al).asText(), longitud_decimales);
								} else if (alto_al < -1) { //comando literal
									la.height = FixedPointMath.parseMicros(comandos_literales.get(alto_al), longitud_decimales);
								}
								if (fren_al > -1 && fren_al < f.size()) {
									la.front = FixedPointMath.parseMicros(f.get(fren_al).asText(), longitud_decimales);
								} else if (fren_al < -1) { //comando literal
									la.front = FixedPointMath.parseMicros(comandos_literales.get(fren_al), longitud_decimales);
								}
								if (fond_al > -1 && fond_al < f.size()) {
									la.depth = FixedPointMath.parseMicros(f.get(fond_al).asText(), longitud_decimales);
								} else if (fond_al < -1) { //comando literal
									la.depth = FixedPointMath.parseMicros(comandos_literales.get(fond_al), longitud_decimales);
								}
								if (diam_al > -1 && diam_al < f.size()) {
									la.diameter = FixedPointMath.parseMicros(f.get(diam_al).asText(), longitud_decimales);
								} else if (diam_al < -1) { //comando literal
									la.diameter = FixedPointMath.parseMicros(comandos_literales.get(diam_al), longitud_decimales);
								}
								if (dia2_al > -1 && dia2_al < f.size()) {
									la.diameter2 = FixedPointMath.parseMicros(f.get(dia2_al).asText(), longitud_decimales);
								} else if (dia2_al < -1) { //comando literal
									la.diameter2 = FixedPointMath.parseMicros(comandos_literales.get(dia2_al), longitud_decimales);
								}
								if (acot_al > -1 && acot_al < f.size()) {
									la.annotation = new TextValue(f.get(acot_al).asText());
								} else if (acot_al < -1) { //comando literal
									la.annotation = new TextValue(comandos_literales.get(acot_al));
								}
								if (peco_al > -1 && peco_al < f.size()) {
									la.costPrice = FixedPointMath.parseMicros(f.get(peco_al).asText(), precio_decimales);
								} else if (peco_al < -1) { //comando literal
									la.costPrice = FixedPointMath.parseMicros(comandos_literales.get(peco_al), precio_decimales);
								}
								if (colo_al > -1 && colo_al < f.size()) {
									la.color = new TextValue(f.get(colo_al).asText());
								} else if (colo_al < -1) { //comando literal
									la.color = new TextValue(comandos_literales.get(colo_al));
								}
								//
								resultado.articles.add(la);
							}
						} catch (Exception e) {
							// Same per-row rule as the fixed-width branch: the failing row is
							// printed and skipped, with its code already recorded.
							e.printStackTrace();
						}
					}
					return resultado;
				}
			}
			// null is returned only for an empty definition. Callers have to tell this apart from
			// an empty batch, which means the definition was present.
			return null;
		}

		/**
		 * Reads the same four values as getFilter, substitutes "anonymous" for a blank user in the
		 * same way, and forwards everything with servidores_id to importItems. The elements of
		 * servidores_id are later cast to String.
		 */
		@Override
		//! Importa las filas de stock del repositorio configurado.
		/*!
				\param servidores_id Los códigos a importar, o null para importar todos.
				\return Las filas de stock importadas.  */
		public Vector queryRows(Vector servidores_id) {
			//obtener repositorio
			Vector<FilterCondition> parts = new Vector<>();
			parts.add(new FilterCondition(FeedContext.getColumn(23)));
			parts.add(new FilterCondition(FeedContext.getColumn(14)));
			parts.add(new FilterCondition(FeedContext.getColumn(17)));
			parts.add(new FilterCondition(FeedContext.getColumn(18)));
			Vector values = AppContext.fetchValues(FeedContext, parts, FeedRepository);
			String definicion_compras = ((Value)values.elementAt(0)).asText();
			String repositorio = ((Value)values.elementAt(1)).asText();
			String ftp_username = ((Value)values.elementAt(2)).asText();
			if (ftp_username.trim().isEmpty())
				ftp_username = "anonymous";
			String ftp_password = ((Value)values.elementAt(3)).asText();
			return importItems(repositorio, definicion_compras, servidores_id, ftp_username, ftp_password);
		}

		//! Importa los Items.
		/*!
				\param repositorio El repositorio.
				\param importItemsDef_importar_punto_venta Definición de importación de items.
				\param servidores_id Los códigos a importar, o null para importar todos.
				\return Las filas de stock importadas.  */
		public Vector importItems(String repositorio, String importItemsDef_importar_punto_venta, Vector servidores_id) {
			// Empty strings are passed as FTP credentials, without the "anonymous" substitution
			// that queryRows performs.
			return importItems(repositorio, importItemsDef_importar_punto_venta, servidores_id, "", "");
		}
		
		//! Importa los Items.
		/*!
				\param repositorio El repositorio.
				\param importItemsDef_importar_punto_venta Definición de importación de items.
				\param servidores_id Los códigos a importar, o null para importar todos.
				\param ftp_username Usuario para ftp.
				\param ftp_password Contraseña para ftp.
				\return Las filas de stock importadas.  */
		public Vector importItems(String repositorio, String importItemsDef_importar_punto_venta, Vector servidores_id, String ftp_username, String ftp_password) {
			// Fetched before the definition is checked. The same reference object is then assigned
			// to every ItemRow this call produces.
			ReferenceValue unidad_servidor = AppContext.fetchReference(FeedContext, FeedRepository);
			//obtener decimales fijos para cantidades
			int cantidad_decimales = (int)AppContext.settings.find("decimales_cantidades_compras").getValue();
			// Stock and reserved quantities use the quantity decimals, while the price uses the
			// purchase-price decimals, as importPurchases does.
			int precio_decimales = (int)AppContext.settings.find("decimales_precios_compras").getValue();
			//
			if (importItemsDef_importar_punto_venta.length() > 0) {
				// Prefix handling matches importPurchases: "#" is dropped and ignored, "1" skips
				// the first row, and the next two characters either select the fixed-width format
				// ("af") or give the two delimiters.
				boolean al = false;
				int fila_desde = 0;
				//viene red flag?
				if (importItemsDef_importar_punto_venta.startsWith("#"))
					importItemsDef_importar_punto_venta = importItemsDef_importar_punto_venta.substring(1);
				//viene num cab
				if (importItemsDef_importar_punto_venta.startsWith("1")) {
					importItemsDef_importar_punto_venta = importItemsDef_importar_punto_venta.substring(1);
					fila_desde = 1;
				}
				//
				if (importItemsDef_importar_punto_venta.startsWith("af"))
					al = true;
				String delimitadores = importItemsDef_importar_punto_venta.substring(0, 2);
				importItemsDef_importar_punto_venta = importItemsDef_importar_punto_venta.substring(2);
				File arch;
				String texto_archivo = "";
				// Download and zip handling repeat importPurchases. Any failure is printed and
				// leaves the text empty.
				try {
					//ver si es ftp o http
					if (repositorio.startsWith("ftp")) {
						arch = FtpClient.downloadFromUrl(repositorio, ftp_username, ftp_password);
					} else {
						arch = HttpConnector.downloadFile(repositorio);
					}
					//ver si es zip o no
					if (arch.getName().endsWith(".zip")) {
						//abrir zip
						ZipInputStream zip_inp = FileDialogs.openZipReader(arch);
						//ubicarse en primera entrada
						LocalFileHeader zip_ent = zip_inp.getNextEntry();
						if (zip_ent != null) {
							//obtener texto entrada
							Scanner s = new Scanner(zip_inp);
							try {
								texto_archivo = s.useDelimiter("\\A").next();
							} finally {
								//cerrar scanner
								s.close();
							}
						}
						zip_inp.close();
					} else {
						texto_archivo = FileDialogs.readTextDefault(arch);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//
				String []definicion_campos = importItemsDef_importar_punto_venta.split(",");
				if (al) {
					// Each field is kept as a start and end pair, with -1 meaning undefined. Only
					// rpro, stoc, sto2 and prec are recognized. Other commands, literals with "="
					// included, are ignored, but their width still moves offset.
					int rpro_al_desde = -1, rpro_al_hasta = -1;
					int stoc_al_desde = -1, stoc_al_hasta = -1;
					int sto2_al_desde = -1, sto2_al_hasta = -1;
					int prec_al_desde = -1, prec_al_hasta = -1;
					//guardar alineamiento
					int offset = 0;
					for (String campo: definicion_campos) {
						String []campos_comando = campo.split("-");
						if (campos_comando.length > 1) {
							try {
								// A non-integer width is caught, and that field adds nothing to
								// offset, which shifts later fields left.
								int ancho_campo = Integer.parseInt(campos_comando[0]);
								//separar comAndos si hay mas de uno
								String []comAndos = campos_comando[1].split("&");
								for (String comando: comAndos) {
									switch (comando) {
										case "rpro":
											// Example: "8-rpro,6-stoc&sto2,10-prec" gives rpro 0
											// to 8, stoc and sto2 both 8 to 14, and prec 14 to 24.
											rpro_al_desde = offset;
											rpro_al_hasta = offset + ancho_campo;
											break;
										case "stoc":
											stoc_al_desde	= offset;
											stoc_al_hasta = offset + ancho_campo;
											break;
										case "sto2":
											sto2_al_desde = offset;
											sto2_al_hasta = offset + ancho_campo;
											break;
										case "prec":
											prec_al_desde = offset;
											prec_al_hasta = offset + ancho_campo;
											break;
									}
								}
								offset += ancho_campo;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					try {
						String []lineas = texto_archivo.replace("\r", "").split("\n");
						Vector<ItemRow> resultado = new Vector<ItemRow>();
						int cantidad_filas = lineas.length;
						//controlar filas desde
						for (int i = (fila_desde > 0 ? 1 : 0); i < cantidad_filas; ++i) {
							String f = lineas[i];
							try {
								ItemRow li = new ItemRow();
								//obtener columnas
								if (rpro_al_desde > -1 && f.length() > rpro_al_hasta) {
									li.code = new TextValue(f.substring(rpro_al_desde, rpro_al_hasta));
									// When stoc is defined but the line is too short for it,
									// continue drops the whole row. When stoc is not defined, the
									// fixed default below is used instead.
									if (stoc_al_desde > -1) {
										if (f.length() > stoc_al_hasta) {
											li.stock = FixedPointMath.parseMicros(f.substring(stoc_al_desde, stoc_al_hasta), cantidad_decimales);
										} else {
											//cortar aquí
											continue;
										}
									} else {
										//dar por sentado 1 unidad en tipo de unidad servidor
										li.stock = FixedPointMath.fromMicros(1000000L, cantidad_decimales);
									}
									// sto2 follows the same rule as stoc, with a zero default when
									// it is undefined.
									if (sto2_al_desde > -1) {
										if (f.length() > sto2_al_hasta) {
											li.reserved = FixedPointMath.parseMicros(f.substring(sto2_al_desde, sto2_al_hasta), cantidad_decimales);
										} else {
											//cortar aquí
											continue;
										}
									} else {
										//dar por sentado 0 unidades en tipo de unidad servidor
										li.reserved = FixedPointMath.fromMicros(0L, cantidad_decimales);
									}
									// The price is optional. A short line or a missing prec field
									// leaves price as ItemRow initializes it, without dropping the
									// row.
									if (prec_al_desde > -1 && f.length() > prec_al_hasta)
										li.price = FixedPointMath.parseMicros(f.substring(prec_al_desde, prec_al_hasta), precio_decimales);
									li.reference = unidad_servidor;
									//ver si el código está entre los pedidos, ignorando ceros a la izquierda
									if (servidores_id != null) {
										for (Object next_servidor_id: servidores_id) {
											if (matchesCodeIgnoringZeros((String)next_servidor_id, li.code.asText().trim())) {
												resultado.add(li);
												break;
											}
										}
									} else { //agregar todos
										resultado.add(li);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// An exception outside the per-row try is printed, and the method falls
						// through to return an empty vector. Apart from exceptions that propagate,
						// this method always returns a vector, never null.
						return resultado;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					char delimitador_campos = delimitadores.charAt(0);
					char delimitador_textos = delimitadores.charAt(1);
					// Each comma-separated entry is one column index, counted by col whether or
					// not it names a recognized command. Only rpro, stoc, sto2 and prec are
					// recognized, and anything else, literals included, just occupies a column.
					int rpro_al = -1, stoc_al = -1, sto2_al = -1, prec_al = -1;
					//guardar alineamiento
					int col = 0;
					for (String campo: definicion_campos) {
						//separar comAndos si hay mas de uno
						String []comAndos = campo.split("&");
						for (String c: comAndos) {
							switch (c) {
								case "rpro":
									rpro_al = col;
									break;
								case "stoc":
									stoc_al = col;
									break;
								case "sto2":
									sto2_al = col;
									break;
								case "prec":
									prec_al = col;
									break;
							}
						}
						++col;
					}
					try {
						//obtener filas parseadas
						Vector<Vector<Value>> filas = FileDialogs.parseCsv(new StringReader(texto_archivo), delimitador_campos, delimitador_textos);
						Vector<ItemRow> resultado = new Vector<ItemRow>();
						int cantidad_filas = filas.size();
						//controlar filas desde
						for (int i = (fila_desde > 0 ? 1 : 0); i < cantidad_filas; ++i) {
							Vector<Value> f = filas.get(i);
							try {
								ItemRow li = new ItemRow();
								//obtener columnas
								if (rpro_al > -1 && rpro_al < f.size()) {
									li.code = new TextValue(f.elementAt(rpro_al).asText());
									if (stoc_al > -1) {
										if (stoc_al < f.size()) {
											li.stock = FixedPointMath.parseMicros(f.get(stoc_al).asText(), cantidad_decimales);
										} else {
											continue;
										}
									} else {
										//dar por sentado 1 unidad en tipo de unidad servidor
										li.stock = FixedPointMath.fromMicros(1000000L, cantidad_decimales);
									}
									if (sto2_al > -1) {
										if (sto2_al < f.size()) {
											li.reserved = FixedPointMath.parseMicros(f.get(sto2_al).asText(), cantidad_decimales);
										} else {
											continue;
										}
									} else {
										//dar por sentado 0 unidades en tipo de unidad servidor
										li.reserved = FixedPointMath.fromMicros(0L, cantidad_decimales);
									}
									if (prec_al > -1 && prec_al < f.size())
										li.price = FixedPointMath.parseMicros(f.get(prec_al).asText(), precio_decimales);
									li.reference = unidad_servidor;
									//ver si el código está entre los pedidos, ignorando ceros a la izquierda
									if (servidores_id != null) {
										for (Object next_servidor_id: servidores_id) {
											// The trimmed code is compared, so surrounding spaces
											// in the file do not prevent a match.
											if (matchesCodeIgnoringZeros((String)next_servidor_id, li.code.asText().trim())) {
												resultado.add(li);
												break;
											}
										}
									} else { //agregar todos
										resultado.add(li);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return resultado;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			//devolver vector vacío
			return new Vector<ItemRow>();
		}
		
		/**
		 * Compares next with code, then with code minus one leading zero at a time, until code no
		 * longer starts with "0". Only code is stripped, never next. Example: next "123" against
		 * code "00123" checks "00123", "0123" and "123" and matches, but next "0123" against code
		 * "123" does not. A code made only of zeros shrinks to the empty string, which matches
		 * only an empty next.
		 */
		private static boolean matchesCodeIgnoringZeros(String next, String code) {
			while (true) {
				if (next.equals(code)) {
					return true;
				} else {
					if (code.startsWith("0"))
						code = code.substring(1);
					else
						break;
				}
			}
			return false;
		}

}
