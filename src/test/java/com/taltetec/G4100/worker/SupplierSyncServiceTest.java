/*
 * Starts a local supplier documents service on a free port, points apiclientes.url at it, and
 * clicks the sync service's start button with a freshly inserted format-1 supplier in the
 * database. It then waits for two delivery notes linked to that supplier. It also checks the
 * service's log for the supplier's document count and the imported ALB-1002. The service, the
 * endpoint and the property are restored in finally whatever the outcome.
 */
package com.taltetec.G4100.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;

import jakarta.xml.ws.Endpoint;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.SupplierDocumentsServer;

/**
 * The server console's supplier API service: started with its button, it asks the supplier
 * documents service (its stand-in here) of each supplier with that API format for the documents
 * not stored yet, stores and imports them (two delivery notes and an invoice) and logs what it did.
 */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SupplierSyncServiceTest {

	@Test
	void startedItFetchesAndImportsEachSuppliersDocuments() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Proveedor API"));
		// Format 1 goes at field 15, and user, password and extra data at 17, 18 and 23; no
		// address is given at 14.
		LongValue supplier = TestDatabase.insert(ProveedorTable.getInstance(), 1, person, 15, new LongValue(1L), 17, new TextValue("cliente"),
				18, new TextValue("clave-api"), 23, new TextValue("1,1"));
		// Saved with "" as its default, so finally sets the property to the empty string, not
		// clearing it, when it was unset.
		String address = System.getProperty("apiclientes.url", "");
		int port;
		// The free port is read and the socket closed before the service binds that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Endpoint documents = SupplierDocumentsServer.start(SupplierDocumentsServer.load(Path.of("stubs/apiclientes.properties")), port);
		System.setProperty("apiclientes.url", "http://127.0.0.1:" + port + "/apiclientes");
		SupplierSyncService service = new SupplierSyncService();
		try {
			// Clicked on the event thread, as the console's button would be.
			SwingUtilities.invokeAndWait(service.startButton.getButton()::doClick);
			// For supplier key 42 the expected line reads proveedor 42: 3 documentos, using the
			// messages' translations of proveedor and documentos.
			String line = Messages.get("proveedor") + " " + supplier.asText() + ": 3 " + Messages.get("documentos");
			Vector filters = new Vector();
			filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getItem(3)), supplier));
			// Polls up to 600 × 100 ms (60 s) for two delivery notes whose item 3 is the supplier,
			// within the class's 90 s limit.
			for (int i = 0; i < 600 && session.findKeys(DeliveryNotes.getInstance(), filters).size() < 2; i++)
				Thread.sleep(100);
			assertEquals(2, session.findKeys(DeliveryNotes.getInstance(), filters).size());
			String log = service.logPanel.getTextArea().getText();
			// The log text is taken from the panel's text area and printed as the failure message.
			assertTrue(log.contains(line) && log.contains(Messages.get("importado") + ": ALB-1002"), log);
		} finally {
			service.stop();
			documents.stop();
			System.setProperty("apiclientes.url", address);
		}
	}
}
