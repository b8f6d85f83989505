/*
 * Builds ledgers in three outside formats and imports them through the program, then reads the
 * database back to check the accounts, entries and lines it made. The formats are ContaPlus DBF
 * files written with javadbf, a Distrito K Firebird database, and an EI2 semicolon file. Every
 * test shares the signed-in session and the company that open() makes global. The rows helper
 * turns the queried records into sorted text lists, so the assertions do not depend on the order
 * the database returns.
 */
package com.taltetec.G4100.a.C.a.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.model2.SelectionBundle;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A ContaPlus ledger (SubCta.dbf, Diario.dbf) imported as a new accounting of the company, on the tests' database. */
class AccountingImporterTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		// logIn shows the main desktop and the EI2 import opens dialogs, so on a headless machine
		// the whole class is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// signed in as the program is, for the EI2 import's dialogs
		session = TestDesktop.logIn();
		// The company is created with only its first field and then made the global installation.
		// The imported accountings take it as their owner, which the first test checks against
		// record.get(0).
		Vector fields = new Vector(List.of(CompanyEntity.getInstance().getItem(0)));
		LongValue company = session.insertRecord(CompanyEntity.getInstance(), fields, new Vector(List.of(new TextValue("empresa"))), false);
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
	}

	static DBFField field(String name, DBFDataType type, int length, int decimals) {
		DBFField field = new DBFField();
		field.setName(name);
		field.setType(type);
		// Date columns keep the fixed length the DBF format gives them, and a decimal count is set
		// only when there are decimals.
		if (type != DBFDataType.DATE)
			field.setLength(length);
		if (decimals > 0)
			field.setDecimalCount(decimals);
		return field;
	}

	/** The columns of a ContaPlus Diario.dbf: entry (0), date (1), debit (27) and credit (28), the others text. */
	static DBFField[] journalFields() {
		// Twenty-nine columns are needed so that indices 27 and 28 exist. Each column without a
		// meaning here is a 20-character text field named C plus its index.
		DBFField[] journal = new DBFField[29];
		for (int i = 0; i < journal.length; i++)
			journal[i] = field("C" + i, DBFDataType.CHARACTER, 20, 0);
		journal[0] = field("ASIEN", DBFDataType.NUMERIC, 6, 0);
		journal[1] = field("FECHA", DBFDataType.DATE, 8, 0);
		journal[27] = field("EURODEBE", DBFDataType.NUMERIC, 16, 2);
		journal[28] = field("EUROHABER", DBFDataType.NUMERIC, 16, 2);
		return journal;
	}

	static void write(File file, DBFField[] fields, Object[]... rows) throws Exception {
		// Closing the writer finishes the file before the reader opens it.
		try (DBFWriter writer = new DBFWriter(new FileOutputStream(file))) {
			writer.setFields(fields);
			for (Object[] row : rows)
				writer.addRecord(row);
		}
	}

	/**
	 * Each field is given either as an index into the table or as the field itself. Only rows
	 * whose filterField equals filterValue are read, and a reference shows the text of its range.
	 * For example, one line comes out as "[430001, 121.00]".
	 */
	static List<String> rows(Section table, int filterField, LongValue filterValue, Object... fields) {
		Vector columns = new Vector();
		for (Object field : fields)
			columns.add(new FilterCondition(field instanceof Integer ? table.getItem((Integer) field) : (com.taltetec.G4100.field.Field) field));
		Vector conditions = new Vector(List.of(new FilterNode(new FilterCondition(table.getItem(filterField)), filterValue)));
		return ((Vector<Vector>) session.queryFromStart(table, columns, conditions)).stream()
				.map(row -> ((Vector<Value>) row).stream().map(v -> v instanceof ReferenceValue ? ((ReferenceValue) v).getRange().asText() : v.asText()).toList().toString()).sorted().toList();
	}

	/** The accounting that the import of the ledger read (under this label) makes, as 1505 runs it. */
	static LongValue imported(SelectionBundle ledger, String label) {
		assertNotNull(ledger);
		// The label set here becomes the accounting's name, which the first test reads back as
		// field 1.
		ledger.label = label;
		Vector imported = new Vector();
		// The importer hands each accounting it creates to the handler, and the first one is
		// returned.
		AccountingImporter.importData(ledger, new PointHandler() {
			public void handle(Object accounting, Point point) {
				imported.add(accounting);
			}
		}, new ProgressDialog("importar", false, false));
		return (LongValue) imported.get(0);
	}

	@Test
	void contaPlusLedgerBecomesANewAccountingWithItsAccountsEntriesAndLines(@TempDir File folder) throws Exception {
		// Diario: entry (0), date (1), account (2), description (5), debit (27) and credit (28) in euros.
		// Eight-digit accounts, cut to the six of this company's chart by dropping the zeros of the last level.
		write(new File(folder, "SubCta.dbf"), new DBFField[] {field("COD", DBFDataType.CHARACTER, 12, 0), field("TITULO", DBFDataType.CHARACTER, 40, 0)},
				new Object[] {"43000001", "Cliente uno"}, new Object[] {"70000000", "Ventas"});
		DBFField[] journal = journalFields();
		Object[] debit = new Object[29];
		Object[] credit = new Object[29];
		for (Object[] line : new Object[][] {debit, credit}) {
			line[0] = 1;
			// GregorianCalendar months count from 0, so 4 is May; that is why the entries read
			// 15-05-2030.
			line[1] = new GregorianCalendar(2030, 4, 15).getTime();
			line[5] = "Factura 1";
		}
		debit[2] = "43000001";
		// The debit of 121 on 43000001 and the credit of 121 on 70000000 balance the entry. The
		// lines store debits as positive and credits as negative, giving 121.00 and -121.00.
		debit[27] = 121.0;
		debit[28] = 0.0;
		credit[2] = "70000000";
		credit[27] = 0.0;
		credit[28] = 121.0;
		write(new File(folder, "Diario.dbf"), journal, debit, credit);

		SelectionBundle ledger = DbfLedgerReader.readDbfFolder(folder);
		LongValue accounting = imported(ledger, "ContaPlus");
		Vector record = session.readRecord(AccountingTable.getInstance(), new Vector(List.of(new FilterCondition(AccountingTable.getInstance().getItem(0)),
				new FilterCondition(AccountingTable.getInstance().getItem(1)))), accounting);
		assertEquals(CompanySelector.getGlobalCompany().longValue(), ((ReferenceValue) record.get(0)).getKey().longValue());
		assertEquals("ContaPlus", ((Value) record.get(1)).asText());
		assertEquals(List.of("[430001, Cliente uno]", "[700000, Ventas]"), rows(AccountTable.getInstance(), 0, accounting, AccountTable.getInstance().getCodeField(), 1));
		assertEquals(List.of("[15-05-2030, Factura 1]"), rows(JournalEntries.getInstance(), 0, accounting, 1, 5));
		// The entries of the new accounting are those whose field 0 points to it; their lines are
		// then filtered by entry id.
		Vector entryIds = session.findIds(JournalEntries.getInstance(), new Vector(List.of(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), accounting))));
		assertEquals(List.of("[430001, 121.00]", "[700000, -121.00]"), rows(LedgerEntry.fromRegistry(), 0, (LongValue) entryIds.get(0), 1, 4));
	}

	@Test
	void contaPlusLinesOfEntryZeroAreLeftOutAndTheNextEntryKeepsItsLines(@TempDir File folder) throws Exception {
		write(new File(folder, "SubCta.dbf"), new DBFField[] {field("COD", DBFDataType.CHARACTER, 12, 0), field("TITULO", DBFDataType.CHARACTER, 40, 0)},
				new Object[] {"57200000", "Banco"});
		DBFField[] journal = journalFields();
		Object[] zero = new Object[29];
		Object[] first = new Object[29];
		for (Object[] line : new Object[][] {zero, first}) {
			line[1] = new GregorianCalendar(2030, 4, 15).getTime();
			line[2] = "57200000";
			line[27] = 10.0;
			line[28] = 0.0;
		}
		// Both lines are identical apart from the entry number. After the import, only entry 1
		// remains, with a single 10.00 line, so lines numbered 0 are neither imported nor merged
		// into the next entry.
		zero[0] = 0;
		first[0] = 1;
		write(new File(folder, "Diario.dbf"), journal, zero, first);

		LongValue accounting = imported(DbfLedgerReader.readDbfFolder(folder), "Entrada cero");
		Vector entryIds = session.findIds(JournalEntries.getInstance(), new Vector(List.of(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), accounting))));
		assertEquals(1, entryIds.size());
		assertEquals(List.of("[572000, 10.00]"), rows(LedgerEntry.fromRegistry(), 0, (LongValue) entryIds.get(0), 1, 4));
	}

	@Test
	void distritoKLedgerOfTwoEntriesBecomesANewAccounting(@TempDir File folder) throws Exception {
		// Accounts and lines (DEBE "D" a debit, anything else a credit; ESTADO "F" lines are left out) of a Distrito K ledger on the Firebird server.
		File file = TestDatabase.firebird(new File(folder, "contabilidad.fdb"),
				"CREATE TABLE CUENTAS (CODCUENTA VARCHAR(12), DESCRIPCION VARCHAR(60))",
				"CREATE TABLE APUNTES (CODASIENTO INTEGER, CODCUENTA VARCHAR(12), FECHA DATE, DESCRIPCION VARCHAR(60), DEBE CHAR(1), IMPORTE NUMERIC(15,2), ESTADO CHAR(1))",
				"INSERT INTO CUENTAS VALUES ('430001', 'Cliente uno')", "INSERT INTO CUENTAS VALUES ('700000', 'Ventas')", "INSERT INTO CUENTAS VALUES ('572000', 'Banco')",
				"INSERT INTO APUNTES VALUES (1, '430001', '2030-05-15', 'Factura 1', 'D', 121, 'N')", "INSERT INTO APUNTES VALUES (1, '700000', '2030-05-15', 'Factura 1', 'H', 121, 'N')",
				"INSERT INTO APUNTES VALUES (2, '572000', '2030-05-20', 'Cobro factura 1', 'D', 121, 'N')", "INSERT INTO APUNTES VALUES (2, '430001', '2030-05-20', 'Cobro factura 1', 'H', 121, 'N')",
				"INSERT INTO APUNTES VALUES (3, '572000', '2030-05-21', 'Borrador', 'D', 5, 'F')");

		// 1505 › Otra aplicacion › Distrito K reads the file so, then imports it on its own thread.
		SelectionBundle ledger = FirebirdLedgerReader.loadLedger(file);
		// Entry 3 is the only one with ESTADO 'F', so it leaves no journal entry and no 5.00 line.
		// The two remaining entries give two entries and four lines.
		LongValue accounting = imported(ledger, "Distrito K");
		assertEquals(List.of("[430001, Cliente uno]", "[572000, Banco]", "[700000, Ventas]"), rows(AccountTable.getInstance(), 0, accounting, AccountTable.getInstance().getCodeField(), 1));
		assertEquals(List.of("[15-05-2030, Factura 1]", "[20-05-2030, Cobro factura 1]"), rows(JournalEntries.getInstance(), 0, accounting, 1, 5));
		Vector entryIds = session.findIds(JournalEntries.getInstance(), new Vector(List.of(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), accounting))));
		Vector lines = new Vector();
		for (Object entry : entryIds)
			lines.addAll(rows(LedgerEntry.fromRegistry(), 0, (LongValue) entry, 1, 4));
		// The lines of both entries are pooled and sorted, because the order of entryIds is not
		// fixed. 430001 appears twice, as a debit in the invoice and as a credit in the
		// collection.
		assertEquals(List.of("[430001, -121.00]", "[430001, 121.00]", "[572000, 121.00]", "[700000, -121.00]"), lines.stream().sorted().toList());
	}

	@Test
	void ei2RowsWithoutEntryNumberDatedWithSlashesGoOnTheirNewEntry(@TempDir File folder) throws Exception {
		// The EI2 spreadsheet import (a year's Importar (EI2)): two lines of one entry known by date and reference only.
		LongValue accounting = session.insertRecord(AccountingTable.getInstance(), new Vector(List.of(AccountingTable.getInstance().getItem(0), AccountingTable.getInstance().getItem(1))),
				new Vector(List.of(CompanySelector.getGlobalCompany(), new TextValue("EI2"))), false);
		File csv = new File(folder, "diario.csv");
		// The first column, the entry number, is empty in both rows. The dates use slashes, and
		// the last two columns are debit and credit.
		Files.writeString(csv.toPath(), ";Cobro 1;15/05/2030;572000;Banco;;Cobro;Cobro 1;121;0\n;Cobro 1;15/05/2030;430001;Cliente uno;;Cobro;Cobro 1;0;121\n");
		// importFile runs on the event thread and first shows an option pane with a preview.
		// Setting OK on it lets the import go on, and a second pane then reports the result, which
		// is closed the same way.
		JOptionPane preview = TestDesktop.awaitDialog(JOptionPane.class, () -> SpreadsheetTransfer.importFile(accounting, csv));
		JOptionPane done = TestDesktop.awaitDialog(JOptionPane.class, () -> preview.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> done.setValue(JOptionPane.OK_OPTION));
		Vector entryIds = session.findIds(JournalEntries.getInstance(), new Vector(List.of(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(0)), accounting))));
		// With no entry number, the two rows share a date and a reference, so they end up on one
		// new entry.
		assertEquals(1, entryIds.size());
		assertEquals(List.of("[430001, -121.00]", "[572000, 121.00]"), rows(LedgerEntry.fromRegistry(), 0, (LongValue) entryIds.get(0), 1, 4));
	}
}
