package com.taltetec.G4100.a.player;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javafx.application.Platform;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

/**
 * Clicks and drags on the player's controls: the play/pause and fullscreen buttons, the volume
 * bar and the seek track, at the places VideoMouseListener marks as hovered.
 */
class PlayerMouseListener extends MouseAdapter {

	final VideoPlayer owner;

	PlayerMouseListener(VideoPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		owner.lastActivity = new GregorianCalendar().getTimeInMillis();
		if (owner.hoverPoint == null || owner.player == null)
			return;
		// A hover point with y -1 is on the volume bar, y 0 and x > 0 on the seek track.
		if (owner.hoverPoint.y == -1) {
			owner.draggingVolume = true;
			double volume = Math.max(0, Math.min(1, (e.getX() - 50) / (double) owner.barWidth));
			owner.player.setVolume(volume);
		} else if (owner.hoverPoint.y == 0 && owner.hoverPoint.x > 0) {
			owner.draggingSeek = true;
			double pos = Math.max(0, Math.min(1, (e.getX() - 10) / (double) (owner.panel.getWidth() - 20)));
			owner.player.seek(new Duration(owner.media.getDuration().toMillis() * pos));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		owner.draggingVolume = false;
		owner.draggingSeek = false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (owner.hoverPoint == null || owner.player == null)
			return;
		if (owner.hoverPoint.x == 0 && owner.hoverPoint.y == 1) {
			// Play/pause button.
			Platform.runLater(() -> {
				if (owner.player.getStatus() == MediaPlayer.Status.PLAYING) owner.player.pause();
				else owner.player.play();
			});
		} else if (owner.hoverPoint.x == 0 && owner.hoverPoint.y == 2) {
			owner.toggleFullscreen();
		}
		owner.panel.repaint();
	}
}
