package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.C.b.webscan.UrlQueue;
import com.taltetec.G4100.a.C.b.webscan.WebScanner;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web importer's window, which keeps its products in articulos.dat of the chosen folder. */
class WebImporterTest {

	/** Closing when articulos.dat cannot be written tells the user that the products were not saved. */
	@Test
	void closingWhenTheProductsCannotBeSavedTellsTheUser(@TempDir File dir) throws Exception {
		TestDesktop.logIn();
		File folder = new File(dir, "tienda");
		folder.mkdir();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "webscanner.dat")))) {
			UrlQueue queue = new UrlQueue("http://127.0.0.1/tienda/");
			queue.add("http://127.0.0.1/tienda/articulo.html");
			out.writeObject(queue);
		}
		WebImporter importer = new WebImporter();
		importer.products = new HashMap();
		importer.crawler = new WebScanner(folder, null);
		importer.folderField.setText7(folder.getAbsolutePath());
		// the folder goes away, as a removed drive does
		new File(folder, "webscanner.dat").delete();
		folder.delete();
		assertEquals(Messages.get("error"), TestDesktop.question(() -> importer.permitirCerrar(true)));
	}
}
