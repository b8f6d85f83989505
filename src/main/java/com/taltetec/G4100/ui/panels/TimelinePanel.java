/*
 * Shows schedule rows (start, end, record id, extra columns) either as a scaled timeline or as a
 * 15-minute slot list, replacing all children on each populate. Timeline mode turns rows into
 * CellStyle2 entries, widens the hour range to fit timed ones, gives each an offset and extent
 * along the time axis, counts overlaps and hands the panel to a ChartPanel; list mode regroups
 * rows by slot for a CardGrid.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;

public class TimelinePanel extends WatermarkedPanel {

	/**
	 * Default range in minutes of day (480 to 1200); timeline mode only widens it, and list mode
	 * uses it to frame its slots.
	 */
	private static final int DAY_START = new TimeOfDay("08:00").getMinutesOfDay();
	private static final int DAY_END = new TimeOfDay("20:00").getMinutesOfDay();

	static final double PIXELS_PER_MINUTE = ThemeManager.scale(1.5);
	static final int ROW_HEIGHT = ThemeManager.toolbarHeight;
	static final int HEADER_HEIGHT = ThemeManager.toolbarHeight;
	static final int GAP = ThemeManager.toolbarHeight;
	static final int TOP_MARGIN = ThemeManager.borderWidth * 10;
	private static final int MIN_WIDTH = ThemeManager.toolbarHeight;

	PointHandler schedule;
	Section context;
	Vector entries = new Vector();

	/**
	 * Reset at the start of each timeline populate; currentY starts one row height in and grows as
	 * date-only entries stack.
	 */
	int currentStart = DAY_START;
	int currentEnd = DAY_END;
	int currentY = ROW_HEIGHT;
	CalendarDate currentTime;

	public TimelinePanel(PointHandler schedule, Section context) {

		this.schedule = schedule;
		this.context = context;

		setLayout2(new BorderLayout());

	}

	public void populate(Vector rows, Vector events, Vector lightColors, Vector darkColors, boolean pretty) {

		removeAllChildren();

		if (pretty) {

			currentStart = DAY_START;
			currentEnd = DAY_END;
			currentY = ROW_HEIGHT;

			entries.clear();

			for (Iterator i = rows.iterator(); i.hasNext(); ) {

				Vector row = (Vector) i.next();
				CellStyle2 entry = new CellStyle2();

				StringBuilder title = new StringBuilder("(");

				// A date-only start leaves alignment at zero, marking the entry untimed; a
				// DateTime start takes its time from the text at index 11 onward.
				if (row.get(0) instanceof CalendarDate) {
					currentTime = (CalendarDate) row.get(0);
				} else {
					TimeOfDay time = new TimeOfDay(((Value) row.get(0)).asText().substring(11));
					currentTime = ((DateTime) row.get(0)).toDateOnly();
					entry.alignment = time.getMinutesOfDay();

					title.append(time.asText());
				}

				// padding encodes the end: -1 runs to the range end, 0 draws at minimum height,
				// otherwise the end minute on the start's day; an end at or before the start
				// collapses to 0.
				if (row.get(1) instanceof CalendarDate) {

					if (currentTime.compareWith((Value) row.get(1)) < 0) {
						entry.padding = -1;
					} else {
						entry.padding = 0;
					}

				} else {

					int result2 = ((DateTime)row.get(1)).toDateOnly().compareWith(currentTime);

					if (result2 == 0) {

						TimeOfDay time = new TimeOfDay(((Value) row.get(1)).asText().substring(11));
						entry.padding = time.getMinutesOfDay();

						if (entry.padding <= entry.alignment) {
							entry.padding = 0;
						}

						title.append(" - ").append(time.asText());

					} else if (result2 < 0) {

						entry.padding = 0;
							title.append(" - ").append(((Value) row.get(1)).asText());

					} else {
						entry.padding = -1;
						title.append(" - ").append(((Value) row.get(1)).asText());
					}

				}

				title.append(")");

				entry.recordId = (LongValue) row.get(2);

				// The first event group holding the record id picks the colour index; the dark
				// theme swaps which palette fills and which borders.
				for (int i2 = 0; i2 < events.size(); i2++) {
					if (((Vector) events.get(i2)).contains(entry.recordId)) {

						if (ThemeManager.isDarkTheme()) {

							entry.fillColor = (Color) darkColors.get(i2);
							entry.borderColor = (Color) lightColors.get(i2);

						} else {

							entry.fillColor = (Color) lightColors.get(i2);
							entry.borderColor = (Color) darkColors.get(i2);

						}

						break;
					}
				}

				for (int i2 = 3; i2 < row.size(); i2++) {

					title.append("\t").append(((Value) row.get(i2)).asText());

				}

				entry.title = title.toString();

				// Only timed entries widen the range, so a start at exactly 00:00 counts as
				// untimed; a start past the end pushes the end to start plus 30.
				if (entry.alignment > 0) {
					if (entry.alignment < currentStart) {
						currentStart = entry.alignment;
					}

					if (entry.alignment > currentEnd) {
						currentEnd = entry.alignment + 30;
					}

					if (entry.padding > currentEnd) {
						currentEnd = entry.padding;
					}
				}

				entries.add(entry);

			}

			// Round the start down and the end up to whole hours
			currentStart = currentStart / 60 * 60;
			// Example: a start of 455 (07:35) becomes 420 (07:00) and an end of 1230 (20:30)
			// becomes 1260 (21:00).
			currentEnd = (int) Math.ceil(currentEnd / 60.0) * 60;

			for (Iterator i = entries.iterator(); i.hasNext(); ) {

				CellStyle2 entry = (CellStyle2) i.next();

				// width holds the entry's offset along the time axis and height its extent;
				// date-only entries stack from currentY, MIN_WIDTH plus 3 apart.
				if (entry.alignment == 0) {

					entry.width = currentY;
					entry.height = MIN_WIDTH;
					currentY += MIN_WIDTH + 3;

				} else {

					// Example at PIXELS_PER_MINUTE 1.5: a 10:00 start (600) with range start 480
					// sits 180 past currentY, and an 11:00 end gives height 90.
					entry.width = currentY + (int) Math.round((entry.alignment - currentStart) * PIXELS_PER_MINUTE);

					if (entry.padding == -1) {

						entry.height = (int) Math.round((currentEnd - entry.alignment) * PIXELS_PER_MINUTE);

					} else if (entry.padding == 0) {

						entry.height = MIN_WIDTH;

					} else {

						entry.height = (int) Math.round((entry.padding - entry.alignment) * PIXELS_PER_MINUTE);
					}

				}

			}

			entries.sort(Comparator.comparingInt(o -> ((CellStyle2)o).width));

			// Count overlapping timed entries so they can be drawn side by side
			for (int i = 0; i < entries.size(); i++) {

				CellStyle2 t2 = (CellStyle2) entries.get(i);

				if (t2.height < MIN_WIDTH) {
					t2.height = MIN_WIDTH;
				}

				if (t2.alignment > 0) {

					for (int j = i + 1; j < entries.size(); j++) {

						CellStyle2 t3 = (CellStyle2) entries.get(j);

						// Sorted order means only later entries are checked; one starting before
						// this ends counts in both weights, and margin tallies earlier overlapping
						// entries.
						if (t2.width + t2.height > t3.width) {

							t2.weight ++;
							t3.weight ++;
							t3.margin ++;

						}

					}

				}

			}

			ChartPanel canvas = new ChartPanel(this);

			canvas.addMouseListener(new ChartMouseAdapter(this, canvas));
			addChild(new ScrollPanel(canvas), BorderLayout.CENTER);

		} else {

			// List mode: date-only rows go first, with the start column dropped and an empty cell
			// inserted at index 1.
			Vector rows2 = new Vector();

			for (Iterator i = rows.iterator(); i.hasNext(); ) {
				Vector row = (Vector) i.next();

				if (row.firstElement() instanceof CalendarDate) {
					rows2.add(row.clone());
					((Vector)rows2.lastElement()).removeElementAt(0);

					((Vector)rows2.lastElement()).insertElementAt(new TextValue(""), 1);
				}
			}

			// Timed rows starting before DAY_START follow, with the start column dropped, an empty
			// slot cell at index 1 and the start time at index 2.
			for (Iterator i = rows.iterator(); i.hasNext(); ) {
				Vector row = (Vector) i.next();

				if (row.firstElement() instanceof DateTime) {

					TimeOfDay time = new TimeOfDay(((Value)row.firstElement()).asText().substring(11));

					if (time.getMinutesOfDay() < DAY_START) {

						rows2.add(row.clone());
						((Vector)rows2.lastElement()).removeElementAt(0);
						((Vector)rows2.lastElement()).insertElementAt(time, 1);

						((Vector)rows2.lastElement()).insertElementAt(new TextValue(""), 1);

					}
				}
			}

			// 15-minute slots; a slot without rows gets a placeholder row
			for (int t = DAY_START; t < DAY_END; t+= 15) {

				// Only the first row in a slot carries the slot time; later ones get an empty
				// cell, and rows keep input order.
				Value lastTime = new TimeOfDay(t);

				for (Iterator i = rows.iterator(); i.hasNext(); ) {
					Vector row = (Vector) i.next();

					if (row.firstElement() instanceof DateTime) {

						TimeOfDay time = new TimeOfDay(((Value)row.firstElement()).asText().substring(11));

						if (time.getMinutesOfDay() >= t && time.getMinutesOfDay() < t+15) {

							rows2.add(row.clone());
							((Vector)rows2.lastElement()).removeElementAt(0);
							((Vector)rows2.lastElement()).insertElementAt(time, 1);

							((Vector)rows2.lastElement()).insertElementAt(lastTime, 1);

							if (lastTime instanceof TimeOfDay) {
								lastTime = new TextValue("");
							}

						}

					}
				}

				// A slot with no rows gets a two-cell placeholder whose id is the negated slot
				// minute, e.g. -495 for 08:15.
				if (lastTime instanceof TimeOfDay) {

					rows2.add(new Vector());
					((Vector)rows2.lastElement()).add(new LongValue(-t));
					((Vector)rows2.lastElement()).add(lastTime);

				}

			}

			for (Iterator i = rows.iterator(); i.hasNext(); ) {
				Vector row = (Vector) i.next();

				if (row.firstElement() instanceof DateTime) {

					TimeOfDay time = new TimeOfDay(((Value)row.firstElement()).asText().substring(11));

					if (time.getMinutesOfDay() >= DAY_END) {

						rows2.add(row.clone());
						((Vector)rows2.lastElement()).removeElementAt(0);
						((Vector)rows2.lastElement()).insertElementAt(time, 1);

						((Vector)rows2.lastElement()).insertElementAt(new TextValue(""), 1);

					}
				}
			}

			CardGrid grid = new CardGrid(schedule, context, true);
			grid.populate(rows2, events, lightColors, darkColors);
			addChild(grid, BorderLayout.CENTER);

		}


	}

}
