package com.taltetec.G4100.a.treasury;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The replay timeline of PlaybackPanel moved (by the playback thread or by a seek): the time label
 * is shown again for the new position.
 */
class TimelineChangeListener implements ChangeListener {
	final PlaybackPanel owner;

	TimelineChangeListener(PlaybackPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateTimeLabel();
	}
}
