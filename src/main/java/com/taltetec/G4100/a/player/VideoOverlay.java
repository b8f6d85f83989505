/*
 * Paints the playback controls over the JavaFX video panel on each repaint and hides them after
 * the pointer has been idle. It reads the owner's hover state and player status to draw a seek
 * bar, a volume bar, a play/pause button, the time text and a fullscreen button in a bar along the
 * bottom.
 */
package com.taltetec.G4100.a.player;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.GregorianCalendar;

import javafx.embed.swing.JFXPanel;
import javafx.scene.media.MediaPlayer;

class VideoOverlay extends JFXPanel {

	/**
	 * Transparent cursor, set once the controls begin to slide away.
	 */
	final Cursor blankCursor;
	final VideoPlayer owner;

	VideoOverlay(VideoPlayer owner, Cursor blankCursor) {
		super();
		this.owner = owner;
		this.blankCursor = blankCursor;
	}

	@Override
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		try {

			long now = new GregorianCalendar().getTimeInMillis();

			// Don't hide video controls when mouse moves over them.

			if (owner.hovering || !owner.player.getStatus().equals(MediaPlayer.Status.PLAYING)) {
				// Refreshing lastActivity here keeps the controls fully shown while paused,
				// stopped or hovered.
				owner.lastActivity = now;
			}

			// Slide out controls after 1.5" and hide them after 1.9"

			if (now - owner.lastActivity < 1900) {

				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

				// Smooth controls towards the bottom

				int distFromBottom = 0;

				if (now - owner.lastActivity > 1500) {
					// After 1500 ms idle the bar drops 0.1 pixel per ms, e.g. 20 pixels at 1700
					// ms; at 1900 ms it has moved its full 40 pixel height and drawing stops.
					distFromBottom = (int) (0.1 * (now - owner.lastActivity - 1500));
				}

				if (distFromBottom > 0) {
					owner.panel.setCursor(blankCursor);
				}

				// This translucent rect.

				int barTop = owner.panel.getHeight() - owner.controlsHeight + distFromBottom;

				g2.setPaint(owner.shadowColor);
				g2.fillRect(0, barTop, owner.panel.getWidth(), owner.controlsHeight);

				long duration = (long) owner.media.getDuration().toSeconds();
				long currentTime = (long) owner.player.getCurrentTime().toSeconds();

				// Both values are whole seconds, so the filled part of the track moves in
				// one-second steps.
				double progress = (double) currentTime / (double) duration;

				// Draw 'seek' track and slider.

				g2.setPaint(owner.trackColor);
				g2.fillRect(10, barTop + 6, owner.panel.getWidth() - 20, 4);

				g2.setPaint(owner.progressColor);
				g2.fillRect(10, barTop + 6, (int) ((owner.panel.getWidth() - 20) * progress), 4);

				if (owner.hoverPoint != null && owner.hoverPoint.y == 0) {
					g2.fillOval(owner.hoverPoint.x - 8, barTop + 2, 12, 12);
				}

				// Draw 'volume' track and slider.

				g2.setPaint(owner.trackColor);
				g2.fillRect(50, barTop + 25, owner.barWidth, 4);
				g2.setPaint(owner.progressColor);
				g2.fillRect(50, barTop + 25, (int) (owner.barWidth * owner.player.getVolume()), 4);

				if (owner.hoverPoint != null && owner.hoverPoint.y == -1) {
					g2.fillOval(owner.hoverPoint.x - 8, barTop + 21, 12, 12);
				}

				// Draw play/pause button.

				if (owner.hoverPoint != null && owner.hoverPoint.y == 1) {
					g2.setPaint(owner.progressColor);
				} else {
					g2.setPaint(owner.iconColor);
				}

				// Pause bars show while playing or stalled; any other status shows the play
				// triangle.
				if (owner.player.getStatus().equals(MediaPlayer.Status.PLAYING) || owner.player.getStatus().equals(MediaPlayer.Status.STALLED)) {
					g2.fillRect(15, barTop + 16, 7, 20);
					g2.fillRect(27, barTop + 16, 7, 20);
				} else {
					g2.fillPolygon(new int[] { 15, 34, 15 }, new int[] { barTop + 36, barTop + 26, barTop + 16 }, 3);
				}

				// Display current time and total duration.

				g2.setColor(owner.iconColor);

				// Shows minutes and seconds with two digits each, e.g. 125 s of 600 s reads 02:05
				// / 10:00.
				g2.drawString(String.format("%02d:%02d / %02d:%02d", currentTime / 60, currentTime % 60, duration / 60, duration % 60), 150, barTop + 30);

				// Draw fullscreen button.

				if (owner.hoverPoint != null && owner.hoverPoint.y == 2) {
					g2.setPaint(owner.progressColor);
				} else {
					g2.setPaint(owner.iconColor);
				}

				g2.setStroke(new BasicStroke(4));

				g2.drawRect(owner.panel.getWidth() - 45, barTop + 16, 28, 16);

				g2.dispose();
			}

		} catch (Exception ex) {
		}
	}
}
