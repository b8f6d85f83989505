package com.taltetec.G4100.a.C.b.webscan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web importer's crawl queue, kept in webscanner.dat of the chosen folder. */
class WebScannerTest {

	/** Saving while a spider thread still queues and takes links writes a queue that reads back. */
	@Test
	void saveWhileASpiderQueuesLinksWritesTheQueue(@TempDir File dir) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "webscanner.dat")))) {
			out.writeObject(new UrlQueue("http://127.0.0.1/tienda/"));
		}
		WebScanner scanner = new WebScanner(dir, null);
		AtomicBoolean saved = new AtomicBoolean();
		Thread spider = new Thread(() -> {
			for (int i = 0; i < 200000 && !saved.get(); i++) {
				scanner.urlQueue.add("http://127.0.0.1/tienda/articulo" + i + ".html");
				scanner.urlQueue.next();
			}
		});
		spider.start();
		try {
			for (int i = 0; i < 10; i++)
				scanner.save();
		} finally {
			saved.set(true);
			spider.join();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "webscanner.dat")))) {
			assertTrue(((UrlQueue) in.readObject()).getSeenCount() > 1);
		}
	}
}
