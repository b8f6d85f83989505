/*
 * Builds small AEB Norma 43 statement files in temporary files and reads them through
 * BankStatementImporter's private static parseQ43File, called by reflection with an account id.
 * One test checks the header fields and the movement lines the parser returns, with their signed
 * amounts, running balance, references and attached text. The other checks that a file with a
 * record it cannot read comes back with no issue date.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The AEB Norma 43 statement file that BankStatementImporter reads once the user has picked it. */
class BankStatementImporterTest {

	/**
	 * Appends width spaces and cuts back to width, so shorter text is blank-filled and longer text
	 * is truncated; pad("33", 80) gives "33" and 78 spaces.
	 */
	static String pad(String text, int width) {
		return (text + " ".repeat(width)).substring(0, width);
	}

	@Test
	void q43RecordsGiveOneLinePerMovementWithItsSignAndRunningBalance() throws Exception {
		// The header record. The later asserts show the initial balance here, 10000 in cents,
		// becomes 100.00 and starts the running balance.
		String header = pad("11" + "2100" + "0418" + "0200051332" + "260301" + "260331" + "2" + "00000000010000" + "3" + "978" + "3" + "EMPRESA", 80);
		// A full 80-character movement: 2 + 4 + 4 + 6 + 6 + 2 + 3 + 1 + 14 + 10 + 12 + 16
		// characters, so it needs no padding. Sign "1" makes its 30.00 negative.
		String debit = "22" + "    " + "0418" + "260305" + "260306" + "02" + "017" + "1" + "00000000003000" + "0000000123" + pad("RECIBO LUZ", 12) + pad("ENDESA", 16);
		// A complementary record; its text lands in index 11 of the movement read before it rather
		// than starting a line of its own.
		String text = pad("2301" + "FACTURA MARZO", 80);
		// Cut to 52 characters, just past the document number, so it has no reference fields; its
		// sign "2" gives a positive amount.
		String credit = pad("22" + "    " + "0418" + "260310" + "260310" + "12" + "099" + "2" + "00000000000500" + "0000000124", 52);
		File file = Files.createTempFile("extracto", ".q43").toFile();
		file.deleteOnExit();
		// Records are joined by CRLF with one after the last, so every record, including the
		// closing ones, ends with a line break.
		Files.writeString(file.toPath(), String.join("\r\n", header, debit, text, credit, pad("33", 80), pad("88", 80)) + "\r\n");

		// parseQ43File is private, so it is found and opened by reflection; it is static, hence
		// the null target on invoke.
		Method parse = BankStatementImporter.class.getDeclaredMethod("parseQ43File", LongValue.class, File.class);
		parse.setAccessible(true);
		ParsedStatement statement = (ParsedStatement) parse.invoke(null, new LongValue(7L), file);

		assertEquals("2100", statement.code);
		assertEquals("0418", statement.name);
		assertEquals("0200051332", statement.reference);
		assertEquals("01-03-2026", statement.issueDate.asText());
		assertEquals("31-03-2026", statement.dueDate.asText());
		assertEquals(2, statement.lines.size());
		Vector first = (Vector) statement.lines.get(0), second = (Vector) statement.lines.get(1);
		// Every line starts with the account id that was passed in.
		assertEquals(new LongValue(7L), first.get(0));
		assertEquals("05-03-2026", ((Value) first.get(2)).asText());
		assertEquals(-30_000_000L, ((DecimalValue) first.get(6)).getAmount());
		assertEquals("0000000123", ((Value) first.get(7)).asText());
		assertEquals("RECIBO LUZ", ((Value) first.get(8)).asText());
		assertEquals("ENDESA", ((Value) first.get(9)).asText());
		assertEquals("FACTURA MARZO", ((Value) first.get(11)).asText());
		// Running balance: 100.00 − 30.00 = 70.00, then 70.00 + 5.00 = 75.00 on the second line
		// (amounts kept with six decimals, so 70_000_000).
		assertEquals(70_000_000L, ((DecimalValue) first.get(10)).getAmount());
		assertEquals(5_000_000L, ((DecimalValue) second.get(6)).getAmount());
		assertEquals(75_000_000L, ((DecimalValue) second.get(10)).getAmount());
		// The short credit record gives empty references rather than an error.
		assertEquals("", ((Value) second.get(8)).asText());
	}

	@Test
	void aQ43FileThatStopsReadingHalfwayIsReportedAsWrong() throws Exception {
		String header = pad("11" + "2100" + "0418" + "0200051332" + "260301" + "260331" + "2" + "00000000010000" + "3" + "978" + "3" + "EMPRESA", 80);
		String debit = pad("22" + "    " + "0418" + "260305" + "260306" + "02" + "017" + "1" + "00000000003000" + "0000000123", 80);
		// A letter O sits among the amount's digits, so this record cannot be read; a readable
		// movement follows it.
		String unreadable = pad("22" + "    " + "0418" + "260310" + "260310" + "12" + "099" + "2" + "0000000000O500" + "0000000124", 80);
		File file = Files.createTempFile("extracto", ".q43").toFile();
		file.deleteOnExit();
		Files.writeString(file.toPath(), String.join("\r\n", header, debit, unreadable, debit) + "\r\n");

		Method parse = BankStatementImporter.class.getDeclaredMethod("parseQ43File", LongValue.class, File.class);
		parse.setAccessible(true);
		// Failure is reported through a null issue date on the returned statement, not by an
		// exception.
		assertNull(((ParsedStatement) parse.invoke(null, new LongValue(7L), file)).issueDate);
	}
}
