package com.taltetec.G4100.layout.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.StoredFormats;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The print-format designer (Utilidades›Formatos, 2105, edit button) on a new format: it opens with
 * A4 pages and nothing to save, keeps elements inside their band and drops lines that clip to a
 * point, and places the bands one under another.
 */
class ReportEditorTest {

	@Test
	void newFormatKeepsElementsInsideTheirBands() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Vector keys = new Vector();
		keys.add(StoredFormats.getInstance().getField(0));
		Vector values = new Vector();
		values.add(new TextValue("Factura sencilla"));
		ReportEditor editor = new ReportEditor(db.insert(StoredFormats.getInstance(), keys, values, false));
		PrintLayout model = editor.getModel();
		assertEquals("Factura sencilla", editor.getFormatName());
		assertEquals(2480, model.pageWidth);
		assertTrue(editor.permitirCerrar(true), "nothing changed: closes without asking");

		LabelElement title = new LabelElement(model.headerBand);
		title.x = -40;
		title.y = 150;
		title.width = 500;
		title.height = 100;
		model.headerBand.items.add(title);
		LabelElement total = new LabelElement(model.summaryBand);
		total.x = 2000;
		total.width = 300;
		model.summaryBand.items.add(total);
		LineElement outside = new LineElement(model.detailBand);
		outside.x = -10;
		outside.width = 0;
		outside.y = outside.height = 5;
		model.detailBand.items.add(outside);
		editor.clampElements();

		int width = model.pageWidth - model.gridWidth - model.gridHeight;
		assertEquals(0, title.x);
		assertEquals(model.headerBand.version - 100, title.y);
		assertEquals(width - 300, total.x);
		assertEquals(0, model.detailBand.items.size());
		assertEquals(model.headerBand.version + 3 + model.detailBand.version + 3, editor.sectionOffset(model.footerBand));
	}
}
