/*
 * Tracks mouse motion over the player's panel to mark activity, to record in the owner's
 * hoverPoint which control is under the pointer, and to apply volume and seek drags; VideoOverlay
 * reads hoverPoint to draw knobs and highlights.
 */
package com.taltetec.G4100.a.player;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.GregorianCalendar;

import javafx.util.Duration;

class VideoMouseListener extends MouseMotionAdapter {

	final VideoPlayer owner;

	VideoMouseListener(VideoPlayer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void mouseMoved(MouseEvent e) {

		owner.panel.setCursor(Cursor.getDefaultCursor());
		// Any movement restarts the idle timer that the overlay uses to slide the controls away.
		owner.lastActivity = new GregorianCalendar().getTimeInMillis();

		owner.hovering = false;
		owner.hoverPoint = null;

		Point mousePosition = owner.panel.getMousePosition();

		if (mousePosition != null) {

			int x = mousePosition.x;
			int y = mousePosition.y;

			// Controls occupy the bottom controlsHeight pixels; with a 600 pixel tall panel they
			// start at y 560.
			int controlsTop = owner.panel.getHeight() - owner.controlsHeight;

			// hoverPoint encodes the target: y 0 is the seek track at x, y -1 the volume track at
			// x, (0, 1) is play/pause and (0, 2) is fullscreen; later tests overwrite earlier
			// ones.
			if (y > controlsTop) {

				owner.hovering = true;

				if (y >= controlsTop + 4 && y <= controlsTop + 12 && x >= 10 && x <= (owner.panel.getWidth() - 10)) {
					owner.hoverPoint = new Point(x, 0);
				}
			}

			if (x >= 50 && x <= (50 + owner.barWidth) && y >= controlsTop + 23 && y <= controlsTop + 31) {
				owner.hoverPoint = new Point(x, -1);
			}

			// Cursor over play/pause or fullscreen button.

			if (x >= 15 && x <= 35 && y >= controlsTop + 16 && y <= controlsTop + 36) {
				owner.hoverPoint = new Point(0, 1);
			}

			if (x >= owner.panel.getWidth() - 45 && x <= owner.panel.getWidth() - 18 && y >= controlsTop + 16 && y <= controlsTop + 36) {
				owner.hoverPoint = new Point(0, 2);
			}
		}

		owner.panel.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		owner.lastActivity = new GregorianCalendar().getTimeInMillis();

		if (owner.panel.getMousePosition() != null) {

			int x = owner.panel.getMousePosition().x;

			if (owner.panel.getMousePosition().y > owner.panel.getHeight() - owner.controlsHeight) {
				owner.hovering = true;
			}

			// Drag volume.

			if (owner.hovering && owner.draggingVolume) {

				// Maps x across the 80 pixel volume track that starts at 50 and clamps the result
				// to 0..1, e.g. x 90 gives 0.5.
				double volume = (x - 50) / (double) owner.barWidth;

				if (volume > 1) {
					volume = 1;
				}

				if (volume < 0) {
					volume = 0;
				}

				owner.hoverPoint = new Point((int) (50 + volume * owner.barWidth), -1);

				owner.player.setVolume(volume);
			}

			// Drag seek bar.

			if (owner.hovering && owner.draggingSeek) {

				double time = owner.media.getDuration().toMillis();

				// The seek track leaves 10 pixels free at both ends.

				double pos = (x - 10) / (double) (owner.panel.getWidth() - 20);

				owner.player.seek(new Duration(time * pos));

				owner.hoverPoint = new Point((int) (10 + pos * (owner.panel.getWidth() - 20)), 0);
			}
		}

		owner.panel.repaint();
	}
}
