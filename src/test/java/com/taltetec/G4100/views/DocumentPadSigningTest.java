package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.TestStorage;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Signatures;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Gestión documental › Documentos, "Firmar fichero" with the signature pad (the SDK's stand-in: a
 * Sigma pad whose display is a window): the document is shown on the pad, its OK starts the
 * signature, and what is signed there is stored with the document, or nothing when it is cancelled.
 */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@ExtendWith(TestStorage.class)
class DocumentPadSigningTest {

	/**
	 * A new document with a file, opened in its window, "Firmar fichero" clicked and OK pressed on
	 * the pad: returns the pad's display, in signing mode.
	 */
	static Component signOnThePad(LongValue document, AtomicReference<ChildWindow> window) throws Exception {
		window.set(TestDesktop.open(1801));
		DocumentPanel documents = (DocumentPanel) window.get().desktop;
		SwingUtilities.invokeAndWait(() -> documents.openRecord(document));
		AbstractButton sign = TestDesktop.find(window.get(), AbstractButton.class, b -> "Firmar fichero".equals(b.getToolTipText()));
		SwingUtilities.invokeLater(sign::doClick);
		Component display = null;
		for (int i = 0; i < 200 && display == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof Frame pad && "signotec Sigma".equals(pad.getTitle()) && pad.isShowing())
					display = ((JFrame) pad).getContentPane().getComponent(0);
		}
		assertNotNull(display, "no pad window");
		// OK (hotspot 1, at 218,118 on a Sigma), pressed until the pad has it and shows the sign area
		for (int i = 0; i < 100 && !signing(display); i++) {
			pen(display, MouseEvent.MOUSE_PRESSED, 260, 135);
			pen(display, MouseEvent.MOUSE_RELEASED, 260, 135);
			Thread.sleep(100);
		}
		assertTrue(signing(display), "the pad does not show the sign area");
		return display;
	}

	/** Whether the display shows the outline of the sign area (at 10,54 on a Sigma). */
	static boolean signing(Component display) throws Exception {
		BufferedImage shown = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> display.paint(shown.getGraphics()));
		return shown.getRGB(10, 54) == Color.LIGHT_GRAY.getRGB();
	}

	/** The pen (the mouse) on the pad's display. */
	static void pen(Component display, int id, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> display.dispatchEvent(new MouseEvent(display, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** A stroke drawn on the display through these points. */
	static void stroke(Component display, int... xy) throws Exception {
		pen(display, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			pen(display, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
		pen(display, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** A new document whose file is a short text on the installation's storage. */
	static LongValue document(String name) throws Exception {
		File file = Files.createTempFile(name, ".txt").toFile();
		Files.writeString(file.toPath(), "Contrato " + name);
		return TestDatabase.insert(DocumentEntity.getInstance(), 0, new TextValue(name + System.nanoTime() % 1000000000L),
				11, new TextValue(file.getName()), 10, new TextValue(FileStorage.storeFile(file)));
	}

	/** The signature data stored for the document, one per signature. */
	static Vector signatures(LongValue document) {
		Vector fields = new Vector();
		fields.add(new FilterCondition(Signatures.getInstance().getItem(5)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(Signatures.getInstance().getItem(0)), document));
		return DatabaseSession.getInstance().queryOrderedFull(Signatures.getInstance(), fields, filter, 0, null, null, false);
	}

	/** Waits until the signing's progress dialog has closed; fails after 10 s. */
	static void signingEnded() throws Exception {
		for (int i = 0; i < 200; i++) {
			boolean open = false;
			for (Window w : Window.getWindows())
				open |= w instanceof ProgressDialog && w.isShowing();
			if (!open)
				return;
			Thread.sleep(50);
		}
		fail("the signing still runs");
	}

	@Test
	void aSignatureDrawnAndConfirmedOnThePadIsStoredAndVerifiesAsValid() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.start();
		LongValue document = document("firmado");
		AtomicReference<ChildWindow> window = new AtomicReference<>();
		try {
			Component display = signOnThePad(document, window);
			stroke(display, 30, 130, 80, 80, 140, 65);
			stroke(display, 140, 70, 220, 120, 290, 135);
			// OK of the signing screen (hotspot 2, at 220,7)
			pen(display, MouseEvent.MOUSE_PRESSED, 260, 25);
			signingEnded();
			assertEquals(1, signatures(document).size());

			// The document's tab of signatures, as the window reopened it or else opened from "+", its signature selected,
			// "Firma" › "Verificar firma".
			JTabbedPane tabs = ((ContextMenu) window.get().desktop).getPanel().tabs.getTabbedPane();
			if (tabs.indexOfTab("Firmas") >= 0)
				SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Firmas")));
			else
				TestDesktop.openTab("Firmas", window.get(), tabs);
			JTable list = TestDesktop.find(tabs.getSelectedComponent(), JTable.class, t -> true);
			SwingUtilities.invokeAndWait(() -> list.setRowSelectionInterval(0, 0));
			SwingUtilities.invokeAndWait(TestDesktop.button("Firma")::doClick);
			AbstractButton verify = TestDesktop.button("Verificar firma");
			JLabel said = TestDesktop.find(TestDesktop.awaitDialog(verify::doClick, d -> true, 10), JLabel.class, l -> l.getText().contains("firma"));
			assertEquals("<html>Documento firmado correctamente</html>", said.getText());
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(said).dispose());
		} finally {
			if (window.get() != null)
				TestDesktop.close(window.get());
		}
	}

	@Test
	void cancelOnThePadLeavesTheDocumentUnsigned() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestStorage.start();
		LongValue document = document("sinfirmar");
		AtomicReference<ChildWindow> window = new AtomicReference<>();
		try {
			Component display = signOnThePad(document, window);
			stroke(display, 30, 130, 140, 65, 290, 135);
			// Cancel of the signing screen (hotspot 0, at 10,7)
			pen(display, MouseEvent.MOUSE_PRESSED, 50, 25);
			signingEnded();
			assertEquals(0, signatures(document).size());
		} finally {
			if (window.get() != null)
				TestDesktop.close(window.get());
		}
	}
}
