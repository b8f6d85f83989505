/*
 * Checks, on a live desktop session, that the Resumen menu entry on a document appends a generated
 * summary of its stored file to one of its text fields. A local HTTP server answers the summary
 * requests: the g4100.apiServer system property is pointed at it before the window opens, and the
 * old value is put back afterwards. The document row is inserted straight into the database with a
 * temp file stored through FileStorage. It is then opened in window 1801 and the entry is clicked
 * on the Swing event thread, and the result is read back from the database, not from the screen.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentEntity;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.SignInServer;

/** Gestión documental › Documentos: a document's "Resumen" adds the summary the vendor's AI service (its stand-in) writes of its file. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class DocumentSummaryTest {

	@Test
	void aDocumentsSummaryIsAddedToIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.start();
		Properties settings = TestDatabase.settings();
		// Port 0 lets the system pick a free port, and the real one is read back from the server's
		// address below, so repeated runs don't clash over a fixed port.
		settings.setProperty("port", "0");
		HttpServer server = new SignInServer(settings).start();
		// The old value is kept for the finally block, and the new one is set before the window
		// opens, so the click calls the local server.
		String apiServer = System.getProperty("g4100.apiServer");
		System.setProperty("g4100.apiServer", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			File note = Files.createTempFile("pedido", ".txt").toFile();
			// The note has three sentences, with two spaces between the first two; the assertion
			// below expects only the first two, joined by a single space.
			Files.writeString(note.toPath(), "El pedido llega el lunes.  Se paga a treinta dias! El resto son detalles del transporte.");
			DocumentEntity documents = DocumentEntity.getInstance();
			// The nanoTime suffix keeps the document name distinct between runs; field 9 starts as
			// "Pedido 12", and the summary is appended to it after a newline.
			LongValue id = TestDatabase.insert(documents, 0, new TextValue("pedido-" + System.nanoTime() % 1000000000L),
					11, new TextValue(note.getName()), 10, new TextValue(FileStorage.storeFile(note)), 9, new TextValue("Pedido 12"));
			ChildWindow frame = TestDesktop.open(1801);
			ContextMenu window = (ContextMenu) frame.desktop;
			SwingUtilities.invokeAndWait(() -> window.openRecord(id));
			// The entry sits in the menu of the record panel's cell editor, so it is searched for
			// there rather than in the whole frame.
			JMenuItem summary = TestDesktop.find(window.getPanelLayout().cellEditor.getComponent2(), JMenuItem.class, item -> "Resumen".equals(item.getText()));
			SwingUtilities.invokeAndWait(summary::doClick);
			Vector columns = new Vector();
			columns.add(new FilterCondition(documents.getField(9)));
			// Expected value traced: the prior text "Pedido 12", a newline, then "El pedido llega
			// el lunes. Se paga a treinta dias!", which is the note's first two sentences with the
			// double space collapsed and the transport sentence dropped.
			assertEquals("Pedido 12\nEl pedido llega el lunes. Se paga a treinta dias!",
					DatabaseSession.getInstance().readRecord(documents, columns, id).get(0).toString());
			TestDesktop.close(frame);
		} finally {
			// The server is stopped and the property restored even when an assertion fails, so
			// later tests don't call a server that is gone.
			server.stop(0);
			System.setProperty("g4100.apiServer", apiServer);
		}
	}
}
