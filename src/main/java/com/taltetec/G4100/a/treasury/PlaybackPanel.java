/*
 * Replays one agent's stored location records on a map along a minute-based timeline slider.
 * refresh() loads the records for the agent value and date range, ordered by time, and tags each
 * row with the nearest non-excluded client within 100 metres. It then builds the map and sizes the
 * slider to the span in whole minutes. A PlaybackThread started in the constructor advances the
 * playback time and moves the map marker, while seek() jumps the time to a mouse position. The
 * single-permit lock guards segments, timeline, currentTime, startTime and lastSegmentIndex, which
 * the event thread and the playback thread share. Setting closing ends the thread's loop.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.NearbyClientsPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class PlaybackPanel extends ActionWindow {
	
	/**
	 * Set only by permitirCerrar; the playback loop checks it once per cycle and exits when it is
	 * true, and nothing restarts the thread.
	 */
	boolean closing = false;
	/**
	 * Combined with paused in refreshControls: the filter panel is enabled only while active is
	 * true and paused is false.
	 */
	boolean active = true;
	boolean paused = false;
	
	NearbyClientsPanel view;
	
	/**
	 * Playback position in the same milliseconds DateTime.getTime returns; the slider value is
	 * always (currentTime - startTime) / 60000, in whole minutes.
	 */
	long currentTime = 0;
	long startTime = 0;
	/**
	 * Row the marker was last moved to; -1 means none, so the first row reached always moves the
	 * marker.
	 */
	int lastSegmentIndex = -1;
	MapHtmlBuilder timeline = null;
	/**
	 * Rows from refresh, each holding time, two coordinates and the client reference added there;
	 * null when nothing is loaded, which makes seek and the playback thread do nothing.
	 */
	Vector segments = null;
	
	Semaphore lock = new Semaphore(1);
	
	/**
	 * Started in the constructor before any refresh, so its loop idles on null segments until
	 * records are loaded.
	 */
	Thread thread = new PlaybackThread(this, "Mapa");
			
	public PlaybackPanel(LongValue iLocalizacionAgente) {
		super(17);
		
		this.view = new NearbyClientsPanel(this);
		this.view.resultLabel.addChangeListener(new TimelineChangeListener(this));
		this.view.resultLabel.getSlider().addMouseMotionListener(new TimelineMouseMotionListener(this));
		
		thread.start();
		
		// The agent key is seeded into the first field of fromDate, which refresh reads back as
		// the agent to load.
		if (iLocalizacionAgente != null) {
			((BaseField) this.view.fromDate.getFields().firstElement()).setValue((Value) iLocalizacionAgente);
		}
	}
	
	void seek(MouseEvent e) {
		try {
			this.lock.acquire();
		
			if (this.segments != null) {
				// Maps the pointer x proportionally onto the slider range, e.g. x 50 on a
				// 200-pixel slider with maximum 120 gives 30, so currentTime becomes startTime
				// plus 30 minutes.
				int pos = (int) Math.round(((double) e.getX() / this.view.resultLabel.getSlider().getWidth()) * this.view.resultLabel.getSlider().getMaximum());
				
				// A pointer left of the slider clamps to the start.
				if (pos < 0) {pos = 0;}
				
				this.currentTime = (((long) pos) * 60000) + this.startTime;
								
				int timeIndex = (int) ((this.currentTime - this.startTime) / 60000);
				
				if (this.view.resultLabel.getSlider().getValue() != timeIndex) {
					// The slider update is posted to the event thread and skipped when the value
					// already matches, which avoids needless repaints.
					SwingUtilities.invokeLater(() -> {this.view.resultLabel.setValue(timeIndex);this.updateTimeLabel();this.view.resultLabel.getSlider().updateUI();});
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
	     }
		finally {this.lock.release();}
	}
	
	@Override
	public void refresh() {
		try {
			this.lock.acquire();
			
			// State and view are reset before querying, so an empty agent value or a failed query
			// leaves an empty table, an unselected play button and a 0..1 slider.
			this.view.clientsTable.setRows(new Vector());
			
			this.segments = null;
			
			this.timeline = null;
							
			this.view.playButton.setSelected(false);
			
			this.lastSegmentIndex = -1;
			
			this.view.setSelection((MapHtmlBuilder) null);
			
			this.view.resultLabel.setMaximumValue(1);
			
			this.view.resultLabel.setValue(0);
			
			this.view.resultLabel.setText(" ");
			
			Value iLocalizacionAgente = ((BaseField) this.view.fromDate.getFields().firstElement()).getValue();
			
			if (!iLocalizacionAgente.isEmpty()) {
				// Fields 1, 2 and 3 become row elements 0, 1 and 2; later code reads element 0 as
				// a DateTime and elements 1 and 2 as stored coordinates.
				Vector columns = new Vector();
				columns.add(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(1)));
				columns.add(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(2)));
				columns.add(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(3)));
				
				Vector filters = new Vector();
				
				filters.add(new FilterNode(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(0)), iLocalizacionAgente, 5));
				
				// The two toDate fields give the lower and upper bounds on field 1; either may be
				// empty.
				DateTime from = (DateTime) ((BaseField) this.view.toDate.getFields().elementAt(0)).getValue();
				
				if (!from.isEmpty()) {
					filters.add(new FilterNode(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(1)), from, 3));
				}
				
				DateTime to = (DateTime) ((BaseField) this.view.toDate.getFields().elementAt(1)).getValue();
				
				if (!to.isEmpty()) {
					filters.add(new FilterNode(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getField(1)), to, 4));
				}
				
				// Rows come back in time order with ties broken by id, which the playback thread's
				// forward scan and the slider length computation depend on.
				Vector orderColumns = new Vector();
				
				orderColumns.add((FilterCondition) columns.firstElement());
				
				orderColumns.add(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getIdField()));
				
				Vector orderDirections = new Vector();
				
				orderDirections.add(SortOrder.ASCENDING);
				
				orderDirections.add(SortOrder.ASCENDING);
				
				Vector result = DatabaseSession.getInstance().select(LocalizacionesAgente.getLocalizacionesAgente(), columns, filters, 0, 0, orderColumns, orderDirections, false, false, false);
													
				// Elements 3 and 4 of each client row (fields 46 and 47) are read below as the
				// client's coordinates.
				Vector clientColumns = new Vector();
				clientColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getIdField()));
				clientColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getCodeField()));
				clientColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getNameField()));
				clientColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(46)));
				clientColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getField(47)));
				
				Vector clientFilters = new Vector();
				
				clientFilters.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(41)), new BooleanValue(false)));
								
				// Group node holding the coordinate conditions
				clientFilters.add(new FilterNode(6));
				
				((FilterNode) clientFilters.lastElement()).children.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(46)), new DecimalValue(0L, 6), 1));
				
				((FilterNode) clientFilters.lastElement()).children.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getField(47)), new DecimalValue(0L, 6), 1));
				
				Vector clients = DatabaseSession.getInstance().selectRows((Section) PersonaTable.getPersonaTable(), clientColumns, clientFilters);
				
				// Every location row is compared against every client, so the cost grows with rows
				// times clients.
				for (int i = 0; i < result.size(); i++) {
					// Coordinates are stored in millionths of a degree
					double latitud = ((double) ((Long) ((Value) ((Vector) result.elementAt(i)).elementAt(1)).get()).longValue()) / 1000000;
					
					double longitud = ((double) ((Long) ((Value) ((Vector) result.elementAt(i)).elementAt(2)).get()).longValue()) / 1000000;
					
					// Nearest client closer than 100 metres
					int index = -1;
					// Starting at 100 means only clients strictly nearer than 100 metres match;
					// with equal distances the earlier client wins because the comparison is
					// strict.
					long maxDist = 100;
					
					for (int j = 0; j < clients.size(); j++) {
						Vector clientData = (Vector) clients.get(j);
						
						double clienteLatitud = ((double) ((Long) ((Value) clientData.elementAt(3)).get()).longValue()) / 1000000;
						
						double clienteLongitud = ((double) ((Long) ((Value) clientData.elementAt(4)).get()).longValue()) / 1000000;
						
						// These deltas are in degrees; the formula converts them to radians with
						// PI / 180.
						double latDeltaRad = Math.abs(clienteLatitud - latitud);
						
						double longDeltaRad = Math.abs(clienteLongitud - longitud);
						
						double maxLatitudRad = Math.max(Math.abs(clienteLatitud), Math.abs(latitud));
						
						long radiusMeters = 6371000;
						
						// Equirectangular approximation of the distance in metres
						long newDist = (long) Math.floor(Math.sqrt(Math.pow((radiusMeters * latDeltaRad * Math.PI) / 180, 2) + Math.pow((radiusMeters * Math.cos((maxLatitudRad * Math.PI) / 180) * longDeltaRad * Math.PI) / 180, 2)) + 0.5);
						
						if (newDist < maxDist) {
							maxDist = newDist;
							
							index = j;
						}
					}
					
					// Every row gains a fourth element, either the client's id, code and name or a
					// placeholder built from zero numbers and an empty text, so all rows have the
					// same shape for the table.
					if (index > -1) {
						((Vector) result.elementAt(i)).add(new ReferenceValue((LongValue) ((Vector) clients.elementAt(index)).elementAt(0), (NumericValue) ((Vector) clients.elementAt(index)).elementAt(1), (TextValue) ((Vector) clients.elementAt(index)).elementAt(2)));
					}
					else {
						((Vector) result.elementAt(i)).add(new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue("")));
					}
				}
								
				this.view.clientsTable.setRows(result);
				
				if (result.size() > 0) {
					this.timeline = MapHtmlBuilder.buildMapFile(result);
										
					// Both times start at the first row, so playback begins at slider position 0.
					this.currentTime = ((DateTime) ((Vector) result.firstElement()).firstElement()).getTime();
					
					this.startTime = ((DateTime) ((Vector) result.firstElement()).firstElement()).getTime();
					
					// Whole minutes between the first and last rows, truncated: 08:00:00 to
					// 09:30:45 is 5445000 ms, giving a maximum of 90.
					this.view.resultLabel.setMaximumValue((int) ((((DateTime) ((Vector) result.lastElement()).firstElement()).getTime() - this.currentTime) / 60000));
					
					this.view.resultLabel.setValue(0);
					
					this.updateTimeLabel();
					
					this.view.setSelection(this.timeline);
					
					// Assigned last; once non-null, seek and the playback thread act on the loaded
					// rows.
					this.segments = result;
				}
			}
				
					
			this.view.getPanel().updateUI();
		}
		catch (Throwable t) {t.printStackTrace();}
	    finally {this.lock.release();}
	}
	
	/**
	 * Shows slider value and maximum as hours and minutes with seconds fixed at 00, e.g. 75 of 90
	 * gives "01:15:00 / 01:30:00"; hours are not wrapped, so 1500 minutes shows "25:00:00".
	 */
	final void updateTimeLabel() {
		int timeIndex = this.view.resultLabel.getSlider().getValue();
		
		int timeMax = this.view.resultLabel.getSlider().getMaximum();
		
		int currentHour = timeIndex / 60;
		int currentMinute = timeIndex % 60;
		int maxHour = timeMax / 60;
		int maxMinute = timeMax % 60;
		
		this.view.resultLabel.setText((String.format("%02d:%02d:00", currentHour, currentMinute) + " / " + String.format("%02d:%02d:00", maxHour, maxMinute)));
	}
	
	/**
	 * Read-only state, mode and source have no effect on this panel.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {}
	@Override
	public void setMode(int mode) {}
	@Override
	public void setSource(ComponentPanel panel) {}

	/**
	 * Stores the flag in paused and recomputes the filter panel's enabled state; it makes no other
	 * visibility change here.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.paused = visible;
		
		this.refreshControls();
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.active = enabled;
		
		this.refreshControls();
	}
	
	private void refreshControls() {
		this.view.filterPanel.setEnabled(this.active && !this.paused);
	}
	
	@Override
	public WatermarkedPanel getPanel() {return this.view;}
	
	/**
	 * Always allows closing, whatever super returns, and signals the playback thread to stop.
	 */
	@Override
	public boolean permitirCerrar(boolean force) {
		super.permitirCerrar(force);
		
		this.closing = true;
		
		return true;
	}	
}
