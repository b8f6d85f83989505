/*
 * Creates collection remittances in the tests' database and checks the text and XML files that the
 * exporters build from them. The SEPA direct debit layout, the old AEB layout, the credit transfer
 * layout and the SEPA XML are each checked against the same kind of remittance. remittance()
 * inserts a new company and makes it the active one through CompanySelector, then adds a series, a
 * bank account, a payer and one collection per given date. Because of that, each test works on its
 * own records. Fixed-width files are checked by record type, by field offsets, and by line lengths
 * matching across records.
 */
package com.taltetec.G4100.sync;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.BankEntityEntity;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SEPA direct debit file (Cuaderno 19) of a collection remittance, from records in the tests' database. */
class Cuaderno19ExporterTest {

	/**
	 * Shared by all the tests, opened once in open().
	 */
	static DatabaseSession db;

	@BeforeAll
	static void open() {
		db = TestDatabase.open();
		// Read once, as the program's menus do before any record is saved.
		ValueCache.getByName("idioma");
		// The active company's settings are loaded as at login, with the theme their panels use.
		ThemeManager.applyTheme();
	}


	/** A remittance of the active company with one collection per charge date, on its bank account. */
	static LongValue remittance(CalendarDate charge, String... dates) {
		// Each call inserts a fresh company and makes it the global installation, so the exporters
		// read this company as the creditor.
		LongValue company = insert(CompanyEntity.getInstance(), 11, new TextValue("Cobros Prueba SL"), 10, new TextValue("B12345674"), 4, new LongValue(724L));
		CompanySelector.setGlobalInstallation(new ReferenceValue(company, new NumericValue(1), new TextValue("Cobros Prueba SL")));
		LongValue series = insert(Series.instance(), 0, company, 1, new TextValue("A"));
		LongValue account = insert(FinancialProductTable.instance(), 0, new TextValue("Cuenta"), 1, new LongValue(2L), 7, new TextValue("ES9121000418450200051332"), 11, new TextValue("001"));
		// The charge date goes in field 3 of the remittance. As the tests show, a date made with
		// CalendarDate(false) lets each collection's own date set its group, while a real date
		// overrides every collection.
		LongValue remittance = insert(CollectionRemittance.findInstance(), 0, series, 2, new CalendarDate("01-03-2026"), 3, charge, 6, account);
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente"), 13, new TextValue("Cliente Uno SA"), 12, new TextValue("A58818501"),
				30, new TextValue("ES7921000813610123456789"), 31, new TextValue("CAIXESBBXXX"));
		// Each collection is 12.345 units, which the files round to 12.35, or 1235 cents. The
		// brackets in its text come out as spaces in the file.
		for (String date : dates)
			insert(CollectionsList.getInstance(), 0, series, 1, person, 2, new CalendarDate(date), 6, new DecimalValue(12_345_000L, 2), 10, new TextValue("Cuota [marzo]"), 11, remittance);
		return remittance;
	}

	/** Sets one text field of the person the remittance's collections charge. */
	static void setPayer(LongValue remittance, int field, String text) {
		Vector payer = new Vector();
		payer.add(new FilterCondition(CollectionsList.getInstance().getItem(1)));
		Vector ofRemittance = new Vector();
		ofRemittance.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getItem(11)), remittance));
		// Takes the person from the first collection of the remittance; every collection that
		// remittance() inserts charges the same person.
		Object person = ((Value) ((Vector) db.queryFromStart(CollectionsList.getInstance(), payer, ofRemittance).get(0)).get(0)).getValue();
		Vector ofPerson = new Vector();
		ofPerson.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getIdField()), new LongValue((Long) person)));
		// Writes the text into the given field of that person only, through an update filtered on
		// its id.
		db.updateWhere(PersonaTable.getPersonaTable(), ofPerson, new Vector(List.of(PersonaTable.getPersonaTable().getItem(field))), new Vector(List.of(new TextValue(text))));
	}

	/**
	 * The file must end with CRLF; split then drops the empty piece after the last break, so the
	 * length counts only records.
	 */
	static String[] lines(String file) {
		assertTrue(file.endsWith("\r\n"));
		return file.split("\r\n");
	}

	@Test
	void oneChargeDateGivesOneGroupWithItsTotals() {
		// Two collections on one date give seven records: the file header, one group header, two
		// details, the group total, the creditor total and the file total.
		String[] lines = lines(Cuaderno19Exporter.generateCuaderno19(remittance(new CalendarDate(false), "05-03-2026", "05-03-2026"), false));
		assertEquals(7, lines.length);
		assertTrue(lines[0].startsWith("0119143001ES"));
		assertEquals("02", lines[1].substring(0, 2));
		assertTrue(lines[1].contains("20260305"));
		assertTrue(lines[1].contains("ES9121000418450200051332"));
		for (int i = 2; i <= 3; i++) {
			assertEquals("0319143003", lines[i].substring(0, 10));
			assertEquals("RCUR", lines[i].substring(80, 84));
			assertEquals("00000001235", lines[i].substring(88, 99));
			assertEquals("20260305", lines[i].substring(99, 107));
			assertEquals("CAIXESBBXXX", lines[i].substring(107, 118));
			assertEquals("Cliente Uno SA", lines[i].substring(118, 188).trim());
			assertTrue(lines[i].contains("ES7921000813610123456789"));
			assertTrue(lines[i].contains("Cuota  marzo "));
		}
		assertEquals(lines[1].length(), lines[2].length());
		assertTrue(lines[4].startsWith("04ES"));
		// The group total holds the sum, 1235 + 1235 = 2470 cents, then 2 details and 4 records
		// (its header, two details and itself), then the blank fill.
		assertTrue(lines[4].endsWith("00000000000002470" + "00000002" + "0000000004" + " ".repeat(520)));
		assertTrue(lines[5].startsWith("05ES"));
		// The file total counts all seven records, itself included.
		assertEquals("99" + "00000000000002470" + "00000002" + "0000000007", lines[6].substring(0, 37));
		assertEquals(lines[0].length(), lines[6].length());
	}

	@Test
	void eachChargeDateOpensItsOwnGroupUnlessTheRemittanceSetsOne() {
		// Passing true changes the start of the header records as asserted here. Groups come out
		// in ascending date order even though the later date was inserted first.
		String[] lines = lines(Cuaderno19Exporter.generateCuaderno19(remittance(new CalendarDate(false), "10-03-2026", "05-03-2026"), true));
		assertEquals(9, lines.length);
		assertTrue(lines[0].startsWith("0119445001ES"));
		assertTrue(lines[1].startsWith("0219445002ES") && lines[1].contains("20260305"));
		assertTrue(lines[3].startsWith("04ES"));
		assertTrue(lines[4].startsWith("02") && lines[4].contains("20260310"));
		// Nine records: the file header, two groups of four, the creditor total and the file
		// total.
		assertEquals("99" + "00000000000002470" + "00000002" + "0000000009", lines[8].substring(0, 37));

		// With a charge date on the remittance, both collections fall in one group and every
		// detail carries that date.
		lines = lines(Cuaderno19Exporter.generateCuaderno19(remittance(new CalendarDate("20-03-2026"), "10-03-2026", "05-03-2026"), false));
		assertEquals(7, lines.length);
		assertEquals("20260320", lines[2].substring(99, 107));
		assertEquals("20260320", lines[3].substring(99, 107));
	}

	@Test
	void anEightCharacterBicFromTheBankTableIsBlankFilledToEleven() {
		// A bank whose code matches the payer's account supplies an 8-character BIC. It is used
		// once setPayer blanks the payer's own BIC in field 31.
		insert(BankEntityEntity.getInstance(), 0, new TextValue("Banco de la cuenta"), 1, new TextValue("2100"), 2, new TextValue("CAIXESBB"));
		LongValue remittance = remittance(new CalendarDate(false), "05-03-2026");
		setPayer(remittance, 31, "");
		String[] lines = lines(Cuaderno19Exporter.generateCuaderno19(remittance, false));
		// The BIC is filled with three spaces to its 11-character slot, so the detail keeps the
		// group header's width.
		assertEquals("CAIXESBB   ", lines[2].substring(107, 118));
		assertEquals(lines[1].length(), lines[2].length());
	}

	@Test
	void theSepaXmlHoldsOnePaymentBlockPerChargeDate() throws Exception {
		String xml = XmlExporter.generateXml(remittance(new CalendarDate(false), "10-03-2026", "05-03-2026"));
		org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		assertEquals("2", document.getElementsByTagName("NbOfTxs").item(0).getTextContent());
		// The control sum adds the rounded amounts, 12.35 + 12.35 = 24.70.
		assertEquals("24.70", document.getElementsByTagName("CtrlSum").item(0).getTextContent());
		assertEquals(2, document.getElementsByTagName("PmtInf").getLength());
		// The first payment block is for the earlier date, in ISO form.
		assertEquals("2026-03-05", document.getElementsByTagName("ReqdColltnDt").item(0).getTextContent());
		assertEquals("12.35", document.getElementsByTagName("InstdAmt").item(0).getTextContent());
		// The last IBAN element is the debtor's, since the creditor's account appears earlier in
		// the document.
		assertEquals("ES7921000813610123456789", document.getElementsByTagName("IBAN").item(document.getElementsByTagName("IBAN").getLength() - 1).getTextContent());
	}

	@Test
	void theOldAebFileHasAHeaderPerRemittanceAndItsTotals() {
		// One header, one ordering record, two details and two totals, with no grouping by date.
		String[] lines = lines(Cuaderno19AebExporter.exportRemittance(remittance(new CalendarDate("20-03-2026"), "10-03-2026", "05-03-2026")));
		assertEquals(6, lines.length);
		assertTrue(lines[0].startsWith("5180B12345674001"));
		assertTrue(lines[1].startsWith("5380B12345674001"));
		// The account appears as the IBAN without its first four characters.
		assertTrue(lines[1].contains("21000418450200051332"));
		for (int i = 2; i <= 3; i++) {
			assertTrue(lines[i].startsWith("5680B12345674001"));
			assertTrue(lines[i].contains("21000813610123456789"));
			assertTrue(lines[i].contains("0000001235"));
		}
		assertTrue(lines[4].startsWith("5880") && lines[4].contains("0000002470"));
		assertTrue(lines[5].startsWith("5980"));
		// The total amount and the count of collections, separated by six blanks.
		assertTrue(lines[5].contains("0000002470" + " ".repeat(6) + "0000000002"), lines[5]);
	}

	@Test
	void theCreditTransferFileHasOneDetailPerCollectionAndItsTotals() {
		String[] lines = lines(RemittanceExport.buildRemittance(remittance(new CalendarDate("20-03-2026"), "10-03-2026", "05-03-2026")));
		// Only the tail is checked, because the number of records before the details is not fixed
		// by this test.
		int n = lines.length;
		assertTrue(lines[n - 2].startsWith("5870B12345674001") && lines[n - 2].contains("0000002470" + " ".repeat(6) + "0000000002"));
		assertTrue(lines[n - 1].startsWith("5970B12345674001"));
		for (int i = n - 4; i < n - 2; i++) {
			assertTrue(lines[i].startsWith("5670B12345674001"));
			assertTrue(lines[i].contains("21000813610123456789" + "0000001235"));
		}
	}

	@Test
	void aForeignAccountKeepsTheCreditTransferDetailAtItsWidth() {
		LongValue remittance = remittance(new CalendarDate("20-03-2026"), "10-03-2026");
		// A foreign IBAN replaces the payer's account in field 30.
		setPayer(remittance, 30, "DE89370400440532013000");
		String[] lines = lines(RemittanceExport.buildRemittance(remittance));
		// The IBAN's 22 characters less the first four leave 18, blank-filled to 20 before the
		// amount, so the detail keeps the header's width.
		assertTrue(lines[2].startsWith("5670") && lines[2].contains("370400440532013000  " + "0000001235"), lines[2]);
		assertEquals(lines[1].length(), lines[2].length());
	}
}
