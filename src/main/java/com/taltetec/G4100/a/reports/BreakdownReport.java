/*
 * Charts one saved distribution. refresh reads it through a PivotReport and flattens it into
 * label, column and value rows for loadRows. buildComponent turns the prepared values, labels and
 * groups into either a ChartPanel of the type chosen by settings or a watermarked data table. The
 * source reference supplies the title, the pivot key and the drill-down target.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.report2.PivotReport;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;

public class BreakdownReport extends Chart
{
	ReferenceValue source;
	/**
	 * Only getValue5 is read, and only in buildComponent, so a changed setting takes effect on the
	 * next build.
	 */
	LongValue settings;

	public BreakdownReport(ReferenceValue source, LongValue settings)
	{
		this.source = source;
		this.settings = settings;
		title = source.getTag().asText();
		// Drill-down opens the saved distribution this chart is drawn from, in its own window.
		drillAction = (event) -> { MenuActions.showTransactionReport(source.getKey()); };
	}

	@Override
	public void refresh()
	{
		PivotReport pr = new PivotReport(DatabaseSession.getInstance(), source.getKey(), true, null);
		Vector v = new Vector();
		// Rows come out column by column: a pivot with 2 columns and 3 rows gives c1r1, c1r2,
		// c1r3, c2r1, c2r2, c2r3.
		for (int i = 0; i < pr.columnTitles.size(); i++)
		{
			for (int j = 0; j < pr.rowLabels.size(); j++)
			{
				v.add(new Vector());
				((Vector) v.lastElement()).add(pr.rowLabels.get(j));
				((Vector) v.lastElement()).add(pr.columnTitles.get(i));
				// Integer cells become a DecimalValue of the integer times 1000000L at scale 0,
				// the same form PercentileReport gives its counts; other cells pass through
				// unchanged.
				if (((Vector) pr.cellValues.get(i)).get(j) instanceof IntValue)
					((Vector) v.lastElement()).add(new DecimalValue(((IntValue) ((Vector) pr.cellValues.get(i)).get(j)).getInteger().intValue() * 1000000L, 0));
				else
					((Vector) v.lastElement()).add(((Vector) pr.cellValues.get(i)).get(j));
			}
		}
		// A closing row holds the pivot title under the "-VARIABLE-" label with a zero amount.
		v.add(new Vector());
		((Vector) v.lastElement()).add(new TextValue("-VARIABLE-"));
		((Vector) v.lastElement()).add(new TextValue(pr.title));
		((Vector) v.lastElement()).add(new DecimalValue(0L, 0));
		loadRows(v);
	}

	@Override
	public JComponent buildComponent(Vector values, Vector labels, Vector groups, String l)
	{
		// Settings 2 to 9 map to chart types 0 to 7, so 4 gives 2; any other value leaves -1 and
		// selects the table view.
		int t = -1;
		switch (settings.getValue5().intValue())
		{
			case 2:
				t = 0;
				break;
			case 3:
				t = 1;
				break;
			case 4:
				t = 2;
				break;
			case 5:
				t = 3;
				break;
			case 6:
				t = 4;
				break;
			case 7:
				t = 5;
				break;
			case 8:
				t = 6;
				break;
			case 9:
				t = 7;
		}
		// these chart types take the numeric keys written as "[n]" in the labels
		if (t >= 5 && t <= 7)
		{
			Vector v = new Vector();
			// Entries not starting with "[" are dropped, together with their column in each group
			// row. "[42]..." gives 42; a missing "]" or non-digits inside the brackets throw.
			for (Value value : (Vector<Value>) values)
				if (value.asText().startsWith("["))
					v.add(new NumericValue(Long.parseLong(value.asText().substring(1, value.asText().indexOf("]")))));
			// codedColumns must receive the original labelled values, so this call has to come
			// before values is replaced.
			groups = codedColumns(values, groups);
			values = v;
		}
		if (t != -1)
			return (JComponent) new ChartPanel(t, null, values, labels, groups, false).getFxPanel();
		else
		{
			Vector v = new Vector();
			v.add(l);
			for (Value value : (Vector<Value>) labels)
				v.add(value.asText());
			// Each transposed row gets its value prepended, which expects at least as many
			// transposed rows as values.
			Vector groups2 = transpose(groups);
			for (int i = 0; i < values.size(); i++)
				((Vector) groups2.get(i)).insertElementAt(values.get(i), 0);
			DataTablePanel2 dtp2 = new DataTablePanel2(v, 0);
			// A positive flags caps the table at that many rows; zero or negative shows all of
			// them.
			if (flags > 0 && groups2.size() > flags)
				dtp2.setRows(new Vector(groups2.subList(0, flags)));
			else
				dtp2.setRows(groups2);
			WatermarkedPanel wp = new WatermarkedPanel();
			wp.setLayout2(new GridBagLayout());
			// The table fills its cell with a 10-pixel margin, except 5 at the bottom.
			wp.addChild(dtp2, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
			return wp.getPanel();
		}
	}
}
