// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.control;

import de.signotec.STPad.api.BiometricData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

/** Replays a captured signature: draws its pen track point by point in the pen colour. */
public class SignatureJPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Color penColor = Color.BLACK;
	private List<Point> points = List.of();
	private int shown;
	private Timer timer;

	public SignatureJPanel() {
		setBackground(Color.WHITE);
	}

	public void setPenColor(Color color) {
		penColor = color;
		repaint();
	}

	/** Starts drawing the signature again from its first point, a few points every 10 ms. */
	public void animateSignature(BiometricData biometric) {
		if (timer != null) {
			timer.stop();
		}
		points = biometric.getPoints();
		shown = 0;
		timer = new Timer(10, _ -> {
			shown = Math.min(points.size(), shown + 4);
			if (shown == points.size()) {
				timer.stop();
			}
			repaint();
		});
		timer.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(penColor);
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 1; i < shown; i++) {
			Point from = points.get(i - 1);
			Point to = points.get(i);
			if (from != null && to != null) {
				g2.drawLine(from.x, from.y, to.x, to.y);
			}
		}
	}
}
