/*
 * Stores a temporary file through FileStorage against an S3 store that TestStorage starts under a
 * key prefix. It then checks that the file is listed, that the storage size equals the file's
 * length, and that it reads back with its content. After deletion it must no longer be listed.
 * Each listing opens a new FileStorage and closes it afterwards, and the test runs on a separate
 * thread that is abandoned after 60 seconds.
 */
package com.taltetec.G4100.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestStorage;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/** The installation's file storage when its configuration names S3 (tipoNube other than 1). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class FileStorageTest {

	@Test
	void aFileIsStoredListedReadBackAndDeletedOnS3() throws Exception {
		TestStorage.startS3("home/u00000007/");
		File scanned = Files.createTempFile("albaran", ".txt").toFile();
		Files.writeString(scanned.toPath(), "albarán escaneado");
		// The returned name is the key for every later list, fetch and delete call.
		String stored = FileStorage.storeFile(scanned);
		FileStorage storage = new FileStorage();
		assertTrue(storage.listFiles().contains(stored), String.valueOf(storage.listFiles()));
		assertEquals(scanned.length(), storage.getSize());
		storage.close();
		assertEquals("albarán escaneado", Files.readString(FileStorage.fetchFile(stored, "albaran.txt").toPath()));
		FileStorage.deleteFile(stored);
		storage = new FileStorage();
		assertFalse(storage.listFiles().contains(stored));
		storage.close();
	}
}
