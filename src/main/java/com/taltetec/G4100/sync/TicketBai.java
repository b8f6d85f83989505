/*
 * Builds a TicketBAI invoice XML from one stored sales invoice, signs it with an external
 * command-line signer, stores the derived identifier, QR link, signature fragment and signed XML
 * on the invoice, and submits the signed file to the endpoint of the configured province.
 * issueInvoice is the entry point: it checks configuration and earlier signing state, calls
 * buildTicketBaiXml, signs and saves, then calls sendTicketBai. For province 3, sendTicketBai
 * wraps the signed file in a second XML from buildLroeXml, gzips it and adds JSON metadata
 * headers; other provinces post the signed XML as it is. Each response is stored as a closed
 * notification linked to the invoice and shown to the user. Invoices are chained: each XML carries
 * the signature fragment of the previous invoice, read from the same column that issueInvoice
 * writes after signing.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.core.validation.TaxIdValidator;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and keeps no state of its own; everything passed between steps travels
 * through invoice columns, temporary files and method arguments.
 */
public class TicketBai {

/**
 * Reads the invoice header row, the previous invoice, the tax breakdown rows and the line rows for
 * agent, derives the type, regime, exemption and recipient codes, and builds the unsigned DOM. The
 * production flag and foralProvince affect only the Software block. Any exception is printed and
 * turned into a null return, which issueInvoice treats as "nothing to sign".
 */
public static Document buildTicketBaiXml(LongValue agent, int foralProvince, boolean production) {
	try {
		
		// Source
		FilterList filter = new FilterList();
		// filter follows invoice field 0 to reach series columns; companyFilter extends that same
		// path through series field 0 to reach company columns; filterIssuer follows invoice field
		// 3 to reach the person record of the recipient.
		filter.add((ListField) InvoiceListView.getInstance().getField(0), true);
		FilterList companyFilter = filter.copy();
		companyFilter.add((ListField) Series.getInstance().getField(0), true);
		FilterList filterIssuer = new FilterList();
		filterIssuer.add((ListField) InvoiceListView.getInstance().getField(3), true);
		// The position of each condition fixes the index read later as r.elementAt(n) or r.get(n),
		// so inserting or reordering an entry shifts every index after it and must be matched in
		// all the reads below.
		Vector v = new Vector<FilterCondition>();
		v.add(new FilterCondition(CompanyEntity.getInstance().getField(10),companyFilter));      // 0 Issuer NIF
		v.add(new FilterCondition(CompanyEntity.getInstance().getField(11),companyFilter));      // 1 Issuer name
		v.add(new FilterCondition(PersonaTable.getInstance().getField(12),filterIssuer));     // 2 Recipient tax id
		v.add(new FilterCondition(PersonaTable.getInstance().getField(13),filterIssuer));     // 3 Recipient name
		v.add(new FilterCondition(Series.getInstance().getKeyField(),filter));      // 4 Series
		v.add(new FilterCondition(InvoiceListView.getInstance().getKeyField()));                  // 5 Number
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(1)));                    // 6 Issue date
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(54)));                   // 7 Issue date and time
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(21)));                   // 8 Invoice total
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(72)));                   // 9 VAT regime input
		v.add(new FilterCondition(Series.getInstance().getIdField(),filter));       // 10 Customer reference
		v.add(new FilterCondition(PersonaTable.getInstance().getField(7),filterIssuer));      // 11 Postal code
		v.add(new FilterCondition(PersonaTable.getInstance().getField(5),filterIssuer));      // 12 Address, second part
		v.add(new FilterCondition(PersonaTable.getInstance().getField(3),filterIssuer));      // 13 Address, first part
		v.add(new FilterCondition(PersonaTable.getInstance().getField(0),filterIssuer));      // 14 Fallback recipient name
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(78)));                   // 15 VAT regime input
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(71)));                   // 16 Invoice type
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(74)));                   // 17 Exemption input
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(73)));                   // 18 Non-exempt type input
		v.add(new FilterCondition(PersonaTable.getInstance().getField(113),filterIssuer));    // 19 Recipient ID type
		v.add(new FilterCondition(InvoiceListView.getInstance().getField(91)));                   // 20 Description
		// selectRow returns one value per condition, in the order of v.
		Vector r = DatabaseSession.getInstance().selectRow(InvoiceListView.getInstance(),v,agent);
		//
		
		// Previous document
		Vector conditions = new Vector();
		// Limits the search to invoices sharing the column 10 value of the current one;
		// selectPrevious is given the current key from column 5, and the chaining step below
		// treats a null result as no previous invoice.
		conditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInstance().getField(0)),(Value)r.elementAt(10)));
		Vector fields = new Vector();
		fields.add(new FilterCondition(InvoiceListView.getInstance().getKeyField()));   // Id +0
		fields.add(new FilterCondition(InvoiceListView.getInstance().getField(1)));     // Date +1
		fields.add(new FilterCondition(InvoiceListView.getInstance().getField(86)));    // Signature Value +2
		Vector previous = DatabaseSession.getInstance().selectPrevious(InvoiceListView.getInstance(),fields,(LongValue)r.elementAt(5),conditions);
		//
		
		// Breakdown
		Vector breakdownFields = new Vector();
		// Breakdown rows are read by position: 0 base, 1 rate, 2 tax, 3 surcharge rate, 4
		// surcharge amount; both breakdown loops below depend on this order.
		breakdownFields.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(2)));  // Base +0
		breakdownFields.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(1)));  // Rate +1
		breakdownFields.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(3)));  // Tax +2
		breakdownFields.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(4)));  // Rate RE +3
		breakdownFields.add(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(5)));  // Tax RE +4
		Vector breakdownConditions = new Vector();
		// Only breakdown rows whose field 0 equals agent, that is, rows belonging to this invoice,
		// are returned; the line query below is restricted the same way.
		breakdownConditions.add(new FilterNode(new FilterCondition(SalesInvoiceBreakdownDef.getInstance().getField(0)),agent));
		Vector breakdown = DatabaseSession.getInstance().selectRows(SalesInvoiceBreakdownDef.getInstance(),breakdownFields,breakdownConditions);
		//
				
		// Lines
		Vector lineFields = new Vector();
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(1)));   // Item reference +0
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(10)));  // Description +1
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(2)));   // Quantity +2
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(7)));   // Gross Amount +3
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(18)));  // Net Amount +4
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(17)));  // Discount +5
		lineFields.add(new FilterCondition(FacturasLineasView.getInstance().getField(19)));  // Total Amount +6
		Vector lineConditions = new Vector();
		lineConditions.add(new FilterNode(new FilterCondition(FacturasLineasView.getInstance().getField(0)),agent));
		Vector lines = DatabaseSession.getInstance().selectRows(FacturasLineasView.getInstance(),lineFields,lineConditions);
		//
		
		// Recipient
		String tax = ((Value)r.elementAt(2)).getText().trim();
		//
		
		// Invoice type
		int vatInfo = CodeDefaults.resolveCodeByType(0,((Long)((Value)r.get(16)).getValue()).intValue(),((Value)r.get(2)).getText());
		
		// VAT regime
		int vatHistoryTax = CodeDefaults.resolveRegimeCode(0, ((Long) ((Value) r.get(9)).getValue()).intValue(),((Long) ((Value) r.get(15)).getValue()).intValue());
		
		// Recipient ID type
		int documentType = CodeDefaults.defaultToFive(0,((Long)((Value)r.get(19)).getValue()).intValue());
		
		// Simplified boolean
		boolean simplified = CodeDefaults.isCodeTwoFourNine(0, vatInfo);
		
		// Exemption cause
		int exemption = CodeDefaults.resolveCodeWithFlag(0,((Long)((Value)r.get(17)).getValue()).intValue(),simplified,vatHistoryTax);
		
		// Non-exempt type
		int notExemption = CodeDefaults.clampCodeToOne(0,((Long)((Value)r.get(18)).getValue()).intValue()); 
		
		// expanded chooses the recipient form written below: when true the recipient goes under
		// IDOtro with a two-digit ID type and the tax id as stored, otherwise as a NIF element
		// holding the normalized tax id.
		boolean expanded = CodeDefaults.isCodeTwo(0,vatHistoryTax);
		
		// The builder is not namespace-aware, so prefixes such as T: are simply part of the
		// element name and the xmlns attributes are set by hand as plain attributes.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rootElement = doc.createElement("T:TicketBai");
		doc.appendChild(rootElement);
		rootElement.setAttribute("xmlns:T","urn:ticketbai:emision");
		rootElement.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
		rootElement.setAttribute("xsi:schemaLocation","http://www.w3.org/2001/XMLSchema ticketbai.xsd");
			 
		// Header
		Element header = doc.createElement("Cabecera");
		rootElement.appendChild(header);
		Element versionTbai = doc.createElement("IDVersionTBAI");
		header.appendChild(versionTbai);
		versionTbai.setTextContent("1.2");
		//

		Element parties = doc.createElement("Sujetos"); 
		rootElement.appendChild(parties);
		
		// Issuer
		Element issuer = doc.createElement("Emisor");
		parties.appendChild(issuer);
		Element taxpayer = doc.createElement("NIF");
		issuer.appendChild(taxpayer);
		// The issuer NIF is normalized by TaxIdValidator like the recipient NIF, whereas the
		// IDOtro branch below writes the recipient id without normalizing it.
		taxpayer.setTextContent(TaxIdValidator.normalize(((Value)r.elementAt(0)).getText()));
		Element name = doc.createElement("ApellidosNombreRazonSocial");
		issuer.appendChild(name);
		name.setTextContent(((Value)r.elementAt(1)).getText());
		//
		
		// Recipients
		if(!simplified) {
			
			// The whole Destinatarios block is skipped for simplified invoices, so they carry only
			// the issuer under Sujetos.
			Element recipients = doc.createElement("Destinatarios");
			parties.appendChild(recipients);

			Element person = doc.createElement("IDDestinatario");
			recipients.appendChild(person);

			if(!expanded) {

				// Recipient
				Element recipient = doc.createElement("NIF");
				person.appendChild(recipient);
				recipient.setTextContent(TaxIdValidator.normalize(tax));
				//

			}
			else {

				// Recipient
				Element recipient = doc.createElement("IDOtro");
				person.appendChild(recipient);
				Element idType = doc.createElement("IDType");
				recipient.appendChild(idType);
				// documentType is left-padded with zeros to two characters, so a code of 2 is
				// written as "02" and a code of 12 stays "12".
				idType.setTextContent(TextUtils.padLeft(String.valueOf(documentType),'0',2));
				Element id = doc.createElement("ID");
				recipient.appendChild(id);
				id.setTextContent(tax);
				//

			}

			// Name
			Element customer = doc.createElement("ApellidosNombreRazonSocial");
			person.appendChild(customer);

			// Fallback name when the recipient name is empty
			if(((Value)r.get(3)).getText().trim().isEmpty()) {
				customer.setTextContent(((Value)r.get(14)).getText());
			}
			else {
				customer.setTextContent(((Value)r.get(3)).getText());
			}

			Element zip = doc.createElement("CodigoPostal");
			person.appendChild(zip);
			zip.setTextContent(((Value)r.elementAt(11)).getText());

			Element address = doc.createElement("Direccion");
			person.appendChild(address);
			// The first and second address parts are joined with one space and then trimmed, so an
			// empty second part leaves no trailing space and two empty parts give an empty
			// Direccion.
			address.setTextContent((((Value) r.get(13)).getText() + " " + ((Value) r.get(12)).getText()).trim());
			
		}
		//
			
		Element invoiceRoot = doc.createElement("Factura");
		rootElement.appendChild(invoiceRoot);
						
		// Invoice header
		Element invoiceHeader = doc.createElement("CabeceraFactura");
		invoiceRoot.appendChild(invoiceHeader);
		Element seriesElement = doc.createElement("SerieFactura");
		invoiceHeader.appendChild(seriesElement);
		seriesElement.setTextContent(((Value)r.elementAt(4)).getText());
		Element numberElement =  doc.createElement("NumFactura");
		invoiceHeader.appendChild(numberElement);
		numberElement.setTextContent(((Value)r.elementAt(5)).getText());
		Element dateElement =  doc.createElement("FechaExpedicionFactura");
		invoiceHeader.appendChild(dateElement);
		dateElement.setTextContent(((Value)r.elementAt(6)).getText());
		Element timeElement =  doc.createElement("HoraExpedicionFactura");
		invoiceHeader.appendChild(timeElement);
		// Drops the first 11 characters of the date-time text, so for a value shaped as a
		// ten-character date, one separator and a time, only the time remains; a shorter value
		// throws and the whole build returns null.
		timeElement.setTextContent(((String)((Value)r.elementAt(7)).getValue()).substring(11));

		// FacturaSimplificada is written only for simplified invoices, always with the value "S".
		if(simplified) {
			Element simplifiedElement = doc.createElement("FacturaSimplificada");
			invoiceHeader.appendChild(simplifiedElement);
			simplifiedElement.setTextContent("S");
		}
		//
		
		// Invoice data
		Element invoiceData = doc.createElement("DatosFactura");
		invoiceRoot.appendChild(invoiceData);
		
		// Description
		Element descElement =  doc.createElement("DescripcionFactura");
		invoiceData.appendChild(descElement);

		// The description falls back in three steps: the invoice's own column 20, then the
		// descripcion_operacion_ventas setting, then the localized "venta" message; each candidate
		// is trimmed before the emptiness test.
		String desc = ((Value) r.get(20)).getText().trim();

		if(desc.isEmpty()) {
			desc = ValueCache.getByName("descripcion_operacion_ventas").getText().trim();
		}

		if(desc.isEmpty()) {
			desc = Messages.get("venta");
		}

		descElement.setTextContent(desc);
		//
		
		// Details
		Element details =  doc.createElement("DetallesFactura");
		invoiceData.appendChild(details);
		
		// Each line row is read by the positions declared in lineFields; the unit amount, discount
		// and total written for it depend on the iva_incluido_en_ventas setting.
		for(Vector line : (Vector<Vector>) lines) {

			DecimalValue quantity = (DecimalValue) line.get(2);
			DecimalValue grossValue = (DecimalValue) line.get(3);
			DecimalValue netValue = (DecimalValue) line.get(4);
			DecimalValue discount = (DecimalValue) line.get(5);
			DecimalValue totalValue = (DecimalValue) line.get(6);
			
			DecimalValue gross;
			DecimalValue discountAmount;
			DecimalValue price;
			
			// With the setting on, the unit amount is net divided by quantity, the discount is net
			// minus total and ImporteTotal takes the gross column; with it off, the unit amount is
			// gross divided by quantity, the discount is gross minus the discount column and
			// ImporteTotal takes the net column. Example with the setting on: net 30, quantity 3
			// and total 27 give a unit amount of 10 and a discount of 3.
			if((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue()) {
				gross = FixedPointMath.toDecimal(FixedPointMath.divide(netValue.getRaw(),quantity.getRaw()).longValue(),3);
				// The subtraction works on raw values, so it relies on both columns sharing the
				// scale of three decimals given to toDecimal.
				discountAmount = FixedPointMath.toDecimal(netValue.getRaw() - totalValue.getRaw(),3);
				price = grossValue;
			}
			else {
				gross = FixedPointMath.toDecimal(FixedPointMath.divide(grossValue.getRaw(),quantity.getRaw()).longValue(),3);
				discountAmount = FixedPointMath.toDecimal(grossValue.getRaw() - discount.getRaw(),3);
				price = netValue;
			}

			// Detail
			Element detail =  doc.createElement("IDDetalleFactura");
			details.appendChild(detail);
			
			// Description
			Element description =  doc.createElement("DescripcionDetalle");
			detail.appendChild(description);
			// A positive reference in column 0 means the line points at an item, and the item's
			// tag text is used; otherwise the free text in column 1 describes the line.
			if((Long)((Value)line.get(0)).getValue() > 0) {
				description.setTextContent(((ReferenceValue)line.get(0)).getTag().getText());
			}
			else {
				description.setTextContent(((Value)line.get(1)).getText());
			}
			
			// Quantity
			Element qty =  doc.createElement("Cantidad");
			detail.appendChild(qty);
			qty.setTextContent(quantity.getText());
			
			// Amount
			Element amount =  doc.createElement("ImporteUnitario");
			detail.appendChild(amount);
			amount.setTextContent(gross.getText());

			// Discount
			if(discountAmount.getRaw() != 0) {
				Element discountElement =  doc.createElement("Descuento");
				detail.appendChild(discountElement);				
				discountElement.setTextContent(discountAmount.getText());
			}

			// Total
			Element total =  doc.createElement("ImporteTotal");
			detail.appendChild(total);
			total.setTextContent(price.getText());
			
		}
		
		// Total amount
		Element invoiceAmount =  doc.createElement("ImporteTotalFactura");
		invoiceData.appendChild(invoiceAmount);
		// The invoice total comes from header column 8 as stored; it is not recomputed from the
		// lines written above.
		invoiceAmount.setTextContent(((Value)r.elementAt(8)).getText());
		
		Element keys =  doc.createElement("Claves");
		invoiceData.appendChild(keys);
		
		Element key =  doc.createElement("IDClave");
		keys.appendChild(key);
		
		Element keyData =  doc.createElement("ClaveRegimenIvaOpTrascendencia");
		key.appendChild(keyData);
		// Regime codes below 21 are written as two digits, and larger codes are shifted by 30: for
		// example 5 becomes "05" and 21 becomes "51".
		keyData.setTextContent(vatHistoryTax < 21?
				TextUtils.padLeft(String.valueOf(vatHistoryTax),'0',2):
				String.valueOf(vatHistoryTax + 30));
		
		// Subject ~ exemption
		
		Element impactType =  doc.createElement("TipoDesglose");
		invoiceRoot.appendChild(impactType);
		
		Element broken;
		// Only a non-simplified invoice with regime code 2 nests its breakdown under
		// DesgloseTipoOperacion/Entrega; every other case uses DesgloseFactura, and both then hold
		// the same Sujeta content.
		if(!simplified && vatHistoryTax == 2) {
			Element operationBreakdown = doc.createElement("DesgloseTipoOperacion");
			impactType.appendChild(operationBreakdown);
			broken = doc.createElement("Entrega");
			operationBreakdown.appendChild(broken);
		}
		else {
			broken = doc.createElement("DesgloseFactura");
			impactType.appendChild(broken);
		}
		Element subject = doc.createElement("Sujeta");
		broken.appendChild(subject);
		// taxExists becomes true as soon as a breakdown row with a non-zero rate is written, and
		// decides whether NoExenta is attached at the end.
		boolean taxExists = false;
		
		// Only the first zero-rate entry is written as exempt
		for(Vector b: (Vector<Vector>) breakdown) {
			// A rate of exactly zero marks the exempt row; rows with other rates are skipped here
			// and handled in the DesgloseIVA loop.
			if((Long)((Value)b.elementAt(1)).getValue() != 0) {
				continue;
			}
			Element exempted = doc.createElement("Exenta");
			subject.appendChild(exempted);
			Element exemptionDetails =  doc.createElement("DetalleExenta");
			exempted.appendChild(exemptionDetails);
			Element exemptionCause =  doc.createElement("CausaExencion");
			exemptionDetails.appendChild(exemptionCause);
			// The exemption code is prefixed with E, so a code of 1 is written as "E1".
			exemptionCause.setTextContent("E" + String.valueOf(exemption));
			Element base =  doc.createElement("BaseImponible");
			exemptionDetails.appendChild(base);
			base.setTextContent(((Value)b.elementAt(0)).getText());
			break;
		}
		
		// NoExenta is built detached and appended to Sujeta only after the loop, and only if at
		// least one taxed row exists; otherwise it is discarded.
		Element notExempted =  doc.createElement("NoExenta");
		Element detailsNotExempted =  doc.createElement("DetalleNoExenta");
		notExempted.appendChild(detailsNotExempted);
		Element notExemptedType =  doc.createElement("TipoNoExenta");
		
		detailsNotExempted.appendChild(notExemptedType);
		// Only 2 maps to "S2"; 1 and every other value map to "S1".
		switch(notExemption) {
		case 1:
			notExemptedType.setTextContent("S1");
			break;
		case 2:
			notExemptedType.setTextContent("S2");
			break;
		default:
			notExemptedType.setTextContent("S1");
			break;
		}

		Element vatBreakdown = doc.createElement("DesgloseIVA");
		detailsNotExempted.appendChild(vatBreakdown);
		// Every non-zero-rate row becomes one DetalleIVA, in the order the breakdown query
		// returned them.
		for(Vector b: (Vector<Vector>) breakdown) {
			if((Long)((Value)b.elementAt(1)).getValue() == 0) {
				continue;
			}
			Element detail = doc.createElement("DetalleIVA");
			vatBreakdown.appendChild(detail);
			Element innerDetail = doc.createElement("BaseImponible");
			detail.appendChild(innerDetail);
			innerDetail.setTextContent(((Value)b.get(0)).getText());
			innerDetail = doc.createElement("TipoImpositivo");
			detail.appendChild(innerDetail);
			innerDetail.setTextContent(((Value)b.get(1)).getText());
			innerDetail = doc.createElement("CuotaImpuesto");
			detail.appendChild(innerDetail);
			innerDetail.setTextContent(((Value)b.get(2)).getText());
			// The surcharge rate, surcharge amount and "S" marker are added only when the
			// surcharge rate is non-zero.
			if((Long)((Value)b.get(3)).getValue() != 0) {
				innerDetail = doc.createElement("TipoRecargoEquivalencia");
				detail.appendChild(innerDetail);
				innerDetail.setTextContent(((Value)b.get(3)).getText());
				innerDetail = doc.createElement("CuotaRecargoEquivalencia");
				detail.appendChild(innerDetail);
				innerDetail.setTextContent(((Value)b.get(4)).getText());
				innerDetail = doc.createElement("OperacionEnRecargoDeEquivalenciaORegimenSimplificado");
				detail.appendChild(innerDetail);
				innerDetail.setTextContent("S");
			}
			taxExists = true;
		}
		if(taxExists) {
			subject.appendChild(notExempted);
		}
		//
		
		// Digital print
		Element digitalPrint = doc.createElement("HuellaTBAI");
		rootElement.appendChild(digitalPrint);
		// Chaining is written only when a previous invoice exists and its stored signature
		// fragment is not empty; its series is taken from the current invoice because the
		// previous-invoice query was limited to the same column 10 value.
		if(previous != null && !((Value)previous.get(2)).isEmpty()) {
			Element linkage = doc.createElement("EncadenamientoFacturaAnterior");
			digitalPrint.appendChild(linkage);
			Element link = doc.createElement("SerieFacturaAnterior");
			linkage.appendChild(link);
			link.setTextContent(((Value)r.elementAt(4)).getText());
			link = doc.createElement("NumFacturaAnterior");
			linkage.appendChild(link);
			link.setTextContent(((Value)previous.elementAt(0)).getText());
			link = doc.createElement("FechaExpedicionFacturaAnterior");
			linkage.appendChild(link);
			link.setTextContent(((Value)previous.elementAt(1)).getText());
			link = doc.createElement("SignatureValueFirmaFacturaAnterior");
			linkage.appendChild(link);
			link.setTextContent(((Value)previous.get(2)).getText());
		}
		//

		// Software
		Element software = doc.createElement("Software");
		digitalPrint.appendChild(software);
		Element license = doc.createElement("LicenciaTBAI");
		software.appendChild(license);
		// Production always uses one license value; test mode picks one per province 1 to 3, and
		// any other province value leaves the element without text.
		if(production) {
			license.setTextContent("TBAI_LICENSE_PLACEHOLDER");
		}
		else {
			switch(foralProvince) {
			case 1:
				license.setTextContent("TBAI_TEST_LICENSE_PLACEHOLDER_1");
				break;
			case 2:
				license.setTextContent("TBAI_TEST_LICENSE_PLACEHOLDER_2");
				break;
			case 3:
				license.setTextContent("TBAIBI00000000PRUEBA");
				break;
			}
		}
		Element developer = doc.createElement("EntidadDesarrolladora");
		software.appendChild(developer);
		Element developerNIF = doc.createElement("NIF");
		developer.appendChild(developerNIF);
		// Test mode for province 3 writes a fixed developer NIF, name and version; every other
		// case writes the application's own values.
		if(!production && foralProvince == 3) {
			developerNIF.setTextContent("A99800005");
		}
		else {
			developerNIF.setTextContent("B12345678");
		}
		Element developerName = doc.createElement("Nombre");
		software.appendChild(developerName);
		if(!production && foralProvince == 3) {
			developerName.setTextContent("SOFTWARE GARANTE TICKETBAI PRUEBA");
		}
		else {
			developerName.setTextContent("Example Software");
		}
		Element softwareVersion = doc.createElement("Version");
		software.appendChild(softwareVersion);
		if(!production && foralProvince == 3) {
			softwareVersion.setTextContent("1.0");
		}
		else {
			// The version is the application jar name without its first six and last four
			// characters; for a name of 15 characters, characters 6 to 10 remain.
			softwareVersion.setTextContent(Aplicacion.jarFileName.substring(6,
				Aplicacion.jarFileName.length() - 4
			));
		}
		//

		return doc;
		
	}
	catch(Exception e) {
		// Any failure above, including a bad cast or a too-short string, ends here, and the caller
		// receives null.
		e.printStackTrace();
		return null;
	}
	
}

/**
 * Posts a signed invoice file to the tax authority and stores the result. A null file does
 * nothing. For province 3 the body becomes a gzipped wrapper document; otherwise the file is sent
 * as XML. The response is summarized when it parses, then stored as a notification with a note and
 * a link to the invoice, and shown to the user; any failure shows a generic error dialog instead.
 */
public static void sendTicketBai(File ticketBAI, int foralProvince, boolean production,LongValue agent) {
	if(ticketBAI != null) {
		try {
			
			HashMap headers = new HashMap();

			if(foralProvince == 3) {

				// Uses the same join path as buildTicketBaiXml, from invoice field 0 through
				// series field 0, to reach the company columns; results come back in the order of
				// v: NIF, name, contact, two surnames, company flag, and the invoice date.
				FilterList filter = new FilterList((ListField) InvoiceListView.getInstance().getField(0),true);
				filter.add((ListField) Series.getInstance().getField(0), true);
				
				Vector v = new Vector();
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(10),filter));
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(11),filter));
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(23),filter));
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(24),filter));
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(25),filter));
				v.add(new FilterCondition(CompanyEntity.getInstance().getField(22),filter));
				v.add(new FilterCondition(InvoiceListView.getInstance().getField(1)));
				Vector r = DatabaseSession.getInstance().selectRow(InvoiceListView.getInstance(),v,agent);
				
				String nif = ((Value)r.get(0)).getText();
				String name = ((Value)r.get(1)).getText();
				String contact = ((Value)r.get(2)).getText();
				String lastName = ((Value)r.get(3)).getText();
				String lastName2 = ((Value)r.get(4)).getText();
				boolean company = (Boolean)((Value)r.get(5)).getValue();
				// Keeps the date text from index 6 on; for a ten-character day-month-year text
				// this is the four-digit year.
				String exercise = ((Value)r.get(6)).getText().substring(6);
				
				// These headers match the body produced below, which is the wrapper document
				// compressed with gzip and sent as raw bytes.
				headers.put("Accept-Encoding", "gzip");
				headers.put("Content-Encoding", "gzip");
				headers.put("Content-Type", "application/octet-stream");
				headers.put("eus-bizkaia-n3-version","1.0");
				headers.put("eus-bizkaia-n3-content-type","application/xml");
				
				// The company flag chooses the metadata: when true the interested party is sent as
				// contact plus two surnames with mode 140, when false as a single name with mode
				// 240. Text values pass through escapeJson; the exercise is inserted unescaped.
				if(company) {
					headers.put("eus-bizkaia-n3-data","{" +
					"\"con\": \"LROE\"," +
					"\"apa\": \"1.1\"," +
					"\"inte\": {" +
						"\"nif\": \"" + escapeJson(nif) + "\"," +
						"\"nrs\": \"" + escapeJson(contact) + "\"," +
						"\"ap1\": \"" + escapeJson(lastName) + "\"," +
						"\"ap2\": \"" + escapeJson(lastName2) + "\"" +
					"}," +
					"\"drs\":{" +
						"\"mode\": \"140\"," +
						"\"ejer\": \"" + exercise +"\"" +
					"}" +
				"}");
				}
				else {
					headers.put("eus-bizkaia-n3-data","{" +
					"\"con\": \"LROE\"," +
					"\"apa\": \"1.1\"," +
					"\"inte\": {" +
						"\"nif\": \"" + escapeJson(nif) + "\"," +
						"\"nrs\": \"" + escapeJson(name) + "\"" +
					"}," +
					"\"drs\":{" +
						"\"mode\": \"240\"," +
						"\"ejer\": \"" + exercise +"\"" +
					"}" +
				"}");	
				}
				
				File lroeDocumentFile = null;
				
				// The company flag is passed as buildLroeXml's person argument, and the name is
				// the two surnames followed by the contact, separated by single spaces.
				if(company) {
					lroeDocumentFile = buildLroeXml(
						ticketBAI, true, exercise,
						nif,lastName + " " + lastName2 + " " + contact);
				}
				else {
					lroeDocumentFile = buildLroeXml(
						ticketBAI, false, exercise,
						nif,name);					
				}

				// The wrapper is compressed into a new temporary file, and ticketBAI is then
				// pointed at it so the post below sends the gzip body instead of the signed XML.
				File tempFile = FileDialogs.createTempFile("tbai",".gzip");
				FileOutputStream fos = new FileOutputStream(tempFile);
				GZIPOutputStream gzos = new GZIPOutputStream(fos);
				FileInputStream fin = new FileInputStream(lroeDocumentFile);
				fin.transferTo(gzos);
				fin.close();
				// Closing the gzip stream writes the gzip trailer, so it must be closed before fos
				// and before the file is posted.
				gzos.close();
				fos.close();
				
				ticketBAI = tempFile;

			}
			else {
				
				// Provinces other than 3 post the signed XML unchanged with an XML content type.
				headers.put("Content-type", "application/xml;charset=UTF-8");
				
			}
			
			// The endpoint depends on the production flag and the province; the default branches
			// cover province 3 and any value other than 1 and 2.
			String hacienda = "";
			if(production) {
				switch(foralProvince) {
				case 1:
					hacienda = "https://ticketbai.araba.eus/TicketBAI/v1/facturas/";
					break;
				case 2:
					hacienda = "https://tbai-z.egoitza.gipuzkoa.eus/sarrerak/alta";
					break;
				default:
					hacienda = "https://sarrerak.bizkaia.eus/N3B4000M/aurkezpena";
					break;
				}
			}
			else {
				switch(foralProvince) {
				case 1:
					hacienda = "https://pruebas-ticketbai.araba.eus/TicketBAI/v1/facturas/";
					break;
				case 2:
					hacienda = "https://tbai-z.prep.gipuzkoa.eus/sarrerak/alta";
					break;
				default:
					hacienda = "https://pruesarrerak.bizkaia.eus/N3B4000M/aurkezpena";
					break;
				}
			}
			
			// The system property tbai.url, when set, points the submission at another address.
			hacienda = System.getProperty("tbai.url", hacienda);
			// postFile returns the response body as text, which is also the message shown if the
			// parsing below fails.
			String r = HttpConnector.postFile(hacienda,ticketBAI,headers);
			
			String message = r;
			
			// The response is parsed with the tolerant HTML DOM parser. Province 3 reports
			// EstadoRegistro plus each DescripcionErrorRegistroES; the others report the first
			// Descripcion plus the first Descripcion inside each ResultadosValidacion, one per
			// line.
			try {
				if(foralProvince == 3) {
					StringBuilder sb = new StringBuilder(Messages.get("resultado")).append(": ");
					DOMParser domParser = new DOMParser();
					domParser.parse(new InputSource(new StringReader(r)));
					Document doc = domParser.getDocument();
					sb.append(doc.getElementsByTagName("EstadoRegistro").item(0).getTextContent());
					NodeList list = doc.getElementsByTagName("DescripcionErrorRegistroES");
					for(int i = 0; i < list.getLength(); i++) {
						sb.append("\n").append(list.item(i).getTextContent());
					}
					message =  sb.toString();
				}
				else {
					StringBuilder sb = new StringBuilder(Messages.get("resultado")).append(": ");
					DOMParser domParser = new DOMParser();
					domParser.parse(new InputSource(new StringReader(r)));
					Document doc = domParser.getDocument();
					sb.append(doc.getElementsByTagName("Descripcion").item(0).getTextContent());
					NodeList list = doc.getElementsByTagName("ResultadosValidacion");
					for(int i = 0; i < list.getLength(); i++) {
						sb.append("\n").append(((Element)list.item(i)).getElementsByTagName("Descripcion").item(0).getTextContent());
					}
					message =  sb.toString();
				}
			}
			catch (Exception e) {
				// A parsing failure is only printed; message keeps the raw response, so the
				// notification is still stored.
				e.printStackTrace();
			}

			// Record the result as a notification
			Vector data0 = new Vector();
			// The invoice key and field 3 are read to title the notification and fill its second
			// field.
			data0.add(new FilterCondition(InvoiceListView.getInstance().getKeyField()));
			data0.add(new FilterCondition(InvoiceListView.getInstance().getField(3)));
			Vector r0 = DatabaseSession.getInstance().selectRow(InvoiceListView.getInstance(),data0,agent);
			
			// Fields and values are matched by position. The notification, its note holding the
			// response text and its link to this invoice are stored whether or not the submission
			// was accepted. The notification is closed (field 13, its exit date) as it is made.
			Vector fields = new Vector();
			fields.add(IncidentModule.getInstance().getField(2));
			fields.add(IncidentModule.getInstance().getField(1));
			fields.add(IncidentModule.getInstance().getField(13));
			fields.add(IncidentModule.getInstance().getField(5));
			fields.add(IncidentModule.getInstance().getField(3));
			fields.add(IncidentModule.getInstance().getField(15));
			Vector values = new Vector();
			// The title joins "TBAI", the localized "factura" message and the invoice key,
			// separated by spaces.
			values.add(new TextValue("TBAI " + Messages.get("factura") + " " + ((Value)r0.get(0)).getText()));
			values.add(((Value)r0.get(1)));
			values.add(new DateTime(true));
			values.add(new LongValue(8L));
			values.add(Aplicacion.connectionState.getUser());
			values.add(Aplicacion.connectionState.getUser());
			// The true flag makes insert return the new key, which the note and the invoice link
			// below both need; the other two inserts pass false and ignore their result.
			LongValue newIncident = DatabaseSession.getInstance().insert(IncidentModule.getInstance(),fields,values,true);

			// Note
			fields = new Vector();
			fields.add(InternalIncidentNoteTable.getInstance().getField(0));
			fields.add(InternalIncidentNoteTable.getInstance().getField(2));
			fields.add(InternalIncidentNoteTable.getInstance().getField(3));
			values = new Vector();
			values.add(newIncident);
			values.add(Aplicacion.connectionState.getUser());
			values.add(new TextValue(message));
			DatabaseSession.getInstance().insert(InternalIncidentNoteTable.getInstance(),fields,values,false);

			// The link table is looked up for the invoice view, and its rows pair the new
			// notification key with agent.
			UnionIncidencias incidentsUnion = UnionIncidencias.findFor(InvoiceListView.getInstance());
			fields = new Vector();
			fields.add(incidentsUnion.getField(0));
			fields.add(incidentsUnion.getField(1));
			values = new Vector();
			values.add(newIncident);
			values.add(agent);
			DatabaseSession.getInstance().insert(incidentsUnion,fields,values,false);
			
			// The summarized response, or the raw response if parsing failed, is shown to the user
			// after it has been stored.
			Dialogs.showInfo(message);
			
		}
		catch (Exception  e) {
			// A failure at any earlier step, including the database inserts, shows only the
			// generic send error.
			e.printStackTrace();
			Dialogs.showError(Messages.get("errorEnElEnvio"));
		}
	}
}

/**
 * Escapes backslashes first and then double quotes, so the backslashes added for quotes are not
 * doubled again; a"b becomes a\"b. A null argument returns null, which string concatenation writes
 * as the text null.
 */
private static String escapeJson(String text) {
	if(text == null) {
		return null;
	}
	return text.replace("\\", "\\\\").replace("\"", "\\\"");
}

/**
 * Wraps the signed TicketBAI file in a document carrying the header, exercise, NIF and name,
 * serializes it to a temporary UTF-8 file and returns that file, or null on any failure.
 */
private static File buildLroeXml(File ticketBAI, boolean person, String exercise, String nif, String name) {

	try {
			
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			// person true builds the 140 form, whose Ingreso adds a Renta block with a fixed
			// Epigrafe value; false builds the 240 form with a FacturaEmitida holding only the
			// embedded file.
			if(person) {
			
				Element rootElement = doc.createElement("lrpficfcsgap:LROEPF140IngresosConFacturaConSGAltaPeticion");
				doc.appendChild(rootElement);
				rootElement.setAttribute("xmlns:lrpficfcsgap","https://www.batuz.eus/fitxategiak/batuz/LROE/esquemas/LROE_PF_140_1_1_Ingresos_ConfacturaConSG_AltaPeticion_V1_0_2.xsd");
				
				Element header = doc.createElement("Cabecera");
				rootElement.appendChild(header);
				
				Element modelo = doc.createElement("Modelo");
				modelo.setTextContent("140");
				header.appendChild(modelo);
				
				Element capitulo = doc.createElement("Capitulo");
				capitulo.setTextContent("1");
				header.appendChild(capitulo);
				
				Element subcapitulo = doc.createElement("Subcapitulo");
				subcapitulo.setTextContent("1.1");
				header.appendChild(subcapitulo);
				
				Element operacion = doc.createElement("Operacion");
				operacion.setTextContent("A00");
				header.appendChild(operacion);
				
				Element version = doc.createElement("Version");
				version.setTextContent("1.0");
				header.appendChild(version);
				
				Element ejercicio = doc.createElement("Ejercicio");
				ejercicio.setTextContent(exercise);
				header.appendChild(ejercicio);
				
				Element tributario = doc.createElement("ObligadoTributario");
				header.appendChild(tributario);
				
				Element txNif = doc.createElement("NIF");
				txNif.setTextContent(nif);
				tributario.appendChild(txNif);
				
				Element txName = doc.createElement("ApellidosNombreRazonSocial");
				txName.setTextContent(name);
				tributario.appendChild(txName);
				
				Element incomes = doc.createElement("Ingresos");
				rootElement.appendChild(incomes);
				
				Element income = doc.createElement("Ingreso");
				incomes.appendChild(income);

				Element trcb = doc.createElement("TicketBai");
				// The whole signed file is embedded as Base64 text, so the wrapper size grows with
				// the signed file.
				trcb.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(ticketBAI.toPath())));
				income.appendChild(trcb);
				
				Element renta = doc.createElement("Renta");
				income.appendChild(renta);
				
				Element detalle = doc.createElement("DetalleRenta");
				renta.appendChild(detalle);

				Element epigrafe = doc.createElement("Epigrafe");
				epigrafe.setTextContent("197330");
				detalle.appendChild(epigrafe);
				
			}
			else {
				
				Element rootElement = doc.createElement("lrpjfecsgap:LROEPJ240FacturasEmitidasConSGAltaPeticion");
				doc.appendChild(rootElement);
				rootElement.setAttribute("xmlns:lrpjfecsgap","https://www.batuz.eus/fitxategiak/batuz/LROE/esquemas/LROE_PJ_240_1_1_FacturasEmitidas_ConSG_AltaPeticion_V1_0_2.xsd");
				
				Element header = doc.createElement("Cabecera");
				rootElement.appendChild(header);
				
				Element modelo = doc.createElement("Modelo");
				modelo.setTextContent("240");
				header.appendChild(modelo);
				
				Element capitulo = doc.createElement("Capitulo");
				capitulo.setTextContent("1");
				header.appendChild(capitulo);
				
				Element subcapitulo = doc.createElement("Subcapitulo");
				subcapitulo.setTextContent("1.1");
				header.appendChild(subcapitulo);
				
				Element operacion = doc.createElement("Operacion");
				operacion.setTextContent("A00");
				header.appendChild(operacion);
				
				Element version = doc.createElement("Version");
				version.setTextContent("1.0");
				header.appendChild(version);
				
				Element ejercicio = doc.createElement("Ejercicio");
				ejercicio.setTextContent(exercise);
				header.appendChild(ejercicio);
				
				Element tributario = doc.createElement("ObligadoTributario");
				header.appendChild(tributario);
				
				Element txNif = doc.createElement("NIF");
				txNif.setTextContent(nif);
				tributario.appendChild(txNif);
				
				Element txName = doc.createElement("ApellidosNombreRazonSocial");
				txName.setTextContent(name);
				tributario.appendChild(txName);
				
				Element issuedInvoices = doc.createElement("FacturasEmitidas");
				rootElement.appendChild(issuedInvoices);
				
				Element issuedInvoice = doc.createElement("FacturaEmitida");
				issuedInvoices.appendChild(issuedInvoice);

				Element trcb = doc.createElement("TicketBai");
				trcb.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(ticketBAI.toPath())));
				issuedInvoice.appendChild(trcb);

			}

			// Serialization is UTF-8, standalone and indented, matching the settings issueInvoice
			// uses for the unsigned invoice file.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			DOMSource source = new DOMSource(doc);
			File newFile = FileDialogs.createTempFile("lroe",".xml");
			FileWriter writer = new FileWriter(newFile,StandardCharsets.UTF_8);
			transformer.transform(source, new StreamResult(writer));
			writer.close();
			
			return newFile;
			
	}
	catch(Exception e) {
		e.printStackTrace();
		return null;
	}

}

/**
 * Entry point for issuing one invoice. If it was already signed, the stored signed file is resent
 * after confirmation; otherwise configuration is checked, the previous invoice is checked for a
 * signature, the XML is built, signed with the chosen certificate, and its identifier, QR link,
 * signature fragment and signed XML are saved before sending.
 */
public static void issueInvoice(LongValue agent) {

	File originalDocument = null;

	// Invoice data
	FilterList filter = new FilterList();
	filter.add((ListField) InvoiceListView.getInstance().getField(0), true);

	Vector v = new Vector();
	// Value 0 serves as the series filter and value 1 as the pivot for the previous-invoice query
	// below; value 2 is the signed XML saved by an earlier run.
	v.add(new FilterCondition(Series.getInstance().getIdField(),filter));   // Customer PK +0
	v.add(new FilterCondition(InvoiceListView.getInstance().getKeyField()));              // Period +1
	v.add(new FilterCondition(InvoiceListView.getInstance().getField(87)));               // Signature +2
	
	Vector r = DatabaseSession.getInstance().selectRow(InvoiceListView.getInstance(),v,agent);
	
	LongValue customer = (LongValue)r.get(0);
	LongValue period = (LongValue)r.get(1);
	Value signature = (Value)r.get(2);
	
	// ~ signature
	if(!signature.isEmpty()) {
		originalDocument = FileStorage.fetchFile(signature.getText(),".xsig");
		if(Dialogs.confirm(Messages.get("esteDocumentoYaHaSidoGestionado") + "\n" + Messages.get("deseasContinuar")) != 0) {
			return;
		}
	}
	//
	
	// ~ configuration
	int invoiceApi = ((Long)ValueCache.getByName("tbai_activo").getValue()).intValue();
	int foralProvince = ((Long)ValueCache.getByName("tbai_hacienda_foral").getValue()).intValue();
	// tbai_activo below 2 means the feature is off; 2 selects test endpoints and 3 selects
	// production, as the invoiceApi == 3 arguments below show.
	if(invoiceApi < 2) {
		Dialogs.showErrorWithSettings(Messages.get("noDisponible"),SettingsGroup.findById(131));
		return;
	}
	// A province of 0 means it is not configured, and the dialog opens the same settings group as
	// the check above.
	if(foralProvince == 0) {
		Dialogs.showErrorWithSettings(Messages.get("configuracion1Erronea",
				new String[]{Messages.get("haciendaForal")}
		),SettingsGroup.findById(131));
		return;
	}
	// ~
	
	if(originalDocument == null) {

		// ~ Serie
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInstance().getField(0)),customer));
		Vector fields = new Vector();
		fields.add(new FilterCondition(InvoiceListView.getInstance().getField(86)));     // Signature Value +0
		// flags holds the previous invoice's signature fragment; the warning appears only when
		// such an invoice exists and its fragment is empty, and any answer other than 0 stops
		// here.
		Vector flags = DatabaseSession.getInstance().selectPrevious(InvoiceListView.getInstance(),fields,period,conditions);
		
		if(
			flags != null &&
			((Value)flags.get(0)).isEmpty() &&
			Dialogs.confirmWarning(
				Messages.get("elDocumentoAnteriorNoHaSidoGestionado") + "\n" + 
				Messages.get("deseasContinuar")
			) != 0
		) {
			return; // No
		}
		// ~

		Document doc = buildTicketBaiXml(agent, foralProvince, invoiceApi == 3);
		
		// A null document means buildTicketBaiXml failed, so originalDocument stays null and
		// nothing is signed or sent.
		if(doc != null) {
			
			try {
				
			String url = "";
			
			String policy = "";
			String policyHash = "";

			// Each province supplies the QR base URL and the signature policy identifier and hash
			// passed to the signer; the default branch covers province 3 and any other value, and
			// uses a single QR URL for test and production.
			switch(foralProvince) {

			case 1:
				if(invoiceApi == 2) {
					url = "https://pruebas-ticketbai.araba.eus/tbai/qrtbai/";
				}
				else {
					url = "https://ticketbai.araba.eus/tbai/qrtbai/";
				}
				policy = "https://ticketbai.araba.eus/tbai/sinadura/";
				policyHash = "4Vk3uExj7tGn9DyUCPDsV9HRmK6KZfYdRiW3StOjcQA=";
				break;

			case 2:
				if(invoiceApi == 2) {
					url = "https://tbai.prep.gipuzkoa.eus/qr/";
				}
				else {
					url = "https://tbai.egoitza.gipuzkoa.eus/qr/";
				}
				policy = "https://www.gipuzkoa.eus/ticketbai/sinadura";
				policyHash = "vSe1CH7eAFVkGN0X2Y7Nl9XGUoBnziDA5BGUSsyt8mg=";
				break;

			default:
				url = "https://batuz.eus/QRTBAI/";
				policy = "https://www.batuz.eus/fitxategiak/batuz/ticketbai/sinadura_elektronikoaren_zehaztapenak_especificaciones_de_la_firma_electronica_v1_0.pdf";
				policyHash = "Quzn98x3PMbSHwbUzaj5f5KOpiH0u8bvmwbbbNkO9Es=";

			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			DOMSource source = new DOMSource(doc);
			// newFile receives the unsigned XML, and originalDocument is the output path handed to
			// the signer; it exists only if signing succeeds.
			File newFile = FileDialogs.createTempFile("fac",".xml");
			originalDocument = FileDialogs.createTempFile("fac",".xml_signed.xsig");
			FileWriter writer = new FileWriter(newFile,StandardCharsets.UTF_8);
			transformer.transform(source, new StreamResult(writer));
			writer.close();
			
			// When no certificate alias is chosen, the method returns before signing, saving or
			// sending.
			String alias = Certificates.selectAlias();
			if(alias == null) {
				return;
			}

			// The Java literals "\\n" pass a backslash followed by n, not line breaks, so the
			// whole configuration reaches the signer as one argument.
			String output = DeviceUtils.runCommand(
				new String[] {
					"AutoFirmaCommandLine",
					"sign",
					"-i",newFile.getAbsolutePath(),
					"-o",originalDocument.getAbsolutePath(),
					"-alias", alias,
					"-format", "xades",
					"-config","format=XAdES Enveloped\\n" +
						"policyIdentifier=" + policy + "\\n" +
						"policyIdentifierHash=" + policyHash + "\\n" +
						"policyIdentifierHashAlgorithm=SHA-256"
				}
			);
			// A null result means the command itself could not be run, which is reported
			// separately from a signing failure.
			if(output == null) {
				Dialogs.showError(Messages.get("errorAutofirma"));
				return;
			}
			
			// No signed file: show the command output
			if(!originalDocument.exists()) {
				Dialogs.showError(output);
				return;
			}
				
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The signed file is parsed namespace-aware with DOCTYPE declarations refused; the
			// lookups below match qualified names, so finding ds:SignatureValue depends on the
			// signer using that prefix.
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			doc = factory.newDocumentBuilder().parse(originalDocument);

			// Get
			String code = (((Element)doc.getElementsByTagName("Emisor").item(0)).getElementsByTagName("NIF").item(0).getTextContent());
			String date = doc.getElementsByTagName("FechaExpedicionFactura").item(0).getTextContent();
			// Line breaks are removed from the signature value so that its first 13 characters,
			// and the first 100 stored below, come from the signature text alone.
			String sig = doc.getElementsByTagName("ds:SignatureValue").item(0).getTextContent().replace("\r","").replace("\n","");
			String verifSerie = doc.getElementsByTagName("SerieFactura").item(0).getTextContent();
			String verifNumber = doc.getElementsByTagName("NumFactura").item(0).getTextContent();
			String verifTotal = doc.getElementsByTagName("ImporteTotalFactura").item(0).getTextContent();
			//
			
			// Location
			String baseLocation = "TBAI-" + TextUtils.padLeft(code,' ',9) + "-" + date.substring(0, 2) +
				date.substring(3, 5) + date.substring(8, 10) + "-" +	sig.substring(0,13) + "-";
			// Id
			String locationExtId = baseLocation + Checksums.compute(baseLocation);
			// QR link
			String qrLink = url + "?id=" + locationExtId +
					"&s=" +	verifSerie + "&nf=" +
					verifNumber + "&i=" +	verifTotal;
			// baseLocation is "TBAI-", the issuer NIF left-padded with spaces to 9 characters,
			// characters 0-1, 3-4 and 8-9 of the issue date, and the first 13 signature
			// characters, each part followed by "-"; Checksums.compute of it completes the
			// identifier. The cr parameter is computed over the whole link built so far, so it
			// must be appended last.
			qrLink += "&cr=" + Checksums.compute(qrLink);
			
			// Save
			String invoiceXml = FileStorage.readFileText(originalDocument);
			
			// Field 86 receives the first 100 signature characters, the same column that
			// buildTicketBaiXml reads to chain the next invoice and that the check above reads;
			// field 87 receives the signed XML, which marks the invoice as already issued on later
			// runs.
			Vector savedFields = new Vector();
			savedFields.add(InvoiceListView.getInstance().getField(84));        // Id
			savedFields.add(InvoiceListView.getInstance().getField(85));        // Qr Link
			savedFields.add(InvoiceListView.getInstance().getField(86));        // Hash
			savedFields.add(InvoiceListView.getInstance().getField(87));        // Signature
			
			Vector values = new Vector();
			values.add(new TextValue(locationExtId));
			values.add(new TextValue(qrLink));
			values.add(new TextValue(sig.substring(0,100)));
			values.add(new TextValue(invoiceXml));
			// The invoice row is updated only after signing and parsing succeeded, so a failed
			// attempt leaves the invoice unsigned and it can be issued again.
			DatabaseSession.getInstance().update(InvoiceListView.getInstance(),agent,savedFields,values);
			//
			
			}
			catch(Exception e) {
				// A failure in writing, signing, parsing or saving returns here without sending.
				e.printStackTrace();
				return;
			}
		}
	}
	// Reached both with a stored signed file and with a freshly signed one; when the build failed,
	// originalDocument is still null and nothing is sent.
	if(
			originalDocument != null
	) {
		// The production flag is true only when tbai_activo is 3, matching the value passed to
		// buildTicketBaiXml.
		sendTicketBai(originalDocument, foralProvince, invoiceApi == 3, agent);
	}
}
}
