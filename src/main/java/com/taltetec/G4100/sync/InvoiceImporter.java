/*
 * Imports an XML invoice batch file into one of three invoice tables, picked by the runtime class
 * of the table argument: sales (type 1), purchase (type 2) or expense (type 3). The file is parsed
 * with DTD validation, and the tax id of our own party is compared with the one read for the given
 * series. The counterparty is then found or created in the person table and, for purchase and
 * expense, in the supplier or creditor table. After the user confirms the invoice count and total,
 * each invoice header is inserted and then its lines. Every lookup and insert goes through the
 * DatabaseSession singleton, user decisions come from Dialogs confirmations and AccountSearch
 * pickers, and answering no to a gating prompt ends the import with null.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// ============================================================================
// Invoice Importer
//
// Reads an invoice XML file and creates the corresponding
// invoices and lines in the local database.
// ============================================================================

public class InvoiceImporter {
	
	/**
	 * @param table TABLE (InvoiceListView), (PurchaseInvoice) or (ExpenseInvoiceTable)
	 * @param file FILE
	 * @param series SERIES reference
	 */
	public static LongValue importDocument(BaseTable table, File file, ReferenceValue series) {
		// Holds the key of the most recent header insert, so the caller gets only the last
		// invoice's key, or null when nothing was imported or an exception occurred.
		LongValue ret = null;
		Element docElement = null;
		
		try {
			// The type code drives every later branch. party is the localized word used in the
			// "create it?" prompt, and docType goes into the final count-and-total confirmation.
			int type = 0;
			String party = "";
			String docType = "";
			// A table of any other class returns null before the file is even checked or opened.
			if (table instanceof InvoiceListView) {
				type = 1;
				party = Messages.get("cliente");
				docType = Messages.get("facturas");
			}
			else if (table instanceof PurchaseInvoice) {
				type = 2;
				party = Messages.get("proveedor");
				docType = Messages.get("facturasDeCompras");
			}
			else if (table instanceof ExpenseInvoiceTable) {
				type = 3;
				party = Messages.get("acreedor");
				docType = Messages.get("gastos");
			}
			else
				return ret;
			// A cancelled file choice imports nothing
			if (file == null)
				return ret;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Enable DTD validation
			factory.setValidating(true);
			// Block external general entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Validation and entity settings must be applied to the factory before this call,
			// because the builder takes them from the factory when it is created.
			DocumentBuilder builder = factory.newDocumentBuilder();
			// External DTDs and parameter entities are read as empty
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// Custom error handler to catch validation errors
			ValidationErrorHandler errorHandler = new ValidationErrorHandler();
			// The handler is attached before parse so that DTD validation problems reach it rather
			// than the parser's default handling.
			builder.setErrorHandler(errorHandler);
			// Any parse or I/O failure goes to the catch at the end, which shows the exception
			// text and returns null.
			Document docFile = builder.parse(new FileInputStream(file));
			docElement = docFile.getDocumentElement();
			// Merge adjacent text nodes
			docElement.normalize();
			
			// ── Determine counterparty based on import type ──
			// Type 1 (Client invoice): counterparty is the buyer (BuyerParty)
			// Type 2/3 (Purchase/Expense): counterparty is the seller (SellerParty)
			// The OTHER party is verified against our series
			NodeList ourPartyList;
			// people holds the counterparty element(s); ourPartyList holds the party that must
			// match the series company.
			NodeList people;
			if (type == 1) {
				ourPartyList = docElement.getElementsByTagName("SellerParty");
				people = docElement.getElementsByTagName("BuyerParty");
			}
			else {
				ourPartyList = docElement.getElementsByTagName("BuyerParty");
				people = docElement.getElementsByTagName("SellerParty");
			}
			
			// ── Verify the document belongs to the current series's company ──
			if (ourPartyList.getLength() == 1) {
				String nif = "";
				Element person = (Element)ourPartyList.item(0);
				// Facturae writes the tax id with its country code, which the stored one lacks
				nif = person.getElementsByTagName("TaxIdentificationNumber").item(0).getTextContent().replaceFirst("^ES", "");
				
				// Reads CompanyEntity field 10, reached through the list link on series field 0,
				// for the given series key; the first returned value is the stored tax id.
				Vector condition = new Vector();
				FilterList list = new FilterList();
				list.add((ListField)Series.getInstance().fieldAt(0), true);
				condition.add(new FilterCondition(CompanyEntity.getInstance().fieldAt(10), list)); // Search by company
				Vector result = DatabaseSession.getInstance().readValues(Series.getInstance(), condition, series.getKey());
				
				// If the series has no NIF, or the NIF doesn't match, ask
				if (result == null || result.size() == 0 || !(result.elementAt(0) instanceof TextValue) || !((TextValue)result.elementAt(0)).getText().equals(nif)) {
					// Reached on a null or empty result, a non-text value or a different tax id.
					// Yes continues the import; any other answer returns null.
					if (Dialogs.confirm(Messages.get("elDocumentoNoPareceCorresponderALaEmpresaDeLaSerieActual")) != JOptionPane.YES_OPTION)
						return ret;
				}
			}
			
			// ── Find counterparty in our database ──
			LongValue personKey = null;	// Person table key
			
			// With zero or several counterparty elements no lookup happens, and personKey stays
			// null for every header inserted later.
			if (people.getLength() == 1) {
				Element person = (Element)people.item(0);
				String nif = "";
				String name = "";
				String address = "";
				String postalCode = "";
				String city = "";
				String province = "";
				
				// ── Look up the counterparty based on tax ID ──
				nif = person.getElementsByTagName("TaxIdentificationNumber").item(0).getTextContent().replaceFirst("^ES", "");
				Vector condition = new Vector();
				// Exact match on person field 12 against the stripped tax id; the number of keys
				// found selects the create, single-match or duplicate branch below.
				condition.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().fieldAt(12)), new TextValue(nif)));	// Search by CIF/NIF
				Vector result = DatabaseSession.getInstance().findKeys(PersonaTable.getInstance(), condition);
				
				// Answering yes creates the person from the file; any other answer returns null
				// before anything is written.
				if (result.size() == 0) {	// Counterparty not found
					if (Dialogs.confirm(Messages.format("noSeEncuentraEl1DeseasCrearlo", new String[]{party})) != JOptionPane.YES_OPTION)
						return ret;
					
					// Each tag is read from its first occurrence; a missing tag makes item(0) null
					// and the resulting exception ends the import through the catch.
					name = person.getElementsByTagName("CorporateName").item(0).getTextContent();
					address = person.getElementsByTagName("Address").item(0).getTextContent();
					postalCode = person.getElementsByTagName("PostCode").item(0).getTextContent();
					city = person.getElementsByTagName("Town").item(0).getTextContent();
					province = person.getElementsByTagName("Province").item(0).getTextContent();
					
					// Create counterparty
					Vector fields = new Vector();
					fields.add(PersonaTable.getInstance().fieldAt(12));	// NIF
					fields.add(PersonaTable.getInstance().fieldAt(0));	// Corporate name
					fields.add(PersonaTable.getInstance().fieldAt(13));	// Commercial name
					fields.add(PersonaTable.getInstance().fieldAt(3));	// Main address
					fields.add(PersonaTable.getInstance().fieldAt(4));	// Complement
					fields.add(PersonaTable.getInstance().fieldAt(7));	// Postal code
					fields.add(PersonaTable.getInstance().fieldAt(5));	// City
					fields.add(PersonaTable.getInstance().fieldAt(8));	// Province
					Vector values = new Vector();
					values.add(new TextValue(nif));
					values.add(new TextValue(name));
					// The corporate name is stored again as the commercial name.
					values.add(new TextValue(name));
					// Addresses over 50 characters are split: a 70-character address puts the
					// first 50 in the main address and the remaining 20 in the complement.
					if (address.length() > 50) {
						values.add(new TextValue(address.substring(0, 50)));	// Address
						values.add(new TextValue(address.substring(50)));		// Complement
					}
					else {
						values.add(new TextValue(address));	// Address
						values.add(new TextValue(""));		// Complement
					}
					values.add(new TextValue(postalCode));		// Postal code
					values.add(new TextValue(city));			// City
					
					// Province
					Vector provCond = new Vector();
					// Province is matched by exact name on province field 0. With no match, key 0
					// is stored; with several, the first key is used.
					provCond.add(new FilterNode(new FilterCondition(ProvinciaTable.getInstance().fieldAt(0)), new TextValue(province)));
					Vector provResult = DatabaseSession.getInstance().findKeys(ProvinciaTable.getInstance(), provCond);
					if (provResult.size() == 0)
						values.add(new LongValue(0));
					else
						values.add(provResult.firstElement());
					
					// personKey is the new person row's key, which the supplier or creditor insert
					// below uses as its foreign key.
					personKey = DatabaseSession.getInstance().insert(PersonaTable.getInstance(), fields, values, true);
					
					// Create counterparty in derived table
					if (type == 2) {
						fields = new Vector();
						fields.add(ProveedorTable.getInstance().fieldAt(1));	// Foreign key to persons
						fields.add(ProveedorTable.getInstance().fieldAt(0));	// Name
						values = new Vector();
						values.add(personKey);
						values.add(new TextValue(name));
						
						personKey = DatabaseSession.getInstance().insert(ProveedorTable.getInstance(), fields, values, true);
					}
					else if (type == 3) {
						fields = new Vector();
						fields.add(CreditorsTable.getInstance().fieldAt(1));	// Foreign key to persons
						fields.add(CreditorsTable.getInstance().fieldAt(0));	// Name
						values = new Vector();
						values.add(personKey);
						values.add(new TextValue(name));
						
						personKey = DatabaseSession.getInstance().insert(CreditorsTable.getInstance(), fields, values, true);
					}
				}
				else if (result.size() == 1) {	// Found one counterparty
					// A single person match is reused as is. Purchase and expense still need the
					// matching derived row checked below.
					personKey = (LongValue)result.elementAt(0);
					
					// Check derived table to have the counterparty correctly defined
					if (type == 2) {
						condition = new Vector();
						// Finds supplier rows whose person foreign key equals this person.
						condition.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().fieldAt(1)), personKey));	// Foreign key to persons
						result = DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condition);
						// Counterparty not found
						if (result.size() == 0) {
							if (Dialogs.confirm(Messages.format("noSeEncuentraEl1DeseasCrearlo", new String[]{Messages.get("proveedor")})) == JOptionPane.YES_OPTION) {
								// Create it
								Vector fields = new Vector();
								fields.add(ProveedorTable.getInstance().fieldAt(1));	// Foreign key to persons
								fields.add(ProveedorTable.getInstance().fieldAt(0));	// Name
								Vector values = new Vector();
								values.add(personKey);	// Person table reference
								
								// Get name from the person table
								condition = new Vector();
								// Reads person field 0 (the corporate name) for this key; its
								// first value becomes the new supplier's name.
								condition.add(new FilterCondition(PersonaTable.getInstance().fieldAt(0)));
								result = DatabaseSession.getInstance().readValues(PersonaTable.getInstance(), condition, personKey);
								values.add(result.firstElement());
								
								personKey = DatabaseSession.getInstance().insert(ProveedorTable.getInstance(), fields, values, true);
							}
							else
								return ret;
						}
						else // Encontrado
							personKey = (LongValue)result.elementAt(0);
					}
					else if (type == 3) {
						condition = new Vector();
						// Same as the supplier branch above, but against the creditor table.
						condition.add(new FilterNode(new FilterCondition(CreditorsTable.getInstance().fieldAt(1)), personKey));	// Foreign key to persons
						result = DatabaseSession.getInstance().findKeys(CreditorsTable.getInstance(), condition);
						// Counterparty not found
						if (result.size() == 0) {
							if (Dialogs.confirm(Messages.format("noSeEncuentraEl1DeseasCrearlo", new String[]{Messages.get("acreedor")})) == JOptionPane.YES_OPTION) {
								// Create it
								Vector fields = new Vector();
								fields.add(CreditorsTable.getInstance().fieldAt(1));	// Foreign key to persons
								fields.add(CreditorsTable.getInstance().fieldAt(0));	// Name
								Vector values = new Vector();
								values.add(personKey);	// Person table reference
								
								// Get name from the person table
								condition = new Vector();
								condition.add(new FilterCondition(PersonaTable.getInstance().fieldAt(0)));
								result = DatabaseSession.getInstance().readValues(PersonaTable.getInstance(), condition, personKey);
								values.add(result.firstElement());
								
								personKey = DatabaseSession.getInstance().insert(CreditorsTable.getInstance(), fields, values, true);
							}
							else
								return ret;
						}
						else // Encontrado
							personKey = (LongValue)result.elementAt(0);
					}
				}
				else {	//  Found duplicates
					// Several persons share the tax id. The derived lookup filters the supplier
					// foreign key against the whole vector of matching person keys.
					if (type == 2) {
						Vector derivedCond = new Vector();
						derivedCond.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().fieldAt(1)), result));	// Foreign key to persons
						Vector provResult = DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), derivedCond);
						// Counterparty not found
						if (provResult.size() == 0) {
							// No supplier row exists for any of them, so the user first picks one
							// person. condition still holds the tax-id filter, so the picker lists
							// only those persons.
							ReferenceValue refVal = AccountSearch.search((CatalogBase)PersonaTable.getInstance(), condition);
							if (refVal != null && refVal.getKey() != null) {
								if (Dialogs.confirm(Messages.format("noSeEncuentraEl1DeseasCrearlo", new String[]{Messages.get("proveedor")})) == JOptionPane.YES_OPTION) {
									// Create it
									Vector fields = new Vector();
									fields.add(ProveedorTable.getInstance().fieldAt(1));	// Foreign key to persons
									fields.add(ProveedorTable.getInstance().fieldAt(0));	// Name
									Vector values = new Vector();
									// The picked reference provides both the foreign key and,
									// through its tag, the name stored on the new supplier row.
									values.add(refVal.getKey());		// Person table reference
									values.add(refVal.getTag());
									
									personKey = DatabaseSession.getInstance().insert(ProveedorTable.getInstance(), fields, values, true);
								}
							}
							else	// No counterparty selected, revoke the process
								return ret;
						}
						else if (provResult.size() == 1) // Trobat
							personKey = (LongValue)provResult.elementAt(0);
						else { // Duplicates
							// Multiple results found, select one
							ReferenceValue refVal = AccountSearch.search((CatalogBase)ProveedorTable.getInstance(), derivedCond);
							if (refVal != null && refVal.getKey() != null)
								personKey = refVal.getKey();
							else	// No counterparty selected, revoke the process
								return ret;
						}
					}
					else if (type == 3) {
						Vector derivedCond = new Vector();
						// Mirrors the supplier branch above, using the creditor table.
						derivedCond.add(new FilterNode(new FilterCondition(CreditorsTable.getInstance().fieldAt(1)), result));	// Foreign key to persons
						Vector provResult = DatabaseSession.getInstance().findKeys(CreditorsTable.getInstance(), derivedCond);
						// Counterparty not found
						if (provResult.size() == 0) {
							ReferenceValue refVal = AccountSearch.search((CatalogBase)PersonaTable.getInstance(), condition);
							if (refVal != null && refVal.getKey() != null) {
								if (Dialogs.confirm(Messages.format("noSeEncuentraEl1DeseasCrearlo", new String[]{Messages.get("acreedor")})) == JOptionPane.YES_OPTION) {
									// Create it
									Vector fields = new Vector();
									fields.add(CreditorsTable.getInstance().fieldAt(1));	// Foreign key to persons
									fields.add(CreditorsTable.getInstance().fieldAt(0));	// Name
									Vector values = new Vector();
									values.add(refVal.getKey());	// Person table reference
									values.add(refVal.getTag());
									
									personKey = DatabaseSession.getInstance().insert(CreditorsTable.getInstance(), fields, values, true);
								}
							}
							else // Counterparty not selected, stop the import
								return ret;
						}
						else if (provResult.size() == 1) // Trobat
							personKey = (LongValue)provResult.elementAt(0);
						else { // Duplicates
							// Multiple results found, select one
							ReferenceValue refVal = AccountSearch.search((CatalogBase)CreditorsTable.getInstance(), derivedCond);
							if (refVal != null && refVal.getKey() != null)
								personKey = refVal.getKey();
							else	// No counterparty selected, revoke the process
								return ret;
						}
					}
					else {
						// For sales no derived table exists, so the user picks the person directly
						// among those sharing the tax id.
						ReferenceValue refVal = AccountSearch.search((CatalogBase)PersonaTable.getInstance(), condition);
						if (refVal != null && refVal.getKey() != null)
							personKey = refVal.getKey();
						else	// No counterparty selected, revoke the process
							return ret;
					}
				}
			}
			
			// Retrieve document data
			String invoicesCount = docElement.getElementsByTagName("InvoicesCount").item(0).getTextContent();
			NodeList list = docElement.getElementsByTagName("TotalInvoicesAmount");
			String totalAmount = ((Element)list.item(0)).getElementsByTagName("TotalAmount").item(0).getTextContent();
			
			// Ask for confirmation
			if (Dialogs.confirm(Messages.format("seImportaran12PorUnImporteTotalDe3", new String[]{invoicesCount, docType, totalAmount})) != JOptionPane.YES_OPTION)
				return ret;
			
			// ── Import invoices ──
			int articlesNotFound = 0;
			// Invoices are imported only when there is exactly one Invoices element; otherwise
			// nothing is inserted, yet the success message below still appears.
			list = docElement.getElementsByTagName("Invoices");
			
			if (list.getLength() == 1) {
				// Loop through invoices
				NodeList invoices = ((Element)list.item(0)).getElementsByTagName("Invoice");
				for (int i = 0; i < invoices.getLength(); i++) {
					String invoiceNumber = "";
					String date = "";
					long discount = 0;		// Document discount in rate 10^-4, allows 2 decimals
					
					Element invoice = (Element)invoices.item(i);
					// Number and issue date come from the first matching descendant of this
					// invoice element.
					invoiceNumber = invoice.getElementsByTagName("InvoiceNumber").item(0).getTextContent();
					date = invoice.getElementsByTagName("IssueDate").item(0).getTextContent();
					if (invoice.getElementsByTagName("TotalGeneralDiscounts").getLength() > 0)
						discount = (FixedPointMath.parseMicros(invoice.getElementsByTagName("TotalGeneralDiscounts").item(0).getTextContent(), 6)).getAmount();
					
					// Convertim a percentatge en raó 10^-4, permet 2 decimals
					discount = discount * 10000 / (FixedPointMath.parseMicros(invoice.getElementsByTagName("TotalGrossAmount").item(0).getTextContent(), 6)).getAmount();
					
					// create invoice
					Vector fields = new Vector();
					// Sales and purchase headers use the same field positions. Expense headers use
					// other positions and have no discount field.
					if (type == 1) {
						fields.add(table.fieldAt(0));	// Series
						fields.add(table.fieldAt(3));	// Customer
						fields.add(table.fieldAt(9));	// Reference
						fields.add(table.fieldAt(1));	// Issue date
						fields.add(table.fieldAt(13));	// Discount
					}
					else if (type == 2)	{
						fields.add(table.fieldAt(0));	// Series
						fields.add(table.fieldAt(3));	// Supplier
						fields.add(table.fieldAt(9));	// Reference
						fields.add(table.fieldAt(1));	// Issue date
						fields.add(table.fieldAt(13));	// Discount
					}
					else {
						fields.add(table.fieldAt(0));	// Series
						fields.add(table.fieldAt(2));	// Creditor
						fields.add(table.fieldAt(3));	// Reference
						fields.add(table.fieldAt(1));	// Issue date
					}
					// The discount value is added only for types 1 and 2, which keeps values the
					// same length and order as fields.
					Vector values = new Vector();
					values.add(series.getKey());				// Series
					values.add(personKey);						// Seller/Buyer
					values.add(new TextValue(invoiceNumber));
					values.add(new CalendarDate(date));
					if (type != 3)
						values.add(new CurrencyValue(discount, 2));
					// Every line of this invoice is inserted with this header key as its parent
					// reference.
					ret = DatabaseSession.getInstance().insert(table, fields, values, true);
					
					// Add invoice lines
					NodeList lines = invoice.getElementsByTagName("InvoiceLine");
					String ref;
					String description;
					long price;
					long quantity;
					long linediscount;
					long totalLine;
					long taxRate;
					
					LongValue refKey;

					for (int j = 0; j < lines.getLength(); j++) {
						// Both are reset on each line so that an article found for the previous
						// line is never carried over.
						ref = null;
						refKey = null;

						Element line = (Element)lines.item(j);
						NodeList reflist = line.getElementsByTagName("ArticleCode");
						if (reflist.getLength() > 0)
							ref = line.getElementsByTagName("ArticleCode").item(0).getTextContent();
						// Barcode decoding is tried only for sales and purchase, since expense
						// lines have no article field.
						if (type != 3 && ref != null) {
							// search article
							ProfileSettings artEnc = ArticleLookup.parseBarcode(ref);
							if (artEnc != null && artEnc.header != null)
								refKey = artEnc.header.getKey();
						}
						
						description = line.getElementsByTagName("ItemDescription").item(0).getTextContent();
						// Fallback match on article field 0 equal to the full description. With no
						// match, or a cancelled picker, refKey stays null and the line is stored
						// as text.
						if (type != 3 && (refKey == null)) {
							Vector condition = new Vector();
							condition.add(new FilterNode(new FilterCondition(Articles.getInstance().fieldAt(0)), new TextValue(description)));
							Vector result = DatabaseSession.getInstance().findKeys(Articles.getInstance(), condition);
							if (result.size() == 1)	// Found only one article
								refKey = (LongValue)result.elementAt(0);
							else if (result.size() > 0) {	// Found multiple articles, select one
								ReferenceValue refVal = AccountSearch.search((CatalogBase)Articles.getInstance(), condition);
								if (refVal != null && refVal.getKey() != null)	// User selected one
									refKey = refVal.getKey();
							}
						}

						// Total, price and quantity use the same six-decimal parse; the tax rate
						// keeps two decimals, matching the CurrencyValue it is stored in.
						totalLine = (FixedPointMath.parseMicros(line.getElementsByTagName("TotalCost").item(0).getTextContent(), 6)).getAmount();
						price = (FixedPointMath.parseMicros(line.getElementsByTagName("UnitPriceWithoutTax").item(0).getTextContent(), 6)).getAmount();
						quantity = (FixedPointMath.parseMicros(line.getElementsByTagName("Quantity").item(0).getTextContent(), 6)).getAmount();
						taxRate = (FixedPointMath.parseCents(line.getElementsByTagName("TaxRate").item(0).getTextContent(), 2)).getCents();
						
						linediscount = 0;
						long discountSum = 0;
						// Search all discounts
						NodeList dto = line.getElementsByTagName("Discount");
						for (int k = 0; k < dto.getLength(); k++)
							discountSum += (FixedPointMath.parseMicros(((Element)dto.item(k)).getElementsByTagName("DiscountAmount").item(0).getTextContent(), 6)).getAmount();
						// With a zero line total the discount stays 0. Adding 50 and dividing by
						// 100 drops two digits with half-up rounding, for example 123456 becomes
						// 1235.
						if (totalLine != 0)
							linediscount = (FixedPointMath.divideToMicros(discountSum, totalLine) + 50) / 100;

						// add invoice line
						fields = new Vector();
						values = new Vector();
						
						// The article field or the notes field goes into slot 1, so slots 2 and 3
						// are always price and quantity, which the precision lookups below depend
						// on.
						if (type == 1) {
							fields.add(((InvoiceListView)table).lines.fieldAt(0));	// Invoice
							if (refKey != null)
								fields.add(((InvoiceListView)table).lines.fieldAt(1));	// Article
							else
								fields.add(((InvoiceListView)table).lines.fieldAt(10));	// Notes
							fields.add(((InvoiceListView)table).lines.fieldAt(3));	// Unit price
							fields.add(((InvoiceListView)table).lines.fieldAt(2));	// Quantity
							fields.add(((InvoiceListView)table).lines.fieldAt(4));	// Discount
							fields.add(((InvoiceListView)table).lines.fieldAt(6));	// TAX
						}
						else if (type == 2)	{
							fields.add(((PurchaseInvoice)table).lines.fieldAt(0));	// Invoice
							if (refKey != null)
								fields.add(((PurchaseInvoice)table).lines.fieldAt(1));	// Article
							else
								fields.add(((PurchaseInvoice)table).lines.fieldAt(10));	// Notes
							fields.add(((PurchaseInvoice)table).lines.fieldAt(3));	// Unit price
							fields.add(((PurchaseInvoice)table).lines.fieldAt(2));	// Quantity
							fields.add(((PurchaseInvoice)table).lines.fieldAt(4));	// Discount
							fields.add(((PurchaseInvoice)table).lines.fieldAt(6));	// TAX
						}
						else {
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(0));	// Invoice
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(2));	// Description
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(4));	// Unit price
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(3));	// Quantity
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(5));	// Discount
							fields.add(InvoiceExpenseLines.getInstance().fieldAt(7));	// Tax rate
						}

						// Only sales and purchase lines count as missing an article; expense lines
						// never carry one.
						if (type != 3 && refKey == null)	// Contamos líneas sin artículo
							articlesNotFound++;

						values.add(ret);	// Invoice (key)
						// Without an article key, a code from the file is kept as a prefix: code
						// "A7" with description "Bolt" is stored as "[A7] Bolt".
						if (refKey != null)
							values.add(refKey);
						else if (ref != null) {
							values.add(new TextValue("[" + ref + "] " + description));
						}
						else
							values.add(new TextValue(description));

						// Price and quantity are stored at the precision declared by their target
						// fields, read from slots 2 and 3 of this line's fields.
						values.add(new DecimalValue(price,    ((DecimalField)fields.elementAt(2)).getPrecision()));
						values.add(new DecimalValue(quantity, ((DecimalField)fields.elementAt(3)).getPrecision()));
						values.add(new CurrencyValue(linediscount, 2));
						values.add(new CurrencyValue(taxRate, 2));

						// The key returned by the line insert is not used; lines are only attached
						// to the header key in ret.
						if (type == 1)
							DatabaseSession.getInstance().insert(((InvoiceListView)table).lines, fields, values, false);
						else if (type == 2)
							DatabaseSession.getInstance().insert(((PurchaseInvoice)table).lines, fields, values, false);
						else
							DatabaseSession.getInstance().insert(InvoiceExpenseLines.getInstance(), fields, values, false);
					}

				}
			}
			
			// The message adds the count of unmatched lines to the success text when any were
			// found.
			if (articlesNotFound == 0)
				Dialogs.showMessage(Messages.get("completadoConExito"));
			else
				Dialogs.showMessage(Messages.get("completadoConExito") + "\n" +
						Messages.format("noSeHanEncontrado12", new String[]{String.valueOf(articlesNotFound), Messages.get("articulos")}));
		}
		catch (Exception e) {
			// Any failure, including a missing tag, prints the stack trace and shows the exception
			// text to the user.
			e.printStackTrace();
			Dialogs.showMessage(String.valueOf(e));
			// The caller gets null even when the loop had already inserted some headers and lines.
			ret = null;
		}
		
		return ret;
	}
	
}
