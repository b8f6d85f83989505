package com.taltetec.G4100;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import standin.FtpStorageServer;
import standin.S3StorageServer;

/**
 * The installation's file storage for the tests: the FTP stand-in of stubs/ on a free port, its
 * root a fresh folder under target/, with the user of stubs/signin.properties; the program pointed
 * at it as SessionManager.connectSession leaves an installation whose storage is FTP (type 1).
 * A test class that starts it takes @ExtendWith(TestStorage.class), which puts the program's
 * storage back as it was after each test.
 */
public class TestStorage implements AfterEachCallback {

	static File root, s3Root;
	/** The installation's storage as the program had it before a test started a stand-in; null while untouched. */
	static Object[] before;

	static void keepTheProgramsStorage() {
		if (before == null)
			before = new Object[] { Aplicacion.logLevel, Aplicacion.password, Aplicacion.serverHost, Aplicacion.databaseName, Aplicacion.databaseUser,
					Aplicacion.databasePassword, Aplicacion.licenseKey, Aplicacion.companyName, Aplicacion.companyCode };
	}

	/** Puts back the installation's storage the program had before start or startS3. */
	@Override
	public void afterEach(ExtensionContext context) {
		if (before == null)
			return;
		Aplicacion.logLevel = (Integer) before[0];
		Aplicacion.password = (String) before[1];
		Aplicacion.serverHost = (String) before[2];
		Aplicacion.databaseName = (String) before[3];
		Aplicacion.databaseUser = (String) before[4];
		Aplicacion.databasePassword = (String) before[5];
		Aplicacion.licenseKey = (String) before[6];
		Aplicacion.companyName = (String) before[7];
		Aplicacion.companyCode = (String) before[8];
		before = null;
	}

	/** Starts the stand-in once and returns its root. */
	public static synchronized File start() throws Exception {
		Properties settings = TestDatabase.settings();
		if (root == null) {
			File folder = Files.createTempDirectory(Path.of("target"), "ftp").toFile();
			int port = FtpStorageServer.start(0, settings.getProperty("ftp.user"), settings.getProperty("ftp.password"), folder);
			System.setProperty("g4100.ftpPort", String.valueOf(port));
			root = folder;
		}
		keepTheProgramsStorage();
		Aplicacion.logLevel = 1;
		Aplicacion.password = settings.getProperty("ftp.host");
		Aplicacion.serverHost = settings.getProperty("ftp.user");
		Aplicacion.databaseName = settings.getProperty("ftp.password");
		return root;
	}

	/**
	 * Starts the S3 stand-in once (its bucket and key pair those of stubs/signin.properties) and
	 * leaves the program on an installation whose storage is S3 (type 2) under prefix; returns the
	 * stand-in's root, which holds the bucket's folder.
	 */
	public static synchronized File startS3(String prefix) throws Exception {
		Properties settings = TestDatabase.settings();
		if (s3Root == null) {
			File folder = Files.createTempDirectory(Path.of("target"), "s3").toFile();
			int port = S3StorageServer.start(0, settings.getProperty("s3.keyId"), settings.getProperty("s3.keySecret"), settings.getProperty("s3.bucket"), folder);
			System.setProperty("g4100.s3Server", "http://127.0.0.1:" + port);
			s3Root = folder;
		}
		keepTheProgramsStorage();
		Aplicacion.logLevel = 2;
		Aplicacion.databaseUser = "eu-west-3";
		Aplicacion.databasePassword = settings.getProperty("s3.bucket");
		Aplicacion.licenseKey = prefix;
		Aplicacion.companyName = settings.getProperty("s3.keyId");
		Aplicacion.companyCode = settings.getProperty("s3.keySecret");
		return s3Root;
	}
}
