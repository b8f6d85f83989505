/*
 * Reacts only to Escape key presses, passing each to the owning player's fullscreen toggle; every
 * other key is ignored.
 */
package com.taltetec.G4100.a.player;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escape leaves fullscreen.
 */
class VideoKeyListener extends KeyAdapter {

	final VideoPlayer owner;

	VideoKeyListener(VideoPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			owner.toggleFullscreen();
	}
}
