package com.taltetec.G4100.signature;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

/**
 * Signing on the screen, for when no signature pad is connected (SignPadHelper signs on the pad):
 * the document's header image and the request text are shown over a white board on which the
 * signer draws with the mouse.
 */
public class PdfSigner {

	/** Size of the drawing board, about that of a pad's signing area. */
	static final int WIDTH = 500, HEIGHT = 200;

	/**
	 * Asks for a signature of the document in file, showing header (the rendered document head, or
	 * null) and text (who signs what). Accepting returns the drawn signature as a PNG image;
	 * cancelling, or accepting a blank board, returns null, so the row stays unsigned.
	 */
	public static ImageValue signFile(File file, ImageValue header, String text) {
		final BufferedImage drawing = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final Graphics2D pen = drawing.createGraphics();
		pen.setColor(Color.WHITE);
		pen.fillRect(0, 0, WIDTH, HEIGHT);
		pen.setColor(Color.BLACK);
		pen.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		pen.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final boolean[] drawn = {false};

		final JPanel board = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(drawing, 0, 0, null);
			}
		};
		board.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		MouseAdapter strokes = new MouseAdapter() {
			int lastX, lastY;

			@Override
			public void mousePressed(MouseEvent e) {
				lastX = e.getX();
				lastY = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				pen.drawLine(lastX, lastY, e.getX(), e.getY());
				lastX = e.getX();
				lastY = e.getY();
				drawn[0] = true;
				board.repaint();
			}
		};
		board.addMouseListener(strokes);
		board.addMouseMotionListener(strokes);
		ComponentPanel boardPanel = new ComponentPanel();
		boardPanel.setComponent(board);

		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		if (header != null)
			panel.addChild(new ImagePanel(header), BorderLayout.NORTH);
		panel.addChild(new HelpLabel(text), BorderLayout.CENTER);
		panel.addChild(boardPanel, BorderLayout.SOUTH);

		int answer = Dialogs.showAcceptPanel(panel, Messages.get("firmar") + (file != null ? " " + file.getName() : ""));
		pen.dispose();
		if (answer != 0 || !drawn[0])
			return null;
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(drawing, "png", png);
			return new ImageValue(new ImageIcon(drawing), png.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
