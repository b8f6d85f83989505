package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.picker.PickerField;

/**
 * Calendar view with four modes: a month grid of day cells, a week of day
 * panels, a scrollable timeline where events are arranged in lines, and a
 * single-day panel.
 *
 * <p>The timeline is drawn by {@link CalendarCanvas}, with a
 * {@link RulerPanel} shown above it.
 */
public class CalendarView extends WatermarkedPanel
{
	PointHandler owner = null;
	/** Header panel with the title and the weekday labels row of the month grid. */
	WatermarkedPanel weekHeader;
	/** Panel used to lay out the month grid of day cells. */
	WatermarkedPanel monthGrid;
	/** Panel used to lay out the day panels of the week. */
	WatermarkedPanel weekGrid;
	/** Panel hosting the single-day view. */
	WatermarkedPanel center;
	WatermarkedPanel toolbar;
	Section session;
	JPanel calendar;
	JPanel ruler;
	PickerField calendarGroup;
	SliderPanel slideDays;
	/** Title label displayed above the month grid. */
	HelpLabel info = new HelpLabel();
	/** Subtitle label displayed above the week grid (month/year name). */
	HelpLabel info2 = new HelpLabel();
	ActionListener listener;
	PointHandler clickEvent;
	ScrollPanel scroll;
	int margin = ThemeManager.scale(5);
	int gap = ThemeManager.scale(2);
	int WEEK_HEADER_HEIGHT = ThemeManager.scale(18);
	int HOUR_HEIGHT = ThemeManager.toolbarHeight;
	CalendarDate pageDate;
	int pageOffset;
	/**
	 * Timeline cells indexed as [group][line][cell]. Within one line, cells never overlap;
	 * rowIndex is the start minute and columnIndex the end minute from the start of the loaded
	 * range.
	 */
	Vector<Vector<Vector<ListCell>>> columns;
	Vector<Value> columnValues;
	/**
	 * Subset of columns that intersect the visible window, rebuilt by refresh(). Groups and lines
	 * with no visible cell are dropped, and visibleValues stays parallel to it.
	 */
	Vector<Vector<Vector<ListCell>>> visibleColumns;
	Vector<Value> visibleValues;
	
	/**
	 * Constructs the calendar view. Initializes the month, week grid, and
	 * center panels, and sets up the toolbar with a group picker and a
	 * days-visible slider.
	 *
	 * @param session  the table session for the calendar
	 * @param listener called when the grouping changes or the timeline needs reloading
	 * @param clickEvent click handler
	 */
	public CalendarView(Section session, ActionListener listener, PointHandler clickEvent)
	{
		this.session = session;
		this.listener = listener;
		this.clickEvent = clickEvent;
		monthGrid = new WatermarkedPanel();
		monthGrid.setLayout2(new GridLayout(0, 7, 0, 0));
		weekHeader = new WatermarkedPanel();
		weekHeader.setLayout2(new GridBagLayout());
		weekHeader.addChild(info, new GridBagConstraints(0, 0, 7, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(0)), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(1)), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(2)), new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(3)), new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(4)), new GridBagConstraints(4, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(5)), new GridBagConstraints(5, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekHeader.addChild(new HelpLabel(Messages.dayName(6)), new GridBagConstraints(6, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		weekGrid = new WatermarkedPanel();
		weekGrid.setLayout2(new GridLayout(0, 2, 0, 0));
		center = new WatermarkedPanel();
		center.setLayout2(new BorderLayout());
		toolbar = new WatermarkedPanel();
		calendarGroup = new PickerField(session.getTreeRows(false), true);
		calendarGroup.addListener(listener);
		slideDays = new SliderPanel();
		slideDays.setMinimum2(1);
		slideDays.setMaximum2(183);
		slideDays.setValue3(31);
		// Changing the zoom changes the width of each day, so both the ruler and the visible cell
		// set must be recomputed.
		slideDays.addActionListener(e ->
			{
				ruler.invalidate();
				ruler.repaint();
				refresh();
			});
		toolbar.setLayout2(new GridBagLayout());
		toolbar.addChild(new HelpLabel(Messages.get("agruparPor")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		toolbar.addChild(calendarGroup.getContainer(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		toolbar.addChild(new HelpLabel("Zoom"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		toolbar.addChild(slideDays, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		ruler = new RulerPanel(this);
		calendar = new CalendarCanvas(this);
		calendar.addMouseListener(new CalendarMouseListener(this));
		// A non‑null tooltip text registers the canvas with Swing's tooltip manager, so it is
		// asked for tooltips on hover.
		calendar.setToolTipText("");
		scroll = new ScrollPanel(calendar);
		// Column widths are derived from the viewport width, so the timeline never scrolls
		// horizontally.
		scroll.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		setLayout2(new GridBagLayout());
		addChild(weekHeader, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(monthGrid, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(info2, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(weekGrid, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(center, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(toolbar, new GridBagConstraints(0, 6, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getPanel().add(ruler, new GridBagConstraints(0, 7, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		addChild(scroll, new GridBagConstraints(0, 8, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Finds the event cell at a point (px, py) in the calendar canvas.
	 * @param px x position in pixels
	 * @param py y position in pixels
	 * @return the cell or null if not found
	 */
	ListCell findEventAt(int px, int py)
	{
		boolean groupBy = visibleValues.size() > 0 && visibleValues.firstElement() != null;
		// The canvas width excludes the vertical scroll bar. colWidth is the width of one day in
		// pixels.
		int canvasWidth = scroll.scrollPane().getWidth() - ThemeManager.scrollBarWidth;
		// A 200‑pixel (scaled) label column is reserved only when grouping, which is signalled by
		// a non‑null first group value.
		int groupWidth = ThemeManager.scale(groupBy ? 200 : 0);
		float colWidth = (float)(canvasWidth - groupWidth - margin * 2 - gap) / getDaysVisible();
		// This must match topDay in refresh(), or clicks will resolve to the wrong cells.
		int topDay = (91 - (getDaysVisible() - 1) / 2 + pageOffset) * 24 * 60;
		int xOffset = groupWidth + margin;
		if(px < xOffset)
			return null;
		int yOffset = 0;
		for(int i = 0; i < visibleColumns.size(); i++)
		{
			for(Vector<ListCell> line : visibleColumns.elementAt(i))
			{
				// Each line is HOUR_HEIGHT pixels tall, and a gap separates groups. The first line
				// below py decides the result: if no cell in that line covers px, the search stops
				// with null.
				yOffset += HOUR_HEIGHT;
				if(py < yOffset)
				{
					for(ListCell cell : line)
					{
						// Cells partly outside the window are clamped to its first and last
						// minute, the same way they are drawn.
						int rowidx = cell.rowIndex - topDay;
						if(rowidx < 0) rowidx = 0;
						int colidx = cell.columnIndex - topDay;
						if(colidx > getDaysVisible() * 24 * 60 - 1) colidx = getDaysVisible() * 24 * 60 - 1;
						int day1 = rowidx / (60 * 24);
						int mins1 = rowidx % (60 * 24);
						int day2 = colidx / (60 * 24);
						int mins2 = colidx % (60 * 24);
						if(px >= xOffset + (int) (day1 * colWidth + colWidth * mins1 / (60.0f * 24)) &&
								px <= xOffset + (int) (day2 * colWidth + colWidth * mins2 / (60.0f * 24)))
							return cell;
					}
					return null;
				}
			}
			yOffset += gap;
		}
		return null;
	}
	
	/**
	 * Advances the calendar forward by the configured number of visible days.
	 */
	public void moveForward()
	{
		// pageDate and pageOffset move together. refresh() decides whether the new window still
		// fits the loaded data or a reload is needed.
		pageDate = pageDate.addDays(getDaysVisible());
		pageOffset += getDaysVisible();
		refresh();
	}
	
	/**
	 * Moves the calendar backward by the configured number of visible days.
	 */
	public void moveBackward()
	{
		pageDate = pageDate.addDays(-getDaysVisible());
		pageOffset -= getDaysVisible();
		refresh();
	}
	
	/**
	 * Shows the given rows in the given mode.
	 * @param d calendar date to display
	 * @param items rows to display
	 * @param colors the item groups matching each color
	 * @param back the back colors
	 * @param fore the fore colors
	 * @param mode 1 month grid, 2 week, 3 timeline, 4 single day
	 * @param filter filter condition; drops are enabled only when it has no elements
	 * @param dbs the database session to operate in
	 * @param hasEndDate true if timeline items have start and end date
	 * @param groupBy true if timeline items are grouped by a column
	 */
	public void showMode(CalendarDate d, Vector<Vector<Value>> items, Vector<Vector> colors, Vector<Color> back, Vector<Color> fore, int mode, FilterCondition filter, DatabaseSession dbs, boolean hasEndDate, boolean groupBy)
	{
		// All mode panels are toggled before the switch, so panels left over from the previous
		// mode are hidden.
		weekGrid.setVisible2(mode == 2);
		info2.setVisible2(mode == 2);
		weekHeader.setVisible2(mode == 1);
		monthGrid.setVisible2(mode == 1);
		toolbar.setVisible2(mode == 3);
		ruler.setVisible(mode == 3);
		scroll.setVisible2(mode == 3);
		center.setVisible2(mode == 4);
		switch(mode)
		{
		case 1:
		{
			info.setText3(Messages.monthName(d.getMonth() - 1) + " " + d.getYear());
			monthGrid.removeAllChildren();
			d = d.startOfMonth();
			final GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(d.toDate());
			// Shifts the grid so Monday is in the first column. For example, a month starting on
			// Sunday gives 1 − 2 = −1, wrapped to 6 blank cells.
			int space = cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if(space < 0) space += 7;
			for(int n = 0; n < space; n++)
			{
				monthGrid.addChild(new HelpLabel(""));
			}
			for(int n = 0; n < cal.getActualMaximum(Calendar.DATE); n++)
			{
				final CalendarDate cur = d.addDays(n);
				WatermarkedPanel item = new WatermarkedPanel();
				item.addMouseListener2(new ItemDoubleClickListener(this, cur));
				item.setLayout2(new GridBagLayout());
				CardGrid cards = new CardGrid(owner, session, false);
				HelpLabel day = new HelpLabel(String.valueOf(n + 1));
				HelpLabel count = new HelpLabel("");
				item.addChild(day, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				item.addChild(count, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				item.addChild(cards, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				monthGrid.addChild(item);
				Vector<Vector<Value>> items2 = new Vector<Vector<Value>>();
				for(Vector<Value> r : items)
				{
					Vector<Value> r2;
					if(r.firstElement() instanceof CalendarDate)
					{
						// Rows are matched by day of month alone; month and year are not compared.
						if(((CalendarDate)r.firstElement()).getDayOfMonth() == n + 1)
						{
							// Each matching row is cloned before its columns are edited, so the
							// caller's items vector is left unchanged.
							items2.add((Vector<Value>)r.clone());
							r2 = items2.lastElement();
							r2.removeElementAt(0);
						}
					}
					else
					{
						if(((DateTime)r.firstElement()).getDayOfMonth() == n + 1)
						{
							items2.add((Vector<Value>)r.clone());
							r2 = items2.lastElement();
							// For DateTime rows, the text after the first 11 characters becomes a
							// TimeOfDay. After the date column is removed, that time is inserted
							// at position 1.
							TimeOfDay t = new TimeOfDay(r.firstElement().asText().substring(11));
							r2.removeElementAt(0);
							r2.insertElementAt(t, 1);
						}
					}
				}
				count.setText3(String.valueOf(items2.size()));
				cards.populate(items2, colors, back, fore);
				if(cur.equals(new CalendarDate(true)))
				{
					item.setBorder2(new RoundedBorder(Color.blue, 2, 2));
				}
				else
				{
					item.setBorder2(new RoundedBorder(ThemeManager.borderColor, 2, 2));
				}
				// Drops are enabled only when the filter has no criteria. In month mode a database
				// session is also required.
				if(filter.criteria.getElements().size() == 0)
				{
					if(dbs != null) DragSupport.enableDropTarget(item, new SelectionHandler(this, filter, cur, dbs), new DataFlavor[]{new OrganizableFlavor(session)});
				}
			}
			getPanel().invalidate();
			getPanel().repaint();
			break;
		}
		case 2:
			info2.setText3(Messages.monthName(d.getMonth() - 1) + " " + d.getYear());
			while(d.getWeekday() != 0) d = d.addDays(-1);
			Vector<WatermarkedPanel> items2 = new Vector<WatermarkedPanel>();
			for(int n = 0; n < 7; n++)
			{
				final CalendarDate cur = d;
				items2.add(new WatermarkedPanel());
				items2.lastElement().addMouseListener2(new RecipientClickAdapter(this, cur));
				items2.lastElement().setBorder2(new RoundedBorder(ThemeManager.borderColor, 2, 2));
				items2.lastElement().setLayout2(new GridBagLayout());
				CardGrid cards = new CardGrid(owner, session, true);
				HelpLabel day = new HelpLabel(Messages.dayName(n) + " - " + d.asText());
				HelpLabel count = new HelpLabel("");
				items2.lastElement().addChild(day, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				items2.lastElement().addChild(count, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				items2.lastElement().addChild(cards, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				Vector<Vector<Value>> items3 = new Vector<Vector<Value>>();
				for(Vector<Value> r : items)
				{
					Vector<Value> r2;
					if(r.firstElement() instanceof CalendarDate)
					{
						// Rows are matched by weekday alone; the date is not compared.
						if(((CalendarDate)r.firstElement()).getWeekday() == d.getWeekday())
						{
							items3.add((Vector<Value>)r.clone());
							r2 = items3.lastElement();
							r2.removeElementAt(0);
						}
					}
					else
					{
						if(((DateTime)r.firstElement()).getWeekday() == d.getWeekday())
						{
							items3.add((Vector<Value>)r.clone());
							r2 = items3.lastElement();
							TimeOfDay t = new TimeOfDay(r.firstElement().asText().substring(11));
							r2.removeElementAt(0);
							r2.insertElementAt(t, 1);
						}
					}
				}
				count.setText3(String.valueOf(items3.size()));
				cards.populate(items3, colors, back, fore);
				if(cur.equals(new CalendarDate(true)))
				{
					items2.lastElement().setBorder2(new RoundedBorder(Color.blue, 2, 2));
				}
				else
				{
					items2.lastElement().setBorder2(new RoundedBorder(ThemeManager.borderColor, 2, 2));
				}
				if(filter.criteria.getElements().size() == 0)
				{
					DragSupport.enableDropTarget(items2.lastElement(), new RecipientDropHandler(this, filter, cur, dbs), new DataFlavor[]{new OrganizableFlavor(session)});
				}
				d = d.addDays(1);
			}
			weekGrid.removeAllChildren();
			// GridLayout fills row by row with two columns. Adding 0, 3, 1, 4, 2 puts days 0–2 in
			// the left column and days 3–4 in the right. The weekends panel below them stacks days
			// 5 and 6 in one cell.
			weekGrid.addChild(items2.elementAt(0));
			weekGrid.addChild(items2.elementAt(3));
			weekGrid.addChild(items2.elementAt(1));
			weekGrid.addChild(items2.elementAt(4));
			weekGrid.addChild(items2.elementAt(2));
			WatermarkedPanel weekends = new WatermarkedPanel();
			weekends.setLayout2(new GridLayout(2, 0, 0, 0));
			weekends.addChild(items2.elementAt(5));
			weekends.addChild(items2.elementAt(6));
			weekGrid.addChild(weekends);
			getPanel().invalidate();
			getPanel().repaint();
			break;
		case 3:
			// Build the timeline lines for the loaded range
			pageDate = d;
			pageOffset = 0;
			// The range loaded from the items runs from 91 days before to 91 days after the page
			// date. The slider maximum of 183 matches this.
			CalendarDate startDate = pageDate.addDays(-91); // Start of the loaded range
			columns = new Vector<Vector<Vector<ListCell>>>();
			columnValues = new Vector<Value>();
			Map<String, Integer> index = new HashMap<String, Integer>();
			if(!groupBy)
			{
				// Without grouping there is a single group whose value is null. findEventAt relies
				// on that null to omit the label column.
				columns.addElement(new Vector<Vector<ListCell>>());
				columnValues.addElement(null);
			}
			for(Vector<Value> r : items)
			{
				int gindex;
				if(groupBy)
				{
					// Row layout is start, optional end, optional group value, the LongValue item,
					// then display columns. Here post is the index of the group value.
					int post = hasEndDate ? 2 : 1;
					// Groups are keyed by text, so values with equal text share one group. Groups
					// appear in first‑seen order.
					Integer x = index.get(r.elementAt(post).asText());
					if(x == null)
					{
						columns.addElement(new Vector<Vector<ListCell>>());
						columnValues.addElement(r.elementAt(post));
						gindex = columns.size() - 1;
						index.put(r.elementAt(post).asText(), gindex);
					}
					else
					{
						gindex = x;
					}
				}
				else
				{
					gindex = 0;
				}
				Vector<Vector<ListCell>> acells = columns.elementAt(gindex);
				int beginMins = 0;
				if(!r.elementAt(0).isEmpty2())
				{
					CalendarDate ndate = startDate;
					// Count whole days from the start date, then add the time of day
					while(ndate.compareWith(r.elementAt(0)) < 0) { ndate = ndate.addDays(1); beginMins += 24*60; }
					if(ndate.compareWith(r.elementAt(0)) == 0 && r.elementAt(0) instanceof DateTime)
						beginMins += ((DateTime)r.elementAt(0)).getHour() * 60 + ((DateTime)r.elementAt(0)).getMinute();
				}
				// 183 days × 1440 minutes = 263520 minutes, so 263519 is the last minute of the
				// loaded range. It is also the default end for rows with no end date, so they
				// stretch to the end of the range.
				int endMins = 263519; // Last minute of the 183-day range
				if(hasEndDate && !r.elementAt(1).isEmpty2())
				{
					int mins = 0;
					CalendarDate ndate = startDate;
					while(ndate.compareWith(r.elementAt(1)) < 0) { ndate = ndate.addDays(1); mins += 24*60; }
					if(ndate.compareWith(r.elementAt(1)) == 0 && r.elementAt(1) instanceof DateTime)
						mins += ((DateTime)r.elementAt(1)).getHour() * 60 + ((DateTime)r.elementAt(1)).getMinute();
					// An end before the start, or at or past the end of the range, is ignored, and
					// the default end is kept.
					if(mins < endMins && mins >= beginMins) endMins = mins;
				}
				int found = -1;
				// Find a line where the cell does not overlap another one
				for(int n = 0; n < acells.size(); n++)
				{
					Vector<ListCell> bcell = acells.get(n);
					boolean match = false;
					for(ListCell ce : bcell)
					{
						// Check to see if the intervals overlap
						if(ce.rowIndex <= endMins + 1 && ce.columnIndex >= beginMins - 1)
						{
							match = true;
							break;
						}
					}
					if(!match)
					{
						found = n;
						break;
					}
				}
				if(found == -1)
				{
					acells.add(new Vector<ListCell>()); // Add a new line for this item
					found = acells.size() - 1;
				}
				// Index of the LongValue item column. The columns after it form the cell title,
				// and the tooltip html lists every non‑LongValue column.
				int vvalue = 1;
				if(hasEndDate) vvalue++;
				if(groupBy) vvalue++;
				ListCell cell = new ListCell(this);
				cell.rowIndex = beginMins;
				cell.columnIndex = endMins;
				cell.item = (LongValue)r.elementAt(vvalue);
				for(int p = 0; p < colors.size(); p++)
				{
					if(colors.elementAt(p).indexOf(r.elementAt(vvalue)) > -1)
					{
						cell.background = back.elementAt(p);
						cell.foreground = fore.elementAt(p);
						break;
					}
				}
				StringBuilder html = new StringBuilder("<html>");
				StringBuilder text = new StringBuilder();
				for(int n = 0; n < r.size(); n++)
				{
					if(r.elementAt(n) instanceof LongValue) continue;
					html.append(r.elementAt(n).asText() + "<br/>");
					if(n >= vvalue + 1)
						text.append(r.elementAt(n).asText() + " ");
				}
				html.append("</html>");
				cell.title = text.toString();
				cell.subtitle = html.toString();
				acells.elementAt(found).add(cell);
			}
			refresh();
			break;
		case 4:
			center.removeAllChildren();
			TimelinePanel card = new TimelinePanel(owner, session);
			center.setBorder2(new StyledTitledBorder(Messages.dayName(d.getWeekday()) + " - " + d.asText()));
			center.addChild(card, BorderLayout.CENTER);
			card.populate(items, colors, back, fore, hasEndDate);
			getPanel().invalidate();
			getPanel().repaint();
			break;
		default:
			break;
		}
	}
	
	public void refresh()
	{
		// Minute 91 × 1440 is pageDate at load time, and the loaded data spans ±91 days around it.
		// Example with 31 visible days: at pageOffset 77, 77 + 15 = 92 > 91, so the window would
		// leave the loaded data and the listener is asked to reload instead.
		if(pageOffset + getDaysVisible() / 2 > 91 || pageOffset - (getDaysVisible() - 1) / 2 < -91) // Range is near the end of the loaded data, reload
		{
			listener.actionPerformed(null);
		}
		else
		{
			// First visible minute, with the window centred on the page date. For 31 days at
			// pageOffset 0: (91 − 15) × 1440 = 109440, which is 15 days before the page date.
			int topDay = (91 - (getDaysVisible() - 1) / 2 + pageOffset) * 24 * 60;
			int bottomDay = topDay + getDaysVisible() * 24 * 60 - 1;
			visibleColumns = new Vector<Vector<Vector<ListCell>>>();
			visibleValues = new Vector<Value>();
			for(int i = 0; i < columns.size(); i++)
			{
				Vector<Vector<ListCell>> column = new Vector<Vector<ListCell>>();
				for(int j = 0; j < columns.elementAt(i).size(); j++)
				{
					Vector<ListCell> line = new Vector<ListCell>();
					for(int k = 0; k < columns.elementAt(i).elementAt(j).size(); k++)
					{
						ListCell cell = columns.elementAt(i).elementAt(j).elementAt(k);
						// A cell is kept when its interval [rowIndex, columnIndex] intersects
						// [topDay, bottomDay], even partly.
						if(!(cell.rowIndex > bottomDay || cell.columnIndex < topDay))
						{
							line.add(cell);
						}
					}
					if(line.size() > 0) column.add(line);
				}
				if(column.size() > 0)
				{
					visibleColumns.add(column);
					visibleValues.add(columnValues.elementAt(i));
				}
			}
			getPanel().invalidate();
			getPanel().repaint();
		}
	}
	
	/**
	 * Sets the handler passed to the card grids and the day panel.
	 * @param owner handler to pass on
	 */
	public void setOwner(PointHandler owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Returns the specified slider value in days.
	 * @return number of days currently visible
	 */
	public int getDaysVisible()
	{
		return slideDays.getValue8();
	}
	
	/**
	 * Obtains the selection in the calendar group.
	 * @return filter condition to filter items by
	 */
	public FilterCondition getSelectedCalendar()
	{
		return calendarGroup.getSelected();
	}

	/** Other name of getSelectedCalendar: the column the rows are grouped by, ordered second. */
	public FilterCondition getSecondaryColumn()
	{
		return getSelectedCalendar();
	}

	/** Other name of WEEK_HEADER_HEIGHT, as the ruler reads it. */
	int headerHeight = WEEK_HEADER_HEIGHT;

	/** Other name of showMode, as the sortable table shows its records in the calendar. */
	public void showRecords(CalendarDate d, Vector<Vector<Value>> items, Vector<Vector> colors, Vector<Color> back, Vector<Color> fore, int mode, FilterCondition filter, DatabaseSession dbs, boolean hasEndDate, boolean groupBy)
	{
		showMode(d, items, colors, back, fore, mode, filter, dbs, hasEndDate, groupBy);
	}

	/** Other name of getDaysVisible. */
	public int getVisibleDays()
	{
		return getDaysVisible();
	}
}
