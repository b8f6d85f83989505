/*
 * Refits the JavaFX view to the AWT panel after each resize, keeping the media's aspect ratio by
 * letterboxing or pillarboxing.
 */
package com.taltetec.G4100.a.player;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javafx.application.Platform;

/**
 * Fits the video to the panel again when the panel changes size, centred as when it started.
 */
class VideoComponentListener extends ComponentAdapter {

	final VideoPlayer owner;

	VideoComponentListener(VideoPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Skips resizes before the view and media exist; a zero media height would make the ratio
		// divide by zero.
		if (owner.view == null || owner.media == null || owner.media.getHeight() == 0)
			return;
		// The view's fit and position are JavaFX properties, so they are set on the FX thread.
		Platform.runLater(() -> {
			double ratioX = (double) owner.media.getWidth() / (double) owner.media.getHeight();
			double width = owner.panel.getWidth(), height = owner.panel.getHeight();
			owner.view.setFitWidth(width);
			owner.view.setFitHeight(height);
			// For a 1920x1080 video (ratio 1.78) in an 800x600 panel (1.33), x is 0 and y is (600
			// - 450) / 2 = 75.
			owner.view.setX(ratioX > width / height ? 0 : (width - height * ratioX) / 2);
			owner.view.setY(ratioX > width / height ? (height - width / ratioX) / 2 : 0);
		});
	}
}
