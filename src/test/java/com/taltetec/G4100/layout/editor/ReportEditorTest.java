/*
 * Drives the print-format designer on a newly inserted format record and needs a display and a
 * logged-in test desktop. The first test sets elements beyond their band's bounds, calls
 * clampElements, and checks the corrected coordinates, the removed line and the stacked band
 * offsets. The second test picks the field tool, sends a press and a release to the page canvas,
 * and checks where the element lands and that the tool is cleared. It then saves and reads the
 * format back through a fresh PrintLayout to confirm the element was stored with the record.
 */
package com.taltetec.G4100.layout.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.ui.panels.ArticlePanel;
import com.taltetec.G4100.ui.panels.CellPainter;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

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
		// The editor opens on the key the insert returns, and getFormatName reads back the name
		// stored in field 0.
		ReportEditor editor = new ReportEditor(db.insert(StoredFormats.getInstance(), keys, values, false));
		PrintLayout model = editor.getModel();
		assertEquals("Factura sencilla", editor.getFormatName());
		assertEquals(2480, model.pageWidth);
		assertTrue(editor.permitirCerrar(true), "nothing changed: closes without asking");

		LabelElement title = new LabelElement(model.headerBand);
		// x = -40 lies left of the band, so clamping must move it to 0. y = 150 with height 100
		// runs past the header band's extent, which the assertion takes from headerBand.version,
		// so y must come back to version - 100.
		title.x = -40;
		title.y = 150;
		title.width = 500;
		title.height = 100;
		model.headerBand.items.add(title);
		LabelElement total = new LabelElement(model.summaryBand);
		// The usable width is pageWidth - gridWidth - gridHeight. With x = 2000 and width 300 the
		// element passes that width, so x must come back to width - 300.
		total.x = 2000;
		total.width = 300;
		model.summaryBand.items.add(total);
		LineElement outside = new LineElement(model.detailBand);
		// A line of width 0 starting at x = -10 shrinks to a point once it is kept inside the
		// band, so clampElements must drop it and leave the detail band empty.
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
		// Bands stack one under another: the footer starts below the header's and the detail's
		// version extents, with 3 added after each.
		assertEquals(model.headerBand.version + 3 + model.detailBand.version + 3, editor.sectionOffset(model.footerBand));
	}
	/** A tool picked in the designer's tool bar (Campo), then a press on the page: a field element at the pointer, in the band under it, selected and saved with the format. */
	@Test
	void pickedToolPlacesItsElementWhereThePageIsPressed() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Vector keys = new Vector();
		keys.add(StoredFormats.getInstance().getField(0));
		LongValue format = db.insert(StoredFormats.getInstance(), keys, new Vector(List.of(new TextValue("Factura con campos"))), false);
		ReportEditor editor = new ReportEditor(format);
		ArticlePanel view = (ArticlePanel) editor.getView();
		// The field tool is found by its tooltip Campo and clicked on the event thread.
		JToggleButton field = TestDesktop.find(view.getComponent(), JToggleButton.class, b -> "Campo".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(field::doClick);
		CellPainter page = view.getPainter();
		JComponent canvas = page.getComponent2();
		// The press lands 120 and 15 pixels into the page, past its gap and margin. The model
		// should store these divided by the page scale and truncated; a scale of 0.5, for example,
		// gives 240 and 30.
		int x = page.gap + 120, y = page.margin + 15;
		SwingUtilities.invokeAndWait(() -> {
			// Press and release are dispatched in one event-thread task, so the editor handles the
			// pair before the assertions read the model.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});

		PrintLayout model = editor.getModel();
		// The point lies in the first band, so the header band receives the element.
		assertEquals(1, model.headerBand.items.size());
		Element2 placed = (Element2) model.headerBand.items.firstElement();
		assertTrue(placed instanceof FieldElement, "a field");
		assertEquals((int) (120 / page.scale), placed.x);
		assertEquals((int) (15 / page.scale), placed.y);
		// model.elements holding only the new element shows that it is the selection.
		assertEquals(List.of(placed), model.elements);
		assertEquals(-1, view.getToolSelection().getMode(), "the tool is cleared");

		JButton save = TestDesktop.find(view.getComponent(), JButton.class, b -> "Guardar (F6)".equals(b.getToolTipText()));
		// Clicking save and waiting, with a limit of 10, for the dialog whose label reports
		// completion confirms the save finished before the format is read again.
		JDialog notice = TestDesktop.awaitDialog(save::doClick, d -> TestDesktop.find(d, JLabel.class, l -> l.getText().contains("Completado con exito")) != null, 10);
		SwingUtilities.invokeAndWait(notice::dispose);
		// A new PrintLayout loaded from the database shows what was actually stored, not what is
		// still in the editor's memory.
		Vector saved = new PrintLayout(db, format).headerBand.items;
		assertEquals(1, saved.size());
		assertTrue(saved.firstElement() instanceof FieldElement);
	}
}
