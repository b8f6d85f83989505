package com.taltetec.G4100.a.C.b.webscan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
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

	/**
	 * An idle spider that takes a link while the last busy one finds the queue empty is counted
	 * before that one decides the crawl is over, so the links of the page it takes are crawled too.
	 */
	@Test
	void aLinkTakenByAnIdleSpiderKeepsTheCrawlGoing(@TempDir File dir) throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String page = path.equals("/") ? "<a href='a.html'>a</a><a href='b.html'>b</a>" : path.equals("/b.html") ? "<a href='c.html'>c</a>" : "";
			if (path.equals("/a.html"))
				try { Thread.sleep(300); } catch (InterruptedException e) {}
			exchange.sendResponseHeaders(200, page.length());
			exchange.getResponseBody().write(page.getBytes());
			exchange.close();
		});
		site.start();
		String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "webscanner.dat")))) {
			out.writeObject(new UrlQueue(base));
		}
		WebScanner scanner = new WebScanner(dir, new PointHandler() {
			public void handle(Object value, java.awt.Point point) {}
		});
		// The idle spider takes b.html while the other still reads a.html, and is slow to count itself.
		scanner.urlQueue = new UrlQueue(base) {
			public String next() {
				String url = super.next();
				if ((base + "b.html").equals(url))
					try { Thread.sleep(600); } catch (InterruptedException e) {}
				return url;
			}
		};
		try {
			scanner.start2(new HelpLabel[] { new HelpLabel(""), new HelpLabel("") }, 2);
			for (int i = 0; i < 100 && (scanner.isRunning() || scanner.getActiveThreads() > 0); i++)
				Thread.sleep(100);
		} finally {
			site.stop(0);
		}
		assertEquals(4, scanner.getVisitedCount());
		assertEquals(0, scanner.getPendingCount());
	}
}
