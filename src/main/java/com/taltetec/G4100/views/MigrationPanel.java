/*
 * Shows an installation record and adds two toolbar actions: one gathers usage figures into the
 * record, and one moves the installation's database or file storage to cloud hosts. Usage figures
 * come from the installation's own database server, its file storage, the person-installation
 * table and the record's tag, and they are written back into fields of the source table. Database
 * migration reads a password from a migrations database, renames and disconnects the legacy MySQL
 * user, then passes the tables and both connections to EntryLoaderThread. File migration reads
 * cloud keys and starts CloudMigrationThread. collectRowValues builds the form's sections:
 * connection, conditions, read-only usage and modules.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.sms.SmsSender;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AccessLogTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.PersonInstallationTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Both toolbar handlers read the inherited mode: mode 1 works on one record, taken from the first
 * element of selection; mode 3 works on the keys selected in selection2. saveDatabaseConfig,
 * saveCloudConfig and loadConsumption are not private, so code outside this class that holds the
 * panel can call them.
 */
public class MigrationPanel extends ContextMenu
{

	public MigrationPanel(AttachmentBaseTable table)
	{
		super(table);
		
		// Removes the buttons the superclass placed, so only the two buttons added below appear.
		getPanelLayout().clear();
		
		ImageButton consumoButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);
		consumoButton.setTooltip(Messages.get("consumo"));
		// In any mode other than 1 or 3, the handler does nothing.
		consumoButton.addActionListener3( x ->
		{
			if (mode == 1)
			{
				// The first selected key is cast to LongValue, so a single-record selection is
				// assumed.
				loadConsumption((LongValue)selection.firstElement());
				// refresh runs after loadConsumption has written the new values, so the panel
				// reloads and shows them.
				refresh();
			}
			else if (mode == 3)
			{
				// This local variable shadows the selection field and holds every key selected in
				// the list.
				Vector selection = selection2.getSelectedKeys();
				
				ProgressDialog progress = new ProgressDialog(Messages.get("consumo"), false, true);
				// The dialog's progress is sized to the number of selected keys, and it is shown
				// before RecordProcessorThread starts with the same keys and dialog. For example,
				// 12 selected records give a size of 12.
				progress.setProgress(selection.size());
				progress.showDialog();
				
				(new RecordProcessorThread(this, "Consumo", selection, progress)).start();
			}
		} );
		
		getPanelLayout().addButton(consumoButton);
		
		ImageButton migrationButton = new ImageButton("varita.png", ThemeManager.largeSpacing);
		migrationButton.setTooltip("Migración");
		migrationButton.addActionListener3( x ->
		{
			// Migration works only on a single record; in other modes the button does nothing.
			if (mode == 1)
			{
				PopupMenuPanel menu = new PopupMenuPanel();
				// "Base de datos" starts the database migration path through saveFavorite; the
				// second item starts the file-storage path through migrateFtpToS3.
				menu.addChild(new ActionMenuItem(null, "Base de datos", c ->
				{
					saveFavorite((LongValue)selection.firstElement());
				} ));
				menu.addChild(new ActionMenuItem(null, "FTP -> S3", c ->
				{
					migrateFtpToS3((LongValue)selection.firstElement());
				} ));
				
				menu.showAt(migrationButton, 10, 10);
			}
		} );
		
		getPanelLayout().addButton(migrationButton);
	}
	
	/**
	 * Runs the database migration preflight for one installation and stops with an error dialog at
	 * the first failed step. The order is: check the host, ask for the migrations password, read
	 * the target password, rename and disconnect the legacy user, then startDatabaseMigration. A
	 * failure after the rename leaves the legacy user renamed.
	 */
	private void saveFavorite(LongValue key)
	{
		Vector filterConditions = new Vector();
		filterConditions.add(new FilterCondition(Instalaciones.getInstance().getAuxiliaryField()));
		filterConditions.add(new FilterCondition(Instalaciones.getInstance().getField(2))); // host
		filterConditions.add(new FilterCondition(Instalaciones.getInstance().getField(4))); // user
		
		// The results come back in the same order as the conditions: index 0 is the installation
		// code, index 1 is field 2 (host) and index 2 is field 4 (user).
		Vector results = DatabaseSession.getInstance().queryByAgent(Instalaciones.getInstance(), filterConditions, key);
		NumericValue installationCode = (NumericValue)results.get(0);
		
		// Proceeds only when the host text equals the legacy host exactly; any other host,
		// including an empty one, ends the action.
		if (!((Value)results.get(1)).asText().equals("legacy.example"))
		{
			Dialogs.showError("No es una base de datos de legacy.example");
			return;
		}
		
		// Drops the first character of the stored user name, so "u123" becomes "123". The bare
		// code is later prefixed again as u or migra_u.
		String userCode = ((Value)results.get(2)).asText().substring(1);
		// Pads the installation number to eight digits: 42 becomes "00000042". This text names the
		// target user and database.
		String code = String.format("%08d", installationCode.getNumber());
		
		String password = null;
		PasswordField passwordField = new PasswordField(20);
		// Any dialog result other than 0 cancels the action before a connection is opened.
		if (Dialogs.confirmMessageIn(passwordField, "Clave migraciones") != 0)
			return;

		// Obtengo la clave de la BD desde migrations
		MysqlDatabase migrationsdb = new MysqlDatabase("database.cloud.example/migrations?"
				+ "user=migraciones"
				+ "&password=" + passwordField.getText()
				+ "&verifyServerCertificate=true"
				+ "&useSSL=true"
				+ "&useLegacyDatetimeCode=false"
				+ "&serverTimezone=Europe/Madrid");

		// Reads the target database password for this installation id. The migrations connection
		// is reset afterwards, whether or not a row was found.
		ResultSet rs = migrationsdb.executeQuery("SELECT password FROM installations WHERE id = "
				+ installationCode.asText(), false);
		try
		{
			if (rs.next())
				password = rs.getString(1);
			rs.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Dialogs.showError("Error en la clave.");
			return;
		}
		migrationsdb.reset();
		// A missing row leaves password null, so the action stops before the legacy server is
		// touched.
		if (password == null)
		{
			Dialogs.showError("Error en la clave.");
			return;
		}
		
		// Cambia el nombre del usuario en el servidor de origen para hacerlo inaccesible
		try
		{
			// Logs in to the legacy server with the same typed password. It renames u<code> to
			// migra_u<code> so the old login name no longer exists, then flushes privileges.
			MysqlDatabase servercon = new MysqlDatabase("legacy.example/acteon?"
					+ "user=migraciones"
					+ "&password=" + passwordField.getText()
					+ "&verifyServerCertificate=true"
					+ "&useSSL=true"
					+ "&useLegacyDatetimeCode=false"
					+ "&serverTimezone=Europe/Madrid");
			
			servercon.executeUpdate("RENAME USER 'u" + userCode + "'@'%' TO 'migra_u"
					+ userCode + "'@'%';", false);
			servercon.executeUpdate("FLUSH PRIVILEGES;", false);
			
			// Mata todas las conexiones al usuario, por si continua alguna vigente
			ResultSet result = servercon.executeQuery("SELECT CONCAT('KILL ', id, ';') FROM " +
					"information_schema.processlist WHERE user = 'u" + userCode + "';", false);
			// Builds one KILL statement for each process still running under the old user name.
			// All statements are collected and the result set is closed before any of them runs on
			// the same connection.
			Vector<String> processkills = new Vector<>();
			while (result.next())
				processkills.add(result.getString(1));
			result.close();
			
			for (String p : processkills)
				servercon.executeUpdate(p, false);
			
			servercon.reset();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Dialogs.showError("Error en la clave s1.");
			return;
		}
		
		// Runs only if the rename and the kills ended without an exception.
		startDatabaseMigration(key, code, password);
	}

	/**
	 * Opens the installation's migration connection as the data source and checks that its stored
	 * version equals the locally cached version. It then builds the production connection for
	 * database i<code> with user u<code> and the password that was read.
	 */
	private void startDatabaseMigration(LongValue key, String code, String password)
	{
		MysqlDatabase migrationCon = (MysqlDatabase)DatabaseSession.createMigrationConnection(key);
		migrationCon.open();
		
		// Asigna la conexión al catálogo de tablas
		migrationCon.catalog.setDatabase(migrationCon);
		
		// A version mismatch stops the action before the production connection is created.
		if (!migrationCon.settings.getValue("version").equals( ValueCache.getByName("version")))
		{
			Dialogs.showError("La base de datos de origen no está actualizada.");
			return;
		}
		
		MysqlDatabase productionCon = new MysqlDatabase("database.cloud.example/i" + code + "?"
				+ "user=u" + code
				+ "&password=" + password
				+ "&verifyServerCertificate=true"
				+ "&useSSL=true"
				+ "&useLegacyDatetimeCode=false"
				+ "&serverTimezone=Europe/Madrid");
		
		// Autocommit is turned off and foreign key checks are disabled on the target before any
		// copying, so writes are not committed one by one and tables can be loaded in any order.
		productionCon.setAutoCommit(false);
		productionCon.setForeignKeyChecks(false);
		
		// Every table in the source catalog is passed to EntryLoaderThread together with both
		// connections and the credentials.
		Vector schemas = migrationCon.catalog.getTables();
		
		final ProgressDialog progressDialog = new ProgressDialog("Migración BD", true, false);
		progressDialog.showDialog();
		
		(new EntryLoaderThread(this, "Migración", progressDialog, schemas, productionCon,
				migrationCon, key, code, password)).start();
	}

	/**
	 * Writes the new connection settings into the installation record. Columns and values are
	 * paired by position: field 39 gets the file host, field 2 the database host, field 4 u<code>,
	 * field 5 the password and field 6 i<code>. For code "00000042" these are "u00000042" and
	 * "i00000042". The panel is then refreshed and a success message is shown.
	 */
	final void saveDatabaseConfig(LongValue key, String code, String password)
	{
		Vector columns = new Vector();
		columns.add(Instalaciones.getInstance().getField(39));
		columns.add(Instalaciones.getInstance().getField(2));
		columns.add(Instalaciones.getInstance().getField(4));
		columns.add(Instalaciones.getInstance().getField(5));
		columns.add(Instalaciones.getInstance().getField(6));
		
		Vector values = new Vector();
		values.add(new TextValue("files.cloud.example"));
		values.add(new TextValue("database.cloud.example"));
		values.add(new TextValue("u" + code));
		values.add(new TextValue(password));
		values.add(new TextValue("i" + code));
		
		DatabaseSession.getInstance().updateLinks(Instalaciones.getInstance(), key, columns, values);
		
		refresh();
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}
	
	/**
	 * Runs the file-storage migration preflight. It follows the same steps as saveFavorite, but
	 * checks the host in field 7 and reads a cloud key id and secret instead of a password.
	 */
	private void migrateFtpToS3(LongValue key)
	{
		Vector filterConditions = new Vector();
		filterConditions.add(new FilterCondition(Instalaciones.getInstance().getAuxiliaryField()));
		filterConditions.add(new FilterCondition(Instalaciones.getInstance().getField(7))); // host
		
		// Index 0 is the installation code and index 1 is the field 7 host, matching the order of
		// the conditions.
		Vector results = DatabaseSession.getInstance().queryByAgent(Instalaciones.getInstance(), filterConditions, key);
		NumericValue installationCode = (NumericValue)results.get(0);
		
		if (!((Value)results.get(1)).asText().equals("legacy.example"))
		{
			Dialogs.showError("No es un FTP de legacy.example");
			return;
		}
		
		String code = String.format("%08d", installationCode.getNumber());
		
		String keyId = null, keySecret = null;
		PasswordField passwordField = new PasswordField(20);
		if (Dialogs.confirmMessageIn(passwordField, "Clave migraciones") != 0)
			return;

		// Obtengo las claves de la nube desde migrations
		MysqlDatabase migrationsdb = new MysqlDatabase("database.cloud.example/migrations?"
				+ "user=migraciones"
				+ "&password=" + passwordField.getText()
				+ "&verifyServerCertificate=true"
				+ "&useSSL=true"
				+ "&useLegacyDatetimeCode=false"
				+ "&serverTimezone=Europe/Madrid");

		ResultSet rs = migrationsdb.executeQuery("SELECT aws_key_id, aws_key_secret" +
				" FROM installations WHERE id = " + installationCode.asText(), false);
		try
		{
			if (rs.next())
			{
				keyId = rs.getString(1);
				keySecret = rs.getString(2);
			}
			rs.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Dialogs.showError("Error en la clave.");
			return;
		}
		migrationsdb.reset();
		// Only the key id is checked for null; a missing secret is still passed on.
		if (keyId == null)
		{
			Dialogs.showError("Error en la clave.");
			return;
		}
		
		startCloudMigration(key, code, keyId, keySecret);
	}

	/**
	 * The progress dialog is shown before CloudMigrationThread starts, and the thread receives the
	 * same dialog.
	 */
	private void startCloudMigration(LongValue key, String code, String keyId, String keySecret)
	{
		final ProgressDialog progressDialog = new ProgressDialog("Migración Nube", false, false);
		progressDialog.showDialog();
		
		(new CloudMigrationThread(this, "Migración", key, keyId, keySecret, code, progressDialog)).start();
	}

	/**
	 * Points the installation at cloud storage: the storage type becomes 2, with a fixed region
	 * and bucket and a per-installation prefix. For code "00000042" the prefix is
	 * "home/u00000042/". The values pair by position with fields 33 to 38.
	 */
	void saveCloudConfig(LongValue key, String code, String keyId, String keySecret)
	{
		Vector columns = new Vector();
		columns.add(Instalaciones.getInstance().getField(33)); // Tipo Almacen
		columns.add(Instalaciones.getInstance().getField(34)); // Region
		columns.add(Instalaciones.getInstance().getField(35)); // Bucket
		columns.add(Instalaciones.getInstance().getField(36)); // Prefix
		columns.add(Instalaciones.getInstance().getField(37)); // Key Id
		columns.add(Instalaciones.getInstance().getField(38)); // Secret Id
		
		Vector values = new Vector();
		values.add(new LongValue(2L));
		values.add(new TextValue("eu-west-3"));
		values.add(new TextValue("storage-main"));
		values.add(new TextValue("home/u" + code + "/"));
		values.add(new TextValue(keyId));
		values.add(new TextValue(keySecret));
		
		DatabaseSession.getInstance().updateLinks(Instalaciones.getInstance(), key, columns, values);
		
		refresh();
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}

	/**
	 * Collects usage figures for one installation and writes them to the record in one update.
	 * Each source is read in its own try block, so a failure leaves only that figure at its start
	 * value (0, "" or an empty DateTime) and the other sources are still read.
	 */
	final void loadConsumption(LongValue key)
	{
		long databaseSize = 0;
		long ftpSize = 0;
		long people = 0;
		long smsCredits = 0;
		int recentConnections = 0;
		String date = "";
		DateTime lastConnection = new DateTime(false);
		
		Vector filterConditions = new Vector();
		filterConditions.add(new FilterCondition(source.getField(41)));
		// Reads the stored first-connection date (field 41); it decides below whether field 41 is
		// written at all.
		DateTime firstConnection = (DateTime)DatabaseSession.getInstance().queryByAgent(source, filterConditions, key).get(0);
		
		// Connecto con el servidor
		try
		{
			DatabaseSession databaseConnection = DatabaseSession.createServerConnection(key);
			// Without a server connection, the database figures and the access-log dates keep
			// their start values.
			if (databaseConnection != null)
			{
				// Divided by 1024 twice with integer division: 5,242,880 becomes 5.
				databaseSize = databaseConnection.currentTimestamp()/1024/1024;
			
				// Fecha tomada del valor de versión
				for (Value r : (Vector<Value>)databaseConnection.queryLookupDefault(
						ValueCache.findDescriptor("version"), true))
					if (r != null && r.asText().length() > 14)
					{
						// Takes characters 6 to 13 of the first non-null version text longer than
						// 14 characters. A text of exactly 14 characters is skipped even though it
						// would fit.
						date = r.asText().substring(6, 14);
						break;
					}
				
				// The connection is opened only after the version lookup; table 211 is then taken
				// from its catalog as the access log.
				databaseConnection.open();
				AccessLogTable accessLog = (AccessLogTable)databaseConnection.catalog.getTable(211);
				
				// filter selects field 3 of the access log, and filter2 holds a condition on field
				// 0 against 0 with operator code 8. Both are shared by the queries below.
				Vector filter = new Vector();
				filter.add(new FilterCondition(accessLog.getField(3)));

				Vector filter2 = new Vector();
				// With ascending and descending order on field 3 and a limit of 1, the two queries
				// below return the earliest and the latest entry.
				filter2.add(new FilterNode(new FilterCondition(accessLog.getField(0)), new LongValue(0L), 8));
				
				// Última entrada del registro de accesos
				Vector results3 =  databaseConnection.queryFirstSorted(accessLog,
						filter, filter2, 1, (FilterCondition)filter.get(0), SortOrder.DESCENDING);
				// With no log entries, lastConnection keeps the DateTime(false) it was created with.
				if (!results3.isEmpty())
					lastConnection = (DateTime)((Vector)results3.get(0)).get(0);
				
				// La primera entrada solo se guarda si aún no había fecha
				if (firstConnection.isEmpty2())
				{
					// firstConnection ends up non-null only when the stored value was empty and
					// the log has at least one entry; null means field 41 is left unchanged.
					Vector results4 = databaseConnection.queryFirstSorted(accessLog,
							filter, filter2, 1, (FilterCondition)filter.get(0), SortOrder.ASCENDING);
					if (!results4.isEmpty())
						firstConnection = (DateTime)((Vector)results4.get(0)).get(0);
					else
						firstConnection = null;
				}
				else
					firstConnection = null;
				
				// Cuenta los grupos por fecha del último mes
				Cell2 groupUp = new Cell2(10);
				// Groups the log by a Cell2 expression over field 3. The number of rows returned
				// is the count of groups, not the count of log entries.
				groupUp.leftOutput = new FilterCondition(accessLog.getField(3));
				
				Vector filter3 = new Vector();
				filter3.add(new FilterCondition(groupUp));
				filter3.add(new FilterCondition(accessLog.getField(0)));
				
				// This adds the one-month limit to filter2 after the first and last queries have
				// used it, so the limit applies only to the count.
				filter2.add(new FilterNode(new FilterCondition(accessLog.getField(3)),
										   new CalendarDate(true).addMonths(-1), 3));
				
				recentConnections = databaseConnection.queryColumns(accessLog, null,
								 filter3, filter2, false ).size();
				
				// Resets the connection only when everything above succeeded; an exception skips
				// the reset.
				databaseConnection.reset();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Obtiene el tamaño del FTP
		try
		{
			FileStorage repertoire = new FileStorage(key);
			// Divided by 1024 twice to megabytes, as with the database figure above.
			ftpSize = repertoire.getSize()/1024/1024;
			repertoire.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Personas de la instalación
		try
		{
			// Counts person-installation rows whose field 1 equals this key and whose field 4 is
			// true.
			Vector filter = new Vector();
			filter.add(new FilterNode(new FilterCondition(
					PersonInstallationTable.getInstance().getField(1)), key));
			filter.add(new FilterNode(new FilterCondition(
					PersonInstallationTable.getInstance().getField(4)), new BooleanValue(true)));
			
			people = DatabaseSession.getInstance().countFor(PersonInstallationTable.getInstance(), filter);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// SMS
		try
		{
			// The SMS figure is parsed from the record's tag text by SmsSender.parseId.
			smsCredits = SmsSender.parseId(DatabaseSession.getInstance().loadRecord(source, key).getTag().asText());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Fields and values pair by position. The pairs are 24 with database size, 25 with file
		// size, 27 with people, 26 with SMS credits, 28 with the current time, 29 with the date
		// text, 40 with the last connection and 42 with the recent count. Field 27 comes before 26
		// in this list.
		Vector targetFields = new Vector();
		targetFields.add(source.getField(24));
		targetFields.add(source.getField(25)); //Ftp
		targetFields.add(source.getField(27));
		targetFields.add(source.getField(26)); //SMS
		targetFields.add(source.getField(28)); //Fecha actualizacion
		targetFields.add(source.getField(29));
		targetFields.add(source.getField(40));
		targetFields.add(source.getField(42));
		
		// Field 41 and its value are added last to both lists, and only when firstConnection is
		// non-null, so the lists stay the same length.
		if (firstConnection != null)
			targetFields.add(source.getField(41)); //Primera conexión
		
		Vector targetValues = new Vector();
		// The long figures are cast to int; values above the int range wrap around.
		targetValues.add(new IntValue((int)databaseSize));
		targetValues.add(new IntValue((int)ftpSize));
		targetValues.add(new IntValue((int)people)); //Personas
		targetValues.add(new IntValue((int)smsCredits));
		targetValues.add(new DateTime(true));
		targetValues.add(new TextValue(date));
		targetValues.add(lastConnection);
		targetValues.add(new IntValue(recentConnections));
		
		if (firstConnection != null)
			targetValues.add(firstConnection);
		
		DatabaseSession.getInstance().updateLinks(source, key, targetFields, targetValues);
	}
	
	/**
	 * Fills the inherited layout lists. Rows for the top group go into the last list of the last
	 * group. Each further section adds a label to subGroups and a new entry to rows, and its
	 * fields go into the last inner list of that entry. A field gets a panel only when it is not
	 * hidden.
	 */
	@Override
	protected void collectRowValues(Vector groups, Vector sections, Vector subGroups, Vector rows)
	{
		if (!source.getField(0 ).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(0))));
		if (!source.getField(14).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(14))));
		
		if (!source.getField(10).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ReadPanelWithCodeSearch(
					new FilterCondition(source.getField(10))));
		if (!source.getField(12).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ComboPanel(
					new FilterCondition(source.getField(12))));
		if (!source.getField(30).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ReadPanelWithCodeSearch(
					new FilterCondition(source.getField(30))));
		if (!source.getField(31).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new ReadPanelWithCodeSearch(
					new FilterCondition(source.getField(31))));
		if (!source.getField(13).isHidden())
			((Vector)((Vector)groups.lastElement()).lastElement()).add( new TextFieldRow(
					new FilterCondition(source.getField(13))));
		// Field 32 gets its own section with a FormPanel.
		if (!source.getField(32).isHidden())
		{
			subGroups.add( Messages.format("avisoDe1", new String[] { Messages.get("entrada_AP") } ) );
			rows.add(new Vector() );
			((Vector)rows.lastElement()).add(new Vector());
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new FormPanel(
					new FilterCondition(source.getField(32))));
		}
		

		// The connection section always exists, even if all its fields are hidden. It holds
		// database, file and cloud storage settings.
		subGroups.add(Messages.get("conexion"));
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(new Vector());
		
		if (!source.getField(39).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
				new FilterCondition(source.getField(39))));
		if (!source.getField(1 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ReadPanelWithFont(
					new FilterCondition(source.getField(1))));
		if (!source.getField(2 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(2))));
		if (!source.getField(3 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(3))));
		if (!source.getField(4 ).isHidden()) // Usuario MySQL
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(4))));
		if (!source.getField(5 ).isHidden()) // Clave MySQL
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new StyledRow(
					new FilterCondition(source.getField(5))));
		if (!source.getField(6 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(6))));
				
		if (!source.getField(33).isHidden()) // Tipo Almacén
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ReadPanelWithFont(
					new FilterCondition(source.getField(33))));
		if (!source.getField(7 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(7))));
		if (!source.getField(8 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(8))));
		if (!source.getField(9 ).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new StyledRow(
					new FilterCondition(source.getField(9))));
		
		if (!source.getField(34).isHidden()) // Region S3
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(34))));
		if (!source.getField(35).isHidden()) // Bucket S3
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(35))));
		if (!source.getField(36).isHidden()) // Prefix S3
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(36))));
		if (!source.getField(37).isHidden()) // Key Id
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(37))));
		if (!source.getField(38).isHidden()) // Secret Key
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new StyledRow(
					new FilterCondition(source.getField(38))));

		((Vector)rows.lastElement()).add(new Vector());
		
		// The conditions section shows fields 15 to 23 as ButtonPanel rows. Before it ends, a new
		// inner list is added, so the usage fields that follow go into a separate list.
		subGroups.add(Messages.get("condiciones"));
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(new Vector());
		
		if (!source.getField(15).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(15))));
		if (!source.getField(16).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(16))));
		if (!source.getField(17).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(17))));
		if (!source.getField(18).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(18))));
		if (!source.getField(19).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(19))));
		if (!source.getField(20).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(20))));
		if (!source.getField(21).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(21))));
		if (!source.getField(22).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(22))));
		if (!source.getField(23).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(23))));
			
		((Vector)rows.lastElement()).add(new Vector());
		
		// Los valores de consumo son de solo lectura
		if (!source.getField(24).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(24))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		// After each add, the last element of the current list is the new panel. Its first control
		// is cast to BaseField and disabled with setEnabled3(false).
		if (!source.getField(25).isHidden()) // Consumido Ftp
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(25))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		if (!source.getField(26).isHidden()) // Consumido SMS
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(26))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		if (!source.getField(27).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(27))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}

		if (!source.getField(40).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ListPanel(
					new FilterCondition(source.getField(40))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		// Field 41 is added without disabling its control, so its enabled state stays as the panel
		// sets it.
		if (!source.getField(41).isHidden()) // Primera fecha de conexión
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ListPanel(
					new FilterCondition(source.getField(41))));

		if (!source.getField(42).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ButtonPanel(
					new FilterCondition(source.getField(42))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		
		if (!source.getField(29).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ActionRow(
					new FilterCondition(source.getField(29))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		
		// Fields 28 and 44 are shown in ListPanel rows and disabled in the same way.
		if (!source.getField(28).isHidden()) // Actualización
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ListPanel(
					new FilterCondition(source.getField(28))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		
		if (!source.getField(44).isHidden())
		{
			((Vector)((Vector)rows.lastElement()).lastElement()).add( new ListPanel(
					new FilterCondition(source.getField(44))));
			((BaseField)(((BasePanel)((Vector)((Vector)rows.lastElement())
					.lastElement()).lastElement()).getControls().firstElement())).setEnabled3(false);
		}
		
		((Vector)rows.lastElement()).add(new Vector());
		
		// The modules section wraps each visible field in addChangeListener and adds the panel it
		// returns. The order is fields 46 to 51, then 11, 43 and 45.
		subGroups.add(Messages.get("modulos"));
		rows.add(new Vector());
		((Vector)rows.lastElement()).add(new Vector());

		if (!source.getField(46).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(46))));
		
		if (!source.getField(47).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(47))));
		if (!source.getField(48).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(48))));
		if (!source.getField(49).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(49))));
		if (!source.getField(50).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(50))));
		if (!source.getField(51).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(51))));

		if (!source.getField(11).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(11))));
		if (!source.getField(43).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(43))));
		if (!source.getField(45).isHidden())
			((Vector)((Vector)rows.lastElement()).lastElement()).add(
					addChangeListener(new FilterCondition(source.getField(45))));
	}
}
