/*
 * Tests the invoice register window (1215) end to end. Four sales invoices are inserted for a
 * freshly created company and each is submitted through VerifactuService, then two of the
 * resulting register rows have their stored total altered. A local HTTP server answers at the
 * requerimiento URL, and a test PKCS#12 certificate is loaded through system properties. Each row
 * is opened in the window and sent through its button and the Enviar menu entry, with the
 * certificate dialog confirmed. Fields 35 to 37 of every row are then read back, and the session
 * reader, verifactu flag, properties and certificates are restored in the finally block.
 */
package com.taltetec.G4100.views;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.sync.VerifactuService;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.TaxAgencyServer;

/** VERI*FACTU's invoice register (Ventas › Registro de facturación, 1215): the picked records sent to the agency. */
class InvoiceReviewPanelTest {

	@Test
	void recordsSentFromTheRegisterShowTheAgencysAnswer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		// The company selector and verifactuEnabled are global state; both are saved here and put
		// back in the finally block so other tests see them unchanged.
		CompanySelector before = db.reader;
		boolean verifactu = Aplicacion.verifactuEnabled;
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11, new TextValue("Taller Norte SL"), 43, new LongValue(2L));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("R" + System.nanoTime() % 100000));
		// From here on the session reads as the new company, so the series, invoices and register
		// rows all belong to it.
		db.reader = new CompanySelector(db, company);
		Aplicacion.verifactuEnabled = true;
		InvoiceRecord records = (InvoiceRecord) db.sessionHelper.getTable(392);
		// Four invoices registered from their Gestionar menu: one to a customer whose tax id the agency knows, one to a mistyped one,
		// and, to each of the two, one whose stored total is changed after its hash was made.
		LongValue[] registered = new LongValue[4];
		// Indices 0 and 2 share one tax id, and 1 and 3 share the other; 2 and 3 are tampered with
		// later, so each id is covered once intact and once altered.
		String[] nifs = { "A58818501", "B22222220", "A58818501", "B22222220" };
		for (int i = 0; i < 4; i++) {
			LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente " + i), 12, new TextValue(nifs[i]), 13, new TextValue("Cliente " + i + " SA"));
			InvoiceListView invoices = InvoiceListView.getInvoiceView();
			LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
			// Each invoice gets one line and is then recalculated, so its totals exist before it
			// is submitted.
			insert(invoices.lineas, 0, invoice, 1, insert(Articles.getInstance(), 0, new TextValue("tornillo")), 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6,
					new CurrencyValue(2100L, 2));
			invoices.recalculate(db, invoice, 0, 0);
			// A return of 0 is the expected result of submission; the register row created is then
			// found by field 4, which holds the invoice key.
			assertEquals(0, VerifactuService.submitRecords(db, invoice));
			Vector<FilterNode> where = new Vector<>(List.of(new FilterNode(new FilterCondition(records.getField(4)), invoice)));
			registered[i] = (LongValue) db.findKeys(records, where).firstElement();
		}
		for (LongValue tampered : List.of(registered[2], registered[3])) {
			Value total = (Value) db.readRecord(records, new Vector(List.of(new FilterCondition(records.getField(21)))), tampered).get(0);
			// Adds 1000000 at scale 2 to the stored total after the hash was made, leaving the
			// hash as it was, so the agency's recomputation no longer matches.
			db.update(records, tampered, new Vector(List.of(records.getField(21))), new Vector(List.of(new DecimalValue((Long) total.getValue() + 1000000L, 2))));
		}
		// The certificate path and password are set as properties and loaded before the window
		// opens, because sending asks for the certificate.
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		Certificates.load();
		// Port 0 picks a free port, and the requerimiento URL property is built from the port
		// actually bound.
		HttpServer agencies = TaxAgencyServer.start(0);
		System.setProperty("verifactu.requerimiento.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/verifactu/requerimiento");
		ChildWindow window = TestDesktop.open(1215);
		try {
			ContextMenu register = (ContextMenu) window.desktop;
			for (LongValue record : registered) {
				SwingUtilities.invokeAndWait(() -> register.openRecord(record));
				// The register's own button (the one with no hint of its own), then Enviar in the menu it opens.
				JButton check = TestDesktop.find(register.getPanelLayout().getComponent2(), JButton.class, b -> b.isShowing() && b.getToolTipText() == null && b.getIcon() != null);
				SwingUtilities.invokeAndWait(check::doClick);
				// The certificate is asked for, and accepted as offered.
				JOptionPane certificate = TestDesktop.awaitDialog(JOptionPane.class, TestDesktop.button(Messages.get("enviar"))::doClick);
				SwingUtilities.invokeAndWait(() -> certificate.setValue(JOptionPane.OK_OPTION));
				// An empty task on the event thread returns only after the events queued by the
				// answer have run, so the next record is opened on a settled window.
				SwingUtilities.invokeAndWait(() -> {});
			}
			Vector columns = new Vector(List.of(new FilterCondition(records.getField(35)), new FilterCondition(records.getField(36)), new FilterCondition(records.getField(37))));
			Vector accepted = db.readRecord(records, columns, registered[0]);
			Vector withErrors = db.readRecord(records, columns, registered[1]);
			// Accepted and accepted-with-errors rows both get a 16-character value in field 35,
			// and their status in field 36 starts with [1] or [2] before the message.
			assertEquals(16, ((Value) accepted.get(0)).asText().length(), accepted.toString());
			assertEquals("[1] " + Messages.get("correcto"), ((Value) accepted.get(1)).asText());
			assertEquals("[2] " + Messages.get("aceptadoConErrores"), ((Value) withErrors.get(1)).asText());
			assertEquals(16, ((Value) withErrors.get(0)).asText().length(), withErrors.toString());
			// For the accepted-with-errors row, field 37 must name the tax id the agency objected
			// to.
			assertTrue(((Value) withErrors.get(2)).asText().contains("B22222220"), withErrors.toString());
			// The agency recomputes the hash from the record's fields: refused, its error stored, whatever else the record holds.
			for (LongValue tampered : List.of(registered[2], registered[3])) {
				Vector changed = db.readRecord(records, columns, tampered);
				// Refused rows keep field 35 empty and status [3], and field 37 holds the agency's
				// error 2000 with its text.
				assertEquals("", ((Value) changed.get(0)).asText(), changed.toString());
				assertEquals("[3] " + Messages.get("incorrecto"), ((Value) changed.get(1)).asText());
				assertEquals("2000 El cálculo de la huella suministrada es incorrecta", ((Value) changed.get(2)).asText());
			}
		} finally {
			TestDesktop.close(window);
			agencies.stop(0);
			System.clearProperty("verifactu.requerimiento.url");
			System.clearProperty("g4100.certificados");
			// Reloaded after the property is cleared, so later tests don't keep the test
			// certificate.
			Certificates.load();
			db.reader = before;
			Aplicacion.verifactuEnabled = verifactu;
		}
	}
}
