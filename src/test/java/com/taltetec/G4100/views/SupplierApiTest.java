/*
 * Drives the API menu of the suppliers' window end to end against a local supplier documents
 * service and, for format 10, against a local FTP server that holds a delimited file. Each test
 * inserts its own supplier with supplier(). apiEntry then opens the window, selects that
 * supplier's record, clicks the API button and picks an entry of the popup, and dialog clicks that
 * entry and waits for the titled dialog. firstColumn, articleRow, field and storedFiles read back
 * what the screen or the database then holds. The class setup starts the service once on a free
 * port and points apiclientes.url at it, so every test shares that one service and the logged-in
 * session until teardown restores the property.
 */
package com.taltetec.G4100.views;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.catalog.CatalogHandler;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;

import jakarta.xml.ws.Endpoint;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.FtpStorageServer;
import standin.SupplierDocumentsServer;

/**
 * The API button of a supplier's window (Proveedores › API): for a supplier of the supplier
 * documents service (format 1, its stand-in here) and one with the built-in definition of a
 * delimited feed on an FTP server (Senco, format 10), the stock list, the catalogue's preview and
 * import, the availability update and the download of its files.
 */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SupplierApiTest {

	/**
	 * Logged-in session that every database helper below queries.
	 */
	static DatabaseSession session;
	/**
	 * The endpoint started in setup; it stays null if setup never reached the start, which is why
	 * teardown checks it.
	 */
	static Endpoint service;
	/**
	 * The apiclientes.url value in force before setup, or null if it was unset; teardown restores
	 * it or clears the property accordingly.
	 */
	static String address;

	@BeforeAll
	static void startTheService() throws Exception {
		// Headless runs skip the whole class because every test drives Swing windows; teardown
		// still runs, with service still null.
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
		int port;
		// Binding port 0 lets the OS pick a free port, and the socket is closed at once so the
		// service can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The path is relative, so the working directory has to contain stubs/ for the service to
		// load its answers.
		service = SupplierDocumentsServer.start(SupplierDocumentsServer.load(Path.of("stubs/apiclientes.properties")), port);
		address = System.getProperty("apiclientes.url");
		System.setProperty("apiclientes.url", "http://127.0.0.1:" + port + "/apiclientes");
	}

	@AfterAll
	static void stopTheService() {
		if (service != null)
			service.stop();
		if (address != null)
			System.setProperty("apiclientes.url", address);
		else
			System.clearProperty("apiclientes.url");
	}

	/** A supplier of this API format with its address, user, password and extra data. */
	static LongValue supplier(long format, String url, String user, String password, String extra) {
		// A fresh person per call, with System.nanoTime in its name, so each test's supplier gets
		// its own name.
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Proveedor API " + System.nanoTime()));
		// After the table, the arguments come in pairs of field index and value: person at 1, url
		// at 14, format at 15, user at 17, password at 18, extra at 23; the new key is returned.
		return insert(ProveedorTable.getInstance(), 1, person, 14, new TextValue(url), 15, new LongValue(format), 17, new TextValue(user),
				18, new TextValue(password), 23, new TextValue(extra));
	}

	/** Opens the supplier's window, clicks its API button and returns the entry of its menu with this text. */
	static JMenuItem apiEntry(LongValue supplier, String text) throws Exception {
		ChildWindow window = TestDesktop.open(1003);
		assertNotNull(window, "the suppliers' window opens");
		// the window opened, or (where another window opened on the desktop at the same time, as a
		// finished import's) a suppliers' window already open
		ChildWindow suppliers = null;
		AbstractButton api = null;
		// Polls up to 100 times at 100 ms (about 10 s) until some child window shows a button
		// whose tooltip is API; the window just opened is listed first, so it wins over other
		// frames with the same button.
		for (int i = 0; i < 100 && api == null; i++) {
			List<JInternalFrame> frames = new ArrayList<>(List.of(window));
			frames.addAll(List.of(TestDesktop.frames()));
			for (JInternalFrame frame : frames)
				if (api == null && frame instanceof ChildWindow child
						&& (api = TestDesktop.find(child, AbstractButton.class, b -> "API".equals(b.getToolTipText()))) != null)
					suppliers = child;
			if (api == null)
				Thread.sleep(100);
		}
		assertNotNull(api, "a suppliers' window shows its API button; windows: " + Arrays.toString(TestDesktop.frames()));
		// Copied into an effectively final local so the lambda below can use it.
		ChildWindow shown = suppliers;
		// The record is selected before the click so the API menu acts on this supplier; the cast
		// relies on the window's desktop being a ContextMenu.
		SwingUtilities.invokeAndWait(() -> ((ContextMenu) shown.desktop).openRecord(supplier));
		// doClick on the event thread opens the popup, which then sits on MenuSelectionManager's
		// selected path.
		SwingUtilities.invokeAndWait(api::doClick);
		JMenuItem[] entry = new JMenuItem[1];
		// Searches each popup on the selected path for the entry with this text, then clears the
		// path so the menu closes before the caller clicks the entry.
		SwingUtilities.invokeAndWait(() -> {
			for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath())
				if (element instanceof JPopupMenu popup)
					entry[0] = TestDesktop.find(popup, JMenuItem.class, item -> text.equals(item.getText()));
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		assertNotNull(entry[0], "the API menu has " + text);
		return entry[0];
	}

	/** Clicks the entry and returns the dialog titled title that it opens. */
	static JDialog dialog(JMenuItem entry, String title) throws Exception {
		// awaitDialog runs the click and waits for a shown dialog whose title equals title, using
		// 30 as its wait limit.
		return TestDesktop.awaitDialog(entry::doClick, shown -> title.equals(shown.getTitle()), 30);
	}

	/** The first column of the table the dialog shows. */
	static List<String> firstColumn(JDialog dialog) {
		// Takes the first JTable in the dialog; each cell of column 0 is cast to Value and read as
		// text, so an empty table gives an empty list.
		JTable table = TestDesktop.find(dialog, JTable.class, any -> true);
		List<String> cells = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++)
			cells.add(((Value) table.getModel().getValueAt(row, 0)).asText());
		return cells;
	}

	/** The supplier's article rows (ArticleSupplierTable) by its code of the article. */
	static LongValue articleRow(LongValue supplier, String code) {
		// findKeys gets two filters: field 1 equal to the supplier and field 4 equal to the code.
		// The result is null when no row matches, otherwise the first key.
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getField(1)), supplier));
		filters.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getField(4)), new TextValue(code)));
		Vector keys = session.findKeys(ArticleSupplierTable.getInstance(), filters);
		return keys.isEmpty() ? null : (LongValue) keys.firstElement();
	}

	static String field(LongValue row, int field) {
		Vector fields = new Vector();
		fields.add(new FilterCondition(ArticleSupplierTable.getInstance().getField(field)));
		// Reads the single requested column of the row as text, for example 3.20 for field 2 of
		// the imported API-001 row.
		return ((Value) session.readRecord(ArticleSupplierTable.getInstance(), fields, row).get(0)).asText();
	}

	/** Previews the supplier's catalogue, imports it (also the articles it has) and waits for the API-003 article. */
	static void importCatalogue(LongValue supplier) throws Exception {
		JDialog preview = dialog(apiEntry(supplier, "Catalogo"), "Catalogo");
		// Before anything is imported, the preview lists 0, 1 and 2 in its first column.
		assertEquals(List.of("0", "1", "2"), firstColumn(preview));
		// Both clicks run on the event thread, and the method returns as soon as Aceptar is
		// clicked, so callers poll the database for the import's result.
		SwingUtilities.invokeAndWait(() -> {
			// Unticking Solo nuevos makes the import include articles the supplier already has,
			// which the second import in the price test relies on.
			TestDesktop.find(preview, JCheckBox.class, box -> "Solo nuevos".equals(box.getText())).setSelected(false);
			TestDesktop.find(preview, AbstractButton.class, button -> "Aceptar".equals(button.getText())).doClick();
		});
	}

	@Test
	void theStockListShowsTheSuppliersArticleCodes() throws Exception {
		// The stock list dialog is expected to show the service's three codes in this order.
		JDialog list = dialog(apiEntry(supplier(1, "", "cliente", "clave-api", "1,1"), "Existencias proveedor"), "Existencias proveedor");
		assertEquals(List.of("API-001", "API-002", "API-003"), firstColumn(list));
		SwingUtilities.invokeAndWait(list::dispose);
	}

	@Test
	void theCatalogueIsPreviewedAndImportedAndUpdatesTheArticleItHas() throws Exception {
		LongValue supplier = supplier(1, "", "cliente", "clave-api", "1,1");
		importCatalogue(supplier);
		// Waits up to 200 × 100 ms for API-003, the last catalogue code, as the sign that the
		// import has written its rows.
		for (int i = 0; i < 200 && articleRow(supplier, "API-003") == null; i++)
			Thread.sleep(100);
		LongValue paper = articleRow(supplier, "API-001");
		assertEquals("3.20", field(paper, 2));
		// the supplier's price of an article it has is changed here, and the import updates it
		Vector price = new Vector();
		price.add(ArticleSupplierTable.getInstance().getField(2));
		Vector value = new Vector();
		value.add(new DecimalValue(1000000L, 6));
		session.updateRecord(ArticleSupplierTable.getInstance(), paper, price, value);
		importCatalogue(supplier);
		// Polls for up to 20 s until field 2 reads 3.20 again.
		for (int i = 0; i < 200 && !field(paper, 2).equals("3.20"); i++)
			Thread.sleep(100);
		assertEquals("3.20", field(paper, 2));
		// After the re-import, the code still resolves to the same row key as before.
		assertEquals(paper, articleRow(supplier, "API-001"));
	}

	@Test
	void updatingTheAvailabilityWritesTheSuppliersStock() throws Exception {
		LongValue supplier = supplier(1, "", "cliente", "clave-api", "1,1");
		importCatalogue(supplier);
		for (int i = 0; i < 200 && articleRow(supplier, "API-003") == null; i++)
			Thread.sleep(100);
		// The click returns before the stock has to be written, so the loop below polls for it.
		SwingUtilities.invokeAndWait(apiEntry(supplier, "Actualizar disponibilidad")::doClick);
		LongValue paper = articleRow(supplier, "API-001");
		// Polls for up to 20 s while field 9 of API-001 still begins with 0, then expects the
		// service's 250.
		for (int i = 0; i < 200 && field(paper, 9).startsWith("0"); i++)
			Thread.sleep(100);
		assertEquals("250", field(paper, 9));
	}

	@Test
	void theFilesOfTheServiceAreStoredWithTheirDates() throws Exception {
		LongValue supplier = supplier(1, "", "cliente", "clave-api", "1,1");
		JDialog info = dialog(apiEntry(supplier, "Importar Ficheros API"), "Informacion");
		// The label reports how many files were generated, three here, matching the three stored
		// rows checked next.
		assertEquals("<html>Se han generado 3 ficheros</html>", TestDesktop.find(info, JLabel.class, label -> label.getText() != null && label.getText().contains("ficheros")).getText());
		SwingUtilities.invokeAndWait(info::dispose);
		assertEquals(List.of("AALB-1001 02-12-2026", "AALB-1002 09-12-2026", "FFAC-501 10-12-2026"), storedFiles(supplier));
	}

	/** The supplier's stored files (EmailTable), each as its id and date, sorted. */
	static List<String> storedFiles(LongValue supplier) {
		// Reads column 7 (the id) and column 3 (the date) of the EmailTable rows whose field 2 is
		// the supplier.
		Vector fields = new Vector();
		fields.add(new FilterCondition(EmailTable.getInstance().getField(7)));
		fields.add(new FilterCondition(EmailTable.getInstance().getField(3)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(EmailTable.getInstance().getField(2)), supplier));
		List<String> files = new ArrayList<>();
		for (Object row : session.queryBasic(EmailTable.getInstance(), fields, filters))
			files.add(((Value) ((Vector) row).get(0)).asText() + " " + ((Value) ((Vector) row).get(1)).asText().substring(0, 10));
		// Sorted in natural order so the comparison does not depend on the order the query
		// returns.
		files.sort(null);
		return files;
	}

	@Test
	void theScheduledImportOfFilesStoresEachFileOnceWithItsDate() {
		LongValue supplier = supplier(1, "", "cliente", "clave-api", "1,1");
		CatalogHandler.createHandler(session, supplier).importFiles(null);
		// Runs the import a second time: the list must still hold exactly three entries, so files
		// already stored are not stored again.
		CatalogHandler.createHandler(session, supplier).importFiles(null);
		assertEquals(List.of("AALB-1001 02-12-2026", "AALB-1002 09-12-2026", "FFAC-501 10-12-2026"), storedFiles(supplier));
	}

	@Test
	void aDelimitedFeedWithItsBuiltInDefinitionIsRead(@TempDir File folder) throws Exception {
		// A header and two rows separated by semicolons, with decimal commas; only the first
		// column, the codes, is checked below.
		Files.writeString(new File(folder, "senco.csv").toPath(), "ref;stock;price;brand;model;pack;diam;front;depth;height;desc2;ean;image;mfr;diam2;;stock2\n"
				+ "SEN-10;25;12,50;Senco;Grapadora neumatica;1;0;0;0;0;;8400000000101;;SF-10;0;;3\n"
				+ "SEN-20;0;3,75;Senco;Grapas 10 mm;5000;0;0;0;0;;8400000000202;;ST-20;0;;0\n");
		// Port 0 lets the FTP server choose its port, which is returned; it serves folder with the
		// same user and password the supplier is given next.
		int port = FtpStorageServer.start(0, "senco", "senco", folder);
		// Format 10 with an ftp address that names the file, and an empty extra field.
		JDialog list = dialog(apiEntry(supplier(10, "ftp://127.0.0.1:" + port + "/senco.csv", "senco", "senco", ""), "Existencias proveedor"), "Existencias proveedor");
		assertEquals(List.of("SEN-10", "SEN-20"), firstColumn(list));
		SwingUtilities.invokeAndWait(list::dispose);
	}
}
