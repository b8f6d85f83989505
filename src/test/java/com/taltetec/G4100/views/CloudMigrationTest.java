/*
 * Runs the FTP to S3 migration on a new installation and checks that its file is then read back
 * from S3 through FileStorage. The FTP folder holds one uniquely named file, and the installation
 * row carries the FTP host and login from the test settings. The migration runs on this thread,
 * and TestDesktop.question answers the dialog it ends with.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.Instalaciones;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** Instalaciones › Migración › FTP -> S3, once the cloud keys are known: the installation's files move from its FTP storage to S3. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class CloudMigrationTest {

	@Test
	void theFilesMoveToS3AndTheInstallationReadsThemThere() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		File ftp = TestStorage.start();
		TestStorage.startS3("");
		// nanoTime keeps the name apart from files left by earlier runs.
		String name = "migrado" + System.nanoTime() + ".txt";
		Files.writeString(new File(ftp, name).toPath(), "fichero migrado");
		// an installation whose storage is the FTP stand-in
		LongValue key = TestDatabase.insert(Instalaciones.getInstance(), 33, new LongValue(1L), 7, new TextValue(settings.getProperty("ftp.host")),
				8, new TextValue(settings.getProperty("ftp.user")), 9, new TextValue(settings.getProperty("ftp.password")));
		CloudMigrationThread migration = new CloudMigrationThread(new MigrationPanel(Instalaciones.getInstance()), "Migración", key,
				settings.getProperty("s3.keyId"), settings.getProperty("s3.keySecret"), "00000042", new ProgressDialog("Migración Nube", false, false));
		// The value question returns for the dialog raised by run must be the informacion message.
		assertEquals(Messages.get("informacion"), TestDesktop.question(migration::run));
		// the installation's storage is now S3, holding the file
		File moved = new FileStorage(key).getCachedFile(name, ".txt");
		assertEquals("fichero migrado", Files.readString(moved.toPath()));
	}
}
