/*
 * Drives start-up and login of the desktop client. The constructor rotates the stderr log files,
 * loads or creates the local identifier, shows the startup panel and starts StartupThread. login
 * either opens a session from the encrypted config saved at the last login when
 * Aplicacion.loggedIn is false, or goes through a saved token or a second factor before
 * proceedAfterLogin fetches the accessible installations. connectSession opens the chosen
 * installation's database, copies its config into static fields of Aplicacion and starts
 * StartupTask. startApplication then loads permissions and settings and opens the window that
 * matches the mode and role.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.updates.LoginClient;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.sales.ArticleQueryDialog;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.contacts.ChatClient;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.model.ColorGroupRegistry;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.io.LimitedOutputStream;
import com.taltetec.G4100.tasks.PeriodicSync;
import com.taltetec.G4100.tasks.ScheduledTaskRegistry;
import com.taltetec.G4100.tasks.UpdateChecker;
import com.taltetec.G4100.core.validation.EmailValidator;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.ui.panels.StartupPanel;
import com.taltetec.G4100.desktop.ContentFrame;
import com.taltetec.G4100.desktop.ListenerFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.desktop.MainWindow;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.util.ThemeFonts;
import com.taltetec.G4100.theme.ThemeManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Vector;

public class SessionManager {

	StartupPanel view;
	/**
	 * Text of each earlier log file under 200 KiB that the constructor managed to delete.
	 */
	Vector logLines = new Vector<String>();
	/**
	 * Content of the company-change file read by StartupThread: a comma-separated pair with the
	 * installation id first and the company id second, or null when no change is pending.
	 */
	String pendingCompany = null;
	/**
	 * True only when idlocal.dat did not exist and was created in this run.
	 */
	boolean firstRun;
	/**
	 * AppConfig entries. LoginClient.fetchAccessList fills them on online logins, and the offline
	 * path adds a single decrypted config. Indexes match the list given to showInstallations and
	 * are what connectSession receives.
	 */
	Vector sessions = new Vector();
	/**
	 * Set by login and read again by proceedAfterLogin, including when it repeats the login after
	 * dropping the token.
	 */
	boolean saveToken;
	/**
	 * Module names of the connected installation, later given to revokeUnlistedPermissions.
	 */
	HashSet modules;

	public SessionManager() {

		// Inside the Maven project, old logs are left alone and stderr is not redirected.
		if (!Aplicacion.inMavenProject) {
			// Keep the text of small previous logs, delete them and redirect stderr to a new log file
			File[] files = new File(System.getProperty("user.home") + "/g4100/").listFiles();
			FilenameFilter filter
				= (path, filename) -> filename.startsWith("g4100log") && filename.endsWith(".txt");
			File file;
			for (File value : files) {
				file = value;
				if (file.isFile() && filter.accept(file.getParentFile(),file.getName())) {
					long length = FileDialogs.fileLength(file);
					// Size in KiB. A 150000-byte file gives 146, so its text is read. A file of
					// 204800 bytes gives 200 and is deleted without being read.
					length = length / 1024;
					String text = null;
					if (length < 200) {
						text = FileDialogs.readTextDefault(file);
					}
					// Text is added only when the delete succeeds, so a file that stays on disk is
					// not also kept in logLines.
					if (file.delete()) {
						if (text != null) {
							logLines.add(text);
						}
					}
				}
			}
			// Picks the first free name. If g4100log.txt and g4100log2.txt both remain, count
			// reaches 3 and the new log is g4100log3.txt.
			file = new File(System.getProperty("user.home") + "/g4100/g4100log.txt");
			int count = 2;
			while (file.exists()) {
				file = new File(System.getProperty("user.home") + "/g4100/g4100log" + count++ + ".txt");
			}

			try {
				// stderr goes through LimitedOutputStream with a limit of 2097152 bytes (2 MiB).
				// The chosen file is also stored in Aplicacion.configFile.
				System.setErr(new PrintStream(new LimitedOutputStream(new FileOutputStream(file), 2097152L)));
				Aplicacion.configFile = file;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}

		// Aplicacion.reportPath comes from idlocal.dat when present. Otherwise it is built from
		// the OS user name passed through padRight with '.' and 10, followed by
		// randomAlphanumeric(10), and then written to the file.
		File file = new File(System.getProperty("user.home") + "/g4100/idlocal.dat");
		if (file.exists()) {
			Aplicacion.reportPath = FileDialogs.readTextDefault(file);
			firstRun = false;
		} else {
			Aplicacion.reportPath = TextUtils.padRight(System.getProperty("user.name"), '.', 10)
															+ TextUtils.randomAlphanumeric(10);
			FileDialogs.writeTextDefault(file, Aplicacion.reportPath);
			firstRun = true;
		}

		// StartupThread is started only after the panel exists and is shown, because it calls back
		// into view.
		view = new StartupPanel(this);
		ContentFrame.getInstance().setContent(view);
		ContentFrame.getInstance().setVisible(true);
		ContentFrame.getInstance().setTitle("Gestora [v" + VersionManager.formatVersion(Aplicacion.jarFileName) + "]");
		Aplicacion.databaseInfo = ContentFrame.getInstance();
		new StartupThread(this, "Actualizador").start();
	}

	public void login(TextValue user, TextValue pass, boolean save) {

		// Stored first so that proceedAfterLogin, which may run later from verifySecondFactor,
		// still knows whether to save the password.
		saveToken = save;
		// Credentials go to LoginClient before the e-mail check, so every later LoginClient call
		// uses them.
		LoginClient.setCredentials(user.getText(), pass.getText());
		if (!EmailValidator.isValid(user)) {
			view.setStatus(Messages.get("noPareceUnEmailCorrecto"));
			SpeechUtil.playSound("mal.wav");
			return;
		}

		// Without the main server, log in with the configuration saved at the last login
		if (!Aplicacion.loggedIn) {
			try {
				String encrypted = FileDialogs.readTextDefault(new File(System.getProperty("user.home") + "/g4100/"
																													+ user.asText().replace("@", "_") + ".login"));
				if (encrypted != null) {
					AppConfig config = (AppConfig) TextUtils.deserialize(AesCipher.decryptWith(encrypted,
																															pass.asText() + "1234567890123456"));
					// A null config is reported as keys that do not match, and the login stops.
					if (config == null) {
						view.setStatus(Messages.get("lasClavesNoCoinciden"));
						SpeechUtil.playSound("mal.wav");
						return;
					}
					Aplicacion.locale = pass.getText();
					// g4100.login keeps the user name and, when save is set, the password joined
					// to Aplicacion.printerName with ::@@:: and encrypted with the built-in key.
					// StartupThread reads it back on the next start.
					Vector stored = new Vector();
					stored.add(user.getText());
					if (save) {
						try {
							stored.add(AesCipher.encrypt(pass.getText() + "::@@::"
																							+ Aplicacion.printerName));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					Aplicacion.statusMessage = user.getText();
					FileDialogs.writeObjectVector(new File(System.getProperty("user.home")
																					+ "/g4100/g4100.login"), stored);
					// The only offline config becomes index 0 of sessions.
					sessions.add(config);
					connectSession(0);
				} else {
					// With no saved config for this user and no main server, the application shows
					// an error and exits.
					Dialogs.showError(Messages.get("sinConexionAlServidorPrincipal"));
					MenuActions.exitApplication();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		// Online path. A .token file decrypted with the password skips the second-factor step.
		String token = readToken(user, pass);
		if (token == null) {
			Vector methods = new Vector();
			// Result 0 accepts the credentials: with no methods the login continues, otherwise a
			// code is sent through the first method and the panel asks for it. Result 1 means
			// wrong credentials. Any other value continues without a second factor.
			int result = LoginClient.fetchMfaOptions(methods);
			switch (result) {
				case 0:
					Aplicacion.statusMessage = user.getText();
					Aplicacion.locale = pass.getText();
					if (methods.isEmpty()) {
						proceedAfterLogin();
					} else {
						String emailObfuscated = LoginClient.sendMfaCode((String) methods.get(0));
						if (emailObfuscated == null) {
							Dialogs.showError(Messages.format("errorEn1",
																							new String[]{Messages.get("dobleAutenticacion")}));
							SpeechUtil.playSound("mal.wav");
							return;
						}
						// The flow resumes in verifySecondFactor once the user enters the code.
						view.showMfaEmail(emailObfuscated);
					}
					return;
				case 1:
					view.setStatus(Messages.get("lasCredencialesSonIncorrectas"));
					SpeechUtil.playSound("mal.wav");
					return;
				default:
					Aplicacion.statusMessage = user.getText();
					Aplicacion.locale = pass.getText();
					proceedAfterLogin();
					return;
			}
		}
		LoginClient.setMfaToken(token);
		Aplicacion.statusMessage = user.getText();
		Aplicacion.locale = pass.getText();
		proceedAfterLogin();
	}

	/**
	 * On failure the login form is shown again, filled from Aplicacion.statusMessage and
	 * Aplicacion.locale, which login set before the code was sent.
	 */
	public void verifySecondFactor(String code, boolean trustDevice) {
		String token = LoginClient.validateMfaCode(code, trustDevice);
		if (token == null) {
			view.showLogin(Aplicacion.statusMessage, Aplicacion.locale);
			view.setStatus(Messages.format("errorEn1",
																			new String[]{Messages.get("dobleAutenticacion")}));
		} else {
			LoginClient.setMfaToken(token);
			proceedAfterLogin();
		}
	}

	private void proceedAfterLogin() {

		Vector infoList = new Vector();
		// sessions is handed to fetchAccessList and then read. Result 0 lists the installations.
		// Result 1 means bad credentials. Result 2 drops the saved token and repeats the login.
		// Any other value means the main server is unreachable.
		int result = LoginClient.fetchAccessList(sessions);
		switch (result) {
			case 0:
				for (AppConfig config : (Vector<AppConfig>) sessions) {
					infoList.add(config.info.asText());
				}
				Vector stored = new Vector();
				stored.add(Aplicacion.statusMessage);
				if (saveToken) {
					try {
						stored.add(AesCipher.encrypt(Aplicacion.locale + "::@@::" + Aplicacion.printerName));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				FileDialogs.writeObjectVector(new File(System.getProperty("user.home")
																				+ "/g4100/g4100.login"), stored);

				// A single installation, or auto-login or super server mode, opens index 0
				// directly. A pending company change opens the installation whose serverInfo
				// matches its first value. Otherwise the user picks from the list.
				if (infoList.size() == 1) {
					connectSession(0);
				} else if ((Aplicacion.isAutoLoginEnabled || Aplicacion.isSuperServerMode) && !infoList.isEmpty()) {
					connectSession(0);
				} else if (pendingCompany != null) {
					// The first value of a company change is the installation to open
					try {
						// For the value "12,3" the target is installation 12. A non-numeric first
						// value throws and falls back to the list.
						LongValue target = new LongValue(Long.parseLong(pendingCompany.split(",")[0]));
						for (int i = 0; i < sessions.size(); i++) {
							if (((AppConfig) sessions.get(i)).serverInfo.equals(target)) {
								connectSession(i);
								return;
							}
						}
						view.showInstallations(infoList);
					} catch (Exception ex) {
						ex.printStackTrace();
						view.showInstallations(infoList);
					}
				} else {
					view.showInstallations(infoList);
				}
				return;
			case 1:
				view.setStatus(Messages.get("lasCredencialesSonIncorrectas"));
				SpeechUtil.playSound("mal.wav");
				return;
			case 2:
				// With the token file gone, readToken returns null in the repeated login, so
				// fetchMfaOptions runs again.
				deleteToken(new TextValue(Aplicacion.statusMessage), new TextValue(Aplicacion.locale));
				login(new TextValue(Aplicacion.statusMessage), new TextValue(Aplicacion.locale), saveToken);
				return;
			default:
				view.setStatus(Messages.get("sinConexionAlServidorPrincipal"));
				SpeechUtil.playSound("mal.wav");
		}
	}

	/**
	 * The path is built as in the offline login but with .token. The key is the password plus the
	 * same fixed suffix.
	 */
	private String readToken(TextValue user, TextValue pass) {
		File file = new File(System.getProperty("user.home") + "/g4100/" + user.asText().replace("@", "_")
														+ ".token");
		if (file.exists()) {
			String stored = FileDialogs.readTextDefault(file);
			if (stored != null) {
				return AesCipher.decryptWith(stored, pass.asText() + "1234567890123456");
			}
		}
		return null;
	}

	/**
	 * Removing the file makes the next login ask for the second factor again.
	 */
	private void deleteToken(TextValue user, TextValue pass) {
		File file = new File(System.getProperty("user.home") + "/g4100/" + user.asText().replace("@", "_")
														+ ".token");
		if (file.exists()) {
			file.delete();
		}
	}

	public void connectSession(int index) {

		// A negative or too-large index returns without doing anything.
		if (index <= -1 || index >= sessions.size()) {
			return;
		}
		AppConfig config = (AppConfig) sessions.get(index);

		// loadConfig(true) must succeed before any database is opened. On failure the panel stays
		// and reports that there is no server.
		if (!config.loadConfig(true)) {
			view.setStatus(Messages.get("sinConexionAlServidorPrincipal"));
			SpeechUtil.playSound("mal.wav");
			return;
		}
		view.showDatabaseCheck();

		// dbType 1 builds a MySQL URL that carries the credentials as query parameters, and dbType
		// 2 uses AccessDatabase. Any other value keeps whatever instance DatabaseSession already
		// holds.
		if (config.dbType == 1) {
			String url = config.dbUrl + ":" + config.dbPort + "/" + config.dbName + "?user="
									+ config.dbUser + "&password=" + config.dbPassword
									+ "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8";
			DatabaseSession.setInstance(new MysqlDatabase(url));
		} else if (config.dbType == 2) {
			DatabaseSession.setInstance(new AccessDatabase());
		}

		// An inactive database ends the run through restartAndExit.
		if (!DatabaseSession.getInstance().isActive()) {
			SpeechUtil.playSound("mal.wav");
			MenuActions.restartAndExit();
			return;
		}

		if (DatabaseSession.getInstance() instanceof MysqlDatabase) {
			// The host of this connection's processlist row becomes Aplicacion.currentUser. The
			// wrapper's semaphore is released after the row is read.
			ResultSet listaProcesos = ((MysqlDatabase) DatabaseSession.getInstance()).query("select host from information_schema.processlist WHERE ID=connection_id();");
			try {
				if (listaProcesos.next()) {
					Aplicacion.currentUser = listaProcesos.getString(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			((MysqlDatabase) DatabaseSession.getInstance()).semaphore.release();
		}

		// Copies the chosen installation into static fields of Aplicacion. openWindows refers to
		// the same sessions vector, not a copy.
		Aplicacion.connectionState = new ReferenceValue(new LongValue(0L), config.agentCode, new TextValue(""));
		Aplicacion.serverStatus = config.serverInfo;
		Aplicacion.serverAddress = config.info;
		Aplicacion.password = config.ftpUrl;
		Aplicacion.serverHost = config.ftpUser;
		Aplicacion.databaseName = config.ftpPassword;
		// debugEnabled and logSql are on only for installations whose modules include
		// modulo_instalaciones_g4100.
		Aplicacion.debugEnabled = config.modules.contains("modulo_instalaciones_g4100");
		Aplicacion.logSql = Aplicacion.debugEnabled;
		Aplicacion.config = config;
		modules = config.modules;
		Aplicacion.openWindows = sessions;
		Aplicacion.workingDirectory = config.entryNotice;
		Aplicacion.logLevel = config.cloudType;
		Aplicacion.databaseUser = config.awsRegion;
		Aplicacion.databasePassword = config.awsBucket;
		Aplicacion.licenseKey = config.awsPrefix;
		Aplicacion.companyName = config.awsKeyId;
		Aplicacion.companyCode = config.awsKeySecret;
		Aplicacion.userName = config.apiUrl;
		Aplicacion.lastActivityTime = config.tenant.getNumber();

		// Saved for offline logins, encrypted with the user's password
		String encrypted = AesCipher.encryptWith(TextUtils.serialize(config),
																							Aplicacion.locale + "1234567890123456");
		// Written on every successful connect, so the offline path in login finds the last config
		// connected for this e-mail.
		FileDialogs.writeTextDefault(new File(System.getProperty("user.home")
																							+ "/g4100/" + Aplicacion.statusMessage.replace("@", "_") + ".login"),
																			encrypted);
		// The database check runs on its own StartupTask thread, so connectSession returns before
		// the check ends.
		checkDatabase();
	}

	private void checkDatabase() {

		new StartupTask(this, "Comprobar BD").start();
	}

	public void startApplication() {

		// These header lines go to stderr, which the constructor redirected to the log file.
		if (!Aplicacion.inMavenProject) {
			System.err.println("Gestora " + Messages.get("version").toLowerCase() + " " + VersionManager.formatVersion(Aplicacion.jarFileName));
			System.err.println(Messages.get("instalacion") + ": " + Aplicacion.serverAddress.getText()
															+ " (" + Aplicacion.lastActivityTime + ")");
			System.err.println(Messages.get("usuario") + ": " + Aplicacion.statusMessage);
			System.err.println(Messages.get("fecha") + ": " + new DateTime(true).asText());
		}

		MenuActions.showRecordOnlyFlag();
		DatabaseSession.getInstance().config.evictDescriptor(DatabaseSession.getInstance().config.lookupDescriptor("empresa_activa_al_entrar"));
		LongValue company = null;
		// The second value of a company change is the company to open
		if (pendingCompany != null && pendingCompany.contains(",")) {

			try {
				// For "12,3" the company is 3. A value such as "12," or "12,x" throws here and
				// leaves company null.
				company = new LongValue(Long.parseLong(pendingCompany.split(",")[1]));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		DatabaseSession.getInstance().reader = new CompanySelector(DatabaseSession.getInstance(), company);
		// Permissions are loaded and then narrowed to the modules of the connected installation.
		RolePermissions.loadPermissions();
		RolePermissions.revokeUnlistedPermissions(modules);

		DatabaseSession.getInstance().config.preloadValues(Setting.collectAll());
		// When idioma is above 1, the session is initialized again, menu caches and settings
		// groups are reset, the idioma label is refreshed, and settings are preloaded a second
		// time.
		if (((Long) ValueCache.getByName("idioma").getValue()) > 1) {
			DatabaseSession.getInstance().initialize(false);
			DatabaseSession.getInstance().serverAgent = Aplicacion.connectionState.getKey();
			DatabaseSession.getInstance().sessionHelper.reload(DatabaseSession.getInstance());
			MenuBuilder.clearAllMenuCaches();
			SettingsGroup.resetAll();
			DatabaseSession.getInstance().config.lookupDescriptor("idioma").label = Messages.get("idioma");
			DatabaseSession.getInstance().config.preloadValues(Setting.collectAll());
		}
		ThemeManager.applyTheme();

		EntryRegistry.load();
		ColorGroupRegistry.load();
		ThemeFonts.setLanguage(((Long) ValueCache.getByName("idioma").getValue()).intValue());
		FileDialogs.initChoosers();

		// Server or super server mode opens MainWindow. permission53 opens only an
		// ArticleQueryDialog inside a ListenerFrame. Otherwise the full desktop starts with the
		// chat client and scheduled tasks.
		if (Aplicacion.isServerMode || Aplicacion.isSuperServerMode) {
			Aplicacion.databaseInfo = MainWindow.getInstance();
			MainWindow.getInstance().setVisible(true);
			view.progressPanel.finish();
			ContentFrame.getInstance().dispose();
		} else if (RolePermissions.permission53) {
			ArticleQueryDialog dialog = new ArticleQueryDialog(true);
			Aplicacion.databaseInfo = new ListenerFrame(event -> dialog.close());
			Aplicacion.databaseInfo.setContentPane(dialog.getPanel().getPanel());
			Aplicacion.databaseInfo.setVisible(true);
			view.progressPanel.finish();
			ContentFrame.getInstance().dispose();
		} else {
			if (RolePermissions.permission71) {
				MenuActions.runPostLoginCheck();
			}
			Aplicacion.serverClient = new ChatClient();

			Aplicacion.databaseInfo = MainDesktopFrame.getInstance();
			MainDesktopFrame.getInstance().setVisible(true);
			view.progressPanel.finish();
			ContentFrame.getInstance().dispose();
			// The startup wizard appears only when CompanyEntity has no rows.
			if (DatabaseSession.getInstance().countFor(CompanyEntity.getInstance(), new Vector()) == 0) {
				MenuActions.showStartupWizard();
			}
			Aplicacion.currentSession = new ScheduledTaskRegistry();
			long storeAgent = (Long) ValueCache.getByName("agente_servidor_local").getValue();
			// PeriodicSync starts only when agente_servidor_local is above 0 and equals
			// connectionState.getValue6().
			if (storeAgent > 0 && storeAgent == Aplicacion.connectionState.getValue6().longValue()) {
				new PeriodicSync();
			}
		}

		// Runs in every mode: each item from collectVisibleItems(null) has its action run once
		// with a null event.
		for (MenuItem item : (Vector<MenuItem>) MenuBuilder.collectVisibleItems(null)) {
			item.action.actionPerformed(null);
		}
		// workingDirectory holds the config's entryNotice. A non-blank notice is shown on a
		// separate thread, so the rest of this method does not wait for the dialog.
		if (!Aplicacion.workingDirectory.trim().isEmpty()) {
			new Thread(() -> Dialogs.showInfo(Aplicacion.workingDirectory)).start();
		}
		if (!Aplicacion.isReadOnly) {
			new UpdateChecker();
		}
		new LogReportThread(this, "CONSOLAS").start();
	}

	public void showPendingLogin() {

		// Same sequence as the base-update branch of StartupThread, but with the beta version and
		// applyUpdate(true).
		view.showUpdateAvailable(VersionManager.getBetaUpdate());
		VersionManager.applyUpdate(true);
		MenuActions.restartAndExit();
	}
}
