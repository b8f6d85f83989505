/*
 * Each test writes data into the database or the file storage, runs DataBackup.backupToFile into a
 * fresh temporary zip and opens it with zip4j to check its entries. The last test instead runs
 * StorageCleaner over a stored e-mail template and checks that an image file survives. The archive
 * is opened with the characters of Aplicacion.locale as its password. Each test runs on its own
 * thread and fails after 60 seconds, and TestStorage is registered as an extension around all of
 * them.
 */
package com.taltetec.G4100.a.accountdigits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.style.Style;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings.SettingsPanel;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.NoteTable;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** Mantenimiento › Copia de seguridad, as the superserver's nightly copies write it, and Liberar espacio. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class BackupTest {

	@Test
	void theBackupHoldsEveryTableWithRowsUnderTheUsersKey() throws Exception {
		// Skipped on a headless JVM, before logging in to the test desktop.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Style note = new Style();
		note.text = "copia";
		note.background = Color.WHITE;
		note.foreground = Color.BLACK;
		// Saving the entry gives the note table a row, so the backup has something of that table
		// to write.
		SettingsPanel.saveEntry(note);
		File archive = Files.createTempDirectory("copia").resolve("copia.zip").toFile();
		DataBackup.backupToFile(DatabaseSession.getInstance(), new FileStorage(), archive);
		ZipFile zip = new ZipFile(archive, Aplicacion.locale.toCharArray());
		// zip4j reports encryption from the entries' headers, so a plain zip fails here.
		assertTrue(zip.isEncrypted());
		List<FileHeader> entries = zip.getFileHeaders();
		// A table with rows is expected as an entry named by its caption plus "_0.xls". The list
		// of every entry name is the failure message, so a miss shows what the archive did hold.
		assertTrue(entries.stream().anyMatch(e -> e.getFileName().equals(NoteTable.getNoteTable().getCaption() + "_0.xls")),
				entries.stream().map(FileHeader::getFileName).toList().toString());
	}

	@Test
	void theBackupHoldsTheFilesOfTheStorage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.start();
		File scanned = Files.createTempFile("albaran", ".txt").toFile();
		// Files.writeString writes UTF-8, and the accented letter checks that the archive gives
		// the bytes back unchanged when decoded as UTF-8.
		Files.writeString(scanned.toPath(), "albarán escaneado");
		// storeFile returns the name the file is kept under, and the archive must hold it under
		// that name inside "ficheros/".
		String stored = FileStorage.storeFile(scanned);
		File archive = Files.createTempDirectory("copia").resolve("copia.zip").toFile();
		DataBackup.backupToFile(DatabaseSession.getInstance(), new FileStorage(), archive);
		ZipFile zip = new ZipFile(archive, Aplicacion.locale.toCharArray());
		FileHeader entry = zip.getFileHeader("ficheros/" + stored);
		assertNotNull(entry);
		assertEquals("albarán escaneado", new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Liberar espacio's unused documents, with an e-mail template whose first image links a web
	 * address with a space in it: the template's stored image after it is kept.
	 */
	@Test
	void unusedDocumentsKeepTheImagesOfATemplate() throws Exception {
		// Unlike the tests above, this one makes no headless check and opens the database
		// directly.
		TestDatabase.open();
		File root = TestStorage.start();
		// The nanoTime suffixes make both file names new on each run, so files left by earlier
		// runs cannot make the check pass.
		String image = "logo" + System.nanoTime(), template = "modelo" + System.nanoTime();
		Files.writeString(new File(root, image).toPath(), "imagen");
		Files.writeString(new File(root, template).toPath(), "<p>Hola</p><img src=\"http://127.0.0.1/mi logo.png\"><img src=\"einube://" + image + "\">");
		LongValue model = TestDatabase.insert(EmailModels.getInstance(), 0, new TextValue(template), 2, new TextValue(template));
		try {
			StorageCleaner.deleteUnusedDocuments(null);
			// The stored image must still exist after the cleaner has run, because the template
			// refers to it.
			assertTrue(new File(root, image).exists());
		} finally {
			// The template record is removed by key even when the assertion fails, so later tests
			// do not see it. The two files stay in the storage root.
			DatabaseSession.getInstance().deleteRecords(EmailModels.getInstance(), new Vector(List.of(new FilterNode(new FilterCondition(EmailModels.getInstance().getKeyField()), model))));
		}
	}
}
