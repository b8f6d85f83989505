/*
 * Runs each initial import against a source that the test has just built, then reads the records
 * the import leaves behind. MySQL sources are filled through connect in the database that source()
 * names. Firebird files are built by TestDatabase.firebird, and the Access file is built with
 * Jackcess from the FACTUSOL list, where a suffix on each column gives its type. Every test but
 * the first runs against emptyCompany(), a separate database made the program's session through
 * DatabaseSession.setInstance; the AfterEach method puts the static db back after each test. The
 * imports show their questions, notices and progress in Swing windows, so answerOk, await and
 * installing let the test thread wait for them. TestStorage.start supplies the storage folder in
 * which imported files are kept.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;

import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.TableBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The initial imports of Importaciones iniciales, each from a small source this test builds: the
 * MySQL database of an older installation or of OfiPlus (the tests' database name plus "_src", on
 * the same server), or a FactuSol Access file written with Jackcess.
 */
@ExtendWith(TestStorage.class)
class InitialImportsTest {

	/**
	 * The session that logIn returns; it is shared by every test and made the program's session
	 * again after each one.
	 */
	static DatabaseSession db;

	@BeforeAll
	static void open() {
		// This runs in BeforeAll, so on a machine with no display every test of the class is
		// skipped at once.
		assumeFalse(GraphicsEnvironment.isHeadless());
		db = TestDesktop.logIn();
	}

	/** The source database's address, as the connection panel builds it. */
	static String source() {
		Properties settings = TestDatabase.settings();
		return settings.getProperty("db.host") + ":" + settings.getProperty("db.port") + "/"
				+ System.getProperty("g4100.testDatabase", settings.getProperty("db.name") + "_test") + "_src?user="
				+ settings.getProperty("db.user") + "&password=" + settings.getProperty("db.password")
				+ "&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid";
	}

	static Connection connect() throws Exception {
		// DriverManager finds the MySQL driver from the jdbc:mysql scheme added in front of the
		// address.
		return DriverManager.getConnection("jdbc:mysql://" + source());
	}

	static void run(Connection source, String... statements) throws Exception {
		// The statements run in the given order on one Statement, which is closed afterwards; the
		// first one that fails throws and the rest are not run.
		try (Statement statement = source.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
	}

	/** Waits up to 30 s for the value to be there. */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		// Checks up to 300 times, 100 ms apart. A null answer counts as not there yet, and null is
		// also what comes back once the time runs out.
		for (int i = 0; i < 300; i++) {
			T found = value.get();
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void g4100v2DocumentFilesLandOnTheirDocumentRecords() throws Exception {
		// The storage folder the import writes files into; the stored name read back at the end is
		// resolved against it.
		File storage = TestStorage.start();
		DocumentEntity documents = DocumentEntity.getInstance();
		// The document record whose key becomes the id of the first source row, so the import can
		// find the record for that row.
		LongValue contract = TestDatabase.insert(documents, 0, new TextValue("Contrato"));
		try (Connection source = connect()) {
			// The table is dropped first, so a rerun finds an empty table of the same shape.
			run(source, "DROP TABLE IF EXISTS documentos",
					"CREATE TABLE documentos (id INT PRIMARY KEY, iddocumento INT, fichero VARCHAR(150), datos LONGBLOB)");
			try (PreparedStatement insert = source.prepareStatement("INSERT INTO documentos VALUES (?, ?, ?, ?)")) {
				// Two rows: the first carries the document's key as its id, the second an id 1000
				// higher. Only the first row is checked afterwards.
				for (Object[] row : new Object[][] { { contract.longValue(), 0, "contrato.pdf", "%PDF-1.4" }, { contract.longValue() + 1000, 7, "linea.pdf", "%PDF-1.4" } }) {
					for (int i = 0; i < row.length; i++)
						insert.setObject(i + 1, row[i] instanceof String s && i == 3 ? s.getBytes() : row[i]);
					insert.executeUpdate();
				}
			}
		}
		// Utilidades › Importaciones iniciales › G4100 2.02 asks for this connection, after its warning.
		assertNotNull(TestDesktop.question(211301));
		// The import is given only the address string and must return true.
		assertTrue(DocumentImporter2.importFrom(source()));
		// Items 11 and 10 of documents, in that order, so record.get(0) is the file name and
		// record.get(1) the stored name.
		Vector columns = new Vector(List.of(new FilterCondition(documents.getItem(11)), new FilterCondition(documents.getItem(10))));
		// The record may not carry the file name yet when importFrom returns, so the test polls
		// until item 11 is no longer empty.
		Vector record = await(() -> {
			Vector row = db.readRecord(documents, columns, contract);
			return ((Value) row.get(0)).asText().isEmpty() ? null : row;
		});
		// The first source row's fichero must now be on the contract's record.
		assertEquals("contrato.pdf", ((Value) record.get(0)).asText());
		// The record keeps the name the file is stored under in the installation's storage.
		assertEquals("%PDF-1.4", Files.readString(new File(storage, ((Value) record.get(1)).asText()).toPath()));
	}

	/** The OfiPlus tables and columns the import reads: ids are numbers, FECHA columns dates, the rest text (0 when not given). */
	static final String[] OFIPLUS = {
		"tbfct_formas_pago(OID_FORMA_PAGO, PAGO, DESCRIPCION, VTO1, VTO2, VTO3, VTO4, VTO5, VTO6)",
		"tbfct_tipos(OID_TIPO, TIPO, DESCRIPCION)",
		"tbfct_empresas(OID_EMPRESA, RAZON, ROTULO, DIRECCION, CODIGO_POSTAL, POBLACION, NIF, TELEFONO, FAX, DIRECCION_INTERNET, DIRECCION_WEB)",
		"tbcnt_empresa(OID_EMPRESA, RAZON, ROTULO_COMERCIAL, DIRECCION, CODIGO_POSTAL, CIF, TELEFONO1, FAX, EMAIL, WEB)",
		"tbfct_idiomas(OID_IDIOMA, DESCRIPCION)",
		"tbfct_clientes(OID_CLIENTE, CLIENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, EMAIL_FACT_ELECT, EMAIL_FACTURAE, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, OBS_PIE, IVA, RE, FECHA_ALTA, OID_AGENTE, OID_PAIS, TARIFA, OID_PAGO1, OID_AGENCIA, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO)",
		"tbfct_agentes(OID_AGENTE, AGENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS)",
		"tbfct_proveedores(OID_PROVEEDOR, PROVEEDOR, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, IVA, RE, FECHA_ALTA, OID_PAIS, OID_PAGO, CARACTERISTICA1, CARACTERISTICA2, CARACTERISTICA3, CARACTERISTICA4, CARACTERISTICA5, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO)",
		"tbfct_agencias(OID_AGENCIA, AGENCIA, RAZON, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS)",
		"tbcnt_plan(OID_PLAN, CUENTA, DENOMINACION, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO_1, TELEFONO_2, TELEFONO_MOVIL, DIRECCION_INTERNET, DIRECCION_WEB, NOTAS, OID_EMPRESA)",
		"tbfct_familias(OID_FAMILIA, FAMILIA, DESCRIPCION)",
		"tbfct_articulos(OID_ARTICULO, DESCRIPCION, ARTICULO, OID_FAMILIA, OID_IVA_PORCENTAJE, UNIDAD, OID_PROVEEDOR, PRECIO1, MARGEN1, PRECIO2, MARGEN2, PRECIO3, MARGEN3, PRECIO4, MARGEN4, PRECIO5, MARGEN5, PRECIO6, MARGEN6, PRECIO7, MARGEN7, PRECIO8, MARGEN8, PRECIO9, MARGEN9, INVENTARIO, MINIMO, COSTO_MEDIO, CODIGO_BARRAS, DESCRIPCION_AMPLIADA, REFERENCIA, EN_USO, VOLUMEN, PESO, WEB_DISPONIBLE, FECHA_CREACION, DESCRIPCION2, LOTES, UBICACION, NIVEL)",
		"tbfct_escandallo_materia(OID_ESCANDALLO, OID_MATERIA, OID_ARTICULO, CONSUMO)",
		"tbfct_escandallo(OID_ESCANDALLO, OID_ARTICULO)",
		"tbfct_almacenes(OID_ALMACEN, ALMACEN, NOMBRE)",
		"tbfct_almext(OID_ALMEXT, OID_ARTICULO, OID_ALMACEN, CANTIDAD)",
		"tbfct_lotes(OID_LOTE, OID_ARTICULO, OID_ALMACEN, LOTE, FECHA_CADUCIDAD, FECHA_FABRICACION, OBS, CANTIDAD)",
		"tbfct_articulos_idiomas(OID_ARTICULO_IDIOMA, OID_ARTICULO, OID_IDIOMA, DESCRIPCION)",
		"tbfct_contadores(OID_EJERCICIO, OID_CONTADOR, SERIE, DESCRIPCION, CONTABILIZABLE)",
		"tbfct_ejercicios(OID_EJERCICIO, OID_EMPRESA, DENOMINACION)",
		"tbfct_cajas(OID_CAJA, DENOMINACION)",
		"tbfct_clientes_tarifas(OID_CLIENTE_TARIFA, OID_CLIENTE, OID_ARTICULO, PRECIO_NETO, DTO)",
		"tbfct_presup_clientes(OID_PRESUPUESTO, PRESUPUESTO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA)",
		"tbfct_presupcli_lineas(OID_ARTICULO, OID_PRESUPLINEA, OID_PRESUPUESTO, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, DTO2, LOTE)",
		"tbfct_pedidos_clientes(OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA)",
		"tbfct_pedcli_lineas(OID_ARTICULO, OID_PEDLINEA, OID_PEDIDO, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, DTO2, LOTE)",
		"tbfct_pedcli_lineas_lotes(OID_PEDLINEA, LOTE)",
		"tbfct_albaranes_clientes(OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_FACTURA, OID_PAGO, OID_AGENCIA)",
		"tbfct_albcli_lineas(OID_ARTICULO, OID_ALBLINEA, OID_ALBARAN, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, DTO2, LOTE)",
		"tbfct_albcli_lineas_lotes(OID_ALBLINEA, LOTE)",
		"tbfct_facturas_clientes(OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA)",
		"tbfct_factcli_lineas(OID_ARTICULO, OID_FACTLINEA, OID_FACTURA, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, DTO2, LOTE)",
		"tbfct_factcli_lineas_lotes(OID_FACTLINEA, LOTE)",
		"tbfct_pedidos_proveedores(OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO)",
		"tbfct_pedprv_lineas(OID_ARTICULO, OID_PEDLINEA, OID_PEDIDO, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, LOTE)",
		"tbfct_pedprv_lineas_lotes(OID_PEDLINEA, LOTE)",
		"tbfct_albaranes_proveedores(OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_FACTURA, OID_PAGO)",
		"tbfct_albprv_lineas(OID_ARTICULO, OID_ALBLINEA, OID_ALBARAN, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, LOTE)",
		"tbfct_albprv_lineas_lotes(OID_ALBLINEA, LOTE)",
		"tbfct_facturas_proveedores(OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO, SFACTURA)",
		"tbfct_factprv_lineas(OID_ARTICULO, OID_FACTLINEA, OID_FACTURA, CANTIDAD, PRECIO, IVA, DESCRIPCION, DESCRIPCION_AMPLIADA, DESCRIPCION2, DTO, LOTE)",
		"tbfct_fabricacion(OID_FABRICACION, NUMERO, OID_SERIE, FECHA, FECHA_PREVISTA, FECHA_REALIZACION, OID_ALMACEN_ENTRADA, OID_ALMACEN_SALIDA, TERMINADA, LOTE, FECHA_CADUCIDAD)",
		"tbfct_fabricacion_lineas(OID_FABLINEA, OID_FABRICACION, OID_ARTICULO, CANTIDAD)",
		"tbcnt_ejercicios(OID_EJERCICIO, OID_EMPRESA, DENOMINACION, FECHA_INICIO, FECHA_FIN)",
		"tbcnt_conceptos(OID_CONCEPTO, OID_EMPRESA, DENOMINACION)",
		"tbcnt_asientos(OID_ASIENTO, ASIENTO, OID_EJERCICIO, FECHA)",
		"tbcnt_diario(OID_ASIENTO, OID_DIARIO, AMPLIACION, DEBE, HABER, OID_PLAN, OID_CONCEPTO)",
		"tbcnt_entidades(OID_ENTIDAD, ENTIDAD, DENOMINACION, IBAN, BANCO, SUCURSAL, DC, CUENTA, BIC)",
		"tbcnt_inmfichas(OID_CUENTA, OID_CUENTA_GASTOS, OID_CUENTA_AMORTIZACION, OID_PRV_CUENTA, OID_FICHAS, FICHA, DENOMINACION, PRV_FECHA_FACTURA, FECHA_INSTALACION, ADQUISICION, PORCENTAJE, ANOS, VALOR_RESIDUAL, REFERENCIA, PRV_FACTURA, ESTADO, PRV_NOMBRE, OID_DEPARTAMENTO, OID_PROYECTO)" };

	/** Runs start on the event thread, as a menu entry does, answers OK in the first dialog it opens and returns the text of the next one (the closing notice), which this closes. */
	static String answerOk(Runnable start) throws Exception {
		// Waits for the first JOptionPane that start opens when it runs on the event thread.
		JOptionPane pane = TestDesktop.awaitDialog(JOptionPane.class, start);
		// the import's own time: the longest wait here, still inside the test's limit
		JOptionPane notice = TestDesktop.awaitDialog(JOptionPane.class, () -> pane.setValue(JOptionPane.OK_OPTION), 40);
		// The notice is answered on the event thread, and its labels are then read from the pane.
		SwingUtilities.invokeAndWait(() -> notice.setValue(JOptionPane.OK_OPTION));
		return text(notice);
	}

	/** The texts of the labels in a component, one after another. */
	static String text(Container component) {
		// Children are visited in order and depth first, and their label texts are joined with
		// nothing between them.
		StringBuilder text = new StringBuilder();
		for (Component child : component.getComponents())
			text.append(child instanceof JLabel label ? Objects.toString(label.getText(), "").replaceAll("<[^>]+>", "") : child instanceof Container inner ? text(inner) : "");
		return text.toString();
	}

	@Test
	void ofiPlusCustomersArticlesAndInvoicesLandInTheCompanyTables() throws Exception {
		// Seconds since the epoch are cut to seven digits and 10,000,000 is added, giving an
		// eight-digit id that changes every second: a remainder of 1,234,567 gives 11,234,567.
		// Every row inserted below uses this id.
		long id = System.currentTimeMillis() / 1000 % 10_000_000 + 10_000_000;
		try (Connection source = connect(); Statement statement = source.createStatement()) {
			// Each entry reads name(columns): the name ends at the first "(", the table is dropped
			// and made again from it, and the column list is cut out from between the parentheses.
			for (String table : OFIPLUS) {
				String name = table.substring(0, table.indexOf('('));
				StringBuilder columns = new StringBuilder();
				// Columns are split on ", " and typed in this order of tests: an OID_ prefix gives
				// BIGINT, a name holding FECHA gives DATE, and any other name gives text
				// defaulting to '0'. So OID_TIPO is BIGINT, FECHA_ALTA is DATE and TIPO is
				// VARCHAR(100).
				for (String column : table.substring(name.length() + 1, table.length() - 1).split(", "))
					columns.append(columns.isEmpty() ? "" : ", ").append(column)
							.append(column.startsWith("OID_") ? " BIGINT" : column.contains("FECHA") ? " DATE" : " VARCHAR(100) NOT NULL DEFAULT '0'");
				statement.execute("DROP TABLE IF EXISTS " + name);
				statement.execute("CREATE TABLE " + name + " (" + columns + ")");
			}
			// Every ? of each insert is bound to the same id, so the invoice's OID_CLIENTE points
			// at the customer, and the line's OID_FACTURA and OID_ARTICULO point at the invoice
			// and the article.
			for (String insert : new String[] { "INSERT INTO tbfct_empresas (OID_EMPRESA, RAZON) VALUES (?, 'Empresa OfiPlus')",
					"INSERT INTO tbcnt_empresa (OID_EMPRESA, RAZON) VALUES (?, 'Empresa OfiPlus')",
					"INSERT INTO tbfct_clientes (OID_CLIENTE, CLIENTE, RAZON, NOMBRE, NIF, FECHA_ALTA) VALUES (?, '4301', 'Cliente Ofi SL', 'ANA PEREZ', 'B12345678', '2030-01-02')",
					"INSERT INTO tbfct_articulos (OID_ARTICULO, ARTICULO, DESCRIPCION, PRECIO1) VALUES (?, 'A1', 'Tornillo', '1.25')",
					"INSERT INTO tbfct_facturas_clientes (OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_CLIENTE) VALUES (?, 7, 1, '2030-01-03', ?)",
					"INSERT INTO tbfct_factcli_lineas (OID_FACTLINEA, OID_FACTURA, OID_ARTICULO, CANTIDAD, PRECIO, IVA, DESCRIPCION) VALUES (?, ?, ?, '4', '1.25', '21', 'Tornillo')" })
				try (PreparedStatement row = source.prepareStatement(insert)) {
					// The count comes from the statement's parameter metadata: 1 for the two
					// companies, the customer and the article, 2 for the invoice and 3 for its
					// line.
					for (int i = 1; i <= row.getParameterMetaData().getParameterCount(); i++)
						row.setLong(i, id);
					row.executeUpdate();
				}
		}
		// Importaciones iniciales › OfiPlus asks for these two connections (main and accounting), after its warning.
		assertNotNull(TestDesktop.question(211306));
		// The import writes records under the source's ids, so it runs against the separate
		// company database, now the program's session.
		DatabaseSession company = emptyCompany();
		// Both connections, main and accounting, point at the one source database, which holds
		// every table of OFIPLUS; the closing notice must be the success message.
		assertEquals(Messages.get("completadoConExito"), answerOk(() -> CatalogLoader.startImport(source(), source())));
		// The customer keeps its source id as its key, and item 13 must hold the RAZON it was
		// given.
		Vector record = company.readRecord(PersonaTable.getPersonaTable(), new Vector(List.of(new FilterCondition(PersonaTable.getPersonaTable().getItem(13)))), new LongValue(id));
		assertEquals("Cliente Ofi SL", ((Value) record.get(0)).asText());
		// Read by the same id, the article's item 0 must be its DESCRIPCION.
		record = company.readRecord(Articles.getInstance(), new Vector(List.of(new FilterCondition(Articles.getInstance().getItem(0)))), new LongValue(id));
		assertEquals("Tornillo", ((Value) record.get(0)).asText());
		FacturasLineasView lines = FacturasLineasView.getFacturasLineas();
		// The invoice lines whose item 0 is id: exactly one must come back, the source's only
		// line, and its item 1 must be a reference whose key is id as well.
		Vector<Vector> found = company.queryFromStart(lines, new Vector(List.of(new FilterCondition(lines.getItem(1)))),
				new Vector(List.of(new FilterNode(new FilterCondition(lines.getItem(0)), new LongValue(id)))));
		assertEquals(1, found.size());
		assertEquals(id, ((ReferenceValue) found.get(0).get(0)).getKey().longValue());
	}

	/**
	 * Importar modelo (211303), "Puesta en marcha desde 0": after its warning the company's data
	 * give way to the vendor's model (modelo08 of stubs/local-db.sh): the valid VAT rates, a tariff,
	 * a payment method and the agent of the signed-in user.
	 */
	@Test
	void theModelChosenIn211303ReplacesTheCompanysData() throws Exception {
		// The model replaces the company's data, so it is loaded into the separate company
		// database rather than the tests' own.
		DatabaseSession company = emptyCompany();
		TestStorage.start();
		// A persona is written before the model is chosen; the last query expects the personas
		// table to have no rows at all.
		TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("antes del modelo"));
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 211303);
		// The entry's action opens the warning first, and OK on it brings up the list of models.
		JOptionPane warning = TestDesktop.awaitDialog(JOptionPane.class, () -> entry.action.actionPerformed(null));
		JOptionPane models = TestDesktop.awaitDialog(JOptionPane.class, () -> warning.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> {
			// The model is picked by its message text, and OK is given in the same event-thread
			// task.
			TestDesktop.find(models, JComboBox.class, combo -> true).setSelectedItem(Messages.get("puestaEnMarchaDesde0"));
			models.setValue(JOptionPane.OK_OPTION);
		});
		// The company database's own address: the "?" becomes "_import?", so a URL with
		// /shop_test?user= now names shop_test_import.
		String url = TestDatabase.url().replace("?", "_import?");
		try (Connection model = DriverManager.getConnection("jdbc:mysql://" + url); Statement statement = model.createStatement()) {
			// the installation's progress, shown until the last table is read, and its writes queued in the session
			assertNotNull(await(() -> installing() ? true : null));
			// First a progress window must appear within await's 30 s. Then the test waits up to
			// 900 checks 100 ms apart, 90 s in all, while that window shows or the session still
			// has writes queued. Both must be done, or the time spent, before the tables are read.
			for (int i = 0; i < 900 && (installing() || company.pendingCount() > 0); i++)
				Thread.sleep(100);
			// rows joins the first column of the rows with single spaces, here in id order.
			assertEquals("2100 1000 400 0", rows(statement, "SELECT porcentaje_iva FROM ivas_validos ORDER BY id"));
			assertEquals("Tarifa 1", rows(statement, "SELECT nombre FROM tarifas"));
			assertEquals("Contado", rows(statement, "SELECT nombre FROM formas_pago"));
			// The agent row must carry the code from the test settings' agent.code.
			assertEquals(TestDatabase.settings().getProperty("agent.code"), rows(statement, "SELECT cod FROM agentes"));
			// An empty string means no rows at all, the persona written before the model included.
			assertEquals("", rows(statement, "SELECT nombre FROM personas"));
		}
	}

	static boolean installing() {
		// True while any window of the application is a ProgressDialog that is showing.
		return Arrays.stream(Window.getWindows()).anyMatch(window -> window instanceof ProgressDialog && window.isShowing());
	}

	/** The values of a query's first column, one after another. */
	static String rows(Statement statement, String query) throws Exception {
		// Values are joined by single spaces with nothing before the first, so a query with no
		// rows gives the empty string.
		StringBuilder values = new StringBuilder();
		try (java.sql.ResultSet found = statement.executeQuery(query)) {
			while (found.next())
				values.append(values.length() > 0 ? " " : "").append(found.getString(1));
		}
		return values.toString();
	}

	@Test
	void distritoKCustomersArticlesAndAnInvoiceLandInTheCompanyTables(@TempDir File folder) throws Exception {
		// The Distrito K tables and columns the import reads; two customers with their addresses, two articles and an invoice (TIPO 3) of two lines.
		File file = TestDatabase.firebird(new File(folder, "distritok.fdb"),
				"CREATE TABLE FORMAPAG (CODIGO VARCHAR(10), NOMBRE VARCHAR(40))",
				"CREATE TABLE EMPRESA (CODIGO VARCHAR(10), NOMBRECOMERCIAL VARCHAR(60), RAZONSOCIAL VARCHAR(60), NIF VARCHAR(15), DIR VARCHAR(60), POB VARCHAR(40), CP VARCHAR(10), TELEFONO VARCHAR(20), FAX VARCHAR(20), EMAIL VARCHAR(60))",
				"CREATE TABLE SERIE (TIPO INTEGER, SERIE VARCHAR(10), NOMBRE VARCHAR(40))",
				"CREATE TABLE ARTICULO (CODIGO VARCHAR(20), NOMBRE VARCHAR(60))",
				"CREATE TABLE CLIENTE (CODIGO VARCHAR(10), NOMBRECOMERCIAL VARCHAR(60), RAZONSOCIAL VARCHAR(60), TEL VARCHAR(20), CP VARCHAR(10), NIF VARCHAR(15), CODFORMAPAGO VARCHAR(10))",
				"CREATE TABLE DOMICILI (CODIGO VARCHAR(10), DIRSIGLA VARCHAR(5), DIR VARCHAR(60), DIRNUM VARCHAR(5), DIRPISO VARCHAR(5), DIRLETRA VARCHAR(5), POB VARCHAR(40), CP VARCHAR(10), TEL VARCHAR(20), MOVIL VARCHAR(20), FAX VARCHAR(20), EMAIL VARCHAR(60), WEB VARCHAR(60))",
				"CREATE TABLE PERCONTACTO (CODIGODIR VARCHAR(10), NOMBRE VARCHAR(60), TEL VARCHAR(20), MOVIL VARCHAR(20), EMAIL VARCHAR(60))",
				"CREATE TABLE AGEGAST (CODIGO INTEGER, FECHA DATE, DESCRIPCION VARCHAR(60), CODCLIENTE VARCHAR(10), OBSERVACIONES VARCHAR(200))",
				"CREATE TABLE CLIENTEDOCUM (CODCLIENTE VARCHAR(10), DESCRIPCION VARCHAR(60), RUTA VARCHAR(200), FECHA DATE, CONTENIDO BLOB, COMPRIMIDO CHAR(1))",
				"CREATE TABLE DOCCAB (CODIGO INTEGER, TIPO INTEGER, NUMERO INTEGER, SERIE VARCHAR(10), FECHA DATE, CODCLIENTE VARCHAR(10), CODFORMAPAGO VARCHAR(10))",
				"CREATE TABLE DOCLIN (CODDOCUMENTO INTEGER, CODIGO INTEGER, CODARTICULO VARCHAR(20), CANTIDAD NUMERIC(15,3), PRECIO NUMERIC(15,4), TIPOIVA NUMERIC(5,2), DESCUENTOS NUMERIC(5,2))",
				"INSERT INTO FORMAPAG VALUES ('C', 'Contado')",
				"INSERT INTO EMPRESA VALUES ('1', 'Empresa DK', 'Empresa DK SL', 'B11111111', 'Calle Mayor 1', 'Madrid', '28001', '910000000', '', 'dk@example.com')",
				"INSERT INTO SERIE VALUES (3, 'A', 'Facturas A')",
				"INSERT INTO ARTICULO VALUES ('T1', 'Tornillo')",
				"INSERT INTO ARTICULO VALUES ('T2', 'Tuerca')",
				"INSERT INTO CLIENTE VALUES ('11', 'Cliente Uno', 'Cliente Uno SL', '911111111', '28001', 'B22222222', 'C')",
				"INSERT INTO CLIENTE VALUES ('12', 'Cliente Dos', 'Cliente Dos SL', '922222222', '08001', 'B33333333', 'C')",
				"INSERT INTO DOMICILI VALUES ('11', 'C/', 'Luna', '3', '', '', 'Madrid', '28001', '', '', '', 'uno@example.com', '')",
				"INSERT INTO DOMICILI VALUES ('12', 'C/', 'Sol', '5', '', '', 'Barcelona', '08001', '', '', '', 'dos@example.com', '')",
				"INSERT INTO DOCCAB VALUES (100, 3, 7, 'A', '2030-01-03', '12', 'C')",
				"INSERT INTO DOCLIN VALUES (100, 1, 'T1', 4, 1.25, 21, 0)",
				"INSERT INTO DOCLIN VALUES (100, 2, 'T2', 10, 0.5, 21, 0)");
		// Importaciones iniciales › Distrito K asks for this file, after its warning.
		assertNotNull(TestDesktop.question(211305));
		TestStorage.start();
		// The import writes the company's records, so it runs against the separate company
		// database, now the program's session.
		DatabaseSession company = emptyCompany();
		// The closing notice the import shows must be the success message.
		assertEquals(Messages.get("completadoConExito"), answerOk(() -> DataImporter.importDatabase(file)));
		PersonaTable personas = PersonaTable.getPersonaTable();
		// Personas whose item 12 is the second customer's NIF, read with their key and items 0, 3
		// and 5.
		Vector<Vector> found = company.queryFromStart(personas, new Vector(List.of(new FilterCondition(personas.getKeyField()), new FilterCondition(personas.getItem(0)),
				new FilterCondition(personas.getItem(3)), new FilterCondition(personas.getItem(5)))), new Vector(List.of(new FilterNode(new FilterCondition(personas.getItem(12)), new TextValue("B33333333")))));
		// The name comes from NOMBRECOMERCIAL and the town from POB. The address joins DIRSIGLA,
		// DIR and DIRNUM with spaces, so C/ with Sol and 5 gives C/ Sol 5, and the empty floor and
		// letter add nothing.
		assertEquals(List.of("Cliente Dos", "C/ Sol 5", "Barcelona"), List.of(((Value) found.get(0).get(1)).asText(), ((Value) found.get(0).get(2)).asText(), ((Value) found.get(0).get(3)).asText()));
		// That persona's key, which the invoice's customer reference must match.
		Value customer = (Value) found.get(0).get(0);
		// The first customer, found by its own NIF, must be there exactly once as well.
		assertEquals(1, company.queryFromStart(personas, new Vector(List.of(new FilterCondition(personas.getItem(0)))),
				new Vector(List.of(new FilterNode(new FilterCondition(personas.getItem(12)), new TextValue("B22222222"))))).size());
		Articles articles = Articles.getInstance();
		// Articles are looked up by item 2, which holds the source's CODIGO; T2 must come back
		// with its NOMBRE.
		found = company.queryFromStart(articles, new Vector(List.of(new FilterCondition(articles.getKeyField()), new FilterCondition(articles.getItem(0)))),
				new Vector(List.of(new FilterNode(new FilterCondition(articles.getItem(2)), new TextValue("T2")))));
		assertEquals("Tuerca", ((Value) found.get(0).get(1)).asText());
		Value article = (Value) found.get(0).get(0);
		InvoiceListView invoices = InvoiceListView.getInstance();
		// The invoice is found by its code field, 7 from NUMERO, and read with its key and items
		// 3, 21 and 75.
		found = company.queryFromStart(invoices, new Vector(List.of(new FilterCondition(invoices.getKeyField()), new FilterCondition(invoices.getItem(3)), new FilterCondition(invoices.getItem(21)), new FilterCondition(invoices.getItem(75)))),
				new Vector(List.of(new FilterNode(new FilterCondition(invoices.getCodeField()), new NumericValue(7)))));
		// One invoice only. Its lines give 4 x 1.25 = 5.00 and 10 x 0.50 = 5.00, a base of 10.00,
		// and 21 % adds 2.10, so items 21 and 75 must both read 12.10. Their texts may use a
		// decimal comma, which is turned into a point before parsing.
		assertEquals(1, found.size());
		// The invoice's customer must be the second one, the one CODCLIENTE 12 names.
		assertEquals(customer.getValue(), ((ReferenceValue) found.get(0).get(1)).getKey().getValue());
		// The header is recalculated from its lines: 4 x 1,25 + 10 x 0,50 at 21 %, all of it pending.
		assertEquals(List.of(12.10, 12.10), List.of(Double.parseDouble(((Value) found.get(0).get(2)).asText().replace(",", ".")),
				Double.parseDouble(((Value) found.get(0).get(3)).asText().replace(",", "."))));
		FacturasLineasView lines = FacturasLineasView.getFacturasLineas();
		// The lines of that invoice, read with items 12, 1 and 2, filtered by the invoice key just
		// found.
		found = company.queryFromStart(lines, new Vector(List.of(new FilterCondition(lines.getItem(12)), new FilterCondition(lines.getItem(1)), new FilterCondition(lines.getItem(2)))),
				new Vector(List.of(new FilterNode(new FilterCondition(lines.getItem(0)), (Value) found.get(0).get(0)))));
		// Both source lines must have been imported.
		assertEquals(2, found.size());
		// The line whose item 12 reads 2 is picked, whatever order the query returns the lines in;
		// it must be the T2 line.
		Vector second = found.get(((Value) found.get(0).get(0)).asText().equals("2") ? 0 : 1);
		// Its article reference must point at T2, the article read above.
		assertEquals(article.getValue(), ((ReferenceValue) second.get(1)).getKey().getValue());
		// Its quantity, item 2, must be the 10 from the source line.
		assertEquals(10.0, Double.parseDouble(((Value) second.get(2)).asText().replace(",", ".")));
	}

	/** The FactuSol tables and columns the import reads: # whole numbers, % decimals, @ dates, ? yes/no, the rest text. */
	static final String[] FACTUSOL = {
		"F_FPA CODFPA DESFPA DIA1FPA# DIA2FPA# DIA3FPA# DIA4FPA# DIA5FPA# DIA6FPA# EFEFPA?",
		"F_TAR CODTAR# DESTAR",
		"F_SEC CODSEC DESSEC",
		"F_FAM CODFAM DESFAM SECFAM",
		"F_EAN ARTEAN EANEAN",
		"F_LTA TARLTA# ARTLTA MARLTA% PRELTA%",
		"F_ART CODART FAMART DESART TIVART# PCOART% FALART UBIART OBSART DLAART PESART% UMEART# EANART",
		"F_CLI CODCLI# PCOCLI DOMCLI POBCLI CPOCLI TELCLI FAXCLI EMACLI NIFCLI NOFCLI NOCCLI SWFCLI WEBCLI FPACLI TARCLI# DP1CLI# DP2CLI# DT1CLI% PROCLI REQCLI#",
		"F_AGE CODAGE# DNIAGE TEPAGE OBSAGE NOMAGE",
		"F_PRO CODPRO# NIFPRO NOFPRO NOCPRO DOMPRO POBPRO CPOPRO TELPRO EMAPRO",
		"F_EMP NIFEMP DENEMP NOMEMP POBEMP CPOEMP TELEMP REGEMP",
		"F_PCL TIPPCL CODPCL# REFPCL FECPCL@ ALMPCL AGEPCL# CLIPCL# PDTO1PCL% PPPA1PCL% TRNPCL# FOPPCL CNOPCL CDOPCL CPOPCL CCPPCL TELPCL CNIPCL TOTPCL%",
		"F_LPC TIPLPC CODLPC# CANLPC% DT1LPC% DT2LPC% PRELPC% TOTLPC% IVALPC# MEMLPC ARTLPC POSLPC# DESLPC",
		"F_PPR TIPPPR CODPPR# REFPPR FECPPR@ ALMPPR PROPPR# PDTO1PPR% PPPA1PPR% FOPPPR TOTPPR%",
		"F_LPP TIPLPP CODLPP# CANLPP% DT1LPP% DT2LPP% PRELPP% TOTLPP% IVALPP# MEMLPP ARTLPP POSLPP# DESLPP",
		"F_ALB TIPALB CODALB# REFALB FECALB@ ALMALB AGEALB# CLIALB# PDTO1ALB% PPPA1ALB% TRNALB# FOPALB CNOALB CDOALB CPOALB CCPALB TELALB CNIALB TOTALB%",
		"F_LAL TIPLAL CODLAL# CANLAL% DT1LAL% DT2LAL% PRELAL% TOTLAL% IVALAL# MEMLAL ARTLAL POSLAL# DESLAL",
		"F_ENT TIPENT CODENT# REFENT FECENT@ ALMENT PROENT# PDTO1ENT% PPPA1ENT% FOPENT TOTENT%",
		"F_LEN TIPLEN CODLEN# CANLEN% DT1LEN% DT2LEN% PRELEN% TOTLEN% IVALEN# MEMLEN ARTLEN POSLEN# DESLEN",
		"F_FAC TIPFAC CODFAC# REFFAC FECFAC@ ALMFAC AGEFAC# CLIFAC# PDTO1FAC% PPPA1FAC% TRNFAC# FOPFAC CNOFAC CDOFAC CPOFAC CCPFAC TELFAC CNIFAC TOTFAC%",
		"F_LFA TIPLFA CODLFA# CANLFA% DT1LFA% DT2LFA% PRELFA% TOTLFA% IVALFA# MEMLFA ARTLFA POSLFA# DESLFA",
		"F_FRE TIPFRE CODFRE# REFFRE FECFRE@ ALMFRE PROFRE# PDTO1FRE% PPPA1FRE% FOPFRE PRET1FRE% TOTFRE%",
		"F_LFR TIPLFR CODLFR# CANLFR% DT1LFR% DT2LFR% PRELFR% TOTLFR% IVALFR# MEMLFR ARTLFR POSLFR# DESLFR",
		"F_LCO TFALCO CFALCO# FECLCO@ IMPLCO% CPTLCO CPALCO#",
		"F_LPF TFRLPF CFRLPF# FECLPF@ IMPLPF% CPTLPF CPALPF#",
		"F_CNP CODCNP# DESCNP CUECNP TIPCNP#",
		"F_STO ARTSTO ALMSTO ACTSTO%" };

	/**
	 * Made once, on first use, and kept for the rest of the run, so later tests reuse the same
	 * database and session.
	 */
	static MysqlDatabase importCompany;

	/**
	 * A company database of its own (the tests' database name plus "_import"), made as the first
	 * start makes one, made the program's session: the initial imports write records of fixed
	 * ids, and the full FactuSol import first deletes the company's data.
	 */
	static DatabaseSession emptyCompany() {
		if (importCompany == null) {
			// The same database name that source() starts from, before a suffix is added.
			String name = System.getProperty("g4100.testDatabase", TestDatabase.settings().getProperty("db.name") + "_test");
			// Only the database name in the tests' URL changes: /shop_test? becomes
			// /shop_test_import?.
			importCompany = new MysqlDatabase(TestDatabase.url().replace("/" + name + "?", "/" + name + "_import?"));
			// The new database is made the program's session before initialize(true) runs on it.
			DatabaseSession.setInstance(importCompany);
			importCompany.initialize(true);
			// Every entry of the four lists the helper gives that is not yet registered is
			// registered with the session; null entries are skipped.
			for (Vector tables : new Vector[] { importCompany.sessionHelper.getSections(), importCompany.sessionHelper.getUnionIncidencias(),
					importCompany.sessionHelper.getCustomLinks(), importCompany.sessionHelper.getCustomViews() })
				for (Object section : tables)
					if (section != null && !importCompany.isRegistered((Section) section))
						importCompany.registerSession((Section) section);
		}
		// Set on every call, since the AfterEach method puts the tests' session back after each
		// test.
		DatabaseSession.setInstance(importCompany);
		return importCompany;
	}

	@AfterEach
	void backToTheTestsDatabase() {
		// Puts the logged-in session back, so a test that switched to the company database does
		// not leave it in place for the next test.
		DatabaseSession.setInstance(db);
	}

	@Test
	void factuSolCustomersArticlesInvoicesAndCollectionsLandInTheCompanyTables(@TempDir File folder) throws Exception {
		File file = new File(folder, "empresa.mdb");
		// A new file in Jackcess's V2000 format. It is closed at the end of the try, before the
		// import opens it.
		try (Database access = DatabaseBuilder.create(Database.FileFormat.V2000, file)) {
			for (String table : FACTUSOL) {
				// The first token names the table, and each token after it is one column.
				String[] columns = table.split(" ");
				TableBuilder builder = new TableBuilder(columns[0]);
				for (int i = 1; i < columns.length; i++) {
					char kind = columns[i].charAt(columns[i].length() - 1);
					// The column's last character picks its type, and any other character means
					// TEXT.
					DataType type = kind == '#' ? DataType.LONG : kind == '%' ? DataType.DOUBLE : kind == '@' ? DataType.SHORT_DATE_TIME : kind == '?' ? DataType.BOOLEAN : DataType.TEXT;
					// Typed names lose their last character, while text names keep all of it:
					// DIA1FPA# becomes a LONG column DIA1FPA, and DESFPA stays as it is.
					builder.addColumn(new ColumnBuilder(type == DataType.TEXT ? columns[i] : columns[i].substring(0, columns[i].length() - 1), type));
				}
				builder.toTable(access);
			}
			// Each map is copied into a HashMap because Map.of gives an immutable map, and
			// addRowFromMap may write back into the map it is given.
			access.getTable("F_EMP").addRowFromMap(new HashMap<>(Map.of("NIFEMP", "B12345674", "DENEMP", "Empresa FactuSol SL", "NOMEMP", "Empresa FactuSol")));
			// Customer code 43, which must come back as the persona's key.
			access.getTable("F_CLI").addRowFromMap(new HashMap<>(Map.of("CODCLI", 43, "NOFCLI", "Cliente Sol SL", "NOCCLI", "Cliente Sol", "NIFCLI", "B87654321", "DOMCLI", "Calle Luna 3", "PROCLI", "MADRID")));
			access.getTable("F_ART").addRowFromMap(new HashMap<>(Map.of("CODART", "T1", "DESART", "Tornillo", "TIVART", 0, "PCOART", 0.1, "EANART", "")));
			// Invoice 7 of customer 43. TOTFAC is 121.0, while the line's TOTLFA is the 100.0 of 4
			// x 25.0.
			access.getTable("F_FAC").addRowFromMap(new HashMap<>(Map.of("TIPFAC", "1", "CODFAC", 7, "REFFAC", "", "FECFAC", LocalDateTime.of(2030, 1, 3, 0, 0), "ALMFAC", "GEN",
					"CLIFAC", 43, "CDOFAC", "Calle Luna 3", "TOTFAC", 121.0)));
			// MEMLFA and DESLFA are the two texts the imported line must join into one.
			access.getTable("F_LFA").addRowFromMap(new HashMap<>(Map.of("TIPLFA", "1", "CODLFA", 7, "CANLFA", 4.0, "PRELFA", 25.0, "TOTLFA", 100.0, "IVALFA", 0, "MEMLFA",
					"Caja de 100", "ARTLFA", "T1", "POSLFA", 1, "DESLFA", "Tornillo")));
			// The invoice's collection, by the concept (a cash box or bank account) it was paid into.
			access.getTable("F_LCO").addRowFromMap(new HashMap<>(Map.of("TFALCO", "1", "CFALCO", 7, "FECLCO", LocalDateTime.of(2030, 1, 3, 0, 0), "IMPLCO", 121.0,
					"CPTLCO", "Cobro factura 7", "CPALCO", 5)));
			// Concept 5, the one CPALCO names, must come back as financial product 5 with its
			// DESCNP and CUECNP.
			access.getTable("F_CNP").addRowFromMap(new HashMap<>(Map.of("CODCNP", 5, "DESCNP", "Caja central", "CUECNP", "570000", "TIPCNP", 0)));
		}
		// Importaciones iniciales › FactuSol asks for this file and the kind of import, after its warning.
		assertNotNull(TestDesktop.question(211302));
		// The full import deletes the company's data first, so it runs against the separate
		// company database.
		DatabaseSession company = emptyCompany();
		// The full import of the menu (and of the start-up wizard) asks which data to delete
		// first; with document management ticked, the stored files go too.
		File old = new File(TestStorage.start(), "anterior.pdf");
		// A file placed in the storage folder before the import; if it is gone afterwards, the
		// stored files were deleted.
		Files.writeString(old.toPath(), "%PDF-1.4");
		// The import is run from the event thread by answerOk, and its closing notice must be the
		// success message.
		assertEquals(Messages.get("completadoConExito"), answerOk(() -> DataImporter2.importFile(file, true)));
		assertFalse(old.exists());
		// Persona 43 is read with items 0 and 13: NOCCLI must land in item 0 and NOFCLI in item
		// 13.
		Vector record = company.readRecord(PersonaTable.getPersonaTable(), new Vector(List.of(new FilterCondition(PersonaTable.getPersonaTable().getItem(0)),
				new FilterCondition(PersonaTable.getPersonaTable().getItem(13)))), new LongValue(43L));
		assertEquals("Cliente Sol", ((Value) record.get(0)).asText());
		assertEquals("Cliente Sol SL", ((Value) record.get(1)).asText());
		Articles articles = Articles.getInstance();
		// The article is looked up by its code T1 in item 2, with its key and name.
		Vector<Vector> found = company.queryFromStart(articles, new Vector(List.of(new FilterCondition(articles.getKeyField()), new FilterCondition(articles.getItem(0)))),
				new Vector(List.of(new FilterNode(new FilterCondition(articles.getItem(2)), new TextValue("T1")))));
		assertEquals("Tornillo", ((Value) found.get(0).get(1)).asText());
		Value article = (Value) found.get(0).get(0);
		InvoiceListView invoices = InvoiceListView.getInstance();
		// Invoice 7 is found by its code field; its customer reference is item 3.
		found = company.queryFromStart(invoices, new Vector(List.of(new FilterCondition(invoices.getKeyField()), new FilterCondition(invoices.getItem(3)))),
				new Vector(List.of(new FilterNode(new FilterCondition(invoices.getCodeField()), new NumericValue(7)))));
		assertEquals(1, found.size());
		// The customer reference must carry the source's CLIFAC 43 as its key.
		assertEquals(43L, ((ReferenceValue) found.get(0).get(1)).getKey().longValue());
		FacturasLineasView lines = FacturasLineasView.getFacturasLineas();
		// The lines of that invoice, read with the article reference (item 1) and a text (item
		// 10).
		found = company.queryFromStart(lines, new Vector(List.of(new FilterCondition(lines.getItem(1)), new FilterCondition(lines.getItem(10)))),
				new Vector(List.of(new FilterNode(new FilterCondition(lines.getItem(0)), (Value) found.get(0).get(0)))));
		assertEquals(1, found.size());
		assertEquals(article.getValue(), ((ReferenceValue) found.get(0).get(0)).getKey().getValue());
		// The line's text is MEMLFA and DESLFA joined by one space.
		assertEquals("Caja de 100 Tornillo", ((Value) found.get(0).get(1)).asText());
		// Concept 5 became financial product 5: item 0 must hold DESCNP and item 14 must hold
		// CUECNP.
		record = company.readRecord(FinancialProductTable.instance(), new Vector(List.of(new FilterCondition(FinancialProductTable.instance().getItem(0)),
				new FilterCondition(FinancialProductTable.instance().getItem(14)))), new LongValue(5L));
		assertEquals("Caja central", ((Value) record.get(0)).asText());
		assertEquals("570000", ((Value) record.get(1)).asText());
		CollectionsList collections = CollectionsList.getInstance();
		// Collections whose item 19 is 5, the concept the payment went into.
		found = company.queryFromStart(collections, new Vector(List.of(new FilterCondition(collections.getItem(1)), new FilterCondition(collections.getItem(6)))),
				new Vector(List.of(new FilterNode(new FilterCondition(collections.getItem(19)), new LongValue(5L)))));
		// Exactly one collection, and its customer reference must carry key 43.
		assertEquals(1, found.size());
		assertEquals(43L, ((ReferenceValue) found.get(0).get(0)).getKey().longValue());
	}
}
