package com.taltetec.G4100.worker;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The server console's supplier API service: started with its button, it asks the supplier
 * documents service of each supplier with that API format for the documents not stored yet and
 * logs what it fetched; here the service's host is absent, so it fetches none.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SupplierSyncServiceTest {

	@Test
	void startedItAsksEachSuppliersServiceAndLogsWhatItFetched() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		LongValue person = TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Proveedor API"));
		LongValue supplier = TestDatabase.insert(ProveedorTable.getInstance(), 1, person, 15, new LongValue(1L));
		String address = System.getProperty("apiclientes.url", "");
		try (ServerSocket absent = new ServerSocket(0)) {
			System.setProperty("apiclientes.url", "http://127.0.0.1:" + absent.getLocalPort() + "/apiclientes");
		}
		SupplierSyncService service = new SupplierSyncService();
		try {
			SwingUtilities.invokeAndWait(service.startButton.getButton()::doClick);
			String line = Messages.get("proveedor") + " " + supplier.asText() + ": 0 " + Messages.get("documentos");
			for (int i = 0; i < 300 && !service.logPanel.getTextArea().getText().contains(line); i++)
				Thread.sleep(100);
			assertTrue(service.logPanel.getTextArea().getText().contains(line), service.logPanel.getTextArea().getText());
		} finally {
			service.stop();
			System.setProperty("apiclientes.url", address);
		}
	}
}
