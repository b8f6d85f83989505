/*
 * Drives TicketBAI through the desktop and the sending code against local HTTP servers. The first
 * test sets up a company, a customer, a series and a two-line invoice. It switches TicketBAI on,
 * loads the test certificate and points tbai.url at TaxAgencyServer. Then it clicks through the
 * invoice's menu and checks the answer dialog, the identifier stored on the invoice and the linked
 * notice with its note. Last, it re-sends a tampered copy of the kept signed file. The second test
 * captures the gzip request one province receives. Both change shared state (system properties,
 * settings, certificates, db.reader) and restore it in finally.
 */
package com.taltetec.G4100.sync;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.views.ContextMenu;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TaxAgencyServer;

/** TicketBAI: an invoice issued from the Gestionar menu of its window (Ventas › Facturas), and its signed file sent once edited. */
class TicketBaiTest {

	/**
	 * Returns, for each row of table whose item where equals value, a one-element Vector holding
	 * item column; callers read get(0).get(0) for the first row's value.
	 */
	static Vector<Vector> rows(DatabaseSession db, com.taltetec.G4100.tables.Section table, int column, int where, Value value) {
		return db.queryOrderedFull(table, new Vector<>(List.of(new FilterCondition(table.getItem(column)))),
				new Vector<>(List.of(new FilterNode(new FilterCondition(table.getItem(where)), value))), 0, null, null, false);
	}

	@Test
	void invoiceIsSignedSentAndTheAnswerRecordedInItsNotice(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		com.taltetec.G4100.company.CompanySelector before = db.reader;
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Norte"), 10, new TextValue("B12345674"), 11, new TextValue("Taller Norte SL"));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente"), 12, new TextValue("A58818501"), 13, new TextValue("Cliente Uno SA"));
		// The nanoTime suffix gives a series code of at most five digits that varies between runs,
		// so earlier runs' series rarely clash.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("T" + System.nanoTime() % 100000));
		db.reader = new com.taltetec.G4100.company.CompanySelector(db, company);
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		LongValue invoice = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("tornillo"));
		insert(invoices.lineas, 0, invoice, 1, article, 2, new DecimalValue(2000000L, 2), 3, new DecimalValue(12500000L, 2), 6, new CurrencyValue(2100L, 2));
		insert(invoices.lineas, 0, invoice, 1, article, 2, new DecimalValue(1000000L, 2), 3, new DecimalValue(3000000L, 2), 6, new CurrencyValue(2100L, 2));
		// The lines were inserted straight into the table, so the invoice's totals are only filled
		// in by this recalculation.
		invoices.recalculate(db, invoice, 0, 0);
		// TicketBAI on, in test mode, to Araba; the certificate of stubs/ (AutoFirmaCommandLine's
		// stand-in signs with it too) and the province's service at the agencies' stand-in.
		Value active = TestDatabase.setSetting("tbai_activo", new LongValue(2L));
		// setSetting's return values are what the finally block writes back, so the database's
		// TicketBAI settings are left as they were found.
		Value province = TestDatabase.setSetting("tbai_hacienda_foral", new LongValue(1L));
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		Certificates.load();
		// Port 0 lets the system choose a free port; the URL set two lines below is built from the
		// port actually bound.
		HttpServer agencies = TaxAgencyServer.start(0);
		// May be null; the finally block only restores it when it was set.
		String address = System.getProperty("tbai.url");
		System.setProperty("tbai.url", "http://127.0.0.1:" + agencies.getAddress().getPort() + "/tbai");
		ChildWindow window = TestDesktop.open(1204);
		try {
			ContextMenu editor = (ContextMenu) window.desktop;
			// invokeAndWait makes sure the record is open before the Gestionar button is looked
			// for on the next line.
			SwingUtilities.invokeAndWait(() -> editor.openRecord(invoice));
			SwingUtilities.invokeAndWait(() -> TestDesktop.button(Messages.get("gestionar")).doClick());
			// The certificate is asked for, and accepted as offered.
			JOptionPane certificate = TestDesktop.awaitDialog(JOptionPane.class, TestDesktop.button("TicketBAI")::doClick);
			// Setting OK on the pane answers it; the wait then ends at the first dialog with a
			// label containing the localized "resultado" text, with 30 as the limit.
			JDialog answer = TestDesktop.awaitDialog(() -> certificate.setValue(JOptionPane.OK_OPTION),
					d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains(Messages.get("resultado"))) != null, 30);
			String text = TestDesktop.find(answer, JLabel.class, l -> l.getText() != null && l.getText().contains(Messages.get("resultado"))).getText();
			SwingUtilities.invokeAndWait(answer::dispose);
			// The label text is passed as the failure message, so a refusal shows what the service
			// answered.
			assertTrue(text.contains("Recibido. Identificador"), text);

			// The signed file and its identifier are kept on the invoice.
			Vector stored = db.readRecord(invoices, new Vector(List.of(new FilterCondition(invoices.getItem(84)), new FilterCondition(invoices.getItem(87)))), invoice);
			assertTrue(((Value) stored.get(0)).asText().startsWith("TBAI-B12345674-"), stored.toString());
			assertTrue(!((Value) stored.get(1)).isEmpty());
			// The notice tied to the invoice carries the service's answer.
			Vector<Vector> notices = rows(db, UnionIncidencias.findFor(invoices), 0, 1, invoice);
			assertEquals(1, notices.size());
			LongValue notice = new LongValue((Long) ((Value) notices.get(0).get(0)).getValue());
			Vector described = db.readRecord(IncidentModule.getInstance(), new Vector(List.of(new FilterCondition(IncidentModule.getInstance().getItem(2)))), notice);
			// Trailing digits are stripped, so "TBAI <factura> 57" compares as "TBAI <factura> "
			// whatever number the notice got.
			assertEquals("TBAI " + Messages.get("factura") + " ", ((Value) described.get(0)).asText().replaceAll("\\d+$", ""));
			// Item 3 of the notes whose item 0 is this notice; only the first note is checked.
			Vector<Vector> notes = rows(db, InternalIncidentNoteTable.getInstance(), 3, 0, notice);
			String note = ((Value) notes.get(0).get(0)).asText();
			assertTrue(note.startsWith(Messages.get("resultado") + ": Recibido. Identificador "), note);

			// The signed file the program kept, with one amount edited after signing, sent as the program sends it: its signature no longer holds.
			String signatureStart = ((Value) stored.get(0)).asText().split("-")[3];
			File edited = new File(folder, "edited.xsig");
			// The stream over the temporary directory is closed by try-with-resources; only names
			// like fac…xml_signed.xsig are read.
			try (var files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
				// Unreadable files give null and are skipped; orElseThrow fails the test if no
				// kept file holds the identifier part.
				String signed = files.filter(f -> f.getFileName().toString().matches("fac.*\\.xml_signed\\.xsig")).map(f -> FileDialogs.readTextDefault(f.toFile()))
						.filter(t -> t != null && t.contains(signatureStart)).findFirst().orElseThrow();
				// A 9 goes right after the first opening ImporteTotalFactura tag, so an amount
				// 12.00 would read 912.00 while the signature stays unchanged.
				Files.writeString(edited.toPath(), signed.replaceFirst("ImporteTotalFactura>", "ImporteTotalFactura>9"));
			}
			// Sent straight through sendTicketBai with province 1, the value written to
			// tbai_hacienda_foral above, and the same wait for a result dialog.
			JDialog refused = TestDesktop.awaitDialog(() -> TicketBai.sendTicketBai(edited, 1, false, invoice),
					d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains(Messages.get("resultado"))) != null, 30);
			text = TestDesktop.find(refused, JLabel.class, l -> l.getText() != null && l.getText().contains(Messages.get("resultado"))).getText();
			SwingUtilities.invokeAndWait(refused::dispose);
			assertTrue(text.contains("Rechazado") && text.contains("Firma inválida"), text);
		} finally {
			// The window closes before the server stops, and the certificate property is cleared
			// before load runs again, so later tests reload certificates without the test file.
			TestDesktop.close(window);
			agencies.stop(0);
			if (address != null)
				System.setProperty("tbai.url", address);
			System.clearProperty("g4100.certificados");
			Certificates.load();
			TestDatabase.setSetting("tbai_activo", active);
			TestDatabase.setSetting("tbai_hacienda_foral", province);
			db.reader = before;
		}
	}

	/** Bizkaia (province 3): a self-employed issuer's file goes in a model 140 LROE request, with the activity code in the income's detail. */
	@Test
	void aSelfEmployedIssuerInBizkaiaSendsTheActivityInTheIncomeDetail(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		com.taltetec.G4100.company.CompanySelector before = db.reader;
		// A company whose tax id has the personal form and that sets item 22 to true.
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("Taller Sur"), 10, new TextValue("12345678Z"), 11, new TextValue("Ane Etxeberria"), 22, new BooleanValue(true));
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente"), 12, new TextValue("A58818501"), 13, new TextValue("Cliente Dos SA"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("B" + System.nanoTime() % 100000));
		db.reader = new com.taltetec.G4100.company.CompanySelector(db, company);
		LongValue invoice = insert(InvoiceListView.getInvoiceView(), 0, series, 1, new CalendarDate(true), 3, customer);
		File signed = new File(folder, "signed.xsig");
		// A minimal TicketBai root element is enough here, because the server below only records
		// what is posted.
		Files.writeString(signed.toPath(), "<T:TicketBai xmlns:T=\"urn:ticketbai:emision\"/>");
		// A one-slot array lets the handler lambda hand the posted body back, since captured
		// locals must be effectively final.
		byte[][] posted = new byte[1][];
		HttpServer province = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		province.createContext("/", exchange -> {
			// The body is read through GZIPInputStream, so a request that is not gzip-compressed
			// makes the handler fail.
			posted[0] = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
			byte[] reply = "<Respuesta><EstadoRegistro>Correcto</EstadoRegistro></Respuesta>".getBytes(StandardCharsets.UTF_8);
			// The content length must match the reply bytes written next; close ends the exchange
			// so the client sees a complete answer.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		province.start();
		String address = System.getProperty("tbai.url");
		// The context is "/" and the URL ends in "/", so whatever path the sending code adds
		// reaches the handler.
		System.setProperty("tbai.url", "http://127.0.0.1:" + province.getAddress().getPort() + "/");
		System.setProperty("g4100.certificados", new File("stubs/certificado-prueba.p12").getAbsolutePath());
		System.setProperty("g4100.certificados.clave", "prueba");
		Certificates.load();
		try {
			// Province 3 is the one the test's javadoc names; the dialog is recognised by the
			// "Correcto" state from the reply.
			JDialog answer = TestDesktop.awaitDialog(() -> TicketBai.sendTicketBai(signed, 3, false, invoice),
					d -> TestDesktop.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains("Correcto")) != null, 30);
			SwingUtilities.invokeAndWait(answer::dispose);
			// posted[0] is filled before the reply is sent, so it is set once the answer dialog
			// has appeared.
			org.w3c.dom.Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(posted[0]));
			assertEquals("140", request.getElementsByTagName("Modelo").item(0).getTextContent());
			// The Epigrafe element must sit directly inside DetalleRenta, not elsewhere in the
			// request.
			assertEquals("DetalleRenta", request.getElementsByTagName("Epigrafe").item(0).getParentNode().getNodeName());
		} finally {
			province.stop(0);
			// Unlike the first test, a tbai.url that was unset before is cleared again.
			if (address != null)
				System.setProperty("tbai.url", address);
			else
				System.clearProperty("tbai.url");
			System.clearProperty("g4100.certificados");
			Certificates.load();
			db.reader = before;
		}
	}
}
