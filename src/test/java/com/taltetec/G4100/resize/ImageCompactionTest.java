/*
 * Tests the image compaction menu action. Two blank PNG images of different widths are stored. The
 * action is found by its menu code and run, its password prompt is answered, and its success
 * notice is closed. Each stored record is then read back and checked to be a WebP file of the
 * original width.
 */
package com.taltetec.G4100.resize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.Images;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Utilidades › Compactar imagenes (210609): after the delicate action's password, every stored
 * image is written again as WebP, and reads back as the same picture.
 */
class ImageCompactionTest {

	/**
	 * Encodes a blank RGB image of the given size as PNG. It is stored through createImageRecord,
	 * with the same bytes given both as the icon and as the raw data. Returns the new record's id.
	 */
	static LongValue store(DatabaseSession db, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return ImageResizer.createImageRecord(db, new ImageValue(new ImageIcon(png.toByteArray()), png.toByteArray()));
	}

	@Test
	void theStoredImagesAreWrittenAsWebpAndReadBack() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		LongValue first = store(db, 40, 30);
		LongValue second = store(db, 20, 50);
		// Waits for the session to finish its pending work, so both images are stored before the
		// action reads them.
		DatabaseSession.getInstance().waitUntilIdle();
		MenuItem entry = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), 210609);
		// Running the action must first open a dialog, into whose password field the test types.
		JOptionPane confirm = TestDesktop.awaitDialog(JOptionPane.class, () -> entry.action.actionPerformed(null));
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(confirm, JPasswordField.class, any -> true).setText("clave-de-prueba"));
		// Confirming starts the compaction. Up to 60 is allowed for the second dialog, which must
		// carry the success message.
		JOptionPane done = TestDesktop.awaitDialog(JOptionPane.class, () -> confirm.setValue(JOptionPane.OK_OPTION), 60);
		assertNotNull(TestDesktop.find(done, JLabel.class, label -> String.valueOf(label.getText()).contains(Messages.get("completadoConExito"))));
		// Answered later on the event thread, so the test does not block on the notice.
		SwingUtilities.invokeLater(() -> done.setValue(JOptionPane.OK_OPTION));

		// Each id is paired with its expected width: 40 for the first image, 20 for the second.
		// Different widths show that each record kept its own picture.
		for (Object[] image : List.of(new Object[] {first, 40}, new Object[] {second, 20})) {
			Vector record = db.readRecord(Images.getInstance(), new Vector(List.of(new FilterCondition(Images.getInstance().getField(0)))), (LongValue) image[0]);
			byte[] bytes = ((ImageValue) record.get(0)).bytes;
			// A WebP file is a RIFF container: "RIFF" at byte 0 and "WEBP" at byte 8.
			assertEquals("RIFF", new String(bytes, 0, 4));
			assertEquals("WEBP", new String(bytes, 8, 4));
			assertEquals(image[1], ImageIO.read(new ByteArrayInputStream(bytes)).getWidth());
		}
	}
}
