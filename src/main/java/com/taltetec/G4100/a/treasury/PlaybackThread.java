/*
 * Background loop that drives PlaybackPanel until its closing flag is set. Each cycle has two
 * phases, each holding the owner's lock. The first finds the last loaded row whose time has been
 * reached, moves the map marker when that row changes, and unselects the play button once the
 * final row is reached. The second waits about 100 ms, then, while play is selected, advances the
 * playback time by the elapsed wall-clock time scaled by the speed slider and posts the matching
 * slider update to the event thread.
 */
package com.taltetec.G4100.a.treasury;

import java.util.Vector;

import javax.swing.SwingUtilities;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.Value;

class PlaybackThread extends Thread {
	
	final PlaybackPanel owner;
	
	PlaybackThread(PlaybackPanel owner, String name) {
		super(name);
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Wall-clock time of the previous cycle; it is updated on every cycle, even when paused,
		// so resuming does not jump ahead by the paused interval.
		long lastTime = (new java.util.Date()).getTime();
		
		while(!this.owner.closing) {
			try {
				this.owner.lock.acquire();
				
				if (this.owner.segments != null) {
					// Last segment already reached by the playback time
					int index = -1;
					
					// Stops at the first row later than the playback time, which gives the right
					// row only because refresh sorts rows by time.
					for (int i = 0; i < this.owner.segments.size() && ((DateTime) ((Vector) this.owner.segments.elementAt(i)).firstElement()).getTime() <= this.owner.currentTime; i++) {
						index = i;
					}
				
					// Unselecting play at the final row stops the time from advancing in the
					// second phase.
					if (index == (this.owner.segments.size() - 1)) {
						this.owner.view.playButton.setSelected(false);
					}
					
					// The marker moves only when the row changes, using the stored coordinate
					// longs as they are, without dividing them by one million.
					if (index > -1 && index != this.owner.lastSegmentIndex) {
						this.owner.timeline.setMarkerPosition(((Long) ((Value) ((Vector) this.owner.segments.elementAt(index)).elementAt(1)).get()).longValue(), ((Long) ((Value) ((Vector) this.owner.segments.elementAt(index)).elementAt(2)).get()).longValue());
						
						this.owner.lastSegmentIndex = index;
					}
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
		     }
			finally {this.owner.lock.release();}
			
			try {
				// Sleeps before acquiring, so the lock is not held during the wait.
				Thread.sleep(100);
				
				this.owner.lock.acquire();
				
				long currTime = (new java.util.Date()).getTime();
				
				if (this.owner.view.playButton.isSelected() && this.owner.segments != null) {
					// Advance the playback time scaled by the speed control
					this.owner.currentTime += (currTime - lastTime) * this.owner.view.radiusSlider.getValue8();
															
					int timeIndex = (int) ((this.owner.currentTime - this.owner.startTime) / 60000);
					
					if (this.owner.view.resultLabel.getSlider().getValue() != timeIndex) {
						// Swing components are changed only from the event thread, so the update
						// is posted there.
						SwingUtilities.invokeLater(() -> {this.owner.view.resultLabel.setValue(timeIndex);this.owner.updateTimeLabel();this.owner.view.resultLabel.getSlider().updateUI();});
					}
				}
				
				lastTime = currTime;
				
			} catch (Throwable t) {
				t.printStackTrace();
				
				
			} finally {
				this.owner.lock.release();
			}
		}
	}
}
