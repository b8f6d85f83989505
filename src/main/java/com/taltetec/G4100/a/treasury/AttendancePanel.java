/*
 * Shows presence records grouped per agent in a two-level table, with a toolbar and a filter view
 * above it. refresh queries the records through the current filter and splits them into groups in
 * one pass. For each group it then sums the interval column into a group row and formats every
 * detail row. setDirty prints the table, with the active filter, through a report preview.
 * updateState enables the filter view from the inherited locked and active flags.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.ui.panels.ChartToolBar;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;

public class AttendancePanel extends RefreshablePanel
{
	WatermarkedPanel panel;
	/**
	 * Filter over the presence table; refresh queries with its current conditions and setDirty
	 * prints its items.
	 */
	FilterPanel model;
	DataTablePanel2 table;

	public AttendancePanel()
	{
		super(105);
		owner = new ChartToolBar(this);
		model = new FilterPanel(PresenceRecordTable.getInstance());
		Vector headers = new Vector();
		headers.add("id");
		headers.add(Messages.get("agente"));
		headers.add(Messages.get("fecha"));
		headers.add(Messages.get("entrada"));
		headers.add(Messages.get("salida_AP"));
		headers.add(Messages.get("pausa"));
		headers.add(Messages.get("duracion"));
		// Group rows and detail rows built in refresh each carry seven cells in this header order.
		this.table = new DataTablePanel2(headers, 5);
		this.table.setSortColumn(0);
		// Removing the row sorter keeps rows in the order refresh supplies, which the grouping
		// depends on.
		this.table.getTable().setRowSorter(null);
		WatermarkedPanel headerPanel = new WatermarkedPanel();
		headerPanel.setLayout2(new BorderLayout());
		headerPanel.addChild(owner, BorderLayout.NORTH);
		headerPanel.addChild(model.getFilterView(), BorderLayout.CENTER);
		this.panel = new WatermarkedPanel();
		this.panel.setLayout2(new BorderLayout());
		this.panel.addChild(headerPanel, BorderLayout.NORTH);
		this.panel.addChild(this.table, BorderLayout.CENTER);
	}

	@Override
	public void refresh()
	{
		int i;
		Vector headers = new Vector();
		// The query returns these five columns in this order, so the loop below reads row cells 0
		// to 4 as agent, date, start, end and interval.
		headers.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(0)));
		headers.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(1)));
		headers.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(2)));
		headers.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(3)));
		headers.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(13)));
		Vector filter = model.getCurrentFilter();
		Vector sortHeaders = new Vector();
		// Sorting by column 0 first puts each agent's records next to each other, so one pass can
		// group them.
		sortHeaders.add(new FilterCondition(PresenceRecordTable.getInstance().getColumn(0)));
		sortHeaders.add(new FilterCondition(PresenceRecordTable.getInstance().getAuxiliaryField()));
		Vector sortDirections = new Vector();
		sortDirections.add(SortOrder.ASCENDING);
		sortDirections.add(SortOrder.ASCENDING);
		Vector target = DatabaseSession.getInstance().queryPaged(PresenceRecordTable.getInstance(), headers, filter, 0, 0, sortHeaders, sortDirections, true, false, false);
		Vector groups = new Vector();
		Vector data = new Vector();
		// Holds the key of the agent whose group is open; -1 means a new group must open.
		long lastKey = -1;
		Iterator iterRow = target.iterator();
		while (iterRow.hasNext())
		{
			Vector row = (Vector)iterRow.next();
			ReferenceValue agent = (ReferenceValue)row.get(0);
			DateTime date = (DateTime)row.get(1);
			DateTime start = (DateTime)row.get(2);
			ReferenceValue end = (ReferenceValue)row.get(3);
			IntValue interval = (IntValue)row.get(4);
			// a new group starts whenever the agent changes
			if (lastKey != agent.getValue6())
			{
				// A group row starts with LongValue -1, the key later coloured in setRowColors,
				// then the agent; the second loop appends the other five cells.
				groups.add(new Vector());
				((Vector)groups.lastElement()).add(new LongValue(-1L));
				((Vector)groups.lastElement()).add(agent);
				data.add(new Vector());
				lastKey = agent.getValue6();
			}
			((Vector)data.lastElement()).add(new Vector());
			((Vector)((Vector)data.lastElement()).lastElement()).add(new TextValue(""));
			((Vector)((Vector)data.lastElement()).lastElement()).add(new TextValue(""));
			((Vector)((Vector)data.lastElement()).lastElement()).add(new TextValue(""));
			((Vector)((Vector)data.lastElement()).lastElement()).add(date);
			((Vector)((Vector)data.lastElement()).lastElement()).add(start);
			// An empty end shows as blank text.
			if (end.isEmpty2())
				((Vector)((Vector)data.lastElement()).lastElement()).add(new TextValue(""));
			else
				((Vector)((Vector)data.lastElement()).lastElement()).add(end);
			((Vector)((Vector)data.lastElement()).lastElement()).add(interval);
			// an entry without an end closes the current group
			if (!start.isEmpty2() && end.isEmpty2())
				lastKey = -1;
		}
		// Example: one agent's records (start, end), (start, no end), (start, end) yield two
		// groups of two and one detail rows, because the open entry resets lastKey.
		for (i = 0; i < groups.size(); i++)
		{
			int total = 0;
			// The group's day is its first detail row's date; each group has a detail row, since
			// one is added right after a group opens.
			CalendarDate day = ((DateTime)((Vector)((Vector)data.get(i)).get(0)).get(3)).toDateOnly();
			Iterator iter = ((Vector)data.get(i)).iterator();
			while (iter.hasNext())
			{
				Vector row = (Vector)iter.next();
				// The raw interval is summed before the cell below is replaced with its formatted
				// text.
				total += ((Integer)((Value)row.get(6)).getValue()).intValue();
				row.setElementAt(new TextValue(TextUtils.formatMinutesSeconds(((Integer)((Value)row.get(6)).getValue()).intValue())), 6);
				// times on the group's first day are shown without the date
				if (((DateTime)row.get(3)).toDateOnly().equals(day))
					row.setElementAt(((DateTime)row.get(3)).toTimeOfDay(), 3);
				if (((DateTime)row.get(4)).toDateOnly().equals(day))
					row.setElementAt(((DateTime)row.get(4)).toTimeOfDay(), 4);
			}
			((Vector)groups.get(i)).add(day);
			((Vector)groups.get(i)).add(new TextValue(""));
			((Vector)groups.get(i)).add(new TextValue(""));
			((Vector)groups.get(i)).add(new TextValue(""));
			((Vector)groups.get(i)).add(new TextValue(TextUtils.formatMinutesSeconds(total)));
		}
		// Group i owns the detail list at index i of data.
		this.table.setRows(groups);
		this.table.setGroupRows(data);
		Vector totals = new Vector();
		totals.add(new Vector());
		((Vector)totals.lastElement()).add(new LongValue(-1L));
		Vector foregrounds = new Vector();
		foregrounds.add(ThemeManager.foregroundColor);
		Vector backgrounds = new Vector();
		backgrounds.add(ThemeManager.pastelBlue);
		// Only the key -1, the first cell of every group row, is paired with the pastel blue
		// background and theme foreground.
		this.table.setRowColors(totals, backgrounds, foregrounds);
	}

	@Override
	public void setDirty(boolean dirty)
	{
		String title = Messages.format("controlDe1", new String[]
		{ Messages.get("presencia") });
		Vector settings = new Vector();
		Vector items = new Vector();
		Vector filterItems = model.getFilterItems();
		// The filter section is added to the report only when the filter has items.
		if (filterItems.isEmpty() == false)
		{
			settings.add(Messages.format("filtroDe1", new String[]
			{ Messages.get("registroDePresencia") }));
			items.add(filterItems);
		}
		final PrintLayout layout = ReportBuilder.buildLayout(settings, items, null, table, ReportBuilder.createPrintSettings(title, settings, items));
		if (layout != null)
		{
			// The page function ignores its argument and returns the same layout.
			ReportBuilder.showPreview(1, page -> layout);
		}
	}

	@Override
	public void setIndex(int index)
	{
	}

	@Override
	public void updateState()
	{
		// The filter view is enabled only while the panel is active and not locked.
		model.getFilterView().setEnabled(!locked && active);
	}

	/**
	 * @return WatermarkedPanel
	 */
	@Override
	public WatermarkedPanel getContentPanel()
	{
		return panel;
	}
}
