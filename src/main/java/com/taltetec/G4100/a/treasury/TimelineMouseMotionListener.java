package com.taltetec.G4100.a.treasury;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Dragging along the replay timeline of PlaybackPanel moves the playback time to the position
 * under the mouse.
 */
class TimelineMouseMotionListener extends MouseMotionAdapter {
	final PlaybackPanel owner;

	TimelineMouseMotionListener(PlaybackPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		owner.seek(e);
	}
}
