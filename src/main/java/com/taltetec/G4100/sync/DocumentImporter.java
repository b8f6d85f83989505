/*
 * Imports commercial documents from an XML export file into the document table passed as bt,
 * writing one header record per documento element and one line record per linea. The file is
 * parsed with validation against a DTD bundled beside this class, and the user confirms the import
 * before anything is written. If the file's BD attribute matches the current server, the ids in
 * the file are stored as they are. Otherwise the party, articles and lots are looked up by NIF,
 * reference and name; the user picks among several matches, and missing records can be created.
 * The static selectedParty and the three create flags carry the user's one-time choice from
 * chooseParty across every document of that import.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Has no instance state: every member is static, so the choice fields below are shared by all
 * imports run in the same process.
 */
public class DocumentImporter {
	public static int selectedParty = -1; // -1: no se ha elegido entre persona y empresa, 1: empresa, 0: persona
	/**
	 * Set from the check boxes in chooseParty, only when that dialog is shown; otherwise it keeps
	 * the value from the previous import.
	 */
	public static boolean createPartyAllowed;
	/**
	 * Set together with createPartyAllowed in chooseParty; when false, a line whose article is not
	 * found is written without an article field.
	 */
	public static boolean createArticleAllowed;
	/**
	 * Set in chooseParty; lots are only created for lines whose article was resolved and whose
	 * lote reference is non-empty.
	 */
	public static boolean createLotAllowed;

	/**
	 * The root attributes tipo and clase must be integers; otherwise the outer catch ends the call
	 * with an error before the confirmation is shown.
	 */
	public static void importXml(BaseTable bt, File f, ReferenceValue loggedUserID) {
		try {
			// A cancelled file choice imports nothing
			if (f == null)
				return;
			// The factory is configured before newDocumentBuilder is called, so every setting
			// below applies to the builder used for this file.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setValidating(true);
			// no se resuelven las entidades externas del documento ni su DTD externa
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Validation is switched on above, so errors reported while checking the file against
			// its DTD go to this handler.
			dBuilder.setErrorHandler(new ValidationErrorHandler());
			// la DTD que nombra el fichero se lee de la que acompaña al programa
			dBuilder.setEntityResolver((publicId, systemId) -> systemId != null && systemId.endsWith("/FormatoEi1.dtd")
					? new InputSource(DocumentImporter.class.getResourceAsStream("FormatoEi1.dtd")) : null);
			Document doc = dBuilder.parse(new FileInputStream(f));
			// normalize merges adjacent text nodes, so each element read below with getTextContent
			// has a single text child.
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			root.getAttribute("version");
			String dataGenDate = root.getAttribute("fecha");
			String dataGenUser = root.getAttribute("usuario");
			// For example, tipo="1" and clase="2" select the delivery-note title in entityLabel
			// for the confirmation text.
			int documentType = Integer.parseInt(root.getAttribute("tipo"));
			int documentClass = Integer.parseInt(root.getAttribute("clase"));
			String dataGenDB = root.getAttribute("BD");
			// Collects every documento element under the root, at any depth; its count is shown in
			// the confirmation and drives both import loops.
			NodeList nDoc = root.getElementsByTagName("documento");
			// A declined confirmation returns before any database write and before selectedParty
			// is reset.
			if (!confirmImport(documentType, documentClass, dataGenUser, dataGenDate, nDoc.getLength(),
					loggedUserID, bt))
				return;
			// The BD attribute is compared with the current server's text; only an exact match
			// lets the ids inside the file be reused directly.
			if (!dataGenDB.equals(Aplicacion.serverStatus.asText())) {
				// Reset here so chooseParty asks once, for the first document of this import, and
				// then reuses that answer for each later document.
				selectedParty = -1;
				// base de datos diferente, se deben capturar los datos de persona o empresa y
				// potencialmente el artículo
				for (int d = 0; d < nDoc.getLength(); d++) {
					Element documento = (Element) nDoc.item(d);
					Element empresa = (Element) documento.getElementsByTagName("empresa").item(0);
					Element cabecera = (Element) documento.getElementsByTagName("cabecera").item(0);
					Element lineas = (Element) documento.getElementsByTagName("lineas").item(0);
					// Returns the company or person element depending on the user's choice; null
					// means the choice dialog was cancelled, which ends the import.
					Element persona = chooseParty(empresa, cabecera, bt instanceof SalesDocument);
					if (persona == null)
						return;
					// For a SalesDocument the NIF is searched among suppliers; for any other
					// table, among persons.
					LongValue partyReference = findPartyByNif(persona, bt instanceof SalesDocument);
					if (partyReference == null && createPartyAllowed) {
						// en documentos SalesDocument el tercero se crea como proveedor, creando antes
						// la persona si no existe con el NIF indicado; en el resto se crea como persona
						if (bt instanceof SalesDocument) {
							// For a supplier, a person with the same NIF is looked up first, so an
							// existing person is linked rather than duplicated.
							LongValue ownerPesonaRef = findPartyByNif(persona, false);
							if (ownerPesonaRef == null) {
								// flds and vals are parallel vectors: each field added here has
								// its value at the same index in vals.
								Vector flds = new Vector();
								Vector vals = new Vector();
								flds.add(PersonaTable.getInstance().getItem(0));
								vals.add(new TextValue(persona.getElementsByTagName("nombre").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(3));
								vals.add(
										new TextValue(persona.getElementsByTagName("direccion").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(4));
								vals.add(
										new TextValue(
												persona.getElementsByTagName("direccion2").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(5));
								vals.add(
										new TextValue(persona.getElementsByTagName("poblacion").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(7));
								vals.add(new TextValue(persona.getElementsByTagName("cp").item(0).getTextContent()));
								try {
									// The value is added before the field, so a missing or
									// non-numeric provincia throws before either vector changes,
									// and the two stay aligned.
									vals.add(new LongValue(Long.parseLong(persona.getElementsByTagName("provincia").item(0).getTextContent())));
									flds.add(PersonaTable.getInstance().getItem(8));
								} catch (Exception e) {
								}
								flds.add(PersonaTable.getInstance().getItem(9));
								vals.add(
										new TextValue(persona.getElementsByTagName("telefonos").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(10));
								vals.add(new TextValue(persona.getElementsByTagName("fax").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(11));
								vals.add(new TextValue(persona.getElementsByTagName("email").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(12));
								vals.add(new TextValue(persona.getElementsByTagName("nif").item(0).getTextContent()));
								flds.add(PersonaTable.getInstance().getItem(13));
								vals.add(
										new TextValue(
										persona.getElementsByTagName("nombreFiscal").item(0).getTextContent()));
								// The key returned for the new person becomes the value of
								// supplier field 1 below.
								ownerPesonaRef = DatabaseSession.getInstance().firstRecord(PersonaTable.getInstance(), flds, vals,
										true);
							}
							Vector flds = new Vector();
							Vector vals = new Vector();
							// The supplier record links to the person through field 1 and copies
							// the name into field 0.
							flds.add(ProveedorTable.getInstance().getItem(1));
							vals.add(ownerPesonaRef);
							flds.add(ProveedorTable.getInstance().getItem(0));
							vals.add(new TextValue(persona.getElementsByTagName("nombre").item(0).getTextContent()));
							partyReference = DatabaseSession.getInstance().firstRecord(ProveedorTable.getInstance(),
									flds, vals, true);
						} else {
							// For tables other than SalesDocument, the party is created directly
							// as a person with the same fields as above.
							Vector flds = new Vector();
							Vector vals = new Vector();
							flds.add(PersonaTable.getInstance().getItem(0));
							vals.add(new TextValue(persona.getElementsByTagName("nombre").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(3));
							vals.add(
									new TextValue(persona.getElementsByTagName("direccion").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(4));
							vals.add(
									new TextValue(
											persona.getElementsByTagName("direccion2").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(5));
							vals.add(
									new TextValue(persona.getElementsByTagName("poblacion").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(7));
							vals.add(new TextValue(persona.getElementsByTagName("cp").item(0).getTextContent()));
							try {
								vals.add(new LongValue(Long.parseLong(persona.getElementsByTagName("provincia").item(0).getTextContent())));
								flds.add(PersonaTable.getInstance().getItem(8));
							} catch (Exception e) {
							}
							flds.add(PersonaTable.getInstance().getItem(9));
							vals.add(
									new TextValue(persona.getElementsByTagName("telefonos").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(10));
							vals.add(new TextValue(persona.getElementsByTagName("fax").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(11));
							vals.add(new TextValue(persona.getElementsByTagName("email").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(12));
							vals.add(new TextValue(persona.getElementsByTagName("nif").item(0).getTextContent()));
							flds.add(PersonaTable.getInstance().getItem(13));
							vals.add(
									new TextValue(
											persona.getElementsByTagName("nombreFiscal").item(0).getTextContent()));
							partyReference = DatabaseSession.getInstance().firstRecord(PersonaTable.getInstance(), flds, vals,
									true);
						}
					}
					Vector flds = new Vector();
					Vector vals = new Vector();
					// When no party was found and none was created, the header is written without
					// field 3.
					if (partyReference != null) {
						flds.add(bt.getItem(3));
						vals.add(partyReference);
					}
					flds.add(bt.getItem(0));
					vals.add(loggedUserID.getKey());
					try {
						// The header type is shifted by one and wraps: 0 becomes 1, 1 becomes 2, 2
						// becomes 3, and 3 gives 4, which is above 3 and becomes 1.
						long tipo = Long.parseLong(cabecera.getAttribute("tipo")) + 1;
						if (tipo > 3)
							tipo = 1;
						vals.add(new LongValue(tipo));
						// Reached only when the parse above succeeded, so a missing or invalid
						// tipo leaves both the value and field 2 out.
						flds.add(bt.getItem(2));
					} catch (Exception e) {
					}
					flds.add(bt.getItem(1));
					// Unlike the tipo and discount fields, the date and text fields below are not
					// wrapped in try blocks, so a missing element or bad value reaches the outer
					// catch.
					vals.add(new CalendarDate(cabecera.getAttribute("fecha")));
					flds.add(bt.getItem(9));
					vals.add(new TextValue(cabecera.getElementsByTagName("referencia").item(0).getTextContent()));
					flds.add(bt.getItem(10));
					vals.add(
							new TextValue(
									cabecera.getElementsByTagName("observacionesInternas").item(0).getTextContent()));
					flds.add(bt.getItem(11));
					vals.add(
							new TextValue(
									cabecera.getElementsByTagName("observacionesGenerales").item(0).getTextContent()));
					flds.add(bt.getItem(12));
					vals.add(
							new TextValue(
									cabecera.getElementsByTagName("observacionesMontaje").item(0).getTextContent()));
					flds.add(bt.getItem(18));
					vals.add(new CalendarDate(cabecera.getAttribute("fechaEntrega")));
					try {
						// The cast and decimals lookup run before vals.add, so a failure there or
						// in parseCents skips both the value and field 13.
						vals.add(FixedPointMath.parseCents(cabecera.getAttribute("descuento"), ((NumberField)bt.getItem(13)).getDecimals()));
						flds.add(bt.getItem(13));
					} catch (Exception e) {
					}
					try {
						vals.add(FixedPointMath.parseCents(cabecera.getAttribute("descuentoFormaPago"), ((NumberField)bt.getItem(15)).getDecimals()));
						flds.add(bt.getItem(15));
					} catch (Exception e) {
					}
					// los documentos de cliente tienen las líneas en una sección diferente a la que
					// se usa para los documentos de proveedor
					Section lns = null;
					// If bt is both kinds, the SalesDocument check below runs last and its lines
					// section is used.
					if (bt instanceof DocumentoComercial)
						lns = ((DocumentoComercial) bt).lineas;
					if (bt instanceof SalesDocument)
						lns = ((SalesDocument) bt).lines;
					// The header is written before its lines because each line stores this
					// returned key in field 0.
					LongValue documentId = DatabaseSession.getInstance().firstRecord(bt, flds, vals, true);
					NodeList nLine = lineas.getElementsByTagName("linea");
					for (int l = 0; l < nLine.getLength(); l++) {
						Element linea = (Element) nLine.item(l);
						Element articulo = (Element) linea.getElementsByTagName("articulo").item(0);
						// Article lookup by reference and name; when several match, the user is
						// asked to choose, and a cancel returns null.
						LongValue articleId = findArticle(articulo, lns);
						LongValue lotId = null;
						// A new article takes its name and reference from the file, and its price
						// and VAT from this line's attributes.
						if (articleId == null && createArticleAllowed) {
							Vector fArt = new Vector();
							Vector vArt = new Vector();
							fArt.add(Articles.getInstance().getItem(0));
							vArt.add(new TextValue(articulo.getElementsByTagName("nombre").item(0).getTextContent()));
							fArt.add(Articles.getInstance().getItem(2));
							vArt.add(new TextValue(articulo.getElementsByTagName("referencia").item(0).getTextContent()));
							fArt.add(Articles.getInstance().getItem(16));
							// Micros-based parsing is used for the price and cents-based parsing
							// for the VAT, each scaled to the precision or decimals of the target
							// field.
							vArt.addElement(FixedPointMath.parseMicros(linea.getAttribute("precio"),
									((DecimalField) Articles.getInstance().getItem(16)).getPrecision()));
							fArt.add(Articles.getInstance().getItem(36));
							vArt.addElement(FixedPointMath.parseCents(linea.getAttribute("iva"),
									((NumberField) Articles.getInstance().getItem(36)).getDecimals()));
							articleId = DatabaseSession.getInstance().firstRecord(Articles.getInstance(), fArt, vArt, true);
						}
						// A lot is only considered when the line has an article, since the lot
						// lookup and creation both need the article key.
						if (articleId != null && linea.getElementsByTagName("lote").getLength() > 0) {
							String referencia = ((Element) linea.getElementsByTagName("lote").item(0))
									.getElementsByTagName("referencia").item(0).getTextContent();
							if (referencia.length() > 0) {
								// A result of null or a key of 0 are both treated below as no lot
								// found.
								lotId = ArticleLookup.findLotByUsage(articleId, referencia, false);
								if ((lotId == null || lotId.getValue().longValue() == 0) && createLotAllowed) {
									// field and value are built in the same order: reference,
									// article, manufacturing date and expiry date.
									Vector field = new Vector();
									field.add(Lot.getInstance().getItem(0));
									field.add(Lot.getInstance().getItem(3));
									field.add(Lot.getInstance().getItem(5));
									field.add(Lot.getInstance().getItem(6));
									Vector value = new Vector();
									value.add(new TextValue(referencia));
									value.add(articleId);
									value.add(new CalendarDate(((Element) linea.getElementsByTagName("lote").item(0))
											.getAttribute("fechaFabricacion")));
									value.add(new CalendarDate(((Element) linea.getElementsByTagName("lote").item(0))
											.getAttribute("fechaCaducidad")));
									lotId = DatabaseSession.getInstance().firstRecord(Lot.getInstance(), field,
											value, true);
								}
							}
						}
						// The line always stores the header key; the article and lot fields are
						// added only when they were resolved.
						Vector flds2 = new Vector();
						Vector vals2 = new Vector();
						flds2.addElement(lns.getItem(0));
						vals2.addElement(documentId);
						if (articleId != null) {
							flds2.addElement(lns.getItem(1));
							vals2.addElement(articleId);
						}
						if (lotId != null) {
							flds2.addElement(lns.getItem(9));
							vals2.addElement(lotId);
						}
						flds2.addElement(lns.getItem(2));
						// Quantity and price use the precision of their decimal fields, while VAT
						// and discount use the decimals of their number fields.
						vals2.addElement(FixedPointMath.parseMicros(linea.getAttribute("cantidad"),
								((DecimalField) lns.getItem(2)).getPrecision()));
						flds2.addElement(lns.getItem(3));
						vals2.addElement(FixedPointMath.parseMicros(linea.getAttribute("precio"),
								((DecimalField) lns.getItem(3)).getPrecision()));
						flds2.addElement(lns.getItem(6));
						vals2.addElement(FixedPointMath.parseCents(linea.getAttribute("iva"),
								((NumberField) lns.getItem(6)).getDecimals()));
						flds2.addElement(lns.getItem(4));
						vals2.addElement(FixedPointMath.parseCents(linea.getAttribute("descuento"),
								((NumberField) lns.getItem(4)).getDecimals()));
						flds2.addElement(lns.getItem(10));
						vals2.add(new TextValue(linea.getElementsByTagName("notas").item(0).getTextContent()));
						// serial is optional; when absent, field 11 is left out of the line.
						if (linea.getElementsByTagName("serial").getLength() > 0) {
							flds2.addElement(lns.getItem(11));
							vals2.add(new TextValue(linea.getElementsByTagName("serial").item(0).getTextContent()));
						}
						// The line is written with false as the last argument, unlike the header,
						// party, article and lot records; its returned key is not used.
						DatabaseSession.getInstance().firstRecord(lns, flds2, vals2, false);
					}
				}
			} else {
				// misma base de datos, empresa, consumidor y artículo deberían encontrarse por
				// su ID
				for (int d = 0; d < nDoc.getLength(); d++) {
					// In this branch the party, store, agent, technician, payment method, article
					// and lot are taken as ids from the file.
					Element documento = (Element) nDoc.item(d);
					Element cabecera = (Element) documento.getElementsByTagName("cabecera").item(0);
					Element empresa = (Element) documento.getElementsByTagName("empresa").item(0);
					Element lineas = (Element) documento.getElementsByTagName("lineas").item(0);
					Vector flds = new Vector();
					Vector vals = new Vector();
					// Each header value sits in its own try block with the value added before the
					// field, so any attribute that is missing or does not parse is skipped without
					// misaligning the vectors.
					try {
						vals.add(new LongValue(Long.parseLong(((Element) cabecera.getElementsByTagName("persona").item(0)).getAttribute("id"))));
						flds.add(bt.getItem(3));
					} catch (Exception e) {
					}
					try {
						vals.add(new LongValue(Long.parseLong(cabecera.getAttribute("almacen"))));
						flds.add(bt.getItem(7));
					} catch (Exception e) {
					}
					try {
						vals.add(loggedUserID.getKey());
						flds.add(bt.getItem(0));
					} catch (Exception e) {
					}
					try {
						// Same type shift and wrap as in the other branch: 3 maps to 1 and every
						// lower value goes up by one.
						long tipo = Long.parseLong(cabecera.getAttribute("tipo")) + 1;
						if (tipo > 3)
							tipo = 1;
						vals.add(new LongValue(tipo));
						flds.add(bt.getItem(2));
					} catch (Exception e) {
					}
					try {
						vals.add(new LongValue(Long.parseLong(cabecera.getAttribute("clase"))));
						flds.add(bt.getItem(17));
					} catch (Exception e) {
					}
					try {
						vals.add(new LongValue(Long.parseLong(cabecera.getAttribute("agente"))));
						flds.add(bt.getItem(4));
					} catch (Exception e) {
					}
					try {
						vals.add(new LongValue(Long.parseLong(cabecera.getAttribute("tecnico"))));
						flds.add(bt.getItem(5));
					} catch (Exception e) {
					}
					try {
						vals.add(new LongValue(Long.parseLong(cabecera.getAttribute("formaPago"))));
						flds.add(bt.getItem(6));
					} catch (Exception e) {
					}
					try {
						vals.add(new CalendarDate(cabecera.getAttribute("fecha")));
						flds.add(bt.getItem(1));
					} catch (Exception e) {
					}
					try {
						vals.add(new TextValue(cabecera.getElementsByTagName("referencia").item(0).getTextContent()));
						flds.add(bt.getItem(9));
					} catch (Exception e) {
					}
					// The observation elements here are named obsint, obsgen and obsmon, unlike
					// the long names read in the other branch.
					try {
						vals.add(new TextValue(
								cabecera.getElementsByTagName("obsint").item(0).getTextContent()));
						flds.add(bt.getItem(10));
					} catch (Exception e) {
					}
					try {
						vals.add(new TextValue(
								cabecera.getElementsByTagName("obsgen").item(0).getTextContent()));
						flds.add(bt.getItem(11));
					} catch (Exception e) {
					}
					try {
						vals.add(new TextValue(
								cabecera.getElementsByTagName("obsmon").item(0).getTextContent()));
						flds.add(bt.getItem(12));
					} catch (Exception e) {
					}
					try {
						vals.add(new CalendarDate(cabecera.getAttribute("fechaEntrega")));
						flds.add(bt.getItem(18));
					} catch (Exception e) {
					}
					try {
						vals.add(FixedPointMath.parseCents(
								cabecera.getAttribute("descuento"), ((NumberField)bt.getItem(13)).getDecimals()));
						flds.add(bt.getItem(13));
					} catch (Exception e) {
					}
					try {
						vals.add(FixedPointMath.parseCents(
								cabecera.getAttribute("descuentoFormaPago"), ((NumberField)bt.getItem(15)).getDecimals()));
						flds.add(bt.getItem(15));
					} catch (Exception e) {
					}
					// hay que diferenciar entre documentos de cliente (cuyas líneas son una sección
					// diferente) y los de proveedor
					Section lns = null;
					if (bt instanceof DocumentoComercial)
						lns = ((DocumentoComercial) bt).lineas;
					if (bt instanceof SalesDocument)
						lns = ((SalesDocument) bt).lines;
					LongValue documentId = DatabaseSession.getInstance().firstRecord(bt, flds, vals, true);
					NodeList nLine = lineas.getElementsByTagName("linea");
					for (int l = 0; l < nLine.getLength(); l++) {
						Element linea = (Element) nLine.item(l);
						// The article id is not inside a try block, so a missing or non-numeric id
						// goes to the outer catch and stops the remaining lines and documents.
						long articleId = Long.parseLong(
								((Element) linea.getElementsByTagName("articulo").item(0)).getAttribute("id"));
						Vector flds2 = new Vector();
						Vector vals2 = new Vector();
						flds2.addElement(lns.getItem(0));
						vals2.addElement(documentId);
						flds2.addElement(lns.getItem(1));
						vals2.addElement(new LongValue(articleId));
						flds2.addElement(lns.getItem(2));
						vals2.addElement(FixedPointMath.parseMicros(linea.getAttribute("cantidad"),
								((DecimalField) lns.getItem(2)).getPrecision()));
						flds2.addElement(lns.getItem(3));
						vals2.addElement(FixedPointMath.parseMicros(linea.getAttribute("precio"),
								((DecimalField) lns.getItem(3)).getPrecision()));
						flds2.addElement(lns.getItem(6));
						vals2.addElement(FixedPointMath.parseCents(linea.getAttribute("iva"),
								((NumberField) lns.getItem(6)).getDecimals()));
						flds2.addElement(lns.getItem(4));
						vals2.addElement(FixedPointMath.parseCents(linea.getAttribute("descuento"),
								((NumberField) lns.getItem(4)).getDecimals()));
						flds2.addElement(lns.getItem(10));
						vals2.addElement(new TextValue(linea.getElementsByTagName("notas").item(0).getTextContent()));
						if (linea.getElementsByTagName("serial").getLength() > 0) {
							flds2.addElement(lns.getItem(11));
							vals2.addElement(
									new TextValue(linea.getElementsByTagName("serial").item(0).getTextContent()));
						}
						// The lot id is taken from the lote element's id attribute, with no lookup
						// by reference.
						if (linea.getElementsByTagName("lote").getLength() > 0) {
							flds2.addElement(lns.getItem(9));
							vals2.addElement(new LongValue(Long.parseLong(((Element) linea.getElementsByTagName("lote")
									.item(0)).getAttribute("id"))));
						}
						DatabaseSession.getInstance().firstRecord(lns, flds2, vals2, false);
					}
				}
			}
			// Shown only after every document and line has been written without an exception.
			Dialogs.showInfo(Messages.get("completadoConExito"));
		} catch (Exception e) {
			// Any exception ends the import with an error. Documents already passed to
			// firstRecord remain.
			e.printStackTrace();
			// Reached by parse errors, non-numeric tipo or clase, missing elements that throw, and
			// failed database calls alike.
			Dialogs.showError(Messages.get("formatoNoValido"));
		}
	}

	/**
	 * Builds the confirmation text from the document count, the entity label, the source user and
	 * date, the logged user and the target table title in lower case.
	 */
	private static boolean confirmImport(int documentType, int documentClass, String dataGenUser, String dataGenDate,
	        int nDocs, ReferenceValue loggedUserID, BaseTable bt) {
		String documento = entityLabel(documentType, documentClass);
		String user = loggedUserID.asText();
		String bdnombre = bt.getTitle().toLowerCase();
		int ok = Dialogs.confirmMessage(Messages.format("importarEi1",
                new String[] {String.valueOf(nDocs), documento, dataGenUser, dataGenDate, user, bdnombre }));
		// Only a dialog result of 0 counts as acceptance; any other result cancels the import.
		return ok == 0;
	}

	/**
	 * With documentType 0, classes 0 to 4 map to the budget, order, delivery note, invoice and
	 * contract titles; with any other type, classes 0 to 3 map to the purchase budget, order,
	 * delivery note and invoice.
	 */
	private static String entityLabel(int documentType, int documentClass) {
		// The if/else is a single statement, so a class outside the listed cases in either switch
		// falls through to the empty label below.
		if (documentType == 0)
			switch (documentClass) {
			case 0:
				return BudgetDocument.getStandardInstance().getTitle();
			case 1:
				return OrderDocument.getStandardInstance().getTitle();
			case 2:
				return AlbaranView.getAlbaran().getTitle();
			case 3:
				return InvoiceListView.getInvoiceView().getTitle();
			case 4:
				return ContractDocument.getStandard().getTitle();
			}
		else
			switch (documentClass) {
			case 0:
				return PurchaseBudgetDocument.getInstance().getTitle();
			case 1:
				return PurchaseOrderDocument.getInstance().getTitle();
			case 2:
				return DeliveryNotes.getInstance().getTitle();
			case 3:
				return PurchaseInvoice.getInstance().getTitle();
			}
		return "";
	}

	/**
	 * The persona element is always read from the header. The company element is passed in from
	 * the document.
	 */
	private static Element chooseParty(Element empresa, Element cabecera, boolean esVenta) {
		Element persona = (Element) cabecera.getElementsByTagName("persona").item(0);
		// The dialog only appears while selectedParty is -1, that is, for the first document of a
		// cross-database import.
		if (selectedParty == -1) {
			// se pregunta una sola vez si los documentos se asignan a la empresa o a la
			// persona del origen y qué datos que falten se pueden crear
			String etEmpresa = empresa.getElementsByTagName("nombre").item(0).getTextContent() + " / "
					+ empresa.getElementsByTagName("nif").item(0).getTextContent() + " / "
					+ empresa.getElementsByTagName("poblacion").item(0).getTextContent();
			String etPersona = persona.getElementsByTagName("nombre").item(0).getTextContent() + " / "
					+ persona.getElementsByTagName("nif").item(0).getTextContent() + " / "
					+ persona.getElementsByTagName("poblacion").item(0).getTextContent();
			RadioButtonField rbtEmpresa = new RadioButtonField(etEmpresa);
			WatermarkedPanel dlg = new DelegatingTask(rbtEmpresa);
			dlg.setLayout2(new BoxLayout(dlg.getPanel(), BoxLayout.Y_AXIS));
			RadioButtonField rbtPersona = new RadioButtonField(etPersona);
			ButtonGroup bg = new ButtonGroup();
			bg.add(rbtEmpresa.getRadioButton());
			bg.add(rbtPersona.getRadioButton());
			// The person option is preselected and placed first; the ButtonGroup keeps the two
			// options exclusive.
			rbtPersona.setSelected2(true);
			dlg.addChild(rbtPersona);
			dlg.addChild(rbtEmpresa);
			// The first check box names suppliers for sales tables and persons otherwise, matching
			// what importXml creates in each case.
			CheckBoxPanel cbCrearProveedor = new CheckBoxPanel(Messages.format("crear1", new String[] { Messages.get(esVenta ? "proveedores" : "personas") }));
			CheckBoxPanel cbCrearArticulo = new CheckBoxPanel(Messages.format("crear1", new String[] { Messages.get("articulos") }));
			CheckBoxPanel cbCrearLote = new CheckBoxPanel(Messages.format("crear1", new String[] { Messages.get("lotes") }));
			dlg.addChild(cbCrearProveedor);
			dlg.addChild(cbCrearArticulo);
			dlg.addChild(cbCrearLote);
			int ok = Dialogs.confirmMessageIn(dlg, Messages.format("seleccionaAQue1SeLeAsignaranLosDocumentos", new String[] { esVenta ? Messages.get("proveedor") : Messages.get("persona") }));
			// A cancel leaves selectedParty at -1 and the create flags unchanged, and importXml
			// stops before writing this document.
			if (ok != 0)
				return null;
			createPartyAllowed = cbCrearProveedor.isChecked();
			createArticleAllowed = cbCrearArticulo.isChecked();
			createLotAllowed = cbCrearLote.isChecked();
			// Records the choice as 1 for company or 0 for person, so later documents return the
			// matching element from their own data without asking.
			if (rbtEmpresa.isSelected2()) {
				selectedParty = 1;
				return empresa;
			} else {
				selectedParty = 0;
				return persona;
			}
		} else {
			// Any stored value other than 0 returns the company element.
			if (selectedParty == 0)
				return persona;
			else
				return empresa;
		}
	}

	/**
	 * Returns the key of the single matching party; with several matches it asks the user to
	 * choose; with an empty NIF, no match or a cancelled choice it returns null.
	 */
	private static LongValue findPartyByNif(Element empresa, boolean esVenta) {
		String nif = empresa.getElementsByTagName("nif").item(0).getTextContent();
		if (nif.length() == 0)
			return null;
		Vector fl = new Vector();
		Vector vl;
		if (esVenta) {
			// si es un documento de venta, se debe buscar el tercero como proveedor de la
			// empresa
			Vector v = new Vector();
			// The key field is listed first, so the first column of each result row is the record
			// key returned below.
			v.add(new FilterCondition(ProveedorTable.getInstance().getKeyField()));
			v.add(new FilterCondition(ProveedorTable.getInstance().getCodeField()));
			v.add(new FilterCondition(ProveedorTable.getInstance().getNameField()));
			// The NIF condition is built on person field 12 and reached through the supplier's
			// list field 1, so suppliers are matched by the NIF of their linked person.
			FilterList cl = new FilterList((ListField) ProveedorTable.getInstance().getItem(1),
					true);
			FilterCondition sln = new FilterCondition(PersonaTable.getInstance().getItem(12), cl);
			fl.add(new FilterNode(sln, new TextValue(nif), 0));
			vl = DatabaseSession.getInstance().queryFromStart((Section) ProveedorTable.getInstance(), v, fl);
		} else {
			Vector v = new Vector();
			v.add(new FilterCondition(PersonaTable.getInstance().getKeyField()));
			v.add(new FilterCondition(PersonaTable.getInstance().getCodeField()));
			v.add(new FilterCondition(PersonaTable.getInstance().getNameField()));
			fl.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().getItem(12)), new TextValue(nif),
					0));
			vl = DatabaseSession.getInstance().queryFromStart((Section) PersonaTable.getInstance(), v, fl);
		}
		if (vl.size() == 1) {
			// The first element of the only row is the key, because the key field is first in v.
			return (LongValue) ((Vector) vl.firstElement()).firstElement();
		} else if (vl.size() > 1) {
			//el otro participante debe ser seleccionado de entre los encontrados
			ReferenceValue ref;
			if (esVenta)
				ref = AccountSearch.selectRecord((CatalogBase) ProveedorTable.getInstance(), fl);
			else
				ref = AccountSearch.selectRecord((CatalogBase) PersonaTable.getInstance(), fl);
			if (ref != null)
				return ref.getKey();
			else
				return null;
		} else
			return null;
	}

	/**
	 * Returns the key of the single matching article; with several matches it lets the user pick
	 * one in a dialog; with an empty reference and name, no match or a cancel it returns null.
	 */
	private static LongValue findArticle(Element art, Section lns) {
		String referencia = art.getElementsByTagName("referencia").item(0).getTextContent();
		String nombre = art.getElementsByTagName("nombre").item(0).getTextContent();
		if (referencia.length() == 0 && nombre.length() == 0)
			return null;
		Vector v = new Vector();
		v.add(new FilterCondition(Articles.getInstance().getKeyField()));
		Vector f = new Vector();
		// A single group node holds every condition added below; the query passes it as the only
		// filter.
		f.add(new FilterNode(6));
		if (referencia.length() > 0) {
			long longVal = 0;
			// A reference that is not a whole number keeps longVal at 0, so no code condition is
			// added: "120" adds code 120, while "AB-1" does not.
			try {
				longVal = Long.parseLong(referencia);
			} catch (Exception e) {
			}
			if (longVal > 0)
				((FilterNode) f.lastElement()).children.add(new FilterNode(new FilterCondition(Articles.getInstance().getCodeField()),
						new NumericValue(longVal)));
			((FilterNode) f.lastElement()).children
					.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(2)),
							new TextValue(referencia)));
			((FilterNode) f.lastElement()).children
					.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(35)),
							new TextValue(referencia)));
			((FilterNode) f.lastElement()).children
					.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(1)),
							new TextValue(referencia)));
			((FilterNode) f.lastElement()).children
					.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(3)),
							new TextValue(referencia)));
		}
		// The name is tested against field 0 only when it is non-empty, so a line with only a name
		// still gets a condition.
		if (nombre.length() > 0)
			((FilterNode) f.lastElement()).children
					.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(0)),
							new TextValue(nombre)));
		Vector rw = DatabaseSession.getInstance().queryFromStart((Section) Articles.getInstance(), v, f);
		if (rw.size() == 1) {
			// se ha encontrado un artículo con esta referencia
			return (LongValue) ((Vector) rw.firstElement()).firstElement();
		} else if (rw.size() > 1) {
			// hay varios artículos que coinciden, se pide elegir uno
			RecordSearchPanel rsp = new RecordSearchPanel(new FilterCondition(lns.getItem(1)));
			rsp.addCriteria(f);
			WatermarkedPanel panel = new WatermarkedPanel();
			panel.setLayout2(new GridBagLayout());
			// The reference and name are shown above the picker so the user can tell which line is
			// being resolved.
			panel.addChild(new HelpLabel(referencia + " - " + nombre), new GridBagConstraints(0, 0, 2, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.get("articulo")), new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(rsp.getComponent(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			int ok = Dialogs.confirmMessageIn(panel, Messages.get("articulo"));
			// Only a confirmation result of 0 returns the picked article; any other result falls
			// through to null.
			if (ok == 0) {
				// ha seleccionado artículo
				ReferenceValue articleRef = rsp.buildResult();
				return articleRef.getKey();
			}
		}
		return null;
	}

}
