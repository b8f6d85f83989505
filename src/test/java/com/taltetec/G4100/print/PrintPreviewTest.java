/*
 * Builds a print layout whose header band shows the first field of Markets, stores it as a
 * StoredFormats record, inserts two market records and opens a PrintPreviewController over them.
 * Before any paging the counter reads " 1 / ? " and one page file exists. After one loadNextPage
 * it reads " 2 / 2 ", with two parts and two non-empty page files. The test needs a display.
 */
package com.taltetec.G4100.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.StoredFormats;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The preview of a record print (ReportBuilder.showPreviewAsync, record window's preview): one
 * part per record, built as the user pages on, and the page counter.
 */
class PrintPreviewTest {

	@Test
	void pagesAreBuiltRecordByRecord() {
		// The preview builds Swing views, so the test is skipped where no display exists.
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Markets markets = Markets.getInstance();
		Vector keys = new Vector();
		// Keys and values pair by position: field 0 gets the format's name and field 2 the Markets
		// caption.
		keys.add(StoredFormats.getInstance().getField(0));
		keys.add(StoredFormats.getInstance().getField(2));
		Vector values = new Vector();
		values.add(new TextValue("Etiqueta de mercado"));
		values.add(new TextValue(markets.getCaption()));
		// The id that insert returns names the new format record the layout is bound to.
		PrintLayout layout = new PrintLayout(db, db.insert(StoredFormats.getInstance(), keys, values, false));
		// A field element in the header band prints field 0 of each market record, so each
		// record's part shows its own name.
		FieldElement name = new FieldElement(layout.headerBand);
		name.content = new FilterCondition(markets.getField(0));
		layout.headerBand.items.add(name);

		Vector records = new Vector();
		keys = new Vector();
		keys.add(markets.getField(0));
		for (String market : new String[] {"Lugo", "Malaga"}) {
			values = new Vector();
			values.add(new TextValue(market));
			records.add(db.insert(markets, keys, values, false));
		}

		PrintPreviewController preview = new PrintPreviewController(markets, layout, records, layout.pageTitle);
		// At the start only the first record's part is built, so the total is still unknown and
		// shows as "?".
		assertEquals(" 1 / ? ", preview.view.spacerLabel.getLabel().getText());
		assertEquals(1, preview.pageFiles.size());
		// Paging on builds the second record's part, after which the counter shows the total of 2.
		preview.loadNextPage();
		assertEquals(" 2 / 2 ", preview.view.spacerLabel.getLabel().getText());
		assertEquals(2, preview.parts.size());
		assertEquals(2, preview.pageFiles.size());
		// Each page file has content on disk, not just an entry in the list.
		for (Object page : preview.pageFiles)
			assertEquals(true, ((File) page).length() > 0);
	}
}
