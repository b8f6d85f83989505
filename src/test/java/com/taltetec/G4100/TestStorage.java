package com.taltetec.G4100;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import standin.FtpStorageServer;

/**
 * The installation's file storage for the tests: the FTP stand-in of stubs/ on a free port, its
 * root a fresh folder under target/, with the user of stubs/signin.properties; the program pointed
 * at it as SessionManager.connectSession leaves an installation whose storage is FTP (type 1).
 */
public class TestStorage {

	static File root;

	/** Starts the stand-in once and returns its root. */
	public static synchronized File start() throws Exception {
		Properties settings = TestDatabase.settings();
		if (root == null) {
			File folder = Files.createTempDirectory(Path.of("target"), "ftp").toFile();
			int port = FtpStorageServer.start(0, settings.getProperty("ftp.user"), settings.getProperty("ftp.password"), folder);
			System.setProperty("g4100.ftpPort", String.valueOf(port));
			root = folder;
		}
		Aplicacion.logLevel = 1;
		Aplicacion.password = settings.getProperty("ftp.host");
		Aplicacion.serverHost = settings.getProperty("ftp.user");
		Aplicacion.databaseName = settings.getProperty("ftp.password");
		return root;
	}
}
